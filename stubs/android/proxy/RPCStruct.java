/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package proxy;

import java.util.Hashtable;

/** A message or value sent to or from the head unit: its parameters by name, as the SDK keeps them. */
public class RPCStruct {
    protected final Hashtable<String, Object> store = new Hashtable<>();

    protected void put(String key, Object value) {
        if (value == null) store.remove(key); else store.put(key, value);
    }

    /** The parameter the app set under this name (what the head unit received). */
    public Object get(String key) {
        return store.get(key);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + store;
    }
}
