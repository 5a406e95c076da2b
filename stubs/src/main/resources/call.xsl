<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the call module's user web view: one form with the contract's number, password
     and module id (the server's parameters), the menu as buttons, the logins of a status page as
     boxes to tick (a ticked box posts status_<id> with the login's current status, which the
     action then flips), and any other data of the action as nested lists. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="mid"/>
  <xsl:param name="cid"/>
  <xsl:param name="pswd"/>

  <xsl:template match="/data">
    <html>
      <head><title>Личный кабинет</title></head>
      <body>
        <xsl:if test="@status='error'">
          <p style="color:red"><xsl:value-of select="@message"/></p>
        </xsl:if>
        <form method="get" action="webexecuter">
          <input type="hidden" name="module" value="{menu/item[1]/@module}"/>
          <input type="hidden" name="mid" value="{$mid}"/>
          <input type="hidden" name="cid" value="{$cid}"/>
          <input type="hidden" name="pswd" value="{$pswd}"/>
          <p>
            <xsl:for-each select="menu/item">
              <button type="submit" name="action" value="{@action}"><xsl:value-of select="@title"/></button>
              <xsl:text> </xsl:text>
            </xsl:for-each>
          </p>
          <xsl:if test="logins/item/@status">
            <table border="1">
              <tr><th>Логин</th><th>Статус</th><th>Сменить</th></tr>
              <xsl:for-each select="logins/item">
                <tr>
                  <td><xsl:value-of select="@title"/></td>
                  <td><xsl:choose><xsl:when test="@status='0'">разрешен</xsl:when><xsl:otherwise>запрещен</xsl:otherwise></xsl:choose></td>
                  <td><input type="checkbox" name="status_{@id}" value="{number(@status='0')}"/></td>
                </tr>
              </xsl:for-each>
            </table>
            <button type="submit" name="action" value="ChangeLoginsStatus">Сменить статус</button>
          </xsl:if>
        </form>
        <xsl:apply-templates select="*[not(self::menu) and not(self::logins and item/@status)]"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="*">
    <ul>
      <li>
        <b><xsl:value-of select="name()"/></b>
        <xsl:for-each select="@*"><xsl:text> </xsl:text><xsl:value-of select="name()"/>=<xsl:value-of select="."/></xsl:for-each>
        <xsl:apply-templates select="*"/>
      </li>
    </ul>
  </xsl:template>
</xsl:stylesheet>
