/*
 * One-step transform; DynamiteLoader.callWithModule applies it to the module's instantiated class.
 */
package app.ads;

public interface RemoteCallback {
    Object transform(Object input);
}
