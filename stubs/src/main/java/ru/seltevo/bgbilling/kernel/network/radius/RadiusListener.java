package ru.seltevo.bgbilling.kernel.network.radius;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class RadiusListener {
    public static CounterPlaceholder accountingStopCounter;
    public static CounterPlaceholder authenticationAcceptCounter;
    public static CounterPlaceholder authenticationRejectCounter;
    public static CounterPlaceholder authenticationIgnoreCount;
    public static class CounterPlaceholder {
        public long getCount() { return 0; }
    }
}
