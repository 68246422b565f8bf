/*
 * Two output modes, each with an integer code and a display label that toString returns; lookups
 * by code or by label fall back to KeyEmulator when nothing matches.
 */
package com.drametix.tagaccess.config2;

public enum OutputMode {
    KeyEmulator(0, "Key Emulation"),
    CopyPaste(1,"Copy Paste"),
    ;

    /**
     * An unknown code, e.g. 5, yields KeyEmulator rather than an error.
     */
    public static OutputMode fromCode(int code) {
        OutputMode[] values = OutputMode.values();
        int length = values.length;

        for(int i = 0; i < length; ++i) {
            OutputMode method = values[i];
            if (method.getCode() == code) {
                return method;
            }
        }

        return KeyEmulator;
    }

    /**
     * Compares against the display label such as "Copy Paste", not the constant name, and is
     * case-sensitive; a null label matches nothing and also returns KeyEmulator.
     */
    public static OutputMode fromLabel(String label){
        for (OutputMode type: OutputMode.values()) {
            if (type.toString().equals(label)){
                return type;
            }
        }
        return KeyEmulator;
    }

    private final int code;
    private final String label;

    OutputMode(int code, String label){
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
