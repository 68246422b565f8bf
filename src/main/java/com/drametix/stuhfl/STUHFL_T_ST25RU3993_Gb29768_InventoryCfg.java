package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_Gb29768_InventoryCfg;

/**
 * The GB29768 inventory configuration.
 *
 */
public class STUHFL_T_ST25RU3993_Gb29768_InventoryCfg extends BR_ST25RU3993_Gb29768_InventoryCfg {

	/**
	 * The auto tuning.
	 * 
	 * <p>
	 * It does nothing when algorithm is {@link STUHFL_E.TUNING_ALGO#NA}.
	 */
	public AutoTuning autoTuning;

	/**
	 * The adaptive sensitivity.
	 * 
	 * <p>
	 * It does nothing when enable is false.
	 */
	public AdaptiveSensitivity adaptiveSensitivity;

	/**
	 * The query parameters.
	 * 
	 * @see STUHFL_E.GB29768_CONDITION
	 * @see STUHFL_E.GB29768_SESSION
	 * @see STUHFL_E.GB29768_TARGET
	 */
	public QueryParams queryParams;

	/**
	 * The anti-collision.
	 * 
	 * @see Anticollision#endThreshold
	 * @see Anticollision#ccnThreshold
	 * @see Anticollision#cinThreshold
	 */
	public Anticollision antiCollision;

	/**
	 * The inventory options.
	 * 
	 * @see Option#readTID
	 */
	public Option option;

	/**
	 * Creates a default inventory configuration instance.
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
	 * <td>autoTuning.interval</td>
	 * <td>7</td>
	 * </tr>
	 * <tr>
	 * <td>autoTuning.level</td>
	 * <td>20</td>
	 * </tr>
	 * <tr>
	 * <td>autoTuning.algorithm</td>
	 * <td>{@link STUHFL_E.TUNING_ALGO#FAST}</td>
	 * </tr>
	 * <tr>
	 * <td>autoTuning.falsePositiveDetection</td>
	 * <td>true</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>adaptiveSensitivity.interval</td>
	 * <td>5</td>
	 * </tr>
	 * <tr>
	 * <td>adaptiveSensitivity.enable</td>
	 * <td>false</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>queryParams.condition</td>
	 * <td>{@link STUHFL_E.GB29768_CONDITION#ALL}</td>
	 * </tr>
	 * <tr>
	 * <td>queryParams.session</td>
	 * <td>{@link STUHFL_E.GB29768_SESSION#S0}</td>
	 * </tr>
	 * <tr>
	 * <td>queryParams.target</td>
	 * <td>{@link STUHFL_E.GB29768_TARGET#T0}</td>
	 * </tr>
	 * <tr>
	 * <td>queryParams.toggleTarget</td>
	 * <td>true</td>
	 * </tr>
	 * <tr>
	 * <td>queryParams.targetDepletionMode</td>
	 * <td>false</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>option.readTID</td>
	 * <td>false</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>antiCollision.endThreshold</td>
	 * <td>2</td>
	 * </tr>
	 * <tr>
	 * <td>antiCollision.ccnThreshold</td>
	 * <td>3</td>
	 * </tr>
	 * <tr>
	 * <td>antiCollision.cinThreshold</td>
	 * <td>4</td>
	 * </tr>
	 * </table>
	 */
	public STUHFL_T_ST25RU3993_Gb29768_InventoryCfg() {

		// Each group is created here so every later constructor can assign into existing objects.
		// The (short) cast is needed because a method argument gets no implicit narrowing from the
		// int literal 20.
		autoTuning = new AutoTuning(7, (short) 20, STUHFL_E.TUNING_ALGO.FAST, true);
		adaptiveSensitivity = new AdaptiveSensitivity(5, false);
		queryParams = new QueryParams(STUHFL_E.GB29768_CONDITION.ALL, STUHFL_E.GB29768_SESSION.S0,
				STUHFL_E.GB29768_TARGET.T0, true, false);
		// Values are stored as given, with no check here. The anti-collision field docs ask for
		// endThreshold greater than ccnThreshold, so review these three numbers together when
		// changing them.
		antiCollision = new Anticollision(2, 3, 4);
		option = new Option(false);
	}

