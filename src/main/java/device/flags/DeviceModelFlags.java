/*
 * Computes one boolean per hardware model, once, when the class is first loaded, so that other
 * code can branch on the device type. Each flag compares a lowercased build identifier with a
 * fixed name. Most flags use Build.MODEL; isHt330, isHt380, isHt730 and the last four use
 * Build.DEVICE, and isEa520Device alone uses a substring match. The flags are public static and
 * not final, so any code can reassign them after initialization.
 */
package device.flags;

import android.os.Build;

public class DeviceModelFlags {
    public static boolean isHt1;
    public static boolean isH3;
    public static boolean isHt330;
    public static boolean isHt380;
    public static boolean isHt510;
    public static boolean isHt730;
    public static boolean isWd100;
    public static boolean isWd200;
    public static boolean isPa700;
    public static boolean isPa720;
    public static boolean isPa726;
    public static boolean isPa730;
    public static boolean isPa760;
    public static boolean isTb120;
    public static boolean isTb128;
    public static boolean isTb85;
    public static boolean isTb85Plus;
    public static boolean isEa300;
    public static boolean isEa320;
    public static boolean isEa600;
    public static boolean isEa602;
    public static boolean isEa500;
    public static boolean isEa502;
    public static boolean isEa500Plus;
    public static boolean isEa360;
    public static boolean isEa560;
    public static boolean isEa601;
    public static boolean isEa510Device;
    public static boolean isEa630;
    public static boolean isEa630Plus;
    public static boolean isEa520Device;

    static {
        String model = Build.MODEL;

        isHt1 = model.toLowerCase().equals("ht1");
        isH3 = model.toLowerCase().equals("h3");
        // These flags test Build.DEVICE rather than Build.MODEL, so they follow the device name
        // and not the model string.
        isHt330 = Build.DEVICE.toLowerCase().equals("ht330");
        isHt380 = Build.DEVICE.toLowerCase().equals("ht380");
        isHt510 = model.toLowerCase().equals("ht510");
        isHt730 = Build.DEVICE.toLowerCase().equals("ht730");
        isWd100 = model.toLowerCase().equals("wd100");
        isWd200 = model.toLowerCase().equals("wd200");
        isPa700 = model.toLowerCase().equals("pa700");
        isPa720 = model.toLowerCase().equals("pa720");
        isPa726 = model.toLowerCase().equals("pa726");
        isPa730 = model.toLowerCase().equals("pa730");
        isPa760 = model.toLowerCase().equals("pa760");
        isTb120 = model.toLowerCase().equals("tb120");
        isTb128 = model.toLowerCase().equals("tb128");
        isTb85 = model.toLowerCase().equals("tb85");
        // Matching is exact, so a model of "tb85plus" sets only isTb85Plus and leaves isTb85
        // false.
        isTb85Plus = model.toLowerCase().equals("tb85plus");
        isEa300 = model.toLowerCase().equals("ea300");
        isEa320 = model.toLowerCase().equals("ea320");
        isEa600 = model.toLowerCase().equals("ea600");
        isEa602 = model.toLowerCase().equals("ea602");
        isEa500 = model.toLowerCase().equals("ea500");
        isEa502 = model.toLowerCase().equals("ea502");
        isEa500Plus = model.toLowerCase().equals("ea500plus");
        isEa360 = model.toLowerCase().equals("ea360");
        isEa560 = model.toLowerCase().equals("ea560");
        isEa601 = model.toLowerCase().equals("ea601");
        isEa510Device = Build.DEVICE.toLowerCase().equals("ea510");
        isEa630 = Build.DEVICE.toLowerCase().equals("ea630");
        // The expected device name contains an underscore, "ea630_plus", unlike the model names
        // above.
        isEa630Plus = Build.DEVICE.toLowerCase().equals("ea630_plus");
        // Unlike the other flags, this one uses contains, so any device name with "ea520" inside
        // it, such as "ea520x", sets the flag.
        isEa520Device = Build.DEVICE.toLowerCase().contains("ea520");
    }
}
