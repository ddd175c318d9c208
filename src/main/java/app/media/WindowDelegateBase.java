/*
 * Provides the base for a compatibility delegate that sits between a window and its original
 * callback. The constructor replaces the window's callback with a WindowCallbackWrapper, which
 * forwards to the original but also routes key, shortcut, menu-open and panel-close events through
 * abstract hooks implemented by subclasses. Theme flags read by readWindowFeatures decide whether
 * getActionBar lazily creates a bar through createActionBar, and that bar's themed context then
 * feeds the menu inflater and the drawer-toggle delegate. setTitle stores the title and reports it
 * through onTitleChanged.
 */
package app.media;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;

abstract class WindowDelegateBase extends AppCompatDelegate {
    final Context context;
    final Window.Callback originalCallback;
    final Window window;
    final DelegateCallback host;

    private ActionBarImpl actionBar;
    private CharSequence title;
    private boolean titleSet;
    private MenuInflater menuInflater;

    boolean floatingWindow;
    boolean hasActionBar;
    boolean noTitleFeature;
    boolean overlayActionBar;
    boolean overlayActionMode;

    /**
     * originalCallback is captured before the replacement so the wrapper can keep forwarding to
     * it; a second delegate on the same window would find the wrapper and throw
     * IllegalStateException.
     */
    WindowDelegateBase(Context context, Window window, DelegateCallback host) {
        this.context = context;
        this.window = window;
        this.host = host;
        this.originalCallback = this.window.getCallback();
        if (this.originalCallback instanceof WindowCallbackWrapper) {
            throw new IllegalStateException("AppCompat has already installed itself into the Window");
        } else {
            this.window.setCallback(this.wrapWindowCallback(this.originalCallback));
        }
    }

    /**
     * Package-level hook that lets a subclass supply a different wrapper around the same callback.
     */
    Window.Callback wrapWindowCallback(Window.Callback callback) {
        return new WindowCallbackWrapper(callback);
    }

    @Override
    public ActionBarImpl getActionBar() {
        // When the theme has an action bar, the bar is created on the first call and cached.
        // Otherwise a cached WindowActionBar is dropped, and any other bar given to setActionBar
        // is returned as is, or null.
        if (this.hasActionBar) {
            if (this.actionBar == null) {
                this.actionBar = this.createActionBar();
            }
            return this.actionBar;
        }
        if (this.actionBar instanceof WindowActionBar) {
            this.actionBar = null;
        }
        return this.actionBar;
    }

    final ActionBarImpl peekActionBar() {
        return this.actionBar;
    }

