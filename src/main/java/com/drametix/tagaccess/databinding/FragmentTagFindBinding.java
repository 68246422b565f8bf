/*
 * Binds the tag find layout, a ScrollView with an image view, a HistogramView from this app's UI
 * package and a text view, to typed fields. bind requires all three ids and throws naming the
 * first one missing.
 */
package com.drametix.tagaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.fragment.tag.histogram.HistogramView;

public final class FragmentTagFindBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView actionRun;

  /**
   * Typed as the app's own HistogramView, so the layout must declare that class for this id, or
   * the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final HistogramView histogramView;

  @NonNull
  public final TextView tagEpcF;

  private FragmentTagFindBinding(@NonNull ScrollView rootView, @NonNull ImageView actionRun,
      @NonNull HistogramView histogramView, @NonNull TextView tagEpcF) {
    this.rootView = rootView;
    this.actionRun = actionRun;
    this.histogramView = histogramView;
    this.tagEpcF = tagEpcF;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagFindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only shapes layout parameters during inflation. addView attaches the root when
   * asked and throws a NullPointerException if parent is null.
   */
  @NonNull
  public static FragmentTagFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tag_find, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagFindBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // Each failed lookup breaks out with id still set to the id just tried, so the message below
    // names that view.
    missingId: {
      id = R.id.action_run;
      ImageView actionRun = rootView.findViewById(id);
      if (actionRun == null) {
        break missingId;
      }

      id = R.id.histogram_view;
      HistogramView histogramView = rootView.findViewById(id);
      if (histogramView == null) {
        break missingId;
      }

      id = R.id.tag_epc_f;
      TextView tagEpcF = rootView.findViewById(id);
      if (tagEpcF == null) {
        break missingId;
      }

      // Built only when all three lookups return non-null.
      return new FragmentTagFindBinding((ScrollView) rootView, actionRun, histogramView, tagEpcF);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
