/*
 * Bundles inventory settings as public mutable fields that are filled with defaults at
 * construction. Because reset is private, callers change values by writing the fields directly.
 */
package app.reader.model2;

import rfid.reader.config.BacklinkFrequency;
import rfid.reader.config.HopMode;
import rfid.reader.config.InventoryFlag;
import rfid.reader.config.SessionId;
import rfid.reader.config.TagEncoding;
import rfid.reader.config.TariValue;

public class ReaderConfig {

	public boolean continuous;

	public InventoryFlag target;
	
	public SessionId session;

	public TagEncoding encoding;
	
	public TariValue tari;
	public BacklinkFrequency blf;
	
	public HopMode algorithm;
	public boolean fastMode;
    public boolean fastId;
	
	public boolean toggleTarget;
	public int profile;
	public int powerLevel;
	
	public int inventoryTime;
	public int idleTime;
	
	/**
	 * By default startQ 4 sits between minQ 0 and maxQ 15; nothing here keeps that order once the
	 * fields are reassigned.
	 */
	public int startQ;
	public int maxQ;
	public int minQ;
	
	public ReaderConfig(){
		reset();
	}
	
	/**
	 * Runs only from the constructor, since nothing else calls this private method.
	 */
	private void reset(){
		continuous = true;
		target = InventoryFlag.A;
		session = SessionId.S0;
		encoding = TagEncoding.FM0;
		tari = TariValue.T_6_25;
		blf = BacklinkFrequency.BLF_640;
		algorithm = HopMode.DynamicQ;
		fastMode = false;
		toggleTarget = true;
		profile = 0;
		powerLevel = 17;
		inventoryTime = 200;
		idleTime = 0;
		startQ = 4;
		maxQ = 15;
		minQ = 0;
		fastId = false;
	}

	/**
	 * Each label follows the previous value with no separator, for example Continuous: trueTarget:
	 * A. Every enum field must be non-null, because name() is called on each one.
	 */
	public String toString(){
		return new StringBuilder()
		.append("Continuous: ").append(continuous)
		.append("Target: ").append(target.name())
		.append("Session: ").append(session.name())
		.append("Encoding: ").append(encoding.name())
		.append("TARI: ").append(tari.name())
		.append("BLF: ").append(blf.name())
		.append("Algorithm: ").append(algorithm.name())
		.append("Start Q: ").append(startQ)
		.append("Max Q: ").append(maxQ)
		.append("Min Q: ").append(minQ)
		.append("Profile: ").append(profile)
		.append("Inventory Time: ").append(inventoryTime)
		.append("Idle Time: ").append(idleTime)
		.append("Toggle Target: ").append(toggleTarget)
		.append("Fast Mode: ").append(fastMode)
        .append("Fast ID: ").append(fastId)
		.toString();
	}
	
 }
