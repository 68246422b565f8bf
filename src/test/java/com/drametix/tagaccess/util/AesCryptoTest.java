/*
 * Round-trips a settings JSON string through the Base64 encryption of AesCrypto and checks that
 * FileUtils.isValidConfig accepts the decrypted text. It also checks that truncated or non-Base64
 * input decrypts to null.
 */
package com.drametix.tagaccess.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCryptoTest {

    /**
     * A sample in the exported JSON shape, including a configVersion entry.
     */
    private static final String SETTINGS = "{\"autoStart\":true,\"prefix\":\"<GTIN>\",\"configVersion\":\"V1.3\"}";

    @Test
    public void anExportedFileDecryptsToTheSettingsItHolds() {
        String file = AesCrypto.encryptToBase64(SETTINGS);

        // No key name appears in the encrypted text.
        assertFalse(file.contains("autoStart"));
        assertEquals(SETTINGS, AesCrypto.decryptBase64(file));
        assertTrue(FileUtils.isValidConfig(AesCrypto.decryptBase64(file)));
    }

    @Test
    public void aDamagedFileIsNotTakenForSettings() {
        String file = AesCrypto.encryptToBase64(SETTINGS);
        // Keeps only the first half of the encrypted text, as in a cut-off file.
        String damaged = file.substring(0, file.length() / 2);

        // import tries the decrypted text first, then the file as plain text
        assertNull(AesCrypto.decryptBase64(damaged));
        // The cut-off text also fails as plain text, so neither path accepts it.
        assertFalse(FileUtils.isValidConfig(damaged));
        assertNull(AesCrypto.decryptBase64("not base64 at all %%"));
    }
}
