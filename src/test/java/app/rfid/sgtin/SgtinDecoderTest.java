/*
 * Feeds hex EPC strings to SgtinDecoder.decode and checks the status it returns. On success, the
 * test also checks the fields the decoder then gives through its getters.
 */
package app.rfid.sgtin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SgtinDecoderTest {

    @Test
    public void decodesSgtin96IntoCompanyItemSerialAndCheckDigit() {
        SgtinDecoder decoder = new SgtinDecoder();
        // A 24-digit hex EPC, 96 bits, decodes with NO_ERROR, and the getters are read only after
        // that decode.
        assertEquals(DecodeStatus.NO_ERROR, decoder.decode("3074257BF7194E4000001A85"));
        assertEquals("0614141", decoder.getCompanyItem());
        assertEquals("812345", decoder.getItemRef());
        assertEquals("6789", decoder.getSerial());
        assertEquals("8", decoder.getCheckDigit());
    }

    @Test
    public void refusesEpcsThatAreNoSgtin() {
        SgtinDecoder decoder = new SgtinDecoder();
        // Only 16 hex digits, the first 16 of the valid EPC above, so decode reports a length
        // error.
        assertEquals(DecodeStatus.ERROR_SGTIN_RFID_LENGTH, decoder.decode("3074257BF7194E40"));
        assertEquals(DecodeStatus.ERROR_SGTIN_RFID_HEADER, decoder.decode("E280116060000209A1B2C3D4"));
        // partition 7 has no row in the table
        assertEquals(DecodeStatus.ERROR_SGTIN_RFID_PARTITION, decoder.decode("307C257BF7194E4000001A85"));
    }
}
