/*
 * Keeps the format groups read from the JSON key "formatting" and looks up entries by group type.
 * findRules returns the rule list of the first group whose type equals dealWay. findRule then
 * picks one entry from that list by position and returns its actions. Groups are stored as an
 * array, and the accessors copy to and from ArrayList, treating an empty list as null.
 */
package com.drametix.tagaccess.bluetooth;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormatConfig  {

    private FormatGroup[] groups;

    public FormatConfig() {
        groups = null;
    }

    /**
     * batchSize acts as a zero-based index into the matched list: with 3 entries, batchSize 2
     * returns the third entry's actions and batchSize 3 returns null.
     */
    public ArrayList<Rule> findRule(int dealWay, int batchSize) {
        ArrayList<FilterConfig> rules = findRules(dealWay);
        if( rules == null )
            return null;

        int size = rules.size();
        if( size < 1 )
            return null;

        if( size > batchSize )
            return rules.get(batchSize).getActions();
        else {
            return null;
        }
    }

    @JsonProperty("formatting")
    public ArrayList<FormatGroup> getGroups() {
        if( groups == null || groups.length == 0 )
            return null;

        // Returns a new ArrayList copied from the array, so changes to the returned list leave the
        // stored groups untouched.
        List list = Arrays.asList( groups );
        return new ArrayList<>( list );
    }

    public ArrayList<FilterConfig> findRules(int dealWay) {
        int length;

        if (this.groups == null) {
            return null;
        } else {
            length = this.groups.length;
            if (length < 1) {
                return null;
            } else {
                // First match wins, so a later group with the same type is never returned.
                for (FormatGroup localFilterGroup : this.groups) {
                    if (localFilterGroup.getType() == dealWay) {
                        return localFilterGroup.getRules();
                    }
                }
                return null;
            }
        }
    }

    @JsonProperty("formatting")
    public void setGroups(ArrayList<FormatGroup> list) {
        // A null or empty list is stored as null, so an empty "formatting" list reads back as
        // null, not as an empty list.
        if( list == null || list.size() <= 0 ) {
            this.groups = null;
        }
        else {
            this.groups = new FormatGroup[list.size()];
            for( int i = 0; i < list.size(); i++ ) {
                this.groups[i] = list.get( i );
            }
        }
    }
}
