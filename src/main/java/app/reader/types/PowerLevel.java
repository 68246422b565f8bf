/*
 * Maps numeric power codes 0 to 3 to named levels with display labels.
 */
package app.reader.types;

public enum PowerLevel {
    Off(0, "Off"),
    Low(1, "Low"),
    Medium(2, "Medium"),
    High(3, "High");

    private final int code;
    private final String label;

    private PowerLevel(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * The label happens to equal the constant name here, but that is not enforced.
     */
    public String toString() {
        return this.label;
    }

    /**
     * Linear scan. Codes outside 0 to 3, such as -1 or 4, return Off.
     */
    public static PowerLevel fromCode(int code) {
        PowerLevel[] levels = values();
        int count = levels.length;

        for(int i = 0; i < count; ++i) {
            PowerLevel s = levels[i];
            if (s.getCode() == code) {
                return s;
            }
        }

        return Off;
    }
}
