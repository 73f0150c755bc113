/*
 * A message that also carries a string status value.
 */
package app.net.message;

public interface StatusMessage extends Message {
    String getValue();
}
