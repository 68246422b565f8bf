/*
 * Pushes stored app settings to the RFID reader held in MainService.reader and reports whether its
 * firmware version is supported. pushHomeSettings reads the HOME_ keys through SettingsDialogs and
 * feeds them to the individual setters; applyCustomSettings copies the CUSTOM_ values into those
 * HOME_ keys, so it has to run before pushHomeSettings for custom values to reach the device. Each
 * setter checks that a reader is present, makes one device call, and logs rather than throws on
 * failure, except clearSelectMask, which rethrows ReaderException. The select-mask methods both
 * work on the reader's mask slots 0 and 1.
 */
package com.drametix.tagaccess.device;

import app.reader.types.PowerLevel;
import app.reader.types.ToggleState;
import app.reader.error.ReaderException;
import app.reader.setting.DataFormat;
import app.reader.setting.InterfaceType;
import app.reader.setting.LineTerminator;
import app.reader.setting.MemoryBank;
import app.reader.setting.ReadMode;
import rfid.reader.config.MatchAction;
import rfid.reader.config.SelectState;
import app.reader.model2.SelectParams;
import com.drametix.lib.reader.params.DataRange;
import com.drametix.lib.reader.params.ScreenOffTime;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.SettingsDialogs;

import java.util.Date;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.tinylog.Logger;

public class ReaderSettings {

    // Encodes the firmware version "major.minor.patch" as major * 10000 + minor * 100 + patch
    public static int getVersionNumber() {
        // Returns 0 when no reader is connected, which isVersionSupported then treats as
        // unsupported.
        if (MainService.reader == null || MainService.reader.getReader() == null)
            return 0;
        // Drops the model text and every character that is not a digit or a dot; e.g. "RP902
        // V1.0.12" becomes "1.0.12", which encodes to 10012.
        String version = MainService.reader.getReader().getFirmwareVersion().replace("RP902", "").replaceAll("[^\\d.]", "");
        String[] temps = version.split("\\.");
        // Fewer than three parts throws ArrayIndexOutOfBoundsException and an empty or non-numeric
        // part throws NumberFormatException, so callers must catch, as isVersionSupported does.
        return Integer.parseInt(temps[0]) * 10000 + Integer.parseInt(temps[1]) * 100 + Integer.parseInt(temps[2]);
    }

    public static boolean isVersionSupported() {
        try {
            int versionNumber = getVersionNumber();
            // Accepts 10009 to 10099, i.e. firmware 1.0.9 up to but excluding 1.1.0 under the
            // encoding above.
            return versionNumber >= 10009 && versionNumber < 10100;
        }
        catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
        return false;
    }

    public static void pushHomeSettings(MainActivity activity) {
        SettingsDialogs settingsDialogs = new SettingsDialogs(activity);

        // Beeper, vibrator and the two auto-off times are sent for every firmware version; the
        // settings after the version check need a supported one.
        setBeeper(PowerLevel.fromCode(settingsDialogs.getInt(SettingKey.HOME_BEEPER)));
        // The stored boolean is mapped to code 1 for on and 0 for off.
        setVibrator(ToggleState.fromCode(settingsDialogs.getBoolean(SettingKey.HOME_VIBRATOR) ? 1 : 0));
        // The stored value is an index into the reader's list of allowed auto-off times, not a
        // time itself.
        setAutoPowerOffTime(settingsDialogs.getInt(SettingKey.HOME_AUTO_POWER_OFF));
        // The stored value is treated as seconds; setAutoScreenOffTime splits it into minutes and
        // seconds.
        setAutoScreenOffTime(settingsDialogs.getInt(SettingKey.HOME_AUTO_SCREEN_OFF));

        // Unsupported firmware returns here, so read mode, format, terminator, tag info and data
        // range keep whatever the device already holds.
        if (!isVersionSupported()) {
            Logger.debug("Set all configuration(Except Hid mode settings) to device(RP902) finished");
            return;
        }

        setReadMode(ReadMode.fromCode(settingsDialogs.getInt(SettingKey.HOME_DEVICE_READ_MODE)));
        setFormat(DataFormat.fromCode(settingsDialogs.getInt(SettingKey.HOME_DEVICE_FORMAT)));
        setTerminator(LineTerminator.fromCode(settingsDialogs.getInt(SettingKey.HOME_DEVICE_TERMINATOR)));
        setTagInfo(MemoryBank.fromCode(settingsDialogs.getInt(SettingKey.HOME_DEVICE_TAG_INFO)));
        String dataRangeStr = settingsDialogs.getString(SettingKey.HOME_DEVICE_DATA_RANGE);
        // The default-constructed range is what gets sent when the stored text does not match or
        // its numbers fail to parse.
        DataRange dataRange = new DataRange();
        // Expects text such as "Offset : 4, Length: 8", giving offset 4 and length 8; the spacing
        // must match exactly, with a space before the first colon only.
        String regex = "Offset : (\\d+), Length: (\\d+)";
        // The stored string must not be null, because matcher() is called outside the try.
        Matcher matcher = Pattern.compile(regex).matcher(dataRangeStr);
        // find() lets the pattern sit anywhere within the stored string, so surrounding text is
        // ignored.
        if (matcher.find()) {
            try {
                MatchResult matchResult = matcher.toMatchResult();
                int offset = Integer.parseInt(matchResult.group(1));
                int length = Integer.parseInt(matchResult.group(2));

                dataRange = new DataRange(offset, length);
                Logger.debug("Get New DataRange: " + dataRange.toString());
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            }
        }
        setDataRange(dataRange);

        Logger.debug("Set all configuration to device(RP902) finished");
    }

