/*
 * Declares the action bar operations the delegate uses: themed context, display options, up
 * indicator, its description and title.
 */
package app.media;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The delegate's action bar. */
abstract class ActionBarImpl {

    abstract Context getThemedContext();

    abstract int getDisplayOptions();

    abstract void setHomeAsUpIndicator(Drawable indicator);

    abstract void setHomeActionContentDescription(int resId);

    abstract void setTitle(CharSequence title);
}
