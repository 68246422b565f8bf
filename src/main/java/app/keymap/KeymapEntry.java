package app.keymap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One key of the key map file: name, key code, wakeup flag, the down and up broadcasts and the
 * extras for a started activity.
 */
public class KeymapEntry {
    private String name;
    private String code;
    private int wakeup;
    private BroadcastKeyDownAction keyDownAction;
    private BroadcastKeyUpAction keyUpAction;
    private final JSONObject startActivityParams = new JSONObject();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setWakeup(int wakeup) {
        this.wakeup = wakeup;
    }

    public void setKeyDownAction(BroadcastKeyDownAction action) {
        this.keyDownAction = action;
    }

    public void setKeyUpAction(BroadcastKeyUpAction action) {
        this.keyUpAction = action;
    }

    public void addStartActivityParam(String key, String value) {
        try {
            startActivityParams.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The entry as keys_config.txt holds it; unset actions are left out. */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("name", name).put("code", code).put("wakeup", wakeup);
        if (keyDownAction != null)
            json.put("keyDown", keyDownAction.toJson());
        if (keyUpAction != null)
            json.put("keyUp", keyUpAction.toJson());
        if (startActivityParams.length() > 0)
            json.put("startActivityParams", startActivityParams);
        return json;
    }
}
