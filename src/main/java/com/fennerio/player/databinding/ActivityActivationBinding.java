/*
 * Wraps the activation screen's inflated layout, exposing its root FrameLayout and eleven required
 * child views as final fields, so callers need no lookups of their own. Both inflate overloads
 * inflate the layout and hand the result to bind. bind resolves every child by id in a fixed order
 * and only then calls the private constructor. A binding therefore exists only when all eleven
 * views were found; otherwise bind throws and names the view it could not find.
 */
package com.fennerio.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fennerio.player.R;

public final class ActivityActivationBinding implements ViewBinding {
    /**
     * Root of the inflated layout, returned by getRoot. bind casts the view it receives to
     * FrameLayout, so a layout with another root type fails with a ClassCastException, and only
     * after every child lookup has succeeded.
     */
    private final FrameLayout rootView;
    public final ImageView activationStatusIcon;
    public final TextView activationStatusMessage;
    public final FrameLayout activationStatusOverlay;
    public final FrameLayout activationStatusPanel;
    public final TextView activationStatusTitle;
    public final TextView codeInput;
    public final ImageView loginBackground;
    public final TextView loginButton;
    public final TextView loginHeadline;
    public final ImageView loginLogo;
    public final TextView poweredBy;

    /**
     * Private, so instances come only from bind, which passes non-null views. Several parameters
     * share a type, so swapping two of them in the call would still compile.
     */
    private ActivityActivationBinding(FrameLayout rootView, ImageView activationStatusIcon,
            TextView activationStatusMessage, FrameLayout activationStatusOverlay, FrameLayout activationStatusPanel,
            TextView activationStatusTitle, TextView codeInput, ImageView loginBackground, TextView loginButton,
            TextView loginHeadline, ImageView loginLogo, TextView poweredBy) {
        this.rootView = rootView;
        this.activationStatusIcon = activationStatusIcon;
        this.activationStatusMessage = activationStatusMessage;
        this.activationStatusOverlay = activationStatusOverlay;
        this.activationStatusPanel = activationStatusPanel;
        this.activationStatusTitle = activationStatusTitle;
        this.codeInput = codeInput;
        this.loginBackground = loginBackground;
        this.loginButton = loginButton;
        this.loginHeadline = loginHeadline;
        this.loginLogo = loginLogo;
        this.poweredBy = poweredBy;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityActivationBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflater has no parent to build layout params from, so the root's
        // own layout attributes are not applied here.
        return inflate(inflater, null, false);
    }

    public static ActivityActivationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed for layout params, but attachment stays false so that inflate
        // returns the layout root itself rather than the parent, which is what bind needs.
        // Attaching is then done by hand, and attachToParent true with a null parent fails at
        // addView.
        View view = inflater.inflate(R.layout.activity_activation, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ActivityActivationBinding bind(View view) {
        // Lookups run alphabetically by field name. If both loginButton and poweredBy are absent,
        // only loginButton is reported and poweredBy is never checked.
        int id = R.id.activationStatusIcon;
        // Any missing view breaks out to the error below, reporting the last looked-up id.
        missing_id: {
            ImageView activationStatusIcon = ViewBindings.findChildViewById(view, id);
            if (activationStatusIcon == null) {
                break missing_id;
            }
            id = R.id.activationStatusMessage;
            TextView activationStatusMessage = ViewBindings.findChildViewById(view, id);
            if (activationStatusMessage == null) {
                break missing_id;
            }
            id = R.id.activationStatusOverlay;
            FrameLayout activationStatusOverlay = ViewBindings.findChildViewById(view, id);
            if (activationStatusOverlay == null) {
                break missing_id;
            }
            id = R.id.activationStatusPanel;
            FrameLayout activationStatusPanel = ViewBindings.findChildViewById(view, id);
            if (activationStatusPanel == null) {
                break missing_id;
            }
            id = R.id.activationStatusTitle;
            TextView activationStatusTitle = ViewBindings.findChildViewById(view, id);
            if (activationStatusTitle == null) {
                break missing_id;
            }
            id = R.id.codeInput;
            TextView codeInput = ViewBindings.findChildViewById(view, id);
            if (codeInput == null) {
                break missing_id;
            }
            id = R.id.loginBackground;
            ImageView loginBackground = ViewBindings.findChildViewById(view, id);
            if (loginBackground == null) {
                break missing_id;
            }
            id = R.id.loginButton;
            TextView loginButton = ViewBindings.findChildViewById(view, id);
            if (loginButton == null) {
                break missing_id;
            }
            id = R.id.loginHeadline;
            TextView loginHeadline = ViewBindings.findChildViewById(view, id);
            if (loginHeadline == null) {
                break missing_id;
            }
            id = R.id.loginLogo;
            ImageView loginLogo = ViewBindings.findChildViewById(view, id);
            if (loginLogo == null) {
                break missing_id;
            }
            id = R.id.poweredBy;
            TextView poweredBy = ViewBindings.findChildViewById(view, id);
            if (poweredBy == null) {
                break missing_id;
            }
            return new ActivityActivationBinding((FrameLayout) view, activationStatusIcon, activationStatusMessage,
                    activationStatusOverlay, activationStatusPanel, activationStatusTitle, codeInput, loginBackground,
                    loginButton, loginHeadline, loginLogo, poweredBy);
        }
        // getResourceName gives the package:type/entry form of the id, or throws
        // Resources.NotFoundException if these resources don't know the id.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
