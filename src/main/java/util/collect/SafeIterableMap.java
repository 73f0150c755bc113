package util.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * Insertion-ordered map of entries backed by a linked list. Null keys and values are not supported.
 *
 * Entries may be removed while the map is being iterated: every live iterator is notified of
 * removed nodes and moves past them.
 *
 * Adding an entry works in O(1); looking up or removing a key is linear.
 * {@link #descendingIterator()} iterates in the opposite order.
 *
 * Note, that this implementation is not synchronized.
 */

public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    Node<K, V> head;
    private Node<K, V> tail;
    /**
     * Live iterators register here so remove() can move them past a removed node. Weak keys let
     * abandoned iterators drop out without being unregistered.
     */
    private WeakHashMap<NodeRemovalListener<K, V>, Boolean> iterators =
            new WeakHashMap<>();
    private int count = 0;

    public Entry<K, V> eldest() {
        return head;
    }

    /**
     * Linear scan from head. Returns null when no node's key equals the given key.
     */
    protected Node<K, V> entryFor(K key) {
        Node<K, V> currentNode = head;
        while (currentNode != null && !currentNode.key.equals(key)) {
            currentNode = currentNode.next;
        }
        return currentNode;
    }

    /**
     * Unlike iterator(), this reads head and the next links lazily, so it also reaches entries
     * appended after it was created.
     */
    public SafeIterableMap<K, V>.NodeIterator ascendingIterator() {
        NodeIterator iterator = new NodeIterator();
        iterators.put(iterator, false);
        return iterator;
    }

    public Entry<K, V> newest() {
        return tail;
    }

    /**
     * Walks from the current tail to the head as it is now, so entries appended later are not
     * visited.
     */
    public Iterator<Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Does not check for an existing key. Callers must do so, as putIfAbsent does, or the key
     * would appear twice.
     */
    protected Node<K, V> append(K key, V v) {
        Node<K, V> newNode = new Node<>(key, v);
        count++;
        if (tail == null) {
            head = newNode;
            tail = newNode;
            return newNode;
        } else {
            tail.next = newNode;
            newNode.prev = tail;
            tail = newNode;
            return newNode;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        SafeIterableMap<K, V> other = (SafeIterableMap) obj;
        if (size() != other.size()) {
            return false;
        }
        // Entries are compared pairwise in insertion order, so two maps holding the same entries
        // added in a different order are unequal.
        Iterator<Entry<K, V>> iterator1 = iterator();
        Iterator<Entry<K, V>> iterator2 = other.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Entry<K, V> next1 = iterator1.next();
            Object next2 =  iterator2.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    /**
     * If the specified {@code key} is not already associated with a value, associates it with the given
     * {@code value}.
     * Otherwise, leaves the existing mapping unchanged.
     *
     * @param key key with which the specified value is to be associated
     * @param v   value to be associated with the specified key
     *
     * @return the previous value associated with the specified key, or
     * {@code null} if there was no mapping for the key
     */
    public V putIfAbsent(K key, V v) {
        // An existing mapping wins: its value is returned and v is dropped.
        Node<K, V> entry = entryFor(key);
        if (entry != null) {
            return entry.value;
        }
        append(key, v);
        return null;
    }


    public V remove(K key) {
        Node<K, V> toRemove = entryFor(key);
        if (toRemove == null) {
            return null;
        }
        count--;
        // Listeners run before unlinking because they step from the removed node through its next
        // and prev links, which must still point at live neighbours.
        if (!iterators.isEmpty()) {
            for (NodeRemovalListener listener : iterators.keySet()) {
                listener.onNodeRemoved(toRemove);
            }
        }

        if (toRemove.prev != null) {
            toRemove.prev.next = toRemove.next;
        } else {
            head = toRemove.next;
        }

        if (toRemove.next != null) {
            toRemove.next.prev = toRemove.prev;
        } else {
            tail = toRemove.prev;
        }

        // Detach the node so it holds no references into the list.
        toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

    @Override
    public int hashCode() {
        // Sum of entry hashes. Equal maps hold equal entries, so their hashes match even though
        // equals is order-sensitive.
        int h = 0;
        Iterator<Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            h += i.next().hashCode();
        }
        return h;
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        // Bounds are fixed to the current head and tail, so entries appended after this call are
        // not visited.
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    public int size() {
        return count;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    static class Node<K,V> implements Entry<K, V> {
        final K key;
        final V value;
        Node<K, V> next;
        Node<K, V> prev;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Node)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            Node entry = (Node) obj;
            // Keys and values must be non-null. A null field throws NullPointerException here and
            // in hashCode.
            return key.equals(entry.key) && value.equals(entry.value);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // Same formula as Map.Entry, so these entries hash alike with other entry
            // implementations.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V v) {
            // Entries are immutable; value is final.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    interface NodeRemovalListener<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    private class NodeIterator implements Iterator<Entry<K, V>>,
            NodeRemovalListener<K, V> {
        private Node<K, V> current;
        /**
         * While atStart is true the iterator sits before head and current is not used.
         */
        private boolean atStart = true;

        NodeIterator() {

        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Step back to the predecessor so the next call to next() yields the removed node's
            // successor. With no predecessor, fall back to the start and read head afresh.
            if (node == current) {
                current = current.prev;
                atStart = current == null;
            }
        }

        @Override
        public boolean hasNext() {
            if (atStart) {
                return head != null;
            }
            return current != null && current.next != null;
        }

        @Override
        public Entry<K, V> next() {
            if (atStart) {
                atStart = false;
                current = head;
            } else {
                current = current != null ? current.next : null;
            }
            return current;
        }

    }

    private static class DescendingIterator<K, V> extends LinkedIterator<K, V> {

        DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> stepEnd(Node<K, V> node) {
            return node.next;
        }


        @Override
        Node<K, V> stepCursor(Node<K, V> current) {
            return current.prev;
        }
    }

    static class AscendingIterator<K, V> extends LinkedIterator<K, V> {

        AscendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> stepEnd(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> stepCursor(Node<K, V> current) {
            return current.next;
        }
    }

    private abstract static class LinkedIterator<K, V> implements Iterator<Entry<K, V>>,
            SafeIterableMap.NodeRemovalListener<K, V> {
        Node<K, V> end;
        Node<K, V> cursor;

        LinkedIterator(Node<K, V> start, Node<K, V > expectedEnd) {
            end = expectedEnd;
            cursor = start;
        }

        /**
         * In case if underlying map of the field has been touched, while we were iterating
         * the map, 'advance' method is also recalled to assure,
         * that cursor or end doesn't point to removed
         * node.
         *
         * @return node which will be used as current in a moment.
         */
        private Node<K, V> advance() {
            // Nothing is left once the cursor has reached end, or after end was cleared because
            // the last remaining node was removed.
            if (cursor == end || end == null) {
                return null;
            }
            return stepCursor(cursor);
        }

        @Override
        public void onNodeRemoved(Node<K,V> node) {
            // The removed node is both the next to return and the last to visit, so iteration
            // ends.
            if (end == node && node == cursor) {
                cursor = null;
                end = null;
            }
            // Example: ascending over A, B, C with end C. Removing C moves end to B.
            if (end == node) {
                end = stepEnd(end);
            }

            // The cursor moves on to the removed node's neighbour in iteration order.
            if (cursor == node) {
                cursor = advance();
            }
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }

        @Override
        public Entry<K, V> next() {
            Node<K, V> result = cursor;
            cursor = advance();
            return result;
        }

        /**
         * stepEnd moves end one node back toward the cursor. stepCursor moves the cursor forward
         * in iteration order.
         */
        abstract Node<K, V> stepEnd(Node<K, V> node);
        abstract Node<K, V> stepCursor(Node<K, V> node);

    }

}
