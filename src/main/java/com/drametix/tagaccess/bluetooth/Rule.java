/*
 * A plain bean for one formatting entry, mapped to JSON keys through paired @JsonProperty getters
 * and setters so that reading and writing use the same names.
 */
package com.drametix.tagaccess.bluetooth;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Rule {

    /**
     * Mapped to the JSON key "do" rather than "action".
     */
    private String action;
    private int index;
    private String content;
    private boolean enabled;
    private int length;
    private int symbolCase;
    private String regexReplace;

    /**
     * Values absent from the JSON keep these defaults: -1 for the ints, null for the strings, and
     * false for enabled. So a rule without "enable" stays disabled, unlike FormatGroup, which
     * defaults to enabled.
     */
    public Rule() {
        this.action = null;
        this.index = -1;
        this.content = null;
        this.enabled = false;
        this.length = -1;
        this.symbolCase = -1;
        this.regexReplace = null;
    }

    @JsonProperty("do")
    public String getAction() {
        return action;
    }

    @JsonProperty("content")
    public String getContent() {
        return content;
    }

    @JsonProperty("enable")
    public boolean isEnabled() {
        return enabled;
    }

    @JsonProperty("index")
    public int getIndex() {
        return index;
    }

    @JsonProperty("length")
    public int getLength() {
        return length;
    }

    @JsonProperty("regexReplace")
    public String getRegexReplace() {
        return regexReplace;
    }

    @JsonProperty("symbolCase")
    public int getSymbolCase() {
        return symbolCase;
    }

    @JsonProperty("do")
    public void setAction(String action) {
        this.action = action;
    }

    @JsonProperty("content")
    public void setContent(String content) {
        this.content = content;
    }

    @JsonProperty("enable")
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @JsonProperty("index")
    public void setIndex(int index) {
        this.index = index;
    }

    @JsonProperty("length")
    public void setLength(int length) {
        this.length = length;
    }

    @JsonProperty("regexReplace")
    public void setRegexReplace(String regexReplace) {
        this.regexReplace = regexReplace;
    }

    @JsonProperty("symbolCase")
    public void setSymbolCase(int symbolCase) {
        this.symbolCase = symbolCase;
    }
}
