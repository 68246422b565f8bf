/*
 * Looks up a scale factor for each power value in a table built once at class load.
 */
package rfid.reader.config;

import java.util.HashMap;
import java.util.Map;

public class PowerScaleTable
{
	private static final Map<Integer, Double> SCALES = new HashMap<Integer, Double>();
	static
	{
		// Fills keys 11 to 33: keys below 32 get 1.0, while 32 and 33 get 0.5.
		for(int i = 11; i < 34; ++i)
			PowerScaleTable.SCALES.put(i, i < 32 ? 1. : .5);
	}
	
	public static double getScale(final int value)
	{
		// A value outside 11..33 has no entry, so unboxing the null throws NullPointerException.
		return PowerScaleTable.SCALES.get(value);
	}
}
