/*
 * Holds typed references to a content section layout made of a title TextView and a RecyclerView
 * under a LinearLayout root. A caller may inflate the layout here or bind an existing tree. In
 * both cases bind checks that sectionRecycler and sectionTitle are present, and if either is
 * missing it throws with that id's resource name.
 */
package com.fennerio.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fennerio.player.R;

public final class ItemContentSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView sectionRecycler;

  @NonNull
  public final TextView sectionTitle;

  private ItemContentSectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView sectionRecycler, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionRecycler = sectionRecycler;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContentSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContentSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false; when a parent is given, it supplies
    // the root's layout params without attaching the root during inflation.
    View root = inflater.inflate(R.layout.item_content_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContentSectionBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // sectionRecycler is checked first, so a tree that is missing both views reports
      // sectionRecycler.
      id = R.id.sectionRecycler;
      RecyclerView sectionRecycler = ViewBindings.findChildViewById(rootView, id);
      if (sectionRecycler == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      return new ItemContentSectionBinding((LinearLayout) rootView, sectionRecycler, sectionTitle);
    }
    // Reached only through a break; id still holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
