package events;

import androidx.lifecycle.MutableLiveData;

import com.dalsanix.anywhereworks.object.Interaction;

import java.util.EnumMap;
import java.util.List;

/**
 * Hands data from background work (pushes) to a screen: one channel per target, which the
 * screen observes as LiveData. send may be called from any thread.
 */
public final class EventBridge {
    public static final EventBridge instance = new EventBridge();

    /** Who a channel's data is for. */
    public enum Target {
        INBOX
    }

    /** The interactions last sent to one target. */
    public static final class Channel extends MutableLiveData<List<Interaction>> {
        public void send(List<Interaction> interactions) {
            postValue(interactions);
        }
    }

    private final EnumMap<Target, Channel> channels = new EnumMap<>(Target.class);

    private EventBridge() {
    }

    public synchronized Channel channel(Target target) {
        Channel channel = channels.get(target);
        if (channel == null) {
            channel = new Channel();
            channels.put(target, channel);
        }
        return channel;
    }
}
