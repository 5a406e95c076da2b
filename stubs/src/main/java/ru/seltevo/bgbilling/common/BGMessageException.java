package ru.seltevo.bgbilling.common;

import seltevo.billing.common.BGException;

/*
 * Stand-in for the billing server's error whose message is shown to the user.
 */
public class BGMessageException extends BGException {
    public BGMessageException(String message) {
        super(message);
    }
}
