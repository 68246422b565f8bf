/*
 * Pairs each radio region with its numeric code and label; fromCode and fromString scan values()
 * in declaration order, and that order does not follow the codes.
 */
package rfid.reader.config;

public enum RadioRegion
{
	Unknown(0, "Unknown"),
	Europe(1, "Europe"),
	USA(2, "USA"),
	China(5, "China"),
	Taiwan(6, "Taiwan"),
	Japan(3, "Japan"),
	Japan250mW(7, "Japan (250mW)"),
	Australia(8, "Australia"),
	Singapore(9, "Singapore"),
	Brazil(10, "Brazil"),
	Vietnam(20, "Vietnam"),
	Russia(22, "Russia");

	public static RadioRegion fromCode(int code)
	{
		for(RadioRegion region:RadioRegion.values())
		{
			if(region.getCode() == code)
				return region;
		}
		// An unmatched code such as 4, or unmatched text, yields Unknown, whose code is 0.
		return RadioRegion.Unknown;
	}
	
	public static RadioRegion fromString(String value)
	{
		for(RadioRegion region:RadioRegion.values())
		{
			if(region.toString().equalsIgnoreCase(value))
				return region;
		}
		return RadioRegion.Unknown;
	}
	
	private final int value;
	private final String name;
	RadioRegion(int code, String name) {
		this.value = code;
		this.name = name;
	}
	
	public int getCode() {
		return value;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
}
