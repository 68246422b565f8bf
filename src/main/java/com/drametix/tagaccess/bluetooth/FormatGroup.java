/*
 * Holds one JSON-mapped group: a numeric type that FormatConfig matches against dealWay, an enable
 * flag, and its entries under the key "rule", kept internally as an array.
 */
package com.drametix.tagaccess.bluetooth;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormatGroup {

    private int type;
    private boolean enabled;
    private FilterConfig[] rules;

    public FormatGroup() {
        // type is -1 until set, and enabled defaults to true, so a group whose JSON omits "enable"
        // counts as enabled.
        this.type = -1;
        this.enabled = true;
        this.rules = null;
    }

    @JsonProperty("enable")
    public boolean isEnabled() {
        return enabled;
    }

    @JsonProperty("rule")
    public ArrayList<FilterConfig> getRules() {
        if( rules == null || rules.length == 0 )
            return null;

        // Like FormatConfig.getGroups, this returns null when there are no rules; otherwise it
        // returns a fresh list copied from the array.
        List list = Arrays.asList( rules );
        return new ArrayList<>( list );
    }

    @JsonProperty("type")
    public int getType() {
        return type;
    }

    @JsonProperty("enable")
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @JsonProperty("rule")
    public void setRules(ArrayList<FilterConfig> list) {
        // Null or empty input clears rules to null rather than keeping an empty array.
        if( list == null || list.size() <= 0 ) {
            this.rules = null;
        }
        else {
            this.rules = new FilterConfig[list.size()];
            for( int i = 0; i < list.size(); i++ ) {
                this.rules[i] = list.get( i );
            }
        }
    }

    @JsonProperty("type")
    public void setType(int type) {
        this.type = type;
    }
}
