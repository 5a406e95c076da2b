package ru.seltevo.bgbilling.common;

import seltevo.billing.common.BGException;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class BGMessageException extends seltevo.billing.common.BGException {
    public BGMessageException(String message) { }
}