	/**
	 * Creates an inventory configuration instance with specified values.
	 * 
	 * @param autoTuning
	 *          The auto tuning.
	 * @param adaptiveSensitivity
	 *          The adaptive sensitivity.
	 * @param queryParams
	 *          The query parameters.
	 * @param antiCollision
	 *          The anti-collision.
	 * @param option
	 *          The inventory options.
	 */
	public STUHFL_T_ST25RU3993_Gb29768_InventoryCfg(AutoTuning autoTuning, AdaptiveSensitivity adaptiveSensitivity,
			QueryParams queryParams, Anticollision antiCollision, Option option) {
		// The defaults run first so that all five group objects exist before their fields are
		// overwritten. Every group field is assigned afterwards, so none of the defaults survive.
		this();

		// Values are copied into this instance's own group objects rather than sharing the
		// caller's. Changing the caller's groups later does not affect this configuration. Any
		// null argument throws NullPointerException on its first field read.
		this.autoTuning.interval = autoTuning.interval;
		this.autoTuning.level = autoTuning.level;
		this.autoTuning.algorithm = autoTuning.algorithm;
		this.autoTuning.falsePositiveDetection = autoTuning.falsePositiveDetection;

		this.adaptiveSensitivity.interval = adaptiveSensitivity.interval;
		this.adaptiveSensitivity.enable = adaptiveSensitivity.enable;

		this.queryParams.condition = queryParams.condition;
		this.queryParams.session = queryParams.session;
		this.queryParams.target = queryParams.target;
		this.queryParams.toggleTarget = queryParams.toggleTarget;
		this.queryParams.targetDepletionMode = queryParams.targetDepletionMode;

		this.antiCollision.endThreshold = antiCollision.endThreshold;
		this.antiCollision.ccnThreshold = antiCollision.ccnThreshold;
		this.antiCollision.cinThreshold = antiCollision.cinThreshold;

		this.option.readTID = option.readTID;
	}

	/**
	 * Creates a duplicate of the incoming instance 'cfg'.
	 * 
	 * @param cfg
	 *          The instance to be duplicated.
	 */
	public STUHFL_T_ST25RU3993_Gb29768_InventoryCfg(STUHFL_T_ST25RU3993_Gb29768_InventoryCfg cfg) {
		// Builds fresh group objects through the default constructor, then copies every value. The
		// duplicate never shares a mutable group with cfg, so editing one does not change the
		// other.
		this();

		// Enum fields are copied by reference. That is enough because enum constants are single
		// shared instances. A null cfg, or a null group inside it, throws NullPointerException
		// here.
		this.autoTuning.interval = cfg.autoTuning.interval;
		this.autoTuning.level = cfg.autoTuning.level;
		this.autoTuning.algorithm = cfg.autoTuning.algorithm;
		this.autoTuning.falsePositiveDetection = cfg.autoTuning.falsePositiveDetection;

		this.adaptiveSensitivity.interval = cfg.adaptiveSensitivity.interval;
		this.adaptiveSensitivity.enable = cfg.adaptiveSensitivity.enable;

		this.queryParams.condition = cfg.queryParams.condition;
		this.queryParams.session = cfg.queryParams.session;
		this.queryParams.target = cfg.queryParams.target;
		this.queryParams.toggleTarget = cfg.queryParams.toggleTarget;
		this.queryParams.targetDepletionMode = cfg.queryParams.targetDepletionMode;

		this.antiCollision.endThreshold = cfg.antiCollision.endThreshold;
		this.antiCollision.ccnThreshold = cfg.antiCollision.ccnThreshold;
		this.antiCollision.cinThreshold = cfg.antiCollision.cinThreshold;

		this.option.readTID = cfg.option.readTID;
	}

