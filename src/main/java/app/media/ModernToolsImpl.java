package app.media;

import android.content.Context;

/** The media tools on API 16 and above. */
class ModernToolsImpl extends LegacyToolsImpl {
    /**
     * Both values are kept by the legacy constructor.
     */
    ModernToolsImpl(Context context, ToolProvider toolProvider) {
        super(context, toolProvider);
    }
}
