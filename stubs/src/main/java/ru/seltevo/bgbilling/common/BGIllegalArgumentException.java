package ru.seltevo.bgbilling.common;

import seltevo.billing.common.BGException;

/*
 * Stand-in for the billing server's error for wrong or missing request parameters.
 */
public class BGIllegalArgumentException extends BGException {
    public BGIllegalArgumentException() {
        super("Неверные параметры запроса");
    }
}
