/*
 * Reads the region (SKU) byte from the bridge. mode stays Unknown until a fetch returns NONE.
 */
package com.drametix.stuhfl;

import app.reader.setting.Region;

import com.drametix.stuhflBridge.BR_SKU;

public class STUHFL_T_SKU extends BR_SKU {
	public Region sku = Region.Unknown;

	private void parseSku(byte[] src) {
		// The & 0xFF mask looks up 0..255, never a negative value.
		this.sku = Region.fromCode(src[0] & 0xFF);
	}

	public STUHFL_E.RET_CODE fetch() {
        if (!STUHFL.getInstance().isConnected()) {
            return STUHFL_E.RET_CODE.IO;
        }

        byte[] sku = new byte[1];
        STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.int2Enum(this._Get_SKU(sku));
        if (ret == STUHFL_E.RET_CODE.NONE) {
            parseSku(sku);
        }

        return ret;
    }

	@Override
    public String toString() {
        return "STUHFL_T_SKU [SKU info=" + sku + "]";
    }
}
