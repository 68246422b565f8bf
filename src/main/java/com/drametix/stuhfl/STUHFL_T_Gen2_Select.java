/*
 * Sends a Gen2 select command through the bridge. execute() turns each enum into an int with toInt
 * and packs it, with the mask and its bit range, into a Fields object for _Exec. It returns the
 * mapped code and reads nothing back, so the object keeps its settings after the call and can be
 * run again. With no connection it returns IO without calling the bridge.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Gen2_Select;

import java.util.Arrays;

public class STUHFL_T_Gen2_Select extends BR_Gen2_Select {

	public STUHFL_E.GEN2_SELECT_MODE mode;
	public STUHFL_E.GEN2_SELECT_TARGET target;
	public short action;
	public STUHFL_E.GEN2_MEMORY_BANK memoryBank;
	public byte[] mask;
	public long maskBitPointer;
	public short maskBitLength;
	public short truncation;

	/**
	 * Defaults are CLEAR_LIST mode, target S0, the EPC bank and a 32-byte zero mask with zero bit
	 * pointer, bit length and truncation.
	 */
	public STUHFL_T_Gen2_Select() {
        this.mode = STUHFL_E.GEN2_SELECT_MODE.CLEAR_LIST;
        this.target = STUHFL_E.GEN2_SELECT_TARGET.S0; 
        this.action = 0;
        this.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.EPC;
        this.mask = new byte[32];
        this.maskBitPointer = 0;
        this.maskBitLength = 0;
        this.truncation = 0;
    }

	public STUHFL_T_Gen2_Select(STUHFL_E.GEN2_SELECT_MODE mode, STUHFL_E.GEN2_SELECT_TARGET target, short action, STUHFL_E.GEN2_MEMORY_BANK memoryBank, byte[] mask, long maskBitPointer, short maskBitLength, short truncation) {
        this.mode = mode;
        this.target = target; 
        this.action = action;
        this.memoryBank = memoryBank;
        // The mask is cloned, so later changes to the caller's array do not reach this command.
        this.mask = mask.clone();
        this.maskBitPointer = maskBitPointer;
        this.maskBitLength = maskBitLength;
        this.truncation = truncation;
    }

	public STUHFL_T_Gen2_Select(STUHFL_T_Gen2_Select other) {
        this.mode = other.mode;
        this.target = other.target;
        this.action = other.action;
        this.memoryBank = other.memoryBank;
        this.mask = other.mask.clone();
        this.maskBitPointer = other.maskBitPointer;
        this.maskBitLength = other.maskBitLength;
        this.truncation = other.truncation;
    }

	private Fields toFields() {
		// The order of arguments must match the Fields constructor: mode, target, action, bank,
		// mask, bit pointer, bit length, truncation. The mask array itself is passed, not a copy.
		Fields fields = new Fields(this.mode.toInt(), this.target.toInt(), this.action, this.memoryBank.toInt(), this.mask, this.maskBitPointer, this.maskBitLength, this.truncation);
		return fields;
	}

	public STUHFL_E.RET_CODE execute() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		return STUHFL_E.RET_CODE.int2Enum(this._Exec(toFields()));
	}

	@Override
	public String toString() {
		return "BR_Gen2_Select [mode=" + mode
	               + ", target=" + target + ", action=" + action
	               + ", memoryBank=" + memoryBank + ", mask="
	               + Arrays.toString(mask) + ", maskAddress=" + maskBitPointer
	               + ", maskLen=" + maskBitLength + ", truncation=" + truncation + "]";
	}
}
