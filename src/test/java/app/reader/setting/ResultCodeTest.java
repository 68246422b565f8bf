/*
 * Checks ResultCode's two lookups. fromCode turns a numeric code back into its constant, and
 * fromTagReply maps tag reply error codes. Both fall back to UnknownError for a value they have no
 * mapping for.
 */
package app.reader.setting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCodeTest {

    @Test
    public void fromCodeReturnsTheCodeThatTravelledInAnEvent() {
        // A round trip over every constant. If two constants shared a code, fromCode could return
        // only one of them, and this loop would fail.
        for (ResultCode code : ResultCode.values()) {
            assertEquals(code, ResultCode.fromCode(code.getCode()));
        }
        assertEquals(ResultCode.UnknownError, ResultCode.fromCode(0x7777));
    }

    @Test
    public void fromTagReplyMapsGen2TagErrorCodes() {
        assertEquals(ResultCode.OtherError, ResultCode.fromTagReply(0x00));
        assertEquals(ResultCode.NotSupported, ResultCode.fromTagReply(0x01));
        assertEquals(ResultCode.MemoryOverrun, ResultCode.fromTagReply(0x03));
        assertEquals(ResultCode.MemoryLocked, ResultCode.fromTagReply(0x04));
        assertEquals(ResultCode.InsufficientPower, ResultCode.fromTagReply(0x0B));
        assertEquals(ResultCode.NonSpecificError, ResultCode.fromTagReply(0x0F));
        // 0x02 and 0x40 have no mapping and must give UnknownError, not the OtherError kept for
        // 0x00.
        assertEquals(ResultCode.UnknownError, ResultCode.fromTagReply(0x02));
        assertEquals(ResultCode.UnknownError, ResultCode.fromTagReply(0x40));
    }
}
