package seltevo.billing.common;

/*
 * Stand-in for the billing server's checked error; the server answers its message as status="error".
 */
public class BGException extends Exception {
    public BGException() {
    }

    public BGException(String message) {
        super(message);
    }

    public BGException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
