/*
 * Renders tag records as text by filling a template's angle-bracket tokens. The timestamp token is
 * delegated to a TimestampFormatter built from the date format given at construction. formatAll
 * walks a record map and a timestamp map that share keys, and formats each pair into one line.
 */
package com.drametix.tagaccess.bluetooth;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class OutputFormatter {

    private final String template;
    private final TimestampFormatter formatter;

    public OutputFormatter(String template, String dateFormat) {
        this.template = template;
        this.formatter = new TimestampFormatter(dateFormat);
    }

    /**
     * Only the Timestamp, EPC, RSSI and Count tokens are filled here. These tokens contain no
     * regex metacharacters, so replaceAll matches them literally. RSSI goes through
     * String.valueOf(float), so -55 prints as "-55.0".
     */
    public String format(TagRecord record, long timestamp) {
        String ret = template.replaceAll(Placeholder.TIMESTAMP.getToken(), formatter.formatTimestamp(timestamp))
                .replaceAll(Placeholder.EPC.getToken(), record.getEpc())
                .replaceAll(Placeholder.RSSI.getToken(), String.valueOf(record.getRssi()))
                .replaceAll(Placeholder.COUNT.getToken(), String.valueOf(record.getCount()));

        return ret;
    }

    public String formatAll(
            ConcurrentHashMap<String, TagRecord> tagRecordMap,
            ConcurrentHashMap<String, Long> tagRecordTimestampMap) {

        org.tinylog.Logger.debug("OutputStringItem parserAll start");
        StringBuilder output = new StringBuilder();

        Iterator itr = tagRecordMap.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            // Keys without a timestamp are skipped, so the output holds one newline-terminated
            // line per key present in both maps, in the map's iteration order.
            if (tagRecordTimestampMap.containsKey(key) && tagRecordMap.containsKey(key)) {
                output.append(format(tagRecordMap.get(key), tagRecordTimestampMap.get(key)));
                output.append("\n");
            }
        }

        org.tinylog.Logger.debug("OutputStringItem parserAll finished");
        return output.toString();
    }

    public enum Placeholder {
        TIMESTAMP("Timestamp", "<Timestamp>"),
        EPC("EPC", "<EPC>"),
        RSSI("RSSI", "<RSSI>"),
        COUNT("Count", "<Count>"),
        GTIN("GTIN", "<GTIN>"),
        SERIAL("Serial", "<Serial>");

        private final String label;
        private final String token;

        Placeholder(String label, String token) {
            this.label = label;
            this.token = token;
        }

        @Override
        public String toString() {
            return label;
        }

        public String getToken() {
            return token;
        }

        /**
         * Matches on the display label, so "EPC" gives EPC, while an unknown label such as "Foo"
         * falls back to TIMESTAMP.
         */
        public static Placeholder fromLabel(String label) {
            for (Placeholder e : Placeholder.values()) {
                if (e.toString().equals(label)) {
                    return e;
                }
            }
            return TIMESTAMP;
        }
    }
}
