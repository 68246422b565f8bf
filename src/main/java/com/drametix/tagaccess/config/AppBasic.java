/*
 * Fixes the absolute config file path on shared storage and the current config version.
 */
package com.drametix.tagaccess.config;

public class AppBasic
{
    public static final String configPath = "/storage/emulated/0/Drametix/TagAccess/TagAccess.conf";
    public static final String CONFIG_VERSION_1 = "V1.0";
    public static final String CONFIG_VERSION = CONFIG_VERSION_1;
}
