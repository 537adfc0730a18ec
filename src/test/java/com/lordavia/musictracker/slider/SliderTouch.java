/*
 * Drives a VolumeSlider by sending it touch events at the points its anchorPoints give, then lets
 * the main screen idle so the change takes effect. A slider that has not been laid out is first
 * given a 480 by 400 size. With a width of 0 the drag formula would put every target left of the
 * inset.
 */
package com.lordavia.musictracker.slider;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.musictracker.component.MainScreen;

/**
 * Touches a volume slider where its rows are drawn.
 */
public final class SliderTouch {
    private SliderTouch() {
    }

    private static void layout(VolumeSlider slider) {
        // Lays out only once: a slider that already has a size keeps it.
        if (slider.getWidth() == 0) {
            slider.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            slider.layout(0, 0, 480, 400);
        }
    }

    private static void touch(VolumeSlider slider, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the bar of a row to a volume. */
    public static void drag(VolumeSlider slider, int row, float value) {
        layout(slider);
        // Row n sits at anchorPoints[n + 1].
        float y = slider.anchorPoints[row + 1].y;
        float x = slider.anchorPoints[row + 1].x;
        touch(slider, MotionEvent.ACTION_DOWN, x, y);
        // Maps value 0 to 1 linearly over the track. With width 480, leftInset 80, thumbRadius 20
        // and lineWidth 4, the span is 480 - 80 - 30 - 4 = 366, so value 0.5 lands at 80 + 183 =
        // 263.
        float target = slider.leftInset + (slider.getWidth() - slider.leftInset - 1.5f * slider.thumbRadius - slider.lineWidth) * value;
        // Moves through the midpoint first, so the slider sees more than one move step.
        touch(slider, MotionEvent.ACTION_MOVE, (x + target) / 2, y);
        touch(slider, MotionEvent.ACTION_MOVE, target, y);
        touch(slider, MotionEvent.ACTION_UP, target, y);
        MainScreen.idle(0);
    }

    /** Taps the thumbnail of a row: remove for a noise, add for an empty row. */
    public static void tapThumbnail(VolumeSlider slider, int row) {
        layout(slider);
        float y = slider.anchorPoints[row + 1].y;
        // The thumbnail is hit at half the left inset, on the row's y.
        touch(slider, MotionEvent.ACTION_DOWN, slider.leftInset / 2, y);
        touch(slider, MotionEvent.ACTION_UP, slider.leftInset / 2, y);
        MainScreen.idle(0);
    }
}
