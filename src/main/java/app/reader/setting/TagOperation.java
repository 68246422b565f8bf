/*
 * Tag operations whose codes are binary literals, and whose labels are reached only through
 * toString, since no lookup by code exists. The first nine codes are small: Stop is 0, and the
 * rest run from Inventory6c at 3 to BlockWrite at 13. The last three also set the upper byte:
 * Decoding is 0x010001, DefaultParameter is 0x020004 and InventoryAndDecode is 0x030001.
 */
package app.reader.setting;

public enum TagOperation {
    /** 停止操作 */
    Stop(0, "Stop Operation"),
    /** 標签詢查 */
    Inventory6c(0b11, "Inventory (6c)"),
    /** 讀標簽記憶體 */
    ReadMemory6c(0b101, "Read Memory (6c)"),
    /** 寫 6C */
    WriteMemory6c(0b111, "Write Memory (6c)"),
    /** 寫鎖標簽 */
    Lock(0b1001, "Lock Memory"),
    /** 標簽鎖定(無法解開) */
    PermaLock(0b1010, "Perma Lock Memory"),
    /** 銷毀標簽 */
    Kill(0b1011, "Kill Memory"),
    /** 塊擦除 */
    BlockErase(0b1100, "Block Erase"),
    /** 塊寫入 */
    BlockWrite(0b1101, "Block Write"),
    /** 條碼偵查 */
    Decoding(0b00000001_00000000_00000001, "Decoding"),
    /** 設定緩默認參數 */
    DefaultParameter(0b00000010_00000000_00000100, "Default Parameter"),
    /** 標簽詢查及解碼 */
    InventoryAndDecode(0b00000011_00000000_00000001, "Inventory And Decode");

    /**
     * The widest code, 0x030001, fits easily in an int.
     */
    private final int code;
    private final String label;

    TagOperation(int code, String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
