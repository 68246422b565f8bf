/*
 * Lists the screens that each keep their own current reader profile per reader model.
 */
package com.drametix.tagaccess.ui.setting.profile;

public enum ProfileType {
    Inventory(0),
    DataWedge(1),
    TagOperation(2),
    TagFinder(3),
    InventoryGtin(4),
    ScanMatchGtin(5);

    private final int code;

    ProfileType(int code) {
        this.code = code;
    }
}
