/*
 * Starts Main under Robolectric and then runs the work queued on its main looper. It prints the
 * title, then a depth-first tree of the visible views, with app ids and text.
 */
package app.voice.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the program: Main under Robolectric, its host here. Run it with
 * {@code mvn -B test -Dtest=MainLauncher}; it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLauncher {
    @Test
    public void start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Advances the paused main looper by one second, so posted and delayed tasks in that span
        // run before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Started " + main.getTitle() + ":");
        print(main.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Hidden or gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app package, get names. NO_ID and framework ids
        // print blank.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
