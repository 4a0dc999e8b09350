package qnext.external.services.lib.framework.filter.holder;

/**
 * Mutable holder for a single object reference. The value may be null.
 */
public class ValueHolder {
    private Object value;

    public ValueHolder(Object value) {
        this.setValue(value);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
