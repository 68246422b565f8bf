/*
 * Offers three Tari settings labelled "6.25", "12.5" and "25", with codes 0 to 2; names() and
 * fromString() convert between labels and entries.
 */
package rfid.reader.config;

public enum TariValue
{
	T_6_25(0, "6.25"), T_12_50(1, "12.5"), T_25_00(2, "25");
	
	public static String[] names()
	{
		TariValue[] all = TariValue.values();
		String[] toret = new String[all.length];
		int i = 0;
		for(TariValue t:all)
			toret[i++] = t.toString();
		return toret;
	}
	
	public static TariValue fromString(String value)
	{
		for(TariValue t:TariValue.values())
			if(t.toString().equalsIgnoreCase(value))
				return t;
		// Text must match a label exactly apart from case, so "12.50" matches nothing and returns
		// T_6_25.
		return T_6_25;
	}
	
	private final int value;
	private final String description;
	private TariValue(int code, String desc)
	{
		value = code;
		description = desc;
	}
	
	public int getCode()
	{
		return value;
	}
	
	@Override
	public String toString()
	{
		return description;
	}
}
