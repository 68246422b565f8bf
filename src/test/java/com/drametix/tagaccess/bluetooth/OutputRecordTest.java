/*
 * Checks the data-editing rules that OutputRecord applies to a tag value, stored as JSON in the
 * default shared preferences before the record is built and formatted.
 */
package com.drametix.tagaccess.bluetooth;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.drametix.tagaccess.config2.SettingKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutputRecordTest {

    @Test
    public void rulesRunInOrderAndSkipDisabledActionsAndTheFindReplace() {
        Context app = RuntimeEnvironment.getApplication();
        // The expected value traces as: SWITCH turns the CD of ABCDEF into cd, giving ABcdEF;
        // INPUT past the end appends /<Serial>, and the expected /42 shows it filled from the
        // constructor's last argument; the disabled REPLACE does nothing; the expected string has
        // no !, so neither the rule with the unparseable regex nor the one using group 5 adds
        // anything; then ^(..)(.*) with $2-$1 gives cdEF/42-AB.
        String rules = "{\"formatting\":[{\"type\":6,\"rule\":["
                + "{\"name\":\"case\",\"filterOnly\":false,\"action\":["
                + "{\"do\":\"SWITCH\",\"index\":3,\"length\":2,\"symbolCase\":1,\"enable\":true},"
                + "{\"do\":\"INPUT\",\"index\":99,\"content\":\"/<Serial>\",\"enable\":true},"
                + "{\"do\":\"REPLACE\",\"index\":1,\"length\":1,\"content\":\"X\",\"enable\":false}]},"
                + "{\"name\":\"bad filter\",\"regex\":\"3034(\",\"action\":["
                + "{\"do\":\"INPUT\",\"index\":0,\"content\":\"!\",\"enable\":true}]},"
                + "{\"name\":\"bad group\",\"regex\":\"d\",\"action\":[{\"do\":\"INPUT\",\"index\":0,\"content\":\"!\",\"enable\":true},"
                + "{\"do\":\"REGEX\",\"regexReplace\":\"$5\",\"enable\":true}]},"
                + "{\"name\":\"regex\",\"regex\":\"^(..)(.*)\",\"action\":["
                + "{\"do\":\"REGEX\",\"regexReplace\":\"$2-$1\",\"enable\":true}]}]}]}";
        // FIND and REPLACE_BY would turn AB into ?, yet AB is still in the expected result, so
        // with data editing on the find-and-replace is not applied.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SettingKey.DATA_EDITING_TYPE.getKey(), true)
                .putString(SettingKey.DATA_EDITING_RULES.getKey(), rules)
                .putString(SettingKey.FIND.getKey(), "AB").putString(SettingKey.REPLACE_BY.getKey(), "?")
                .commit();

        assertEquals("cdEF/42-AB", new OutputRecord(app, 0, 0, "", "42").format("ABCDEF", 0x0100));
    }
}
