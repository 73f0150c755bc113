/*
 * Moves byte arrays out of a packet's JSON data into a separate buffer array and puts them back.
 * encode replaces each byte[] with a placeholder object {"_placeholder": true, "num": index} and
 * records the count in attachments. decode swaps placeholders back for the matching buffer.
 */
package app.packet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryPackets {
    public static class EncodedPacket {
        public Packet packet;
        public byte[][] buffers;
    }

    /**
     * Walks the tree depth first and builds new containers, so the input JSON is left unchanged.
     * Indexes follow the order in which byte arrays are met. For example, ["a", X, {"k": Y}]
     * becomes ["a", {num:0}, {"k": {num:1}}] with buffers [X, Y]. A JSONException anywhere turns
     * that whole container into null.
     */
    private static Object encodeBinary(Object obj, List<byte[]> buffers) {
        if (obj == null) {
            return null;
        } else if (obj instanceof byte[]) {
            JSONObject _placeholder = new JSONObject();
            try {
                _placeholder.put("_placeholder", true);
                _placeholder.put("num",buffers.size());
            } catch (JSONException e) {
                return null;
            }
            buffers.add((byte[])obj);
            return _placeholder;
        } else if (obj instanceof JSONArray) {
            JSONArray newArr = new JSONArray();
            JSONArray arr = (JSONArray)obj;
            for (int i = 0, l = arr.length(); i < l; i++) {
                try {
                    newArr.put(i, encodeBinary(arr.get(i), buffers));
                } catch (JSONException e) {
                    return null;
                }
            }
            return newArr;
        } else if (obj instanceof JSONObject) {
            JSONObject newJSON = new JSONObject();
            JSONObject json = (JSONObject)obj;
            for (Iterator i = json.keys(); i.hasNext();) {
                String key = (String)i.next();
                try {
                    newJSON.put(key, encodeBinary(json.get(key), buffers));
                } catch (JSONException e) {
                    return null;
                }
            }
            return newJSON;
        } else {
            return obj;
        }
    }

    /**
     * Unlike encodeBinary, this writes results back into the given arrays and objects, changing
     * them in place.
     */
    private static Object decodeBinary(Object obj, byte[][] buffers) {
        if (obj instanceof JSONArray) {
            JSONArray arr = (JSONArray)obj;
            for (int i = 0, l = arr.length(); i < l; i++) {
                try {
                    arr.put(i, decodeBinary(arr.get(i), buffers));
                } catch (JSONException e) {
                    return null;
                }
            }
            return arr;
        } else if (obj instanceof JSONObject) {
            JSONObject json = (JSONObject)obj;
            // An object whose _placeholder is true is replaced as a whole, and its other keys are
            // ignored. A missing or out-of-range num becomes null rather than an exception.
            if (json.optBoolean("_placeholder")) {
                int num = json.optInt("num",-1);
                return (num >= 0 && num < buffers.length) ? buffers[num] : null;
            } else {
                for (Iterator i = json.keys(); i.hasNext();) {
                    String key = (String)i.next();
                    try {
                        json.put(key, decodeBinary(json.get(key), buffers));
                    } catch (JSONException e) {
                        return null;
                    }
                }
                return json;
            }
        } else {
            return obj;
        }
    }

    public static EncodedPacket encode(Packet packet) {
        List<byte[]> buffers = new ArrayList<byte[]>();
        packet.data = encodeBinary(packet.data, buffers);
        // attachments equals the number of extracted buffers, and that number is also the length
        // of encodedPacket.buffers.
        packet.attachments = buffers.size();
        EncodedPacket encodedPacket = new EncodedPacket();
        encodedPacket.packet = packet;
        encodedPacket.buffers = buffers.toArray(new byte[buffers.size()][]);
        return encodedPacket;
    }

    public static Packet decode(Packet packet, byte[][] buffers) {
        packet.data = decodeBinary(packet.data, buffers);
        // After decoding, attachments is -1 to show there are no pending buffers.
        packet.attachments = -1;
        return packet;
    }
}
