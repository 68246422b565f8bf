/*
 * Runs a Gen2 memory write through the bridge. execute() hands the pointer, bank, password, data
 * and tagReply to _Exec in a Fields object. Only when the result is NONE are all five fields
 * copied back from that object, tagReply included. With no connection it returns IO and skips the
 * call.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Gen2_Write;

import java.util.Arrays;

public class STUHFL_T_Gen2_Write extends BR_Gen2_Write{

	public long wordPtr;
	public STUHFL_E.GEN2_MEMORY_BANK memoryBank;
	public byte[] pwd;
	public byte[] data;
	public short tagReply;

	/**
	 * Defaults are a four-byte zero password and sixteen zero data bytes for the USER bank.
	 */
	public STUHFL_T_Gen2_Write() {
        this.wordPtr = 0;
        this.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.USER; 
        this.pwd = new byte[4];
        this.data = new byte[16];
        this.tagReply = 0;
    }

	public STUHFL_T_Gen2_Write(long wordPtr, STUHFL_E.GEN2_MEMORY_BANK memoryBank, byte[] pwd, byte[] data, short tagReply) {
        this.wordPtr = wordPtr;
        this.memoryBank = memoryBank; 
        this.pwd = pwd.clone();
        this.data = data.clone();
        this.tagReply = tagReply;
    }

	public STUHFL_T_Gen2_Write(STUHFL_T_Gen2_Write other) {
        this.wordPtr = other.wordPtr;
        this.memoryBank = other.memoryBank;
        this.pwd = other.pwd.clone();
        this.data = other.data.clone();
        this.tagReply = other.tagReply;
    }

	private void applyFields(Fields fields) {
		this.wordPtr = fields.wordPtr;
		this.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.int2Enum(fields.memoryBank);
		this.pwd = fields.pwd.clone();
		this.data = fields.data.clone();
		this.tagReply = fields.tagReply;
	}

	private Fields toFields() {
		// The object's own pwd and data arrays are passed in, not copies.
		Fields fields = new Fields(this.wordPtr, this.memoryBank.toInt(), this.pwd, this.data, this.tagReply);
		return fields;
	}

	public STUHFL_E.RET_CODE execute() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		Fields fields = toFields();
		STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.int2Enum(this._Exec(fields));
		// applyFields clones the arrays it reads back, so after success the object shares no
		// arrays with the Fields instance.
		if (ret == STUHFL_E.RET_CODE.NONE) {
			applyFields(fields);
		}
		return ret;
	}

	@Override
	public String toString() {
		return "BR_Gen2_Write [wordPtr=" + wordPtr
	              + ", memoryBank=" + memoryBank + ", pwd="
	              + Arrays.toString(pwd) + ", data=" + Arrays.toString(data)
	              + ", tagReply=" + tagReply + "]";
	}
}
