/*
 * A message that also carries a name, read through getName.
 */
package app.net.message;

public interface TargetedMessage extends Message {
    public String getName();
}
