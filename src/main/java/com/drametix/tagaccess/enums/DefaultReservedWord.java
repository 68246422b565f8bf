/*
 * Holds eight fixed reserved words, a plain word and a Tag Operation variant for each language
 * constant, and returns them all as a string array.
 */
package com.drametix.tagaccess.enums;

/**
 * Description the default reserved word.
 */
public enum  DefaultReservedWord {
    EN("Default"),
    EN_TAG_OPERATION("Default - Tag Operation"),
    TW("預設"),
    TW_TAG_OPERATION("預設 - 標籤操作"),
    CN("预设"),
    CN_TAG_OPERATION("预设 - 标签操作"),
    JP("デフォルト"),
    JP_TAG_OPERATION("デフォルト設定 - タグ操作")
    ;

    private final String word;
    DefaultReservedWord(String word) { this.word = word; }
    public String word() { return word; }

    /**
     * Fills one slot per constant in declaration order, so EN is at index 0 and JP_TAG_OPERATION
     * is at index 7.
     */
    public static String[] getWords(){
        String[] strings = new String[DefaultReservedWord.values().length];
        for (int i = 0; i<DefaultReservedWord.values().length; i++){
            strings[i] = DefaultReservedWord.values()[i].word;
        }
        return strings;
    }
}
