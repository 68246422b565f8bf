/*
 * Pairs the Fixed and Dynamic Q modes with codes 0 and 1 and their labels; fromCode and fromString
 * look an entry up by code or by label, ignoring case.
 */
package rfid.reader.config;

public enum HopMode
{
	FixedQ(0, "Fixed"),
	DynamicQ(1, "Dynamic");
	
	public static String[] names()
	{
		HopMode[] all = HopMode.values();
		String[] toret = new String[all.length];
		int i = 0;
		for(HopMode ss:all)
			toret[i++] = ss.toString();
		return toret;
	}
	
	public static HopMode fromCode(int code)
	{
		for(HopMode m:HopMode.values())
			if(m.getCode() == code)
				return m;
		// An unknown code such as 2 yields DynamicQ rather than null; fromString falls back the
		// same way for unmatched text.
		return HopMode.DynamicQ;
	}
	
	public static HopMode fromString(String text)
	{
		for(HopMode m:HopMode.values())
			if(m.toString().equalsIgnoreCase(text))
				return m;
		return HopMode.DynamicQ;
	}
	
	private final int code;
	private final String desc;
	HopMode(int code, String desc)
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
