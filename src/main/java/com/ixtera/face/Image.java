package com.ixtera.face;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chiralcode.colorpicker.ColorPickerDialog;
import com.chiralcode.colorpicker.ColorPickerDialog.OnColorSelectedListener;
import com.jabistudio.androidjhlabs.filter.GaussianFilter;

import java.util.ArrayList;

/**
 * A view that shows the edited picture with stickers and brush strokes over it. After
 * baldingProcess, originalBitmap is the picture that the effects start from, and image is the
 * picture that is drawn and saved.
 */
public class Image extends View {
    final float PI = (float) Math.PI;
    Paint basePaint = new Paint();
    float angle = 0;
    Canvas mCanvas = new Canvas();
    Bitmap image, bald, sourceBald;
    float screenWidth, screenHeight;
    Context context;
    boolean stickerTouched = false;
    boolean isZoomButtonTouched = false, isRotateButtonTouched = false;
    private float mX, mY;
    /**
     * This is the smallest move, in pixels on either axis, that adds a segment to the current
     * stroke. Smaller moves are dropped.
     */
    int TOUCH_TOLERANCE = 4;
    private ArrayList<DrawPath> paths = new ArrayList<DrawPath>(),
            remove_paths = new ArrayList<DrawPath>();
    /**
     * Brush opacity is on the paint scale of 0..255. resetValues restores the default of 225.
     */
    int brushSize, brushAlpha = 225;
    Bitmap colorPicBitmap;
    float colorPicCX, colorPicCY;
    boolean drawPath = false, isPicColorFromImage = false;
    Paint rectPaint = new Paint(), paint = new Paint(), paint2 = new Paint();
    Paint rectanglePaint = new Paint();
    int colorPickerSlectedColor;
    float centerX, centerY, rectWidth = 0, rectHeight = 0;
    /**
     * These colours stay grey until baldingProcess samples them through setBlureFilter.
     */
    int colorLeft = Color.GRAY, colorRight = Color.GRAY,
            colorforeheadLeft = Color.GRAY, colorforeheadRight = Color.GRAY;
    int intialleft, initialright, filterColor;

    ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    Sticker touchedSticker;
    private Path mPath;
    float cropRectScaleValue = 1;
    boolean cropState, splashState;
    int[] mustache = new int[]{R.drawable.m0, R.drawable.m1,
            R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m5,
            R.drawable.m6, R.drawable.m7, R.drawable.m8, R.drawable.m9,
            R.drawable.m10, R.drawable.m11};
    int[] stickerResIds = new int[]{R.drawable.s0, R.drawable.s1,
            R.drawable.s2, R.drawable.s3, R.drawable.s4, R.drawable.s5,
            R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9,
            R.drawable.s10, R.drawable.s11, R.drawable.s12, R.drawable.s13,
            R.drawable.s14, R.drawable.s15};
    int drawColor = Color.BLUE, currentColor = Color.BLUE;

    public final int hard_brush = 0, soft_brush = 1;
    int brushType = soft_brush;
    Bitmap blackNwhite;
    Canvas transparentCanvas;
    Bitmap transparentImageLayer;
    Paint transPainter = new Paint();

