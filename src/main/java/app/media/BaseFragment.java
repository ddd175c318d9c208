package app.media;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plain fragment of this app: it keeps the activity it is attached to and builds its view into the
 * container that a FragmentTransaction gives it.
 */
public class BaseFragment {
	private Activity activity;
	private Bundle arguments;
	private ViewGroup container;
	private View view;

	public void onAttach(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	/**
	 * Subclasses return their view; it is added to the container, and a null view makes addView
	 * throw.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	public Bundle getArguments() {
		return arguments;
	}

	public void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}

	/**
	 * The activity given to onAttach, or null before it.
	 */
	public Activity getAppContext() {
		return activity;
	}

	/** Builds the view again in its container. */
	public void refresh() {
		container.removeView(view);
		show(container);
	}

	/**
	 * Needs onAttach first: the inflater comes from the activity.
	 */
	final void show(ViewGroup container) {
		this.container = container;
		view = onCreateView(activity.getLayoutInflater(), container);
		container.addView(view);
	}
}
