/*
 * Adds the five VoiceIP entries of the web menu, pairing each action name with a title read from
 * the module setup keys web.menuItem1 to web.menuItem5. A key that is not set falls back to the
 * built-in Russian default.
 */
package seltevo.billing.server.voiceip;

import seltevo.billing.server.WebMenuBase;

public class WebMenu extends WebMenuBase {
    protected void addItems() {
        String menuItem1 = moduleSetup.get("web.menuItem1", "Просмотр сессий VoiceIp");
        String menuItem2 = moduleSetup.get("web.menuItem2", "Наработка по логинам VoiceIp");
        String menuItem3 = moduleSetup.get("web.menuItem3", "Cмена пароля на логины VoiceIp");
        String menuItem4 = moduleSetup.get("web.menuItem4", "Наработка логина VoiceIp по направлениям");
        String menuItem5 = moduleSetup.get("web.menuItem5", "Статус логинов VoiceIp");

        // Every entry passes "voiceip" as the third argument, and the entries are added in the
        // order of the numbered keys.
        addItem("ShowSessions", menuItem1, "voiceip");
        addItem("ShowLoginsBalance", menuItem2, "voiceip");
        addItem("ChangeLoginPassword", menuItem3, "voiceip");
        addItem("LoginDirect", menuItem4, "voiceip");
        addItem("ChangeLoginsStatus", menuItem5, "voiceip");
    }
}
