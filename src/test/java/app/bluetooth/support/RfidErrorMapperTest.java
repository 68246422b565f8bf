/*
 * Checks that RfidErrorMapper.fromRetCode turns raw return codes, converted by
 * STUHFL_E.RET_CODE.int2Enum, into ResultCode values. Reader-level codes map to fixed results such
 * as Timeout or BusyDevice. Gen2 tag error codes must give the same ResultCode that fromTagReply
 * gives for the corresponding tag reply byte.
 */
package app.bluetooth.support;

import static org.junit.Assert.assertEquals;

import app.reader.setting.ResultCode;

import com.drametix.stuhfl.STUHFL_E;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RfidErrorMapperTest {

    /**
     * Each assertion goes through the enum conversion first, so a raw value the enum lacks fails
     * at that step.
     */
    private static ResultCode fromRaw(int raw) {
        return RfidErrorMapper.fromRetCode(STUHFL_E.RET_CODE.int2Enum(raw));
    }

    @Test
    public void mapsReaderReturnCodes() {
        assertEquals(ResultCode.NoError, fromRaw(0));
        assertEquals(ResultCode.Timeout, fromRaw(-4));
        assertEquals(ResultCode.ParamError, fromRaw(-7));
        assertEquals(ResultCode.BusyDevice, fromRaw(-2));
        assertEquals(ResultCode.UnknownError, fromRaw(-3));
    }

    @Test
    public void mapsGen2TagErrorsLikeTheTagReplies() {
        // -65 maps straight to NoTagReply instead of going through fromTagReply.
        assertEquals(ResultCode.NoTagReply, fromRaw(-65));
        assertEquals(ResultCode.fromTagReply(0x03), fromRaw(-72));
        assertEquals(ResultCode.fromTagReply(0x04), fromRaw(-73));
        assertEquals(ResultCode.fromTagReply(0x0B), fromRaw(-78));
        assertEquals(ResultCode.fromTagReply(0x0F), fromRaw(-79));
        assertEquals(ResultCode.fromTagReply(0x00), fromRaw(-69));
    }
}
