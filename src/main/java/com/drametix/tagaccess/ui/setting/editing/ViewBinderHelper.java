package com.drametix.tagaccess.ui.setting.editing;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A helper class you can utilize in your adapter
 * to have a consistent behavior of
 * swiping open/closing items
 */
public class ViewBinderHelper {
    /**
     * Keyed by row id; keeps the last drag state reported for that row, so the state survives when
     * its layout is recycled and rebound.
     */
    private Map<String, Integer> dragStates = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, SwipeRevealLayout> layouts = Collections.synchronizedMap(new HashMap<>());

    private final Set<String> lockedKeys = Collections.synchronizedSet(new HashSet<String>());

    private volatile boolean mutuallyExclusive = false;

    private final Object lock = new Object();

    /**
     * Runs under the lock so two state changes cannot interleave their resets. Acts only when more
     * than one row counts as open; then every other id is reset to state 0 and every other bound
     * layout closes with animation.
     */
    private void closeOthers(String id, SwipeRevealLayout layout) {
        synchronized (lock) {
            if (countOpen() > 1) {
                // Close others if necessary
                for (Map.Entry<String, Integer> entry : dragStates.entrySet()) {
                    if (!entry.getKey().equals(id)) {
                        entry.setValue(0);
                    }
                }

                for (SwipeRevealLayout otherLayout : layouts.values()) {
                    if (otherLayout != layout) {
                        otherLayout.close(true);
                    }
                }
            }
        }
    }

    private int countOpen() {
        int count = 0;
        for (Integer state : dragStates.values()) {
            // states 2 and 3 count as open
            if (state == 2 || state == 3) {
                count++;
            }
        }
        return count;
    }

    private void onDragStateChanged(String id, SwipeRevealLayout layout, int state) {
        dragStates.put(id, state);
        if (mutuallyExclusive) {
            closeOthers(id, layout);
        }
    }

    /**
     * A recycled layout may still be mapped under an earlier id, so that entry is dropped first
     * and each layout then sits under one key only. A new id starts at state 0 and closed; a known
     * id restores its stored open or closed state without animation.
     */
    public void bind(SwipeRevealLayout layout, String id) {
        if (layout.shouldRequestLayout()) {
            layout.requestLayout();
        }
        layouts.values().remove(layout); // remove first in case the id is updated
        layouts.put(id, layout);
        layout.abort();

        layout.setDragStateChangeListener(state -> onDragStateChanged(id, layout, state));

        if (!dragStates.containsKey(id)) {
            dragStates.put(id, 0);
            layout.close(false);
        } else {
            int state = dragStates.get(id);
            // states 0, 1 and 4 keep the layout closed, the others show it open
            if (state == 0 ||
                    state == 1 ||
                    state == 4) {
                layout.close(false);
            } else {
                layout.open(false);
            }
        }

        // The drag lock follows the id, so a recycled layout takes on the lock of the row it now
        // shows.
        layout.setLockDrag(lockedKeys.contains(id));
    }

    /**
     * If set to true, when a SwipeRevealLayout state is changed,
     * it will notify others to close themselves if they are showing.
     *
     * @param mutuallyExclusive If true, only one SwipeRevealLayout
     *                          can show at one time.
     */
    public void setMutuallyExclusive(boolean mutuallyExclusive) {
        this.mutuallyExclusive = mutuallyExclusive;
    }
}
