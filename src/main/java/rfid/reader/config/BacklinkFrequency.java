/*
 * Maps each backlink frequency option to a numeric code and a display label; names() lists the
 * labels in declaration order, and fromString() turns a label back into an entry, ignoring case.
 */
package rfid.reader.config;

public enum BacklinkFrequency
{
	BLF_40(0, "40"),
	BLF_160(6, "160"),
	BLF_213(8, "213"),
	BLF_256(9, "256"),
	BLF_320(12, "320"),
	BLF_640(15, "640");
	
	public static String[] names()
	{
		BacklinkFrequency[] all = BacklinkFrequency.values();
		String[] toret = new String[all.length];
		int i = 0;
		for(BacklinkFrequency ss:all)
			toret[i++] = ss.toString();
		return toret;
	}
	
	public static BacklinkFrequency fromString(String value)
	{
		for(BacklinkFrequency bf:BacklinkFrequency.values())
			if(bf.toString().equalsIgnoreCase(value))
				return bf;
		// Unmatched or null text falls back to BLF_640, e.g. "999" returns the entry with code 15.
		return BLF_640;
	}
	
	private final int value;
	private final String description;
	BacklinkFrequency(int code, String descri)
	{
		value = code;
		description = descri;
	}
	
	public int getCode() { return value; }

	@Override
	public String toString()
	{
		return description;
	}
}
