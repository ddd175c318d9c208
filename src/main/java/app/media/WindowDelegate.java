package app.media;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

/**
 * The window delegate over a platform activity: its action bar and menus stay the platform's, and
 * action modes run as support modes.
 */
class WindowDelegate extends WindowDelegateBase {
    /**
     * The mode started last and not yet finished, or null when none runs; BACK is only taken while
     * it is set.
     */
    private SupportActionMode actionMode;

    WindowDelegate(Context context, Window window, DelegateCallback host) {
        super(context, window, host);
    }

    // Shortcuts, menus and panels are left to the platform's action bar and the host.
    @Override
    boolean onKeyShortcut(int keyCode, KeyEvent ev) {
        return false;
    }

    @Override
    boolean handleMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    boolean handlePanelClosed(int featureId, Menu menu) {
        return false;
    }

    @Override
    boolean handleKeyEvent(KeyEvent keyEvent) {
        // BACK ends the running mode on release; its press is taken too.
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK || actionMode == null) {
            return false;
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            actionMode.finish();
        }
        return true;
    }

    @Override
    void onTitleChanged(CharSequence title) {
        ActionBarImpl bar = getActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    @Override
    ActionBarImpl createActionBar() {
        // The host must be an Activity here, or the cast throws; the bar wraps the platform's own
        // action bar.
        return new WindowActionBar(((Activity) host).getActionBar());
    }

    @Override
    public SupportActionMode startSupportActionMode(SupportActionMode.ActionModeCallback callback) {
        return startActionMode(callback);
    }

    @Override
    SupportActionMode startActionMode(SupportActionMode.ActionModeCallback callback) {
        SupportActionMode mode = new SupportActionMode(callback, new MenuBuilder(context)) {
            @Override
            void finish() {
                super.finish();
                // Only the current mode clears the field, so finishing an older mode leaves a
                // newer one in place.
                if (actionMode == this) {
                    actionMode = null;
                }
            }
        };
        // A callback that declines gets no mode, and any running mode stays current.
        if (!callback.onCreateActionMode(mode, mode.menu)) {
            return null;
        }
        mode.invalidate();
        return actionMode = mode;
    }
}
