/*
 * Shows a drawable that the user pans with one finger and scales and rotates with two, by editing
 * one Matrix and applying it to the view after every touch event. The first measure pass that
 * finds a drawable centers the image in the view. Each gesture start copies the matrix into
 * savedMatrix, and each move rebuilds the current matrix from that copy plus the total change
 * since then, so changes never pile up across move events. When one of two fingers lifts, the
 * current state is copied again and dragging continues from the finger that stays down.
 */
package com.fenvabex.libcamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class MatrixImageView extends ImageView {
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private int currentMode = MODE_NONE;
    private Matrix currentMatrix;
    private Matrix savedMatrix;
    private float startX, startY;
    private PointF midPoint;
    private float oldDistance, saveRotate;
    private boolean firstMeasure = true;
    /**
     * Makes the centering translate happen once; without it every later measure pass would shift
     * the image again.
     */
    private boolean isInitTranslated = false;

    public MatrixImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMatrix();
    }

    public MatrixImageView(Context context) {
        this(context, null);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initMatrix() {
        setScaleType(ScaleType.MATRIX);
        currentMatrix = new Matrix();
        savedMatrix = new Matrix();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ((getDrawableSize().x != 0 || getDrawableSize().y != 0) && !isInitTranslated) {
            isInitTranslated = true;
            // The shift is half the leftover space. A 1080-wide view and a 600-wide drawable give
            // dx = (1080 - 600) / 2 = 240, and a drawable wider than the view gives a negative
            // shift.
            currentMatrix.postTranslate((getMeasuredWidth() - getDrawableSize().x) / 2.0f,
                    (getMeasuredHeight() - getDrawableSize().y) / 2.0f);
            setImageMatrix(currentMatrix);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masking removes the pointer index bits, so a second finger's down or up matches
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                currentMode = MODE_DRAG;
                startX = event.getX();
                startY = event.getY();
                savedMatrix.set(currentMatrix);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentMode == MODE_DRAG) {
                    // Starting again from the copy makes dx and dy the total offset since the
                    // touch began, not a step since the last move.
                    currentMatrix.set(savedMatrix);
                    float dx = event.getX() - startX;
                    float dy = event.getY() - startY;
                    currentMatrix.postTranslate(dx, dy);
                } else if (currentMode == MODE_ZOOM) {
                    if (event.getPointerCount() == 2) {
                        float newDis = calDistance(event);
                        float rotate = calRotation(event);
                        currentMatrix.set(savedMatrix);
                        if (newDis > 10f) {
                            // The ratio is taken against the spread at the second finger's down.
                            // For example, 200 px growing to 300 px gives a scale of 1.5 about the
                            // midpoint fixed at that moment.
                            float scale = newDis / oldDistance;
                            currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                        // Turns under 5 degrees are ignored, and rotation pivots on the view
                        // center, not on the fingers' midpoint.
                        if (Math.abs(rotate - saveRotate) > 5f) {
                            currentMatrix.postRotate(rotate - saveRotate, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = calDistance(event);
                // Fingers 10 px apart or closer never enter zoom mode, which also keeps the later
                // divide by oldDistance away from a near-zero value.
                if (oldDistance > 10f) {
                    currentMode = MODE_ZOOM;
                    midPoint = calMidPoint(event);
                    savedMatrix.set(currentMatrix);
                    saveRotate = calRotation(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                currentMode = MODE_NONE;
                performClick();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag start point moves to the pointer that is still down, so the image does
                // not jump when dragging resumes with one finger.
                savedMatrix.set(currentMatrix);
                if (event.getActionIndex() == 0) {
                    startX = event.getX(1);
                    startY = event.getY(1);
                } else if (event.getActionIndex() == 1) {
                    startX = event.getX(0);
                    startY = event.getY(0);
                }
                currentMode = MODE_DRAG;
                break;
            default:
                break;
        }
        // The matrix is applied for every action, and returning true keeps the rest of the gesture
        // coming to this view.
        setImageMatrix(currentMatrix);
        return true;
    }

    private Point getDrawableSize() {
        int x = 0, y = 0;
        try {
            Drawable drawable = getDrawable();
            // With no drawable set, this call throws, and the catch leaves the size at (0, 0).
            x = drawable.getIntrinsicWidth();
            y = drawable.getIntrinsicHeight();
        } catch (Exception ignored) {
            // no drawable set; the size stays zero
        }
        return new Point(x, y);
    }

    private float calDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private PointF calMidPoint(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

    // angle in degrees of the line between the first two pointers
    private float calRotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 returns radians in the range -π to π, so the result lies between -180 and 180
        // degrees.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }
}
