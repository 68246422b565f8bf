/*
 * Supported reader models, each with an integer code and a label equal to its name; toString
 * returns that label, which getLabels collects and fromLabel matches against.
 */
package com.drametix.tagaccess.config2;

public enum ReaderModel {
    RP902(0, "RP902"),
    HT730(1,"HT730"),
    RG768(2,"RG768"),
    RG760(3,"RG760"),
    ;

    /**
     * Labels come out in declaration order, so for the current constants index i in the array
     * equals code i.
     */
    public static String[] getLabels() {
        String[] labels = new String[ReaderModel.values().length];
        int i = 0;

        for(ReaderModel model : ReaderModel.values()) {
            labels[i++] = model.toString();
        }

        return labels;
    }

    /**
     * An unmatched code falls back to RP902 instead of throwing.
     */
    public static ReaderModel fromCode(int code) {
        ReaderModel[] values = ReaderModel.values();
        int length = values.length;

        for(int i = 0; i < length; ++i) {
            ReaderModel method = values[i];
            if (method.getCode() == code) {
                return method;
            }
        }

        return RP902;
    }

    /**
     * Matching ignores case, so "rg768" gives RG768; an unmatched or null label gives RP902.
     */
    public static ReaderModel fromLabel(String label){
        for (ReaderModel type: ReaderModel.values()) {
            if (type.toString().equalsIgnoreCase(label)){
                return type;
            }
        }
        return RP902;
    }

    private final int code;
    private final String label;

    ReaderModel(int code, String label){
        this.code = code;
        this.label = label;
    }

    public int getCode(){
        return this.code;
    }

    @Override
    public String toString() {
        return this.label;
    }

}
