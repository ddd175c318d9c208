package app.media;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The window side a drawer toggle draws through: its up indicator, its description and the bar's
 * context.
 */
class ActionBarDrawerToggle {

    /** What a drawer toggle needs from the window's action bar. */
    interface DrawerToggleDelegate {
        /**
         * contentDescRes is a string resource id; the description is set together with the
         * indicator.
         */
        void setThemeUpIndicator(Drawable indicator, int contentDescRes);

        Drawable getThemeUpIndicator();

        void setActionBarDescription(int contentDescRes);

        Context getActionBarContext();

        boolean isHomeAsUpEnabled();
    }
}
