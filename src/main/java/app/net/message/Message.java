/*
 * Read access to a message's named string headers and its raw byte body.
 */
package app.net.message;

import java.util.Iterator;

public interface Message {
    boolean hasHeader(String key);
    Iterator<String> headerNames();
    String getHeader(String key);
    byte[] getBody();
}
