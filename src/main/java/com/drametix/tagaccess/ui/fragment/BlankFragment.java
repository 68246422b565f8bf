/*
 * Inflates the fragment_blank layout in G0 without attaching it to the parent and returns it,
 * keeping no state and handling no events.
 */
package com.drametix.tagaccess.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drametix.tagaccess.R;

public class BlankFragment extends Fragment {

    @Override
    public View G0(LayoutInflater inflater, ViewGroup parent, Bundle extras) {
        View root = inflater.inflate(R.layout.fragment_blank, parent, false);
        return root;
    }
}
