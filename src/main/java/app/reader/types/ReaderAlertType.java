/*
 * Maps numeric alert codes to reader notification types, with display labels.
 */
package app.reader.types;

public enum ReaderAlertType  {
    Unknown(0, "Unknown"),
    LowBattery(1, "Low Battery"),
    ChangeDutyCycle(2, "Change Duty Cycle"),
    Log(3, "Log");

    private final int code;
    private final String label;

    private ReaderAlertType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * This returns the label, so LowBattery prints as "Low Battery" and valueOf cannot parse it.
     */
    public String toString() {
        return this.label;
    }

    /**
     * Any code without a match, such as 9, returns Unknown, which also stands for code 0.
     */
    public static ReaderAlertType fromCode(int code) {
        ReaderAlertType[] types = values();
        int count = types.length;

        for(int i = 0; i < count; ++i) {
            ReaderAlertType s = types[i];
            if (s.getCode() == code) {
                return s;
            }
        }

        return Unknown;
    }
}
