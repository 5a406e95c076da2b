package ru.seltevo.bgbilling.kernel.network.radius;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.server.util.Setup;
import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the RADIUS server's listener. No NAS sends UDP packets here: main (setup file,
 * module id) builds the processor the module setting radius.processor names and feeds it the
 * packets of standard input, one a line as a NAS would send them:
 *   Access-Request User-Name=1001, User-Password=pw, NAS-IP-Address=127.0.0.1, ...
 *   Accounting-Request Acct-Status-Type=2, ...
 *   status
 *   command NAME PARAMS
 * and prints each reply (Access-Accept h323-return-code=0, ...) to standard output; the log goes
 * to standard error. Attribute names come from RadiusDictionary.
 */
public class RadiusListener {
    private static final Logger logger = Logger.getLogger(RadiusListener.class);

    public static final RequestCounter accountingStopCounter = new RequestCounter();
    public static final RequestCounter authenticationAcceptCounter = new RequestCounter();
    public static final RequestCounter authenticationRejectCounter = new RequestCounter();
    /** Access-Requests of no NAS of the list. */
    public static final RequestCounter authenticationIgnoreCount = new RequestCounter();

    private final RadiusProcessor<?, ?, ?> processor;

    public RadiusListener(RadiusProcessor<?, ?, ?> processor) {
        this.processor = processor;
    }

    public static void main(String[] args) throws Exception {
        Appender console = Logger.getRootLogger().getAppender("console");
        if (console instanceof ConsoleAppender) {
            ((ConsoleAppender) console).setTarget(ConsoleAppender.SYSTEM_ERR);
            ((ConsoleAppender) console).activateOptions();
        }
        int mid = Integer.parseInt(args[1]);
        RadiusListener listener = new RadiusListener(newProcessor(new RadiusSetup(new Setup(args[0]), mid), mid));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            if (line.trim().length() > 0) {
                System.out.println(listener.handle(line));
                System.out.flush();
            }
        }
    }

    /** The processor class of the module setting radius.processor, built with (setup, mid). */
    public static RadiusProcessor<?, ?, ?> newProcessor(RadiusSetup setup, int mid) throws Exception {
        return (RadiusProcessor<?, ?, ?>) Class.forName(setup.get("radius.processor", null))
                .getConstructor(RadiusSetup.class, int.class).newInstance(setup, mid);
    }

    /** The answer to one input line: the reply packet, the status, or the command's answer. */
    public String handle(String line) {
        line = line.trim();
        if (line.equals("status"))
            return processor.getStatus();
        if (line.startsWith("command ")) {
            String[] parts = line.substring(8).trim().split("\\s+", 2);
            return processor.executeCommand(parts[0], parts.length > 1 ? parts[1] : "");
        }
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        RadiusPacket request = new RadiusPacket(name.equals(RadiusPacket.CODES[1]) ? 1 : name.equals(RadiusPacket.CODES[4]) ? 4 : 0);
        if (request.getCode() == 0)
            return "Unknown line: " + line;
        // pairs are split at a comma that a "Name=" follows, so values may hold commas
        for (String pair : space < 0 ? new String[0] : line.substring(space + 1).split(",\\s*(?=[\\w-]+=)")) {
            int eq = pair.indexOf('=');
            RadiusDictionary.RadiusAttributeInfo info = eq < 0 ? null : RadiusDictionary.findAttributeInfo(pair.substring(0, eq).trim());
            if (info == null)
                return "Unknown attribute: " + pair;
            request.addAttribute(new RadiusAttribute.RadiusAttributeString(info.vendor, info.type, pair.substring(eq + 1).trim()));
        }
        RadiusPacket response;
        try {
            response = processor.process(request);
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            return "Error: " + e;
        }
        if (response == null) {
            if (request.getCode() == 1)
                authenticationIgnoreCount.inc();
            return "Ignored: no NAS " + request.getStringAttribute(-1, 4, "");
        }
        if (request.getCode() == 1)
            (response.getCode() == 2 ? authenticationAcceptCounter : authenticationRejectCounter).inc();
        else if (request.getIntAttribute(-1, 40, 0) == 2)
            accountingStopCounter.inc();
        return response.toString();
    }

    /** Counts events; getCount gives those of the last minute. */
    public static class RequestCounter {
        private final Deque<Long> times = new ArrayDeque<Long>();

        public synchronized void inc() {
            times.addLast(System.currentTimeMillis());
        }

        public synchronized long getCount() {
            long from = System.currentTimeMillis() - 60000;
            while (!times.isEmpty() && times.peekFirst() < from)
                times.removeFirst();
            return times.size();
        }
    }
}
