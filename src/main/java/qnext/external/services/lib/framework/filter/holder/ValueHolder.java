package qnext.external.services.lib.framework.filter.holder;

import qnext.external.services.lib.framework.filter.FilterEvent;

/**
 * Mutable holder for a single object reference. The value may be null. It is the message that
 * travels through the filter graph, so it is a FilterEvent.FilterMessage as well.
 */
public class ValueHolder extends FilterEvent.FilterMessage {
    private Object value;

    public ValueHolder(Object value) {
        super(value);
        this.setValue(value);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
