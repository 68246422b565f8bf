/*
 * Feedback modes with codes 0 to 3, where VibrateBeep's label spells out both actions.
 */
package app.reader.setting;

public enum BeepMode {
    Off(0, "Off"),
    Vibrate(1, "Vibrate"),
    Beep(2, "Beep"),
    VibrateBeep(3, "Vibrate and Beep");

    private final int code;
    private final String label;

    BeepMode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Unknown codes fall back to Off, so fromCode(7) returns Off rather than null; callers cannot
     * tell a bad code from a real 0.
     */
    public static BeepMode fromCode(int code) {
        for (BeepMode m : values()) {
            if (m.getCode() == code) return m;
        }
        return Off;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }
}
