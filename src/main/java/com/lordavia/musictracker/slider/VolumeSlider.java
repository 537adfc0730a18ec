/*
 * Lays out and draws a list of volume rows, each with a square thumbnail or action area followed
 * by a horizontal bar whose fill and handle sit at the item's value. measureContent sizes the view
 * from the row count and centres the rows through topInset, then updateActionBounds places one
 * anchor per row plus two outer anchors at the bar's centre and builds the curve through them. A
 * touch picks a row by its anchor height: a press on the thumbnail area queues a remove or add
 * action that fires on release, and a press on an entity's bar starts a drag. The drag maps x to a
 * value from 0 to 1, moves the anchor and redraws. onDraw paints the rows first, then the curve,
 * then the handles.
 */
package com.lordavia.musictracker.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * volume table view
 */
public class VolumeSlider extends BaseVolumeSlider {

    /**
     * Set in updateActionBounds to the width left after leftInset and endInset, and 0 until then.
     */
    private float barLength = 0;

    // pending action type after touch event
    // -1 : no action
    //  0 : trigger remove action
    //  1 : trigger add action
    private int pendingAction = -1;
    /**
     * Room on the right for the enlarged handle and its outline, so a value of 1 keeps the
     * selected handle inside the view.
     */
    private float endInset = 0;

    public VolumeSlider(Context context) {
        super(context);
    }

    public VolumeSlider(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // Must follow super.init, which sets itemHeight; the base class also uses leftInset as the
        // thumbnail and action icon size, so both end up square.
        leftInset = itemHeight;
    }

    /**
     * preprocess entities to find maximum dimensions for labels
     */
    @Override
    protected void measureLabels() {
        // Caches each label's bounds; drawEntityLabel reads item.bounds to centre the text, so
        // this has to run before drawing.
        for (SliderItem item : entities) {
            Rect measures = new Rect();
            textPaint.getTextBounds(item.label, 0, item.label.length(), measures);
            item.bounds = measures;
        }
    }