	/**
	 * Turns the flat bridge record back into the grouped form. Integer codes are mapped back to
	 * enums through int2Enum. This runs only after a successful fetch, so a failed read leaves
	 * this instance untouched.
	 */
	private void applyFields(Fields fields) {
		this.autoTuning.interval = fields.autoTuning_interval;
		this.autoTuning.level = fields.autoTuning_level;
		this.autoTuning.algorithm = STUHFL_E.TUNING_ALGO.int2Enum(fields.autoTuning_algorithm);
		this.autoTuning.falsePositiveDetection = (fields.autoTuning_falsePositiveDetection);

		this.adaptiveSensitivity.interval = (fields.adaptiveSensitivity_interval);
		this.adaptiveSensitivity.enable = fields.adaptiveSensitivity_enable;

		this.queryParams.condition = STUHFL_E.GB29768_CONDITION.int2Enum(fields.queryParams_condition);
		this.queryParams.session = STUHFL_E.GB29768_SESSION.int2Enum(fields.queryParams_session);
		this.queryParams.target = STUHFL_E.GB29768_TARGET.int2Enum(fields.queryParams_target);
		this.queryParams.toggleTarget = fields.queryParams_toggleTarget;
		this.queryParams.targetDepletionMode = fields.queryParams_targetDepletionMode;

		this.antiCollision.endThreshold = fields.antiCollision_endThreshold;
		this.antiCollision.ccnThreshold = fields.antiCollision_ccnThreshold;
		this.antiCollision.cinThreshold = fields.antiCollision_cinThreshold;

		this.option.readTID = fields.option_readTID;
	}

	/**
	 * Flattens the five groups into the bridge record. The argument order must match the Fields
	 * constructor exactly, since it is a long positional list of ints and booleans. Every enum
	 * field goes through toInt(), so a null algorithm, condition, session or target throws
	 * NullPointerException here.
	 */
	private Fields toFields() {
		Fields fields = new Fields(this.autoTuning.interval, this.autoTuning.level, this.autoTuning.algorithm.toInt(),
				this.autoTuning.falsePositiveDetection, this.adaptiveSensitivity.interval,
				this.adaptiveSensitivity.enable, this.queryParams.condition.toInt(), this.queryParams.session.toInt(),
				this.queryParams.target.toInt(), this.queryParams.toggleTarget, this.queryParams.targetDepletionMode,
				this.antiCollision.endThreshold, this.antiCollision.ccnThreshold, this.antiCollision.cinThreshold,
				this.option.readTID);
		return fields;
	}

	/**
	 * Stores current instance to firmware.
	 * 
	 * <pre>
	 * <code>STUHFL hfl = STUHFL.getInstance();
	 * hfl.connect();
	 * 
	 * STUHFL_T_ST25RU3993_Gb29768_InventoryCfg cfg = new STUHFL_T_ST25RU3993_Gb29768_InventoryCfg();
	 * ret = cfg.commit();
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

		// The bridge returns a raw integer status, which is mapped to RET_CODE. Nothing in this
		// instance changes on commit.
		return STUHFL_E.RET_CODE.int2Enum(super._Set_Gb29768_Inventory_Cfg(toFields()));
	}

	/**
	 * Loads firmware's instance to current.
	 * 
	 * <pre>
	 * <code>STUHFL hfl = STUHFL.getInstance();
	 * hfl.connect();
	 * 
	 * STUHFL_T_ST25RU3993_Gb29768_InventoryCfg cfg = new STUHFL_T_ST25RU3993_Gb29768_InventoryCfg();
	 * ret = cfg.fetch();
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

		// The record is pre-filled with the current values and handed to the bridge, which writes
		// the firmware values into it.
		Fields fields = toFields();
		STUHFL_E.RET_CODE result = STUHFL_E.RET_CODE.int2Enum(super._Get_Gb29768_Inventory_Cfg(fields));
		// The read-back values are applied only on NONE. On any other code this instance keeps
		// what it held before the call.
		if (result == STUHFL_E.RET_CODE.NONE)
			applyFields(fields);
		return result;
	}

	@Override
	public String toString() {
		return "STUHFL_T_ST25RU3993_Gb29768_InventoryCfg [" + autoTuning.toString() + ", "
				+ adaptiveSensitivity.toString() + ", " + queryParams.toString() + ", " + antiCollision.toString()
				+ ", " + option.toString() + "]";
	}

	/**
	 * Inventory options.
	 */
	public class Option {

