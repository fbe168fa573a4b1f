package app.ads;

/**
 * Thrown by DynamiteLoader when the ads module can't be loaded or used; the cause tells why.
 */
public final class q_2 extends Exception {
    public q_2(Throwable cause) {
        super(cause);
    }
}
