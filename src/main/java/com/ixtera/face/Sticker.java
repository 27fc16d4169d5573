/*
 * Holds one sticker bitmap with its own centre, rotation and scale, and draws it onto a canvas the
 * caller supplies. The caller drives it. On a press it runs a hit test (isTouched,
 * isRotateButtonTouch or isZoomButtonTouch), which records the anchor or baseline. The matching
 * setCenterXY, setAngle or setScale then uses it on moves. The handle bitmaps are decoded only to
 * size the hit boxes; doDraw does not draw them.
 */
package com.ixtera.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class Sticker {
    Bitmap sticker;
    float cX, cY;
    float prevAngle, prevXAngle, prevYAngle, prevXZoom, prevYZoom, stickerWidth, stickerHeight;
    float angle = 0, prevX, prevY, scaleFactor = 1;
    Image imageClass;
    Context context;
    Bitmap rotateButton;
    Bitmap zoomButton;

    public Sticker(Context context, Bitmap img, float cx, float cy, Image image) {
        this.context = context;
        sticker = img;
        cX = cx;
        cY = cy;
        imageClass = image;
        // Width and height are fixed here; all later resizing goes through scaleFactor.
        stickerWidth = sticker.getWidth();
        stickerHeight = sticker.getHeight();

        rotateButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.rotation);
        zoomButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.zoominzooonout);
    }

    protected void doDraw(Canvas canvas) {
        if (sticker != null) {
            // save and restore keep this sticker's rotation and scale from affecting whatever the
            // caller draws next on the same canvas.
            canvas.save();
            canvas.rotate(angle, cX, cY);
            canvas.scale(scaleFactor, scaleFactor, cX, cY);
            canvas.drawBitmap(sticker, cX - stickerWidth * 0.5f, cY - stickerHeight * 0.5f, null);
            canvas.restore();
        }
    }

    /**
     * Scale is half-size relative: a 100 px wide sticker with the finger 100 px right of the
     * centre gives 2. A finger left of or above the centre gives no less than 0.1, so the sticker
     * can still be touched.
     */
    public void setScale(float curX, float curY) {
        float diffX = (curX - cX);
        float diffY = (curY - cY);
        float scalebyX = diffX / (stickerWidth * 0.5f);
        float scalebyY = diffY / (stickerHeight * 0.5f);
        scaleFactor = Math.max(0.1f, Math.max(scalebyX, scalebyY));
        imageClass.invalidate();
    }

    public void setAngle(float curX, float curY) {
        float angleIncre = rotationAngle(cX, cY, curX, curY);
        float diffAngle = angleIncre - prevAngle;
        // prevAngle is updated before the check, so a jump over 20 degrees, such as crossing the
        // ±180 seam, is dropped and the next move measures from the new bearing.
        prevAngle = angleIncre;
        if (diffAngle > 20 || diffAngle < -20) {
            return;
        }
        angle = angle + diffAngle;
        imageClass.invalidate();
    }

    public boolean isZoomButtonTouch(float fp_x, float fp_y) {
        double c = Math.cos(-angle * Math.PI / 180);
        double s = Math.sin(-angle * Math.PI / 180);
        double zoomLeft = cX + stickerWidth * scaleFactor / 2 - zoomButton.getWidth() * scaleFactor * 0.5f;
        double zoomRight = cX + stickerWidth * scaleFactor / 2 + zoomButton.getWidth() * scaleFactor * 0.5f;
        // The zoom box sits on the sticker's bottom-right corner and is sized by scaleFactor like
        // the sticker.
        double zoomTop = cY + stickerHeight * scaleFactor / 2 - zoomButton.getHeight() * scaleFactor * 0.5f;
        double zoomBot = cY + stickerHeight * scaleFactor / 2 + zoomButton.getHeight() * scaleFactor * 0.5f;
        double rotatedX = cX + (fp_x - cX) * c - (fp_y - cY) * s;
        double rotatedY = cY + (fp_x - cX) * s + (fp_y - cY) * c;
        if ((zoomLeft <= rotatedX && rotatedX <= zoomRight) && (zoomTop <= rotatedY && rotatedY <= zoomBot)) {
            prevXZoom = fp_x;
            prevYZoom = fp_y;
            return true;
        }
        return false;
    }

    /**
     * Bearing of the centre seen from the finger, in degrees within (-180, 180]; only differences
     * between two bearings are used.
     */
    private float rotationAngle(float cX, float cY, float nX, float nY) {
        double delta_x = cX - nX;
        double delta_y = cY - nY;
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public boolean isRotateButtonTouch(float fp_x, float fp_y) {
        double c = Math.cos(-angle * Math.PI / 180);
        double s = Math.sin(-angle * Math.PI / 180);
        double rotateLeft = cX - stickerWidth * scaleFactor / 2 - rotateButton.getWidth() * scaleFactor * 0.5f;
        double rotateRight = cX - stickerWidth * scaleFactor / 2 + rotateButton.getWidth() * scaleFactor * 0.5f;
        double rotateTop = cY - stickerHeight * scaleFactor / 2 - rotateButton.getHeight() * scaleFactor * 0.5f;
        double rotateBot = cY - stickerHeight * scaleFactor / 2 + rotateButton.getHeight() * scaleFactor * 0.5f;
        double rotatedX = cX + (fp_x - cX) * c - (fp_y - cY) * s;
        double rotatedY = cY + (fp_x - cX) * s + (fp_y - cY) * c;
        if ((rotateLeft <= rotatedX && rotatedX <= rotateRight) && (rotateTop <= rotatedY && rotatedY <= rotateBot)) {
            prevXAngle = fp_x;
            prevYAngle = fp_y;
            // The bearing at the press is the baseline for the next setAngle(float, float).
            prevAngle = rotationAngle(cX, cY, prevXAngle, prevYAngle);
            return true;
        }
        return false;
    }

    public boolean isTouched(float fp_x, float fp_y) {
        double c = Math.cos(-angle * Math.PI / 180);
        double s = Math.sin(-angle * Math.PI / 180);
        double stickerLeft = cX - stickerWidth * scaleFactor / 2;
        double stickerRight = cX + stickerWidth * scaleFactor / 2;
        double stickerTop = cY - stickerHeight * scaleFactor / 2;
        double stickerBot = cY + stickerHeight * scaleFactor / 2;
        // touch point rotated back into the sticker's unrotated frame
        double rotatedX = cX + (fp_x - cX) * c - (fp_y - cY) * s;
        double rotatedY = cY + (fp_x - cX) * s + (fp_y - cY) * c;
        // No screen-height limit applies here. A hit stores the touch as the anchor for
        // setCenterXY.
        if ((stickerLeft <= rotatedX && rotatedX <= stickerRight) && (stickerTop <= rotatedY && rotatedY <= stickerBot)) {
            prevX = fp_x;
            prevY = fp_y;
            return true;
        }
        return false;
    }

    /**
     * Moves the centre by the finger's change since the last anchor. Unlike setScale and setAngle
     * it requests no redraw, so the caller must.
     */
    public void setCenterXY(float curX, float curY) {
        float diffX = prevX - curX;
        float diffY = prevY - curY;
        cX = cX - diffX;
        cY = cY - diffY;
        prevX = curX;
        prevY = curY;
    }

    /**
     * Sets the angle outright, with no 20-degree limit and no redraw, unlike the two-argument
     * form.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Neither clamps nor redraws, so a value below the 0.1 floor that setScale keeps is accepted
     * as is.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getAngle() {
        return angle;
    }

    public float getStickerWidth() {
        return stickerWidth;
    }

    public float getStickerHeight() {
        return stickerHeight;
    }

    public Bitmap getSticker() {
        return sticker;
    }

    public float getcX() {
        return cX;
    }

    public float getcY() {
        return cY;
    }

    public void setcX(float cX) {
        this.cX = cX;
    }

    public void setcY(float cY) {
        this.cY = cY;
    }
}
