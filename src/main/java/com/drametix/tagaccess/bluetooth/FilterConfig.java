/*
 * Holds one filter definition that Jackson maps to and from JSON through the annotated getters and
 * setters. The rule list is stored internally as an array and handed out as a list.
 */
package com.drametix.tagaccess.bluetooth;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterConfig {


    /**
     * These defaults stay in place when the JSON omits a property: empty name and regex,
     * filterOnly and enabled both true, and no actions.
     */
    private String name = "";
    private boolean filterOnly = true;
    private String regex = "";
    private boolean enabled = true;
    private Rule[] actions = null;

    @JsonProperty("action")
    public ArrayList<Rule> getActions() {
        if(actions == null){
            return null;
        }
        return new ArrayList<>(Arrays.asList(actions));
    }


    @JsonProperty("enable")
    public boolean isEnabled() {
        return enabled;
    }

    @JsonProperty("filterOnly")
    public boolean isFilterOnly() {
        return filterOnly;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("regex")
    public String getRegex() {
        return regex;
    }

    @JsonProperty("action")
    public void setActions(List<Rule> actions) {
        if(actions != null && actions.size() > 0){
            Rule[] ruleList = new Rule[actions.size()];
            for(int x = 0; x < actions.size(); x++){
                ruleList[x] = actions.get(x);
            }
            this.actions = ruleList;
        }else{
            this.actions = null;
        }
    }

    @JsonProperty("enable")
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @JsonProperty("filterOnly")
    public void setFilterOnly(boolean filterOnly) {
        this.filterOnly = filterOnly;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("regex")
    public void setRegex(String regex) {
        this.regex = regex;
    }
}
