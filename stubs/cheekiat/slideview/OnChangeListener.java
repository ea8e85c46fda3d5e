// Stand-in for a library not served by Maven Central: the listener of the cheekiat SlideView
// (slide-to-unlock control) that MapActivity's lock screen uses.
package cheekiat.slideview;

/**
 * Told what the user does with a {@link SlideView}.
 */
public interface OnChangeListener {

    /** The thumb was dragged to {@code progress} (0 to the view's max). */
    void onProgressChanged(int progress);

    /** The thumb was let go short of the end; it springs back to the start. */
    void onStopChanged();

    /** The thumb was slid to the end. */
    void onComplete();
}
