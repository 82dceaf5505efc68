/*
 * Holds typed references to the live channel item layout under a LinearLayout root: a favorite
 * marker, an icon, a name and a number. inflate inflates the layout without attaching it,
 * optionally adds it to parent, and hands it to bind. bind finds each of the four children by id
 * in a fixed order. If any is absent it throws a NullPointerException naming the first missing
 * resource; otherwise it returns a binding whose fields all point into that tree.
 */
package com.fennerio.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fennerio.player.R;

public final class ItemLiveChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView channelFavorite;

  @NonNull
  public final ImageView channelIcon;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final TextView channelNumber;

  private ItemLiveChannelBinding(@NonNull LinearLayout rootView,
      @NonNull TextView channelFavorite, @NonNull ImageView channelIcon,
      @NonNull TextView channelName, @NonNull TextView channelNumber) {
    this.rootView = rootView;
    this.channelFavorite = channelFavorite;
    this.channelIcon = channelIcon;
    this.channelName = channelName;
    this.channelNumber = channelNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLiveChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the layout root is returned and attached below only
    // when asked, so it is never added twice.
    View root = inflater.inflate(R.layout.item_live_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveChannelBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // channelFavorite is looked up first, so if it and channelName are both absent, the error
      // names channelFavorite.
      id = R.id.channelFavorite;
      TextView channelFavorite = ViewBindings.findChildViewById(rootView, id);
      if (channelFavorite == null) {
        break missingId;
      }

      id = R.id.channelIcon;
      ImageView channelIcon = ViewBindings.findChildViewById(rootView, id);
      if (channelIcon == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.channelNumber;
      TextView channelNumber = ViewBindings.findChildViewById(rootView, id);
      if (channelNumber == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new ItemLiveChannelBinding((LinearLayout) rootView, channelFavorite, channelIcon,
          channelName, channelNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
