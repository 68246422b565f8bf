/*
 * Keeps the same five-slot lock model as LockConfig, starting every slot at NoChanged, but toBytes
 * lays out each slot's two bits differently. lockBits and unlockBits fold the slots into 5-bit
 * masks with slot 0 as the top bit, and toBytes turns them into a 24-character binary string.
 */
package app.reader.model2;

import java.util.Locale;

import app.bluetooth.support.NumericStrings;
import rfid.reader.config.LockAction;

public class LockConfigCopy {

    private LockAction[] slots;

	public LockConfigCopy() {
        slots = new LockAction[5];
        slots[0] = slots[1] = slots[2] = slots[3] = slots[4] = LockAction.NoChanged;
    }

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

	// Two bits per slot: both mask bits set for a changed slot; action bits are the lock bit and the changed bit
	public byte[] toBytes() {
        int lock = lockBits();
        // A slot set to Lock or Unlock gets a 1 in mask; any other value gives 0 in both masks.
        int mask = unlockBits() | lock;
        int bit;
        StringBuilder maskBuilder = new StringBuilder();
        StringBuilder lockBuilder = new StringBuilder();
        // Prepending from the lowest slot puts slot 0 first. Example: only slot 0 set to Unlock
        // gives mask 16 and lock 0, so the halves read 1100000000 and 0100000000; with Lock both
        // halves would read 1100000000.
        for(int i = 0; i < 5; i++){
            bit = mask & 1;
            maskBuilder.insert(0, bit);
            lockBuilder.insert(0, bit);
            maskBuilder.insert(0, bit);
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
