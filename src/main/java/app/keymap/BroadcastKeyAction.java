/*
 * Holds one broadcast action and its string extras, and turns them into the {"action", "params"}
 * object that a key entry stores as keyDown or keyUp.
 */
package app.keymap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The broadcast a remapped key sends: an action and its string extras.
 */
public class BroadcastKeyAction {
    private String action;
    private final JSONObject params = new JSONObject();

    public void setAction(String action) {
        this.action = action;
    }

    public void addParam(String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            // JSONException is rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("action", action).put("params", params);
    }
}
