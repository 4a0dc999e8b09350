/*
 * Holds one key and one value, both fixed at construction; either may be null.
 */
package qnext.external.services.lib.data.simple;

/**
 * A key with its value.
 */
public class Pair {
    private final Object key;

    private final Object value;

    public Pair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
