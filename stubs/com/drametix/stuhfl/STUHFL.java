// Stand-in for the native STUHFL library's entry point (JNI loader and serial binding): it binds
// the bridge calls to the ISerialStream the reader hands over, and frames them in Java through
// com.drametix.stuhflBridge.BR_Link instead of native code.
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Link;
import com.drametix.stuhflBridge.ISerialStream;

public class STUHFL {

    private static final STUHFL instance = new STUHFL();

    private STUHFL() {
    }

    public static STUHFL getInstance() {
        return instance;
    }

    /** Every later bridge call writes its command to stream and reads the reply from it. */
    public STUHFL_E.RET_CODE connect(ISerialStream stream) {
        BR_Link.open(stream);
        return STUHFL_E.RET_CODE.NONE;
    }

    public STUHFL_E.RET_CODE disconnect() {
        BR_Link.close();
        return STUHFL_E.RET_CODE.NONE;
    }

    public boolean isConnected() {
        return BR_Link.isOpen();
    }
}
