/*
 * Represents inventoried flags A and B with codes 0 and 1; names() gives the labels for display,
 * and fromCode/fromString turn stored values back into entries.
 */
package rfid.reader.config;

public enum InventoryFlag
{
	A(0, "A"),
	B(1, "B");
	
	public static String[] names()
	{
		InventoryFlag[] all = InventoryFlag.values();
		String[] toret = new String[all.length];
		int i = 0;
		for(InventoryFlag ss:all)
			toret[i++] = ss.toString();
		return toret;
	}
	
	public static InventoryFlag fromCode(int value)
	{
		for(InventoryFlag iv:InventoryFlag.values())
			if(iv.getCode() == value)
				return iv;
		// Any code other than 0 or 1, e.g. 5, maps to A; unmatched text in fromString also gives
		// A.
		return A;
	}
	
	public static InventoryFlag fromString(String value)
	{
		for(InventoryFlag iv:InventoryFlag.values())
			if(iv.toString().equalsIgnoreCase(value))
				return iv;
		return A;
	}
	
	private final int value;
	private final String name;
	InventoryFlag(int code, String desc)
	{
		value = code;
		name = desc;
	}
	
	public int getCode()
	{
		return value;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
}
