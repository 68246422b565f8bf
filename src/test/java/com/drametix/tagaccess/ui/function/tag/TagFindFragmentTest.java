/*
 * Robolectric tests of the tag find screen, which searches for one EPC with the reader. The tests
 * change the tag's signal strength on the device and check the histogram's value and text and
 * which tones are played. Other tests cover the refusal of an empty EPC, an EPC that no tag has,
 * and starting and stopping with the trigger. The histogram's data and the played tones are read
 * back through reflection and Robolectric's tone generator shadow.
 */
package com.drametix.tagaccess.ui.function.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.function.tag.histogram.HistogramData;
import com.drametix.tagaccess.ui.function.tag.histogram.HistogramView;

import app.reader.setting.TagOperation;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class TagFindFragmentTest {
    private static final String EPC = "3074257BF7194E4000001A85";

    private static MainActivity openFind(String epc) throws Exception {
        MainActivity activity = TagScreens.start();
        TagScreens.open(activity, R.id.tagFindFragment, epc, R.id.action_run);
        return activity;
    }

    /** The data the histogram draws. */
    private static HistogramData shown(MainActivity activity) {
        try {
            Field data = HistogramView.class.getDeclaredField("data");
            data.setAccessible(true);
            HistogramData d = (HistogramData) data.get(activity.findViewById(R.id.histogram_view));
            return d == null ? new HistogramData(0) : d;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // MainHandler's tone types, by tone index 1 (weakest) .. 5 (strongest)
    private static final List<Integer> TONES = Arrays.asList(93, 90, 97, 55, 54, 53);

    /** The tone indexes MainActivity.beep played since the last reset. */
    private static Set<Integer> tones() {
        // A TreeSet keeps each index only once, so a steady signal gives a one-element set however
        // many beeps were played.
        Set<Integer> played = new TreeSet<>();
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) played.add(TONES.indexOf(tone.type()));
        return played;
    }

    private static boolean running() {
        return MainService.reader.getReader().getState() == TagOperation.Inventory6c;
    }

    private static boolean stopped() {
        return MainService.reader.getReader().getState() == TagOperation.Stop;
    }

    @Test
    public void signalLevelAndToneFollowTheTagsStrength() throws Exception {
        MainActivity activity = openFind(EPC);
        Rp902Device device = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        // The tag is set to a weak signal before the run, so the first dBm reading is the baseline
        // value.
        device.setRssi(EPC, 4);
        activity.findViewById(R.id.action_run).performClick();
        AppStarter.await(() -> shown(activity).getText().endsWith("dBm"));
        int weak = shown(activity).getValue();
        // The recorded tones are cleared after the first reading, so only beeps at the current
        // strength are counted.
        ShadowToneGenerator.reset();
        AppStarter.await(() -> !tones().isEmpty());
        assertEquals(Collections.singleton(1), tones());

        // the tag comes near: more bars and a higher tone
        device.setRssi(EPC, 18);
        // Raising the strength from 4 to 18 must add at least 10 to the value, and the tone index
        // must reach 2.
        AppStarter.await(() -> shown(activity).getValue() >= weak + 10);
        ShadowToneGenerator.reset();
        AppStarter.await(() -> tones().contains(2));

        // and goes away again
        device.setRssi(EPC, 4);
        // Back at 4, the value must fall to within 1 of the baseline; the pause lets beeps at the
        // stronger level finish before the reset.
        AppStarter.await(() -> shown(activity).getValue() <= weak + 1);
        AppStarter.idle(200);
        ShadowToneGenerator.reset();
        AppStarter.await(() -> !tones().isEmpty());
        assertEquals(Collections.singleton(1), tones());

        activity.findViewById(R.id.action_run).performClick();
        AppStarter.await(TagFindFragmentTest::stopped);
    }

    @Test
    public void onePressAfterAnEmptyEpcWasRefusedStartsFinding() throws Exception {
        // openFind("") opens the screen with an empty EPC, so the first click is refused with a
        // toast; after an EPC is entered, one click must start the search.
        MainActivity activity = openFind("");
        assertEquals(activity.getString(R.string.epc_empty), TagScreens.clickForToast(activity, R.id.action_run));
        TagScreens.input(activity, R.id.tag_epc_f, R.id.edittext_string, EPC);
        activity.findViewById(R.id.action_run).performClick();
        AppStarter.await(TagFindFragmentTest::running);
        activity.findViewById(R.id.action_run).performClick();
        AppStarter.await(TagFindFragmentTest::stopped);
    }

    @Test
    public void anEpcNoTagHasShowsNoSignal() throws Exception {
        // This EPC is not one of the device's tags, so a running search must show no text and play
        // no tone.
        MainActivity activity = openFind("111122223333444455556666");
        activity.findViewById(R.id.action_run).performClick();
        // The reset comes after the click, so tones played before the search started are not
        // counted.
        ShadowToneGenerator.reset();
        AppStarter.await(TagFindFragmentTest::running);
        AppStarter.idle(1500);
        assertEquals("", shown(activity).getText());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        activity.findViewById(R.id.action_run).performClick();
        AppStarter.await(TagFindFragmentTest::stopped);
    }

    @Test
    public void triggerKeyStartsAndStopsFinding() throws Exception {
        MainActivity activity = openFind(EPC);
        Rp902Device device = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        device.pressTrigger();
        AppStarter.await(() -> running() && shown(activity).getText().endsWith("dBm"));
        device.releaseTrigger();
        AppStarter.await(TagFindFragmentTest::stopped);
        // After the release, the tone count and the text must stay frozen for another 500 ms.
        String last = shown(activity).getText();
        int tones = ShadowToneGenerator.getPlayedTones().size();
        AppStarter.idle(500);
        assertEquals(tones, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(last, shown(activity).getText());
    }
}
