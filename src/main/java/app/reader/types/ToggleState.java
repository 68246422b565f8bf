/*
 * Maps a 0 or 1 code to Off or On, with matching labels.
 */
package app.reader.types;

public enum ToggleState {Off(0, "Off"),
    On(1, "On");

    private final int code;
    private final String label;

    private ToggleState(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * The label matches the constant name, but name() remains the stable form.
     */
    public String toString() {
        return this.label;
    }

    /**
     * Only code 1 yields On. Every other value, such as 2 or -1, yields Off.
     */
    public static ToggleState fromCode(int code) {
        ToggleState[] states = values();
        int count = states.length;

        for(int i = 0; i < count; ++i) {
            ToggleState s = states[i];
            if (s.getCode() == code) {
                return s;
            }
        }

        return Off;
    }
}
