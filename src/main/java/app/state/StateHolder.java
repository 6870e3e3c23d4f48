package app.state;

import androidx.lifecycle.MutableLiveData;

/**
 * Process-wide flag set when an interaction sync brings a "rating" action, so that a screen
 * observing it can refresh.
 */
public final class StateHolder {
    private static final MutableLiveData<Boolean> state = new MutableLiveData<>();

    private StateHolder() {
    }

    public static MutableLiveData<Boolean> getState() {
        return state;
    }
}
