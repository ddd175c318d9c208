/*
 * Presents a SupportActionMode to platform code as an android.view.ActionMode, and runs a platform
 * ActionMode.Callback on support mode events. Title, subtitle and custom view setters write
 * straight into the support mode's fields, so getters read back whatever either side last set;
 * invalidate and finish go to the mode, which calls its callback's prepare or destroy.
 * ActionModeSession is that callback: it turns each support mode into one wrapper and hands the
 * platform callback that wrapper, so every call for a given mode sees the same ActionMode object.
 */
package app.media;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import java.util.ArrayList;

/** The platform ActionMode face of a support action mode. */
class ActionModeWrapper extends ActionMode {
    final Context context;
    final SupportActionMode mode;

    ActionModeWrapper(Context context, SupportActionMode mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void setTitle(CharSequence title) {
        mode.title = title;
    }

    @Override
    public void setTitle(int resId) {
        // Resolved at once through this context, so the mode stores text, not the resource id.
        mode.title = context.getText(resId);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        mode.subtitle = subtitle;
    }

    @Override
    public void setSubtitle(int resId) {
        mode.subtitle = context.getText(resId);
    }

    @Override
    public void setCustomView(View view) {
        mode.customView = view;
    }

    @Override
    public void invalidate() {
        mode.invalidate();
    }

    @Override
    public void finish() {
        mode.finish();
    }

    @Override
    public Menu getMenu() {
        return mode.menu;
    }

    @Override
    public CharSequence getTitle() {
        return mode.title;
    }

    @Override
    public CharSequence getSubtitle() {
        return mode.subtitle;
    }

    @Override
    public View getCustomView() {
        return mode.customView;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A fresh inflater on each call, bound to the wrapper's context.
        return new SupportMenuInflater(context);
    }

    /** Runs a platform ActionMode.Callback for a support mode, handing it the mode's wrapper. */
    static class ActionModeSession implements SupportActionMode.ActionModeCallback {
        final Context context;
        final ActionMode.Callback callback;
        /**
         * Every wrapper made so far; wrap matches entries by mode identity, not by equals.
         */
        final ArrayList<ActionModeWrapper> wrappers = new ArrayList<>();

        ActionModeSession(Context context, ActionMode.Callback callback) {
            this.context = context;
            this.callback = callback;
        }

        ActionModeWrapper wrap(SupportActionMode mode) {
            // Newest first: once started, the window's wrapper is the one the platform must get back.
            for (int i = wrappers.size() - 1; i >= 0; i--) {
                if (wrappers.get(i).mode == mode) {
                    return wrappers.get(i);
                }
            }
            // First event for this mode: the wrapper made here is the one returned for all later
            // events of the same mode.
            ActionModeWrapper wrapper = new ActionModeWrapper(context, mode);
            wrappers.add(wrapper);
            return wrapper;
        }

        @Override
        public boolean onCreateActionMode(SupportActionMode mode, Menu menu) {
            return callback.onCreateActionMode(wrap(mode), menu);
        }

        @Override
        public boolean onPrepareActionMode(SupportActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(wrap(mode), menu);
        }

        @Override
        public boolean onActionItemClicked(SupportActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(wrap(mode), item);
        }

        @Override
        public void onDestroyActionMode(SupportActionMode mode) {
            callback.onDestroyActionMode(wrap(mode));
        }
    }
}
