/*
 * Shows one bitmap the user can drag, rotate and resize, drawn with a red outline and two handle
 * bitmaps at its top corners. A one-finger press runs the hit tests in the order zoom handle,
 * rotate handle, picture. The test that hits stores prevX/prevY, and angleprev for the rotate
 * handle, and sets a flag. Later moves follow that flag to setScale, setAngle or setCenterXY. A
 * pinch goes to ScaleListener instead. onDraw and every hit test read the shared centerX, centerY,
 * angle and scaleFactor, and each setter calls image.invalidate().
 */
package com.ixtera.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PicView extends View {
    Bitmap pic;
    float screenHeight, screenWidth;
    /**
     * centerX/centerY place the picture's centre in view pixels and start at the middle of the
     * given screen size. prevX/prevY are the last finger position used as the drag anchor.
     * angleprev is the rotate handle's last bearing in degrees.
     */
    float touchDownX, touchDownY, prevX, prevY, angleprev, centerX, centerY;
    Paint rectanglePaint;
    EditorScreen editorScreen;
    Context context;
    Image image;
    Bitmap rotateButton;
    Bitmap zoomButton;
    /**
     * scaleFactor is what drawing and the hit tests use. scaleValue only accumulates pinch steps,
     * so a handle drag does not change where the next pinch starts.
     */
    float angle = 0, scaleFactor = 1, scaleValue = 1;
    private ScaleGestureDetector scaleGestureDetector;
    boolean isZoomButtonTouched = false, isRotateButtonTouched = false;

    public PicView(Context context, Bitmap pic, float screen_width, float screen_height, Image img) {
        super(context);
        this.context = context;
        // The context must be an EditorScreen; otherwise the cast throws ClassCastException.
        editorScreen = (EditorScreen) context;
        image = img;
        this.pic = Bitmap.createBitmap(pic);
        screenHeight = screen_height;
        screenWidth = screen_width;
        centerX = screenWidth * 0.5f;
        centerY = screenHeight * 0.5f;
        rectanglePaint = new Paint();
        rectanglePaint.setStyle(Paint.Style.STROKE);
        rectanglePaint.setStrokeWidth(10);
        rectanglePaint.setColor(Color.RED);
        rectanglePaint.setAntiAlias(true);

        rotateButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.rotation);
        zoomButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.zoominzooonout);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();

        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Where a handle overlaps the picture, the handle wins because || stops at the
                    // first hit. Returning true here makes this view receive the rest of the
                    // gesture; a press that hits nothing falls through to return false.
                    if (isZoomButtonTouch(x, y) || isRotateButtonTouch(x, y) || isPicTouch(x, y)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    isZoomButtonTouched = false;
                    isRotateButtonTouched = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves in the bottom 30% of the screen are dropped, while the hit tests
                    // already refuse presses below 75%.
                    if (event.getY() > screenHeight * 0.7f) {
                        break;
                    }
                    if (isZoomButtonTouched) {
                        setScale(event.getX(), event.getY());
                    } else if (isRotateButtonTouched) {
                        setAngle(event.getX(), event.getY());
                    } else {
                        setCenterXY(event.getX(), event.getY());
                    }
                    break;
            }
        } else {
            scaleGestureDetector.onTouchEvent(event);
            // Dragging goes on from the finger that stays down after the pinch.
            int stays = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            prevX = event.getX(stays);
            prevY = event.getY(stays);
        }
        return false;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each pinch step multiplies the running value, which is then clamped to 0.1..5; for
            // example 4 × 1.5 = 6 becomes 5.
            scaleValue *= detector.getScaleFactor();
            scaleValue = Math.max(0.1f, Math.min(scaleValue, 5.0f));
            setScaleFactor(scaleValue);
            return true;
        }
    }

    /**
     * Sets the scale from the handle's distance to the centre relative to half the bitmap size. A
     * 150 px wide picture dragged to 150 px right of the centre gives 150 / 75 = 2. Dragging left
     * of or above the centre gives no less than 0.1, the pinch's floor, so hit tests still work.
     */
    public void setScale(float curX, float curY) {
        float diffX = (curX - centerX);
        float diffY = (curY - centerY);
        float scalebyX = diffX / (pic.getWidth() * 0.5f);
        float scalebyY = diffY / (pic.getHeight() * 0.5f);
        scaleFactor = Math.max(0.1f, Math.max(scalebyX, scalebyY));
        image.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The canvas is rotated and then scaled about the centre, and the outline, the picture and
        // both handles share that transform. So the handles grow with scaleFactor, as the hit
        // boxes assume.
        canvas.rotate(angle, centerX, centerY);
        canvas.scale(scaleFactor, scaleFactor, centerX, centerY);
        canvas.drawRect(centerX - pic.getWidth() * 0.5f, centerY - pic.getHeight() * 0.5f, centerX + pic.getWidth() * 0.5f, centerY + pic.getHeight() * 0.5f, rectanglePaint);
        canvas.drawBitmap(pic, centerX - pic.getWidth() * 0.5f, centerY - pic.getHeight() * 0.5f, null);
        // The rotate handle is centred on the picture's top-left corner and the zoom handle on its
        // top-right corner.
        canvas.drawBitmap(rotateButton, centerX - pic.getWidth() * 0.5f - rotateButton.getWidth() * 0.5f, centerY - pic.getHeight() * 0.5f - rotateButton.getHeight() * 0.5f, null);
        canvas.drawBitmap(zoomButton, centerX + pic.getWidth() * 0.5f - zoomButton.getWidth() * 0.5f, centerY - pic.getHeight() * 0.5f - zoomButton.getHeight() * 0.5f, null);
    }

    public void setPic(Bitmap pic) {
        // A new picture is always resized to 150 × 150, the size the setScale example assumes; the
        // constructor keeps the first bitmap at its own size.
        this.pic = Bitmap.createScaledBitmap(pic, 150, 150, true);
        image.invalidate();
    }

    public boolean isPicTouch(float fp_x, float fp_y) {
        // The cosine and sine of the negated angle undo the canvas rotation. With angle 90, c is 0
        // and s is -1, so a touch 10 px below the centre maps to 10 px right of it in the
        // unrotated box.
        double c = Math.cos(-angle * Math.PI / 180);
        double s = Math.sin(-angle * Math.PI / 180);
        double picLeft = centerX - pic.getWidth() * scaleFactor / 2;
        double picRight = centerX + pic.getWidth() * scaleFactor / 2;
        double picTop = centerY - pic.getHeight() * scaleFactor / 2;
        double picBot = centerY + pic.getHeight() * scaleFactor / 2;
        // touch point rotated back into the picture's unrotated frame
        double rotatedX = centerX + (fp_x - centerX) * c - (fp_y - centerY) * s;
        double rotatedY = centerY + (fp_x - centerX) * s + (fp_y - centerY) * c;
        // A touch below 75% of the screen height never counts. A hit stores the touch as the
        // anchor for setCenterXY.
        if ((picLeft <= rotatedX && rotatedX <= picRight) && (picTop <= rotatedY && rotatedY <= picBot) && fp_y <= screenHeight * 0.75f) {
            prevX = fp_x;
            prevY = fp_y;
            return true;
        }
        return false;
    }

    public boolean isZoomButtonTouch(float fp_x, float fp_y) {
        double c = Math.cos(-angle * Math.PI / 180);
        double s = Math.sin(-angle * Math.PI / 180);
        double zoomLeft = centerX + pic.getWidth() * scaleFactor / 2 - zoomButton.getWidth() * scaleFactor * 0.5f;
        double zoomRight = centerX + pic.getWidth() * scaleFactor / 2 + zoomButton.getWidth() * scaleFactor * 0.5f;
        double zoomTop = centerY - pic.getHeight() * scaleFactor / 2 - zoomButton.getHeight() * scaleFactor * 0.5f;
        double zoomBot = centerY - pic.getHeight() * scaleFactor / 2 + zoomButton.getHeight() * scaleFactor * 0.5f;
        double rotatedX = centerX + (fp_x - centerX) * c - (fp_y - centerY) * s;
        double rotatedY = centerY + (fp_x - centerX) * s + (fp_y - centerY) * c;
        if ((zoomLeft <= rotatedX && rotatedX <= zoomRight) && (zoomTop <= rotatedY && rotatedY <= zoomBot) && fp_y <= screenHeight * 0.75f) {
            prevX = fp_x;
            prevY = fp_y;
            isZoomButtonTouched = true;
            return true;
        }
        return false;
    }

    public boolean isRotateButtonTouch(float fp_x, float fp_y) {
        double c = Math.cos(-angle * Math.PI / 180);
        double s = Math.sin(-angle * Math.PI / 180);
        double rotateLeft = centerX - pic.getWidth() * scaleFactor / 2 - rotateButton.getWidth() * scaleFactor * 0.5f;
        double rotateRight = centerX - pic.getWidth() * scaleFactor / 2 + rotateButton.getWidth() * scaleFactor * 0.5f;
        double rotateTop = centerY - pic.getHeight() * scaleFactor / 2 - rotateButton.getHeight() * scaleFactor * 0.5f;
        double rotateBot = centerY - pic.getHeight() * scaleFactor / 2 + rotateButton.getHeight() * scaleFactor * 0.5f;
        double rotatedX = centerX + (fp_x - centerX) * c - (fp_y - centerY) * s;
        double rotatedY = centerY + (fp_x - centerX) * s + (fp_y - centerY) * c;
        if ((rotateLeft <= rotatedX && rotatedX <= rotateRight) && (rotateTop <= rotatedY && rotatedY <= rotateBot) && fp_y <= screenHeight * 0.75f) {
            prevX = fp_x;
            prevY = fp_y;
            // The bearing at the press is the baseline from which setAngle measures each move's
            // change.
            angleprev = rotationAngle(centerX, centerY, prevX, prevY);
            isRotateButtonTouched = true;
            return true;
        }
        return false;
    }

    private float rotationAngle(float cX, float cY, float nX, float nY) {
        double delta_x = cX - nX;
        double delta_y = cY - nY;
        // atan2 of centre minus finger gives a bearing in (-180, 180]. Only differences between
        // two bearings are used, so where zero lies does not matter.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public void setAngle(float angleIncre) {
        if (angleIncre > 20 || angleIncre < -20) {
            return;
        }
        angle = angle + angleIncre;
        image.invalidate();
    }

    public void setAngle(float curX, float curY) {
        float angleIncre = rotationAngle(centerX, centerY, curX, curY);
        float diffAngle = angleIncre - angleprev;
        // angleprev is updated before the check, so a skipped jump does not stall later moves.
        // Steps over 20 degrees are dropped, not clamped: crossing the seam from 179 to -179 gives
        // -358 and is skipped, and the next move measures from -179.
        angleprev = angleIncre;
        if (diffAngle > 20 || diffAngle < -20) {
            return;
        }
        angle = angle + diffAngle;
        image.invalidate();
    }

    public float getAngle() {
        return angle;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scalefactor) {
        scaleFactor = scalefactor;
        image.invalidate();
    }

    public void setCenterXY(float curX, float curY) {
        // The centre moves by the finger's change since the last anchor: prev (100,100) to cur
        // (110,95) shifts it by (+10,-5).
        float diffX = prevX - curX;
        float diffY = prevY - curY;
        centerX = centerX - diffX;
        centerY = centerY - diffY;
        prevX = curX;
        prevY = curY;
        image.invalidate();
    }

}
