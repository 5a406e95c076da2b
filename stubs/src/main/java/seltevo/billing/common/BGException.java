package seltevo.billing.common;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class BGException extends Exception {
    public BGException() { }
    public BGException(String message) { }
    public BGException(Throwable cause) { }
}
