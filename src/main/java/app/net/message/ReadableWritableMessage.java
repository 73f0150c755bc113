/*
 * Combines writable headers and body with a settable target name.
 */
package app.net.message;

public interface ReadableWritableMessage extends WritableMessage, TargetedMessage {
    void setName(String name);
}
