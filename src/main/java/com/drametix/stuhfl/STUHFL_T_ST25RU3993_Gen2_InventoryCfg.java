/*
 * Holds the inventory settings as five groups of public fields, one per inner class, and moves
 * them to and from the connected reader through the inherited bridge calls. toFields flattens
 * every group into one Fields object, turning enums into ints with toInt. applyFields does the
 * reverse with int2Enum and clones the two byte arrays. commit sends the flattened values. fetch
 * passes the current values in as a Fields object and, only when the call returns NONE, copies
 * what that object holds back into the groups. Both return IO without any bridge call when STUHFL
 * reports no connection.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_Gen2_InventoryCfg;

import java.util.Arrays;

public class STUHFL_T_ST25RU3993_Gen2_InventoryCfg extends
		BR_ST25RU3993_Gen2_InventoryCfg {
	
	/**
	 * Inner, non-static class, so an instance needs an enclosing configuration object, as the
	 * constructors below supply when they call new Option(...).
	 */
	public class Option {
		public boolean fast;

		public boolean autoAck;

		public boolean readTID;

		public Option(boolean fast, boolean autoAck, boolean readTID) {
			super();
			this.fast = fast;
			this.autoAck = autoAck;
			this.readTID = readTID;
		}

		@Override
		public String toString() {
			return "Info [fast=" + fast + ", autoAck=" + autoAck + ", readTID="
					+ readTID + "]";
		}
	}
	
	public class Anticollision{
		public boolean adaptiveQ;
		public byte startQ;
		public byte minQ;
		public byte maxQ;
		public byte options;
		public byte C2[];
		public byte C1[];
		/**
		 * Clones c2 and c1, so later changes to the caller's arrays do not reach this object; a
		 * null array throws NullPointerException at clone.
		 */
		public Anticollision(boolean adaptiveQ, byte startQ, byte minQ,
				byte maxQ, byte options, byte[] c2, byte[] c1) {
			super();
			this.adaptiveQ = adaptiveQ;
			this.startQ = startQ;
			this.minQ = minQ;
			this.maxQ = maxQ;
			this.options = options;
			this.C2 = c2.clone();
			this.C1 = c1.clone();
		}
		@Override
		public String toString() {
			return "Anticollision [adaptiveQ=" + adaptiveQ + ", startQ="
					+ startQ + ", minQ=" + minQ + ", maxQ=" + maxQ
					+ ", options=" + options + ", C2=" + Arrays.toString(C2)
					+ ", C1=" + Arrays.toString(C1) + "]";
		}
	}
	
	public class AutoTuning {
		public int interval;
		public int level;
		/**
		 * Must not be null when toFields runs, because it calls toInt on this value.
		 */
		public STUHFL_E.TUNING_ALGO algorithm;
		public boolean falsePositiveDetection;
		public AutoTuning(int interval, int level,
				STUHFL_E.TUNING_ALGO algorithm, boolean falsePositiveDetection) {
			super();
			this.interval = interval;
			this.level = level;
			this.algorithm = algorithm;
			this.falsePositiveDetection = falsePositiveDetection;
		}
		@Override
		public String toString() {
			return "AutoTuning [interval=" + interval + ", level=" + level
					+ ", algorithm=" + algorithm + ", falsePositiveDetection="
					+ falsePositiveDetection + "]";
		}
	}
	
	public class QueryParams{
		public byte sel;
		/**
		 * session and target must not be null when toFields runs, since both are converted with
		 * toInt.
		 */
		public STUHFL_E.GEN2_SESSION session;
		public STUHFL_E.GEN2_TARGET target;
		public boolean toggleTarget;
		public boolean targetDepletionMode;
		public QueryParams(byte sel, STUHFL_E.GEN2_SESSION session,
				STUHFL_E.GEN2_TARGET target, boolean toggleTarget,
				boolean targetDepletionMode) {
			super();
			this.sel = sel;
			this.session = session;
			this.target = target;
			this.toggleTarget = toggleTarget;
			this.targetDepletionMode = targetDepletionMode;
		}
		@Override
		public String toString() {
			return "QueryParams [sel=" + sel + ", session=" + session
					+ ", target=" + target + ", toggleTarget=" + toggleTarget
					+ ", targetDepletionMode=" + targetDepletionMode + "]";
		}
	}
	
	public class AdaptiveSensitivity{
		public boolean enable;
		public int interval;
		public AdaptiveSensitivity(boolean enable, int interval) {
			super();
			this.enable = enable;
			this.interval = interval;
		}
		@Override
		public String toString() {
			return "AdaptiveSensitivity [enable=" + enable + ", interval="
					+ interval + "]";
		}
	}
	

	/**
	 * The constructors create each group object through this(), and applyFields then mutates those
	 * objects in place, so a reference held to a group sees the values of a later successful
	 * fetch.
	 */
	public Option option;
	public Anticollision antiCollision;
	public AutoTuning autoTuning;
	public QueryParams queryParams;
	public AdaptiveSensitivity adaptiveSensitivity;

	/**
	 * Copies a Fields object back into the existing group objects, mapping the int codes to enums
	 * with int2Enum. C2 and C1 are cloned, so this object does not share arrays with fields.
	 */
	private void applyFields(Fields fields) {
		this.option.fast = fields.option_fast;
		this.option.autoAck = fields.option_autoAck;
		this.option.readTID = fields.option_readTID;
		
		this.antiCollision.adaptiveQ = fields.antiCollision_adaptiveQ;
		this.antiCollision.startQ = fields.antiCollision_startQ;
		this.antiCollision.minQ = fields.antiCollision_minQ;
		this.antiCollision.maxQ = fields.antiCollision_maxQ;
		this.antiCollision.options = fields.antiCollision_options;
		this.antiCollision.C2 = fields.antiCollision_C2.clone();
		this.antiCollision.C1 = fields.antiCollision_C1.clone();
		
		this.autoTuning.interval = fields.autoTuning_interval;
		this.autoTuning.level = fields.autoTuning_level;
		this.autoTuning.algorithm = STUHFL_E.TUNING_ALGO.int2Enum(fields.autoTuning_algorithm);
		this.autoTuning.falsePositiveDetection = fields.autoTuning_falsePositiveDetection;
		
		this.queryParams.sel = fields.queryParams_sel;
		this.queryParams.session = STUHFL_E.GEN2_SESSION.int2Enum(fields.queryParams_session);
		this.queryParams.target = STUHFL_E.GEN2_TARGET.int2Enum(fields.queryParams_target);
		this.queryParams.toggleTarget = fields.queryParams_toggleTarget;
		this.queryParams.targetDepletionMode = fields.queryParams_targetDepletionMode;
		
		this.adaptiveSensitivity.enable = fields.adaptiveSensitivity_enable;
		this.adaptiveSensitivity.interval = fields.adaptiveSensitivity_interval;
	}

	/**
	 * Argument order must match the Fields constructor: option, anticollision, auto tuning, query,
	 * then sensitivity values. C2 and C1 are passed as they are, without clone.
	 */
	private Fields toFields() {
		return new Fields(option.fast, option.autoAck, option.readTID,
				antiCollision.adaptiveQ, antiCollision.startQ, antiCollision.minQ,
				antiCollision.maxQ, antiCollision.options, antiCollision.C2,
				antiCollision.C1, autoTuning.interval, autoTuning.level,
				autoTuning.algorithm.toInt(), autoTuning.falsePositiveDetection, queryParams.sel,
				queryParams.session.toInt(), queryParams.target.toInt(), queryParams.toggleTarget,
				queryParams.targetDepletionMode, adaptiveSensitivity.enable, adaptiveSensitivity.interval);
	}

	/**
	 * Defaults: fast on, autoAck and readTID off; adaptive Q starting at 4 within 0 to 15; two
	 * 16-byte masks, each filled with one constant; auto tuning with interval 7, level 20, FAST
	 * and false positive detection; session S0, target A with toggling; adaptive sensitivity off
	 * with interval 0.
	 */
	public STUHFL_T_ST25RU3993_Gen2_InventoryCfg() {
		byte slotMaskTwo[] = new byte[16];
		byte slotMaskOne[] = new byte[16];
		Arrays.fill(slotMaskTwo, (byte) 0x23);
		Arrays.fill(slotMaskOne, (byte) 0x0F);
		option = new Option(true, false, false);
		antiCollision = new Anticollision(true, (byte) 4, (byte) 0, (byte)15, (byte)0, slotMaskTwo, slotMaskOne);
		autoTuning = new AutoTuning(7, 20, STUHFL_E.TUNING_ALGO.FAST, true);
		queryParams = new QueryParams((byte)0, STUHFL_E.GEN2_SESSION.S0, STUHFL_E.GEN2_TARGET.A, true, false);
		adaptiveSensitivity = new AdaptiveSensitivity(false, 0);
	}

	/**
	 * Copies every value out of the given groups instead of keeping those objects, so later
	 * changes to the arguments do not affect this configuration. Arrays are cloned. A null group
	 * argument throws NullPointerException.
	 */
	public STUHFL_T_ST25RU3993_Gen2_InventoryCfg(Option option, Anticollision antiCollision,
			AutoTuning autoTuning, QueryParams queryParams, 
			AdaptiveSensitivity adaptiveSensitivity) {
		// Must run first, because it creates the group objects that the assignments below write
		// into; without it each assignment would hit a null group.
		this();
		
		this.option.fast = option.fast;
		this.option.autoAck = option.autoAck;
		this.option.readTID = option.readTID;
		
		this.antiCollision.adaptiveQ = antiCollision.adaptiveQ;
		this.antiCollision.startQ = antiCollision.startQ;
		this.antiCollision.minQ = antiCollision.minQ;
		this.antiCollision.maxQ = antiCollision.maxQ;
		this.antiCollision.options = antiCollision.options;
		this.antiCollision.C2 = antiCollision.C2.clone();
		this.antiCollision.C1 = antiCollision.C1.clone();
		
		this.autoTuning.interval = autoTuning.interval;
		this.autoTuning.level = autoTuning.level;
		this.autoTuning.algorithm = autoTuning.algorithm;
		this.autoTuning.falsePositiveDetection = autoTuning.falsePositiveDetection;
		
		this.queryParams.sel = queryParams.sel;
		this.queryParams.session = queryParams.session;
		this.queryParams.target = queryParams.target;
		this.queryParams.toggleTarget = queryParams.toggleTarget;
		this.queryParams.targetDepletionMode = queryParams.targetDepletionMode;
		
		this.adaptiveSensitivity.enable = adaptiveSensitivity.enable;
		this.adaptiveSensitivity.interval = adaptiveSensitivity.interval;
	}

	/**
	 * Makes a deep copy: scalars and enums are copied and both arrays cloned, so the two
	 * configurations can change independently.
	 */
	public STUHFL_T_ST25RU3993_Gen2_InventoryCfg(
			STUHFL_T_ST25RU3993_Gen2_InventoryCfg config) {
		this();
		
		this.option.fast = config.option.fast;
		this.option.autoAck = config.option.autoAck;
		this.option.readTID = config.option.readTID;
		
		this.antiCollision.adaptiveQ = config.antiCollision.adaptiveQ;
		this.antiCollision.startQ = config.antiCollision.startQ;
		this.antiCollision.minQ = config.antiCollision.minQ;
		this.antiCollision.maxQ = config.antiCollision.maxQ;
		this.antiCollision.options = config.antiCollision.options;
		this.antiCollision.C2 = config.antiCollision.C2.clone();
		this.antiCollision.C1 = config.antiCollision.C1.clone();
		
		this.autoTuning.interval = config.autoTuning.interval;
		this.autoTuning.level = config.autoTuning.level;
		this.autoTuning.algorithm = config.autoTuning.algorithm;
		this.autoTuning.falsePositiveDetection = config.autoTuning.falsePositiveDetection;
		
		this.queryParams.sel = config.queryParams.sel;
		this.queryParams.session = config.queryParams.session;
		this.queryParams.target = config.queryParams.target;
		this.queryParams.toggleTarget = config.queryParams.toggleTarget;
		this.queryParams.targetDepletionMode = config.queryParams.targetDepletionMode;
		
		this.adaptiveSensitivity.enable = config.adaptiveSensitivity.enable;
		this.adaptiveSensitivity.interval = config.adaptiveSensitivity.interval;
	}

	/**
	 * When connected, the bridge's int result is mapped to a return code with int2Enum.
	 */
	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		return STUHFL_E.RET_CODE.int2Enum(_Set_Gen2_InventoryCfg(toFields()));
	}

	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		// The current values go in as the Fields object handed to the get call; whatever that
		// object holds afterwards is what applyFields reads back.
		Fields fields = toFields();
		STUHFL_E.RET_CODE retCode = STUHFL_E.RET_CODE.int2Enum(_Get_Gen2_InventoryCfg(fields));
		// On any code other than NONE, applyFields is skipped and this object keeps its previous
		// values.
		if (retCode == STUHFL_E.RET_CODE.NONE)
			applyFields(fields);
		return retCode;
	}

	@Override
	public String toString() {
		// Joins the toString output of the five groups in the same order that toFields uses.
		return "STUHFL_T_ST25RU3993_Gen2_InventoryCfg [" + option.toString() +
				", " + antiCollision.toString() + ", " + autoTuning.toString() +
				", " + queryParams.toString() + ", " + adaptiveSensitivity.toString() + "]";
	}

}
