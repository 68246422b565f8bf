package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Gen2_GenericCmd;

import java.util.Arrays;

/**
 * struct data for gen2 generic command
 * 
 * ============================================
 * Following is only to be used for driver development.
 * The user should NOT use this function if not really experienced
 * and completely clear what he is doing.
 * Please doublecheck your phase diagram and also your received data.
 * Enter command data without EBV,pad data, CRC16, ...).
 * Check your returned data without EBV, pad data, CRC16, ...).
 * ============================================
 * 
 * fields:
 * @param pwd access password
 * @param cmd generic command
 * @param noResponseTime tag no response time
 * @param expectedRcvDataBitLength expected length of desired bits
 * @param sndDataBitLength length of bits to send
 * @param appendRN16 append RN16 to data stream
 * @param sndData send data
 * @param rcvData result data
 */
public class STUHFL_T_Gen2_GenericCmd extends BR_Gen2_GenericCmd {
	public byte[]		pwd;
	public STUHFL_E.GEN2_GENERIC_CMD cmd;
	public short 		noResponseTime;
	public int 			expectedRcvDataBitLength;
	public int 			sndDataBitLength;
	public boolean	appendRN16;
	public byte[] 	sndData;
	public byte[] 	rcvData;

	/**
	 * Defaults are TRANSMCRCEHEAD, appendRN16 true, a 64-byte send buffer, a 128-byte receive
	 * buffer and zero bit lengths.
	 */
	public STUHFL_T_Gen2_GenericCmd() {
	  pwd = new byte[4];
	  cmd = STUHFL_E.GEN2_GENERIC_CMD.TRANSMCRCEHEAD;
	  noResponseTime =  0;
	  expectedRcvDataBitLength = 0;
	  sndDataBitLength = 0;
	  appendRN16 = true;
	  sndData = new byte[64];
	  rcvData = new byte[128];
	}
	
	public STUHFL_T_Gen2_GenericCmd(STUHFL_T_Gen2_GenericCmd src) {
		this.pwd = src.pwd.clone();
		this.cmd = src.cmd;
		this.noResponseTime = src.noResponseTime;
		this.expectedRcvDataBitLength = src.expectedRcvDataBitLength;
		this.sndDataBitLength = src.sndDataBitLength;
		this.appendRN16 = src.appendRN16;
		this.sndData = src.sndData.clone();
		this.rcvData = src.rcvData.clone();
	}

	/**
	 * The parameter sendDataBitCnt is stored as sndDataBitLength.
	 */
	public STUHFL_T_Gen2_GenericCmd(byte[] pwd, STUHFL_E.GEN2_GENERIC_CMD cmd, short noResponseTime, int expectedRcvDataBitLength, int sendDataBitCnt, boolean appendRN16, byte[] sndData, byte[] rcvData) {
		this.pwd = pwd.clone();
		this.cmd = cmd;
		this.noResponseTime = noResponseTime;
		this.expectedRcvDataBitLength = expectedRcvDataBitLength;
		this.sndDataBitLength = sendDataBitCnt;
		this.appendRN16 = appendRN16;
		this.sndData = sndData.clone();
		this.rcvData = rcvData.clone();
	}

	/**
	 * Trims rcvData to the whole bytes needed for expectedRcvDataBitLength bits, rounding up. For
	 * example, 12 bits gives 1 + 1 = 2 bytes, 16 bits gives 2, and 0 gives an empty array.
	 * Arrays.copyOf pads with zeros if the bridge array is shorter.
	 */
	private void applyFields(Fields f){
		rcvData = Arrays.copyOf(f.rcvData, (f.expectedRcvDataBitLength/8) + ((f.expectedRcvDataBitLength %8 == 0)?0:1));
	}

	private Fields buildFields(){
		// Sends only the bytes covering sndDataBitLength bits, rounding up. For example, 20 bits
		// gives 2 + 1 = 3 bytes. If sndData is shorter it is zero-padded, and 0 bits gives an
		// empty buffer.
		byte[] sndDataBuff = Arrays.copyOf(sndData, (sndDataBitLength/8)+((sndDataBitLength % 8 == 0)?0:1));
		return new Fields(	pwd, 
				cmd.toInt(), 
				noResponseTime, 
				expectedRcvDataBitLength, 
				sndDataBitLength, 
				appendRN16, 
				sndDataBuff, 
				rcvData
		);
	}
	
	
	/**
	 * send the generic command to the tag
	 * 
	 * ============================================
	 * Following is only to be used for driver development.
	 * The user should NOT use this function if not really experienced
	 * and completely clear what he is doing.
	 * Please doublecheck your phase diagram and also your received data.
	 * Enter command data without EBV,pad data, CRC16, ...).
	 * Check your returned data without EBV, pad data, CRC16, ...).
	 * ============================================
	 * 
	 * @return execution result
	 */
	public STUHFL_E.RET_CODE execute(){
		if(!STUHFL.getInstance().isConnected()){
			return STUHFL_E.RET_CODE.IO;
		}

		Fields f = buildFields();
		STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.int2Enum(super._Exec(f));

		// On NONE only rcvData is replaced. All other fields keep the values they were sent with.
		if(ret == STUHFL_E.RET_CODE.NONE)
			applyFields(f);

		return ret;

	}

	@Override
	public String toString() {
		return "BR_Gen2_GenericCmd [pwd=" + Arrays.toString(pwd) + ", cmd=" + cmd + ", noResponseTime=" + noResponseTime
				+ ", expectedRcvDataBitCnt=" + expectedRcvDataBitLength + ", sndDataBitCnt=" + sndDataBitLength + ", appendRN16=" + appendRN16 + ", sndData="
				+ Arrays.toString(sndData) + ", rcvData=" + Arrays.toString(rcvData) + "]";
	}  
}
