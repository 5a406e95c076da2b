/*
 * Handles public self-registration of a voice IP contract. One request can return a captcha image,
 * suggest a free alias on first visit, or validate the form and create a contract, a login, its
 * alias and its password. Everything from the alias check to the creation event runs under one
 * static lock, so two requests in this server cannot both take the same free alias. Once a
 * contract is created, it and its alias are kept in the session, and a later request with the same
 * alias shows that contract again instead of creating another.
 */
package seltevo.billing.server.voiceip.action.pub;

import seltevo.billing.common.BGException;
import seltevo.billing.server.Server;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractEmailParamValue;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.ContractParameterManager;
import seltevo.billing.server.script.bean.event.ContractCreatedEvent;
import seltevo.billing.server.script.bean.event.EventProcessor;
import seltevo.billing.server.util.captcha.Captcha;
import seltevo.billing.server.voiceip.action.base.ActionBase;
import seltevo.billing.server.voiceip.bean.VoiceIpLogin;
import seltevo.billing.server.voiceip.bean.VoiceIpLoginManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.Utils;

public class ActionCreateContract extends ActionBase {

    /**
     * Shared by every instance and thread, so the alias check and the login creation run as one
     * step.
     */
    private static final Object mutex = new Object();

    /**
     * Feeds the random attribute written into the form parameters whenever no contract is shown.
     */
    private static final Random random = new Random();

    /**
     * Default email check; web.register.email.param.pattern replaces it when set.
     */
    private static final Pattern patEmail = Pattern.compile("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$");

