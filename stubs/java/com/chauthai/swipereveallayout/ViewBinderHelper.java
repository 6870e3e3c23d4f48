// Stand-in for the SwipeRevealLayout library's ViewBinderHelper (com.chauthai.swipereveallayout), which
// is not served by the registry this build uses. It has only the members the app calls: it keeps the
// open or closed state of each row id across RecyclerView rebinding, can keep at most one row open and
// closes a row by its id.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {
    private final Map<String, Boolean> openStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    /** Binds a (possibly recycled) layout to a row id and puts it in that row's state, without animation. */
    public void bind(final SwipeRevealLayout layout, final String id) {
        // A recycled layout no longer shows the row it showed before.
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setStateChangeListener((view, opened) -> {
            openStates.put(id, opened);
            if (opened && openOnlyOne) {
                closeOthers(id);
            }
        });
        Boolean opened = openStates.get(id);
        if (opened != null && opened) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    /** When true, opening a row closes any other open row. */
    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void closeLayout(String id) {
        openStates.put(id, false);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.close(true);
        }
    }

    private void closeOthers(String keep) {
        for (Map.Entry<String, Boolean> e : new HashMap<>(openStates).entrySet()) {
            if (!e.getKey().equals(keep) && e.getValue()) {
                closeLayout(e.getKey());
            }
        }
    }
}
