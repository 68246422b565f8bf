package com.drametix.tagaccess.bluetooth;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.drametix.tagaccess.config2.SettingKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutputRecordTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void withDefaultSettingsTheDataGoesOutAsRead() {
        OutputRecord record = new OutputRecord(context, 0L, -60.5f, "", "");
        assertEquals("3034257BF7194E4000001A85", record.format("3034257BF7194E4000001A85", 0x0100));
    }

    @Test
    public void prefixSuffixReplacementAndTerminatorAreAppliedWithTheReadsValues() {
        preferences.edit()
                .putString(SettingKey.TIMESTAMP_DATA_WEDGE.getKey(), "<ss>")
                .putString(SettingKey.PREFIX.getKey(), "[<Timestamp>] ")
                .putString(SettingKey.SUFFIX.getKey(), ";<GTIN>;<Serial>;<RSSI>")
                .putString(SettingKey.FIND.getKey(), "1A85")
                .putString(SettingKey.REPLACE_BY.getKey(), "-<Serial>")
                .putInt(SettingKey.TERMINATOR.getKey(), 3)
                .commit();
        // 1200443812000 ms is 52 seconds past the minute
        OutputRecord record = new OutputRecord(context, 1200443812000L, -60.5f, "00614141123452", "6789");

        assertEquals("[52] 3034000000-6789;00614141123452;6789;-60.5\r\n", record.format("30340000001A85", 0x0100));
        // the text is cut to the length asked for, the terminator still follows
        assertEquals("[52] 3034\r\n", record.format("30340000001A85", 9));
    }
}