    public void doAction() throws SQLException, BGException {
        rootNode.setAttribute("xslt", "voiceip_create_contract.xsl");
        rootNode.setAttribute("action", "CreateContract");
        rootNode.setAttribute("module", "voiceip");
        rootNode.setAttribute("mid", String.valueOf(mid));

        if (mid <= 0)
            return;

        int contractPattern = moduleSetup.getInt("web.register.contract.pattern", -1);
        int paramFio = moduleSetup.getInt("web.register.fio.param", -1);
        int paramAcceptInRef = moduleSetup.getInt("web.register.refbook.param", -1);
        int paramEmail = moduleSetup.getInt("web.register.email.param", -1);

        // If any of the four settings is missing or not positive, registration is off: only a
        // warning is logged and the response carries just the root attributes.
        if (contractPattern <= 0 || paramFio <= 0 || paramAcceptInRef <= 0 || paramEmail <= 0) {
            log.warn("VoiceIp ActionCreateContract is off or invalid $mid in xls");
            return;
        }

        // Any value of getcaptcha serves the captcha image and ends the request before any form
        // handling.
        if (getParameter("getcaptcha") != null) {
            Captcha.captcha(request, response, session, false);

            return;
        }

        String captcha = getParameter("captcha");
        String fio = getParameter("fio");
        String email = getParameter("email", "").trim();
        String alias = getParameter("alias", "").trim();
        String passw1 = getParameter("passw1", "").trim();
        String passw2 = getParameter("passw2", "").trim();
        // Only the exact value "1" counts as consent to the reference book listing.
        boolean acceptInReference = "1".equals(getParameter("ref"));
        boolean find = false;
        // Parsed by getRanges, for example "1000-1999;5000".
        String range = moduleSetup.get("web.register.alias.range", null);

        Contract contract = null;

        String aliasOld = (String) session.getAttribute("ru.seltevo.bgbilling.server.voiceip.Pub_ActionCreateContract.alias");

        // With the same alias as the last success in this session, the stored contract is reused,
        // the try body is skipped, and the finally block shows its title again.
        if (alias.equals(aliasOld)) {
            contract = (Contract) session.getAttribute("ru.seltevo.bgbilling.server.voiceip.Pub_ActionCreateContract.contract");
        }

        try {
            if (contract == null) {
                VoiceIpLoginManager loginManager = new VoiceIpLoginManager(con, mid);

                // All four fields blank means a first visit: the first free alias is filled in as
                // a suggestion and no validation runs.
                if (Utils.isBlankString(fio) && Utils.isBlankString(email) && Utils.isBlankString(alias)
                        && Utils.isBlankString(captcha)) {
                    List<Integer> aliases = loginManager.getFirstAliases(getRanges(range));
                    if (aliases != null && aliases.size() > 0) {
                        alias = String.valueOf(aliases.get(0));
                    }

                } else {
                    if (Utils.isBlankString(fio)) {
                        throw new BGMessageException("Введите фамилию, имя, отчество.");
                    }

                    Pattern pat = patEmail;

                    String _pat = moduleSetup.get("web.register.email.param.pattern", null);

                    if (_pat != null) {
                        // A custom pattern is compiled again on each request.
                        pat = Pattern.compile(_pat);
                    }

                    if (Utils.isBlankString(email) || !pat.matcher(email).matches()) {
                        throw new BGException("Введите email.");
                    }

                    if (Utils.isBlankString(alias)) {
                        throw new BGMessageException("Введите желаемый номер телефона.");
                    }

                    // The default -1 switches off the length check, so only the ranges apply.
                    int size = moduleSetup.getInt("web.register.alias.size", -1);

                    // With size 4 and range "1000-1999", "2000" fails and the message names both
                    // the length and the range.
                    if (!checkRange(alias, size, getRanges(range))) {
                        if (size > 0)
                            throw new BGMessageException("Номер должен состоять из " + size
                                    + " цифр и быть в пределах " + range);
                        else
                            throw new BGMessageException("Номер должен быть в пределах " + range);
                    }

                    synchronized (mutex) {
                        // When the alias is taken, up to three free aliases are added as a free
                        // element before the error, for the form to offer.
                        if (!loginManager.checkAlias(alias)) {
                            List<Integer> aliases = loginManager.getFirstAliases(getRanges(range));
                            if (aliases != null && aliases.size() > 0) {
                                Element free = createElement(rootNode, "free");
                                for (int i = 0; i < 3 && i < aliases.size(); i++) {
                                    Element aliasEl = createElement(free, "alias");
                                    aliasEl.setAttribute("alias", String.valueOf(aliases.get(i)));
                                }
                            }

                            throw new BGMessageException("Извините, но такой номер уже занят.");
                        }

                        // Set only once the alias is known to be free, so a later password,
                        // captcha or creation error makes the form carry find="1".
                        find = true;

                        // checkPassword returns an error text, or null when the two entries are
                        // acceptable.
                        String error = checkPassword(setup, passw1, passw2);
                        if (error != null) {
                            throw new BGException(error);
                        }

                        if (!Captcha.validate(captcha, session)) {
                            throw new BGMessageException("Введите текст с изображения.");
                        }

                        Calendar now = new GregorianCalendar();
                        ContractManager cm = new ContractManager(con);
                        ContractParameterManager cpm = new ContractParameterManager(con);

                        try {
                            // Any exception from pattern-based creation becomes a BGException with
                            // its message; contract stays null, so the form values are echoed.
                            contract = cm.createFromPattern(contractPattern, null, now, passw1);
                        } catch (Exception e) {
                            throw new BGException(e.getMessage());
                        }

                        // From here contract is not null. If a later step fails, the finally block
                        // still stores it in the session, and a resubmit with the same alias
                        // reuses it instead of running these steps again.
                        cpm.setStringParam(contract.getId(), paramFio, fio, 0);
                        // This is the flag that the contract list filters on with a value of 1.
                        cpm.setFlagParam(contract.getId(), paramAcceptInRef, acceptInReference, 0);

                        ContractEmailParamValue mailvalue = new ContractEmailParamValue();
                        mailvalue.setEmail(email);

                        cpm.setEmailParam(contract.getId(), paramEmail, mailvalue, false, -1);

                        // Login type comes from setup and defaults to 0.
                        int type = moduleSetup.getInt("web.register.login.type", 0);

                        VoiceIpLogin login = new VoiceIpLogin();
                        login.setCid(contract.getId());
                        // The new login starts today, is active, and has no end date set.
                        login.setDate1(new Date());
                        login.setComment("Создан через web");
                        login.setObjectId(0);
                        login.setType(type);
                        login.setStatus(true);

                        // This check takes its module setup from the server's global setup data
                        // for mid, not from moduleSetup; a non-null result is an error text.
                        error = loginManager.checkLoginAvailable(
                        		Server.getSetupData().getModuleSetup(mid));

                        if (error != null) {
                            throw new BGException(error);
                        }

                        // The login returned by addLogin carries the id that the alias and
                        // password updates below use.
                        login = loginManager.addLogin(login, moduleSetup);

                        // A SQL failure in the comment, alias or password update is printed and
                        // answered as an error. The contract and login stay created, and the
                        // creation event below does not fire.
                        try {
                            String query = "UPDATE contract SET comment=? WHERE id=?";
                            PreparedStatement ps = con.prepareStatement(query);
                            ps.setString(1, fio);
                            ps.setInt(2, contract.getId());
                            ps.executeUpdate();
                            ps.close();

                            // The entered alias becomes the login's only alias.
                            Set<String> aliases = new HashSet<String>(1);
                            aliases.add(alias);
                            loginManager.updateAliases(login.getId(), aliases);

                            loginManager.updatePassword(login.getId(),
                                    passw1, -1);

                        } catch (SQLException ex) {
                            ex.printStackTrace();
                            throw new BGException(ex.getMessage());
                        }

                        // Fires only after the comment, alias and password updates all succeed,
                        // and it runs on the same connection.
                        EventProcessor.getProcessor().processEvent(con, new ContractCreatedEvent(contract, -1));
                    }
                }
            }
        } finally {

            // This runs on success and on every error. Once the contract is created it shows the
            // contract title and records the alias and contract in the session. Before that it
            // echoes the entered values back into the form.
            if (contract != null) {
                Element contractEl = createElement(rootNode, "contract");
                contractEl.setAttribute("title", contract.getTitle());

                session.setAttribute("ru.seltevo.bgbilling.server.voiceip.Pub_ActionCreateContract.alias", alias);
                session.setAttribute("ru.seltevo.bgbilling.server.voiceip.Pub_ActionCreateContract.contract", contract);
            } else {
                Element params = createElement(rootNode, "params");
                params.setAttribute("fio", fio);
                params.setAttribute("email", email);
                params.setAttribute("alias", alias);
                params.setAttribute("ref", acceptInReference ? "1" : "0");
                if (find) {
                    params.setAttribute("find", "1");
                }
                // A new random value goes out with each rendered form.
                params.setAttribute("random", String.valueOf(random.nextInt()));
            }
        }
    }

