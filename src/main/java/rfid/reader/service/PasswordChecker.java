/*
 * Validates an optional access password, throwing ReaderException with InvalidPassword unless it
 * is exactly eight hex digits.
 */
package rfid.reader.service;

import app.reader.error.ReaderException;
import app.bluetooth.support.Logger;
import app.bluetooth.support.NumericStrings;
import app.reader.setting.ResultCode;

public class PasswordChecker
{
	private static final String TAG = "b";
	public static void assertPassword(final String password) throws ReaderException
	{
		// Input for which NumericStrings.isNullOrEmpty is true skips all checks and passes.
		if(!NumericStrings.isNullOrEmpty(password))
		{
			if(password.length() != 8)
			{
				Logger.error(TAG, "ERROR. assertPassword() - Password's length is not correct");
				throw new ReaderException(ResultCode.InvalidPassword);
			}
			
			for(int i = 0; i < password.length(); ++i)
			{
				// With radix 16, Character.digit returns -1 for a non-hex character, so "1234ABCG"
				// fails at the G.
				if(Character.digit(password.charAt(i), 16) == -1)
				{
					Logger.error(TAG, "ERROR. assertPassword() - Password includes invalid value");
					throw new ReaderException(ResultCode.InvalidPassword);
				}
			}
		}
	}
}
