package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Gen2_BlockWrite;

import java.util.Arrays;

/**
 * struct data for gen2 tag block write 
 * 
 * 
 * members:
 * @param wordPtr memory area word address
 * @param pwd access password
 * @param memoryBank memory area
 * @param data data to write, consecutive 16-bit words specified by byte array
 * @param tagReply optional: rejected virtual tag
 */
public class STUHFL_T_Gen2_BlockWrite extends BR_Gen2_BlockWrite {

	public long 						wordPtr;
  public byte[]						pwd;
	public STUHFL_E.GEN2_MEMORY_BANK	memoryBank;
	public byte[] 					data;
	public short 						tagReply;

	/**
	 * Defaults are the USER bank, a 4-byte password and a 16-byte data buffer, which holds 8 words
	 * of 16 bits at 2 bytes each.
	 */
	public STUHFL_T_Gen2_BlockWrite() {
		wordPtr = 0;
	  pwd = new byte[4];
	  memoryBank = STUHFL_E.GEN2_MEMORY_BANK.USER;
	  data = new byte[16];
	  tagReply = 0;
	}

	public STUHFL_T_Gen2_BlockWrite(long wordPtr, byte[] pwd, STUHFL_E.GEN2_MEMORY_BANK memoryBank, byte[] data, short tagReply) {
		this.wordPtr = wordPtr;
		this.pwd = pwd.clone();
		this.memoryBank = memoryBank;
		this.data = data.clone();
		this.tagReply = tagReply;
	}

	public STUHFL_T_Gen2_BlockWrite(STUHFL_T_Gen2_BlockWrite src) {
		this.wordPtr = src.wordPtr;
		this.pwd = src.pwd.clone();
		this.memoryBank = src.memoryBank;
		this.data = src.data.clone();
		this.tagReply = src.tagReply;
	}

	private void applyFields(Fields f){
		wordPtr = f.wordPtr;
		pwd = f.pwd.clone();
		// The bank crosses the bridge as an int and is turned back into the enum here.
		memoryBank = STUHFL_E.GEN2_MEMORY_BANK.int2Enum(f.memoryBank);
		data = f.data.clone();
		tagReply = f.tagReply;
	}
	
	/**
	 * memoryBank.toInt() throws NullPointerException if the bank is null. The data array is passed
	 * as is, 2 bytes per 16-bit word.
	 */
	private Fields buildFields(){
		return new Fields(	wordPtr, 
				pwd,
				memoryBank.toInt(),
				data,
				tagReply
		);
	}	
	
	/**
	 * write multiple consecutive 16-bit words to the tag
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



		Fields f = buildFields();
		
		STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.int2Enum(super._Exec(f));

		// Values are copied back only on NONE. Otherwise this object keeps its previous values.
		if(ret == STUHFL_E.RET_CODE.NONE)
			applyFields(f);

		return ret;

	}

	@Override
	public String toString() {
		return "BR_Gen2_BlockWrite [wordPtr=" + wordPtr + ", pwd=" + Arrays.toString(pwd) + ", memoryBank=" + memoryBank
				+ ", data=" + Arrays.toString(data) + ", tagReply=" + tagReply + "]";
	}

}
