/*
 * Wraps a category item layout whose root is itself a TextView. inflate inflates the layout and
 * passes it to bind, and bind returns a binding in which the root and categoryName are the same
 * view.
 */
package com.fennerio.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fennerio.player.R;

public final class ItemVodCategoryFigmaBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView categoryName;

  private ItemVodCategoryFigmaBinding(@NonNull TextView rootView,
      @NonNull TextView categoryName) {
    this.rootView = rootView;
    this.categoryName = categoryName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVodCategoryFigmaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVodCategoryFigmaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_vod_category_figma, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVodCategoryFigmaBinding bind(@NonNull View rootView) {
    // Without this check a null rootView would pass the casts below and be stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup by id is done because the root is the name view; a root of another type throws
    // ClassCastException here.
    TextView categoryName = (TextView) rootView;

    return new ItemVodCategoryFigmaBinding((TextView) rootView, categoryName);
  }
}
