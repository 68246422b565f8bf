/*
 * Reader chip identifiers with codes 0 to 2, where None marks no chip.
 */
package app.reader.setting;

public enum ReaderChip {
    None(0, "None"),
    ST25RU3993(1, "ST25RU3993"),
    RM100(2, "RM100");

    private final int code;
    private final String label;

    ReaderChip(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Unmatched codes return None, the same constant as code 0.
     */
    public static ReaderChip fromCode(int code) {
        for (ReaderChip c : values()) {
            if (c.getCode() == code) return c;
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