		/**
		 * True to read tags' TID automatically during Inventory sequence.
		 */
		public boolean readTID;

		/**
		 * Creates an instance with specified parameters.
		 * 
		 * @param readTID
		 *          See {@link #readTID}.
		 * 
		 */
		public Option(boolean readTID) {
			this.readTID = readTID;
		}

		@Override
		public String toString() {
			return "Info [readTID=" + readTID + "]";
		}
	}

	/**
	 * Anti-collision group members.
	 */
  public class Anticollision {

		/**
		 * <p>
		 * End of Round optimizing parameter.<br/>
		 * Number of consecutive rounds where no tag is detected before ending the
		 * inventory.
		 * </p>
		 * 
		 * <p>
		 * Warning: must be greater than {@link #ccnThreshold}.<br/>
		 * If {@link #endThreshold} &lt;= {@link #ccnThreshold}, no tag will be
		 * detected.
		 * </p>
		 * 
		 */
		public int endThreshold;

		/**
		 * <p>
		 * Consecutive Collision Number parameter.<br/>
		 * </p>
		 * 
		 * <p>
		 * Warning: must be less than {@link #endThreshold}.<br/>
		 * If {@link #endThreshold} &lt;= {@link #ccnThreshold}, no tag will be
		 * detected.
		 * </p>
		 */
		public int ccnThreshold;

		/**
		 * <p>
		 * Consecutive Idle Number parameter.
		 * </p>
		 */
		public int cinThreshold;

		/**
		 * Stored as given, with no range or ordering check.
		 */
		public Anticollision(int endThreshold, int ccnThreshold, int cinThreshold) {
			this.endThreshold = endThreshold;
			this.ccnThreshold = ccnThreshold;
			this.cinThreshold = cinThreshold;
		}

		@Override
		public String toString() {
			return "Anticollision [endThreshold=" + endThreshold + ", ccnThreshold=" + ccnThreshold + ", cinThreshold="
					+ cinThreshold + "]";
		}
	}

	/**
	 * Query parameters group members.
	 */
	public class QueryParams {
		/**
		 * See {@link STUHFL_E.GB29768_CONDITION}.
		 */
		public STUHFL_E.GB29768_CONDITION condition;

		/**
		 * See {@link STUHFL_E.GB29768_SESSION}.<br/>
		 * <p>
		 * Warning: Session affects tags ability to turn inventoriable flag.<br/>
		 * If more than 1 tag in the field - and user uses only 1 session, then the
		 * tag after the first inventory will be muted and will not respond to other
		 * readers polling.<br/>
		 * Use at least 2 sessions - so that if tag was inventoried in session 1 -
		 * afterwards it will be replied in session 2.<br/>
		 * In case of multi tags in the field - use session 0 should be avoided.
		 * </p>
		 */
		public STUHFL_E.GB29768_SESSION session;

		/**
		 * See {@link STUHFL_E.GB29768_TARGET}.
		 * 
		 * @see #toggleTarget
		 * @see #targetDepletionMode
		 */
		public STUHFL_E.GB29768_TARGET target;

		/**
		 * True if it is allowed to toggle the selected target during the procedure.
		 * and to inventory the other one, up to the tag AFI and stop condition.
		 * 
		 * @see #target
		 */
		public boolean toggleTarget;

		/**
		 * <p>
		 * Sets the TargetDepletionMode.
		 * </p>
		 * 
		 * <p>
		 * When enabled this parameter will override the clipping period. The saved
		 * Target will be inverted + phase C while a tag respects the real
		 * condition, AFI and stop conditions.<br/>
		 * It must be noted that the tags who will respect the !Target, AFI and real
		 * conditions will have their current Target inverted but if during phase
		 * C, Target inversion interval the tag respects the real condition and Stop
		 * conditions will be inventoried.<br/>
		 * This mode can be applied to the closest to reader antenna branch only.
		 * </p>
		 * 
		 * <p>
		 * WARNING.<br/>
		 * This parameter has for side effect to perform inventories without AFI
		 * forcing.<br/>
		 * In order to respect the non mutable tag's needs all AFI code (from 0x1 to
		 * 0xFF, 0 should be avoided) should be swept for a complete coverage.
		 * </p>
		 */
		public boolean targetDepletionMode;