    /**
     * Splits the setup string on semicolons into inclusive [low, high] pairs. "1000-1999;5000"
     * gives {1000,1999} and {5000,5000}. A part that is not two numbers around a dash keeps only
     * its first number, so "1-2-3" gives {1,1}. A bound that does not parse gives
     * Integer.MAX_VALUE as the low and Integer.MIN_VALUE as the high, so that pair matches
     * nothing. A null string gives null.
     */
    private int[][] getRanges(String range) {
        if (range == null)
            return null;

        String[] ranges = Utils.patternSemicolon.split(range);

        int[][] res = new int[ranges.length][2];

        for (int i = 0; i < ranges.length; i++) {
            String[] r = ranges[i].split("\\s*-\\s*");

            if (r.length == 2) {
                res[i][0] = Utils.parseInt(r[0], Integer.MAX_VALUE);
                res[i][1] = Utils.parseInt(r[1], Integer.MIN_VALUE);
            } else {
                // A single number is used as both bounds, so the range holds just that one value.
                res[i][0] = Utils.parseInt(r[0], Integer.MAX_VALUE);
                res[i][1] = Utils.parseInt(r[0], Integer.MIN_VALUE);
            }
        }

        return res;
    }

    /**
     * Accepts an alias only if it has exactly size characters (when size > 0), parses to a
     * positive number, and lies inside some inclusive range. With size 4 and {1000, 1999}, "1500"
     * passes, "01500" fails on length, and "0999" parses to 999 and falls outside. Without
     * web.register.alias.range there is no range, so no alias lies inside one.
     */
    private boolean checkRange(String alias, int size, int[][] ranges) {
        if (size > 0 && alias.length() != size)
            return false;

        // A non-numeric alias parses to -1 and is rejected by the next check.
        int a = Utils.parseInt(alias, -1);

        if (a <= 0 || ranges == null)
            return false;

        for (int[] r : ranges) {
            // Both bounds are inclusive. A pair with low above high, such as {1999,1000}, matches
            // no alias.
            if (r[0] <= a && r[1] >= a) {
                return true;
            }
        }

        return false;
    }
}
