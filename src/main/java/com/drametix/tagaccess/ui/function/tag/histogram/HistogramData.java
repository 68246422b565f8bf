package com.drametix.tagaccess.ui.function.tag.histogram;

/**
 * The signal level shown by HistogramView: a value out of a fixed number of levels, with its text.
 */
public class HistogramData {
    private final int levels;
    private int value = 0;
    private String text = "";

    public HistogramData(int levels) {
        this.levels = levels;
    }

    /**
     * A value under 1 lights no bar; one above the level count lights them all.
     */
    public void setValue(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getLevels() {
        return levels;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
