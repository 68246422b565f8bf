package com.drametix.tagaccess.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drametix.lib.reader.params.DataRange;

import app.reader.setting.InterfaceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingKeyTest {

    @Test
    public void everyKeyIsStoredUnderItsOwnNameWithATypeExportImportAndResetKnow() {
        Set<String> names = new HashSet<>();
        for (SettingKey key : SettingKey.values()) {
            assertTrue(key.name(), names.add(key.getKey()));
            assertTrue(key.name(), SettingKey.isKnownKey(key.getKey()));
            Object value = key.getDefaultValue();
            assertTrue(key.name(), value instanceof Boolean || value instanceof Integer || value instanceof String);
        }
        // the export adds the file version, which import must not store as a setting
        assertFalse(SettingKey.isKnownKey("configVersion"));
    }

    @Test
    public void defaultsReadTheWayTheirReadersParseThem() throws Exception {
        // an emptied request list is written back with Arrays.toString and must read as empty
        assertEquals(Arrays.toString(new ArrayList<String>().toArray()), SettingKey.REQUEST_LIST.getDefaultValue());
        // profile lists and the connected-device list are JSON objects
        new JSONObject((String) SettingKey.PROFILE_LIST.getDefaultValue());
        new JSONObject((String) SettingKey.LIST_CONNECTED.getDefaultValue());
        Float.parseFloat((String) SettingKey.INVENTORY_EPC_FILTER_VARIABLE.getDefaultValue());
        Integer.parseInt((String) SettingKey.DURATION.getDefaultValue());
        assertEquals(ReaderModel.RP902, ReaderModel.fromLabel((String) SettingKey.MODULE.getDefaultValue()));
        // the reader's data range is stored as DataRange text
        assertTrue(Pattern.compile("Offset : (\\d+), Length: (\\d+)")
                .matcher((String) SettingKey.HOME_DEVICE_DATA_RANGE.getDefaultValue()).find());
        assertEquals(new DataRange(2, 6).toString(), SettingKey.CUSTOM_DEVICE_DATA_RANGE.getDefaultValue());
    }

    @Test
    public void defaultsLeaveTheAppAndTheReaderAlone() {
        // no start on boot and no settings password until they are set
        assertEquals(false, SettingKey.AUTO_START.getDefaultValue());
        assertEquals("", SettingKey.SETTING_PWD.getDefaultValue());
        assertEquals("", SettingKey.AUTO_LAUNCH.getDefaultValue());
        // auto configure switches the reader's mode only for a mode other than BT SPP
        assertEquals(InterfaceType.BTSPP.getCode(), SettingKey.AUTO_SWITCH_OPERATING_MODE.getDefaultValue());
        // no intent goes out until an action is configured
        assertEquals("", SettingKey.INTENT_ACTION.getDefaultValue());
    }
}
