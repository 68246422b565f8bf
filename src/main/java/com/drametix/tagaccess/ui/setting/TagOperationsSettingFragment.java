/*
 * Screen for tag operation settings. It uses the same setup as the Tag Finder screen, but with a
 * ProfileAction of type TagOperation working on the baseTagOperation layout. It adds one button
 * that opens the shared action option dialog. On resume it collapses the device info view, and on
 * pause it unregisters the ProfileAction's connection receiver.
 */
package com.drametix.tagaccess.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.binding.FragmentTagOperationsSettingBinding;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.DialogHelper;
import com.drametix.tagaccess.util.TagUtils;

public class TagOperationsSettingFragment extends Fragment {

    private FragmentTagOperationsSettingBinding binding;
    private MainActivity mainActivity;
    private final int defaultValue = 1;
    private ProfileAction profileAction;

    public TagOperationsSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTagOperationsSettingBinding.inflate(inflater, container, false);

        mainActivity = (MainActivity) requireActivity();
        // Must be created in onCreateView, before onPause can run, because onPause calls it
        // without a null check.
        profileAction = new ProfileAction(this, binding.baseTagOperation.getRoot(), ProfileType.TagOperation);

        // The read/write options button opens the action option dialog through DialogHelper rather
        // than resetting anything.
        binding.actionReadWriteOptions.setOnClickListener(this::onResetClick);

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
        profileAction.unregisterConnectionReceiver();
    }

    private void onResetClick(View v) {
        // Passes the activity, null and true. The meaning of the last two arguments is set inside
        // DialogHelper.
        DialogHelper.showActionOptionDialog(mainActivity, null, true);
    }
}
