package seltevo.billing.server.call.bean;

import java.sql.Connection;

/*
 * Stand-in for the call module's destination helper. The call module keeps no destination titles
 * here, so a title is the destination code itself; a module's subclass reads its own titles.
 */
public class VoiceUtils {
    protected final Connection con;
    protected final int mid;

    public VoiceUtils(Connection con, int mid) {
        this.con = con;
        this.mid = mid;
    }

    public String getDestTitle(int destCode) {
        return String.valueOf(destCode);
    }
}
