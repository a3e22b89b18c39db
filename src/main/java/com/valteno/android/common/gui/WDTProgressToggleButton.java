/*
 * Image toggle button that draws a circular progress ring over its contents and places a hidden
 * spinner beside itself in its parent. Each size change recomputes a centred square of rectangles
 * and restyles the paints. setProgress and setProgressMax store values and request a redraw, and
 * onDraw draws the ring only when both are non-zero. The spinner is created once, on the first
 * global layout, and setChecked and setPressed hide it.
 */
package com.valteno.android.common.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import unnamed.ApiLevels;

/**
 * Toggle button that draws a progress ring around the button, filling
 * clockwise from the top
 */
public class WDTProgressToggleButton extends WDTImageToggleButton {

    private ProgressBar spinner;

    //paints
    private Paint trackPaint = new Paint();
    private Paint fillPaint = new Paint();
    private Paint progressPaint = new Paint();
    private Paint borderPaint = new Paint();

    //bounds
    private int width;
    private int height;
    private RectF bounds = new RectF();
    private RectF outerBounds = new RectF();
    private RectF innerBounds = new RectF();

    //paddings
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int strokeWidth;

    //colors/designs
    private int trackColor;
    private int fillColor;
    private int progressColor;
    private int progressStrokeWidth;
    private int borderColor;
    private float borderWidth;

    //progress values
    private int progress;
    private int progressMax;

    /**
     * Runs once: it adds the spinner after the first layout pass, then removes itself so that
     * later layouts do not add more spinners.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            addSpinner();
            unregisterLayoutListener();
        }
    };

    public WDTProgressToggleButton(final Context context) {
        super(context);

        initialize();
    }

    public WDTProgressToggleButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    private void initialize() {

        registerLayoutListener();
        // Runs after the field initialisers and replaces their Paint and RectF objects with new
        // ones; the real bounds are computed later, in onSizeChanged.
        this.resetDefaults();
    }

    private void resetDefaults() {

        this.width = 0;
        this.height = 0;
        this.strokeWidth = 10;
        this.progressStrokeWidth = 10;
        this.borderWidth = 0;
        this.paddingLeft = 5;
        this.paddingRight = 5;
        this.paddingTop = 5;
        this.paddingBottom = 5;
        this.trackColor = 0xAA000000;
        this.borderColor = 0xAA000000;
        this.fillColor = 0x00000000;
        this.progressColor = 0xAADDDDDD;
        this.trackPaint = new Paint();
        this.fillPaint = new Paint();
        this.progressPaint = new Paint();
        this.borderPaint = new Paint();
        this.bounds = new RectF();
        this.outerBounds = new RectF();
        this.innerBounds = new RectF();
        this.progress = 0;
        this.progressMax = 0;
    }

    /**
     * The spinner reuses the button's layout params, so the parent sizes it by the same rules; the
     * parent must be a ViewGroup.
     */
    private void addSpinner() {

        Context c = this.getContext();
        final ViewGroup parent = (ViewGroup)this.getParent();
        ViewGroup.LayoutParams params = this.getLayoutParams();

        this.spinner = new ProgressBar(c);
        this.spinner.setVisibility(View.INVISIBLE);
        parent.addView(this.spinner, params);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Width and height must be stored before computeBounds reads them. configurePaints then
        // picks up the stroke widths and colours.
        this.width = w;
        this.height = h;
        this.computeBounds();
        this.configurePaints();

        this.invalidate();
    }

