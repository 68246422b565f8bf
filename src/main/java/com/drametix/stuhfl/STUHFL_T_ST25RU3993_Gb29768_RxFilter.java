package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_Gb29768_RxFilter;

/**
 * The GB29768 rx filters.
 *
 */
public class STUHFL_T_ST25RU3993_Gb29768_RxFilter extends BR_ST25RU3993_Gb29768_RxFilter {

	/**
	 * See {@link STUHFL_E#GB29768_BLF}.
	 */
	public STUHFL_E.GB29768_BLF blf;

	/**
	 * See {@link STUHFL_E#GB29768_CODING}.
	 */
	public STUHFL_E.GB29768_CODING coding;

	/**
	 * <p>
	 * RxFilter level.
	 * </p>
	 * 
	 * <p>
	 * As the RxFilter band mainly impacts the signal's Energy dispersion (As Q1.0
	 * indicator also called QM indicator).
	 * </p>
	 * <p>
	 * The impact is negative. Mostly due to unwanted LF blocker attenuation.
	 * </p>
	 * <p>
	 * It is strongly advised against the modification of this parameter.<br/>
	 * Advice - The firmware should be recompiled if such a modification is
	 * needed.
	 * </p>
	 */
	public byte value;

	/**
	 * Creates a default RxFilter instance.
	 * 
	 * <p>
	 * The default values are as follows.<br/>
	 * 
	 * <table border=1>
	 * <tr>
	 * <th>Name</th>
	 * <th>Value</th>
	 * </tr>
	 * 
	 * <tr>
	 * <td>blf</td>
	 * <td>{@link STUHFL_E.GB29768_BLF#BLF_320}</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>coding</td>
	 * <td>{@link STUHFL_E.GB29768_CODING#MILLER2}</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>value</td>
	 * <td>52</td>
	 * </tr>
	 * 
	 * </table>
	 * 
	 */
	public STUHFL_T_ST25RU3993_Gb29768_RxFilter() {
		blf = STUHFL_E.GB29768_BLF.BLF_320;
		coding = STUHFL_E.GB29768_CODING.MILLER2;
		// 52 fits in a byte (range -128 to 127), so the constant needs no cast in this assignment.
		value = 52;
	}

	/**
	 * Creates a RxFilter instance with specified values.
	 * 
	 * @param blf
	 *          See {@link STUHFL_E#GB29768_BLF}.
	 * @param coding
	 *          See {@link STUHFL_E#GB29768_CODING}.
	 * @param value
	 *          See {@link #value}.
	 */
	public STUHFL_T_ST25RU3993_Gb29768_RxFilter(STUHFL_E.GB29768_BLF blf, STUHFL_E.GB29768_CODING coding, byte value) {
		this.blf = blf;
		this.coding = coding;
		// Stored as given, with no range check.
		this.value = value;
	}

	/**
	 * Creates a duplicate of the incoming instance 'filter'.
	 * 
	 * @param filter
	 *          The incoming instance.
	 */
	public STUHFL_T_ST25RU3993_Gb29768_RxFilter(STUHFL_T_ST25RU3993_Gb29768_RxFilter filter) {
		this.blf = filter.blf;
		this.coding = filter.coding;
		// Copies all three fields. The enums are shared constants and value is a primitive, so the
		// duplicate is independent of filter.
		this.value = filter.value;
	}

	private void applyFields(Fields fields) {
		this.blf = STUHFL_E.GB29768_BLF.int2Enum(fields.blf);
		this.coding = STUHFL_E.GB29768_CODING.int2Enum(fields.coding);
		// value is taken as the raw byte from the bridge. A firmware reading above 127 shows up
		// negative here.
		this.value = fields.value;
	}

	private Fields toFields() {
		// Field order must match the bridge Fields constructor: blf, coding, value. A null blf or
		// coding throws NullPointerException on toInt().
		Fields fields = new Fields(this.blf.toInt(), this.coding.toInt(), this.value);
		return fields;
	}

	/**
	 * <p>
	 * Stores current instance to firmware.
	 * </p>
	 * 
	 * <pre>
	 * <code>STUHFL hfl = STUHFL.getInstance();
	 * hfl.connect();
	 * 
	 * STUHFL_T_ST25RU3993_Gb29768_RxFilter rxFilter = new STUHFL_T_ST25RU3993_Gb29768_RxFilter();
	 * ret = rxFilter.commit();
	 * 
	 * ...
	 * 
	 * hfl.disconnect();</code>
	 * </pre>
	 * 
	 * @return See {@link STUHFL_E#RET_CODE}.
	 * 
	 * @see #fetch()
	 */
	public STUHFL_E.RET_CODE commit() {
		// Without a connection, IO is returned and the bridge is never called.
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;

		return STUHFL_E.RET_CODE.int2Enum(super._Set_Gb29768_RxFilter(toFields()));
	}

	/**
	 * <p>
	 * Loads firmware's instance to current.
	 * </p>
	 * 
	 * <pre>
	 * <code>STUHFL hfl = STUHFL.getInstance();
	 * hfl.connect();
	 * 
	 * STUHFL_T_ST25RU3993_Gb29768_RxFilter rxFilter = new STUHFL_T_ST25RU3993_Gb29768_RxFilter();
	 * ret = rxFilter.fetch();
	 * 
	 * ...
	 * 
	 * hfl.disconnect();</code>
	 * </pre>
	 * 
	 * @return See {@link STUHFL_E#RET_CODE}.
	 * 
	 * @see #commit()
	 */
	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;

		// The current values pre-fill the record the bridge writes into. They are applied back
		// only when the result is NONE.
		Fields fields = toFields();
		STUHFL_E.RET_CODE result = STUHFL_E.RET_CODE.int2Enum(super._Get_Gb29768_RxFilter(fields));
		if (result == STUHFL_E.RET_CODE.NONE)
			applyFields(fields);
		return result;
	}

	@Override
	public String toString() {
		// value is a signed byte and prints as such. For example, a raw 0xC8 appears as -56.
		return "BR_ST25RU3993_Gb29768RxFilter [blf=" + blf + ", coding=" + coding + ", value=" + (int) value + "]";
	}
}
