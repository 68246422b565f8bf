package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Gen2_Kill;

/**
 * struct data for gen2 tag kill
 * 
 * 
 * members:
 * @param pwd kill password
 * @param recom recommission protocol bits
 * @param tagReply optional: rejected virtual tag
 * 
 */
public class STUHFL_T_Gen2_Kill extends BR_Gen2_Kill {

  public byte[]							pwd;
	public short 			recom;
	public short 							tagReply;

	/**
	 * Defaults are a 4-byte password, recom 0 and tagReply 0.
	 */
	public STUHFL_T_Gen2_Kill() {
	  pwd = new byte[4];
	  recom = 0;
	  tagReply = 0;
	}

	public STUHFL_T_Gen2_Kill(STUHFL_T_Gen2_Kill src) {
		this.pwd = src.pwd.clone();
		this.recom = src.recom;
		this.tagReply = src.tagReply;
	}

	public STUHFL_T_Gen2_Kill(byte[] pwd, short recom, short tagReply) {
		this.pwd = pwd.clone();
		this.recom = recom;
		this.tagReply = tagReply;
	}

	/**
	 * The bridge reports recom back under the field name recommission.
	 */
	private void applyFields(Fields f){
		this.pwd = f.pwd.clone();
		this.recom = f.recommission;
		this.tagReply = f.tagReply;
	}

	private Fields buildFields(){
		return new Fields(	pwd, 
				recom, 
				tagReply
		);
	}	
	
	/**
	 * kill the tag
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
		return "BR_Gen2_Kill [pwd=" + java.util.Arrays.toString(pwd) + ", recom=" + recom + ", tagReply=" + tagReply + "]";
	}

}
