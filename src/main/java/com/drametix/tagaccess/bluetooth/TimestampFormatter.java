/*
 * Expands a date template whose angle-bracket tokens name date and time fields. Each token is
 * replaced with SimpleDateFormat output for the given epoch milliseconds, in the default time zone
 * and locale. The static getters list the same tokens grouped by field, matching the TimeField
 * groups.
 */
package com.drametix.tagaccess.bluetooth;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampFormatter {

    private final String template;

    public TimestampFormatter(String template) {
        this.template = template;
    }

    public static String [] getHourPatterns(){
        return new String[]{
                "<hh>",
                "<h>",
                "<HH>",
                "<H>",
        };
    }

    public static String [] getMinutePatterns(){
        return new String[]{
                "<mm>",
                "<m>",
        };
    }

    public static String [] getMonthPatterns(){
        return new String[]{
                "<MMMM>",
                "<MMM>",
                "<MM>",
                "<M>",
        };
    }

    public static String [] getZonePatterns(){
        return new String[]{
                "<tt>",
                "<zzz>",
        };
    }

    public static String [] getSecondPatterns(){
        return new String[]{
                "<ss>",
                "<s>",
        };
    }

    public static String [] getYearPatterns(){
        return new String[]{
                "<yyyy>",
                "<yyy>",
                "<yy>",
                "<y>",
        };
    }

    public static String [] getDayPatterns(){
        return new String[]{
                "<dddd>",
                "<ddd>",
                "<dd>",
                "<d>",
        };
    }

    @SuppressLint("SimpleDateFormat")
    public String formatTimestamp(long timestamp){
        org.tinylog.Logger.debug( "TimestampItem start parser: " + timestamp);

        Date date = new Date(timestamp);

        // Drops the first digit of the four-digit year, so 2024 gives "024".
        String yyy = new SimpleDateFormat("yyyy")
                .format(date)
                .substring(1);

        // two-digit year without its leading zero
        String y = new SimpleDateFormat("yyyy")
                .format(date)
                .substring(2)
                .replaceFirst("^0", "");

        // For 5 March 2024 at 14:07:09, "<d>/<M>/<yy> <H>:<mm>" gives "5/3/24 14:07", "<h>" would
        // give "2", and "<tt>" gives the locale's PM marker. Month and day names come from the
        // default locale, and "<zzz>" gives a numeric offset such as "+0100".
        String ret = template
                .replaceAll("<yyyy>", new SimpleDateFormat("yyyy").format(date))
                .replaceAll("<yyy>", yyy)
                .replaceAll("<yy>", new SimpleDateFormat("yy").format(date))
                .replaceAll("<y>", y)
                .replaceAll("<MMMM>", new SimpleDateFormat("MMMM").format(date))
                .replaceAll("<MMM>", new SimpleDateFormat("MMM").format(date))
                .replaceAll("<MM>", new SimpleDateFormat("MM").format(date))
                .replaceAll("<M>", new SimpleDateFormat("M").format(date))
                .replaceAll("<dddd>", new SimpleDateFormat("EEEE").format(date))
                .replaceAll("<ddd>", new SimpleDateFormat("E").format(date))
                .replaceAll("<dd>", new SimpleDateFormat("dd").format(date))
                .replaceAll("<d>", new SimpleDateFormat("d").format(date))
                .replaceAll("<hh>", new SimpleDateFormat("hh").format(date))
                .replaceAll("<h>", new SimpleDateFormat("h").format(date))
                .replaceAll("<HH>", new SimpleDateFormat("HH").format(date))
                .replaceAll("<H>", new SimpleDateFormat("H").format(date))
                .replaceAll("<mm>", new SimpleDateFormat("mm").format(date))
                .replaceAll("<m>", new SimpleDateFormat("m").format(date))
                .replaceAll("<ss>", new SimpleDateFormat("ss").format(date))
                .replaceAll("<s>", new SimpleDateFormat("s").format(date))
                .replaceAll("<tt>", new SimpleDateFormat("a").format(date))
                .replaceAll("<zzz>", new SimpleDateFormat("Z").format(date))
                ;


        org.tinylog.Logger.debug( "Timestamp parser finished: " + ret);

        return ret;
    }


    /**
     * Labels the token groups. fromLabel maps a label such as "Minute" back to MINUTE and returns
     * YEAR for any label not listed.
     */
    public enum TimeField {
        YEAR("Year"),
        MONTH("Month"),
        DAY("Day"),
        HOUR("Hour"),
        MINUTE("Minute"),
        SECOND("Second"),
        OTHER("Other");

        private final String label;

        TimeField(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }


        public static TimeField fromLabel(String label) {
            for (TimeField e : TimeField.values()) {
                if (e.toString().equals(label)) {
                    return e;
                }
            }
            return YEAR;
        }
    }
}
