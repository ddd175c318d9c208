/*
 * Adapts the platform android.app.ActionBar to ActionBarImpl: each abstract method calls the
 * matching bar method with the same argument or result.
 */
package app.media;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;

/** The delegate's action bar, shown through the host activity's platform action bar. */
class WindowActionBar extends ActionBarImpl {
    final ActionBar bar;

    WindowActionBar(ActionBar bar) {
        this.bar = bar;
    }

    @Override
    Context getThemedContext() {
        return bar.getThemedContext();
    }

    @Override
    int getDisplayOptions() {
        // A bit mask of ActionBar DISPLAY_ flags, such as DISPLAY_HOME_AS_UP.
        return bar.getDisplayOptions();
    }

    @Override
    void setHomeAsUpIndicator(Drawable indicator) {
        bar.setHomeAsUpIndicator(indicator);
    }

    @Override
    void setHomeActionContentDescription(int resId) {
        // Takes a string resource id, not text.
        bar.setHomeActionContentDescription(resId);
    }

    @Override
    void setTitle(CharSequence title) {
        bar.setTitle(title);
    }
}
