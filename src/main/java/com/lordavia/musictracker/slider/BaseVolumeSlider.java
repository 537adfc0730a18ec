package com.lordavia.musictracker.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.lordavia.musictracker.util.BitmapUtil;
import com.lordavia.whitenoise.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base volume slider view
 */

public abstract class BaseVolumeSlider extends View implements Runnable {
    // utility variables
    protected static int thumbPadding = 10;

    // internal variables
    protected int defaultPlaceholders = 6;
    protected List<SliderItem> entities;
    protected boolean useEntityCount = false;
    protected List<Bitmap> thumbnails = new ArrayList<>();
    // the entities of the latest reload, which its worker loads thumbnails for
    private volatile List<SliderItem> loadingEntities;
    protected int viewWidth;   // whole body width

    private Bitmap defaultThumb = null;

    // event click listener
    protected OnEventClickListener eventClickListener;

    // value update listener
    protected VolumeChangeListener valueListener;

    // bounds of the value text
    protected Rect textBounds = new Rect();

    // paint object for text or actions
    protected Paint textPaint;

    // line width for drawing
    protected int lineWidth;

    // path for the dashed curve part beyond the entities
    protected Path overflowPath;

    // shadow paint object
    protected Paint shadowPaint;

    // action buttons (remove, add)
    protected List<ActionButton> actions;

    // default text offset (margin left)
    protected int textOffset;


    // points on curve
    protected PointF[] anchorPoints;

    // path for drawing lines
    protected Path volumePath;

    protected int selectedIndex;

    // color and paints
    protected int thumbColor = 0xffff0000;
    protected int barColor = 0xe62885ba;
    protected int barEmptyColor = 0x96000000;
    protected int thumbnailColor = 0xff444444;
    protected DashPathEffect dashEffect;
    protected Paint thumbPaint;

    protected int thumbRadius;
    protected float density;


    // default touch event slop
    protected float touchSlop = 0;

    // list item layout parameters
    protected int itemHeight;
    protected int itemSpacing;

    // touch down position
    protected float downX, downY;

    // dragging state
    protected boolean dragging = false;

    // starting point of drag action
    protected float dragStartX = 0;

    // position of active handler
    protected PointF dragPoint;

    // active slider item
    protected SliderItem activeEntity;

    // whether the curve includes the outer end points (default true)
    protected boolean includeFirstPoint = true;


    // left edge of the bar (size of the leading thumbnail)
    protected int leftInset;

    // distance between top of the view and the first entity
    protected int topInset;

    public BaseVolumeSlider(Context context) {
        super(context);
        init();
    }

    public BaseVolumeSlider(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseVolumeSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * reload and rebuild volume slider table
     */
    private void reload() {
        // The array holds one anchor per placeholder row plus two outer end points, so with 6
        // placeholders it has 8 entries. Index 0 and the last index are never rows.
        anchorPoints = new PointF[getPlaceholders() + 2];

        // measure label widths
        measureLabels();

        // reload thumbnails, from a copy that the UI thread no longer changes
        loadingEntities = new ArrayList<>(entities);
        new Thread(this).start();
    }

    /**
     * Decoded and resized once, then shared by every entity whose sample cannot be loaded. It uses
     * leftInset at first call, so a later change of leftInset does not resize it.
     */
    private Bitmap getDefaultThumbnail() {
        // build default thumbnail
        if (defaultThumb == null) {
            defaultThumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_art);
            defaultThumb = BitmapUtil.resize(defaultThumb, leftInset, leftInset);
        }
        return defaultThumb;
    }

    /**
     * execute procedures after reloading:
     * <ul><li>measure label size</li><li>preprocess thumbnails</li></ul>
     */
    protected abstract void measureLabels();

