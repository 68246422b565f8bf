package app.reader.setting;

/**
 * Result of a reader call or tag access. Codes travel as ints in events and bundles
 * ("errorCode") and come back through fromCode.
 * 0x00-0x3F: reader and module errors, 0x40-0x4F: tag backscatter errors (Gen2 error code + 0x40),
 * 0x50-0x5F: access (protocol) errors.
 */
public enum ResultCode {
    NoError(0x00, "No Error"),
    NotSupported(0x01, "Not Supported"),
    OutOfRange(0x02, "Out Of Range"),
    InvalidModule(0x03, "Invalid Module"),
    ParamError(0x04, "Parameter Error"),
    InvalidParameter(0x05, "Invalid Parameter"),
    NotFoundParameter(0x06, "Parameter Not Found"),
    InOperation(0x07, "In Operation"),
    ConnectFail(0x08, "Connect Fail"),
    BusyDevice(0x09, "Busy Device"),
    Timeout(0x0A, "Timeout"),
    InvalidResponseData(0x0B, "Invalid Response Data"),
    SystemError(0x0C, "System Error"),
    /** Gen2 tag error 0x00 */
    OtherError(0x40, "Other Error"),
    /** Gen2 tag error 0x03 */
    MemoryOverrun(0x43, "Memory Overrun"),
    /** Gen2 tag error 0x04 */
    MemoryLocked(0x44, "Memory Locked"),
    /** Gen2 tag error 0x0B */
    InsufficientPower(0x4B, "Insufficient Power"),
    /** Gen2 tag error 0x0F */
    NonSpecificError(0x4F, "Non Specific Error"),
    NoTagReply(0x50, "No Tag Reply"),
    HandleMismatch(0x51, "Handle Mismatch"),
    CRCError(0x52, "CRC Error"),
    InvalidPassword(0x53, "Invalid Password"),
    ZeroKillPassword(0x54, "Zero Kill Password"),
    TagLost(0x55, "Tag Lost"),
    CommandFormatError(0x56, "Command Format Error"),
    ReadCountInvalid(0x57, "Read Count Invalid"),
    OutOfRetries(0x58, "Out Of Retries"),
    OperationFailed(0x59, "Operation Failed"),
    UnknownError(0xFF, "Unknown Error");

    private final int code;
    private final String label;

    ResultCode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Codes with no constant give UnknownError.
     */
    public static ResultCode fromCode(int code) {
        for (ResultCode c : values()) {
            if (c.getCode() == code) return c;
        }
        return UnknownError;
    }

    /**
     * Maps the error code a Gen2 tag backscatters (0x01 not supported, 0x03 memory overrun,
     * 0x04 memory locked, 0x0B insufficient power, 0x0F non-specific, 0x00 other).
     * Any other reply gives UnknownError.
     */
    public static ResultCode fromTagReply(int reply) {
        if (reply == 0x01) return NotSupported;
        if (reply < 0 || reply > 0x0F) return UnknownError;
        return fromCode(0x40 + reply);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
