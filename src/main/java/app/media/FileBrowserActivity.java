/*
 * Builds a file list screen for one folder: the path from the intent, or external storage's root,
 * becomes the title, and its subfolders and .wav files are shown in a ListView through
 * FileListAdapter.
 */
package app.media;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Lists the subfolders and audio files of the "path" extra, or of external storage's root. */
public final class FileBrowserActivity extends Activity implements DelegateCallback {
    WindowCallbackHook delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        if (path == null) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        delegate = new WindowCallbackHook(this, getWindow(), this);
        delegate.readWindowFeatures(savedInstanceState);
        delegate.setTitle(path);

        ArrayList<File> files = new ArrayList<File>();
        // listFiles returns null when the path is not a readable directory, which leaves the list
        // empty.
        File[] children = new File(path).listFiles();
        if (children != null) {
            // File order compares pathnames, so entries come out alphabetically and
            // case-sensitively on Android.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory() || FileUtils.isAudioFile(child)) {
                    files.add(child);
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new FileListAdapter(this, files, path));
        setContentView(listView);
    }
}
