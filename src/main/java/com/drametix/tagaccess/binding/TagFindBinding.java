/*
 * Collects typed references to the ImageView, the HistogramView and the TextView of the
 * fragment_tag_find layout, under a ScrollView root. inflate inflates without attaching,
 * optionally adds the result to a parent, and delegates to bind. bind throws a
 * NullPointerException naming the first of the three ids it cannot find.
 */
package com.drametix.tagaccess.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.function.tag.histogram.HistogramView;

/**
 * Binding for the fragment_tag_find layout that provides direct references to its views.
 *
 * Use {@link #inflate} or {@link #bind} to obtain an instance.
 */
public final class TagFindBinding {
  @NonNull
  public final ImageView actionRun;

  @NonNull
  public final HistogramView histogramView;

  @NonNull
  public final TextView tagEpcF;

  @NonNull
  private final ScrollView rootView;

  private TagFindBinding(@NonNull ScrollView rootView, @NonNull ImageView actionRun,
      @NonNull HistogramView histogramView, @NonNull TextView tagEpcF) {
    this.rootView = rootView;
    this.actionRun = actionRun;
    this.histogramView = histogramView;
    this.tagEpcF = tagEpcF;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TagFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tag_find, parent, false);
    // Attaching is done before bind, so a failed lookup leaves the new view already inside parent.
    // A true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagFindBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.action_run;
      ImageView actionRun = (ImageView) rootView.findViewById(id);
      if (actionRun == null) {
        break missingId;
      }

      id = R.id.histogram_view;
      // Requires a HistogramView or subclass under histogram_view; a different view class throws
      // ClassCastException.
      HistogramView histogramView = (HistogramView) rootView.findViewById(id);
      if (histogramView == null) {
        break missingId;
      }

      id = R.id.tag_epc_f;
      TextView tagEpcF = (TextView) rootView.findViewById(id);
      if (tagEpcF == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the ScrollView cast of the root comes last.
      return new TagFindBinding((ScrollView) rootView, actionRun, histogramView, tagEpcF);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
