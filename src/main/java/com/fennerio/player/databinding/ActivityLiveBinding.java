/*
 * Collects the thirty-seven child views of the activity_live layout into typed final fields,
 * checked for presence once so later code can use them without null checks. Either inflate
 * overload inflates the layout and passes its root to bind, or a caller hands an existing root
 * straight to bind. bind looks each view up by id in alphabetical order of the id names and
 * returns an instance only if all are present; the first absent one ends the search and is named
 * in the thrown exception. The instance holds no other state, and getRoot returns the FrameLayout
 * under which every field was found.
 */
package com.fennerio.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fennerio.player.R;

/**
 * As a ViewBinding, this can be passed to code that handles any binding and needs only the root
 * from getRoot.
 */
public final class ActivityLiveBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; it is the view handed to bind, after bind casts it
   * to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * A Button, unlike the six side navigation fields, which are ImageButtons, so the two kinds
   * expose different widget methods.
   */
  @NonNull
  public final Button backButton;

  /**
   * One of two RecyclerViews here; this class sets no adapter or layout manager on either, so the
   * caller must supply both before any rows appear.
   */
  @NonNull
  public final RecyclerView categoryRecycler;

  @NonNull
  public final TextView channelCount;

  /**
   * Typed as FrameLayout rather than plain View, so callers can add, remove or stack child views
   * inside it without a cast.
   */
  @NonNull
  public final FrameLayout channelPreviewBox;

  /**
   * A LinearLayout container found by id like the leaf views, so a missing panel fails bind just
   * as a missing text would.
   */
  @NonNull
  public final LinearLayout channelPreviewPanel;

  @NonNull
  public final RecyclerView channelRecycler;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView epgInfo;

  @NonNull
  public final TextView epgTitle;

  @NonNull
  public final ImageView fullscreenChannelIcon;

  @NonNull
  public final TextView fullscreenChannelName;

  @NonNull
  public final TextView fullscreenCurrentDescription;

  @NonNull
  public final TextView fullscreenCurrentTime;

  @NonNull
  public final TextView fullscreenCurrentTitle;

  @NonNull
  public final LinearLayout fullscreenInfoBar;

  /**
   * One of three ProgressBar fields, with previewLoading and previewProgress; each is a separate
   * view, so changing one leaves the others as they are.
   */
  @NonNull
  public final ProgressBar fullscreenLoading;

  @NonNull
  public final TextView fullscreenNextTime;

  @NonNull
  public final TextView fullscreenNextTitle;

  /**
   * Like fullscreenVideoHost, channelPreviewBox and previewVideoHost, held as a FrameLayout so
   * child views can be added to it directly.
   */
  @NonNull
  public final FrameLayout fullscreenPreviewRoot;

  @NonNull
  public final TextView fullscreenTitle;

  @NonNull
  public final FrameLayout fullscreenVideoHost;

  @NonNull
  public final TextView liveClock;

  @NonNull
  public final TextView liveTitle;

  /**
   * Held as a TextView, as favoriteButton is in ActivityDetailsBinding, so only TextView methods
   * apply without a cast.
   */
  @NonNull
  public final TextView previewFavorite;

  @NonNull
  public final ImageView previewIcon;

  @NonNull
  public final ProgressBar previewLoading;

  @NonNull
  public final TextView previewName;

  @NonNull
  public final TextView previewPanelTitle;

  @NonNull
  public final ProgressBar previewProgress;

  @NonNull
  public final FrameLayout previewVideoHost;

  @NonNull
  public final TextView selectedChannel;

  /**
   * This and the other five side buttons share their ids with ActivityDetailsBinding, so code that
   * wires navigation can treat both bindings field by field in the same way.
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

  /**
   * Private, so only bind creates instances and each argument has been checked non-null first;
   * with seventeen TextView parameters, swapping two in bind's call would still compile but store
   * the wrong views, so the order here and there must match.
   */
  private ActivityLiveBinding(@NonNull FrameLayout rootView, @NonNull Button backButton,
      @NonNull RecyclerView categoryRecycler, @NonNull TextView channelCount,
      @NonNull FrameLayout channelPreviewBox, @NonNull LinearLayout channelPreviewPanel,
      @NonNull RecyclerView channelRecycler, @NonNull TextView emptyText, @NonNull TextView epgInfo,
      @NonNull TextView epgTitle, @NonNull ImageView fullscreenChannelIcon,
      @NonNull TextView fullscreenChannelName, @NonNull TextView fullscreenCurrentDescription,
      @NonNull TextView fullscreenCurrentTime, @NonNull TextView fullscreenCurrentTitle,
      @NonNull LinearLayout fullscreenInfoBar, @NonNull ProgressBar fullscreenLoading,
      @NonNull TextView fullscreenNextTime, @NonNull TextView fullscreenNextTitle,
      @NonNull FrameLayout fullscreenPreviewRoot, @NonNull TextView fullscreenTitle,
      @NonNull FrameLayout fullscreenVideoHost, @NonNull TextView liveClock,
      @NonNull TextView liveTitle, @NonNull TextView previewFavorite,
      @NonNull ImageView previewIcon, @NonNull ProgressBar previewLoading,
      @NonNull TextView previewName, @NonNull TextView previewPanelTitle,
      @NonNull ProgressBar previewProgress, @NonNull FrameLayout previewVideoHost,
      @NonNull TextView selectedChannel, @NonNull ImageButton sideCategoriesButton,
      @NonNull ImageButton sideHomeButton, @NonNull ImageButton sideLiveButton,
      @NonNull ImageButton sideMoviesButton, @NonNull ImageButton sideSeriesButton,
      @NonNull ImageButton sideSettingsButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.categoryRecycler = categoryRecycler;
    this.channelCount = channelCount;
    this.channelPreviewBox = channelPreviewBox;
    this.channelPreviewPanel = channelPreviewPanel;
    this.channelRecycler = channelRecycler;
    this.emptyText = emptyText;
    this.epgInfo = epgInfo;
    this.epgTitle = epgTitle;
    this.fullscreenChannelIcon = fullscreenChannelIcon;
    this.fullscreenChannelName = fullscreenChannelName;
    this.fullscreenCurrentDescription = fullscreenCurrentDescription;
    this.fullscreenCurrentTime = fullscreenCurrentTime;
    this.fullscreenCurrentTitle = fullscreenCurrentTitle;
    this.fullscreenInfoBar = fullscreenInfoBar;
    this.fullscreenLoading = fullscreenLoading;
    this.fullscreenNextTime = fullscreenNextTime;
    this.fullscreenNextTitle = fullscreenNextTitle;
    this.fullscreenPreviewRoot = fullscreenPreviewRoot;
    this.fullscreenTitle = fullscreenTitle;
    this.fullscreenVideoHost = fullscreenVideoHost;
    this.liveClock = liveClock;
    this.liveTitle = liveTitle;
    this.previewFavorite = previewFavorite;
    this.previewIcon = previewIcon;
    this.previewLoading = previewLoading;
    this.previewName = previewName;
    this.previewPanelTitle = previewPanelTitle;
    this.previewProgress = previewProgress;
    this.previewVideoHost = previewVideoHost;
    this.selectedChannel = selectedChannel;
    this.sideCategoriesButton = sideCategoriesButton;
    this.sideHomeButton = sideHomeButton;
    this.sideLiveButton = sideLiveButton;
    this.sideMoviesButton = sideMoviesButton;
    this.sideSeriesButton = sideSeriesButton;
    this.sideSettingsButton = sideSettingsButton;
  }

  /**
   * Returns the root bind was given, never null once an instance exists; every bound field lies
   * under this view.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is not attached
   * to anything.
   */
  @NonNull
  public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent,
   * parent.addView throws NullPointerException.
   */
  @NonNull
  public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can derive layout params from
    // it yet still return the layout's own root, which bind needs; inflating with attach true
    // would return parent instead.
    View root = inflater.inflate(R.layout.activity_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before bind runs, so if a view is missing the exception escapes with
    // the root already inside parent.
    return bind(root);
  }

  /**
   * Accepts any root that contains these ids, inflated here or elsewhere; lookups search under
   * rootView, and rootView itself must be a FrameLayout for the final cast.
   */
  @NonNull
  public static ActivityLiveBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the return and reaching the
    // throw with id set to the view just sought; if backButton and categoryRecycler are found but
    // channelCount is not, id is R.id.channelCount on exit.
    missingId: {
      // Lookups run in alphabetical order of id name, so when several views are missing the
      // message names the earliest; with both epgTitle and liveClock absent, it names epgTitle.
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.categoryRecycler;
      RecyclerView categoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecycler == null) {
        break missingId;
      }

      id = R.id.channelCount;
      TextView channelCount = ViewBindings.findChildViewById(rootView, id);
      if (channelCount == null) {
        break missingId;
      }

      id = R.id.channelPreviewBox;
      FrameLayout channelPreviewBox = ViewBindings.findChildViewById(rootView, id);
      if (channelPreviewBox == null) {
        break missingId;
      }

      id = R.id.channelPreviewPanel;
      LinearLayout channelPreviewPanel = ViewBindings.findChildViewById(rootView, id);
      if (channelPreviewPanel == null) {
        break missingId;
      }

      id = R.id.channelRecycler;
      RecyclerView channelRecycler = ViewBindings.findChildViewById(rootView, id);
      if (channelRecycler == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.epgInfo;
      TextView epgInfo = ViewBindings.findChildViewById(rootView, id);
      if (epgInfo == null) {
        break missingId;
      }

      id = R.id.epgTitle;
      TextView epgTitle = ViewBindings.findChildViewById(rootView, id);
      if (epgTitle == null) {
        break missingId;
      }

      id = R.id.fullscreenChannelIcon;
      ImageView fullscreenChannelIcon = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenChannelIcon == null) {
        break missingId;
      }

      id = R.id.fullscreenChannelName;
      TextView fullscreenChannelName = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenChannelName == null) {
        break missingId;
      }

      id = R.id.fullscreenCurrentDescription;
      TextView fullscreenCurrentDescription = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenCurrentDescription == null) {
        break missingId;
      }

      id = R.id.fullscreenCurrentTime;
      TextView fullscreenCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenCurrentTime == null) {
        break missingId;
      }

      id = R.id.fullscreenCurrentTitle;
      TextView fullscreenCurrentTitle = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenCurrentTitle == null) {
        break missingId;
      }

      id = R.id.fullscreenInfoBar;
      LinearLayout fullscreenInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenInfoBar == null) {
        break missingId;
      }

      id = R.id.fullscreenLoading;
      ProgressBar fullscreenLoading = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLoading == null) {
        break missingId;
      }

      id = R.id.fullscreenNextTime;
      TextView fullscreenNextTime = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenNextTime == null) {
        break missingId;
      }

      id = R.id.fullscreenNextTitle;
      TextView fullscreenNextTitle = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenNextTitle == null) {
        break missingId;
      }

      id = R.id.fullscreenPreviewRoot;
      FrameLayout fullscreenPreviewRoot = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenPreviewRoot == null) {
        break missingId;
      }

      id = R.id.fullscreenTitle;
      TextView fullscreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenTitle == null) {
        break missingId;
      }

      id = R.id.fullscreenVideoHost;
      FrameLayout fullscreenVideoHost = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenVideoHost == null) {
        break missingId;
      }

      id = R.id.liveClock;
      TextView liveClock = ViewBindings.findChildViewById(rootView, id);
      if (liveClock == null) {
        break missingId;
      }

      id = R.id.liveTitle;
      TextView liveTitle = ViewBindings.findChildViewById(rootView, id);
      if (liveTitle == null) {
        break missingId;
      }

      id = R.id.previewFavorite;
      TextView previewFavorite = ViewBindings.findChildViewById(rootView, id);
      if (previewFavorite == null) {
        break missingId;
      }

      id = R.id.previewIcon;
      ImageView previewIcon = ViewBindings.findChildViewById(rootView, id);
      if (previewIcon == null) {
        break missingId;
      }

      id = R.id.previewLoading;
      ProgressBar previewLoading = ViewBindings.findChildViewById(rootView, id);
      if (previewLoading == null) {
        break missingId;
      }

      id = R.id.previewName;
      TextView previewName = ViewBindings.findChildViewById(rootView, id);
      if (previewName == null) {
        break missingId;
      }

      id = R.id.previewPanelTitle;
      TextView previewPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (previewPanelTitle == null) {
        break missingId;
      }

      id = R.id.previewProgress;
      ProgressBar previewProgress = ViewBindings.findChildViewById(rootView, id);
      if (previewProgress == null) {
        break missingId;
      }

      id = R.id.previewVideoHost;
      FrameLayout previewVideoHost = ViewBindings.findChildViewById(rootView, id);
      if (previewVideoHost == null) {
        break missingId;
      }

      id = R.id.selectedChannel;
      TextView selectedChannel = ViewBindings.findChildViewById(rootView, id);
      if (selectedChannel == null) {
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

      // Reached only when all thirty-seven lookups succeeded; the cast runs after them, so a root
      // that is not a FrameLayout but holds every child throws ClassCastException instead of the
      // missing-view message.
      return new ActivityLiveBinding((FrameLayout) rootView, backButton, categoryRecycler,
          channelCount, channelPreviewBox, channelPreviewPanel, channelRecycler, emptyText, epgInfo,
          epgTitle, fullscreenChannelIcon, fullscreenChannelName, fullscreenCurrentDescription,
          fullscreenCurrentTime, fullscreenCurrentTitle, fullscreenInfoBar, fullscreenLoading,
          fullscreenNextTime, fullscreenNextTitle, fullscreenPreviewRoot, fullscreenTitle,
          fullscreenVideoHost, liveClock, liveTitle, previewFavorite, previewIcon, previewLoading,
          previewName, previewPanelTitle, previewProgress, previewVideoHost, selectedChannel,
          sideCategoriesButton, sideHomeButton, sideLiveButton, sideMoviesButton, sideSeriesButton,
          sideSettingsButton);
    }
    // Resolves the numeric id to its full resource name so the message identifies the view by
    // name; id lives outside the block for this use.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller catching that type also catches a layout that
    // lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
