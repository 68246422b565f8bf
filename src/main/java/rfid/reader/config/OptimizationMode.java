/*
 * Two optimization choices, Normal and Optimized, each holding a code and the label that
 * toString() returns.
 */
package rfid.reader.config;

public enum OptimizationMode
{
	Normal(0, "Normal"), Optimized(1, "Optimized");
	
	private final int value;
	private final String description;
	OptimizationMode(int code, String desc)
	{
		this.value = code;
		this.description = desc;
	}
	
	@Override
	public String toString()
	{
		return description;
	}
}
