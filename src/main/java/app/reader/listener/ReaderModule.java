package app.reader.listener;

import app.reader.listener2.DeviceChannel;
import app.reader.setting.ReaderModel;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;

/** Contract for a reader module with a result code, a state, a name and an event channel.
 */
public interface ReaderModule {
    /** Releases the module after an operation. */
    void release();
    /** Returns the result code of this module. */
    ResultCode getResult();
    /** Updates the result code stored in this module. */
    void setResult(ResultCode result);
    /** Returns the name of this reader module. */
    String getFirmwareVersion();
    /** Returns the current reader state tracked by this module. */
    TagOperation getState();
    /** Updates the current reader state tracked by this module. */
    void setState(TagOperation state);

    /** Resets the module after a failed operation. */
    void reset();

    /** Returns the channel that events are dispatched through. */
    DeviceChannel getEventReporter();
    /** Returns the reader model of this module. */
    ReaderModel getModuleType();
}