    /**
     * Runs from every constructor before any subclass field initializer, so values set here can be
     * overwritten by subclass field declarations; subclasses extend it by overriding and calling
     * super first.
     */
    protected void init() {
        // colors from theme
        thumbColor = ResourcesCompat.getColor(getResources(), R.color.play_button_paused, getContext().getTheme());
        barColor = ResourcesCompat.getColor(getResources(), R.color.volume_bar_color, getContext().getTheme());
        barEmptyColor = ResourcesCompat.getColor(getResources(), R.color.volume_bar_color_no_fill, getContext().getTheme());
        thumbnailColor = ResourcesCompat.getColor(getResources(), R.color.volume_thumbnail_color, getContext().getTheme());

        // dimensions
        density = getContext().getResources().getDisplayMetrics().density;
        touchSlop = density;
        // thumbPadding is static, so every slider instance shares the value set by the most
        // recently constructed one.
        thumbPadding = dpToPixels(6.0f, density);
        thumbRadius = dpToPixels(6.0f, density);
        lineWidth = dpToPixels(2.0f, density);
        itemSpacing = dpToPixels(10.0f, density);
        topInset = 0;
        textOffset = dpToPixels(6.0f, density);
        itemHeight = dpToPixels(34.0f, density);

        // paints and paths
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(4.0f);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextSize(dpToPixels(14.0f, density));
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The bounds of "00" are the reference size for the value text, which is drawn
        // right-aligned against the bar end using this width.
        textPaint.getTextBounds("00", 0, 2, textBounds);

        volumePath = new Path();
        overflowPath = new Path();
        dashEffect = new DashPathEffect(new float[]{5.0f, 10.0f, 15.0f}, 0.0f);

        shadowPaint = new Paint(textPaint);
        // The shadow layer on a Paint is drawn only with a software layer, which is set at the end
        // of init.
        shadowPaint.setShadowLayer(4.0f, 2.0f, 2.0f, 0x80000000);

        thumbPaint = new Paint();
        thumbPaint.setAlpha(125);

        // action buttons
        actions = new ArrayList<>();
        Drawable removeIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, getContext().getTheme());
        ActionButton removeAction = new ActionButton("remove", removeIcon);
        actions.add(removeAction);
        Drawable addIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add, getContext().getTheme());
        ActionButton addAction = new ActionButton("add", addIcon);
        actions.add(addAction);

        // software layer is needed for the shadow layer
        setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
    }

    /**
     * remove an element from entity list
     *
     * @param index index in list
     */
    public void removeEntity(int index) {
        // Throws for an index out of range, and also when no entity list was set yet.
        entities.remove(index);
        reload();
    }

    protected int getPlaceholders() {
        // With useEntityCount false the view always shows defaultPlaceholders rows; rows past the
        // entity count are empty slots showing the add action.
        return useEntityCount ? entities.size() : defaultPlaceholders;
    }

    /**
     * build volume source text of comma separated "position#value" pairs
     *
     * @return volume source text
     */
    public String getVolumeSource() {
        StringBuilder builder = new StringBuilder();
        int idx = 0;
        for (SliderItem item : entities) {
            if (idx > 0) {
                builder.append(",");
            }
            builder.append(item.position + "#" + item.getValue());
            idx++;
        }
        return builder.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        int height = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.EXACTLY:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                // In UNSPECIFIED mode the raw spec is passed on; its mode bits are zero, so the
                // value equals the size part.
                width = widthMeasureSpec;
                break;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                height = heightMeasureSpec;
                break;
        }
        // The measurement result is set by the subclass in measureContent, which also triggers
        // anchor point layout.
        measureContent(width, height);
    }

    abstract protected void measureContent(int width, int height);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onDragMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Every event is consumed, including cancel and other actions, so the parent never gets
        // this gesture.
        return true;
    }

    /**
     * begin touch event
     */
    abstract protected void onTouchDown(MotionEvent event);

    /**
     * drag move event (including activation, left/rightward move)
     */
    abstract protected void onDragMove(MotionEvent event);

    /**
     * touch up event (focus out, deactivation)
     */
    protected void onTouchUp(MotionEvent event) {
        if (dragging) {
            dragging = false;
            if (valueListener != null) {
                // selectedIndex counts anchor points, where index 0 is the outer top point, so
                // entity index is one less.
                int idx = selectedIndex - 1;
                if (entities != null && idx < entities.size()) {
                    int pos = entities.get(idx).position;
                    valueListener.onValueChangeFinished(pos, activeEntity.value);
                }
            }
        }
    }

    protected int dpToPixels(float dp, float density) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 6 dp at density 2.625 gives
        // 15.75 + 0.5, so 16.
        return (int) (dp * density + 0.5f);
    }

    /**
     * update bounds for actions
     */
    protected void updateActionBounds(int width, int height) {
        if (actions != null) {
            for (BaseVolumeSlider.ActionButton action : actions) {
                action.size = leftInset;
            }
        }
    }

    /**
     * Runs on a worker thread started by reload; it loads thumbnails in entity order so
     * thumbnails.get(i) matches entities.get(i). Only the latest reload's list is kept.
     */
    @Override
    public void run() {
        final List<SliderItem> items = loadingEntities;
        final List<Bitmap> loaded = new ArrayList<>();

        for (SliderItem item : items) {
            Bitmap image = ImageLoader.getInstance().loadImageSync(item.sample);
            if (image != null) {
                image = BitmapUtil.resize(image, leftInset, leftInset);
            } else {
                // check if image is under assets dir
                if (item.sample.startsWith("assets://")) {
                    try (InputStream in = getContext().getAssets().open(item.sample.substring(9))) {
                        image = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (image == null) {
                    image = getDefaultThumbnail();
                }
            }

            loaded.add(image);
        }

        // Layout and redraw must happen on the UI thread, so they are posted to the view's handler
        // once all thumbnails are loaded.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (items != loadingEntities) return;
                thumbnails = loaded;
                BaseVolumeSlider.this.requestLayout();
                BaseVolumeSlider.this.invalidate();
            }
        });
    }

    /**
     * when loading or updating entity list
     *
     * @param entities new entity list
     */
    public void setEntities(List<SliderItem> entities) {
        // The passed list is copied, so later changes by the caller do not affect the slider.
        if (this.entities == null) {
            this.entities = new ArrayList<>();
        }
        this.entities.clear();
        this.entities.addAll(entities);
        reload();
    }

    /**
     * Add entities to current slider list
     */
    public void addEntities(List<SliderItem> newItems) {
        // Needs setEntities to have been called first, otherwise entities is null.
        this.entities.addAll(newItems);
        reload();
    }

    /**
     * Replace an entity at specific position
     */
    public void replaceEntity(int idx, SliderItem newItem) {
        this.entities.set(idx, newItem);
        reload();
    }

    /**
     * Return the n-th entity
     *
     * @param idx specified index
     * @return target slider item
     */
    public SliderItem getEntity(int idx) {
        return entities.get(idx);
    }

    /**
     * Bind an event click listener to trigger certain action
     *
     * @param listener subscriber who reacts to click event
     */
    public void setOnEventClickListener(BaseVolumeSlider.OnEventClickListener listener) {
        eventClickListener = listener;
    }

    /**
     * Attach a listener to support value changed event
     *
     * @param listener subscriber listens to value property change
     */
    public void setOnValueChangedListener(VolumeChangeListener listener) {
        valueListener = listener;
    }

    /**
     * internal usage: use cubic bezier to build volume curve
     */
    protected void buildCurve() {
        volumePath.reset();
        overflowPath.reset();

        // 1: curve covers all anchor points; 0: outer end points are skipped
        int f = includeFirstPoint ? 1 : 0;

        // With the end points included the loop starts at 0; otherwise it starts at 1 and stops
        // one short of the last point.
        int beginPos = f ^ 1;
        int endPos = f == 1 ? anchorPoints.length : anchorPoints.length - 1;

        // slope of cubic line(s) of previous point
        float kX = 0;
        float kY = 0;

        for (int i = beginPos; i < endPos; i++) {
            if (volumePath.isEmpty()) {
                volumePath.moveTo(anchorPoints[i].x, anchorPoints[i].y);
            } else {
                PointF anchor = anchorPoints[i];
                PointF prevAnchor = anchorPoints[i - 1];

                // distance between previous and current point
                float prevDist = (float) Math.sqrt(Math.pow(anchor.x - prevAnchor.x, 2) + Math.pow(anchor.y - prevAnchor.y, 2));

                // limit the first control point to the horizontal midpoint between prev and current point
                float offsetX = Math.min(prevAnchor.x + prevDist * kX, 0.5f * (prevAnchor.x + anchor.x));
                // kX and kY carry the tangent computed for the previous point, so the first
                // control point follows the incoming direction; on the first segment they are 0.
                float offsetY = prevAnchor.y + prevDist * kY;

                // determine next point
                PointF nextAnchor = anchorPoints[(i + 1) >= endPos ? i : i + 1];
                float nextDist = (float) Math.sqrt(Math.pow(nextAnchor.x - prevAnchor.x, 2) + Math.pow(nextAnchor.y - prevAnchor.y, 2));

                // slope for curve before and after current point
                kX = (nextAnchor.x - prevAnchor.x) / nextDist * 0.2f;
                kY = (nextAnchor.y - prevAnchor.y) / nextDist * 0.2f;

                // adjust offset point for second pivot
                float c2X = Math.max(anchor.x - prevDist * kX, 0.5f * (prevAnchor.x + anchor.x));
                float c2Y = anchor.y - prevDist * kY + 1;

                // Segments ending at a row with an entity, or at the next point after the last
                // entity, go on the solid path; the rest go on the dashed overflow path.
                if ((i - 1) <= entities.size()) {
                    volumePath.cubicTo(
                            offsetX, offsetY,
                            c2X, c2Y,
                            anchor.x, anchor.y);
                } else {
                    if (overflowPath.isEmpty()) {
                        // The overflow path starts where the solid path ended, so both parts join.
                        overflowPath.moveTo(anchorPoints[i - 1].x, anchorPoints[i - 1].y);
                    }
                    overflowPath.cubicTo(
                            offsetX, offsetY,
                            c2X, c2Y,
                            anchor.x, anchor.y);
                }
            }
        }


    }

    /**
     * click event handler for event click
     */
    public interface OnEventClickListener {
        /**
         * on event clicked
         *
         * @param actionId chosen action id
         * @param position index of entity triggering the event
         */
        void onEventClick(String actionId, int position);
    }

    public static final class ActionButton {
        int size;
        Drawable icon;
        String label;

        ActionButton(String label, Drawable icon) {
            this.label = label;
            this.icon = icon;
        }
    }
}
