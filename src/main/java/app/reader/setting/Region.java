/*
 * Frequency regions with codes 0 to 4; USJP's label is "US/JP".
 */
package app.reader.setting;

public enum Region {
    Unknown(0, "Unknown"),
    EU(1, "EU"),
    US(2, "US"),
    JP(3, "JP"),
    USJP(4, "US/JP");

    private final int code;
    private final String label;

    Region(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Codes outside 0 to 4 fall back to Unknown.
     */
    public static Region fromCode(int code) {
        for (Region r : values()) {
            if (r.getCode() == code) return r;
        }
        return Unknown;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }
}
