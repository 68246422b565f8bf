/*
 * Records one tag read, scaling the raw RSSI and time at construction; only the EPC hex and the
 * RSSI can be read back.
 */
package app.reader.model2;

import java.util.Locale;

import app.bluetooth.support.HexConverter;

public class TagReading {

	private byte[] epc;
	private byte[] pc;
	private byte[] userMemory;
	private short crc;
	private short antennaPort;
	private long count;
	private final float rssi;
	private final float timeSeconds;

	public TagReading(byte[] epc, byte[] user, byte[] pc, short crc, long time, int rssi, short ant) {
		this.epc = epc;
		this.pc = pc;
		this.userMemory = user;
		this.crc = crc;
		this.antennaPort = ant;
		this.count = 1L;
		// For example, rssi -654 becomes -65.4 and time 2500000 becomes 2.5; toString prints these
		// as -65.40, 2.500.
		this.rssi = rssi / 10.0f;
		this.timeSeconds = time / 1000000.0f;
	}

	public String getEpcHex() { return HexConverter.toHexString(epc); }
	public float getRssi() { return this.rssi; }

	public String toString() {
        return String.format(Locale.US, "%.2f, %.3f", rssi, timeSeconds);
	}
}
