/*
 * Callback contract for card command results: a result code, the command, two strings, extra data,
 * and a separate error report.
 */
package app.reader.listener3;

import app.reader.setting.ResultCode;
import app.reader.setting.ReaderCommand;

public interface CardListener {
    void onCardEvent(ResultCode resultCode, ReaderCommand command, String first, String second, Object data);

    void onError(String message, Object data);
}
