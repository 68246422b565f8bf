/*
 * Keeps screen state in a ViewModel: the selected EPC, an access password, a concurrent map of
 * tags keyed by string, and the last used profile name. Each field has a plain getter and setter
 * with no checks.
 */
package com.drametix.tagaccess;

import androidx.lifecycle.ViewModel;

import com.drametix.tagaccess.data.Tag;

import java.util.concurrent.ConcurrentHashMap;

public class MainViewModel extends ViewModel {
    private String mSelectEpc="";
    private String mPassword="00000000";
    /**
     * setTags swaps the map reference rather than its entries, so a caller still holding the map
     * returned earlier by getTags keeps seeing the old map.
     */
    private ConcurrentHashMap<String, Tag> mTags = new ConcurrentHashMap<String, Tag>();
    private String _lastProfileName= MainActivity.DEFAULT_PROFILE_NAME;
    public String getSelectTag() {
        return mSelectEpc;
    }
    public void setSelectEpc(String tag) {
        mSelectEpc=tag;
    }

    public String getPassword() {
        return mPassword;
    }
    public void setPassword(String password) {
        this.mPassword=password;
    }

    public ConcurrentHashMap<String, Tag> getTags() {
        return mTags;
    }
    public void setTags(ConcurrentHashMap<String, Tag> tags) {
        this.mTags=tags;
    }

    public String getLastProfileName() {
        return  _lastProfileName;
    }
    public void setLastProfileName(String profileName) {
        this._lastProfileName=profileName;
    }
}
