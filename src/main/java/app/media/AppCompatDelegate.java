package app.media;

import android.os.Bundle;
import android.view.MenuInflater;

/** A window delegate: the host's action bar, title, menus and action modes. */
public abstract class AppCompatDelegate {

    /**
     * The bar the title and the drawer toggle go through.
     */
    public abstract ActionBarImpl getActionBar();

    public abstract MenuInflater getMenuInflater();

    public abstract void readWindowFeatures(Bundle savedInstanceState);

    /**
     * Lets a drawer toggle reach this window's bar and its theme's up indicator.
     */
    public abstract ActionBarDrawerToggle.DrawerToggleDelegate getDrawerToggleDelegate();

    public abstract void markTitleSet();

    public abstract void setTitle(CharSequence title);

    /** Returns the running mode, or null when the callback refuses it. */
    public abstract SupportActionMode startSupportActionMode(SupportActionMode.ActionModeCallback callback);
}
