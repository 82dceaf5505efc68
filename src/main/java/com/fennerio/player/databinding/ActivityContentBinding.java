/*
 * Binds the main content screen's inflated layout and exposes its root FrameLayout plus
 * thirty-three required child views as public final fields. The children include two
 * RecyclerViews, hero images and text, a filter bar, header buttons and seven sidebar
 * button-and-label pairs. Both inflate overloads inflate the layout and pass the root to bind.
 * bind looks up each child by id in alphabetical order of field name, stops at the first one it
 * cannot find, and throws with that view's resource name. Only when every lookup succeeds does it
 * call the private constructor, so a constructed binding never holds a null view.
 */
package com.fennerio.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fennerio.player.R;

public final class ActivityContentBinding implements ViewBinding {
    /**
     * Root view returned by getRoot. Its FrameLayout type is enforced only by the cast in bind, so
     * a layout with a different root class fails there rather than at inflation.
     */
    private final FrameLayout rootView;
    /**
     * One of two independent RecyclerViews; the other is recycler. Each has its own id and its own
     * lookup, and both must be present.
     */
    public final RecyclerView categoryRecycler;
    public final TextView categoryTitle;
    public final TextView countText;
    public final TextView description;
    public final TextView emptyText;
    public final LinearLayout filterBar;
    public final HorizontalScrollView filterScroll;
    /**
     * heroBg and heroBgNext are separate ImageViews under distinct ids. Nothing in this class
     * links them, and both are required.
     */
    public final ImageView heroBg;
    public final ImageView heroBgNext;
    public final TextView heroMeta;
    public final TextView heroMoreInfoButton;
    public final TextView heroPlayButton;
    /**
     * Declared as a plain View, so any view class under this id satisfies the binding and no type
     * cast can fail for it.
     */
    public final View heroTextScrim;
    public final ImageButton profileButton;
    public final RecyclerView recycler;
    public final ImageButton searchButton;
    public final TextView sectionTitle;
    /**
     * The sidebar holds seven ImageButton fields, and each has a TextView label field with a
     * matching name. Both halves of every pair are required lookups.
     */
    public final ImageButton sideCategoriesButton;
    public final TextView sideCategoriesLabel;
    public final ImageButton sideFavoriteButton;
    public final TextView sideFavoriteLabel;
    public final ImageButton sideHomeButton;
    public final TextView sideHomeLabel;
    public final ImageButton sideLiveButton;
    public final TextView sideLiveLabel;
    public final ImageButton sideMoviesButton;
    public final TextView sideMoviesLabel;
    public final ImageButton sideSeriesButton;
    public final TextView sideSeriesLabel;
    public final ImageButton sideSettingsButton;
    public final TextView sideSettingsLabel;
    /**
     * Typed TextView despite its name. The layout element with this id must be a TextView or a
     * subclass, or bind fails with a ClassCastException.
     */
    public final TextView sortButton;
    public final TextView title;

