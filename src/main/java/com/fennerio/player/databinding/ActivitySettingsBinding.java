/*
 * Holds typed references to the views of the settings screen layout, with a FrameLayout as its
 * root. A caller either calls inflate, which inflates the layout and passes the new tree to bind,
 * or passes an already inflated tree to bind directly. bind looks up each of the fifteen child
 * views by id. It stops at the first absent view and throws with that view's resource name;
 * otherwise it builds the binding through the private constructor.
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

/**
 * Instances come only from bind, because the constructor is private, so every public field is
 * non-null once an instance is returned.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout appSettingsOptions;

  @NonNull
  public final TextView appSettingsTab;

  @NonNull
  public final ImageView heroBg;

  @NonNull
  public final TextView informationTab;

  @NonNull
  public final TextView languageAr;

  @NonNull
  public final TextView languageEn;

  @NonNull
  public final TextView languageFr;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView playerSettingsTab;

  @NonNull
  public final TextView settingsBody;

  @NonNull
  public final FrameLayout settingsContentPanel;

  @NonNull
  public final FrameLayout settingsNavPanel;

  @NonNull
  public final FrameLayout settingsShell;

  @NonNull
  public final TextView timeFormat12;

  @NonNull
  public final TextView timeFormat24;

  /**
   * Only stores views that bind has already checked; it does no lookups or null checks of its own.
   */
  private ActivitySettingsBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout appSettingsOptions, @NonNull TextView appSettingsTab,
      @NonNull ImageView heroBg, @NonNull TextView informationTab, @NonNull TextView languageAr,
      @NonNull TextView languageEn, @NonNull TextView languageFr, @NonNull ImageView logo,
      @NonNull TextView playerSettingsTab, @NonNull TextView settingsBody,
      @NonNull FrameLayout settingsContentPanel, @NonNull FrameLayout settingsNavPanel,
      @NonNull FrameLayout settingsShell, @NonNull TextView timeFormat12,
      @NonNull TextView timeFormat24) {
    this.rootView = rootView;
    this.appSettingsOptions = appSettingsOptions;
    this.appSettingsTab = appSettingsTab;
    this.heroBg = heroBg;
    this.informationTab = informationTab;
    this.languageAr = languageAr;
    this.languageEn = languageEn;
    this.languageFr = languageFr;
    this.logo = logo;
    this.playerSettingsTab = playerSettingsTab;
    this.settingsBody = settingsBody;
    this.settingsContentPanel = settingsContentPanel;
    this.settingsNavPanel = settingsNavPanel;
    this.settingsShell = settingsShell;
    this.timeFormat12 = timeFormat12;
    this.timeFormat24 = timeFormat24;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent and no attach, so the root gets no
    // layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attachToParent is true, so the inflater returns the layout root
    // rather than parent, and the addView below is the only attach; parent, when given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws NullPointerException
    // after inflation has already happened.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each lookup below breaks out of this block at the first absent view, which skips the
    // constructor and falls through to the error path; the lookup order only decides which id is
    // reported when several views are missing.
    missingId: {
      // id is assigned before each lookup, so after a break it still names the view that failed;
      // for example, if the first two lookups succeed and heroBg returns null, id is R.id.heroBg.
      id = R.id.appSettingsOptions;
      LinearLayout appSettingsOptions = ViewBindings.findChildViewById(rootView, id);
      if (appSettingsOptions == null) {
        break missingId;
      }

      id = R.id.appSettingsTab;
      TextView appSettingsTab = ViewBindings.findChildViewById(rootView, id);
      if (appSettingsTab == null) {
        break missingId;
      }

      id = R.id.heroBg;
      ImageView heroBg = ViewBindings.findChildViewById(rootView, id);
      if (heroBg == null) {
        break missingId;
      }

      id = R.id.informationTab;
      TextView informationTab = ViewBindings.findChildViewById(rootView, id);
      if (informationTab == null) {
        break missingId;
      }

      id = R.id.languageAr;
      TextView languageAr = ViewBindings.findChildViewById(rootView, id);
      if (languageAr == null) {
        break missingId;
      }

      id = R.id.languageEn;
      TextView languageEn = ViewBindings.findChildViewById(rootView, id);
      if (languageEn == null) {
        break missingId;
      }

      id = R.id.languageFr;
      TextView languageFr = ViewBindings.findChildViewById(rootView, id);
      if (languageFr == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.playerSettingsTab;
      TextView playerSettingsTab = ViewBindings.findChildViewById(rootView, id);
      if (playerSettingsTab == null) {
        break missingId;
      }

      id = R.id.settingsBody;
      TextView settingsBody = ViewBindings.findChildViewById(rootView, id);
      if (settingsBody == null) {
        break missingId;
      }

      id = R.id.settingsContentPanel;
      FrameLayout settingsContentPanel = ViewBindings.findChildViewById(rootView, id);
      if (settingsContentPanel == null) {
        break missingId;
      }

      id = R.id.settingsNavPanel;
      FrameLayout settingsNavPanel = ViewBindings.findChildViewById(rootView, id);
      if (settingsNavPanel == null) {
        break missingId;
      }

      id = R.id.settingsShell;
      FrameLayout settingsShell = ViewBindings.findChildViewById(rootView, id);
      if (settingsShell == null) {
        break missingId;
      }

      id = R.id.timeFormat12;
      TextView timeFormat12 = ViewBindings.findChildViewById(rootView, id);
      if (timeFormat12 == null) {
        break missingId;
      }

      id = R.id.timeFormat24;
      TextView timeFormat24 = ViewBindings.findChildViewById(rootView, id);
      if (timeFormat24 == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups return a view; the cast throws ClassCastException if
      // rootView is not a FrameLayout.
      return new ActivitySettingsBinding((FrameLayout) rootView, appSettingsOptions, appSettingsTab,
          heroBg, informationTab, languageAr, languageEn, languageFr, logo, playerSettingsTab,
          settingsBody, settingsContentPanel, settingsNavPanel, settingsShell, timeFormat12,
          timeFormat24);
    }
    // getResourceName turns the numeric id into a package:type/entry name, so a missing heroBg
    // gives a message ending in id/heroBg; an id unknown to these resources throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
