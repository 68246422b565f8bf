/*
 * Lists the three lock choices, each with a numeric code and the label that toString() returns.
 */
package rfid.reader.config;

public enum LockAction
{
	NoChanged(0, "No Changed"),
	Unlock(1, "Unlock"),
	Lock(2, "Lock");
	
	private final int code;
	private final String desc;
	LockAction(int code, String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	@Override
	public String toString() {
		return desc;
	}
}
