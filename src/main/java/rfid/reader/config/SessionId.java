/*
 * Models sessions S0 to S3, whose codes equal their ordinals; names() feeds display lists, and
 * fromCode/fromString map a stored code or label back to an entry.
 */
package rfid.reader.config;

public enum SessionId
{
	S0(0, "S0"),
	S1(1, "S1"),
	S2(2, "S2"),
	S3(3, "S3");
	
	public static String[] names()
	{
		SessionId[] all = SessionId.values();
		String[] toret = new String[all.length];
		int i = 0;
		for(SessionId id:all)
			toret[i++] = id.toString();
		return toret;
	}
	
	public static SessionId fromCode(int code)
	{
		for(SessionId sid:SessionId.values())
			if(sid.getCode() == code)
				return sid;
		// Any code outside 0..3, e.g. 7, returns S0; fromString falls back the same way.
		return S0;
	}
	
	public static SessionId fromString(String value)
	{
		for(SessionId sid:SessionId.values())
			if(sid.toString().equalsIgnoreCase(value))
				return sid;
		return S0;
	}
	
	private final int code;
	private final String desc;
	SessionId(int code, String desc)
	{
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
