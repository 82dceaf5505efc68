package androidx.tracing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.drawable.Drawable;

import androidx.media3.ui.DefaultTimeBar;

import com.fennerio.player.ui.ContentActivity;

import java.util.List;

/**
 * Each method touches one platform member that only newer Android releases have, so callers must
 * check the SDK level first or older devices fail with a linkage error.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Drawable m(ContentActivity contentActivity, int i) {
        return contentActivity.getDrawable(i);
    }

    public static void m(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    public static void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void m(DefaultTimeBar defaultTimeBar, List list) {
        defaultTimeBar.setSystemGestureExclusionRects(list);
    }

    /**
     * Writes outColorSpace, not inPreferredColorSpace as the same-signature overload above does.
     */
    public static void m$1(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }
}
