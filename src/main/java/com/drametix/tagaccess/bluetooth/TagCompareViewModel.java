/*
 * Tracks a GTIN check. setExpectedTag reduces a scanned barcode or typed value to the expected
 * GTIN. Each compareTag call then decodes a tag's EPC, compares its lookup key with that GTIN, and
 * updates the match or mismatch counter and the last result. Getters expose the counters and last
 * values, and reset clears all of them except the enabled flag.
 */
package com.drametix.tagaccess.bluetooth;

import androidx.lifecycle.ViewModel;

import app.rfid.EpcTag;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes in an EPC and returns True if its GTIN matches the stored one
 * <p>
 * Keeps track of the last attempted match and also the counts of matches and mismatches
 *
 */
public class TagCompareViewModel extends ViewModel {

    private boolean enabled;
    private String expectedGtin;
    private int lastResult = 0;
    private int matchCount;
    private int mismatchCount;
    private String lastInput;
    private int readCount;
    private String scannedGtin;
    private ConcurrentHashMap<Integer, ResultItem> results;
    /**
     * The result codes are instance fields. CODE_NONE and CODE_EMPTY share 0, and CODE_MISMATCH
     * and CODE_ERROR share 1, so a stored int cannot tell either pair apart.
     */
    public final int CODE_NONE = 0;
    public final int CODE_MISMATCH = 1;
    public final int CODE_MATCH = 2;
    public final int CODE_EMPTY = 0;
    public final int CODE_ERROR = 1;

    public TagCompareViewModel() {
        enabled = false;
        readCount = 0;
        matchCount = 0;
        mismatchCount = 0;
        expectedGtin = "";
        scannedGtin = "";
        lastInput = "";
        lastResult = CODE_NONE;
        results = new ConcurrentHashMap<Integer, ResultItem>();
    }

    /**
     * Returns true when the tag's lookup key equals the expected GTIN, and leaves readCount
     * unchanged. When the lookup key is empty, the localized not-SGTIN text from MainActivity's
     * resources is stored and compared instead.
     */
    public boolean compareTag(String input) {
        EpcTag tag = new EpcTag(input);
        String lookupKey = tag.getLookupKey();
        lastInput = input;
        if(lookupKey.equals("")) {
            scannedGtin = MainActivity.getInstance().getString(R.string.text_gtin_scan_tag_not_sgtin);
        }else{
            scannedGtin = lookupKey;
        }

        org.tinylog.Logger.debug("compare: " +  expectedGtin + ", " + scannedGtin);

        if (!expectedGtin.equals(scannedGtin)) {
            mismatchCount++;
            lastResult = CODE_MISMATCH;
            return false;
        } else {
            matchCount++;
            lastResult = CODE_MATCH;
            return true;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public String getExpectedGtin() {
        return expectedGtin;
    }

    public int getLastResult() {
        return lastResult;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getScannedGtin() {
        return scannedGtin;
    }

    public int getMismatchCount() {
        return mismatchCount;
    }

    public ConcurrentHashMap<Integer, ResultItem> getResults() {
        return results;
    }


    /**
     * Sums only the two counters, so 3 matches and 2 mismatches give 5 whatever readCount holds.
     */
    public int getTotalCount() {
        return matchCount + mismatchCount;
    }


    public ResultItem createResult() {
        return new ResultItem();
    }


    /**
     * Clears the results map in place, so callers still holding it from getResults see it empty.
     */
    public void reset() {
        expectedGtin = "";
        scannedGtin = "";
        lastInput = "";
        lastResult = CODE_NONE;
        readCount = 0;
        results.clear();
        matchCount = 0;
        mismatchCount = 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }

    public void setExpectedTag(String raw) {
        // raw must not be null, since its length is read first. An empty value clears the expected
        // GTIN.
        if(raw.length() == 0){
            expectedGtin = "";
            return;
        }

        // Dropping parentheses and line breaks turns "(01)09506000134352(21)ABC" into
        // "0109506000134352" followed by "21ABC". The pattern then finds it and group 1 captures
        // "09506000134352", because the serial digits may be empty.
        raw = raw.replaceAll("[()\r\n]","");
        Pattern ai = Pattern.compile("01(\\d{14})21(\\d*)");  //GS1 code
        Matcher m = ai.matcher(raw);
        if (m.find()) {
            expectedGtin = m.group(1);
        } else {
            // Input without the 01 and 21 pattern is treated as a bare GTIN and passed to
            // EpcTag.padLeft with width 14.
            expectedGtin = EpcTag.padLeft(raw, 14);
        }
    }


    public void setLastInput(String lastInput) {
        this.lastInput = lastInput;
    }

    public void setLastResult(int lastResult) {
        this.lastResult = lastResult;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setScannedGtin(String scannedEPC) {
        this.scannedGtin = scannedEPC;
    }

    public void setMismatchCount(int mismatchCount) {
        this.mismatchCount = mismatchCount;
    }

    public void setResults(ConcurrentHashMap<Integer, ResultItem> results) {
        // Stores a copy, so later changes to the caller's map are not seen here.
        this.results = new ConcurrentHashMap<>(results);
    }

    public class ResultItem {
        public String expectedGtin = "";
        public String scannedGtin = "";
        public String input = "";
        public String timestamp = "";
        public int result = 0;
    }

}
