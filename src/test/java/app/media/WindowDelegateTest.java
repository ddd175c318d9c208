/*
 * Tests the window hook that FileBrowserActivity installs. The hook serves the activity's action
 * bar and its drawer toggle, and it wraps action modes started from views. setUp builds a fresh,
 * fully started activity before each test. It then keeps the window's callback, so key events can
 * be sent through the hook just as the system sends them. The tests cover the title, the up
 * indicator, the action mode lifecycle, refusing a second hook, and the back key order.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies working Android framework classes, so a real activity, window and views can
 * run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowDelegateTest {
    private FileBrowserActivity activity;
    /**
     * This holds the callback installed on the window, not the Window itself, so dispatching to it
     * goes through the hook.
     */
    private Window.Callback window;
    private View content;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the hook and action bar
        // exist before any test reads them.
        activity = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        window = activity.getWindow().getCallback();
        content = activity.findViewById(android.R.id.content);
    }

    @Test
    public void runsTheActivitysBarAndItsViewsActionModes() {
        WindowCallbackHook delegate = activity.delegate;
        // Key events and action modes reach the activity only through this wrapper.
        assertTrue(window instanceof WindowCallbackHook.ActionModeCallbackWrapper);

        assertTrue(delegate.getActionBar() instanceof WindowActionBar);
        delegate.setTitle("/sdcard/songs");
        assertEquals("/sdcard/songs", activity.getActionBar().getTitle());

        ActionBarDrawerToggle.DrawerToggleDelegate toggle = delegate.getDrawerToggleDelegate();
        assertFalse(toggle.isHomeAsUpEnabled());
        // The toggle picks up a change made on the action bar after the toggle was obtained.
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        assertTrue(toggle.isHomeAsUpEnabled());
        Drawable up = toggle.getThemeUpIndicator();
        toggle.setThemeUpIndicator(up, android.R.string.cancel);
        // The framework's action bar is a Toolbar, found by the id name "action_bar" in the
        // android package rather than by an app id.
        Toolbar bar = activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier("action_bar", "id", "android"));
        assertSame(up, bar.getNavigationIcon());
        assertEquals(activity.getString(android.R.string.cancel), bar.getNavigationContentDescription());

        Modes callback = new Modes(true);
        ActionMode mode = content.startActionMode(callback);
        assertTrue(mode instanceof ActionModeWrapper);
        // what the callback did to the mode and menu it was handed shows in the view's mode
        assertEquals("Pick", mode.getTitle());
        // The wrapper hands back the very menu the callback filled, not a copy.
        assertSame(callback.menu, mode.getMenu());
        assertEquals("Delete", mode.getMenu().getItem(0).getTitle());
        // prepared is set only when onPrepareActionMode received the same menu as
        // onCreateActionMode.
        assertTrue(callback.prepared);
        mode.setTitle("2 picked");
        assertEquals("2 picked", mode.getTitle());
        mode.finish();
        // The callback is destroyed with the wrapper the view returned, so the hook passes its own
        // mode to the callback.
        assertSame(mode, callback.destroyed);
    }

    @Test
    public void aSecondDelegateOnTheWindowIsRefused() {
        // setup() already installed one hook on this window, so building another must throw.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new WindowCallbackHook(activity, activity.getWindow(), activity));
        assertEquals("AppCompat has already installed itself into the Window", e.getMessage());
    }

    @Test
    public void aRefusedActionModeGivesNone() {
        Modes callback = new Modes(false);
        // If onCreateActionMode returns false, no mode is started and prepare never runs.
        assertNull(content.startActionMode(callback));
        assertFalse(callback.prepared);
    }

    @Test
    public void backEndsTheActionModeThenTheActivity() {
        Modes callback = new Modes(true);
        ActionMode mode = content.startActionMode(callback);
        // The first press is taken by the open action mode, which ends it and leaves the activity
        // running.
        back();
        assertSame(mode, callback.destroyed);
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    private void back() {
        // A full press, down then up, as the system sends it.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Records what the framework passes to each step of the action mode.
     */
    private static class Modes implements ActionMode.Callback {
        final boolean create;
        Menu menu;
        boolean prepared;
        ActionMode destroyed;

        Modes(boolean create) {
            this.create = create;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("Pick");
            menu.add("Delete");
            this.menu = menu;
            // The return value decides whether the mode starts at all.
            return create;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            prepared = menu == this.menu;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            destroyed = mode;
        }
    }
}
