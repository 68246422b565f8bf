/*
 * Holds a Gen2 lock request (mask, access password, tagReply) and runs it through the inherited
 * _Exec call. execute builds Fields from the current values. Only when the result is NONE does
 * applyFields copy the values from Fields back into this object. On any other result the fields
 * keep what they held before the call.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Gen2_Lock;

import java.util.Arrays;

/**
 * struct data for gen2 tag lock
 * 
 * members:
 * @param mask lock mask
 * @param pwd access password
 * @param tagReply optional: rejected virtual tag
 */
public class STUHFL_T_Gen2_Lock extends BR_Gen2_Lock {

  public byte[] 						mask;
  public byte[]               pwd;
	public short 									tagReply;

	public STUHFL_T_Gen2_Lock() {
	  // The defaults are a zeroed 3-byte mask and a zeroed 4-byte password.
	  mask = new byte[3];
	  pwd = new byte[4];
	  tagReply = 0;
	}

	public STUHFL_T_Gen2_Lock(STUHFL_T_Gen2_Lock src) {
		this.mask = src.mask.clone();
		this.pwd = src.pwd.clone();
		this.tagReply = src.tagReply;
	}

	public STUHFL_T_Gen2_Lock(byte[] mask, byte[] pwd, short tagReply) {
		this.mask = mask.clone();
		this.pwd = pwd.clone();
		this.tagReply = tagReply;
	}

	private void applyFields(Fields f){
		// The arrays are cloned, so this object does not share mask or pwd arrays with the Fields
		// instance after the call.
		mask = f.mask.clone();
		pwd = f.pwd.clone();
		tagReply = f.tagReply;
	}

	private  Fields buildFields(){
		return new Fields(	mask, 
				pwd, 
				tagReply
		);
	}	
	
	/**
	 * locks the memory areas
	 * 
	 * @return execution result     
	 */
	public STUHFL_E.RET_CODE execute(){
		if(!STUHFL.getInstance().isConnected()){
			return STUHFL_E.RET_CODE.IO;
		}

		Fields f = buildFields();
		STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.int2Enum(super._Exec(f));

		if(ret == STUHFL_E.RET_CODE.NONE)
			applyFields(f);

		return ret; 

	}

	@Override
	public String toString() {
		return "BR_Gen2_Lock [mask=" + Arrays.toString(mask) + ", pwd=" + Arrays.toString(pwd) + ", tagReply=" + tagReply + "]";
	}

}