    /**
     * Reached only from bind once all thirty-three lookups have succeeded. Most parameters share
     * the TextView or ImageButton type, so a reordered argument list still compiles and silently
     * wires the wrong view to a field. The parameter order must match the call at the end of bind.
     */
    private ActivityContentBinding(FrameLayout rootView, RecyclerView categoryRecycler, TextView categoryTitle,
            TextView countText, TextView description, TextView emptyText, LinearLayout filterBar,
            HorizontalScrollView filterScroll, ImageView heroBg, ImageView heroBgNext, TextView heroMeta,
            TextView heroMoreInfoButton, TextView heroPlayButton, View heroTextScrim, ImageButton profileButton,
            RecyclerView recycler, ImageButton searchButton, TextView sectionTitle, ImageButton sideCategoriesButton,
            TextView sideCategoriesLabel, ImageButton sideFavoriteButton, TextView sideFavoriteLabel,
            ImageButton sideHomeButton, TextView sideHomeLabel, ImageButton sideLiveButton, TextView sideLiveLabel,
            ImageButton sideMoviesButton, TextView sideMoviesLabel, ImageButton sideSeriesButton,
            TextView sideSeriesLabel, ImageButton sideSettingsButton, TextView sideSettingsLabel, TextView sortButton,
            TextView title) {
        // Fields are final and assigned once here. The same view objects stay referenced for the
        // binding's lifetime, and later changes to the layout's hierarchy are not reflected.
        this.rootView = rootView;
        this.categoryRecycler = categoryRecycler;
        this.categoryTitle = categoryTitle;
        this.countText = countText;
        this.description = description;
        this.emptyText = emptyText;
        this.filterBar = filterBar;
        this.filterScroll = filterScroll;
        this.heroBg = heroBg;
        this.heroBgNext = heroBgNext;
        this.heroMeta = heroMeta;
        this.heroMoreInfoButton = heroMoreInfoButton;
        this.heroPlayButton = heroPlayButton;
        this.heroTextScrim = heroTextScrim;
        this.profileButton = profileButton;
        this.recycler = recycler;
        this.searchButton = searchButton;
        this.sectionTitle = sectionTitle;
        this.sideCategoriesButton = sideCategoriesButton;
        this.sideCategoriesLabel = sideCategoriesLabel;
        this.sideFavoriteButton = sideFavoriteButton;
        this.sideFavoriteLabel = sideFavoriteLabel;
        this.sideHomeButton = sideHomeButton;
        this.sideHomeLabel = sideHomeLabel;
        this.sideLiveButton = sideLiveButton;
        this.sideLiveLabel = sideLiveLabel;
        this.sideMoviesButton = sideMoviesButton;
        this.sideMoviesLabel = sideMoviesLabel;
        this.sideSeriesButton = sideSeriesButton;
        this.sideSeriesLabel = sideSeriesLabel;
        this.sideSettingsButton = sideSettingsButton;
        this.sideSettingsLabel = sideSettingsLabel;
        this.sortButton = sortButton;
        this.title = title;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityContentBinding inflate(LayoutInflater inflater) {
        // A null parent and no attachment mean the root gets no layout params from any container
        // until a caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    public static ActivityContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent while keeping attachToRoot false lets the inflater build layout params
        // from the parent but still return the layout root, which bind needs. Passing the root
        // directly, not the parent, is what makes the cast in bind valid. addView then attaches it
        // explicitly, and attachToParent true with a null parent throws at addView.
        View view = inflater.inflate(R.layout.activity_content, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ActivityContentBinding bind(View view) {
        // The id variable always holds the id of the lookup in progress when the block breaks. If
        // heroMeta and title are both absent, only heroMeta is reported, because it comes first
        // alphabetically and the later lookups never run.
        int id = R.id.categoryRecycler;
        // Any missing view breaks out to the error below, reporting the last looked-up id.
        missing_id: {
            // The lookup's generic return type is inferred from this declaration. Because of
            // erasure, a view of the wrong class under this id surfaces as a ClassCastException at
            // the assignment, not as a null.
            RecyclerView categoryRecycler = ViewBindings.findChildViewById(view, id);
            if (categoryRecycler == null) {
                break missing_id;
            }
            id = R.id.categoryTitle;
            TextView categoryTitle = ViewBindings.findChildViewById(view, id);
            if (categoryTitle == null) {
                break missing_id;
            }
            id = R.id.countText;
            TextView countText = ViewBindings.findChildViewById(view, id);
            if (countText == null) {
                break missing_id;
            }
            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(view, id);
            if (description == null) {
                break missing_id;
            }
            id = R.id.emptyText;
            TextView emptyText = ViewBindings.findChildViewById(view, id);
            if (emptyText == null) {
                break missing_id;
            }
            id = R.id.filterBar;
            LinearLayout filterBar = ViewBindings.findChildViewById(view, id);
            if (filterBar == null) {
                break missing_id;
            }
            id = R.id.filterScroll;
            HorizontalScrollView filterScroll = ViewBindings.findChildViewById(view, id);
            if (filterScroll == null) {
                break missing_id;
            }
            id = R.id.heroBg;
            ImageView heroBg = ViewBindings.findChildViewById(view, id);
            if (heroBg == null) {
                break missing_id;
            }
            id = R.id.heroBgNext;
            ImageView heroBgNext = ViewBindings.findChildViewById(view, id);
            if (heroBgNext == null) {
                break missing_id;
            }
            id = R.id.heroMeta;
            TextView heroMeta = ViewBindings.findChildViewById(view, id);
            if (heroMeta == null) {
                break missing_id;
            }
            id = R.id.heroMoreInfoButton;
            TextView heroMoreInfoButton = ViewBindings.findChildViewById(view, id);
            if (heroMoreInfoButton == null) {
                break missing_id;
            }
            id = R.id.heroPlayButton;
            TextView heroPlayButton = ViewBindings.findChildViewById(view, id);
            if (heroPlayButton == null) {
                break missing_id;
            }
            id = R.id.heroTextScrim;
            // Unlike the other lookups, this one can only fail by returning null, since every view
            // is assignable to View.
            View heroTextScrim = ViewBindings.findChildViewById(view, id);
            if (heroTextScrim == null) {
                break missing_id;
            }
            id = R.id.profileButton;
            ImageButton profileButton = ViewBindings.findChildViewById(view, id);
            if (profileButton == null) {
                break missing_id;
            }
            // A separate id from categoryRecycler. If the layout gave both the same id, the lookup
            // could return the same RecyclerView for both fields.
            id = R.id.recycler;
            RecyclerView recycler = ViewBindings.findChildViewById(view, id);
            if (recycler == null) {
                break missing_id;
            }
            id = R.id.searchButton;
            ImageButton searchButton = ViewBindings.findChildViewById(view, id);
            if (searchButton == null) {
                break missing_id;
            }
            id = R.id.sectionTitle;
            TextView sectionTitle = ViewBindings.findChildViewById(view, id);
            if (sectionTitle == null) {
                break missing_id;
            }
            // From here on, the sidebar entries are checked button first, then label, for each
            // pair. A pair whose label is missing is reported by the label's name only after its
            // button was found.
            id = R.id.sideCategoriesButton;
            ImageButton sideCategoriesButton = ViewBindings.findChildViewById(view, id);
            if (sideCategoriesButton == null) {
                break missing_id;
            }
            id = R.id.sideCategoriesLabel;
            TextView sideCategoriesLabel = ViewBindings.findChildViewById(view, id);
            if (sideCategoriesLabel == null) {
                break missing_id;
            }
            id = R.id.sideFavoriteButton;
            ImageButton sideFavoriteButton = ViewBindings.findChildViewById(view, id);
            if (sideFavoriteButton == null) {
                break missing_id;
            }
            id = R.id.sideFavoriteLabel;
            TextView sideFavoriteLabel = ViewBindings.findChildViewById(view, id);
            if (sideFavoriteLabel == null) {
                break missing_id;
            }
            id = R.id.sideHomeButton;
            ImageButton sideHomeButton = ViewBindings.findChildViewById(view, id);
            if (sideHomeButton == null) {
                break missing_id;
            }
            id = R.id.sideHomeLabel;
            TextView sideHomeLabel = ViewBindings.findChildViewById(view, id);
            if (sideHomeLabel == null) {
                break missing_id;
            }
            id = R.id.sideLiveButton;
            ImageButton sideLiveButton = ViewBindings.findChildViewById(view, id);
            if (sideLiveButton == null) {
                break missing_id;
            }
            id = R.id.sideLiveLabel;
            TextView sideLiveLabel = ViewBindings.findChildViewById(view, id);
            if (sideLiveLabel == null) {
                break missing_id;
            }
            id = R.id.sideMoviesButton;
            ImageButton sideMoviesButton = ViewBindings.findChildViewById(view, id);
            if (sideMoviesButton == null) {
                break missing_id;
            }
            id = R.id.sideMoviesLabel;
            TextView sideMoviesLabel = ViewBindings.findChildViewById(view, id);
            if (sideMoviesLabel == null) {
                break missing_id;
            }
            id = R.id.sideSeriesButton;
            ImageButton sideSeriesButton = ViewBindings.findChildViewById(view, id);
            if (sideSeriesButton == null) {
                break missing_id;
            }
            id = R.id.sideSeriesLabel;
            TextView sideSeriesLabel = ViewBindings.findChildViewById(view, id);
            if (sideSeriesLabel == null) {
                break missing_id;
            }
            id = R.id.sideSettingsButton;
            ImageButton sideSettingsButton = ViewBindings.findChildViewById(view, id);
            if (sideSettingsButton == null) {
                break missing_id;
            }
            id = R.id.sideSettingsLabel;
            TextView sideSettingsLabel = ViewBindings.findChildViewById(view, id);
            if (sideSettingsLabel == null) {
                break missing_id;
            }
            id = R.id.sortButton;
            TextView sortButton = ViewBindings.findChildViewById(view, id);
            if (sortButton == null) {
                break missing_id;
            }
            // Last lookup in the order. Getting past it means all thirty-three children resolved,
            // so the constructor below receives no nulls.
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(view, id);
            if (title == null) {
                break missing_id;
            }
            // The cast runs only now. A non-FrameLayout root throws a ClassCastException here
            // rather than the missing-view error below, even though every child was found.
            return new ActivityContentBinding((FrameLayout) view, categoryRecycler, categoryTitle, countText, description,
                    emptyText, filterBar, filterScroll, heroBg, heroBgNext, heroMeta, heroMoreInfoButton, heroPlayButton,
                    heroTextScrim, profileButton, recycler, searchButton, sectionTitle, sideCategoriesButton,
                    sideCategoriesLabel, sideFavoriteButton, sideFavoriteLabel, sideHomeButton, sideHomeLabel,
                    sideLiveButton, sideLiveLabel, sideMoviesButton, sideMoviesLabel, sideSeriesButton, sideSeriesLabel,
                    sideSettingsButton, sideSettingsLabel, sortButton, title);
        }
        // Reached only by a break from the block above. getResourceName returns the
        // package:type/entry form of the id, or throws Resources.NotFoundException if the id is
        // unknown to the view's resources, which would hide the missing-view message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
