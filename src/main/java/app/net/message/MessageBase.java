/*
 * A mutable message that keeps headers in a case-insensitive sorted map and stores the body array
 * exactly as given. getHeader returns an empty string for a missing key, so only hasHeader can
 * tell a missing header from an empty value.
 */
package app.net.message;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class MessageBase implements WritableMessage {
    private TreeMap<String, String> headers;
    private byte[] body;

    public MessageBase() {
        headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    @Override
    public boolean hasHeader(String key) {
        return headers.containsKey(key);
    }
    @Override
    public Iterator<String> headerNames() {
        return Collections.unmodifiableSet(headers.keySet()).iterator();
    }
    @Override
    public void putHeader(String key, String value) {
        // Putting "content-type" after "Content-Type" replaces the value but keeps the first
        // spelling as the key.
        headers.put(key, value);
    }
    @Override
    public void setBody(byte[] body) {
        this.body = body;
    }
    @Override
    public String getHeader(String key) {
        String value = headers.get(key);
        return value == null ? "" : value;
    }
    @Override
    public byte[] getBody() {
        return body;
    }
}
