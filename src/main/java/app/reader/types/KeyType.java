/*
 * Maps numeric key codes to the three reader keys, with readable labels.
 */
package app.reader.types;

public enum KeyType {
    Trigger(0, "Trigger Key"),
    RightKey(1, "Right Key"),
    LeftKey(2, "Left Key");

    private final int code;
    private final String label;

    private KeyType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * This returns the label, such as "Trigger Key", not the constant name.
     */
    public String toString() {
        return this.label;
    }

    /**
     * Unknown codes fall back to Trigger. For example, fromCode(7) gives Trigger, so callers
     * cannot tell a bad code from a real trigger.
     */
    public static KeyType fromCode(int code) {
        KeyType[] types = values();
        int count = types.length;

        for(int i = 0; i < count; ++i) {
            KeyType s = types[i];
            if (s.getCode() == code) {
                return s;
            }
        }

        return Trigger;
    }
}
