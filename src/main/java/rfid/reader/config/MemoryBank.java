/*
 * Names the four tag memory banks, Reserved, EPC, TID and User, with codes 0 to 3 and display
 * labels.
 */
package rfid.reader.config;

public enum MemoryBank
{
	Reserved(0, "Reserved"),
	EPC(1, "EPC"),
	TID(2, "TID"),
	User(3, "User");
	
	private final int code;
	private final String desc;
	MemoryBank(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}
	
	public int getCode()
	{
		return code;
	}
	@Override
	public String toString()
	{
		return desc;
	}
}