    final void setActionBar(ActionBarImpl actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public MenuInflater getMenuInflater() {
        if (this.menuInflater == null) {
            // Created once with the themed context that exists at the first call; a bar created
            // later does not change it.
            this.menuInflater = new SupportMenuInflater(this.getActionBarThemedContext());
        }

        return this.menuInflater;
    }

    @Override
    public void readWindowFeatures(Bundle savedInstanceState) {
        // The typed array is recycled on both paths, including just before the exception.
        TypedArray attributes = context.obtainStyledAttributes(AttrIds.ThemeStyleable.Theme);

        if (!attributes.hasValue(AttrIds.ThemeStyleable.Theme_windowActionBar)) {
            attributes.recycle();
            throw new IllegalStateException("You need to use a Theme.AppCompat theme (or descendant) with this activity.");
        }
        // These three flags are only ever set to true here, so a later call with another theme
        // cannot clear them; floatingWindow and noTitleFeature are overwritten on every call.
        if (attributes.getBoolean(AttrIds.ThemeStyleable.Theme_windowActionBar, false)) {
            this.hasActionBar = true;
        }
        if (attributes.getBoolean(AttrIds.ThemeStyleable.Theme_windowActionBarOverlay, false)) {
            this.overlayActionBar = true;
        }
        if (attributes.getBoolean(AttrIds.ThemeStyleable.Theme_windowActionModeOverlay, false)) {
            this.overlayActionMode = true;
        }
        this.floatingWindow = attributes.getBoolean(AttrIds.ThemeStyleable.Theme_android_windowIsFloating, false);
        this.noTitleFeature = attributes.getBoolean(AttrIds.ThemeStyleable.Theme_windowNoTitle, false);
        attributes.recycle();
    }

    abstract boolean onKeyShortcut(int keyCode, KeyEvent ev);

    abstract boolean handleKeyEvent(KeyEvent keyEvent);

    abstract boolean handleMenuOpened(int featureId, Menu menu);

    abstract boolean handlePanelClosed(int featureId, Menu menu);

    abstract void onTitleChanged(CharSequence title);

    abstract ActionBarImpl createActionBar();

    @Override
    public final ActionBarDrawerToggle.DrawerToggleDelegate getDrawerToggleDelegate() {
        return new DrawerToggleDelegateImpl();
    }

    /**
     * Calling getActionBar here may create the bar. Without a bar, or if the bar has no themed
     * context, the delegate's own context is used.
     */
    final Context getActionBarThemedContext() {
        Context ctx = null;
        ActionBarImpl actionBar = this.getActionBar();
        if (actionBar != null) {
            ctx = actionBar.getThemedContext();
        }

        return ctx == null ? this.context : ctx;
    }

    @Override
    public final void markTitleSet() {
        this.titleSet = true;
    }

    abstract SupportActionMode startActionMode(SupportActionMode.ActionModeCallback callback);

    final boolean isTitleSet() {
        return this.titleSet;
    }

    final Window.Callback getWindowCallback() {
        return this.window.getCallback();
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.title = title;
        this.onTitleChanged(title);
    }

    final CharSequence getTitleText() {
        // For an Activity the title comes from the Activity itself; for any other callback it is
        // the last value passed to setTitle, or null.
        return !(this.originalCallback instanceof Activity) ? title : ((Activity) this.originalCallback).getTitle();
    }

    class WindowCallbackWrapper extends ForwardingWindowCallback {

        WindowCallbackWrapper(Window.Callback wrapped) {
            super(wrapped);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // The original callback gets the key first, and handleKeyEvent sees it only if that
            // callback returned false.
            return super.dispatchKeyEvent(event) || handleKeyEvent(event);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            // An options-panel menu that is not a MenuBuilder is refused; menus for other features
            // pass through.
            return featureId == Window.FEATURE_OPTIONS_PANEL && !(menu instanceof MenuBuilder) ? false : super.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            MenuBuilder mb = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
            // Same rule as onCreatePanelMenu: an options panel without a MenuBuilder is not
            // prepared.
            if (featureId == Window.FEATURE_OPTIONS_PANEL && mb == null) {
                return false;
            } else {
                // mark the menu while the wrapped callback prepares it
                if (mb != null) {
                    mb.preparing = true;
                }
                boolean result = super.onPreparePanel(featureId, view, menu);
                if (mb != null) {
                    mb.preparing = false;
                }
                return result;
            }
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            // Unlike key events, the subclass hook runs first here, and the original callback runs
            // only when the hook returns false.
            return handleMenuOpened(featureId, menu) || super.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            // Shortcuts also go to the subclass hook first, then to the original callback.
            return onKeyShortcut(event.getKeyCode(), event) || super.dispatchKeyShortcutEvent(event);
        }

        /**
         * Empty, so content-changed notices are not passed on to the original callback.
         */
        @Override
        public void onContentChanged() {
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            // The original callback hears about the closed panel only if the subclass did not
            // handle it.
            if (!handlePanelClosed(featureId, menu)) {
                super.onPanelClosed(featureId, menu);
            }
        }

    }

    class DrawerToggleDelegateImpl implements ActionBarDrawerToggle.DrawerToggleDelegate {
        private DrawerToggleDelegateImpl() {
        }

        @Override
        public Drawable getThemeUpIndicator() {
            // Reads homeAsUpIndicator from the bar's themed context; index 0 is that single
            // requested attribute, and the typed array is recycled after the drawable is taken.
            Context actionBarContext = getActionBarContext();
            ThemeTypedArrayHelper themeUpIndicatorAttrs = new ThemeTypedArrayHelper(actionBarContext, actionBarContext.obtainStyledAttributes(null, new int[]{AttrIds.CommonAttrs.homeAsUpIndicator}));
            Drawable result = themeUpIndicatorAttrs.getDrawable(0);
            themeUpIndicatorAttrs.typedArray.recycle();
            return result;
        }

        @Override
        public Context getActionBarContext() {
            return getActionBarThemedContext();
        }

        @Override
        public boolean isHomeAsUpEnabled() {
            ActionBarImpl actionBar = getActionBar();
            // Tests the DISPLAY_HOME_AS_UP display option. Without an action bar the answer is false.
            return actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
        }

        @Override
        public void setThemeUpIndicator(Drawable indicator, int contentDescRes) {
            // Without an action bar, both the indicator and its description are ignored.
            ActionBarImpl actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(indicator);
                actionBar.setHomeActionContentDescription(contentDescRes);
            }

        }

        @Override
        public void setActionBarDescription(int res) {
            ActionBarImpl actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setHomeActionContentDescription(res);
            }

        }
    }
}
