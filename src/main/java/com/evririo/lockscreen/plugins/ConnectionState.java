package com.evririo.lockscreen.plugins;

import com.evririo.lockscreen.lib.R;

/**
 * An enum for holding state of the last connection executed.
 */
public enum ConnectionState {
    OK(R.string.connection_state_ok),
    NO_NETWORK(R.string.connection_state_no_network),
    ERROR(R.string.connection_state_error);

    private final int labelResId;

    private ConnectionState(int labelResId) {
        this.labelResId = labelResId;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
