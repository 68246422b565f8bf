/*
 * Output formats HEX and ASCII, which can be looked up from either a numeric code or a label.
 */
package app.reader.setting;

public enum DataFormat {
    HEX(0, "HEX"),
    ASCII(1, "ASCII");

    private final int code;
    private final String label;

    DataFormat(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Any code other than 0 or 1 yields HEX.
     */
    public static DataFormat fromCode(int code) {
        for (DataFormat f : values()) {
            if (f.getCode() == code) return f;
        }
        return HEX;
    }

    /**
     * Matching ignores case, so "ascii" gives ASCII; unmatched text, and null (equalsIgnoreCase
     * returns false for it), fall back to HEX.
     */
    public static DataFormat fromLabel(String label) {
        for (DataFormat f : values()) {
            if (f.toString().equalsIgnoreCase(label)) return f;
        }
        return HEX;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }
}
