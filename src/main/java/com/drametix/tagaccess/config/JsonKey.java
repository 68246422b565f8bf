/*
 * Defines the string keys for a JSON object's fields, from name and algorithm through timing,
 * session, power, Q bounds, target, and the tari, encoding and blf values.
 */
package com.drametix.tagaccess.config;

public class JsonKey
{
    public static final String KEY_NAME = "name";
    public static final String KEY_ALGORITHM = "algorithm";
    public static final String KEY_IDLE_TIME = "idleTime";
    public static final String KEY_INVENTORY_TIME = "inventoryTime";
    public static final String KEY_SESSION = "session";
    public static final String KEY_TOGGLE_TARGET = "toggleTarget";
    public static final String KEY_POWER = "power";
    /**
     * The three Q keys are separate fields for the minimum, maximum and starting values.
     */
    public static final String KEY_MIN_Q = "minQ";
    public static final String KEY_MAX_Q = "maxQ";
    public static final String KEY_START_Q = "startQ";
    public static final String KEY_FAST_MODE = "fastMode";
    public static final String KEY_TARGET = "target";
    public static final String KEY_TARI = "tari";
    public static final String KEY_ENCODING = "encoding";
    public static final String KEY_BLF = "blf";
}