    /**
     * Centres a square in the view. A 200x100 view with no padding gets margin_w 100, so 50 is
     * added on the left and on the right; with stroke width 10, bounds become (60,10,140,90), an
     * 80x80 square. innerBounds and outerBounds lie half the progress stroke plus half the border
     * inside and outside it, 5 here, giving (65,15,135,85) and (55,5,145,95).
     */
    private void computeBounds() {

        int shortestSide = Math.min(this.width, this.height);
        int margin_w = this.width - shortestSide;
        int margin_h = this.height - shortestSide;
        this.paddingTop = this.getPaddingTop() + margin_h / 2;
        this.paddingBottom = this.getPaddingBottom() + margin_h / 2;
        this.paddingLeft = this.getPaddingLeft() + margin_w / 2;
        this.paddingRight = this.getPaddingRight() + margin_w / 2;

        // Inside onSizeChanged, the only caller, these equal the stored width and height.
        int width = this.getWidth();
        int height = this.getHeight();

        this.bounds = new RectF(this.paddingLeft + this.strokeWidth,
                this.paddingTop + this.strokeWidth,
                width - this.paddingRight - this.strokeWidth,
                height - this.paddingBottom - this.strokeWidth);

        this.innerBounds = new RectF(this.bounds.left + (float)this.progressStrokeWidth / 2.0f + this.borderWidth / 2.0f,
                this.bounds.top + (float)this.progressStrokeWidth / 2.0f + this.borderWidth / 2.0f,
                this.bounds.right - (float)this.progressStrokeWidth / 2.0f - this.borderWidth / 2.0f,
                this.bounds.bottom - (float)this.progressStrokeWidth / 2.0f - this.borderWidth / 2.0f);

        this.outerBounds = new RectF(this.bounds.left - (float)this.progressStrokeWidth / 2.0f - this.borderWidth / 2.0f,
                this.bounds.top - (float)this.progressStrokeWidth / 2.0f - this.borderWidth / 2.0f,
                this.bounds.right + (float)this.progressStrokeWidth / 2.0f + this.borderWidth / 2.0f,
                this.bounds.bottom + (float)this.progressStrokeWidth / 2.0f + this.borderWidth / 2.0f);
    }

    private void configurePaints() {

        this.trackPaint.setColor(this.trackColor);
        this.trackPaint.setAntiAlias(true);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth((float)this.strokeWidth);

        this.progressPaint.setColor(this.progressColor);
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth((float)this.progressStrokeWidth);

        this.fillPaint.setColor(this.fillColor);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.borderPaint.setColor(this.borderColor);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(this.borderWidth);
    }

    @Override
    public void setChecked(boolean checked) {

        super.setChecked(checked);

        // The null check covers calls made before the first layout, when the spinner does not
        // exist yet.
        if (this.spinner != null) {
            this.spinner.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setPressed(boolean pressed) {

        super.setPressed(pressed);

        if (this.spinner != null) {
            this.spinner.setVisibility(INVISIBLE);
        }
    }

    //Set the current progress
    public void setProgress(int progress) {

        // Values are not clamped; onDraw computes the sweep from whatever is stored.
        this.progress = progress;
        this.invalidate();
    }

    //Set the maximum progress
    public void setProgressMax(int progressMax) {

        this.progressMax = progressMax;
        this.invalidate();
    }

    private void registerLayoutListener() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void unregisterLayoutListener() {
        ApiLevels.removeLayoutListener(this.getViewTreeObserver(), layoutListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //let button super draw the main contents
        super.onDraw(canvas);

        // Nothing extra is drawn at zero progress, and a non-zero max keeps the angle calculation
        // from dividing by zero.
        if ((this.progress != 0) && (this.progressMax != 0)) {

            // A start of 360 with a 360-degree sweep draws the whole oval: the fill, a full ring
            // in progressPaint, and border circles at the outer and inner edges of that ring.
            canvas.drawArc(this.bounds, 360, 360, false, this.fillPaint);
            canvas.drawArc(this.bounds, 360, 360, false, this.progressPaint);
            canvas.drawArc(this.outerBounds, 360, 360, false, this.borderPaint);
            canvas.drawArc(this.innerBounds, 360, 360, false, this.borderPaint);

            //draw the progress arc
            final float progressAngle = 360.0f / this.progressMax * this.progress;
            // -90 degrees is the top of the circle and positive sweeps run clockwise, so progress
            // 25 of 100 gives 90 degrees, a quarter ring from the top to the right side. Using
            // 360.0f keeps the division from truncating to an integer.
            canvas.drawArc(this.bounds, -90, progressAngle, false, this.trackPaint);
        }
    }
}
