/*
 * Binds the views of the search screen layout to typed, non-null fields. Both inflate methods load
 * the layout and then hand the root to bind, which can also be called on its own with an already
 * inflated root. bind fetches each view by id in a fixed order and builds the binding only if none
 * is missing; otherwise it throws a NullPointerException naming the first missing id. The
 * resulting object only holds the references.
 */
package com.fennerio.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fennerio.player.R;

/**
 * Immutable holder whose only constructor is reached from bind after every lookup has succeeded,
 * so all public fields are non-null.
 */
public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Unlike the player binding's back control, this one is a TextView, so the lookup fails with
   * ClassCastException if the layout puts an ImageButton under this id.
   */
  @NonNull
  public final TextView backButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout recentRow;

  @NonNull
  public final HorizontalScrollView recentScroll;

  @NonNull
  public final TextView recentTitle;

  @NonNull
  public final FrameLayout resultsContainer;

  @NonNull
  public final RecyclerView resultsRecycler;

  @NonNull
  public final TextView resultsTitle;

  @NonNull
  public final ImageView searchBg;

  @NonNull
  public final FrameLayout searchHeader;

  @NonNull
  public final EditText searchInput;

  /**
   * Not fetched by id; bind stores the root view here, so this and getRoot() return the same
   * FrameLayout.
   */
  @NonNull
  public final FrameLayout searchRoot;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout trendingRow;

  @NonNull
  public final HorizontalScrollView trendingScroll;

  @NonNull
  public final TextView trendingTitle;

  /**
   * Arguments are positional and several share a type such as TextView or FrameLayout, so bind's
   * call must keep this order for each view to reach its own field.
   */
  private ActivitySearchBinding(@NonNull FrameLayout rootView, @NonNull TextView backButton,
      @NonNull TextView emptyText, @NonNull LinearLayout recentRow,
      @NonNull HorizontalScrollView recentScroll, @NonNull TextView recentTitle,
      @NonNull FrameLayout resultsContainer, @NonNull RecyclerView resultsRecycler,
      @NonNull TextView resultsTitle, @NonNull ImageView searchBg,
      @NonNull FrameLayout searchHeader, @NonNull EditText searchInput,
      @NonNull FrameLayout searchRoot, @NonNull TextView title, @NonNull LinearLayout trendingRow,
      @NonNull HorizontalScrollView trendingScroll, @NonNull TextView trendingTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emptyText = emptyText;
    this.recentRow = recentRow;
    this.recentScroll = recentScroll;
    this.recentTitle = recentTitle;
    this.resultsContainer = resultsContainer;
    this.resultsRecycler = resultsRecycler;
    this.resultsTitle = resultsTitle;
    this.searchBg = searchBg;
    this.searchHeader = searchHeader;
    this.searchInput = searchInput;
    this.searchRoot = searchRoot;
    this.title = title;
    this.trendingRow = trendingRow;
    this.trendingScroll = trendingScroll;
    this.trendingTitle = trendingTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attachToRoot false so the root takes layout params from parent without being added; the
    // optional attaching follows as a separate step.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    // A null parent with attachToParent true fails here, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a FrameLayout root holding every id below; returns a binding only when all lookups
   * succeed.
   */
  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its id is reported below.
    int id;
    // id is set before each lookup, so it still holds the failing id after a break; with several
    // missing views only the first in this order is named.
    missingId: {
      id = R.id.backButton;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.recentRow;
      LinearLayout recentRow = ViewBindings.findChildViewById(rootView, id);
      if (recentRow == null) {
        break missingId;
      }

      id = R.id.recentScroll;
      HorizontalScrollView recentScroll = ViewBindings.findChildViewById(rootView, id);
      if (recentScroll == null) {
        break missingId;
      }

      id = R.id.recentTitle;
      TextView recentTitle = ViewBindings.findChildViewById(rootView, id);
      if (recentTitle == null) {
        break missingId;
      }

      id = R.id.resultsContainer;
      FrameLayout resultsContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultsContainer == null) {
        break missingId;
      }

      id = R.id.resultsRecycler;
      RecyclerView resultsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (resultsRecycler == null) {
        break missingId;
      }

      id = R.id.resultsTitle;
      TextView resultsTitle = ViewBindings.findChildViewById(rootView, id);
      if (resultsTitle == null) {
        break missingId;
      }

      id = R.id.searchBg;
      ImageView searchBg = ViewBindings.findChildViewById(rootView, id);
      if (searchBg == null) {
        break missingId;
      }

      id = R.id.searchHeader;
      FrameLayout searchHeader = ViewBindings.findChildViewById(rootView, id);
      if (searchHeader == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // Cast of the root; a non-FrameLayout root throws ClassCastException here, but only after
      // the eleven lookups above have all found their views.
      FrameLayout searchRoot = (FrameLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.trendingRow;
      LinearLayout trendingRow = ViewBindings.findChildViewById(rootView, id);
      if (trendingRow == null) {
        break missingId;
      }

      id = R.id.trendingScroll;
      HorizontalScrollView trendingScroll = ViewBindings.findChildViewById(rootView, id);
      if (trendingScroll == null) {
        break missingId;
      }

      id = R.id.trendingTitle;
      TextView trendingTitle = ViewBindings.findChildViewById(rootView, id);
      if (trendingTitle == null) {
        break missingId;
      }

      return new ActivitySearchBinding((FrameLayout) rootView, backButton, emptyText, recentRow,
          recentScroll, recentTitle, resultsContainer, resultsRecycler, resultsTitle, searchBg,
          searchHeader, searchInput, searchRoot, title, trendingRow, trendingScroll, trendingTitle);
    }
    // getResourceName gives the full package:id/entry name, so the message names the layout id
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
