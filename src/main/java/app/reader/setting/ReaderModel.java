/*
 * Reader models with codes 0 to 3, where Unknown is code 0.
 */
package app.reader.setting;

public enum ReaderModel {
    Unknown(0, "Unknown"),
    RP902(1, "RP902"),
    HT730(2, "HT730"),
    RG768(3, "RG768");

    private final int code;
    private final String label;

    ReaderModel(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Unmatched codes return Unknown, so fromCode(4) and fromCode(0) give the same constant.
     */
    public static ReaderModel fromCode(int code) {
        for (ReaderModel m : values()) {
            if (m.getCode() == code) return m;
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
