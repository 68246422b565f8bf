/*
 * Line terminators appended to output, with codes 0 to 2 and labels used for both display and
 * lookup.
 */
package app.reader.setting;

public enum LineTerminator {
    None(0, "None"),
    CR_LF(1, "CR/LF"),
    Tab(2, "Tab");

    private final int code;
    private final String label;

    LineTerminator(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Codes outside 0 to 2 yield None.
     */
    public static LineTerminator fromCode(int code) {
        for (LineTerminator t : values()) {
            if (t.getCode() == code) return t;
        }
        return None;
    }

    /**
     * Matches the label, so "cr/lf" gives CR_LF, but the constant name "CR_LF" matches no label
     * and falls back to None.
     */
    public static LineTerminator fromLabel(String label) {
        for (LineTerminator t : values()) {
            if (t.toString().equalsIgnoreCase(label)) return t;
        }
        return None;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }
}
