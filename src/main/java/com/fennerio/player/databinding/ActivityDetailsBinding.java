/*
 * Binds the views of the activity_details layout to typed final fields so callers reach each child
 * without repeated lookups. Both inflate overloads end in bind, and a caller that already holds an
 * inflated root can call bind directly. bind resolves twenty-one child views by id and builds an
 * instance only when every one is found; otherwise it throws, naming the first id it could not
 * find. Once built, the fields never change, and getRoot returns the FrameLayout under which they
 * were all found.
 */
package com.fennerio.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fennerio.player.R;

/**
 * Implementing ViewBinding lets code that accepts any binding take this one and reach its root
 * through getRoot.
 */
public final class ActivityDetailsBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot; it holds whatever view bind was
   * given, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backdrop;

  @NonNull
  public final TextView castText;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView directorText;

  /**
   * Nothing in this class sets an adapter or layout manager, so the caller must set both before
   * the list shows any item.
   */
  @NonNull
  public final RecyclerView episodesRecycler;

  @NonNull
  public final TextView episodesTitle;

  /**
   * Held as a TextView, not a Button, so only TextView methods are available on it without a cast.
   */
  @NonNull
  public final TextView favoriteButton;

  @NonNull
  public final ImageButton hideButton;

  @NonNull
  public final TextView metaText;

  @NonNull
  public final Button playButton;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final TextView ratingText;

  /**
   * This and the other five side buttons use the same ids as in ActivityLiveBinding, so both
   * screens expose matching navigation fields.
   */
  @NonNull
  public final ImageButton sideCategoriesButton;

  @NonNull
  public final ImageButton sideHomeButton;

  @NonNull
  public final ImageButton sideLiveButton;

  @NonNull
  public final ImageButton sideMoviesButton;

  @NonNull
  public final ImageButton sideSeriesButton;

  @NonNull
  public final ImageButton sideSettingsButton;

  @NonNull
  public final TextView suggestionsTitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView typeLabel;

  /**
   * Private so that every instance comes from bind, which has already checked each argument for
   * null; with ten TextView parameters, a swapped argument in bind's call would still compile but
   * store the wrong view in a field.
   */
  private ActivityDetailsBinding(@NonNull FrameLayout rootView, @NonNull ImageView backdrop,
      @NonNull TextView castText, @NonNull TextView desc, @NonNull TextView directorText,
      @NonNull RecyclerView episodesRecycler, @NonNull TextView episodesTitle,
      @NonNull TextView favoriteButton, @NonNull ImageButton hideButton,
      @NonNull TextView metaText, @NonNull Button playButton, @NonNull ImageView poster,
      @NonNull TextView ratingText, @NonNull ImageButton sideCategoriesButton,
      @NonNull ImageButton sideHomeButton, @NonNull ImageButton sideLiveButton,
      @NonNull ImageButton sideMoviesButton, @NonNull ImageButton sideSeriesButton,
      @NonNull ImageButton sideSettingsButton, @NonNull TextView suggestionsTitle,
      @NonNull TextView title, @NonNull TextView typeLabel) {
    this.rootView = rootView;
    this.backdrop = backdrop;
    this.castText = castText;
    this.desc = desc;
    this.directorText = directorText;
    this.episodesRecycler = episodesRecycler;
    this.episodesTitle = episodesTitle;
    this.favoriteButton = favoriteButton;
    this.hideButton = hideButton;
    this.metaText = metaText;
    this.playButton = playButton;
    this.poster = poster;
    this.ratingText = ratingText;
    this.sideCategoriesButton = sideCategoriesButton;
    this.sideHomeButton = sideHomeButton;
    this.sideLiveButton = sideLiveButton;
    this.sideMoviesButton = sideMoviesButton;
    this.sideSeriesButton = sideSeriesButton;
    this.sideSettingsButton = sideSettingsButton;
    this.suggestionsTitle = suggestionsTitle;
    this.title = title;
    this.typeLabel = typeLabel;
  }

  /**
   * Returns the root given to bind, never null, which is the view to place on screen or in a
   * parent.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root takes no layout params from a parent and is attached
   * nowhere.
   */
  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; passing true with a null parent makes
   * parent.addView throw NullPointerException.
   */
  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from it while
    // still returning the layout's own root, which bind needs; attaching here would return parent
    // instead.
    View root = inflater.inflate(R.layout.activity_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, the root has already been added to parent when attachToParent was true.
    return bind(root);
  }

  /**
   * Takes any view that contains these ids, not only one from inflate, but rootView must itself be
   * a FrameLayout for the cast below to succeed.
   */
  @NonNull
  public static ActivityDetailsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the return, so control falls to
    // the throw with id still holding the id being sought; if backdrop and castText are found but
    // desc is not, id is R.id.desc on exit.
    missingId: {
      id = R.id.backdrop;
      ImageView backdrop = ViewBindings.findChildViewById(rootView, id);
      if (backdrop == null) {
        break missingId;
      }

      id = R.id.castText;
      TextView castText = ViewBindings.findChildViewById(rootView, id);
      if (castText == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.directorText;
      TextView directorText = ViewBindings.findChildViewById(rootView, id);
      if (directorText == null) {
        break missingId;
      }

      id = R.id.episodesRecycler;
      RecyclerView episodesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (episodesRecycler == null) {
        break missingId;
      }

      id = R.id.episodesTitle;
      TextView episodesTitle = ViewBindings.findChildViewById(rootView, id);
      if (episodesTitle == null) {
        break missingId;
      }

      id = R.id.favoriteButton;
      TextView favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.hideButton;
      ImageButton hideButton = ViewBindings.findChildViewById(rootView, id);
      if (hideButton == null) {
        break missingId;
      }

      id = R.id.metaText;
      TextView metaText = ViewBindings.findChildViewById(rootView, id);
      if (metaText == null) {
        break missingId;
      }

      id = R.id.playButton;
      Button playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.poster;
      ImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      id = R.id.ratingText;
      TextView ratingText = ViewBindings.findChildViewById(rootView, id);
      if (ratingText == null) {
        break missingId;
      }

      id = R.id.sideCategoriesButton;
      ImageButton sideCategoriesButton = ViewBindings.findChildViewById(rootView, id);
      if (sideCategoriesButton == null) {
        break missingId;
      }

      id = R.id.sideHomeButton;
      ImageButton sideHomeButton = ViewBindings.findChildViewById(rootView, id);
      if (sideHomeButton == null) {
        break missingId;
      }

      id = R.id.sideLiveButton;
      ImageButton sideLiveButton = ViewBindings.findChildViewById(rootView, id);
      if (sideLiveButton == null) {
        break missingId;
      }

      id = R.id.sideMoviesButton;
      ImageButton sideMoviesButton = ViewBindings.findChildViewById(rootView, id);
      if (sideMoviesButton == null) {
        break missingId;
      }

      id = R.id.sideSeriesButton;
      ImageButton sideSeriesButton = ViewBindings.findChildViewById(rootView, id);
      if (sideSeriesButton == null) {
        break missingId;
      }

      id = R.id.sideSettingsButton;
      ImageButton sideSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (sideSettingsButton == null) {
        break missingId;
      }

      id = R.id.suggestionsTitle;
      TextView suggestionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.typeLabel;
      TextView typeLabel = ViewBindings.findChildViewById(rootView, id);
      if (typeLabel == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded; the FrameLayout cast runs after them,
      // so a root of another type with every child present throws ClassCastException rather than
      // the missing-view message.
      return new ActivityDetailsBinding((FrameLayout) rootView, backdrop, castText, desc,
          directorText, episodesRecycler, episodesTitle, favoriteButton, hideButton, metaText,
          playButton, poster, ratingText, sideCategoriesButton, sideHomeButton, sideLiveButton,
          sideMoviesButton, sideSeriesButton, sideSettingsButton, suggestionsTitle, title,
          typeLabel);
    }
    // Converts the numeric id to its full resource name for the message, which is why id is
    // declared outside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
