package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_Register;

import java.util.Arrays;

/**
 * Holds STUHF transceiver register addresses and their values.
 */
public class STUHFL_T_ST25RU3993_RegisterMultiple extends BR_ST25RU3993_Register {
	
	/**
	 * Register address
	 */
	public short[] addr = null;

	/**
	 * Register data, one entry per address
	 */
	public byte[] data = null;


	/**
	 * Default capacity is 64 addresses with a matching 64-byte data array. The pairs are
	 * positional: data[i] belongs to addr[i].
	 */
	public STUHFL_T_ST25RU3993_RegisterMultiple() {
		super();
		addr = new short[64];
		data = new byte[64];
	}


	/**
	 * Clones both arrays, so the copy can change without affecting other. A null array in other
	 * throws NullPointerException.
	 */
	public STUHFL_T_ST25RU3993_RegisterMultiple(STUHFL_T_ST25RU3993_RegisterMultiple other) {
		super();
		addr = other.addr.clone();
		data = other.data.clone();
	}


	/**
	 * data is sized to match addr, so 5 addresses give 5 zero bytes ready for fetch.
	 */
	public STUHFL_T_ST25RU3993_RegisterMultiple(short[] addr) {
		super();
		this.addr = addr.clone();
		this.data = new byte[addr.length];
	}


	/**
	 * Both arrays are cloned as given, and their lengths are not checked against each other.
	 */
	public STUHFL_T_ST25RU3993_RegisterMultiple(short[] addr, byte[] data) {
		super();
		this.addr = addr.clone();
		this.data = data.clone();
	}

	
	/**
	 * Copies out of the transport instance, so later changes to param do not reach this object.
	 */
	private void applyFields(BR_ST25RU3993_Register.Fields param) {
		addr = param.addrMultiple.clone();
		data = param.dataMultiple.clone();		
	}


	/**
	 * Passes this object's own arrays, not copies.
	 */
	private BR_ST25RU3993_Register.Fields toFields() {
		return new BR_ST25RU3993_Register.Fields(addr, data);
	}


	/**
	 * Write the content of this object.<br>
	 * <br>
	 * The content of addr selects the transceiver registers to write data to.
	 * <br>
	 * @return Return code. See RET_CODE for possible return values. 
	 * 
	 */
	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		return STUHFL_E.RET_CODE.int2Enum(_Set_RegisterMultiple(toFields()));
	}


	/**
		 * Read transceiver registers.<br>
		 * <br>
		 * The content of addr selects the transceiver registers to read data from.
		 * addr and data of this object are only updated when the read succeeds.<br>
		 * <br>
		 * @return Return code. See RET_CODE for possible return values. 
		 * 
		 */
		public STUHFL_E.RET_CODE fetch() {
			if (!STUHFL.getInstance().isConnected()) {
				return STUHFL_E.RET_CODE.IO;
			}

			// create a transport instance of the entity to be updated
			final BR_ST25RU3993_Register.Fields param = toFields();

			// On any code other than NONE, addr and data keep their previous contents.
			final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_RegisterMultiple(param));
			if (retValue == STUHFL_E.RET_CODE.NONE) {
				// applyFields to the managed entity
				applyFields(param);
			}
			return retValue;
		}

	/**
	 * Get object string.
	 * 
	 * @return The object string.
	 * 
	 */
	@Override
	public String toString() {
		return "STUHFL_T_ST25RU3993_Register [addr=" + Arrays.toString(addr) + ", data=" + Arrays.toString(data) + "]";
	}
	
}
