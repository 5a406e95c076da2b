package ru.seltevo.bgbilling.common;

import ru.seltevo.common.ParameterMap;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class DefaultSetup extends ru.seltevo.common.ParameterMap {
    public DefaultSetup(String data, String delimiter) { }
}
