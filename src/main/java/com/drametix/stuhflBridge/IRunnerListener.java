package com.drametix.stuhflBridge;

import java.util.List;

/**
 * Callbacks of an inventory runner started by STUHFL_T_Gen2_Inventory.start. Cycle reports the
 * tags of one round, Finished the last ones once the runner has ended.
 */
public interface IRunnerListener {

	/**
	 * @return true to keep the runner going
	 */
	boolean Cycle(STUHFL_T_InventoryStatistics statistics, List<STUHFL_T_InventoryTag> tagList);

	void Finished(STUHFL_T_InventoryStatistics statistics, List<STUHFL_T_InventoryTag> tagList);

	/**
	 * One tag seen by the runner.
	 */
	public static class STUHFL_T_InventoryTag {
		public short antenna;
		public short rssiLogI;
		public short rssiLogQ;
		public byte[] pc;
		public byte[] epc;
		public byte[] tid;

		public STUHFL_T_InventoryTag(STUHFL_T_InventoryTag other) {
			this.antenna = other.antenna;
			this.rssiLogI = other.rssiLogI;
			this.rssiLogQ = other.rssiLogQ;
			this.pc = other.pc.clone();
			this.epc = other.epc.clone();
			this.tid = other.tid.clone();
		}
	}

	/**
	 * Counters of the runner so far.
	 */
	public static class STUHFL_T_InventoryStatistics {
		public long roundCnt;
		public long tagCnt;
		public long frequency;
		public short Q;

		public STUHFL_T_InventoryStatistics() {
		}

		public STUHFL_T_InventoryStatistics(STUHFL_T_InventoryStatistics other) {
			this.roundCnt = other.roundCnt;
			this.tagCnt = other.tagCnt;
			this.frequency = other.frequency;
			this.Q = other.Q;
		}
	}
}
