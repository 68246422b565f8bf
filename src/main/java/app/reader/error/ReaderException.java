package app.reader.error;

import app.reader.setting.ResultCode;

/** Checked exception carrying a reader result code.
 */
public class ReaderException extends Exception {
    private ResultCode code;
    /** Creates a reader exception wrapping the given result code. */
    public ReaderException(ResultCode code) {
        // Stores the code as given; getCode returns it unchanged, including null.
        this.code = code;
    }
    /** Returns the result code associated with this exception. */
    public ResultCode getCode() {
        return this.code;
    }
}
