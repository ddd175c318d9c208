/*
 * Wraps a window's callback so that action-mode requests start a support action mode instead. Each
 * request gets an ActionModeSession, and the resulting support mode is exposed as a framework
 * ActionMode registered with that session.
 */
package app.media;

import android.content.Context;
import android.view.ActionMode;
import android.view.Window;

class WindowCallbackHook extends WindowDelegate {

	/**
	 * When false, requests fall through to the wrapped callback's own handling.
	 */
	private boolean overrideActionMode = true;

	WindowCallbackHook(Context context, Window wrappedWindow, DelegateCallback host) {
		super(context, wrappedWindow, host);
	}

	@Override
	Window.Callback wrapWindowCallback(Window.Callback callback) {
		return new ActionModeCallbackWrapper(callback);
	}

	class ActionModeCallbackWrapper extends WindowDelegateBase.WindowCallbackWrapper {

		ActionModeCallbackWrapper(Window.Callback callback) {
			super(callback);
		}

		@Override
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
			if (overrideActionMode) {
				return startActionMode(callback);
			} else {
				return super.onWindowStartingActionMode(callback);
			}
		}

		/**
		 * The session is created first so the wrapper can be added to its list. If no support mode
		 * starts, null is returned and no wrapper is registered.
		 */
		final ActionMode startActionMode(ActionMode.Callback callback) {
			ActionModeWrapper.ActionModeSession session = new ActionModeWrapper.ActionModeSession(context, callback);
			SupportActionMode supportMode = startSupportActionMode(session);
			if (supportMode != null) {
				ActionModeWrapper mode = new ActionModeWrapper(context, supportMode);
				session.wrappers.add(mode);
				return mode;
			} else {
				return null;
			}
		}
	}

}
