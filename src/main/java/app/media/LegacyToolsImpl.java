package app.media;

import android.content.Context;

/** The media tools on API 14 and 15. */
class LegacyToolsImpl {
    final Context context;
    /**
     * Kept with the context for the tools built from them.
     */
    final ToolProvider toolProvider;

    LegacyToolsImpl(Context context, ToolProvider toolProvider) {
        this.context = context;
        this.toolProvider = toolProvider;
    }
}
