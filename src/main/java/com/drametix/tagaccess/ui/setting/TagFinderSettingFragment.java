/*
 * Screen for Tag Finder settings. Its body is a ProfileAction of type TagFinder that works on the
 * included baseTagFinder layout. The fragment itself only collapses the device info view on resume
 * and unregisters the ProfileAction's connection receiver on pause.
 */
package com.drametix.tagaccess.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.binding.TagFinderSettingBinding;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.TagUtils;

public class TagFinderSettingFragment extends Fragment {

    private MainActivity mainActivity;
    private TagFinderSettingBinding binding;
    private ProfileAction profileAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TagFinderSettingBinding.inflate(inflater, container, false);
        mainActivity = (MainActivity) requireActivity();
        // Built once per view, so it holds this fragment and its base layout for the whole life of
        // the view.
        profileAction = new ProfileAction(this, binding.baseTagFinder.getRoot(), ProfileType.TagFinder);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        TagUtils.sendExpandDeviceInfo(mainActivity, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on every pause, so this must be balanced with a registration inside
        // ProfileAction.
        profileAction.unregisterConnectionReceiver();
    }
}
