package app.media;

/** The host a window delegate serves. */
interface DelegateCallback {
}
