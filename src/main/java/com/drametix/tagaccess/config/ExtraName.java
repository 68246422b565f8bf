/*
 * Defines string keys for named values, each a short case-sensitive literal that can differ from
 * its constant name.
 */
package com.drametix.tagaccess.config;

public class ExtraName
{
    public static final String Name = "name";
    public static final String Enable = "enable";
    /**
     * The value is "id", not the constant name, and Name above uses the same "name" literal as
     * JsonKey.KEY_NAME.
     */
    public static final String TargetID = "id";
    public static final String Action = "action";
    public static final String Text = "text";
    /**
     * Unlike its neighbours this key starts with a capital letter, and string keys match exactly,
     * so "battery" would be a different key.
     */
    public static final String Battery = "Battery";
    public static final String MacAddress = "address";
    public static final String ReaderStatus = "status";
    public static final String Message = "message";
    public static final String Number = "number";
    public static final String Type = "type";
    public static final String HandleMsg = "handleMsg";
    public static final String TagEPC = "tagEpc";
    public static final String Result = "result";
    public static final String ProfileType = "profileType";
    public static final String ConfigVersion = "configVersion";
    public static final String FilePath = "filePath";
    public static final String MinPower = "minPower";
    public static final String MaxPower = "maxPower";
    public static final String Title = "title";
    public static final String PackageName = "packageName";
    public static final String Passcode = "passcode";

}
