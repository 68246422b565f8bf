/*
 * Holds scanner state in a ViewModel: filter text, match field, enabled flag, mask, last scan, a
 * string list, and two concurrent maps of tag records and last-seen values. The profile value has
 * four slots chosen by reader family, and getValue and setValue both route through
 * ReaderModel.fromLabel(readerLabel), so the label must be set before a value is read or written.
 * Getters hand out the live list and maps, so callers change this state directly.
 */
package com.drametix.tagaccess;

import androidx.lifecycle.ViewModel;

import com.drametix.tagaccess.bluetooth.TagRecord;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ScanState extends ViewModel {

    private  ArrayList<String> items;

    private String filter;
    private String matchField;
    private boolean enabled;

    private String readerLabel;

    private String genericValue;

    private String ht730Value;
    private String rg768Value;
    private String rg760Value;

    private String mask;
    private String lastScan;

    /**
     * ConcurrentHashMap lets more than one thread read and update entries without external
     * locking.
     */
    private ConcurrentHashMap<String, TagRecord> tagRecords;
    private ConcurrentHashMap<String,Long> lastSeen;

    public ScanState() {
        items = new ArrayList<>();

        lastScan = "";

        mask = "00000000";

        tagRecords = new ConcurrentHashMap<>(  );
        lastSeen = new ConcurrentHashMap<>(  );

        filter = "";
        matchField = "GTIN";
        genericValue = ProfileAction.defaultProfile;
        ht730Value = ProfileAction.defaultProfile;
        rg768Value = ProfileAction.defaultProfile;
        rg760Value = ProfileAction.defaultProfile;

        readerLabel = ReaderModel.RP902.name();
        enabled = false;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public String getFilter() {
        return filter;
    }

    public String getMatchField() {
        return matchField;
    }

    public String getReaderLabel() { return readerLabel; }

    public String getValue() {

        // Labels that map to HT730, RG768 or RG760 each have their own slot; any other result of
        // fromLabel falls to genericValue.
        switch(ReaderModel.fromLabel(readerLabel)){
            case HT730:
                return ht730Value;
            case RG768:
                return rg768Value;
            case RG760:
                return rg760Value;
            default:
                return genericValue;
        }

    }

    public String getMask(){
        return mask;
    }

    public String getLastScan(){
        return lastScan;
    }

    public ConcurrentHashMap<String, TagRecord> getTagRecords(){
        return tagRecords;
    }

    public ConcurrentHashMap<String,Long> getLastSeen(){
        return lastSeen;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Resets only the four profile slots to the default; the label, filter, mask and maps keep
     * their values.
     */
    public void reload(){
        ht730Value = ProfileAction.defaultProfile;
        genericValue = ProfileAction.defaultProfile;
        rg768Value = ProfileAction.defaultProfile;
        rg760Value = ProfileAction.defaultProfile;

    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setFilter(String filter) {
        this.filter = filter;
    }
    public void setMatchField(String matchField) {
        this.matchField = matchField;
    }

    public void setReaderLabel(String readerLabel) {
        this.readerLabel = readerLabel;
    }

    /**
     * Writes only the slot of the current label: if the label maps to RG768, only rg768Value
     * changes, and a getValue after switching to an HT730 label still returns the old ht730Value.
     */
    public void setValue(String value) {
        switch (ReaderModel.fromLabel(readerLabel)){
            case HT730:
                this.ht730Value = value;
                break;

            case RG768:
                this.rg768Value = value;
                break;

            case RG760:
                this.rg760Value = value;
                break;

            default:
                this.genericValue = value;
                break;
        }
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setLastScan(String lastScan) {
        this.lastScan = lastScan;
    }

    /**
     * Replaces the map reference; maps already returned by getTagRecords keep pointing to the old
     * object.
     */
    public void setTagRecords(ConcurrentHashMap<String, TagRecord> tagRecords) {
        this.tagRecords = tagRecords;
    }

    public void setLastSeen(ConcurrentHashMap<String, Long> lastSeen) {
        this.lastSeen = lastSeen;
    }
}
