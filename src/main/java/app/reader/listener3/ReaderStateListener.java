/*
 * Callbacks that ListenerRegistry invokes on the main thread for tags read and for access results.
 * For results sent through AbstractReader.notifyAccessResult, previousState holds the EPC and
 * currentState holds the data.
 */
package app.reader.listener3;

import app.reader.AbstractReader;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;

public interface ReaderStateListener {
    void onReaderReadTag(AbstractReader abstractReader, String tag, Object data);

    void onReaderStateChange(AbstractReader abstractReader, ResultCode resultCode, TagOperation tagOperation, String previousState, String currentState, Object data);
}
