package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Gb29768_Read;

import java.util.Arrays;

/**
 * struct data for gb29768 tag read
 * 
 * 
 * members:
 * @param wordPtr memory area word address
 * @param memoryBank memory area
 * @param bytes2Read length of desired bytes
 * @param pwd access password
 * @param data data to read
 */
public class STUHFL_T_Gb29768_Read extends BR_Gb29768_Read {

	public long wordPtr;
	public short memoryBank;
	public short bytes2Read;
	public byte[] pwd;
	public byte[] data;

	/**
	 * Defaults are a 4-byte password, a 128-byte data buffer and zero for every numeric field.
	 */
	public STUHFL_T_Gb29768_Read() {
		wordPtr = 0;
		memoryBank = 0;
		bytes2Read = 0;
		pwd = new byte[4];
		data = new byte[128];
	}

	/**
	 * Both arrays are cloned, so later changes to the caller's arrays do not reach this object. A
	 * null array throws NullPointerException.
	 */
	public STUHFL_T_Gb29768_Read(long wordPtr, short memoryBank, short bytes2Read, byte[] pwd, byte[] data) {
		this.wordPtr = wordPtr;
		this.memoryBank = memoryBank;
		this.bytes2Read = bytes2Read;
		this.pwd = pwd.clone();
		this.data = data.clone();
	}

	public STUHFL_T_Gb29768_Read(STUHFL_T_Gb29768_Read src) {
		this.wordPtr = src.wordPtr;
		this.memoryBank = src.memoryBank;
		this.bytes2Read = src.bytes2Read;
		this.pwd = src.pwd.clone();
		this.data = src.data.clone();
	}

	private Fields buildFields(){
		return new Fields(wordPtr, memoryBank, bytes2Read, pwd, data);
	}	
	
	/**
	 * read data from a GB29768 tag
	 * 
	 * attention:
	 * - be aware to know the tags memory layout
	 * 
	 * @return execution result
	 */
	public STUHFL_E.RET_CODE execute(){
		// When no reader connection is open, IO is returned and the bridge is never called.
		if(!STUHFL.getInstance().isConnected()){
			return STUHFL_E.RET_CODE.IO;
		}
				
		// The bridge's int result is mapped to RET_CODE.
		return STUHFL_E.RET_CODE.int2Enum(super._Exec(buildFields()));
	}

	@Override
	public String toString() {
		return "BR_Gb29768_Read [wordPtr=" + wordPtr + ", memoryBank=" + memoryBank + ", bytes2Read=" + bytes2Read
				+ ", pwd=" + Arrays.toString(pwd) + ", data=" + Arrays.toString(data) + "]";
	}
	
}
