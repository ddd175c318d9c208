package app.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/** Theme attributes read for a context; the array resolves its own drawables. */
class ThemeTypedArrayHelper {
    final TypedArray typedArray;

    /**
     * The context is not kept; recycling the array stays with the caller.
     */
    ThemeTypedArrayHelper(Context context, TypedArray typedArray) {
        this.typedArray = typedArray;
    }

    Drawable getDrawable(int index) {
        // Null when the theme leaves the attribute at index undefined.
        return typedArray.getDrawable(index);
    }
}
