/*
 * Binary setting whose toString returns the label "Off" or "On".
 */
package app.reader.setting;

public enum OnOff {
    Off(0, "Off"),
    On(1, "On");

    private final int code;
    private final String label;

    OnOff(int code, String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
