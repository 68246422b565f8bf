/*
 * Drives KeymapCtrl against the device-manager service that DmServiceInstaller sets up inside the
 * Robolectric application. The test first exports the current key map to a file, then enables
 * mapping and maps key "294" to a pressed and a released broadcast action. It checks that pressing
 * and releasing the key sends exactly those two broadcasts last. Re-importing the saved file must
 * then remove the mapping, so the key neither has a mapped action nor sends anything. Each
 * KeymapCtrl call runs through AppStarter.offMain, and each returns a Bundle whose errorCode of 0
 * is the success value asserted.
 */
package app.keymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.drametix.tagaccess.AppStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import dmservice.DmService;
import dmservice.DmServiceInstaller;

/**
 * The RG768 gun's scan key remapped to the RFID gun broadcasts through the device-manager service,
 * in the order ReaderManager.setGunKeyCode and restoreGunKeyCode use on a PA768.
 */
@RunWith(RobolectricTestRunner.class)
public class KeymapCtrlTest {

    @Test
    public void gunKeyIsMappedToTheRfidGunBroadcastsAndRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStarter.newProcess();
        // The service must be installed before KeymapCtrl.getInstance so that its calls have
        // something to reach.
        DmServiceInstaller.install(app);
        KeymapCtrl ctrl = KeymapCtrl.getInstance(app);
        // The export is taken before any change, so this file holds the key map without the remap
        // that the import later restores.
        String saved = new File(app.getFilesDir(), "keymap").getAbsolutePath();

        assertEquals(0, AppStarter.offMain(() -> ctrl.exportKeyMappings(saved)).getInt("errorCode"));
        assertEquals(0, AppStarter.offMain(() -> ctrl.enableKeyMapping(true)).getInt("errorCode"));
        Bundle result = AppStarter.offMain(() -> ctrl.addKeyMappings("SCAN_GUN", "294", true,
                "com.drametix.RFID_GUN.PRESSED", null, "com.drametix.RFID_GUN.RELEASED", null, null));
        assertEquals(0, result.getInt("errorCode"));

        // The boolean selects key down (true) or key up (false), and each call must report that
        // the key was handled.
        assertTrue(DmService.pressKey(app, "294", true));
        assertTrue(DmService.pressKey(app, "294", false));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Reading from the end of the list makes broadcasts sent earlier in the process
        // irrelevant. The press must be second to last and the release last.
        assertEquals("com.drametix.RFID_GUN.PRESSED", sent.get(sent.size() - 2).getAction());
        assertEquals("com.drametix.RFID_GUN.RELEASED", sent.get(sent.size() - 1).getAction());

        // the import of the saved key map takes the remap away again
        assertEquals(0, AppStarter.offMain(() -> ctrl.importKeyMappings(saved)).getInt("errorCode"));
        // After the import, the key down has no mapped action, and pressKey returns false.
        assertNull(DmService.mappedAction("294", true));
        assertFalse(DmService.pressKey(app, "294", true));
    }
}
