/*
 * Launcher activity that builds its record screen without a fragment manager. On API 23 and up it
 * first asks for microphone and storage permission, then creates a fragment controller over the
 * preset view. The launching intent's extras become the arguments of a record fragment, and that
 * fragment's view becomes the content. The options menu opens the file browser.
 */
package app.voice.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cantata.cliffhanger.quirk.R;

import app.media.FileBrowserActivity;
import app.media.FragmentController;
import app.media.RecordFragment;

/** Launcher: hosts the record screen; started with songLoaded, path and duration it edits a song. */
public final class Main extends Activity {
	private FragmentController fragmentController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		}
		fragmentController = new FragmentController(this, R.id.view_presets);

		Bundle extras = getIntent().getExtras();
		RecordFragment recordFragment = new RecordFragment();
		// Without extras the fragment gets an empty bundle rather than null, so it can read its
		// arguments whether or not a song was passed.
		recordFragment.setArguments(extras != null ? extras : new Bundle());
		// The fragment's onAttach, onCreate and onCreateView are called by hand, in that order,
		// because no fragment manager adds it.
		recordFragment.onAttach(this);
		recordFragment.onCreate(savedInstanceState);
		setContentView(recordFragment.onCreateView(getLayoutInflater(), null));
	}

	public FragmentController getFragmentController() {
		return fragmentController;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Open file");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The selected item is not checked: the menu holds just the one item added above.
		startActivity(new Intent(this, FileBrowserActivity.class));
		return true;
	}
}
