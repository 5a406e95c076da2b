package seltevo.billing.server.util;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.server.util.Setup;

/*
 * Stand-in for the billing server's mail sender. No mail server is here: each message (to,
 * subject and text) is written to the log.
 */
public class MailMsg {
    private static final Logger logger = Logger.getLogger(MailMsg.class);

    public MailMsg(Setup setup) {
    }

    public void sendMessage(String to, String subject, String text) {
        logger.info("Mail to: " + to + "\nSubject: " + subject + "\n" + text);
    }
}
