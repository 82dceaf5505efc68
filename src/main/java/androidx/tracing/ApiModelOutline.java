/*
 * Static helpers that each apply one platform call or field write to the object passed in, keeping
 * no state and needing no call order; a null target throws NullPointerException.
 */
package androidx.tracing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.drawable.Drawable;

import androidx.media3.ui.DefaultTimeBar;

import com.fennerio.player.ui.ContentActivity;

import java.util.List;

public final class ApiModelOutline {
    public static Drawable getDrawable(ContentActivity activity, int resId) {
        return activity.getDrawable(resId);
    }

    /**
     * Sets an out field, which a later decode through these same options can overwrite with its
     * own result.
     */
    public static void setOutConfig(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    public static void setInPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    /**
     * The raw List type skips compile-time element checks, so callers must pass only Rect items.
     */
    public static void setSystemGestureExclusionRects(DefaultTimeBar timeBar, List rects) {
        timeBar.setSystemGestureExclusionRects(rects);
    }

    public static void setOutColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }
}
