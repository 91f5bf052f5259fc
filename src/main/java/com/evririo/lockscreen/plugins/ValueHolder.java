package com.evririo.lockscreen.plugins;

/**
 * Helper class to get-set some data as synchronized data
 * @param <T> data-type to hold
 */
public class ValueHolder<T> {
    private Object value;

    public ValueHolder(Object value) {
        assert value != null;
        this.value = value;
    }

    public synchronized ValueHolder<T> setValue(T value) {
        assert value != null;
        this.value = value;
        return this;
    }

    @SuppressWarnings("unchecked")
    public synchronized T getValue() {
        return (T) value;
    }
}
