/*
 * Adds setting header values and replacing the raw body of a message.
 */
package app.net.message;

public interface WritableMessage extends Message {
    void putHeader(String key, String value);
    void setBody(byte[] body);
}
