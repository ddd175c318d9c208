/*
 * Picks a tools implementation by API level: Jelly Bean and later get ModernToolsImpl, Ice Cream
 * Sandwich gets LegacyToolsImpl, and older releases throw UnsupportedOperationException.
 */
package app.media;

import android.content.Context;

public final class MediaToolFactory {

    public static LegacyToolsImpl create(Context context, ToolProvider toolProvider) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            return new ModernToolsImpl(context, toolProvider);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new LegacyToolsImpl(context, toolProvider);
        } else {
            throw new UnsupportedOperationException();
        }
    }
}