    @Override
    protected void onDragMove(MotionEvent event) {
        // Offsets within touchSlop, one density unit, are ignored so a tap stays a tap; past it,
        // any queued action is dropped.
        float offsetX = event.getX() - downX;
        if (Math.abs(offsetX) > touchSlop) {
            pendingAction = -1;
            if (dragging) {
                // New x is the anchor's start x plus the finger offset. With leftInset 100,
                // barLength 400 and start 300, a +150 offset gives 450 and value 0.875; +300 gives
                // 600, which clamps to value 1 and x 500.
                offsetX = (float) Math.round(dragStartX + offsetX);
                float value = (offsetX - leftInset) / barLength;
                if (value < 0) {
                    value = 0;
                } else if (value > 1) {
                    value = 1;
                }

                if (offsetX > leftInset + barLength) {
                    offsetX = leftInset + barLength;
                } else if (offsetX < leftInset) {
                    offsetX = leftInset;
                }

                // dragPoint is the same PointF as anchorPoints[selectedIndex], so setting x moves
                // the anchor that buildCurve and drawBar read.
                if (activeEntity.value != value) {
                    dragPoint.x = offsetX;
                    activeEntity.value = value;
                    buildCurve();
                    invalidate();

                    // trigger change event
                    if (valueListener != null) {
                        valueListener.onValueChanged(activeEntity.position, activeEntity.value);
                    }
                }
            }
        }
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        // Kept so onDragMove can measure offsets from the press.
        downX = event.getX();
        downY = event.getY();
        if (downX > 0) {
            // Only row anchors are tested, not the two outer points; the first row whose centre is
            // within half an item height wins, and a press in the spacing between rows selects
            // nothing.
            for (int i = 1; i < anchorPoints.length - 1; i++) {
                PointF point = anchorPoints[i];
                if (Math.abs(point.y - downY) < itemHeight / 2) {
                    selectedIndex = i;
                    // Row i shows entity i - 1; rows past the list are empty placeholders.
                    boolean hasEntity = i - 1 < entities.size();

                    // touch on the thumbnail area triggers an action
                    if (downX < leftInset) {
                        // 0 is the remove button's index in actions and 1 the add button's, the
                        // same choice drawActionButton makes.
                        pendingAction = hasEntity ? 0 : 1;
                        return;
                    }

                    // touch on the bar starts dragging
                    if (downX < viewWidth && hasEntity) {
                        dragging = true;
                        dragPoint = point;
                        dragStartX = point.x;
                        activeEntity = entities.get(selectedIndex - 1);
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        // The base call ends any drag and reports onValueChangeFinished; a queued action then goes
        // out with its label and the entity index, and is cleared after delivery.
        super.onTouchUp(event);
        if (!dragging) {
            int action = pendingAction;
            if (action >= 0) {
                if (eventClickListener != null) {
                    eventClickListener.onEventClick(actions.get(action).label, selectedIndex - 1);
                    pendingAction = -1;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until measuring has set the width and there are entities and anchors.
        if (viewWidth == 0 || itemHeight == 0) {
            return;
        }

        if (entities == null || entities.size() == 0 || anchorPoints == null) {
            return;
        }

        // draw label texts and thumbnails
        for (int i = 1; i < anchorPoints.length - 1; i++) {
            int pos = i - 1;
            SliderItem item = null;
            if (pos < entities.size()) {
                item = entities.get(pos);
            }
            // Each row is drawn in its own coordinates, with the canvas moved so the row's top is
            // y 0 and restored afterwards.
            float topPos = anchorPoints[i].y - itemHeight / 2;

            canvas.save();
            canvas.translate(0, topPos);

            // draw colored backgrounds for slider bar(s)
            drawBar(canvas, i);

            // draw thumbnail
            drawEntityThumb(canvas, pos);

            // Placeholder rows still get the empty bar, a grey square and the add icon, but no
            // label.
            if (item != null) {
                drawEntityLabel(canvas, item);
            }

            drawActionButton(canvas, pos);
            canvas.restore();
        }

        // draw volume curve
        drawTrack(canvas);

        // draw handles on slider bars
        drawHandles(canvas);
    }

    /**
     * Thumbnails arrive from a worker thread, so the list may be shorter than entities; until it
     * catches up, and on placeholder rows, a grey square is drawn.
     */
    protected void drawEntityThumb(Canvas canvas, int idx) {
        if (idx < entities.size() && idx < thumbnails.size()) {
            Bitmap thumb = thumbnails.get(idx);
            if (thumb != null) {
                canvas.drawBitmap(thumb, 0, 0, thumbPaint);
            }
        } else {
            // textPaint's fill style here comes from drawBar, which runs just before in the same
            // row.
            textPaint.setColor(thumbnailColor);
            canvas.drawRect(0, 0, leftInset, leftInset, textPaint);
        }
    }

    protected void drawActionButton(Canvas canvas, int idx) {
        // The icon sits in a square of icon.size, which the base sets to leftInset, inset by
        // thumbPadding on each side.
        ActionButton icon = actions.get(idx < entities.size() ? 0 : 1);
        icon.icon.setBounds(thumbPadding,
                thumbPadding,
                icon.size - BaseVolumeSlider.thumbPadding,
                icon.size - BaseVolumeSlider.thumbPadding);
        icon.icon.draw(canvas);
    }

    protected void drawBar(Canvas canvas, int idx) {
        // draw background (transparent bar color) for table
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(barEmptyColor);
        // The whole bar is painted empty first, then entity rows are filled up to their anchor:
        // value 0.25 on a 400 px bar fills 100 px.
        canvas.drawRect(leftInset, 0, barLength + leftInset, itemHeight, textPaint);

        if (idx - 1 < entities.size()) {
            textPaint.setColor(barColor);
            canvas.drawRect(leftInset, 0,
                    anchorPoints[idx].x, itemHeight, textPaint);
        }
    }

    protected void drawEntityLabel(Canvas canvas, SliderItem item) {
        // color setting
        textPaint.setColor(Color.BLACK);
        String eventName = item.label;
        final String endingFlag = "...";

        Rect temp = new Rect();
        textPaint.getTextBounds(endingFlag, 0, endingFlag.length(), temp);
        // The label is cut at the first prefix wider than 720 pixels and given a trailing "...";
        // labels that never exceed it are drawn whole.
        int maxCharsLimit = 720;
        int offset = 1;
        boolean adjustForEllipsis = false;
        while (offset < eventName.length()) {
            textPaint.getTextBounds(eventName, 0, offset, temp);
            if (temp.width() > maxCharsLimit) {
                adjustForEllipsis = true;
                break;
            }
            ++offset;
        }

        if (adjustForEllipsis) {
            eventName = eventName.substring(0, offset) + "...";
        }

        // Subtracting bounds.top puts the text's top at the row top, then half the leftover height
        // centres it: itemHeight 100, top -30, height 40 gives a baseline at 60.
        canvas.drawText(eventName,
                leftInset + textOffset - item.bounds.left,
                -item.bounds.top + (itemHeight - item.bounds.height()) / 2,
                textPaint);

        textPaint.setColor(Color.WHITE);
        // The value is shown as a whole percentage, truncated, so 0.875 shows 87, right-aligned 20
        // px before the bar end using the "00" width measured in init.
        String volumeValue = Integer.toString((int) (item.value * 100));
        canvas.drawText(volumeValue,
                barLength + leftInset - textBounds.width() + textBounds.left - 20,
                -textBounds.top + (itemHeight - textBounds.height()) / 2,
                textPaint);
    }

    protected void drawHandles(Canvas canvas) {
        // draw circles with thicker circumference lines
        shadowPaint.setColor(thumbColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        // A shadowed circle in thumbColor is drawn first, then a white circle smaller by lineWidth
        // on top, which leaves a coloured ring.
        shadowPaint.setStrokeWidth(lineWidth / 2);

        for (int i = 1; i < anchorPoints.length - 1; i++) {
            PointF point = anchorPoints[i];
            // The selected row's handle is 1.5 times larger, the size endInset allows for.
            float r = selectedIndex == i ? 1.5f * thumbRadius : thumbRadius;
            canvas.drawCircle(point.x,
                    point.y,
                    r,
                    shadowPaint);
        }

        // draw circles with thinner lines
        textPaint.setColor(Color.WHITE);
        for (int i = 1; i < anchorPoints.length - 1; i++) {
            PointF point = anchorPoints[i];
            float r = selectedIndex == i ? 1.5f * thumbRadius : thumbRadius;
            canvas.drawCircle(point.x,
                    point.y,
                    r - lineWidth,
                    textPaint);
        }
    }

    protected void drawTrack(Canvas canvas) {
        // draw main track (solid line)
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setColor(thumbColor);
        shadowPaint.setStrokeWidth(lineWidth);
        // Clearing the effect matters because shadowPaint keeps the dash from the previous frame;
        // rows past the entities are drawn dashed from overflowPath.
        shadowPaint.setPathEffect(null);
        canvas.drawPath(volumePath, shadowPaint);

        if (!overflowPath.isEmpty()) {
            shadowPaint.setPathEffect(dashEffect);
            canvas.drawPath(overflowPath, shadowPaint);
        }
    }

    @Override
    protected void measureContent(int width, int height) {
        // calculate current height
        int placeholders = getPlaceholders();
        int totalHeight = 0;
        // Six rows of 34 dp with 10 dp spacing give 6 × 34 + 5 × 10 = 254 dp.
        totalHeight += itemHeight * placeholders;

        // add spacing
        totalHeight += itemSpacing * (placeholders - 1);

        // Without a given height the content height is used; a larger height centres the rows
        // through topInset.
        if (height <= 0) {
            height = totalHeight;
        } else {
            if (height > totalHeight) {
                topInset = (height - totalHeight) / 2;
            }
        }

        setMeasuredDimension(width, height);

        // Anchors are placed only once entities exist; the requestLayout after thumbnails load
        // measures again and refreshes them.
        if (entities != null) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();

            this.viewWidth = width;
            updateActionBounds(width, height);
        }
    }

    /**
     * After calculating view width, build table path and anchor points
     */
    @Override
    protected void updateActionBounds(int width, int height) {
        super.updateActionBounds(width, height);

        if (entities == null || entities.size() == 0) {
            return;
        }

        // calculate anchor points
        endInset = 1.5f * thumbRadius + lineWidth;
        barLength = width - leftInset - endInset;

        // The outer anchors at the bar centre, half of topInset from the top and bottom edges,
        // form the ends of the curve.
        anchorPoints[0] = new PointF(leftInset + barLength * 0.5f, 0f + topInset / 2);

        for (int i = 1; i < anchorPoints.length - 1; i++) {
            int j = i - 1;
            // A row's centre y is j × (itemSpacing + itemHeight) + topInset + itemHeight / 2, so j
            // = 2 with spacing 10, height 34 and no inset gives 105; placeholder rows sit at 0.5.
            float fixedY = j == 0 ? topInset : j * (itemSpacing + itemHeight) + topInset;
            float value = j < entities.size() ? entities.get(j).value : 0.5f;
            float currentX = leftInset + barLength * value;
            anchorPoints[i] = new PointF(currentX, fixedY + itemHeight / 2);
        }

        anchorPoints[anchorPoints.length - 1] = new PointF(leftInset + barLength * 0.5f, height - topInset / 2);
        buildCurve();
    }

}
