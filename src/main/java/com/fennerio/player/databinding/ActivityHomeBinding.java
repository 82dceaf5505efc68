/*
 * Builds and holds typed references to the views of the activity_home layout. Either inflate
 * overload creates the hierarchy and passes its root to bind, and bind can also be called directly
 * on a root that already exists. bind looks up each required child ID in a fixed order and stops
 * at the first one that is absent, throwing a NullPointerException that names it. Otherwise it
 * passes every view to the private constructor, which stores them in final fields. The root must
 * be a FrameLayout because bind casts it, and once built an instance holds no other state and
 * never changes.
 */
package com.fennerio.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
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

public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same view that was passed to bind,
   * narrowed to FrameLayout by the cast there.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public view field is assigned once in the constructor and is never null once an instance
   * exists, because bind reaches the constructor only after each lookup has returned a view. Each
   * declared type must match the view class the layout uses for that ID. findChildViewById is
   * generic, so a mismatch shows up as a ClassCastException at that assignment in bind, not as a
   * missing-view error.
   */
  @NonNull
  public final TextView accountActiveCode;

  @NonNull
  public final TextView accountDeviceId;

  @NonNull
  public final TextView accountExpiration;

  @NonNull
  public final TextView accountMac;

  @NonNull
  public final FrameLayout accountOverlay;

  @NonNull
  public final LinearLayout accountPanel;

  /**
   * Holds an ImageButton, as do btnMovies, btnSeries, logoutButton, profileIcon, refreshButton,
   * settingsButton and turnOffButton. Nothing in this class sets listeners, images or text on any
   * view, so all behavior comes from the code holding the binding.
   */
  @NonNull
  public final ImageButton btnLive;

  @NonNull
  public final ImageButton btnMovies;

  @NonNull
  public final ImageButton btnSeries;

  /**
   * A separate RecyclerView from recycler further down, found under its own ID. An adapter or
   * layout manager set on one has no effect on the other.
   */
  @NonNull
  public final RecyclerView categoryRecycler;

  @NonNull
  public final TextView categoryTitle;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView emptyText;

  /**
   * Declared as TextView, not Button, so holders get only TextView methods on it without a cast.
   * The same holds for exitConfirmButton, updateNoButton and updateYesButton.
   */
  @NonNull
  public final TextView exitCancelButton;

  @NonNull
  public final TextView exitConfirmButton;

  @NonNull
  public final FrameLayout exitOverlay;

  @NonNull
  public final LinearLayout exitPanel;

  @NonNull
  public final TextView expiryLabel;

  @NonNull
  public final TextView expiryValue;

  @NonNull
  public final ImageView heroBg;

  @NonNull
  public final LinearLayout leftRail;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageButton logoutButton;

  /**
   * The menu items logoutMenuItem, refreshMenuItem and settingsMenuItem are TextViews. Each is
   * bound separately from the ImageButton with a similar name and found under its own ID.
   */
  @NonNull
  public final TextView logoutMenuItem;

  @NonNull
  public final TextView macLabel;

  @NonNull
  public final TextView macValue;

  /**
   * The four movie suggestion cards, and the four images after them, are separate fields rather
   * than an array. Code that walks them must name all four. Adding a fifth needs a new field,
   * constructor parameter, assignment, lookup in bind and argument in the matching position.
   */
  @NonNull
  public final FrameLayout movieSuggestionCard1;

  @NonNull
  public final FrameLayout movieSuggestionCard2;

  @NonNull
  public final FrameLayout movieSuggestionCard3;

  @NonNull
  public final FrameLayout movieSuggestionCard4;

  @NonNull
  public final ImageView movieSuggestionImage1;

  @NonNull
  public final ImageView movieSuggestionImage2;

  @NonNull
  public final ImageView movieSuggestionImage3;

  @NonNull
  public final ImageView movieSuggestionImage4;

  @NonNull
  public final LinearLayout moviesSuggestionRow;

  @NonNull
  public final HorizontalScrollView moviesSuggestionScroll;

  @NonNull
  public final LinearLayout profileActions;

  @NonNull
  public final ImageButton profileIcon;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final ImageButton refreshButton;

  @NonNull
  public final TextView refreshMenuItem;

  @NonNull
  public final ImageView refreshStatusIcon;

  @NonNull
  public final FrameLayout refreshStatusOverlay;

  @NonNull
  public final FrameLayout refreshStatusPanel;

  @NonNull
  public final TextView refreshStatusTitle;

  @NonNull
  public final TextView sectionTitle;

  /**
   * Mirrors the movie suggestion fields: four series cards, then four series images, each bound to
   * its own ID.
   */
  @NonNull
  public final FrameLayout seriesSuggestionCard1;

  @NonNull
  public final FrameLayout seriesSuggestionCard2;

  @NonNull
  public final FrameLayout seriesSuggestionCard3;

  @NonNull
  public final FrameLayout seriesSuggestionCard4;

  @NonNull
  public final ImageView seriesSuggestionImage1;

  @NonNull
  public final ImageView seriesSuggestionImage2;

  @NonNull
  public final ImageView seriesSuggestionImage3;

  @NonNull
  public final ImageView seriesSuggestionImage4;

  @NonNull
  public final LinearLayout seriesSuggestionRow;

  @NonNull
  public final HorizontalScrollView seriesSuggestionScroll;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final TextView settingsMenuItem;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageButton turnOffButton;

  @NonNull
  public final LinearLayout updateButtonsRow;

  @NonNull
  public final TextView updateChangelogLine1;

  @NonNull
  public final TextView updateChangelogLine2;

  @NonNull
  public final TextView updateNoButton;

  /**
   * updateOverlay and updatePanel are FrameLayouts, while accountPanel and exitPanel are
   * LinearLayouts. Layout params for children added to a panel must match the panel's declared
   * type.
   */
  @NonNull
  public final FrameLayout updateOverlay;

  @NonNull
  public final FrameLayout updatePanel;

  @NonNull
  public final ProgressBar updateProgressBar;

  @NonNull
  public final TextView updateQuestionText;

  @NonNull
  public final TextView updateTitleText;

  @NonNull
  public final TextView updateVersionText;

  @NonNull
  public final TextView updateYesButton;

  /**
   * The only field typed as Button. It is looked up last in bind, so a layout missing it still
   * runs every other lookup before failing.
   */
  @NonNull
  public final Button watchBtn;

  /**
   * Private, so bind is the only way to create an instance. Parameters are positional and many
   * share a type, TextView above all, so two swapped arguments in the call at the end of bind
   * would still compile but bind the wrong views. Keep this parameter order, the field assignments
   * and that call in step.
   */
  private ActivityHomeBinding(@NonNull FrameLayout rootView, @NonNull TextView accountActiveCode,
      @NonNull TextView accountDeviceId, @NonNull TextView accountExpiration,
      @NonNull TextView accountMac, @NonNull FrameLayout accountOverlay,
      @NonNull LinearLayout accountPanel, @NonNull ImageButton btnLive,
      @NonNull ImageButton btnMovies, @NonNull ImageButton btnSeries,
      @NonNull RecyclerView categoryRecycler, @NonNull TextView categoryTitle,
      @NonNull TextView description, @NonNull TextView emptyText, @NonNull TextView exitCancelButton,
      @NonNull TextView exitConfirmButton, @NonNull FrameLayout exitOverlay,
      @NonNull LinearLayout exitPanel, @NonNull TextView expiryLabel, @NonNull TextView expiryValue,
      @NonNull ImageView heroBg, @NonNull LinearLayout leftRail, @NonNull ImageView logo,
      @NonNull ImageButton logoutButton, @NonNull TextView logoutMenuItem,
      @NonNull TextView macLabel, @NonNull TextView macValue,
      @NonNull FrameLayout movieSuggestionCard1, @NonNull FrameLayout movieSuggestionCard2,
      @NonNull FrameLayout movieSuggestionCard3, @NonNull FrameLayout movieSuggestionCard4,
      @NonNull ImageView movieSuggestionImage1, @NonNull ImageView movieSuggestionImage2,
      @NonNull ImageView movieSuggestionImage3, @NonNull ImageView movieSuggestionImage4,
      @NonNull LinearLayout moviesSuggestionRow,
      @NonNull HorizontalScrollView moviesSuggestionScroll,
      @NonNull LinearLayout profileActions, @NonNull ImageButton profileIcon,
      @NonNull RecyclerView recycler, @NonNull ImageButton refreshButton,
      @NonNull TextView refreshMenuItem, @NonNull ImageView refreshStatusIcon,
      @NonNull FrameLayout refreshStatusOverlay, @NonNull FrameLayout refreshStatusPanel,
      @NonNull TextView refreshStatusTitle, @NonNull TextView sectionTitle,
      @NonNull FrameLayout seriesSuggestionCard1, @NonNull FrameLayout seriesSuggestionCard2,
      @NonNull FrameLayout seriesSuggestionCard3, @NonNull FrameLayout seriesSuggestionCard4,
      @NonNull ImageView seriesSuggestionImage1, @NonNull ImageView seriesSuggestionImage2,
      @NonNull ImageView seriesSuggestionImage3, @NonNull ImageView seriesSuggestionImage4,
      @NonNull LinearLayout seriesSuggestionRow,
      @NonNull HorizontalScrollView seriesSuggestionScroll, @NonNull ImageButton settingsButton,
      @NonNull TextView settingsMenuItem, @NonNull TextView title,
      @NonNull ImageButton turnOffButton, @NonNull LinearLayout updateButtonsRow,
      @NonNull TextView updateChangelogLine1, @NonNull TextView updateChangelogLine2,
      @NonNull TextView updateNoButton, @NonNull FrameLayout updateOverlay,
      @NonNull FrameLayout updatePanel, @NonNull ProgressBar updateProgressBar,
      @NonNull TextView updateQuestionText, @NonNull TextView updateTitleText,
      @NonNull TextView updateVersionText, @NonNull TextView updateYesButton,
      @NonNull Button watchBtn) {
    // Plain reference assignments: the same view objects that live in the hierarchy are stored,
    // and none is configured or moved.
    this.rootView = rootView;
    this.accountActiveCode = accountActiveCode;
    this.accountDeviceId = accountDeviceId;
    this.accountExpiration = accountExpiration;
    this.accountMac = accountMac;
    this.accountOverlay = accountOverlay;
    this.accountPanel = accountPanel;
    this.btnLive = btnLive;
    this.btnMovies = btnMovies;
    this.btnSeries = btnSeries;
    this.categoryRecycler = categoryRecycler;
    this.categoryTitle = categoryTitle;
    this.description = description;
    this.emptyText = emptyText;
    this.exitCancelButton = exitCancelButton;
    this.exitConfirmButton = exitConfirmButton;
    this.exitOverlay = exitOverlay;
    this.exitPanel = exitPanel;
    this.expiryLabel = expiryLabel;
    this.expiryValue = expiryValue;
    this.heroBg = heroBg;
    this.leftRail = leftRail;
    this.logo = logo;
    this.logoutButton = logoutButton;
    this.logoutMenuItem = logoutMenuItem;
    this.macLabel = macLabel;
    this.macValue = macValue;
    this.movieSuggestionCard1 = movieSuggestionCard1;
    this.movieSuggestionCard2 = movieSuggestionCard2;
    this.movieSuggestionCard3 = movieSuggestionCard3;
    this.movieSuggestionCard4 = movieSuggestionCard4;
    this.movieSuggestionImage1 = movieSuggestionImage1;
    this.movieSuggestionImage2 = movieSuggestionImage2;
    this.movieSuggestionImage3 = movieSuggestionImage3;
    this.movieSuggestionImage4 = movieSuggestionImage4;
    this.moviesSuggestionRow = moviesSuggestionRow;
    this.moviesSuggestionScroll = moviesSuggestionScroll;
    this.profileActions = profileActions;
    this.profileIcon = profileIcon;
    this.recycler = recycler;
    this.refreshButton = refreshButton;
    this.refreshMenuItem = refreshMenuItem;
    this.refreshStatusIcon = refreshStatusIcon;
    this.refreshStatusOverlay = refreshStatusOverlay;
    this.refreshStatusPanel = refreshStatusPanel;
    this.refreshStatusTitle = refreshStatusTitle;
    this.sectionTitle = sectionTitle;
    this.seriesSuggestionCard1 = seriesSuggestionCard1;
    this.seriesSuggestionCard2 = seriesSuggestionCard2;
    this.seriesSuggestionCard3 = seriesSuggestionCard3;
    this.seriesSuggestionCard4 = seriesSuggestionCard4;
    this.seriesSuggestionImage1 = seriesSuggestionImage1;
    this.seriesSuggestionImage2 = seriesSuggestionImage2;
    this.seriesSuggestionImage3 = seriesSuggestionImage3;
    this.seriesSuggestionImage4 = seriesSuggestionImage4;
    this.seriesSuggestionRow = seriesSuggestionRow;
    this.seriesSuggestionScroll = seriesSuggestionScroll;
    this.settingsButton = settingsButton;
    this.settingsMenuItem = settingsMenuItem;
    this.title = title;
    this.turnOffButton = turnOffButton;
    this.updateButtonsRow = updateButtonsRow;
    this.updateChangelogLine1 = updateChangelogLine1;
    this.updateChangelogLine2 = updateChangelogLine2;
    this.updateNoButton = updateNoButton;
    this.updateOverlay = updateOverlay;
    this.updatePanel = updatePanel;
    this.updateProgressBar = updateProgressBar;
    this.updateQuestionText = updateQuestionText;
    this.updateTitleText = updateTitleText;
    this.updateVersionText = updateVersionText;
    this.updateYesButton = updateYesButton;
    this.watchBtn = watchBtn;
  }

  /**
   * Narrows ViewBinding.getRoot, which returns View, to FrameLayout, so holders can use the root's
   * FrameLayout methods without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent. With a null parent, LayoutInflater does
   * not turn the layout_ attributes of the layout's top element into layout params for the root.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false keeps the three-argument form from calling addView on the null parent.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the activity_home layout, optionally attaches it to parent, and binds the result.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent. When parent is given, it still supplies the layout params for that root, and
    // attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null, so that
      // combination needs a non-null parent.
      parent.addView(root);
    }
    // Attaching comes before bind, so if a required ID is missing, the root is already a child of
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Requires rootView to be a FrameLayout with every ID below somewhere beneath it. Lookups run in
   * the listed order and only the first missing ID is reported. For example, a layout lacking both
   * logo and watchBtn fails naming logo, because logo is checked much earlier.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that the ID being looked up when a break happens can
    // still be read by the code after the block.
    int id;
    // Each break missingId leaves this block and lands on the message building after it, while a
    // full run leaves through the return and never reaches the throw. The label and the later
    // String of the same name are in separate Java namespaces, so they do not clash.
    missingId: {
      // id is updated before each lookup, so after a break it holds the ID whose lookup returned
      // null. For a failure on the second lookup: accountActiveCode is found, id becomes
      // R.id.accountDeviceId, that lookup returns null, the break fires, and the message is built
      // from R.id.accountDeviceId.
      id = R.id.accountActiveCode;
      // findChildViewById searches the views beneath rootView, not rootView itself, and returns
      // null when none has the ID. The check that follows turns that null into a break.
      TextView accountActiveCode = ViewBindings.findChildViewById(rootView, id);
      if (accountActiveCode == null) {
        break missingId;
      }

      id = R.id.accountDeviceId;
      TextView accountDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (accountDeviceId == null) {
        break missingId;
      }

      id = R.id.accountExpiration;
      TextView accountExpiration = ViewBindings.findChildViewById(rootView, id);
      if (accountExpiration == null) {
        break missingId;
      }

      id = R.id.accountMac;
      TextView accountMac = ViewBindings.findChildViewById(rootView, id);
      if (accountMac == null) {
        break missingId;
      }

      id = R.id.accountOverlay;
      FrameLayout accountOverlay = ViewBindings.findChildViewById(rootView, id);
      if (accountOverlay == null) {
        break missingId;
      }

      id = R.id.accountPanel;
      LinearLayout accountPanel = ViewBindings.findChildViewById(rootView, id);
      if (accountPanel == null) {
        break missingId;
      }

      id = R.id.btnLive;
      ImageButton btnLive = ViewBindings.findChildViewById(rootView, id);
      if (btnLive == null) {
        break missingId;
      }

      id = R.id.btnMovies;
      ImageButton btnMovies = ViewBindings.findChildViewById(rootView, id);
      if (btnMovies == null) {
        break missingId;
      }

      id = R.id.btnSeries;
      ImageButton btnSeries = ViewBindings.findChildViewById(rootView, id);
      if (btnSeries == null) {
        break missingId;
      }

      id = R.id.categoryRecycler;
      RecyclerView categoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecycler == null) {
        break missingId;
      }

      id = R.id.categoryTitle;
      TextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.exitCancelButton;
      TextView exitCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (exitCancelButton == null) {
        break missingId;
      }

      id = R.id.exitConfirmButton;
      TextView exitConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (exitConfirmButton == null) {
        break missingId;
      }

      id = R.id.exitOverlay;
      FrameLayout exitOverlay = ViewBindings.findChildViewById(rootView, id);
      if (exitOverlay == null) {
        break missingId;
      }

      id = R.id.exitPanel;
      LinearLayout exitPanel = ViewBindings.findChildViewById(rootView, id);
      if (exitPanel == null) {
        break missingId;
      }

      id = R.id.expiryLabel;
      TextView expiryLabel = ViewBindings.findChildViewById(rootView, id);
      if (expiryLabel == null) {
        break missingId;
      }

      id = R.id.expiryValue;
      TextView expiryValue = ViewBindings.findChildViewById(rootView, id);
      if (expiryValue == null) {
        break missingId;
      }

      id = R.id.heroBg;
      ImageView heroBg = ViewBindings.findChildViewById(rootView, id);
      if (heroBg == null) {
        break missingId;
      }

      id = R.id.leftRail;
      LinearLayout leftRail = ViewBindings.findChildViewById(rootView, id);
      if (leftRail == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      ImageButton logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.logoutMenuItem;
      TextView logoutMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (logoutMenuItem == null) {
        break missingId;
      }

      id = R.id.macLabel;
      TextView macLabel = ViewBindings.findChildViewById(rootView, id);
      if (macLabel == null) {
        break missingId;
      }

      id = R.id.macValue;
      TextView macValue = ViewBindings.findChildViewById(rootView, id);
      if (macValue == null) {
        break missingId;
      }

      // All four movie cards are checked before any movie image. So if every movie image is
      // missing but the cards exist, the error names movieSuggestionImage1, the first image
      // checked.
      id = R.id.movieSuggestionCard1;
      FrameLayout movieSuggestionCard1 = ViewBindings.findChildViewById(rootView, id);
      if (movieSuggestionCard1 == null) {
        break missingId;
      }

      id = R.id.movieSuggestionCard2;
      FrameLayout movieSuggestionCard2 = ViewBindings.findChildViewById(rootView, id);
      if (movieSuggestionCard2 == null) {
        break missingId;
      }

      id = R.id.movieSuggestionCard3;
      FrameLayout movieSuggestionCard3 = ViewBindings.findChildViewById(rootView, id);
      if (movieSuggestionCard3 == null) {
        break missingId;
      }

      id = R.id.movieSuggestionCard4;
      FrameLayout movieSuggestionCard4 = ViewBindings.findChildViewById(rootView, id);
      if (movieSuggestionCard4 == null) {
        break missingId;
      }

      id = R.id.movieSuggestionImage1;
      ImageView movieSuggestionImage1 = ViewBindings.findChildViewById(rootView, id);
      if (movieSuggestionImage1 == null) {
        break missingId;
      }

      id = R.id.movieSuggestionImage2;
      ImageView movieSuggestionImage2 = ViewBindings.findChildViewById(rootView, id);
      if (movieSuggestionImage2 == null) {
        break missingId;
      }

      id = R.id.movieSuggestionImage3;
      ImageView movieSuggestionImage3 = ViewBindings.findChildViewById(rootView, id);
      if (movieSuggestionImage3 == null) {
        break missingId;
      }

      id = R.id.movieSuggestionImage4;
      ImageView movieSuggestionImage4 = ViewBindings.findChildViewById(rootView, id);
      if (movieSuggestionImage4 == null) {
        break missingId;
      }

      id = R.id.moviesSuggestionRow;
      LinearLayout moviesSuggestionRow = ViewBindings.findChildViewById(rootView, id);
      if (moviesSuggestionRow == null) {
        break missingId;
      }

      id = R.id.moviesSuggestionScroll;
      HorizontalScrollView moviesSuggestionScroll = ViewBindings.findChildViewById(rootView, id);
      if (moviesSuggestionScroll == null) {
        break missingId;
      }

      id = R.id.profileActions;
      LinearLayout profileActions = ViewBindings.findChildViewById(rootView, id);
      if (profileActions == null) {
        break missingId;
      }

      id = R.id.profileIcon;
      ImageButton profileIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileIcon == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.refreshMenuItem;
      TextView refreshMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (refreshMenuItem == null) {
        break missingId;
      }

      id = R.id.refreshStatusIcon;
      ImageView refreshStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (refreshStatusIcon == null) {
        break missingId;
      }

      id = R.id.refreshStatusOverlay;
      FrameLayout refreshStatusOverlay = ViewBindings.findChildViewById(rootView, id);
      if (refreshStatusOverlay == null) {
        break missingId;
      }

      id = R.id.refreshStatusPanel;
      FrameLayout refreshStatusPanel = ViewBindings.findChildViewById(rootView, id);
      if (refreshStatusPanel == null) {
        break missingId;
      }

      id = R.id.refreshStatusTitle;
      TextView refreshStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (refreshStatusTitle == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      id = R.id.seriesSuggestionCard1;
      FrameLayout seriesSuggestionCard1 = ViewBindings.findChildViewById(rootView, id);
      if (seriesSuggestionCard1 == null) {
        break missingId;
      }

      id = R.id.seriesSuggestionCard2;
      FrameLayout seriesSuggestionCard2 = ViewBindings.findChildViewById(rootView, id);
      if (seriesSuggestionCard2 == null) {
        break missingId;
      }

      id = R.id.seriesSuggestionCard3;
      FrameLayout seriesSuggestionCard3 = ViewBindings.findChildViewById(rootView, id);
      if (seriesSuggestionCard3 == null) {
        break missingId;
      }

      id = R.id.seriesSuggestionCard4;
      FrameLayout seriesSuggestionCard4 = ViewBindings.findChildViewById(rootView, id);
      if (seriesSuggestionCard4 == null) {
        break missingId;
      }

      id = R.id.seriesSuggestionImage1;
      ImageView seriesSuggestionImage1 = ViewBindings.findChildViewById(rootView, id);
      if (seriesSuggestionImage1 == null) {
        break missingId;
      }

      id = R.id.seriesSuggestionImage2;
      ImageView seriesSuggestionImage2 = ViewBindings.findChildViewById(rootView, id);
      if (seriesSuggestionImage2 == null) {
        break missingId;
      }

      id = R.id.seriesSuggestionImage3;
      ImageView seriesSuggestionImage3 = ViewBindings.findChildViewById(rootView, id);
      if (seriesSuggestionImage3 == null) {
        break missingId;
      }

      id = R.id.seriesSuggestionImage4;
      ImageView seriesSuggestionImage4 = ViewBindings.findChildViewById(rootView, id);
      if (seriesSuggestionImage4 == null) {
        break missingId;
      }

      id = R.id.seriesSuggestionRow;
      LinearLayout seriesSuggestionRow = ViewBindings.findChildViewById(rootView, id);
      if (seriesSuggestionRow == null) {
        break missingId;
      }

      id = R.id.seriesSuggestionScroll;
      HorizontalScrollView seriesSuggestionScroll = ViewBindings.findChildViewById(rootView, id);
      if (seriesSuggestionScroll == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.settingsMenuItem;
      TextView settingsMenuItem = ViewBindings.findChildViewById(rootView, id);
      if (settingsMenuItem == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.turnOffButton;
      ImageButton turnOffButton = ViewBindings.findChildViewById(rootView, id);
      if (turnOffButton == null) {
        break missingId;
      }

      id = R.id.updateButtonsRow;
      LinearLayout updateButtonsRow = ViewBindings.findChildViewById(rootView, id);
      if (updateButtonsRow == null) {
        break missingId;
      }

      id = R.id.updateChangelogLine1;
      TextView updateChangelogLine1 = ViewBindings.findChildViewById(rootView, id);
      if (updateChangelogLine1 == null) {
        break missingId;
      }

      id = R.id.updateChangelogLine2;
      TextView updateChangelogLine2 = ViewBindings.findChildViewById(rootView, id);
      if (updateChangelogLine2 == null) {
        break missingId;
      }

      id = R.id.updateNoButton;
      TextView updateNoButton = ViewBindings.findChildViewById(rootView, id);
      if (updateNoButton == null) {
        break missingId;
      }

      id = R.id.updateOverlay;
      FrameLayout updateOverlay = ViewBindings.findChildViewById(rootView, id);
      if (updateOverlay == null) {
        break missingId;
      }

      id = R.id.updatePanel;
      FrameLayout updatePanel = ViewBindings.findChildViewById(rootView, id);
      if (updatePanel == null) {
        break missingId;
      }

      id = R.id.updateProgressBar;
      ProgressBar updateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressBar == null) {
        break missingId;
      }

      id = R.id.updateQuestionText;
      TextView updateQuestionText = ViewBindings.findChildViewById(rootView, id);
      if (updateQuestionText == null) {
        break missingId;
      }

      id = R.id.updateTitleText;
      TextView updateTitleText = ViewBindings.findChildViewById(rootView, id);
      if (updateTitleText == null) {
        break missingId;
      }

      id = R.id.updateVersionText;
      TextView updateVersionText = ViewBindings.findChildViewById(rootView, id);
      if (updateVersionText == null) {
        break missingId;
      }

      id = R.id.updateYesButton;
      TextView updateYesButton = ViewBindings.findChildViewById(rootView, id);
      if (updateYesButton == null) {
        break missingId;
      }

      // Last lookup. Getting past this check means every view argument to the constructor is
      // non-null.
      id = R.id.watchBtn;
      Button watchBtn = ViewBindings.findChildViewById(rootView, id);
      if (watchBtn == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after every lookup succeeds. A root of another type that
      // contains every ID therefore fails here with a ClassCastException rather than the
      // missing-view error.
      return new ActivityHomeBinding((FrameLayout) rootView, accountActiveCode, accountDeviceId,
          accountExpiration, accountMac, accountOverlay, accountPanel, btnLive, btnMovies,
          btnSeries, categoryRecycler, categoryTitle, description, emptyText, exitCancelButton,
          exitConfirmButton, exitOverlay, exitPanel, expiryLabel, expiryValue, heroBg, leftRail,
          logo, logoutButton, logoutMenuItem, macLabel, macValue, movieSuggestionCard1,
          movieSuggestionCard2, movieSuggestionCard3, movieSuggestionCard4, movieSuggestionImage1,
          movieSuggestionImage2, movieSuggestionImage3, movieSuggestionImage4, moviesSuggestionRow,
          moviesSuggestionScroll, profileActions, profileIcon, recycler, refreshButton,
          refreshMenuItem, refreshStatusIcon, refreshStatusOverlay, refreshStatusPanel,
          refreshStatusTitle, sectionTitle, seriesSuggestionCard1, seriesSuggestionCard2,
          seriesSuggestionCard3, seriesSuggestionCard4, seriesSuggestionImage1,
          seriesSuggestionImage2, seriesSuggestionImage3, seriesSuggestionImage4, seriesSuggestionRow,
          seriesSuggestionScroll, settingsButton, settingsMenuItem, title, turnOffButton,
          updateButtonsRow, updateChangelogLine1, updateChangelogLine2, updateNoButton,
          updateOverlay, updatePanel, updateProgressBar, updateQuestionText, updateTitleText,
          updateVersionText, updateYesButton, watchBtn);
    }
    // getResourceName yields "package:type/entry". If the watchBtn lookup fails, for example, the
    // message ends in "com.fennerio.player:id/watchBtn".
    String missingId = rootView.getResources().getResourceName(id);
    // The labeled block is left early only by a break, so this line runs only when a lookup has
    // returned null. The message joins a fixed prefix with the resource name of that ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
