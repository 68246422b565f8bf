/*
 * Lists the FM0, M2, M4 and M8 encodings with codes 0 to 3; names() and fromString() convert
 * between entries and their labels.
 */
package rfid.reader.config;

public enum TagEncoding
{
	FM0(0, "FM0"), M2(1, "M2"), M4(2, "M4"), M8(3, "M8");
	
	public static String[] names()
	{
		TagEncoding[] all = TagEncoding.values();
		String[] toret = new String[all.length];
		int i = 0;
		for(TagEncoding te:all)
			toret[i++] = te.toString();
		return toret;
	}
	
	public static TagEncoding fromString(String value)
	{
		for(TagEncoding te:TagEncoding.values())
		{
			if(te.toString().equalsIgnoreCase(value))
				return te;
		}
		// Unmatched or null text falls back to FM0, code 0.
		return FM0;
	}
	
	private final int code;
	private final String name;
	TagEncoding(int value, String desc)
	{
		this.code = value;
		this.name = desc;
	}
	
	public int getCode()
	{
		return this.code;
	}
	
	@Override
	public String toString()
	{
		return this.name;
	}
}
