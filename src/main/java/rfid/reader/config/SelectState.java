/*
 * Lists the select targets S0 to S3 and SL, with codes 0 to 4 and their labels.
 */
package rfid.reader.config;

public enum SelectState
{
	S0(0, "S0"),
	S1(1, "S1"),
	S2(2, "S2"),
	S3(3, "S3"),
	SL(4, "SL");
	
	private final int value;
	private final String description;
	SelectState(int code, String desc)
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
