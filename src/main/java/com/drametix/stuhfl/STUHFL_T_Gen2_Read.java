/*
 * Runs a Gen2 memory read through the bridge. The object holds the bank, word pointer, password
 * and byte count. execute() packs these into a bridge Fields object and calls _Exec. Only when the
 * call returns NONE are all fields copied back, so data ends up holding the bytes that were read.
 * With no connection it returns IO at once and leaves the object untouched.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Gen2_Read;

import java.util.Arrays;

public class STUHFL_T_Gen2_Read extends BR_Gen2_Read {

	public long wordPtr;
	public STUHFL_E.GEN2_MEMORY_BANK memoryBank;
	public short numBytesToRead;
	public byte[] pwd;
	public byte[] data;

	/**
	 * Defaults are the USER bank, a count of zero and four zero password bytes; data stays null
	 * until execute allocates it.
	 */
	public STUHFL_T_Gen2_Read() {
        this.wordPtr = 0;
        this.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.USER; 
        this.numBytesToRead = 0;
        this.pwd = new byte[4];
        this.data = null;
    }

	public STUHFL_T_Gen2_Read(long wordPtr, STUHFL_E.GEN2_MEMORY_BANK memoryBank, short numBytesToRead, byte[] pwd, byte[] data) {
        this.wordPtr = wordPtr;
        this.memoryBank = memoryBank; 
        this.numBytesToRead = numBytesToRead;
        this.pwd = pwd.clone();
        this.data = data.clone();
    }

	public STUHFL_T_Gen2_Read(STUHFL_T_Gen2_Read other) {
        this.wordPtr = other.wordPtr;
        this.memoryBank = other.memoryBank;
        this.numBytesToRead = other.numBytesToRead;
        this.pwd = other.pwd.clone();
        // A null data array stays null, so an object that was never executed can still be copied.
        this.data = (other.data == null) ? null : other.data.clone();
    }

	private void applyFields(Fields fields) {
		this.wordPtr = fields.wordPtr;
		this.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.int2Enum(fields.memoryBank);
		this.numBytesToRead = fields.numBytesToRead;
		this.pwd = fields.pwd.clone();
		this.data = fields.data.clone();
	}

	// Allocates the receive buffer before handing the fields to the bridge
	private Fields toFields() {
		// With numBytesToRead 8, data becomes eight zero bytes before the bridge call, and the old
		// contents are lost even if the call fails; a negative count throws
		// NegativeArraySizeException.
		this.data = new byte[this.numBytesToRead];
		Fields fields = new Fields(this.wordPtr, this.memoryBank.toInt(), this.numBytesToRead, this.pwd, this.data); 
		return fields;
	}

	public STUHFL_E.RET_CODE execute() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		Fields fields = toFields();
		STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.int2Enum(this._Exec(fields));
		// On any code other than NONE the object keeps the zeroed buffer that toFields installed.
		if (ret == STUHFL_E.RET_CODE.NONE) {
			applyFields(fields);
		}
		return ret;
	}

	@Override
	public String toString() {
		return "BR_Gen2_Read [wordPtr=" + wordPtr
	              + ", memoryBank=" + memoryBank + ", numBytesToRead="
	              + numBytesToRead + ", pwd=" + Arrays.toString(pwd) + ", data="
	              + Arrays.toString(data) + "]";
	}
}