    /**
     * Only rewrites stored HOME_ keys; nothing reaches the device until pushHomeSettings runs
     * afterward.
     */
    public static void applyCustomSettings(MainActivity activity) {
        SettingsDialogs settingsDialogs = new SettingsDialogs(activity);

        settingsDialogs.saveInt(SettingKey.HOME_BEEPER, settingsDialogs.getInt(SettingKey.CUSTOM_BEEPER));
        settingsDialogs.saveBoolean(SettingKey.HOME_VIBRATOR, settingsDialogs.getBoolean(SettingKey.CUSTOM_VIBRATOR));
        settingsDialogs.saveInt(SettingKey.HOME_AUTO_POWER_OFF, settingsDialogs.getInt(SettingKey.CUSTOM_AUTO_POWER_OFF));
        settingsDialogs.saveInt(SettingKey.HOME_AUTO_SCREEN_OFF, settingsDialogs.getInt(SettingKey.CUSTOM_AUTO_SCREEN_OFF));

        settingsDialogs.saveInt(SettingKey.HOME_DEVICE_READ_MODE, settingsDialogs.getInt(SettingKey.CUSTOM_DEVICE_READ_MODE));
        settingsDialogs.saveInt(SettingKey.HOME_DEVICE_FORMAT, settingsDialogs.getInt(SettingKey.CUSTOM_DEVICE_FORMAT));
        settingsDialogs.saveInt(SettingKey.HOME_DEVICE_TERMINATOR, settingsDialogs.getInt(SettingKey.CUSTOM_DEVICE_TERMINATOR));
        settingsDialogs.saveInt(SettingKey.HOME_DEVICE_TAG_INFO, settingsDialogs.getInt(SettingKey.CUSTOM_DEVICE_TAG_INFO));
        // The data range is copied as its raw text, so pushHomeSettings parses it again with its
        // regex.
        settingsDialogs.saveString(SettingKey.HOME_DEVICE_DATA_RANGE, settingsDialogs.getString(SettingKey.CUSTOM_DEVICE_DATA_RANGE));

        Logger.debug("Set all home settings to custom settings finished");
    }