		/**
		 * Enum references are kept as passed, and null is accepted here. A null enum only fails
		 * later, when toFields calls toInt().
		 */
		public QueryParams(STUHFL_E.GB29768_CONDITION condition, STUHFL_E.GB29768_SESSION session,
				STUHFL_E.GB29768_TARGET target, boolean toggleTarget, boolean targetDepletionMode) {
			this.condition = condition;
			this.session = session;
			this.target = target;
			this.toggleTarget = toggleTarget;
			this.targetDepletionMode = targetDepletionMode;
		}

		@Override
		public String toString() {
			return "QueryParams [condition=" + condition + ", session=" + session + ", target=" + target
					+ ", toggleTarget=" + toggleTarget + ", targetDepletionMode=" + targetDepletionMode + "]";
		}
	}

	/**
	 * The adaptive sensitivity group members.
	 */
	public class AdaptiveSensitivity {

		/**
		 * <p>
		 * The minimum interval between adaptive sensitivity calibration process. It
		 * is possible to disable the operation by setting 0.
		 * </p>
		 * 
		 */
		public int interval;

		/**
		 * Set true to enable Adaptive Sensitivity topology.
		 */
		public boolean enable;

		public AdaptiveSensitivity(int interval, boolean enable) {
			this.interval = interval;
			this.enable = enable;
		}

		@Override
		public String toString() {
			return "AdaptiveSensitivity [interval=" + interval + ", enable=" + enable + "]";
		}
	}

	/**
	 * The auto tuning group members.
	 */
 public class AutoTuning {

		/**
		 * <p>
		 * The minimum interval between 2 tuning algorithm executions (expressed
		 * in number of inventory rounds).
		 * </p>
		 * <p>
		 * Note - this parameter is relevant only if algorithm is not {@link STUHFL_E.TUNING_ALGO#NA}
		 * </p>
		 */
		public int interval;

		/**
		 * <p>
		 * The VSWR tuning threshold for the level of VSWR difference between RxID
		 * branches acceptable for tag receive verification.
		 * </p>
		 * 
		 * <p>
		 * Note - this parameter is relevant only if algorithm is not {@link STUHFL_E.TUNING_ALGO#NA}<br/>
		 * Hint - Conservative values 15-20, Standard values 5-10.<br/>
		 * If number of connected antennas is greater than two - then the parameter
		 * should be even higher.
		 * </p>
		 */
		public short level;

		/**
		 * See {@link STUHFL_E.TUNING_ALGO}.
		 * 
		 * @see #interval
		 * @see #level
		 */
		public STUHFL_E.TUNING_ALGO algorithm;

		/**
		 * Set true to enable tag's false positive detection alongside with auto
		 * tuning.
		 * 
		 * <p>
		 * Note - if {@link #algorithm} is set to {@link STUHFL_E.TUNING_ALGO#NA} then it still has effect.
		 */
		public boolean falsePositiveDetection;

		/**
		 * level is a short, so callers passing a literal must cast it, for example (short) 20. The
		 * interval and level values only matter when algorithm is not NA.
		 */
		public AutoTuning(int interval, short level, STUHFL_E.TUNING_ALGO algorithm, boolean falsePositiveDetection) {
			this.interval = interval;
			this.level = level;
			this.algorithm = algorithm;
			this.falsePositiveDetection = falsePositiveDetection;
		}

		@Override
		public String toString() {
			return "AutoTuning [interval=" + interval + ", level=" + level + ", algorithm=" + algorithm
					+ ", falsePositiveDetection=" + falsePositiveDetection + "]";
		}
	}
}
