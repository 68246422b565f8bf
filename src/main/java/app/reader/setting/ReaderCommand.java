/*
 * Single-byte command opcodes sent to the reader, each with a display label; every opcode lies
 * between 0x42 and 0x77 and no two constants share one.
 */
package app.reader.setting;

public enum ReaderCommand {
    /** 標簽詢查及解碼 */
    InventoryAndDecode(0x65, "Inventory and Decode"),
    /** 標簽詢查 */
    Inventory(0x66, "Inventory"),
    /** 讀標簽記憶體 */
    ReadMemory(0x72, "Read Memory"),
    /** 寫 6C */
    WriteMemory(0x77, "Write Memory"),
    /** 寫鎖標簽 */
    Lock(0x6C, "Lock Tag"),
    /** 標簽鎖定(無法解開) */
    PermaLock(0x70, "PermaLock TAg"),
    /** 銷毀標簽 */
    Kill(0x6B, "Kill Tag"),
    /** 塊寫入 */
    BlockWrite(0x57, "Block Write"),
    /** 塊擦除 */
    BlockErase(0x46, "Blcok Erase"),
    /** 條碼偵查 */
    StartDecode(0x64, "Start Decode"),
    /** 軟件重置 */
    SoftReset(0x62, "Soft Reset"),
    /** 硬體重置 */
    HardReset(0x68, "Hard Reset"),
    /** 設定緩默認參數 */
    DefaultParameter(0x61, "Default Parameter"),
    /** 保存設定參數 */
    SaveParameter(0x53, "Save Parameter"),
    /** 進入內部串口 */
    EnterBypassMode(0x42, "Enter Bypass Mode"),
    /** 進入內部串口條碼掃描 */
    EnterBarcodeBypassMode(0x59, "Enter Barcode Bypass Mode"),
    /** 退出內部串口 */
    LeaveBypassMode(0x43, "Leave Bypass Mode"),

    /** 停止操作 */
    Stop(0x73, "Stop Operation");

    /**
     * Scans values() for the opcode and falls back to Stop when none matches, so an unknown byte
     * such as 0x00 maps to Stop Operation, the same result as a real 0x73.
     */
    public static ReaderCommand fromCode(int code) {
        for (ReaderCommand c : values()) {
            if (c.getCode() == code) return c;
        }
        return Stop;
    }

    /**
     * code holds the opcode that fromCode compares against; label is what toString returns.
     */
    private final int code;
    private final String label;

    ReaderCommand(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }
}
