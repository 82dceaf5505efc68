/*
 * Holds typed references to the poster item layout under a FrameLayout root: a poster image, a
 * bookmark image, a duration badge, a focus border, and a caption holding a title and meta text.
 * inflate inflates the layout, adds it to parent only on request, and hands it to bind. bind finds
 * the seven children by id in a fixed order and throws with the resource name of the first one
 * that is missing. Only a complete tree yields a binding.
 */
package com.fennerio.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fennerio.player.R;

public final class ItemPosterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bookmark;

  @NonNull
  public final LinearLayout caption;

  @NonNull
  public final TextView durationBadge;

  /**
   * Typed as a plain View, so bind accepts any view with this id; only its absence makes bind
   * fail.
   */
  @NonNull
  public final View focusBorder;

  @NonNull
  public final TextView meta;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final TextView title;

  private ItemPosterBinding(@NonNull FrameLayout rootView, @NonNull ImageView bookmark,
      @NonNull LinearLayout caption, @NonNull TextView durationBadge, @NonNull View focusBorder,
      @NonNull TextView meta, @NonNull ImageView poster, @NonNull TextView title) {
    this.rootView = rootView;
    this.bookmark = bookmark;
    this.caption = caption;
    this.durationBadge = durationBadge;
    this.focusBorder = focusBorder;
    this.meta = meta;
    this.poster = poster;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPosterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed, so the returned view is the item root; attaching happens only in the
    // addView below.
    View root = inflater.inflate(R.layout.item_poster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPosterBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // bookmark is checked first; for a tree that lacks both bookmark and title, the error names
      // bookmark.
      id = R.id.bookmark;
      ImageView bookmark = ViewBindings.findChildViewById(rootView, id);
      if (bookmark == null) {
        break missingId;
      }

      id = R.id.caption;
      LinearLayout caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.durationBadge;
      TextView durationBadge = ViewBindings.findChildViewById(rootView, id);
      if (durationBadge == null) {
        break missingId;
      }

      id = R.id.focusBorder;
      View focusBorder = ViewBindings.findChildViewById(rootView, id);
      if (focusBorder == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.poster;
      ImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root and throws ClassCastException otherwise, even though
      // all seven children were found.
      return new ItemPosterBinding((FrameLayout) rootView, bookmark, caption, durationBadge,
          focusBorder, meta, poster, title);
    }
    // Builds the message from the resource name, for example one ending in id/focusBorder when
    // that is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
