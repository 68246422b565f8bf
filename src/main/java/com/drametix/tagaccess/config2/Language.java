/*
 * Named default labels in four languages, each paired with a tag-operation variant; only the
 * labels are exposed, through getLabels.
 */
package com.drametix.tagaccess.config2;

public enum Language {
    EN("Default"),
    EN_TAG_OPERATION("Default - Tag Operation"),
    TW("預設"),
    TW_TAG_OPERATION("預設 - 標籤操作"),
    CN("预设"),
    CN_TAG_OPERATION("预设 - 标签操作"),
    JP("デフォルト"),
    JP_TAG_OPERATION("デフォルト設定 - タグ操作")
    ;

    private final String label;

    Language(String label){
        this.label = label;
    }

    /**
     * Builds a new array on each call, in declaration order, so index i holds the label of
     * Language.values()[i].
     */
    public static String[] getLabels() {
        String[] labels = new String[Language.values().length];
        for (int i = 0; i < Language.values().length; i++) {
            labels[i] = Language.values()[i].label;
        }
        return labels;
    }
}
