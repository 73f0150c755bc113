/*
 * A targeted message that keeps its name in a field, settable after construction and null until
 * setName is called.
 */
package app.net.message;

public class TargetedMessageImpl extends MessageBase implements ReadableWritableMessage {
    private String name;

    @Override
    public String getName() {
        return name;
    }
    @Override
    public void setName(String name) {
        this.name = name;
    }
}
