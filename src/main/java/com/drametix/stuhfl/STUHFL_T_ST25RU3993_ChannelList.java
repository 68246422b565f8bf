/*
 * Keeps one antenna's channel list: the antenna, a persistent flag, the active list index and an
 * ordered list of channel items, each with its own caps. The list can start empty, come from a
 * profile's frequency table, from given values or from a copy. add, remove and setCaps change only
 * the local list until commit() sends it all to the bridge. fetch() replaces the list with what
 * the bridge returns, and tune() asks the bridge to tune for the stored antenna.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_ChannelList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class STUHFL_T_ST25RU3993_ChannelList extends BR_ST25RU3993_ChannelList {

	public STUHFL_E.USED_ANTENNA antenna;
	public boolean persistent;
	public short activeChannelListIdx;
	/**
	 * The list order is the array order sent on commit, and getCaps and setCaps index into it.
	 */
	public List<STUHFL_T_ST25RU3993_ChannelItem> itemList;

	public STUHFL_T_ST25RU3993_ChannelList() {
        this.antenna = STUHFL_E.USED_ANTENNA.A1;
        this.persistent = false;
        this.activeChannelListIdx = 0;
        this.itemList = new ArrayList<>();
    }

	public STUHFL_T_ST25RU3993_ChannelList(STUHFL_E.PROFILE profile) {
		// Runs the defaults first (A1, not persistent, index 0), then replaces the list; a profile
		// with no case here leaves it empty.
		this();
		switch (profile) {
			case EUROPE:
			{
				// EUROPE has four entries, not in ascending order. USA's 50 entries alternate
				// between an ascending run from 902750 and one from 915250, in steps of 500. JAPAN
				// has 9 entries 200 apart, CHINA 16 entries 250 apart and TAIWAN 11 entries 500
				// apart.
				long[] europeFreqs = { 866900, 865700, 866300, 867500};
				setChannelFrequencies(europeFreqs);
				break;
			}
			case USA:
			{
				long[] usaFreqs = { 
						902750, 915250, 903250, 915750, 903750, 916250, 904250, 916750,
						904750, 917250, 905250, 917750, 905750, 918250, 906250, 918750,
						906750, 919250, 907250, 919750, 907750, 920250, 908250, 920750,
						908750, 921250, 909250, 921750, 909750, 922250, 910250, 922750,
						910750, 923250, 911250, 923750, 911750, 924250, 912250, 924750,
						912750, 925250, 913250, 925750, 913750, 926250, 914250, 926750, 
						914750, 927250
				};
				setChannelFrequencies(usaFreqs);
				break;
			}
			case JAPAN:
			{
				long[] japanFreqs = { 920500, 920700, 920900, 921100, 921300, 921500, 921700, 921900, 922100 };
				setChannelFrequencies(japanFreqs);
				break;
			}
			case CHINA:
			{
				long[] chinaFreqs = {
						920625, 920875, 921125, 921375, 921625, 921875, 922125, 922375,
						922625, 922875, 923125, 923375, 923625, 923875, 924125, 924375
				};
				setChannelFrequencies(chinaFreqs);
				break;
			}
			case TAIWAN:
			{
				long[] taiwanFreqs = { 922250, 922750, 923250, 923750, 924250, 924750, 925250, 925750, 926250, 926750, 927250 };
				setChannelFrequencies(taiwanFreqs);
				break;
			}
		}
		
	}

	public STUHFL_T_ST25RU3993_ChannelList(STUHFL_E.USED_ANTENNA antenna, boolean persistent, short activeChannelListIdx, List<STUHFL_T_ST25RU3993_ChannelItem> itemInput) {
        this.antenna = antenna;
        this.persistent = persistent;
        this.activeChannelListIdx = activeChannelListIdx;
        // The list is new, but its items are the caller's own objects, so changing an item is seen
        // through both lists.
        this.itemList = itemInput.stream().collect(Collectors.toList());
    }

	public STUHFL_T_ST25RU3993_ChannelList(STUHFL_T_ST25RU3993_ChannelList other) {
		this.antenna = other.antenna;
		this.persistent = other.persistent;
		this.activeChannelListIdx = other.activeChannelListIdx;
		// This is a shallow copy: both objects share item instances, so setCaps on one changes the
		// caps seen by the other.
		this.itemList = other.itemList.stream().collect(Collectors.toList());
    }

	private void setChannelFrequencies(long[] frequencies) {
		this.itemList.clear();
		for (long freq : frequencies) {
			// Every profile channel starts with cin, clen and cout all zero.
			this.itemList.add(new STUHFL_T_ST25RU3993_ChannelItem(freq, (short)0, (short)0, (short)0));
		}
	}

	private void applyFields(Fields fields) {
		this.antenna = STUHFL_E.USED_ANTENNA.int2Enum(fields.antenna);
		this.persistent = fields.persistent;
		this.activeChannelListIdx = fields.activeChannelListIdx;
		// The list is cleared and refilled in array order, skipping null entries; a returned [a,
		// null, b] leaves two items.
		this.itemList.clear();
		for (STUHFL_T_ST25RU3993_ChannelItem returnedItem : fields.items) {
			if (returnedItem != null) {
				this.itemList.add(returnedItem);
			}
		}
	}

	// For a fetch no items are passed; the bridge supplies them
	private Fields toFields(boolean fetch) {
		int fieldsAntenna = this.antenna.toInt();
		boolean fieldsPersistent = this.persistent;
		short fieldsActiveChannelListIdx = this.activeChannelListIdx;
		STUHFL_T_ST25RU3993_ChannelItem[] fieldsChannelArray = null;
		if (!fetch) {
			// The array is sized exactly to the list, so no trailing null slots are sent.
			fieldsChannelArray = this.itemList.toArray(new STUHFL_T_ST25RU3993_ChannelItem[this.itemList.size()]);
		}
		Fields fields = new Fields(fieldsAntenna, fieldsPersistent, fieldsActiveChannelListIdx, fieldsChannelArray);
		return fields;
	}

	public STUHFL_T_ST25RU3993_ChannelItem add(long frequency) {
		return add(frequency, (short)0, (short)0, (short)0);
	}

	public STUHFL_T_ST25RU3993_ChannelItem add(long frequency, short cin, short clen, short cout) {
		// The item is appended at the end, so its index equals the list size before the call; it
		// is returned so the caller can adjust it.
		STUHFL_T_ST25RU3993_ChannelItem result = new STUHFL_T_ST25RU3993_ChannelItem(frequency, cin, clen, cout);
		this.itemList.add(result);
		return result;
	}

	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		return STUHFL_E.RET_CODE.int2Enum(this._Set_ChannelList(toFields(false)));
	}

	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		Fields fields = toFields(true);
		STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.int2Enum(this._Get_ChannelList(fields));
		if (ret == STUHFL_E.RET_CODE.NONE) {
			applyFields(fields);
		}
		return ret;
	}

	public STUHFL_T_ST25RU3993_Caps getCaps(int channelIdx) {
		// An index outside 0..size-1 throws IndexOutOfBoundsException.
		return this.itemList.get(channelIdx).caps;
	}

	public void remove(long frequency) {
		Predicate<STUHFL_T_ST25RU3993_ChannelItem> filter = 
                (STUHFL_T_ST25RU3993_ChannelItem c) -> c.frequency == frequency;
        // Every item with exactly this frequency is removed, duplicates included; with no match
        // the list is unchanged.
        this.itemList.removeIf(filter);
	}

	public STUHFL_T_ST25RU3993_Caps setCaps(int channelIdx, short cin, short clen, short cout) {
		// The caps object is changed in place, and the item's own instance is returned, not a
		// copy.
		STUHFL_T_ST25RU3993_Caps caps = this.itemList.get(channelIdx).caps;
		caps.cin = cin;
		caps.clen = clen;
		caps.cout = cout;
		return caps;
	}

	@Override
	public String toString() {
		return "BR_ST25RU3993_ChannelList [antenna=" + this.antenna
				+ ", persistent=" + this.persistent
				+ ", activeChannelListIdx=" + this.activeChannelListIdx
				+ ", itemList=" + this.itemList + "]";
	}

	public STUHFL_E.RET_CODE tune(boolean interAntennaTune, boolean applyCalibration, STUHFL_E.TUNING_ALGO algorithm) {
		// Uses the stored active index and passes true as the last argument; the overload below
		// passes the caller's index and false. Both use the current antenna field as it stands.
		return STUHFL_E.RET_CODE.int2Enum(this._Tune(interAntennaTune, applyCalibration, this.activeChannelListIdx, this.antenna.toInt(), algorithm.toInt(), true));
	}

	public STUHFL_E.RET_CODE tune(boolean interAntennaTune, boolean applyCalibration, STUHFL_E.TUNING_ALGO algorithm, short channelListIdx) {
		return STUHFL_E.RET_CODE.int2Enum(this._Tune(interAntennaTune, applyCalibration, channelListIdx, this.antenna.toInt(), algorithm.toInt(), false));
	}
}
