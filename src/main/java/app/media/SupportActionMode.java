package app.media;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/** A contextual mode run by the delegate. It keeps the mode's state; no bar is drawn for it. */
class SupportActionMode {
    final ActionModeCallback callback;
    final MenuBuilder menu;
    CharSequence title;
    CharSequence subtitle;
    View customView;

    SupportActionMode(ActionModeCallback callback, MenuBuilder menu) {
        this.callback = callback;
        this.menu = menu;
    }

    void invalidate() {
        // Runs the callback's prepare step again on the same menu so it can update items.
        callback.onPrepareActionMode(this, menu);
    }

    void finish() {
        // Only tells the callback; the mode's fields stay as they are.
        callback.onDestroyActionMode(this);
    }

    interface ActionModeCallback {
        boolean onCreateActionMode(SupportActionMode mode, Menu menu);

        boolean onPrepareActionMode(SupportActionMode mode, Menu menu);

        boolean onActionItemClicked(SupportActionMode mode, MenuItem item);

        void onDestroyActionMode(SupportActionMode mode);
    }
}