    public static void setAutoPowerOffTime(int off_time_index) {
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            Logger.error("Set AutoPowerOff fail, because readerManager is null");
            return;
        }
        try {
            // The index is looked up in the device's own list; an out-of-range index throws and is
            // only logged, leaving the previous time on the device.
            int[] availableTimes = MainService.reader.getReader().getAutoOffTimes();
            MainService.reader.getReader().setAutoOffTime(availableTimes[off_time_index]);
            Logger.debug("Set auto off time success");
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    public static void setAutoScreenOffTime(int second) {
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            Logger.error("Set AutoScreenOff fail, because readerManager is null");
            return;
        }
        try {
            ScreenOffTime screenOffTime;
            // Zero or negative input sends 0 minutes and 0 seconds.
            if (second <= 0)
                screenOffTime = new ScreenOffTime(0, 0);
            else {
                // E.g. 125 seconds becomes 2 minutes and 5 seconds.
                int seconds = second % 60;
                int minutes = second / 60;
                // Minutes are capped at 255, so any input above 15359 keeps its seconds remainder
                // with 255 minutes; e.g. 20000 becomes 255 minutes 20 seconds.
                if (minutes > 255)
                    minutes = 255;
                screenOffTime = new ScreenOffTime(minutes, seconds);
            }
            MainService.reader.getReader().setScreenOffTime(screenOffTime);
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * Like the other setters here, a missing reader or a failing call is only logged, so callers
     * cannot tell whether the device accepted the value.
     */
    public static void setBeeper(PowerLevel powerLevel) {
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            Logger.error("Set beeper fail, because readerManager is null");
            return;
        }
        try {
            MainService.reader.getReader().setBeeper(powerLevel);
            Logger.debug("Set beeper success");
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    public static void setDataRange(DataRange dataRange) {
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            Logger.error("Set DataRange fail, because readerManager is null");
            return;
        }
        try {
            MainService.reader.getReader().setDataRange(dataRange);
            Logger.debug("Set data range success");
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    public static void setDeviceTime(Date date) {
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            Logger.error("Set DeviceTime fail, because readerManager is null");
            return;
        }
        try {
            // The Date is passed to the reader as given; no time zone handling happens in this
            // method.
            MainService.reader.getReader().setTime(date);
            Logger.debug("Set device time success");
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * DataFormat here is the reader library's type from app.reader.setting, not the config2 enum.
     */
    public static void setFormat(DataFormat format) {
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            Logger.error("Set Format fail, because readerManager is null");
            return;
        }
        try {
            MainService.reader.getReader().setDataFormat(format);
            Logger.debug("Set format success");
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    public static void setOperatingMode(InterfaceType operatingMode) {
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            Logger.error("Set OperatingMode fail, because readerManager is null");
            return;
        }
        try {
            MainService.reader.getReader().setOperatingMode(operatingMode);
            Logger.debug("Set operating mode success");
            // The manager is told of the new mode only after the device call returns without
            // throwing.
            MainService.reader.onOperatingModeChanged(operatingMode);
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    public static void setReadMode(ReadMode readMode) {
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            Logger.error("Set ReadMode fail, because readerManager is null");
            return;
        }
        try {
            MainService.reader.getReader().setReadMode(readMode);
            Logger.debug("Set read mode success");
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    public static boolean setSelectMask(String selectMaskStr) {
        // Stays empty on success; either failure path sets the reason, which is then logged once
        // at the end.
        String logMessage = "";
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            logMessage = "Set SelectMask fail, because readerManager is null";
        }
        else {
            MatchAction matchAction = MatchAction.AB;
            // Builds an EPC-bank mask starting at bit 0 whose bit length is four per character, so
            // each character counts as one hex digit; e.g. "3000" gives a 16-bit mask. A null
            // string throws here, outside the try.
            SelectParams selectParams = new SelectParams(true, SelectState.SL, matchAction, rfid.reader.config.MemoryBank.EPC, 0, selectMaskStr, selectMaskStr.length() * 4);

            try {
                // Both slots are disabled first so nothing left in slot 1 stays enabled; slot 0 is
                // then overwritten with the new mask.
                MainService.reader.getReader().getConfig().setMaskEnabled(0, false);
                MainService.reader.getReader().getConfig().setMaskEnabled(1, false);
                MainService.reader.getReader().getConfig().setMask(0, selectParams);
                Logger.debug("setSelectMask success: " + selectParams.toString());
                // Returns true only when all three config calls succeed.
                return true;
            }
            catch (ReaderException ex) {
                logMessage = "setSelectMask failed: \n" + ex.getMessage();
            }
        }
        Logger.error(logMessage);
        return false;
    }

    /**
     * Uses the app.reader.setting MemoryBank, not the rfid.reader.config one that setSelectMask
     * uses.
     */
    public static void setTagInfo(MemoryBank tagInfo) {
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            Logger.error("Set TagInfo fail, because readerManager is null");
            return;
        }
        try {
            MainService.reader.getReader().setTagInfo(tagInfo);
            Logger.debug("Set tag info success");
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    public static void setTerminator(LineTerminator terminator) {
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            Logger.error("Set Terminator fail, because readerManager is null");
            return;
        }
        try {
            MainService.reader.getReader().setTerminator(terminator);
            Logger.debug("Set terminator success");
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    public static void setVibrator(ToggleState toggleState) {
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            Logger.error("Set vibrator fail, because readerManager is null");
            return;
        }
        try {
            MainService.reader.getReader().setVibrator(toggleState);
            Logger.debug("Set vibrator success");
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    @SneakyThrows
    public static void clearSelectMask() {
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            Logger.error("clear SelectMask fail, because readerManager is null");
            return;
        }

        try {
            // Disables mask slots 0 and 1, the same two slots setSelectMask touches; a failure on
            // slot 0 leaves slot 1 unchanged.
            for (int i = 0; i < 2; i++) {
                MainService.reader.getReader().getConfig().setMaskEnabled(i, false);
                // Logged once per slot, so a full clear writes this message twice.
                Logger.debug("clearSelectMask successful");
            }
        } catch (ReaderException ex) {
            throw ex;
        }

    }
}
