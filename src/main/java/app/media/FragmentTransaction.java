/*
 * Collects fragments and, on commit, attaches each to the controller's activity, creates it
 * without saved state and shows its view in the container, in the order added.
 */
package app.media;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;

final class FragmentTransaction {
	private final FragmentController controller;
	private final ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	FragmentTransaction(FragmentController controller) {
		this.controller = controller;
	}

	void add(BaseFragment fragment) {
		fragments.add(fragment);
	}

	/** Runs once the current view is in place, so the container can be found. */
	void commit() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The container id must be in the layout by then; show adds each view to it.
				ViewGroup container = controller.activity.findViewById(controller.containerId);
				for (BaseFragment fragment : fragments) {
					fragment.onAttach(controller.activity);
					fragment.onCreate(null);
					fragment.show(container);
				}
			}
		});
	}
}