    /**
     * The constructor reads ImageSelectorScreen.image1, so that picture must be set before the
     * view is built. The default brush is 1/32 of the screen width, e.g. 1080 gives 33 pixels.
     */
    public Image(Context context, float ScreenWidth, float ScreenHeight) {
        super(context);
        this.context = context;
        waitingDialog = new ProgressDialog(context, R.style.ProgressBar);
        screenWidth = ScreenWidth;
        screenHeight = ScreenHeight;
        image = ImageSelectorScreen.image1;
        brushSize = (int) (ScreenWidth * .03125f);
        rectanglePaint.setStyle(Paint.Style.STROKE);
        rectanglePaint.setColor(Color.RED);
        rectanglePaint.setAntiAlias(true);
        centerX = image.getWidth() * 0.5f;
        centerY = image.getHeight() * 0.5f;
        rectWidth = ScreenWidth * 0.5f;
        rectHeight = ScreenHeight * 0.5f;
        transPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Run this once per picture. It moves ImageSelectorScreen.pointy up by the bald height, so a
     * second run would shift it again.
     */
    void baldingProcess() {
        // Each of the four regions is cut from image, so it must lie inside it. Each is blurred
        // with radius 100, and its middle value is stored: index 0 goes to colorLeft, 1 to
        // colorRight, 2 to colorforeheadLeft and 3 to colorforeheadRight.
        Bitmap eye1 = Bitmap.createBitmap(image, (int) (ImageSelectorScreen.eye1x - ImageSelectorScreen.eyed * 0.25f), (int) (ImageSelectorScreen.eye1y + ImageSelectorScreen.eyed * 0.2f),
                (int) (ImageSelectorScreen.eyed * 0.4f), (int) (ImageSelectorScreen.eyed * 0.6f));
        setBlureFilter(eye1, 0, 100);
        Bitmap eye2 = Bitmap.createBitmap(image, (int) (ImageSelectorScreen.eye2x - ImageSelectorScreen.eyed * 0.1f), (int) (ImageSelectorScreen.eye2y + ImageSelectorScreen.eyed * 0.2f),
                (int) (ImageSelectorScreen.eyed * 0.4f), (int) (ImageSelectorScreen.eyed * 0.6f));
        setBlureFilter(eye2, 1, 100);
        Bitmap eybro1 = Bitmap.createBitmap(image, (int) (ImageSelectorScreen.eye1x - ImageSelectorScreen.eyed * 0.25f), (int) (ImageSelectorScreen.eyeBro1y - ImageSelectorScreen.eyed * 0.4f),
                (int) (ImageSelectorScreen.eyed * 0.4f), (int) (ImageSelectorScreen.eyed * 0.3f));
        setBlureFilter(eybro1, 2, 100);
        Bitmap eybro2 = Bitmap.createBitmap(image, (int) (ImageSelectorScreen.eye2x - ImageSelectorScreen.eyed * 0.1f), (int) (ImageSelectorScreen.eyeBro2y - ImageSelectorScreen.eyed * 0.4f),
                (int) (ImageSelectorScreen.eyed * 0.4f), (int) (ImageSelectorScreen.eyed * 0.3f));
        setBlureFilter(eybro2, 3, 100);
        intialleft = colorLeft;
        initialright = colorRight;
        int diff;
        // Alpha is zeroed so the comparisons below rank colours by their packed RGB value alone,
        // with red weighing most.
        int tempcolorLeft = Color.argb(0, Color.red(intialleft), Color.green(intialleft), Color.blue(intialleft));
        int tempcolorRight = Color.argb(0, Color.red(initialright), Color.green(initialright), Color.blue(initialright));
        int tempcolorforeheadLeft = Color.argb(0, Color.red(colorforeheadLeft), Color.green(colorforeheadLeft), Color.blue(colorforeheadLeft));
        int tempcolorforeheadRight = Color.argb(0, Color.red(colorforeheadRight), Color.green(colorforeheadRight), Color.blue(colorforeheadRight));

        // Each side keeps the larger of its eye sample and its brow sample.
        if (tempcolorLeft < tempcolorforeheadLeft) {
            colorLeft = colorforeheadLeft;
            tempcolorLeft = tempcolorforeheadLeft;
        }
        if (tempcolorRight < tempcolorforeheadRight) {
            colorRight = colorforeheadRight;
            tempcolorRight = tempcolorforeheadRight;
        }
        if (tempcolorLeft > tempcolorRight) {
            diff = tempcolorLeft - tempcolorRight;
        } else {
            diff = (tempcolorLeft - tempcolorRight) * -1;
        }
        // This counts the decimal digits of the difference. A difference below 1,000,000 picks
        // bald_d, otherwise bald_b. Example: 0x0F0000 = 983040 has six digits and picks bald_d,
        // while 0x100000 = 1048576 picks bald_b.
        if (("" + diff).length() <= 6) {
            bald = BitmapFactory.decodeResource(getResources(), R.drawable.bald_d);
        } else {
            bald = BitmapFactory.decodeResource(getResources(), R.drawable.bald_b);
        }


        // The texture is made grey and scaled uniformly so its width equals
        // ImageSelectorScreen.requiredWidth.
        bald = convertColorIntoBlackAndWhiteImage(bald);
        float ratiox = ImageSelectorScreen.requiredWidth * 1.0f / bald.getWidth();
        Matrix mat = new Matrix();
        mat.setScale(ratiox, ratiox);
        bald = Bitmap.createBitmap(bald, 0, 0, bald.getWidth(), bald.getHeight(), mat, true);

        // sourceBald must keep the grey texture, because setBaldColor replaces bald with a plain
        // gradient. overlayEffect then uses the texture as base and the gradient as top, and the
        // mask cuts the shape last.
        sourceBald = Bitmap.createBitmap(bald);
        // From here on, pointy is the top edge of the bald overlay.
        ImageSelectorScreen.pointy -= bald.getHeight();
        setBaldColor();
        bald = overlayEffect(sourceBald, bald);
        bald = setBaldShape(bald);
        bald = Bitmap.createBitmap(bald);

        // The bald is mirrored left to right when the left side ranked higher.
        if (tempcolorLeft > tempcolorRight) {
            Matrix m = new Matrix();
            m.preScale(-1, 1);
            bald = Bitmap.createBitmap(bald, 0, 0, bald.getWidth(), bald.getHeight(), m, true);
        }
        float dy = (ImageSelectorScreen.pointy + bald.getHeight() * 0.6f);
        float imageWidth = image.getWidth();

        Bitmap temp = Bitmap.createBitmap(image.getWidth(), (int) (image.getHeight() + dy), Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(temp);
        can.drawColor(getRectColor());
        can.drawBitmap(image, 0, dy, null);
        image = Bitmap.createBitmap(temp);
        float dya = ImageSelectorScreen.pointy + bald.getHeight() * 0.55f;
        // There are five passes, each centred horizontally on the bald and stepping down about a
        // tenth of the bald height. The centres fall at 0.55, 0.653, 0.756, 0.859 and 0.962 of the
        // bald height below pointy.
        for (int i = 0; i < 5; i++) {
            image = liquify(image, image, ImageSelectorScreen.pointx + bald.getWidth() * 0.5f, dya);
            dya += (0.10302f * bald.getHeight());
        }
        image = Bitmap.createBitmap(image, 0, (int) dy, image.getWidth(), (int) (image.getHeight() - dy));
        // The band above the hairline is blurred strongly, then the whole picture lightly; see
        // setGausianBlureFilter.
        image = Bitmap.createBitmap(setGausianBlureFilter(image, 8));
        // This is a uniform scale to the screen width, while the height may reach 1.25 ×
        // screenHeight. Example: on a 1080×1920 screen, a 540×1200 picture gives ratioX 2 and
        // ratioY 1920/960 = 2, so the result is 1080×2400. onMeasure uses the same ratio.
        float ratioX = screenWidth * 1.0f / image.getWidth();
        float ratioY = screenHeight / (image.getHeight() * 0.8f);
        float min = Math.min(ratioX, ratioY);
        Matrix m = new Matrix();
        m.setScale(min, min);
        // getFinalImage draws the bald over the picture first, so the scaling applies to both
        // together.
        image = Bitmap.createBitmap(getFinalImage(), 0, 0, image.getWidth(), image.getHeight(), m, true);
        centerX = image.getWidth() * 0.5f;
        centerY = image.getHeight() * 0.5f;
        // This mutable copy is where brightness, contrast, sharpen, colour and splash start.
        // Moving a slider therefore does not stack on its previous result.
        originalBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        measure((int) screenWidth, (int) screenHeight);
        System.gc();
    }

    /**
     * Pulls pixels down in the upper half of a full-width window around (px, py). On every second
     * row, each column copies the pixel val rows above into the val rows ending at that row.
     * Pixels are read from image2 but sized by image1, so both must have the same size; callers
     * pass the same bitmap.
     */
    public Bitmap liquify(Bitmap image1, Bitmap image2, float px, float py) {
        float delta = py;
        int imgW = image1.getWidth();
        int imgH = (int) (ImageSelectorScreen.pointy + bald.getHeight() * 0.85f);
        int imgX = (int) (px - (imgW / 2));
        int imgY = (int) (py - (imgH / 2));

        if (imgX < 0) {
            imgX = 0;
        }
        if (imgY < 0) {
            imgY = 0;
        }

        int width = image1.getWidth();
        int height = image1.getHeight();
        int i, itr_y, itr_x, x, y, z;
        float imc;

        int[] pixel3 = new int[width * height];
        image2.getPixels(pixel3, 0, width, 0, 0, width, height);

        float maxM, minM, dx, displacement;
        int val;

        int[] output = new int[2];
        displacement = delta / 2;
        // The shift per column lies between 0.04 and 0.1 of the bald height. Example: a bald
        // height of 500 gives maxM 100 and minM 20, so val runs from 20 to 50.
        maxM = bald.getHeight() * 0.2f;
        minM = maxM * 0.2f;
        imc = imgW / 2.0f;

        for (itr_y = imgY + imgH - 1; itr_y > imgY; itr_y -= 2) {

            if (itr_y > ((imgH / 2) + imgY - 1)) {
                continue;
            }

            displacement = maxM;
            // The window ends at the picture's right edge when the face sits right of the middle.
            for (itr_x = imgX; itr_x < imgX + imgW && itr_x < width; itr_x += 1) {

                // This is the sine of the distance from the window's left edge. It is 0 there,
                // peaks at 0.5 at half the window width, and falls back to 0 at the full width.
                dx = (float) (Math.sin(PI / 2 * (Math.abs(imgX - itr_x) / imc))) / 2;
                x = itr_x;
                y = itr_y;
                output[0] = (int) (Math.floor(x));
                val = (int) (Math.max(minM, displacement * dx));
                output[1] = (int) (Math.floor(y - val));

                // Check borders
                if (output[1] < 0) {
                    output[1] = 0;
                }
                i = output[1] * width + output[0];

                for (z = 0; z < val; z++) {
                    pixel3[(y - z) * width + x] = pixel3[i];
                }
            }
        }
        return Bitmap.createBitmap(pixel3, width, height, Bitmap.Config.ARGB_8888);
    }

    Bitmap originalBitmap;

    /**
     * Adds value to R, G and B, each clamped to 0..255, and keeps alpha. It always starts from
     * originalBitmap. Example: value 40 on (250,100,0) gives (255,140,40). A negative value
     * darkens.
     */
    public Bitmap doBrightness(int value) {
        Bitmap src = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // image size
        int width = src.getWidth();
        int height = src.getHeight();

        // color information
        int A, R, G, B;
        int pixel;

        // scan through all pixels
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // get pixel color
                pixel = src.getPixel(x, y);
                A = Color.alpha(pixel);
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);

                // increase/decrease each channel
                R += value;
                if (R > 255) {
                    R = 255;
                } else if (R < 0) {
                    R = 0;
                }

                G += value;
                if (G > 255) {
                    G = 255;
                } else if (G < 0) {
                    G = 0;
                }

                B += value;
                if (B > 255) {
                    B = 255;
                } else if (B < 0) {
                    B = 0;
                }

                // apply new pixel color to output bitmap
                src.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }


        // return final image
        return src;
    }

