package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Gb29768_Write;

import java.util.Arrays;

/**
 * struct data for gb29768 tag write
 * 
 * 
 * members:
 * @param wordPtr memory area word address
 * @param memoryBank memory area
 * @param pwd access password
 * @param data data to write
 * @param tagReply optional: rejected virtual tag
 */
public class STUHFL_T_Gb29768_Write extends BR_Gb29768_Write {

	public long wordPtr;
	public short memoryBank;
	public byte[] pwd;
	public byte[] data;
	public short tagReply;

	/**
	 * Defaults are a 4-byte password and a 2-byte data buffer.
	 */
	public STUHFL_T_Gb29768_Write() {
		wordPtr = 0;
		memoryBank = 0;
	  pwd = new byte[4];
	  data = new byte[2];
	  tagReply = 0;
	}

	public STUHFL_T_Gb29768_Write(long wordPtr, short memoryBank, byte[] pwd, byte[] data, short tagReply) {
		this.wordPtr = wordPtr;
		this.memoryBank = memoryBank;
		this.pwd = pwd.clone();
		this.data = data.clone();
		this.tagReply = tagReply;
	}

	public STUHFL_T_Gb29768_Write(STUHFL_T_Gb29768_Write src) {
		this.wordPtr = src.wordPtr;
		this.memoryBank = src.memoryBank;
		this.pwd = src.pwd.clone();
		this.data = src.data.clone();
		this.tagReply = src.tagReply;
	}

	/**
	 * Reads back what the bridge left in f. The arrays are replaced by copies, so this object does
	 * not share them with f.
	 */
	private void applyFields(Fields f){
		wordPtr = f.wordPtr;
		memoryBank = f.memoryBank;
		pwd = f.pwd.clone();
		data = f.data.clone();
		tagReply = f.tagReply;
	}

	private Fields buildFields(){
		return new Fields(	wordPtr, 
				memoryBank, 
				pwd,
				data,
				tagReply
		);
	}	
	
	/**
	 * write data to a GB29768 tag
	 * 
	 * attention:
	 * - be aware to know the tags memory layout
	 * 
	 * @return execution result
	 */
	public STUHFL_E.RET_CODE execute(){
		if(!STUHFL.getInstance().isConnected()){
			return STUHFL_E.RET_CODE.IO;
		}

		// f is kept in a local so that its contents can be read back after the call.
		Fields f = buildFields();
		STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.int2Enum(super._Exec(f));

		// Values are copied back only on NONE. For any other code this object keeps the values it
		// had before the call.
		if(ret == STUHFL_E.RET_CODE.NONE)
			applyFields(f);

		return ret;

	}

	@Override
	public String toString() {
		return "BR_Gb29768_Write [wordPtr=" + wordPtr + ", memoryBank=" + memoryBank + ", pwd=" + Arrays.toString(pwd)
				+ ", data=" + Arrays.toString(data) + ", tagReply=" + tagReply + "]";
	}

}
