/*
 * Sleeps the current thread, returning early without rethrowing if interrupted.
 */
package rfid.reader.service;

public class ThreadUtil
{
	public static void pause(final int millis)
	{
		try { Thread.sleep(millis); } catch(InterruptedException ignored) { }
	}
}
