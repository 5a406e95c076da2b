<?xml version="1.0" encoding="UTF-8"?>
<!-- The module's public pages: the registration form (action CreateContract) and the reference
     book of registered numbers (action ContractList). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/data">
    <html>
      <head><title>VoiceIP</title></head>
      <body>
        <xsl:if test="@status='error'">
          <p class="error" style="color:red"><xsl:value-of select="@message"/></p>
        </xsl:if>
        <xsl:choose>
          <xsl:when test="@action='ContractList'"><xsl:call-template name="list"/></xsl:when>
          <xsl:otherwise><xsl:call-template name="register"/></xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="register">
    <h2>Регистрация</h2>
    <xsl:choose>
      <xsl:when test="contract">
        <p>Создан договор <b class="contract"><xsl:value-of select="contract/@title"/></b>.</p>
      </xsl:when>
      <xsl:when test="params">
        <xsl:if test="free">
          <p>Свободные номера:
            <xsl:for-each select="free/alias"><xsl:text> </xsl:text><span class="free"><xsl:value-of select="@alias"/></span></xsl:for-each>
          </p>
        </xsl:if>
        <form method="post" action="pubexecuter">
          <input type="hidden" name="module" value="{@module}"/>
          <input type="hidden" name="mid" value="{@mid}"/>
          <input type="hidden" name="action" value="CreateContract"/>
          <table>
            <tr><td>Ф.И.О.</td><td><input name="fio" value="{params/@fio}"/></td></tr>
            <tr><td>E-mail</td><td><input name="email" value="{params/@email}"/></td></tr>
            <tr><td>Номер телефона</td><td><input name="alias" value="{params/@alias}"/>
              <xsl:if test="params/@find='1'"> свободен</xsl:if></td></tr>
            <tr><td>Пароль</td><td><input type="password" name="passw1"/></td></tr>
            <tr><td>Пароль ещё раз</td><td><input type="password" name="passw2"/></td></tr>
            <tr><td>Показывать в справочнике</td><td>
              <input type="checkbox" name="ref" value="1">
                <xsl:if test="params/@ref='1'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
              </input></td></tr>
            <tr><td><img alt="captcha" src="pubexecuter?module={@module}&amp;mid={@mid}&amp;action=CreateContract&amp;getcaptcha=1&amp;r={params/@random}"/></td>
              <td><input name="captcha" autocomplete="off"/></td></tr>
          </table>
          <input type="submit" value="Зарегистрироваться"/>
        </form>
      </xsl:when>
    </xsl:choose>
    <p><a href="pubexecuter?module={@module}&amp;mid={@mid}&amp;action=ContractList">Справочник</a></p>
  </xsl:template>

  <xsl:template name="list">
    <h2>Справочник</h2>
    <form method="get" action="pubexecuter">
      <input type="hidden" name="module" value="{@module}"/>
      <input type="hidden" name="mid" value="{@mid}"/>
      <input type="hidden" name="action" value="ContractList"/>
      Ф.И.О. <input name="fio" value="{@fio}"/>
      E-mail <input name="email" value="{@email}"/>
      Номер <input name="alias" value="{@alias}"/>
      <input type="submit" value="Найти"/>
    </form>
    <xsl:for-each select="aliases">
      <p>Найдено: <xsl:value-of select="@records"/></p>
      <table border="1">
        <tr><th>Номер</th><th>Ф.И.О.</th><th>E-mail</th></tr>
        <xsl:for-each select="alias">
          <tr><td><xsl:value-of select="@alias"/></td><td><xsl:value-of select="@fio"/></td><td><xsl:value-of select="@email"/></td></tr>
        </xsl:for-each>
      </table>
      <p>Страницы: <xsl:call-template name="page"/></p>
    </xsl:for-each>
    <p><a href="pubexecuter?module={@module}&amp;mid={@mid}&amp;action=CreateContract">Регистрация</a></p>
  </xsl:template>

  <!-- Links to pages n to pageCount of the list. -->
  <xsl:template name="page">
    <xsl:param name="n" select="1"/>
    <xsl:if test="$n &lt;= @pageCount">
      <xsl:variable name="d" select=".."/>
      <a href="pubexecuter?module={$d/@module}&amp;mid={$d/@mid}&amp;action=ContractList&amp;fio={$d/@fio}&amp;email={$d/@email}&amp;alias={$d/@alias}&amp;pageSize={@pageSize}&amp;pageIndex={$n}"><xsl:value-of select="$n"/></a>
      <xsl:text> </xsl:text>
      <xsl:call-template name="page"><xsl:with-param name="n" select="$n + 1"/></xsl:call-template>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
