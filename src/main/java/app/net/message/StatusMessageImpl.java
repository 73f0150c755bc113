/*
 * A status message that stores its value string on top of the shared header and body storage; the
 * value is null until setValue is called.
 */
package app.net.message;

public class StatusMessageImpl extends MessageBase implements StatusWritableMessage {
    private String value;

    @Override
    public void setCode(short code) {
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
    @Override
    public String getValue() {
        return value;
    }
}
