/*
 * Binds the views of the player screen layout to typed, non-null fields so screen code can use
 * them without calling findViewById itself. Callers either inflate the layout through one of the
 * inflate methods or pass an already inflated root to bind; both paths end in bind. bind fetches
 * each view by id in a fixed order and constructs the binding only after every lookup has
 * succeeded. If any view is missing, no binding is built and a NullPointerException names the
 * resource id of the first missing view. The resulting object only holds references and keeps no
 * other state.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fennerio.player.R;

import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Immutable holder of the player layout's views; its single private constructor is reached only
 * from bind, after every lookup has returned a view, so each public field is set and non-null for
 * the binding's whole lifetime.
 */
public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * The root passed to bind, already cast to FrameLayout; getRoot returns it, and playerRoot
   * refers to this same instance.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton audioButton;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton bottomNextButton;

  @NonNull
  public final ImageButton bottomPauseButton;

  @NonNull
  public final ImageButton bottomPreviousButton;

  @NonNull
  public final LinearLayout centerControls;

  @NonNull
  public final LinearLayout controlBar;

  @NonNull
  public final FrameLayout controlOverlay;

  /**
   * The binding keeps this pair of time TextViews and the pair in currentTimeText and durationText
   * as four independent views; nothing here links or updates them, so any syncing is left to the
   * caller.
   */
  @NonNull
  public final TextView currentBottomTime;

  @NonNull
  public final TextView currentTimeText;

  @NonNull
  public final TextView durationBottomTime;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView liveBadge;

  @NonNull
  public final ImageButton lockButton;

  /**
   * Typed as TextView, not Button, because that is the class the lookup is cast to; click handling
   * still works through View.setOnClickListener.
   */
  @NonNull
  public final TextView nextEpisodeCancelButton;

  @NonNull
  public final TextView nextEpisodeCountdown;

  @NonNull
  public final TextView nextEpisodeLabel;

  @NonNull
  public final TextView nextEpisodePlayButton;

  @NonNull
  public final LinearLayout nextEpisodePrompt;

  @NonNull
  public final TextView nextEpisodeStepText;

  @NonNull
  public final ImageView nextEpisodeThumb;

  @NonNull
  public final TextView nextEpisodeTitle;

  @NonNull
  public final ImageButton playPauseButton;

  @NonNull
  public final ImageView playerArtwork;

  @NonNull
  public final TextView playerMeta;

  @NonNull
  public final ImageButton playerNextButton;

  /**
   * Not fetched by id: bind assigns the root view itself here, so this and getRoot() return the
   * same object.
   */
  @NonNull
  public final FrameLayout playerRoot;

  @NonNull
  public final ImageButton playerSettingsButton;

  @NonNull
  public final ImageButton playerSubtitleIconButton;

  @NonNull
  public final LinearLayout playerTextBlock;

  @NonNull
  public final TextView playerTitle;

  /**
   * A TextView despite its name, so only TextView and View methods are available on it without a
   * cast.
   */
  @NonNull
  public final TextView playlistButton;

  @NonNull
  public final SeekBar progress;

  @NonNull
  public final ImageButton replayButton;

  @NonNull
  public final LinearLayout seekPreviewStrip;

  @NonNull
  public final TextView seekPreviewTime;

  @NonNull
  public final TextView skipIntroButton;

  @NonNull
  public final ImageButton subtitleButton;

  @NonNull
  public final LinearLayout subtitleOptions;

  @NonNull
  public final LinearLayout titleBlock;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final LinearLayout trackOptions;

  @NonNull
  public final LinearLayout trackPanel;

  /**
   * The only field typed as android.widget.Button; a view of another class under this id fails the
   * cast inside bind.
   */
  @NonNull
  public final Button trackPanelClose;

  @NonNull
  public final TextView trackPanelTitle;

  /**
   * Media3's PlayerView and libVLC's VLCVideoLayout are both required and bound together, so the
   * layout must contain both; the binding itself does not choose between them.
   */
  @NonNull
  public final PlayerView videoLayout;

  @NonNull
  public final VLCVideoLayout vlcVideoLayout;

  /**
   * Arguments are positional and many of them share a type (for example TextView or ImageButton),
   * so swapping two in bind's call would still compile but fill the wrong fields; keep this order
   * matched with that call.
   */
  private ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull ImageButton audioButton,
      @NonNull ImageButton backButton, @NonNull ImageButton bottomNextButton,
      @NonNull ImageButton bottomPauseButton, @NonNull ImageButton bottomPreviousButton,
      @NonNull LinearLayout centerControls, @NonNull LinearLayout controlBar,
      @NonNull FrameLayout controlOverlay, @NonNull TextView currentBottomTime,
      @NonNull TextView currentTimeText, @NonNull TextView durationBottomTime,
      @NonNull TextView durationText, @NonNull TextView liveBadge, @NonNull ImageButton lockButton,
      @NonNull TextView nextEpisodeCancelButton, @NonNull TextView nextEpisodeCountdown,
      @NonNull TextView nextEpisodeLabel, @NonNull TextView nextEpisodePlayButton,
      @NonNull LinearLayout nextEpisodePrompt, @NonNull TextView nextEpisodeStepText,
      @NonNull ImageView nextEpisodeThumb, @NonNull TextView nextEpisodeTitle,
      @NonNull ImageButton playPauseButton, @NonNull ImageView playerArtwork,
      @NonNull TextView playerMeta, @NonNull ImageButton playerNextButton,
      @NonNull FrameLayout playerRoot, @NonNull ImageButton playerSettingsButton,
      @NonNull ImageButton playerSubtitleIconButton, @NonNull LinearLayout playerTextBlock,
      @NonNull TextView playerTitle, @NonNull TextView playlistButton, @NonNull SeekBar progress,
      @NonNull ImageButton replayButton, @NonNull LinearLayout seekPreviewStrip,
      @NonNull TextView seekPreviewTime, @NonNull TextView skipIntroButton,
      @NonNull ImageButton subtitleButton, @NonNull LinearLayout subtitleOptions,
      @NonNull LinearLayout titleBlock, @NonNull LinearLayout topBar,
      @NonNull LinearLayout trackOptions, @NonNull LinearLayout trackPanel,
      @NonNull Button trackPanelClose, @NonNull TextView trackPanelTitle,
      @NonNull PlayerView videoLayout, @NonNull VLCVideoLayout vlcVideoLayout) {
    this.rootView = rootView;
    this.audioButton = audioButton;
    this.backButton = backButton;
    this.bottomNextButton = bottomNextButton;
    this.bottomPauseButton = bottomPauseButton;
    this.bottomPreviousButton = bottomPreviousButton;
    this.centerControls = centerControls;
    this.controlBar = controlBar;
    this.controlOverlay = controlOverlay;
    this.currentBottomTime = currentBottomTime;
    this.currentTimeText = currentTimeText;
    this.durationBottomTime = durationBottomTime;
    this.durationText = durationText;
    this.liveBadge = liveBadge;
    this.lockButton = lockButton;
    this.nextEpisodeCancelButton = nextEpisodeCancelButton;
    this.nextEpisodeCountdown = nextEpisodeCountdown;
    this.nextEpisodeLabel = nextEpisodeLabel;
    this.nextEpisodePlayButton = nextEpisodePlayButton;
    this.nextEpisodePrompt = nextEpisodePrompt;
    this.nextEpisodeStepText = nextEpisodeStepText;
    this.nextEpisodeThumb = nextEpisodeThumb;
    this.nextEpisodeTitle = nextEpisodeTitle;
    this.playPauseButton = playPauseButton;
    this.playerArtwork = playerArtwork;
    this.playerMeta = playerMeta;
    this.playerNextButton = playerNextButton;
    this.playerRoot = playerRoot;
    this.playerSettingsButton = playerSettingsButton;
    this.playerSubtitleIconButton = playerSubtitleIconButton;
    this.playerTextBlock = playerTextBlock;
    this.playerTitle = playerTitle;
    this.playlistButton = playlistButton;
    this.progress = progress;
    this.replayButton = replayButton;
    this.seekPreviewStrip = seekPreviewStrip;
    this.seekPreviewTime = seekPreviewTime;
    this.skipIntroButton = skipIntroButton;
    this.subtitleButton = subtitleButton;
    this.subtitleOptions = subtitleOptions;
    this.titleBlock = titleBlock;
    this.topBar = topBar;
    this.trackOptions = trackOptions;
    this.trackPanel = trackPanel;
    this.trackPanelClose = trackPanelClose;
    this.trackPanelTitle = trackPanelTitle;
    this.videoLayout = videoLayout;
    this.vlcVideoLayout = vlcVideoLayout;
  }

  /**
   * Returns the same FrameLayout given to bind, typed as FrameLayout rather than the plain View
   * the ViewBinding interface declares.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate with no parent and no attaching, so the root gets no layout params from a
   * parent.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the player layout and binds it; with attachToParent true the root is added to parent
   * as its last child before binding.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets LayoutInflater build the root's layout
    // params from parent, while the attaching itself happens below, so the inflated root, not the
    // parent, is what bind receives.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // attachToParent true requires a non-null parent, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation has already succeeded here, so a layout missing any required id still fails inside
    // bind.
    return bind(root);
  }

  /**
   * Wraps an existing view tree whose root is a FrameLayout; for each field it looks up one id and
   * fails on the first lookup that returns null, without building a partial binding.
   */
  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its id is reported below.
    int id;
    // id is assigned before each lookup, so after a break it holds the id that failed; when
    // several views are missing, only the first in this order is reported.
    missingId: {
      id = R.id.audioButton;
      // findChildViewById returns null when the id is absent beneath rootView; the result is cast
      // to this variable's type, so a view of another class under the id throws ClassCastException
      // here instead of returning null.
      ImageButton audioButton = ViewBindings.findChildViewById(rootView, id);
      if (audioButton == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottomNextButton;
      ImageButton bottomNextButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomNextButton == null) {
        break missingId;
      }

      id = R.id.bottomPauseButton;
      ImageButton bottomPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomPauseButton == null) {
        break missingId;
      }

      id = R.id.bottomPreviousButton;
      ImageButton bottomPreviousButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomPreviousButton == null) {
        break missingId;
      }

      id = R.id.centerControls;
      LinearLayout centerControls = ViewBindings.findChildViewById(rootView, id);
      if (centerControls == null) {
        break missingId;
      }

      id = R.id.controlBar;
      LinearLayout controlBar = ViewBindings.findChildViewById(rootView, id);
      if (controlBar == null) {
        break missingId;
      }

      id = R.id.controlOverlay;
      FrameLayout controlOverlay = ViewBindings.findChildViewById(rootView, id);
      if (controlOverlay == null) {
        break missingId;
      }

      id = R.id.currentBottomTime;
      TextView currentBottomTime = ViewBindings.findChildViewById(rootView, id);
      if (currentBottomTime == null) {
        break missingId;
      }

      id = R.id.currentTimeText;
      TextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = R.id.durationBottomTime;
      TextView durationBottomTime = ViewBindings.findChildViewById(rootView, id);
      if (durationBottomTime == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.liveBadge;
      TextView liveBadge = ViewBindings.findChildViewById(rootView, id);
      if (liveBadge == null) {
        break missingId;
      }

      id = R.id.lockButton;
      ImageButton lockButton = ViewBindings.findChildViewById(rootView, id);
      if (lockButton == null) {
        break missingId;
      }

      id = R.id.nextEpisodeCancelButton;
      TextView nextEpisodeCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisodeCancelButton == null) {
        break missingId;
      }

      id = R.id.nextEpisodeCountdown;
      TextView nextEpisodeCountdown = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisodeCountdown == null) {
        break missingId;
      }

      id = R.id.nextEpisodeLabel;
      TextView nextEpisodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisodeLabel == null) {
        break missingId;
      }

      id = R.id.nextEpisodePlayButton;
      TextView nextEpisodePlayButton = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisodePlayButton == null) {
        break missingId;
      }

      id = R.id.nextEpisodePrompt;
      LinearLayout nextEpisodePrompt = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisodePrompt == null) {
        break missingId;
      }

      id = R.id.nextEpisodeStepText;
      TextView nextEpisodeStepText = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisodeStepText == null) {
        break missingId;
      }

      id = R.id.nextEpisodeThumb;
      ImageView nextEpisodeThumb = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisodeThumb == null) {
        break missingId;
      }

      id = R.id.nextEpisodeTitle;
      TextView nextEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisodeTitle == null) {
        break missingId;
      }

      id = R.id.playPauseButton;
      ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.playerArtwork;
      ImageView playerArtwork = ViewBindings.findChildViewById(rootView, id);
      if (playerArtwork == null) {
        break missingId;
      }

      id = R.id.playerMeta;
      TextView playerMeta = ViewBindings.findChildViewById(rootView, id);
      if (playerMeta == null) {
        break missingId;
      }

      id = R.id.playerNextButton;
      ImageButton playerNextButton = ViewBindings.findChildViewById(rootView, id);
      if (playerNextButton == null) {
        break missingId;
      }

      // Cast of the root, placed between lookups; a root that is not a FrameLayout throws
      // ClassCastException here, but only once every earlier lookup has already found its view.
      FrameLayout playerRoot = (FrameLayout) rootView;

      id = R.id.playerSettingsButton;
      ImageButton playerSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (playerSettingsButton == null) {
        break missingId;
      }

      id = R.id.playerSubtitleIconButton;
      ImageButton playerSubtitleIconButton = ViewBindings.findChildViewById(rootView, id);
      if (playerSubtitleIconButton == null) {
        break missingId;
      }

      id = R.id.playerTextBlock;
      LinearLayout playerTextBlock = ViewBindings.findChildViewById(rootView, id);
      if (playerTextBlock == null) {
        break missingId;
      }

      id = R.id.playerTitle;
      TextView playerTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerTitle == null) {
        break missingId;
      }

      id = R.id.playlistButton;
      TextView playlistButton = ViewBindings.findChildViewById(rootView, id);
      if (playlistButton == null) {
        break missingId;
      }

      id = R.id.progress;
      SeekBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.replayButton;
      ImageButton replayButton = ViewBindings.findChildViewById(rootView, id);
      if (replayButton == null) {
        break missingId;
      }

      id = R.id.seekPreviewStrip;
      LinearLayout seekPreviewStrip = ViewBindings.findChildViewById(rootView, id);
      if (seekPreviewStrip == null) {
        break missingId;
      }

      id = R.id.seekPreviewTime;
      TextView seekPreviewTime = ViewBindings.findChildViewById(rootView, id);
      if (seekPreviewTime == null) {
        break missingId;
      }

      id = R.id.skipIntroButton;
      TextView skipIntroButton = ViewBindings.findChildViewById(rootView, id);
      if (skipIntroButton == null) {
        break missingId;
      }

      id = R.id.subtitleButton;
      ImageButton subtitleButton = ViewBindings.findChildViewById(rootView, id);
      if (subtitleButton == null) {
        break missingId;
      }

      id = R.id.subtitleOptions;
      LinearLayout subtitleOptions = ViewBindings.findChildViewById(rootView, id);
      if (subtitleOptions == null) {
        break missingId;
      }

      id = R.id.titleBlock;
      LinearLayout titleBlock = ViewBindings.findChildViewById(rootView, id);
      if (titleBlock == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.trackOptions;
      LinearLayout trackOptions = ViewBindings.findChildViewById(rootView, id);
      if (trackOptions == null) {
        break missingId;
      }

      id = R.id.trackPanel;
      LinearLayout trackPanel = ViewBindings.findChildViewById(rootView, id);
      if (trackPanel == null) {
        break missingId;
      }

      id = R.id.trackPanelClose;
      Button trackPanelClose = ViewBindings.findChildViewById(rootView, id);
      if (trackPanelClose == null) {
        break missingId;
      }

      id = R.id.trackPanelTitle;
      TextView trackPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (trackPanelTitle == null) {
        break missingId;
      }

      id = R.id.videoLayout;
      PlayerView videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }

      id = R.id.vlcVideoLayout;
      VLCVideoLayout vlcVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (vlcVideoLayout == null) {
        break missingId;
      }

      // Reached only when no lookup broke out, so every argument is non-null; rootView is cast
      // again for the root field and is the same object as playerRoot.
      return new ActivityPlayerBinding((FrameLayout) rootView, audioButton, backButton,
          bottomNextButton, bottomPauseButton, bottomPreviousButton, centerControls, controlBar,
          controlOverlay, currentBottomTime, currentTimeText, durationBottomTime, durationText,
          liveBadge, lockButton, nextEpisodeCancelButton, nextEpisodeCountdown, nextEpisodeLabel,
          nextEpisodePlayButton, nextEpisodePrompt, nextEpisodeStepText, nextEpisodeThumb,
          nextEpisodeTitle, playPauseButton, playerArtwork, playerMeta, playerNextButton, playerRoot,
          playerSettingsButton, playerSubtitleIconButton, playerTextBlock, playerTitle,
          playlistButton, progress, replayButton, seekPreviewStrip, seekPreviewTime, skipIntroButton,
          subtitleButton, subtitleOptions, titleBlock, topBar, trackOptions, trackPanel,
          trackPanelClose, trackPanelTitle, videoLayout, vlcVideoLayout);
    }
    // Turns the numeric id into its full resource name, in the form package:id/entry, so for a
    // missing audioButton the message ends with ":id/audioButton".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that handle only other exception types will not
    // catch a missing-view failure.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
