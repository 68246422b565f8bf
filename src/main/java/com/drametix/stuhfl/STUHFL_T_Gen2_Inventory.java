package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Gen2_Inventory;
import com.drametix.stuhflBridge.IRunnerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * struct data for gen2 tag inventory
 * 
 * members:
 * @param rssiMode rssi mode setting
 * @param roundCnt runner round count, complete cycle
 * @param inventoryDelay inventory delay
 * @param reportOptions heartbeat effects tag event and list options
 * 
 * result:
 * @param statistic inventory statistic from last inventory run
 * @param tagList collected tag info list
 */
public class STUHFL_T_Gen2_Inventory extends BR_Gen2_Inventory {
	public STUHFL_E.RSSI_MODE			rssiMode;
	public long 									roundCnt;
	public int										inventoryDelay;
	public STUHFL_E.REPORT_OPTION	reportOptions;

	/**
	 * Both stay null until execute runs. execute sets tagList, and statistics is set only when
	 * Finished is called.
	 */
	public IRunnerListener.STUHFL_T_InventoryStatistics statistics = null;
	public List<IRunnerListener.STUHFL_T_InventoryTag> tagList = null;
	
	private IRunnerListener listener = null;
	
	/**
	 * Defaults are one round, SECOND_BYTE RSSI mode, no delay and HEARTBEAT reporting.
	 */
	public STUHFL_T_Gen2_Inventory() {
		rssiMode = STUHFL_E.RSSI_MODE.SECOND_BYTE;
		roundCnt = 1;
		inventoryDelay = 0;
		reportOptions = STUHFL_E.REPORT_OPTION.HEARTBEAT;
	}
	
	public STUHFL_T_Gen2_Inventory(long roundCnt) {
		rssiMode = STUHFL_E.RSSI_MODE.SECOND_BYTE;
		this.roundCnt = roundCnt;
		inventoryDelay = 0;
		reportOptions = STUHFL_E.REPORT_OPTION.HEARTBEAT;
	}
	
	public STUHFL_T_Gen2_Inventory(STUHFL_E.RSSI_MODE rssiMode, long roundCnt, int inventoryDelay, STUHFL_E.REPORT_OPTION reportOptions) {
		this.rssiMode = rssiMode;
		this.roundCnt = roundCnt;
		this.inventoryDelay = inventoryDelay;
		this.reportOptions = reportOptions;
	}

	/**
	 * Only the four settings are copied. The listener, statistics and tagList of src are not taken
	 * over.
	 */
	public STUHFL_T_Gen2_Inventory(STUHFL_T_Gen2_Inventory src) {
		this.rssiMode = src.rssiMode;
		this.roundCnt = src.roundCnt;
		this.inventoryDelay = src.inventoryDelay;
		this.reportOptions = src.reportOptions;
	}

	private Fields buildFields(){
		// The listener goes to the bridge with the settings, so it must be assigned before this is
		// built.
		return new Fields(
				rssiMode.toInt(),
				roundCnt,
				inventoryDelay,
				reportOptions.toInt(),
				listener,
				64
		);
	}

	/**
	 * gather tags into tagList
	 * 
	 * @see #start(IRunnerListener)
	 * 
	 * @return list of inventoried tag references, or null when the runner could not start
	 */
	public List<IRunnerListener.STUHFL_T_InventoryTag> execute(){
		if(!STUHFL.getInstance().isConnected()){
			// With no connection this returns null rather than an empty list, and tagList keeps
			// its earlier value. A runner that fails to start also gives null.
			return null;
		}

		// A fresh list on each call keeps results from an earlier execute out. The returned list
		// is the same object as the tagList field.
		tagList = new ArrayList<IRunnerListener.STUHFL_T_InventoryTag>();

		STUHFL_E.RET_CODE ret = start(new IRunnerListener() {

			@Override
			public boolean Cycle(STUHFL_T_InventoryStatistics _statistics,
					List<STUHFL_T_InventoryTag> _tagList) {
				// Each reported batch is appended as is. Tags reported in more than one cycle
				// appear more than once.
				tagList.addAll(_tagList);
				return true;
			}

			@Override
			public void Finished(STUHFL_T_InventoryStatistics _statistics,
					List<STUHFL_T_InventoryTag> _tagList) {
				tagList.addAll(_tagList);
				statistics = new STUHFL_T_InventoryStatistics(_statistics);
			}
		});

		return ret == STUHFL_E.RET_CODE.NONE ? tagList : null;
	}

	/**
	 * start a new inventory runner
	 * 
	 * @param listener tag found async event
	 * @return execution result
	 */
	public STUHFL_E.RET_CODE start(IRunnerListener listener){
		if(!STUHFL.getInstance().isConnected()){
			return STUHFL_E.RET_CODE.IO;
		}		

		// Must come before buildFields, which reads this field.
		this.listener = listener;

		return STUHFL_E.RET_CODE.int2Enum(	super._RunnerStart(buildFields()));
	}

	/**
	 * stop running inventory
	 * 
	 * @return execution result
	 */
	public STUHFL_E.RET_CODE stop(){
		if(!STUHFL.getInstance().isConnected()){
			return STUHFL_E.RET_CODE.IO;
		}

		return STUHFL_E.RET_CODE.int2Enum(	super._RunnerStop());

	}

}