    /**
     * The colour of the pixel at (5,5) fills the rows added above the picture. The picture must be
     * at least 6×6.
     */
    public int getRectColor() {
        return image.getPixel(5, 5);
    }

    /**
     * Returns the angle in degrees of the line from (x1,y1) to (x2,y2). The arguments take both x
     * values first. Example: (0,0) to (10,10) gives 45.
     */
    private float rotationAngle(float x1, float x2, float y1, float y2) {
        double delta_x = (x2 - x1);
        double delta_y = (y2 - y1);
        double radians = Math.atan2(delta_y, delta_x);

        return (float) Math.toDegrees(radians);
    }

    /**
     * alpha is a percentage, e.g. 50 gives paint alpha 127.
     */
    public Bitmap setAlpha(Bitmap src, int alpha) {
        Bitmap temp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha((int) (255 * (alpha * 0.01f)));
        Canvas can = new Canvas(temp);
        can.drawBitmap(src, 0, 0, paint);
        return temp;
    }

    /**
     * Replaces bald with a same-size horizontal gradient between colorLeft and colorRight.
     * Whichever packed int is larger always ends at the right edge. The texture must be copied
     * before this runs.
     */
    public void setBaldColor() {
        Bitmap temp = Bitmap.createBitmap(bald.getWidth(), bald.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        canvas.save();
        Paint paint = new Paint();
        if (colorLeft > colorRight) {
            paint.setShader(new LinearGradient(bald.getWidth(), 0, 0, 0, colorLeft,
                    colorRight, Shader.TileMode.MIRROR));
        } else {
            paint.setShader(new LinearGradient(0, 0, bald.getWidth(), 0, colorLeft,
                    colorRight, Shader.TileMode.MIRROR));
        }
        canvas.drawRect(0, 0, bald.getWidth(), bald.getHeight(), paint);
        canvas.restore();
        bald = Bitmap.createBitmap(temp);
    }

    /**
     * Keeps src only where the mask is opaque (SRC_IN). The mask is stretched to src's size first.
     */
    public Bitmap setBaldShape(Bitmap src) {
        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
        Bitmap output = Bitmap.createBitmap(src.getWidth(),
                src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(Bitmap.createScaledBitmap(mask, src.getWidth(),
                src.getHeight(), true), 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return output;
    }

    /**
     * Uses Android's OVERLAY mode with bit1 below and bit2 on top. The result has bit1's size.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Bitmap overlay(Bitmap bit1, Bitmap bit2) {
        Bitmap temp = Bitmap.createBitmap(bit1.getWidth(), bit1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(temp);
        can.drawBitmap(bit1, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        can.drawBitmap(bit2, 0, 0, paint);
        return temp;
    }

    /**
     * Applies an overlay per channel, alpha included, with bit1 as base. A base of 127 or less
     * multiplies: top × base/127.5. A higher base lightens: 2·base + top·(255−base)/127.5 − 255.
     * Example: base 64 with top 200 gives 100, and base 200 with top 100 gives 188. bit2 needs at
     * least as many pixels as bit1.
     */
    public Bitmap overlayEffect(Bitmap bit1, Bitmap bit2) {
        int[] pixels1 = new int[(bit1.getHeight() * bit1.getWidth())];
        bit1.getPixels(pixels1, 0, bit1.getWidth(), 0, 0, bit1.getWidth(), bit1.getHeight());

        int[] pixels2 = new int[(bit2.getHeight() * bit2.getWidth())];
        bit2.getPixels(pixels2, 0, bit2.getWidth(), 0, 0, bit2.getWidth(), bit2.getHeight());

        int rgb1, rgb2, a1, a2, b1, b2, g1, g2, r1, r2, pi, dob, dog, dor, doa;
        float factor;

        int[] pixel3 = new int[(bit1.getWidth() * bit1.getHeight())];
        for (pi = 0; pi < (bit1.getHeight() * bit1.getWidth()); pi++) {
            rgb1 = pixels1[pi];
            a1 = (rgb1 >> 24) & 0xff;
            r1 = (rgb1 >> 16) & 0xff;
            g1 = (rgb1 >> 8) & 0xff;
            b1 = (rgb1) & 0xff;

            rgb2 = pixels2[pi];
            a2 = (rgb2 >> 24) & 0xff;
            r2 = (rgb2 >> 16) & 0xff;
            g2 = (rgb2 >> 8) & 0xff;
            b2 = (rgb2) & 0xff;

            if (a1 > 127) {
                factor = (255 - a1) / 127.5f;
                doa = clamp((int) (a1 * 2 + a2 * factor - 255));
            } else {
                factor = a1 / 127.5f;
                doa = clamp((int) (a2 * factor));
            }

            if (r1 > 127) {
                factor = (255 - r1) / 127.5f;
                dor = clamp((int) (r1 * 2 + r2 * factor - 255));
            } else {
                factor = r1 / 127.5f;
                dor = clamp((int) (r2 * factor));
            }

            if (g1 > 127) {
                factor = (255 - g1) / 127.5f;
                dog = clamp((int) (g1 * 2 + g2 * factor - 255));
            } else {
                factor = g1 / 127.5f;
                dog = clamp((int) (g2 * factor));
            }

            if (b1 > 127) {
                factor = (255 - b1) / 127.5f;
                dob = clamp((int) (b1 * 2 + b2 * factor - 255));
            } else {
                factor = b1 / 127.5f;
                dob = clamp((int) (b2 * factor));
            }

            pixel3[pi] = (((doa << 24) & 0xff000000) | ((dor << 16) & 0xff0000) |
                    ((dog << 8) & 0xff00) | (dob & 0xff));
        }

        return Bitmap.createBitmap(pixel3, bit1.getWidth(), bit1.getHeight(), Bitmap.Config.ARGB_8888);

    }

    static int clamp(int a) {
        if (a > 255) {
            a = 255;
        } else if (a < 0) {
            a = 0;
        }
        return a;
    }

    /**
     * Drawing order is the picture, then the other stickers, then the touched sticker last so it
     * sits on top, then the strokes, then the colour loupe. The picture is rotated by angle about
     * its centre only while the orientation bar shows.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.drawColor(Color.TRANSPARENT);
        if (((EditorScreen) context).horizontalScrollView_orientation.getVisibility() == View.VISIBLE) {
            canvas.rotate(angle, centerX, centerY);
        }
        // The picture is drawn centred on (centerX, centerY).
        int leftx = (int) (centerX - (image.getWidth() * 0.5f)), leftY = (int) (centerY - (image.getHeight() * 0.5f));
        canvas.drawBitmap(image, leftx, leftY, null);
        Log.i("size", "image size is " + image.getWidth() + " h " + image.getHeight() + " sw " + screenWidth + " sh " + screenHeight);
        Log.i("size", "left x " + leftx + " lefty " + leftY);
        canvas.restore();

        int index;
        for (index = 0; index < stickers.size(); index++) {
            if (stickers.get(index) != touchedSticker)
                stickers.get(index).doDraw(canvas);
        }
        if (touchedSticker != null) {
            canvas.save();
            canvas.rotate(touchedSticker.getAngle(), touchedSticker.getcX(), touchedSticker.getcY());
            canvas.scale(touchedSticker.getScaleFactor(), touchedSticker.getScaleFactor(),
                    touchedSticker.getcX(), touchedSticker.getcY());
            canvas.drawBitmap(
                    touchedSticker.getSticker(),
                    touchedSticker.getcX() - (touchedSticker.getStickerWidth() * 0.5f),
                    touchedSticker.getcY()
                            - (touchedSticker.getStickerHeight() * 0.5f), null);
            // The rotate handle sits on the sticker's top-left corner and the zoom handle on its
            // bottom-right corner.
            canvas.drawBitmap(touchedSticker.rotateButton, touchedSticker.getcX()
                            - (touchedSticker.getStickerWidth() * 0.5f)
                            - (touchedSticker.rotateButton.getWidth() * 0.5f),
                    touchedSticker.getcY() - (touchedSticker.getStickerHeight() * 0.5f)
                            - (touchedSticker.rotateButton.getHeight() * 0.5f), null
            );
            canvas.drawBitmap(
                    touchedSticker.zoomButton,
                    touchedSticker.getcX()
                            + (touchedSticker.getStickerWidth() * 0.5f)
                            - (touchedSticker.zoomButton.getWidth() * 0.5f),
                    touchedSticker.getcY()
                            + (touchedSticker.getStickerHeight() * 0.5f)
                            - (touchedSticker.zoomButton.getHeight() * 0.5f), null
            );
            canvas.restore();
        }
        canvas.save();
        // While splashState, the strokes live in the splash layer that addSplashEffect draws.
        for (index = 0; index < paths.size() && !splashState; index++) {
            canvas.drawPath(paths.get(index).getPath(), paths.get(index)
                    .getPaint());
        }
        canvas.restore();
        // The loupe is a grey disc of radius 0.08833 × screenWidth with the picked colour at
        // 0.08333 × screenWidth over it, which leaves a grey ring. At width 1080 these are about
        // 95 and 90 pixels. Both sit above the marker.
        if (isPicColorFromImage) {
            paint.setColor(colorPickerSlectedColor);
            paint2.setColor(Color.GRAY);
            canvas.drawBitmap(colorPicBitmap, colorPicCX
                    - (colorPicBitmap.getWidth() * 0.5f), colorPicCY
                    - (colorPicBitmap.getHeight() * 0.5f), null);
            canvas.drawCircle(colorPicCX, colorPicCY
                            - ((screenWidth * 0.08833f) + (colorPicBitmap
                            .getHeight() * 0.5f)), screenWidth * 0.08833f,
                    paint2);
            canvas.drawCircle(colorPicCX, colorPicCY
                    - ((screenWidth * 0.0883f) + (colorPicBitmap.getHeight() * 0.5f)),
                    screenWidth * 0.08333f, paint);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer events are handled; multi-touch does nothing here.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On touch-down the priority is: the selected sticker's handles, then the
                    // topmost sticker under the finger, then colour picking, then a new stroke.
                    isZoomButtonTouched = false;
                    isRotateButtonTouched = false;
                    if (stickerTouched) {
                        try {
                            if (touchedSticker.isZoomButtonTouch(event.getX(), event.getY())) {
                                isZoomButtonTouched = true;
                                return true;
                            } else if (touchedSticker.isRotateButtonTouch(event.getX(), event.getY())) {
                                isRotateButtonTouched = true;
                                return true;
                            }
                        } catch (Exception e) {
                            // Any failure in the handle test drops the selection.
                            stickerTouched = false;
                        }
                    }
                    stickerTouched = false;
                    touchedSticker = null;
                    // The scan runs from the end because the last sticker is drawn last, i.e. on
                    // top. Moving the hit sticker to the end keeps that order and lets
                    // deleteSticker remove the last one.
                    for (int i = stickers.size() - 1; i >= 0; i--) {
                        if (stickers.get(i).isTouched(event.getX(), event.getY())) {
                            stickerTouched = true;

                            // bring the touched sticker to the top
                            stickers.add(stickers.remove(i));
                            touchedSticker = stickers.get(stickers.size() - 1);
                            return true;
                        }
                    }


                    if (isPicColorFromImage) {
                        int color = pixelAtOrEdge(event.getX(), event.getY());
                        colorPickerSlectedColor = color;
                        colorPicCX = event.getX();
                        colorPicCY = event.getY();
                        return true;
                    }
                    if (drawPath) {
                        touch_start(event.getX(), event.getY());
                        return true;
                    }

                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isPicColorFromImage) {
                        int color = pixelAtOrEdge(event.getX(), event.getY());
                        colorPickerSlectedColor = color;
                        colorPicCX = event.getX();
                        colorPicCY = event.getY();
                    } else if (drawPath)
                        touch_move(event.getX(), event.getY());
                    else if (isZoomButtonTouched) {
                        touchedSticker.setScale(event.getX(), event.getY());
                    } else if (isRotateButtonTouched) {
                        touchedSticker.setAngle(event.getX(), event.getY());
                    } else {
                        touchedSticker.setCenterXY(event.getX(), event.getY());
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // In pick mode, lifting the finger commits the colour to the brush and its
                    // buttons and leaves pick mode.
                    if (isPicColorFromImage) {
                        drawColor = colorPickerSlectedColor;
                        setPicColorButtonColor();
                        setbrushButtonColor();
                        picColorFromImage(false);
                    } else
                        touch_up();

                    break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
            }
        }
        // Events not consumed above go on to View's own handling.
        return super.onTouchEvent(event);
    }

    /** The picture's pixel under the point; a point past the picture's edge takes the edge's pixel. */
    private int pixelAtOrEdge(float x, float y) {
        return image.getPixel(Math.max(0, Math.min((int) x, image.getWidth() - 1)),
                Math.max(0, Math.min((int) y, image.getHeight() - 1)));
    }

    /**
     * Returns a grey copy and leaves the input as it is.
     */
    public Bitmap convertColorIntoBlackAndWhiteImage(Bitmap orginalBitmap) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
                colorMatrix);
        Bitmap blackAndWhiteBitmap = orginalBitmap.copy(Bitmap.Config.ARGB_8888,
                true);

        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixFilter);

        Canvas canvas = new Canvas(blackAndWhiteBitmap);
        canvas.drawBitmap(blackAndWhiteBitmap, 0, 0, paint);

        return blackAndWhiteBitmap;
    }

