/*
 * Holds typed references to the episode item layout under a LinearLayout root: a number, a title,
 * a description, a duration, a play mark, a poster image, a progress bar and its text. inflate
 * inflates the layout without attaching it, adds it to parent on request, and returns the result
 * of bind. bind looks up the eight views in alphabetical id order and stops at the first missing
 * one, reporting it by resource name in a NullPointerException. Only when all eight are found does
 * it cast the root and call the private constructor.
 */
package com.fennerio.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fennerio.player.R;

public final class ItemEpisodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView episodeDescription;

  @NonNull
  public final TextView episodeDuration;

  @NonNull
  public final TextView episodeNumber;

  @NonNull
  public final TextView episodePlayMark;

  @NonNull
  public final ImageView episodePoster;

  @NonNull
  public final ProgressBar episodeProgress;

  @NonNull
  public final TextView episodeProgressText;

  @NonNull
  public final TextView episodeTitle;

  /**
   * Only bind calls this, and only after all eight lookups have returned non-null views; the
   * constructor itself checks nothing.
   */
  private ItemEpisodeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView episodeDescription, @NonNull TextView episodeDuration,
      @NonNull TextView episodeNumber, @NonNull TextView episodePlayMark,
      @NonNull ImageView episodePoster, @NonNull ProgressBar episodeProgress,
      @NonNull TextView episodeProgressText, @NonNull TextView episodeTitle) {
    this.rootView = rootView;
    this.episodeDescription = episodeDescription;
    this.episodeDuration = episodeDuration;
    this.episodeNumber = episodeNumber;
    this.episodePlayMark = episodePlayMark;
    this.episodePoster = episodePoster;
    this.episodeProgress = episodeProgress;
    this.episodeProgressText = episodeProgressText;
    this.episodeTitle = episodeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is neither attached nor given layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_episode, parent, false);
    // If attachToParent is true and parent is null, this throws NullPointerException after the
    // layout has already been inflated.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // id is updated before every lookup. If episodePoster is the first view missing, the block
      // breaks with id equal to R.id.episodePoster, and the four views found before it are
      // discarded.
      id = R.id.episodeDescription;
      TextView episodeDescription = ViewBindings.findChildViewById(rootView, id);
      if (episodeDescription == null) {
        break missingId;
      }

      id = R.id.episodeDuration;
      TextView episodeDuration = ViewBindings.findChildViewById(rootView, id);
      if (episodeDuration == null) {
        break missingId;
      }

      id = R.id.episodeNumber;
      TextView episodeNumber = ViewBindings.findChildViewById(rootView, id);
      if (episodeNumber == null) {
        break missingId;
      }

      id = R.id.episodePlayMark;
      TextView episodePlayMark = ViewBindings.findChildViewById(rootView, id);
      if (episodePlayMark == null) {
        break missingId;
      }

      id = R.id.episodePoster;
      ImageView episodePoster = ViewBindings.findChildViewById(rootView, id);
      if (episodePoster == null) {
        break missingId;
      }

      id = R.id.episodeProgress;
      ProgressBar episodeProgress = ViewBindings.findChildViewById(rootView, id);
      if (episodeProgress == null) {
        break missingId;
      }

      id = R.id.episodeProgressText;
      TextView episodeProgressText = ViewBindings.findChildViewById(rootView, id);
      if (episodeProgressText == null) {
        break missingId;
      }

      id = R.id.episodeTitle;
      TextView episodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (episodeTitle == null) {
        break missingId;
      }

      return new ItemEpisodeBinding((LinearLayout) rootView, episodeDescription, episodeDuration,
          episodeNumber, episodePlayMark, episodePoster, episodeProgress, episodeProgressText,
          episodeTitle);
    }
    // The message is the fixed prefix followed by the resource name; for example, it ends in
    // id/episodeTitle when only the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
