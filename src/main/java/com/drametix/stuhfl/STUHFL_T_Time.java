package com.drametix.stuhfl;

import android.annotation.SuppressLint;

import app.bluetooth.support.NumericStrings;

import com.drametix.stuhflBridge.BR_Time;

/**
 * Holds the reader time data.<br>
 * The format of time string is: "yyyyMMddHHmmss":
 * "yyyy" is 20XX, "MM" ranges from 01 to 12, "dd" ranges from 01 to 31, "HH" ranges from 00 to 23,
 * "mm" and "ss" range from 00 to 59<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_Time stuhfl_T_Time = new STUHFL_T_Time(); <br>
 * 		stuhfl_T_Time.time = param; <br>
 * 		retCode = stuhfl_T_Time.commit();<br>	<br>
 * 
 * STUHFL_T_Time stuhfl_T_Time = new STUHFL_T_Time();<br>
 * 		retCode = stuhfl_T_Time.fetch();<br>	
 * </PRE>
 * 
 */
public class STUHFL_T_Time extends BR_Time {

	/**
	 * Positions in the inherited timeBytes buffer. packTime and fetch both rely on this year-first
	 * order.
	 */
	private final int yearIndex = 0;
	private final int monthIndex = 1;
	private final int dayIndex = 2;
	private final int hourIndex = 3;
	private final int minuteIndex = 4;
	private final int secondIndex = 5;
	
	/**
	 * Property current reader time
	 * "yyyyMMddHHmmss"
	 */
	public String time; // rw


	public STUHFL_T_Time () {
		super();
		this.time = "20210914120000";
	}


	public STUHFL_T_Time (STUHFL_T_Time other) {
		super();
		this.time = other.time;
	}


	/**
	 * Expects 14 digits. The year is sent as its offset from 2000 and each other part as one byte.
	 * Non-digit text throws NumberFormatException, and a string shorter than 12 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	private void packTime() {
		timeBytes[yearIndex] = (byte)(Integer.parseInt(time.substring(0, 4)) - 2000);
		timeBytes[monthIndex] = (byte)Integer.parseInt(time.substring(4, 6));
		timeBytes[dayIndex] = (byte)Integer.parseInt(time.substring(6, 8));
		timeBytes[hourIndex] = (byte)Integer.parseInt(time.substring(8, 10));
		timeBytes[minuteIndex] = (byte)Integer.parseInt(time.substring(10, 12));
		// substring(12) takes everything from index 12 on, so any extra characters end up in the
		// seconds part.
		timeBytes[secondIndex] = (byte)Integer.parseInt(time.substring(12));
	}


	/**
	* Write all fields of the object back to the reader.
	* 
	 * @return Return code. See RET_CODE for possible return values. <br>
	 * <br>
	 */
	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		// A time rejected by NumericStrings.isNullOrEmpty returns PARAM. Other malformed strings
		// throw from packTime instead.
		if(NumericStrings.isNullOrEmpty(time)) {
			return STUHFL_E.RET_CODE.PARAM;
		}
		packTime();
		return STUHFL_E.RET_CODE.int2Enum(_SetTime(timeBytes));
	}


	/**
	* Fetches all fields of the object from the reader.
	* 
	 * @return Return code. See RET_CODE for possible return values. <br>
	 * <br>
	 */
	@SuppressLint("DefaultLocale")
	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}

		// Fills timeBytes in place. time is rebuilt only when the code is NONE.
		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_GetTime (timeBytes));
		// %02d zero-pads each part, so month 9 becomes "09". String.format uses the default
		// locale, which the SuppressLint annotation accepts.
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			// applyFields to the managed entity
			time = String.format("%04d%02d%02d%02d%02d%02d", (timeBytes[yearIndex] + 2000), timeBytes[monthIndex],
					timeBytes[dayIndex], timeBytes[hourIndex], timeBytes[minuteIndex], timeBytes[secondIndex]);
		}
		return retValue;
	}		
	
	/**
	 * 
	 * @return The string representation of the object.. <br>
	 * <br>
	 */
	@Override
	public String toString() {
		return "STUHFL_T_Time [time=" + time + "]";
	}
	
}
