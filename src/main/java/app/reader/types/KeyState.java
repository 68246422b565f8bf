/*
 * Maps numeric key-state codes to constants, with readable labels for display.
 */
package app.reader.types;

public enum KeyState {
    KeyUp(0, "Key Up"),
    KeyDown(1, "Key Down");

    private final int code;
    private final String label;

    private KeyState(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * This returns the label, so valueOf(toString()) fails. Use name() for the constant name.
     */
    public String toString() {
        return this.label;
    }

    /**
     * Linear scan over values(). An unmatched code such as 5 returns KeyUp rather than null.
     */
    public static KeyState fromCode(int code) {
        KeyState[] states = values();
        int count = states.length;

        for(int i = 0; i < count; ++i) {
            KeyState s = states[i];
            if (s.getCode() == code) {
                return s;
            }
        }

        return KeyUp;
    }
}
