/*
 * Holds five lock actions, all NoChanged at first, and encodes them as a binary string that is
 * turned into bytes. Private helpers fold the slots into 5-bit masks with slot 0 as the top bit,
 * one for Lock and one for Unlock, and toBytes writes them out as a changed half and a lock half.
 */
package app.reader.model2;

import java.util.Locale;

import app.bluetooth.support.NumericStrings;
import rfid.reader.config.LockAction;

public class LockConfig {

    private LockAction[] slots;

	public LockConfig() {
        slots = new LockAction[5];
        slots[0] = slots[1] = slots[2] = slots[3] = slots[4] = LockAction.NoChanged;
    }

    /**
     * A slot that is NoChanged, Unlock or null adds 0 here.
     */
    private int lockBits() {
        int value = 0;
        for(int i = 0; i < slots.length; i++){
            value = value << 1 | (slots[i]==LockAction.Lock?1:0);
        }
        return value;
    }

    private int unlockBits() {
        int value = 0;
        for(int i = 0; i < slots.length; i++){
            value = value << 1 | (slots[i]==LockAction.Unlock?1:0);
        }
        return value;
    }

	public LockAction getSlot1() {
		return this.slots[1];
	}

	public LockAction getSlot2() {
		return this.slots[2];
	}

    public LockAction getSlot0() {
        return this.slots[0];
    }

    public LockAction getSlot3() {
        return this.slots[3];
    }

    public LockAction getSlot4() {
        return this.slots[4];
    }

	public void setSlot1(LockAction value) {
		this.slots[1] = value;
	}

	public void setSlot2(LockAction value) {
		this.slots[2] = value;
	}

    public void setSlot0(LockAction value) {
        this.slots[0] = value;
    }

    public void setSlot3(LockAction value) {
        this.slots[3] = value;
    }

    public void setSlot4(LockAction value) {
        this.slots[4] = value;
    }

	// Two bits per slot: mask bits ("0" + changed) followed by action bits ("0" + locked), then four padding zeros
	public byte[] toBytes() {
        int lock = lockBits();
        int mask = unlockBits() | lock;
        StringBuilder maskBuilder = new StringBuilder();
        StringBuilder lockBuilder = new StringBuilder();
        // Each pass takes the lowest remaining slot and prepends its bit followed by 0, so slot 0
        // comes first. Example: only slot 0 set to Lock gives lock and mask of 16, so each half
        // reads 1000000000, and then 0000 is appended for 24 characters in all.
        for(int i = 0; i < 5; i++){
            maskBuilder.insert(0, 0);
            lockBuilder.insert(0, 0);
            maskBuilder.insert(0, mask & 1);
            lockBuilder.insert(0, lock & 1);
            lock = lock >> 1;
            mask = mask >> 1;
        }
        return NumericStrings.toBytes(maskBuilder.toString() + lockBuilder.toString() + "0000", 2);
	}


    @Override
	public String toString(){
		return String.format(Locale.US, "%s, %s, %s, %s, %s", slots[0], slots[1], slots[2], slots[3], slots[4]);
	}

}
