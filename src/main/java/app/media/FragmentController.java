package app.media;

import android.app.Activity;

/** Places fragments into one container view of its activity. */
public final class FragmentController {
	final Activity activity;
	/**
	 * View id looked up in the activity when a transaction commits.
	 */
	final int containerId;

	public FragmentController(Activity activity, int containerId) {
		this.activity = activity;
		this.containerId = containerId;
	}

	FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}
}
