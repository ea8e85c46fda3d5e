// Stand-in for a library not served by Maven Central: the cheekiat SlideView slide-to-unlock
// control (used from a layout as <cheekiat.slideview.SlideView .../>), written on SeekBar.
package cheekiat.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A slide-to-unlock bar. The thumb starts at the left and must be dragged (a tap further along
 * the track does not move it). Reaching the end calls {@link OnChangeListener#onComplete()};
 * letting go short of the end springs the thumb back to the start and calls
 * {@link OnChangeListener#onStopChanged()}.
 */
public class SlideView extends SeekBar {

    private OnChangeListener onChangeListener;
    private boolean completed;

    public SlideView(Context context) {
        super(context);
        init();
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMax(100);
        setProgress(0);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser || completed) {
                    return;
                }
                if (onChangeListener != null) {
                    onChangeListener.onProgressChanged(progress);
                }
                if (progress >= getMax()) {
                    completed = true;
                    if (onChangeListener != null) {
                        onChangeListener.onComplete();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (completed) {
                    return;
                }
                setProgress(0);
                if (onChangeListener != null) {
                    onChangeListener.onStopChanged();
                }
            }
        });
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /** Puts the thumb back at the start, ready to be slid again. */
    public void reset() {
        completed = false;
        setProgress(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch that starts on the thumb (give or take its offset) may slide it.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && event.getX() > getPaddingLeft() + getThumb().getBounds().right + getThumbOffset()) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
