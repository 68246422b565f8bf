/*
 * Inventory read modes with codes 0 to 3; the labels differ from the constant names, and lookup by
 * label uses the label text.
 */
package app.reader.setting;

public enum ReadMode {
    SingleRead(0, "Single Read"),
    MultiRead(1, "Multiple Read"),
    CounterRead(2, "Counter Read"),
    RapidRead(3, "Rapid Read");

    private final int code;
    private final String label;

    ReadMode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Codes outside 0 to 3 fall back to SingleRead.
     */
    public static ReadMode fromCode(int code) {
        for (ReadMode m : values()) {
            if (m.getCode() == code) return m;
        }
        return SingleRead;
    }

    /**
     * "multiple read" gives MultiRead, while "MultiRead" matches no label and falls back to
     * SingleRead.
     */
    public static ReadMode fromLabel(String label) {
        for (ReadMode m : values()) {
            if (m.toString().equalsIgnoreCase(label)) return m;
        }
        return SingleRead;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }
}
