/*
 * A writable status message that adds setters for a short code and a value.
 */
package app.net.message;

public interface StatusWritableMessage extends WritableMessage, StatusMessage {
    void setCode(short code);
    void setValue(String value);
}
