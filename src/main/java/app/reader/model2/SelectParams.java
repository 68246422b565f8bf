/*
 * Holds one select filter: an enabled flag, a target state, a match action, a memory bank, and a
 * mask string with its pointer and length. The no-argument constructor and reset give a disabled
 * filter with an empty mask. The full constructor, setBank and getBank each turn
 * MemoryBank.Reserved into EPC, so getBank never returns Reserved.
 */
package app.reader.model2;

import java.util.Locale;

import rfid.reader.config.MatchAction;
import rfid.reader.config.MemoryBank;
import rfid.reader.config.SelectState;

public class SelectParams {

	private boolean enabled;
	private SelectState target;
	private MatchAction action;
	private MemoryBank bank;
	private int pointer;
	/**
	 * No check ties length to the size of mask, or pointer to any range.
	 */
	private String mask;
	private int length;

	public SelectParams() {
		this.reset();
	}

    public SelectParams(boolean enabled, SelectState target, MatchAction action, MemoryBank bank, int pointer, String mask, int length) {
        this.enabled = enabled;
        this.target = target;
		this.action = action;
		// A null bank is not Reserved, so it is stored as null.
		if(bank == MemoryBank.Reserved) bank = MemoryBank.EPC;
		this.bank = bank;
		this.pointer = pointer;
		this.mask = mask;
		this.length = length;
	}

	public void reset() {
		this.enabled = false;
		this.target = SelectState.SL;
		this.action = MatchAction.AB;
		this.bank = MemoryBank.EPC;
		this.pointer = 0;
		this.mask = "";
		this.length = 0;
	}

	public MatchAction getAction() { return this.action; }
	public MemoryBank getBank(){ return this.bank == MemoryBank.Reserved? MemoryBank.EPC : this.bank; }
	public int getLength() { return this.length; }
	public int getPointer() { return this.pointer; }
	public String getMask() {return this.mask; }
	public SelectState getTarget(){	return this.target; }
	public boolean getEnabled(){ return this.enabled; }

	public void setAction(MatchAction m) { this.action = m; }
	public void setBank(MemoryBank b) { this.bank = b == MemoryBank.Reserved ? MemoryBank.EPC : b; }
	public void setLength(int i) { this.length = i; }
	public void setPointer(int i) { this.pointer = i;}
	public void setMask(String s) { this.mask = s; }
	public void setTarget(SelectState s) {this.target = s; }
	public void setEnabled(boolean b) { this.enabled = b; }

	public String toString() {
		// The mask is printed inside brackets, so an empty mask shows as [].
		return String.format(Locale.US, "%s, %s, %s, %s, %d, [%s], %d", enabled, target, action, bank, pointer, mask, length);
	}
 }
