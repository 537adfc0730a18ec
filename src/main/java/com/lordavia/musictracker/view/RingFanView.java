/*
 * Keeps up to six MixNoise copies in slot order and draws them as pie slices, starting at twelve
 * o'clock and going clockwise. Each slot's hue comes from its noise code and its opacity from its
 * volume. The list is the only state: add, replace, set-volume and remove edit it and redraw the
 * view. getVolumeSource turns the list back into the "code#volume" summary. A GestureDetector maps
 * touches to slots using the same angles that onDraw uses, and names are looked up in the
 * DataManager catalogue on each draw.
 */
package com.lordavia.musictracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.dblib.Noise;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The mix as a ring of six fan slots, one per noise, each as bright as its volume; the free slots
 * are empty. A tap or long press on a slot reports its noise code, or -1 for an empty slot.
 */
public class RingFanView extends View {
    /**
     * The circle is divided into 60-degree slices by this count in both codeAt and onDraw, and
     * items never grows past it.
     */
    public static final int SLOTS = 6;
    /**
     * Holds the noises in slot order, with slot 0 at the top; every insertion stores a new
     * MixNoise, so setItemVolume changes the ring's own entries rather than the caller's objects.
     */
    private final List<MixNoise> items = new ArrayList<>();
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final GestureDetector gestures;
    private OnEventClickListener listener;

    public interface OnEventClickListener {
        void onEventClick(int index);

        void onEventLongClick(int index);
    }

    public RingFanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        line.setColor(0x66FFFFFF);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector's onTouchEvent return true, so the
                // view keeps receiving the gesture and can see taps and long presses.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // MIN_VALUE means the touch fell outside the circle and is dropped; -1 for an
                // empty slot is still reported.
                int code = codeAt(e.getX(), e.getY());
                if (listener != null && code != Integer.MIN_VALUE) {
                    listener.onEventClick(code);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int code = codeAt(e.getX(), e.getY());
                if (listener != null && code != Integer.MIN_VALUE) {
                    listener.onEventLongClick(code);
                }
            }
        });
    }

    public void setOnEventClickListener(OnEventClickListener listener) {
        this.listener = listener;
    }

    public List<MixNoise> getMixItems() {
        // Returns a new list, so callers can't reorder the ring, but the MixNoise entries in it
        // are the same objects.
        return new ArrayList<>(items);
    }

    public void updateMixItems(List<MixNoise> noises) {
        // Clearing first makes the ring take the new list's order; anything past six distinct
        // codes is dropped.
        items.clear();
        addItems(noises);
    }

    /**
     * Adds noises to the free slots; a noise already in the ring keeps one slot.
     */
    public void addItems(List<MixNoise> noises) {
        for (MixNoise noise : noises) {
            // Duplicates and noises past the sixth slot are skipped silently; for codes 1, 1, 2
            // only two slots fill.
            if (indexOf(noise.getIndex()) < 0 && items.size() < SLOTS) {
                items.add(new MixNoise(noise.getIndex(), noise.getVolume()));
            }
        }
        invalidate();
    }

    public void setItemVolume(int code, float volume) {
        int i = indexOf(code);
        if (i >= 0) {
            items.get(i).setVolume(volume);
            invalidate();
        }
    }

    public void removeItem(int code) {
        int i = indexOf(code);
        if (i >= 0) {
            // Removing shifts every later noise down one slot, so the slices after it move
            // counter-clockwise.
            items.remove(i);
            invalidate();
        }
    }

    /**
     * Puts the noise in the slot of the given code, or in a free slot for -1 or an unknown code.
     */
    public void replaceMixItem(int code, MixNoise noise) {
        int i = indexOf(code);
        int existing = indexOf(noise.getIndex());
        // If the new noise already sits in another slot, that slot is removed first so each code
        // stays unique, and the target is looked up again because the removal can shift it. For
        // ring 2, 5, 7, replacing 7 with 5 removes index 1, finds 7 at index 1 and sets it to 5,
        // giving 2, 5.
        if (existing >= 0 && existing != i) {
            items.remove(existing);
            i = indexOf(code);
        }
        MixNoise copy = new MixNoise(noise.getIndex(), noise.getVolume());
        // An unknown code or -1 falls through to a free slot; when all six slots are full, the
        // noise is not added.
        if (i >= 0) {
            items.set(i, copy);
        } else if (items.size() < SLOTS) {
            items.add(copy);
        }
        invalidate();
    }

    /**
     * "code#volume,…", empty when the ring holds no noise.
     */
    public String getVolumeSource() {
        StringBuilder sb = new StringBuilder();
        for (MixNoise item : items) {
            if (sb.length() > 0) sb.append(",");
            // Volumes are written with two decimals in Locale.US so the decimal point is always
            // '.', which the comma-and-hash format depends on; 0.6 becomes 0.60.
            sb.append(item.getIndex()).append("#").append(String.format(Locale.US, "%.2f", item.getVolume()));
        }
        return sb.toString();
    }

    private int indexOf(int code) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIndex() == code) return i;
        }
        return -1;
    }

    /**
     * The code of the slot under a point, -1 for an empty slot, MIN_VALUE off the ring.
     */
    private int codeAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The hit area is the circle inscribed in the view and centred on it.
        if (dx * dx + dy * dy > radius * radius) return Integer.MIN_VALUE;
        // On screen y grows downward, so atan2 measures clockwise from three o'clock. Adding 90
        // puts zero at twelve o'clock, matching onDraw's -90 start, and adding 360 before % keeps
        // the result in 0..360. A touch straight right of the centre gives 90 degrees, which is
        // slot 1.
        double degrees = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        int slot = (int) (degrees / (360f / SLOTS));
        // A slot past the filled ones is empty and reports -1.
        return slot < items.size() ? items.get(slot).getIndex() : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The diameter leaves room for the outline's stroke on both sides so the stroke isn't
        // clipped at the view's edges.
        float size = Math.min(getWidth(), getHeight()) - line.getStrokeWidth() * 2;
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float sweep = 360f / SLOTS;
        for (int slot = 0; slot < SLOTS; slot++) {
            float start = -90 + slot * sweep;
            if (slot < items.size()) {
                MixNoise item = items.get(slot);
                // Hues are spread 47 degrees apart per code, so neighbouring codes get different
                // colours; code 2 gives hue 94.
                float[] hsv = {(item.getIndex() * 47) % 360, 0.35f, 1f};
                // Alpha runs from 80 at volume 0 to 255 at volume 1, so even a silent noise stays
                // visible; volume 0.6 gives 185.
                fill.setColor(Color.HSVToColor((int) (80 + 175 * item.getVolume()), hsv));
                canvas.drawArc(bounds, start, sweep, true, fill);
                // The name is looked up on every draw; a code missing from the catalogue shows
                // "?".
                Noise noise = DataManager.getInstance().getNoise(getContext(), item.getIndex());
                double middle = Math.toRadians(start + sweep / 2);
                // Labels sit along the middle of the slice, at 32% of the diameter from the
                // centre.
                float r = size * 0.32f;
                canvas.drawText(noise != null ? noise.getName() : "?",
                        (float) (bounds.centerX() + r * Math.cos(middle)),
                        (float) (bounds.centerY() + r * Math.sin(middle)), text);
            }
            // The outline is drawn for every slot, filled or not, so empty slots still show.
            canvas.drawArc(bounds, start, sweep, true, line);
        }
    }
}
