/*
 * Translates a ReaderCommand into the TagOperation to run, one case per supported command; any
 * other command, or null, is logged and mapped to Stop.
 */
package rfid.reader.service;

import app.bluetooth.support.Logger;
import app.reader.setting.ReaderCommand;
import app.reader.setting.TagOperation;

public class ActionMapper
{
	private static final String TAG = "a";
	public static TagOperation map(final ReaderCommand type)
	{
		if(type != null)
		{
			switch(type)
			{	
				case InventoryAndDecode:			return TagOperation.InventoryAndDecode;
				// Plain Inventory, ReadMemory and WriteMemory commands map to the 6c variants of
				// those operations.
				case Inventory:						return TagOperation.Inventory6c;
				case ReadMemory:					return TagOperation.ReadMemory6c;
				case WriteMemory:					return TagOperation.WriteMemory6c;
				case Lock:							return TagOperation.Lock;
				case PermaLock:						return TagOperation.PermaLock;
				case Kill:							return TagOperation.Kill;
				case BlockWrite:					return TagOperation.BlockWrite;
				case BlockErase:					return TagOperation.BlockErase;
				case StartDecode:					return TagOperation.Decoding;
				case DefaultParameter:	 			return TagOperation.DefaultParameter;
				case Stop:							return TagOperation.Stop;
				default:
					Logger.errorFormat(TAG, "ERROR. getAction(%s) - Failed to unknown action type", type);
					break;
			}
		}
		else
		{
			Logger.error(TAG, "ERROR. getAction() - Get null type");
		}
		// Reached only for an unlisted or null command, so a bad command yields Stop rather than a
		// null the caller would have to check.
		return TagOperation.Stop;
	}
}
