/*
 * Carries one tag result: the EPC and TID bytes, the result code, the command that produced it and
 * the memory bank. The arrays are kept as passed, not copied here, and are turned into hex text on
 * each getter or toString call.
 */
package app.reader.model2;

import java.util.Locale;

import app.bluetooth.support.HexConverter;
import app.reader.setting.ReaderCommand;
import app.reader.setting.ResultCode;
import rfid.reader.config.MemoryBank;

public class TagInfo {

	private MemoryBank bank;
	private byte[] epcBytes;
	private byte[] tidBytes;
    private ResultCode kind;

    private ReaderCommand source;


    /**
     * Arguments are stored without any check.
     */
    public TagInfo(byte[] epc, byte[] tid, ResultCode result, ReaderCommand cmd, MemoryBank bank) {
        this.epcBytes = epc;
        this.tidBytes = tid;
        this.kind = result;
        this.source = cmd;
        this.bank = bank;
    }


    public ReaderCommand getSource(){ return this.source; }
    public MemoryBank getBank(){ return this.bank; }
    public String getTidHex(){ return HexConverter.toHexString(this.tidBytes); }
    public String getEpcHex(){ return HexConverter.toHexString(this.epcBytes); }
    public ResultCode getKind(){ return this.kind; }

	public String toString() {
		return String.format(Locale.US, "%s, %s, %s, %s, %s", kind, source, getEpcHex(), getTidHex(), bank);
	}

}
