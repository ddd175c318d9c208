package app.media;

import android.content.Context;
import android.view.MenuInflater;

/** The platform's menu inflater for the delegate's themed context. */
class SupportMenuInflater extends MenuInflater {

    /**
     * Inflates into whatever menu is passed to inflate(); no state is kept between calls.
     */
    SupportMenuInflater(Context context) {
        super(context);
    }
}
