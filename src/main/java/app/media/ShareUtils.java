/*
 * Shares the processed recording at RecordFragment.modifiedPath through ACTION_SEND, aimed at one
 * app by package name.
 */
package app.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Sends the processed recording to one app. */
final class ShareUtils {
    static void shareOnFacebook(Activity activity) {
        share(activity, "com.facebook.katana");
    }

    static void shareOnWhatsApp(Activity activity) {
        share(activity, "com.whatsapp");
    }

    private static void share(Activity activity, String appPackage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/wav");
        // Setting the package skips the chooser; if that app is not installed, startActivity
        // throws ActivityNotFoundException.
        intent.setPackage(appPackage);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(RecordFragment.modifiedPath)));
        activity.startActivity(intent);
    }
}
