/*
 * Receives call outcomes: code and per-student maps, or code and message.
 */
package app.pickup;

import java.util.ArrayList;
import java.util.Map;

public interface CallListener {
    void onCallSuccess(int code, ArrayList<Map> students);
    void onCallError(int code, String message);
}
