/*
 * Tag memory banks EPC, User and TID with codes 0 to 2, which can be looked up by code or by
 * label.
 */
package app.reader.setting;

public enum MemoryBank {
    EPC(0, "EPC"),
    User(1, "User"),
    TID(2, "TID");

    private final int code;
    private final String label;

    MemoryBank(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Unmatched codes fall back to EPC, the code-0 entry, so fromCode(5) returns EPC.
     */
    public static MemoryBank fromCode(int code) {
        for (MemoryBank b : values()) {
            if (b.getCode() == code) return b;
        }
        return EPC;
    }

    /**
     * Case-insensitive, so "tid" gives TID; unmatched or null text gives EPC.
     */
    public static MemoryBank fromLabel(String label) {
        for (MemoryBank b : values()) {
            if (b.toString().equalsIgnoreCase(label)) return b;
        }
        return EPC;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }
}
