/*
 * Holds the settings of a GB29768 sort command and sends them to the reader through the inherited
 * _Exec call. execute first checks the connection and returns IO without sending anything if there
 * is none. Otherwise buildFields turns each enum field into its int code and passes the mask array
 * and bit pointer/length alongside. No values are copied back after the call.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Gb29768_Sort;

import java.util.Arrays;

/**
 * struct data for gb29768 tag sort
 * 
 * 
 * members:
 * 
 * @param mode sort mode
 * @param target sort target
 * @param rule sort rule
 * @param memoryBank memory area
 * @param mask mask
 * @param maskBitPointer mask bit pointer
 * @param maskBitLength length mask
 */

public class STUHFL_T_Gb29768_Sort extends BR_Gb29768_Sort {

	public STUHFL_E.GB29768_SORT_MODE mode;
	public STUHFL_E.GB29768_SORT_TARGET target;
	public STUHFL_E.GB29768_RULE rule;
	public STUHFL_E.GB29768_AREA memoryBank;
	public byte[] mask;
	public long maskBitPointer;
	public short maskBitLength;

	/**
	 * The default is clear-list mode on target S0 with match-1-else-0 rule on the TAGINFO area,
	 * and a zeroed 32-byte mask whose bit length is 0.
	 */
	public STUHFL_T_Gb29768_Sort() {
		mode = STUHFL_E.GB29768_SORT_MODE.CLEAR_LIST;
		target = STUHFL_E.GB29768_SORT_TARGET.S0;
		rule = STUHFL_E.GB29768_RULE.MATCH1_ELSE_0 ;
	  memoryBank = STUHFL_E.GB29768_AREA.TAGINFO;
	  mask = new byte[32];
	  maskBitPointer = 0;
	  maskBitLength = (short) 0;
	}

	public STUHFL_T_Gb29768_Sort(STUHFL_E.GB29768_SORT_MODE mode, STUHFL_E.GB29768_SORT_TARGET target, STUHFL_E.GB29768_RULE rule, STUHFL_E.GB29768_AREA memoryBank, byte[] mask, long maskBitPointer, short maskBitLength) {
		this.mode = mode;
		this.target = target;
		this.rule = rule;
		this.memoryBank = memoryBank;
		// The mask is cloned, so later edits to the caller's array do not change this object; a
		// null mask throws NullPointerException here.
		this.mask = mask.clone();
		this.maskBitPointer = maskBitPointer;
		this.maskBitLength = maskBitLength;
	}

	public STUHFL_T_Gb29768_Sort(STUHFL_T_Gb29768_Sort src) {
		this.mode = src.mode;
		this.target = src.target;
		this.rule = src.rule;
		this.memoryBank = src.memoryBank;
		this.mask = src.mask.clone();
		this.maskBitPointer = src.maskBitPointer;
		this.maskBitLength = src.maskBitLength;
	}

	private Fields buildFields(){
		// Each enum field must be non-null, or toInt throws NullPointerException. The mask is
		// passed whole, not cut to maskBitLength bits.
		return new Fields(	mode.toInt(),
				target.toInt(),
				rule.toInt(),
				memoryBank.toInt(),
				mask,
				maskBitPointer,
				maskBitLength);
	}	
	
	/**
	 * sort for gb29768 tag
	 * 
	 * @return execution result
	 */
	public STUHFL_E.RET_CODE execute(){
		// Returning IO here means nothing was sent to the reader.
		if(!STUHFL.getInstance().isConnected()){
			return STUHFL_E.RET_CODE.IO;
		}

		return STUHFL_E.RET_CODE.int2Enum(super._Exec(buildFields()));
	}

	@Override
	public String toString() {
		return "BR_Gb29768_Sort [mode=" + mode + ", target=" + target + ", rule=" + rule + ", memoryBank="
				+ memoryBank + ", mask=" + Arrays.toString(mask) + ", maskBitPointer=" + maskBitPointer
				+ ", maskBitLength=" + maskBitLength + "]";
	}
	
	
}
