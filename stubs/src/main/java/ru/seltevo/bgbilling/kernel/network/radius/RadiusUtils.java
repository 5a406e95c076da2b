package ru.seltevo.bgbilling.kernel.network.radius;

import java.util.Date;
import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class RadiusUtils {
    public static void addToLog(RadiusSetup setup, int mid, RadiusPacket request, Date time, int logRecordId) { }
    public static int insertToLog(RadiusSetup setup, int mid, RadiusPacket request, Date time) { return 0; }
}
