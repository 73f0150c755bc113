/*
 * A generic message with type, id, namespace, payload and attachment count; type and id default to
 * -1.
 */
package app.packet;

public class Packet<T> {
    public int type = -1;
    public int id = -1;
    public String nsp;
    public T data;
    public int attachments;

    public Packet() {
    }

    public Packet(int type) {
        this.type = type;
    }

    public Packet(int type, T data) {
        this.type = type;
        this.data = data;
    }
}
