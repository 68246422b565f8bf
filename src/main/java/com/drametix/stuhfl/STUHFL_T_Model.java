/*
 * Reads the model name from the bridge. fetch() asks _Get_ModelInfo to fill 16 bytes and, only on
 * NONE, sets modelName to the text before the first NUL. Otherwise the previous name, "None" at
 * first, stays in place.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Model;

import java.nio.charset.StandardCharsets;

public class STUHFL_T_Model extends BR_Model {
	
    public String modelName = "None";
    
    // Takes the text up to the first NUL byte; leaves the name unchanged if there is none
    private void parseModelName(byte[] src) {
        for (int i = 0; i < src.length; ++i) {
            if (src[i] == 0) {
                // Bytes 'R', '3', 0 give "R3", and a NUL at index 0 gives an empty string.
                this.modelName = new String(src, 0, i, StandardCharsets.UTF_8);
                break;
            }
        }
    }

	public STUHFL_E.RET_CODE fetch() {
        if (!STUHFL.getInstance().isConnected()) {
            return STUHFL_E.RET_CODE.IO;
        }

        byte[] modelInfo = new byte[16];
        STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.int2Enum(this._Get_ModelInfo(modelInfo));
        if (ret == STUHFL_E.RET_CODE.NONE) {
            parseModelName(modelInfo);
        }

        return ret;
    }

    @Override
    public String toString() {
        return "STUHFL_T_Model [Model: " + modelName + "]";
    }
}