    /**
     * Rotates src by the eye-line angle around the top-left corner onto a bald-sized bitmap. Any
     * corners rotated outside are cut off.
     */
    Bitmap getRotateBald(Bitmap src) {
        Bitmap temp = Bitmap.createBitmap(bald.getWidth(), bald.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        canvas.rotate(rotationAngle(ImageSelectorScreen.eye1x, ImageSelectorScreen.eye2x, ImageSelectorScreen.eye1y, ImageSelectorScreen.eye2y),
                0, 0);
        canvas.drawBitmap(src, 0, 0, null);
        return temp;
    }

    /**
     * bald is drawn at (pointx, pointy − 20) in the coordinates of the unscaled picture.
     */
    public Bitmap getFinalImage() {
        Bitmap finalImage = Bitmap.createBitmap(image.getWidth(),
                image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalImage);
        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawBitmap(bald, ImageSelectorScreen.pointx, ImageSelectorScreen.pointy - 20, null);
        return finalImage;
    }

    /**
     * Stickers are composited here; strokes are not.
     */
    public Bitmap getFinalImageForSave() {
        Bitmap finalImage = Bitmap.createBitmap(image.getWidth(),
                image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalImage);
        canvas.drawBitmap(image, 0, 0, null);
        for (int i = 0; i < stickers.size(); i++) {
            stickers.get(i).doDraw(canvas);
        }
        return finalImage;
    }

    public Bitmap getRectFillBitmap(Bitmap image) {
        Bitmap finalImage = Bitmap.createBitmap(image.getWidth(),
                image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalImage);
        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawBitmap(getRectBitmap(getRectangle()), 0, 0, null);
        return finalImage;
    }

    /**
     * This is the band from the top down to pointy + 0.15 of the bald height, painted with
     * rectPaint. getRectBitmap then masks it with rectmask.
     */
    Bitmap getRectangle() {
        Bitmap temp = Bitmap.createBitmap(image.getWidth(), (int) (ImageSelectorScreen.pointy + (bald.getHeight() * 0.15f)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        canvas.drawRect(0, 0, image.getWidth(), ImageSelectorScreen.pointy + (bald.getHeight() * 0.15f), rectPaint);
        return temp;
    }

    public Bitmap getRectBitmap(Bitmap src) {
        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.rectmask);
        Bitmap output = Bitmap.createBitmap(src.getWidth(),
                src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(Bitmap.createScaledBitmap(mask, src.getWidth(),
                src.getHeight(), true), 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return output;
    }

    /**
     * Blurs a copy of the pixels and stores one value through setModifyView. image itself is not
     * changed.
     */
    public void setBlureFilter(Bitmap image, int color, int radius) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] mColors = new int[width * height];
        image.getPixels(mColors, 0, width, 0, 0, width, height);
        GaussianFilter filter = new GaussianFilter();
        filter.setRadius(radius);
        mColors = filter.filter(mColors, width, height);
        setModifyView(mColors, width, height, color);
    }

    /**
     * Blurs the top band of height pointy + 0.35 × bald height, which must not be taller than the
     * picture. The pixels are row-major, so the first mColors.length entries are exactly the
     * band's rows: width 1000 with a 300-row band replaces 300000 entries. The whole picture is
     * then blurred again with radius 3.
     */
    public Bitmap setGausianBlureFilter(Bitmap image, int radius) {
        int width = image.getWidth();
        int height = (int) (ImageSelectorScreen.pointy + bald.getHeight() * 0.35f);
        int[] mColors = new int[width * height];
        Bitmap temp = Bitmap.createBitmap(image, 0, 0, width, height);
        temp.getPixels(mColors, 0, width, 0, 0, width, height);
        GaussianFilter filter = new GaussianFilter();
        filter.setRadius(radius);
        mColors = filter.filter(mColors, width, height);

        int[] mfinalColor = new int[width * image.getHeight()];
        image.getPixels(mfinalColor, 0, width, 0, 0, width, image.getHeight());
        for (int i = 0; i < mColors.length; i++) {
            mfinalColor[i] = mColors[i];
        }

        filter.setRadius(3);
        mfinalColor = filter.filter(mfinalColor, width, image.getHeight());
        temp = Bitmap.createBitmap(mfinalColor, width, image.getHeight(), Bitmap.Config.ARGB_8888);
        return temp;
    }

    /**
     * Takes element length/2, which for an even width is the first pixel of the middle row.
     * Example: a 40×60 region gives index 1200, which is row 30, column 0. color values 0..2 pick
     * a field, and any other value sets colorforeheadRight.
     */
    public void setModifyView(int[] colors, int width, int height, int color) {
        if (color == 0)
            colorLeft = colors[(int) (colors.length * 0.5f)];
        else if (color == 1)
            colorRight = colors[(int) (colors.length * 0.5f)];
        else if (color == 2)
            colorforeheadLeft = colors[(int) (colors.length * 0.5f)];
        else
            colorforeheadRight = colors[(int) (colors.length * 0.5f)];

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float ratioX = screenWidth * 1.0f / image.getWidth();
        float ratioY = screenHeight / (image.getHeight() * 0.8f);
        float min = Math.min(ratioX, ratioY);
        setMeasuredDimension((int) (image.getWidth() * min),
                (int) (image.getHeight() * min));
    }

    /**
     * Removes the last sticker. That is the selected one, because a touch moves the selected
     * sticker to the end.
     */
    public void deleteSticker() {
        if (stickerTouched && stickers.size() > 0) {
            stickers.remove(stickers.size() - 1);
            touchedSticker = null;
            stickerTouched = false;
        } else {
            Toast.makeText(context, "first select a sticker to delete",
                    Toast.LENGTH_SHORT).show();
        }
        invalidate();
    }

    /**
     * index must be in 0..11 here and in 0..15 for setSticker. The new sticker starts at the
     * screen centre and unselected.
     */
    public void setMustache(Integer index) {
        stickerTouched = false;
        stickers.add(new Sticker(context, BitmapFactory.decodeResource(getResources(), mustache[index]),
                screenWidth * 0.5f, screenHeight * 0.5f, this));
        invalidate();
    }

    public void setSticker(Integer index) {
        stickerTouched = false;
        stickers.add(new Sticker(context, BitmapFactory.decodeResource(getResources(), stickerResIds[index]),
                screenWidth * 0.5f, screenHeight * 0.5f, this));
        invalidate();
    }

    public void selectColor() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, getCurrtentColor(),
                new OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(int color) {
                        drawColor = color;
                        setPicColorButtonColor();
                        setbrushButtonColor();
                    }
                });
        colorPickerDialog.show();

    }

    /**
     * SRC_IN tints only the icon's opaque pixels with drawColor.
     */
    public void setPicColorButtonColor() {
        Paint paint = new Paint();
        paint.setColor(drawColor);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap drawable = BitmapFactory.decodeResource(getResources(), R.drawable.cclor3);

        Bitmap temp = Bitmap.createBitmap(drawable.getWidth(), drawable.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(temp);
        can.drawBitmap(drawable, 0, 0, null);
        can.drawRect(0, 0, drawable.getWidth(), drawable.getHeight(), paint);

        ImageButton button = ((ImageButton) ((EditorScreen) context).findViewById(R.id.color_dialog));
        button.setImageBitmap(temp);
    }

    public void setbrushButtonColor() {
        Paint paint = new Paint();
        paint.setColor(drawColor);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap drawable = BitmapFactory.decodeResource(getResources(), R.drawable.brush3);

        Bitmap temp = Bitmap.createBitmap(drawable.getWidth(), drawable.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(temp);
        can.drawBitmap(drawable, 0, 0, null);
        can.drawRect(0, 0, drawable.getWidth(), drawable.getHeight(), paint);

        ImageButton button = ((ImageButton) ((EditorScreen) context).findViewById(R.id.brush));
        button.setImageBitmap(temp);
    }

    private int getCurrtentColor() {
        return this.currentColor;
    }

    /**
     * Each stroke gets its own Paint, so later brush changes leave earlier strokes as they were.
     * The soft blur radius is brushSize + about 1% of the width: at width 1080 with brush 33 it is
     * 44.2.
     */
    private void touch_start(float x, float y) {

        mPath = new Path();
        Paint paint = new Paint();
        paint.setStrokeWidth(brushSize);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        if (brushType == soft_brush)
            paint.setMaskFilter(new BlurMaskFilter(
                    brushSize + (0.01041f * screenWidth), BlurMaskFilter.Blur.NORMAL));
        // A splash stroke uses SRC_OUT with a transparent colour, which erases the grey layer
        // along the path and uncovers the colour beneath. The fixed blur of 20 replaces any
        // soft-brush blur.
        if (splashState) {
            paint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            paint.setColor(Color.TRANSPARENT);
        } else {
            paint.setColor(drawColor);
            paint.setAlpha(brushAlpha);
        }
        // The path is listed before it has points; later moves extend the same object in the list.
        paths.add(new DrawPath(mPath, paint));
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * Smooths with quadTo: the control point is the last point and the end is the midpoint.
     * Example: moving from (0,0) to (10,4) ends the curve at (5,2).
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;

        }
        invalidate();
    }

    /**
     * Closes the stroke at the last recorded point. In splash mode the layer is rebuilt.
     */
    private void touch_up() {
        if (mPath != null) {
            mPath.lineTo(mX, mY);
            // commit the path to our offscreen
            mCanvas.drawPath(mPath, basePaint);
            if (splashState)
                addSplashEffect();
            invalidate();
        }
    }

    public void drawPath(boolean pathcondition) {
        drawPath = true;
        invalidate();
    }

    public void clearPath() {
        paths.clear();
        invalidate();
    }

    /**
     * Undo moves the newest stroke onto remove_paths; redo moves the newest undone stroke back.
     */
    public void undoPaths() {
        if (paths.size() > 0)
            remove_paths.add(paths.remove(paths.size() - 1));
        invalidate();
    }

    public void redoPaths() {
        if (remove_paths.size() > 0)
            paths.add(remove_paths.remove(remove_paths.size() - 1));
        invalidate();
    }

    /**
     * The marker starts at (centerX, centerY) and picks the pixel at the middle of the picture.
     */
    public void picColorFromImage(boolean state) {
        isPicColorFromImage = state;
        colorPicCX = centerX;
        colorPicCY = centerY;
        if (isPicColorFromImage) {
            colorPicBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.markers_eye);
            colorPickerSlectedColor = image.getPixel(
                    (int) (image.getWidth() * 0.5f),
                    (int) (image.getHeight() * 0.5f));
        } else {
            colorPicBitmap = null;
            System.gc();
        }
        invalidate();
    }


    public void setBrushSize(int size) {
        brushSize = size;
        invalidate();
    }

    public void setBurshAlpha(int alpha) {
        brushAlpha = alpha;
        invalidate();
    }

    /**
     * Clears strokes, the undo stack and stickers, and restores the brush defaults. The picture
     * and rotation are left untouched.
     */
    public void resetValues() {
        brushAlpha = 225;
        brushSize = (int) (screenWidth * .03125f);
        drawPath = false;
        splashState = false;
        isPicColorFromImage = false;
        stickerTouched = false;
        brushType = soft_brush;
        touchedSticker = null;
        paths.clear();
        remove_paths.clear();
        stickers.clear();
    }

    /**
     * Burns stickers and strokes into image, which must be mutable because a Canvas is built on
     * it. originalBitmap is unchanged, so a later effect starts from the picture without them.
     */
    public void saveChanges(int condition) {
        int i;
        Canvas can = new Canvas(image);
        for (i = 0; i < stickers.size(); i++) {
            stickers.get(i).doDraw(can);
        }
        for (i = 0; i < paths.size(); i++) {
            can.drawPath(paths.get(i).getPath(), paths.get(i).getPaint());
        }
        resetValues();
        invalidate();
    }

    public Bitmap getImage() {
        return image;
    }

    public void setTouchedSticker(Sticker touchedSticker) {
        this.touchedSticker = touchedSticker;
    }

    public void setStickerTouched(boolean stickerTouched) {
        this.stickerTouched = stickerTouched;
    }

    public void setImage(Bitmap image) {
        this.image = Bitmap.createBitmap(image);
    }

    /**
     * Values other than hard_brush and soft_brush leave the brush as it is.
     */
    public void setBrushType(int type) {
        switch (type) {
            case hard_brush:
                brushType = hard_brush;
                break;
            case soft_brush:
                brushType = soft_brush;
                break;
        }
        invalidate();
    }

    void imageEffects() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, getCurrtentColor(), new OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                setColor(color);
            }
        });
        colorPickerDialog.show();

    }

    void setColor(int color) {
        filterColor = color;
        lightShadeEffect();
        invalidate();
    }

    /**
     * LightingColorFilter(filterColor, 1) multiplies each channel by filterColor's channel / 255
     * and adds 1 to blue. Example: 0xFF8080 on (200,200,200) gives about (200,100,101). It starts
     * from originalBitmap and reads filterColor on the worker thread. The result replaces image on
     * the UI thread.
     */
    void lightShadeEffect() {
        AsyncTask<Bitmap, Void, Bitmap> task = new AsyncTask<Bitmap, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Bitmap... params) {
                Bitmap colorBitmap = params[0].copy(Bitmap.Config.ARGB_8888, true);
                Paint p = new Paint();
                ColorFilter filter = new LightingColorFilter(filterColor, 1);
                p.setColorFilter(filter);
                Canvas canvas = new Canvas(colorBitmap);
                canvas.drawBitmap(colorBitmap, 0, 0, p);

                return colorBitmap;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                image = result;
                invalidate();
            }


        };
        task.execute(originalBitmap);
    }

    /**
     * The order is: a fresh colour copy, the grey version, an empty layer, then the composite.
     * With state false, addSplashEffect skips drawing the layer, so image becomes the colour
     * original.
     */
    void setSplashState(boolean state) {
        splashState = state;
        // Splash paints on its own copy, so originalBitmap keeps the colour under the grey layer.
        image = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        blackNwhite = convertColorIntoBlackAndWhiteImage(originalBitmap);
        transparentImageLayer = Bitmap.createBitmap(blackNwhite.getWidth(), blackNwhite.getHeight(), Bitmap.Config.ARGB_8888);
        transparentCanvas = new Canvas(transparentImageLayer);
        addSplashEffect();
    }

    /**
     * The layer is the grey picture with the strokes punched out. image is cleared, the colour
     * original is drawn, and the layer goes on top.
     */
    void addSplashEffect() {
        if (splashState && transparentCanvas != null) {
            transparentCanvas.save();
            transparentCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            transparentCanvas.drawBitmap(blackNwhite, 0, 0, null);
            int i = 0;
            for (i = 0; i < paths.size(); i++) {
                transparentCanvas.drawPath(paths.get(i).getPath(), paths.get(i).getPaint());
            }
            transparentCanvas.restore();
        }

        Canvas canvas = new Canvas(image);
        canvas.drawRect(0, 0, image.getWidth(), image.getHeight(), transPainter);
        canvas.drawBitmap(originalBitmap, 0, 0, null);
        canvas.drawBitmap(transparentImageLayer, 0, 0, null);
        invalidate();
        System.gc();
    }

    ProgressDialog waitingDialog;

    /**
     * The dialog shows before the work starts and is dismissed when the result arrives. The result
     * then replaces image. Each of these tasks starts from originalBitmap, so values do not
     * accumulate.
     */
    void startBrightness(int value) {
        AsyncTask<Integer, Void, Bitmap> task = new AsyncTask<Integer, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Integer... params) {
                return doBrightness(params[0]);
            }

            @Override
            protected void onPreExecute() {
                waitingDialog = ProgressDialog.show(getContext(), "wait", "Processing");
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                waitingDialog.dismiss();
                image = result;
                invalidate();
            }


        };
        task.execute(value);
    }

    void startContrastOnImage(int value) {
        AsyncTask<Integer, Void, Bitmap> task = new AsyncTask<Integer, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Integer... params) {
                return createContrastImage(params[0]);
            }

            @Override
            protected void onPreExecute() {
                waitingDialog = ProgressDialog.show(getContext(), "wait", "Processing");
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                waitingDialog.dismiss();
                image = result;
                invalidate();
            }


        };
        task.execute(value);
    }

    void startSharpenEffect(int value) {
        AsyncTask<Integer, Void, Bitmap> task = new AsyncTask<Integer, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Integer... params) {
                return sharpenEffect(params[0]);
            }

            @Override
            protected void onPreExecute() {
                waitingDialog = ProgressDialog.show(getContext(), "wait", "Processing");
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                waitingDialog.dismiss();
                image = result;
                invalidate();
            }


        };
        task.execute(value);
    }

    /**
     * The 3×3 kernel is 9 × centre minus the 8 neighbours (weights sum to 1), scaled by value/255.
     * Example: a flat area of 100 gives 900 − 800 = 100, and value 128 turns it into 50. The
     * 1-pixel border keeps the copied pixels, and the output is opaque.
     */
    public Bitmap sharpenEffect(int value) {
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap);
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int a1, a2, a3, a4, a5, a6, a7, a8, a9, r, g, b;
        Bitmap bmpBlurred = Bitmap.createBitmap(width, height,
                bitmap.getConfig());
        Canvas canvas = new Canvas(bmpBlurred);
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (int i = 1; i < width - 1; i++) {
            for (int j = 1; j < height - 1; j++) {
                a1 = bitmap.getPixel(i - 1, j - 1);
                a2 = bitmap.getPixel(i - 1, j);
                a3 = bitmap.getPixel(i - 1, j + 1);
                a4 = bitmap.getPixel(i, j - 1);
                a5 = bitmap.getPixel(i, j);
                a6 = bitmap.getPixel(i, j + 1);
                a7 = bitmap.getPixel(i + 1, j - 1);
                a8 = bitmap.getPixel(i + 1, j);
                a9 = bitmap.getPixel(i + 1, j + 1);
                r = (Color.red(a1) + Color.red(a2) + Color.red(a3)
                        + Color.red(a4) + Color.red(a6) + Color.red(a7)
                        + Color.red(a8) + Color.red(a9)) * -1
                        + (Color.red(a5) * 9);
                g = (Color.green(a1) + Color.green(a2) + Color.green(a3)
                        + Color.green(a4) + Color.green(a6) + Color.green(a7)
                        + Color.green(a8) + Color.green(a9)) * -1
                        + (Color.green(a5) * 9);
                b = (Color.blue(a1) + Color.blue(a2) + Color.blue(a3)
                        + Color.blue(a4) + Color.blue(a6) + Color.blue(a7)
                        + Color.blue(a8) + Color.blue(a9)) * -1
                        + (Color.blue(a5) * 9);
                r = (int) (r * (value / 255.0));
                g = (int) (g * (value / 255.0));
                b = (int) (b * (value / 255.0));
                if (r <= 0 || r >= 255) {
                    r = r > 0 ? 255 : 0;
                }
                if (g <= 0 || g >= 255) {
                    g = g > 0 ? (255) : 0;
                }
                if (b <= 0 || b >= 255) {
                    b = b > 0 ? 255 : 0;
                }
                bmpBlurred.setPixel(i, j, Color.rgb(r, g, b));
            }
        }
        System.gc();
        return bmpBlurred;
    }

    /**
     * contrast = ((100 + value)/100)². Value 0 gives 1, which means no change. Value 50 gives
     * 2.25, mapping channel 200 to 255 and channel 100 to 65. Value −100 makes every channel 127.
     * Alpha is kept.
     */
    public Bitmap createContrastImage(double value) {
        Bitmap src = Bitmap.createBitmap(originalBitmap);
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());


        int A, R, G, B;
        int pixel;

        // get contrast value
        double contrast = Math.pow((100 + value) / 100, 2);

        // scan through all pixels
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // get pixel color
                pixel = src.getPixel(x, y);
                A = Color.alpha(pixel);
                // apply filter contrast for every channel R, G, B
                R = Color.red(pixel);
                R = (int) (((((R / 255.0) - 0.5) * contrast) + 0.5) * 255.0);
                if (R < 0) {
                    R = 0;
                } else if (R > 255) {
                    R = 255;
                }

                G = Color.green(pixel);
                G = (int) (((((G / 255.0) - 0.5) * contrast) + 0.5) * 255.0);
                if (G < 0) {
                    G = 0;
                } else if (G > 255) {
                    G = 255;
                }

                B = Color.blue(pixel);
                B = (int) (((((B / 255.0) - 0.5) * contrast) + 0.5) * 255.0);
                if (B < 0) {
                    B = 0;
                } else if (B > 255) {
                    B = 255;
                }


                // set new pixel color to output bitmap
                bmOut.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }

        // return final image
        return bmOut;
    }

    public void cropImage(Bitmap cropedImage, Rect rect) {
    }

    public void setCropValue(boolean cropState) {
        this.cropState = cropState;
        invalidate();
    }

    /**
     * Only non-empty trimmed text goes on. The picked colour then turns it into a sticker.
     */
    void addTextOnImage() {
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.popup_text);
        d.setCanceledOnTouchOutside(true);
        Button ok = (Button) d.findViewById(R.id.ok);
        final TextView tv = (TextView) d.findViewById(R.id.textField);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textData = tv.getText().toString();
                textData = textData.trim();
                if (textData != "" && textData != null && textData.length() > 0) {
                    d.dismiss();
                    ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, getCurrtentColor(), new OnColorSelectedListener() {

                        @Override
                        public void onColorSelected(int color) {
                            defaluttextColor = color;
                            textTObitmap(textData);

                        }
                    });
                    colorPickerDialog.show();
                } else {
                    Toast.makeText(getContext(), "error...No text entered", Toast.LENGTH_SHORT).show();
                }
            }
        });
        d.show();
    }

    /**
     * The size follows the picture width. Example: width 1000 with "HELLO" gives a 325×125 bitmap,
     * text size 100 and baseline 75. Empty text would give zero width, which createBitmap rejects;
     * addTextOnImage filters it out. The sticker lands at the picture centre.
     */
    private void textTObitmap(String textData) {
        Bitmap tem = Bitmap.createBitmap((int) (image.getWidth() * .1 * (textData.length() * .65f)), (int) (image.getWidth() * .125), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tem);
        Paint paint = new Paint();
        paint.setColor(defaluttextColor);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize((int) (image.getWidth() * .1));
        canvas.save();
        canvas.drawText(textData, 0, (int) (tem.getHeight() * .6f), paint);
        canvas.restore();
        stickers.add(new Sticker(context, tem, centerX, centerY, this));
        invalidate();
        System.gc();
    }

    int defaluttextColor = Color.BLACK;
    String textData;

    /**
     * false discards the angle. true bakes the rotation into image and recentres it. Both make
     * originalBitmap the same object as image, so later effects start from here.
     */
    void saveChanges(boolean saveAngle) {
        if (!saveAngle) {
            angle = 0;
        } else {
            Matrix mat = new Matrix();
            mat.setRotate(angle, centerX, centerY);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), mat, true);
            angle = 0;
            centerX = image.getWidth() * 0.5f;
            centerY = image.getHeight() * 0.5f;
        }
        originalBitmap = image;
        invalidate();
    }

    protected float getAngle() {
        return angle;
    }

    protected void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Turns go in quarter steps. Clockwise wraps to 0 at 360 and anticlockwise at −360, which
     * keeps angle in (−360, 360).
     */
    public void rotateImageClockWise() {
        float angle = getAngle() + 90;
        angle = angle >= 360 ? 0 : angle;
        setAngle(angle);
        this.invalidate();
    }

    /**
     * preScale(1, −1) turns the picture upside down, while setMirrorY flips it left to right.
     */
    void setMirrorX() {
        Matrix m = new Matrix();
        m.preScale(1, -1);
        setImageBitmap(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true));
        invalidate();
    }

    void setMirrorY() {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        setImageBitmap(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true));
        invalidate();
    }

    public void setImageBitmap(Bitmap image) {
        this.image = image;

    }

    public void rotateImageAntiClockWise() {
        float angle = getAngle() - 90;
        angle = angle <= -360 ? 0 : angle;
        setAngle(angle);
        this.invalidate();
    }
}
