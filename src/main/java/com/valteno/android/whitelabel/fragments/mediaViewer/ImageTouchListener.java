/*
 * Turns touches on one ImageView into pans and pinch zooms of the image matrix, and into tap and
 * horizontal-fling callbacks to a TapFlingListener. onTouch runs a small state machine in
 * touchMode. ACTION_DOWN starts DRAG and records the start point, the time and a baseline matrix,
 * a second finger switches to ZOOM, and lifting a finger returns to NONE. drag and zoom each build
 * a candidate from savedMatrix and apply it only if it passes their bounds rules. Tap and fling
 * are decided on ACTION_UP from the start point and the elapsed wall-clock time.
 */
package com.valteno.android.whitelabel.fragments.mediaViewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Date;

import unnamed.DeviceLog;

public class ImageTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    public interface TapFlingListener {
        public void onSingleTap();
        public void onFlingRightToLeft();
        public void onFlingLeftToRight();
    }

    enum TouchMode {
        NONE,
        DRAG,
        ZOOM
    }

    enum ZoomDirection {
        NONE,
        IN,
        OUT
    }

    /**
     * Thresholds in milliseconds, measured from the last ACTION_DOWN. The tap bounds are
     * exclusive, so a tap must last 31 to 199 ms.
     */
    private static int minTapTime = 30;
    private static int maxTapTime = 200;
    private static int minFlingTime = 100;
    private static int minDragTime = 50;

    private ImageView imageView;
    /**
     * Holds the last candidate that drag or zoom accepted. savedMatrix is the baseline each
     * gesture transforms, so a move applies the full offset from the gesture's start rather than
     * adding up per-event steps.
     */
    private Matrix matrix;
    private Matrix savedMatrix;
    private TouchMode touchMode = TouchMode.NONE;

    /**
     * Size of the whole display, filled once by initMetrics; drag and zoom check against it rather
     * than against the view's size.
     */
    private DisplayMetrics metrics;
    private PointF midPoint = new PointF();
    private PointF startPoint = new PointF();
    /**
     * Finger spacing when the second finger went down; each zoom scale is a ratio against this
     * value, not against the previous move.
     */
    private double lastPinchSpacing;
    private long downTime = 0;
    private TapFlingListener listener;

    public ImageTouchListener(ImageView view, TapFlingListener listener) {
        savedMatrix = new Matrix();
        matrix = new Matrix();
        imageView = view;
        metrics = new DisplayMetrics();

        initMetrics();
        this.listener = listener;
        // The listener registers itself, so constructing one is enough to start receiving touches
        // on view.
        view.setOnTouchListener(this);
    }

    private void initMetrics() {
        WindowManager windowManager = (WindowManager) imageView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView imageView = (ImageView) v;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This gesture's baseline is whatever the view is drawing right now.
                savedMatrix.set(this.imageView.getImageMatrix());
                startPoint.set(event.getX(), event.getY());
                downTime = new Date().getTime();
                touchMode = TouchMode.DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                lastPinchSpacing = getSpacing(event);
                // A pinch that starts with the fingers 5 px apart or less stays in DRAG mode.
                if (lastPinchSpacing > 5f) {
                    savedMatrix.set(matrix);
                    setMidPoint(event);
                    touchMode = TouchMode.ZOOM;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves in the first 50 ms after touch-down are ignored, so jitter at the start of
                // a tap does not shift the image.
                if (getElapsedTime() > minDragTime) {
                    if (touchMode == TouchMode.DRAG) {
                        drag(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    } else if (touchMode == TouchMode.ZOOM) {
                        double newDist = getSpacing(event);
                        // Example: fingers 100 px apart at pointer-down and 150 px apart now give
                        // scale 1.5, applied to savedMatrix around midPoint.
                        double scale = newDist / lastPinchSpacing;
                        if (newDist > 5f) {
                            zoom((float) scale);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; the finger still down does not drag until a
                // fresh ACTION_DOWN.
                touchMode = TouchMode.NONE;
                break;

            case MotionEvent.ACTION_UP:
                long elapsedTime = getElapsedTime();
                DeviceLog.debug("elapsedTime: " + elapsedTime);
                // A tap needs the up position to equal the down position exactly; any movement
                // sends the release to the fling test instead.
                if (startPoint.x == event.getX() && startPoint.y == event.getY()) {
                    if (elapsedTime > minTapTime && elapsedTime < maxTapTime) {
                        DeviceLog.debug("onSingleTap");
                        listener.onSingleTap();
                    }
                } else if (elapsedTime > minFlingTime) {
                    float distX = event.getX() - startPoint.x;

                    // Speed is horizontal pixels per millisecond. Example: -400 px in 200 ms gives
                    // -2.0, which is past 1.5, so onFlingRightToLeft fires; 200 px in 200 ms gives
                    // 1.0 and fires nothing.
                    float speed = distX / elapsedTime;

                    if (Math.abs(speed) > 1.5f) {
                        if (distX < 0) {
                            DeviceLog.debug("onFlingRightToLeft");
                            listener.onFlingRightToLeft();
                        } else {
                            DeviceLog.debug("onFlingLeftToRight");
                            listener.onFlingLeftToRight();
                        }
                    }
                }

                touchMode = TouchMode.NONE;
                break;
        }

        // Returning true consumes every event, so the rest of the gesture keeps arriving here.
        return true;
    }

    private long getElapsedTime() {
        long endTime = new Date().getTime();
        return endTime - downTime;
    }

    /**
     * Uses pointer indices 0 and 1, so it is called only while at least two pointers are down.
     */
    private void setMidPoint(MotionEvent event) {
        float px = event.getX(0) + event.getX(1);
        float py = event.getY(0) + event.getY(1);
        midPoint.set(px / 2, py / 2);
    }

    private double getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    private void zoom(float value) {
        Matrix local = new Matrix();
        local.set(savedMatrix);
        local.postScale(value, value, midPoint.x, midPoint.y);

        ZoomDirection zoomDirection = ZoomDirection.NONE;
        if(value > 1) {
            zoomDirection = ZoomDirection.IN;
        } else if(value < 1) {
            zoomDirection = ZoomDirection.OUT;
        }

        float[] values = new float[9];
        local.getValues(values);

        float visibleHeight = values[Matrix.MSCALE_Y] * imageView.getDrawable().getIntrinsicHeight();
        float visibleWidth = values[Matrix.MSCALE_X] * imageView.getDrawable().getIntrinsicWidth();
        float screenHeight = metrics.heightPixels;
        float screenWidth = metrics.widthPixels;

        DeviceLog.debug("Zoom Image width: " + visibleWidth + "   screenWidth: " + screenWidth);

        // A zoom-out is dropped once the scaled image would fit inside the display on both axes.
        // Example: a 1000x800 drawable at scale 0.9 becomes 900x720, which fits a 1080x1920
        // display, so the view keeps its current matrix. Zoom-ins are never refused.
        if(zoomDirection == ZoomDirection.OUT) {
            if(visibleWidth <= screenWidth && visibleHeight <= screenHeight) {
                local.set(savedMatrix);
                imageView.setAdjustViewBounds(true);
                return;
            }
        }

        matrix = local;
        imageView.setImageMatrix(matrix);
    }

    /**
     * Applies the candidate only when both axes pass the overhang checks; a refused move leaves
     * the image at its last accepted position, with no clamping.
     */
    private void drag(float dx, float dy) {

        Matrix local = new Matrix();
        local.set(savedMatrix);
        local.postTranslate( dx, dy);

        float[] values = new float[9];
        local.getValues(values);

        float visibleHeight = values[Matrix.MSCALE_Y] * imageView.getDrawable().getIntrinsicHeight();
        float visibleWidth = values[Matrix.MSCALE_X] * imageView.getDrawable().getIntrinsicWidth();
        float screenHeight = metrics.heightPixels;
        float screenWidth = metrics.widthPixels;

        DeviceLog.debug("Drag Image width: " + visibleWidth + "   screenWidth: " + screenWidth);

        boolean xInBounds = false;
        // When the image is shifted left, its right edge must stay more than 300 px from the
        // display's left edge; when shifted right, its left edge must stay more than 300 px from
        // the right edge. Example: on a 1080 px display, a shift of 800 gives 1100, not below
        // 1080, so the move is refused.
        if(values[Matrix.MTRANS_X] < 0) {
            float overhang = -values[Matrix.MTRANS_X];
            overhang += 300;
            if(overhang < visibleWidth) {
                xInBounds = true;
            }
        } else {
            float overhang = values[Matrix.MTRANS_X];
            overhang += 300;
            if(overhang < screenWidth) {
                xInBounds = true;
            }
        }

        boolean yInBounds = false;
        if(xInBounds) {
            // Same rule vertically with a further 50 px margin: the bottom edge must stay below
            // 350 px from the top, and the top edge above the display height minus 350.
            if(values[Matrix.MTRANS_Y] < 0) {
                float overhang = -values[Matrix.MTRANS_Y];
                overhang += 300;
                if(overhang < (visibleHeight - 50)) {
                    yInBounds = true;
                }
            } else {
                float overhang = values[Matrix.MTRANS_Y];
                overhang += 300;
                if(overhang < (screenHeight - 50)) {
                    yInBounds = true;
                }
            }
        }

        if(xInBounds && yInBounds) {
            matrix = local;
            imageView.setImageMatrix(matrix);
        } else {
            local.set(savedMatrix);
            return;
        }
    }
}
