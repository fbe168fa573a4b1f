/*
 * A checked exception that only wraps a cause and carries no message of its own.
 */
package app.ads;

/**
 * Thrown by DynamiteLoader when the ads module can't be loaded or used; the cause tells why.
 */
public final class AdsModuleException extends Exception {
    public AdsModuleException(Throwable cause) {
        super(cause);
    }
}
