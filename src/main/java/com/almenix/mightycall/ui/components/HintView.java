package com.almenix.mightycall.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Draws a fog bitmap with a see-through hole, either a circle or a rounded rectangle depending on
 * mIsRectangleGradient. The bitmap is drawn unscaled at the view origin, so hole coordinates are
 * in the bitmap's pixels.
 */
public class HintView extends View {

    private float mCircleX;
    private float mCircleY;
    private float mCircleRadius;
    private float mWidth;
    private float mHeight;
    private boolean mIsRectangleGradient;

    public HintView(Context context) {
        super(context);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draw the foggy window with a transparent circle.
     *
     * @param canvas        Canvas to draw on
     * @param circleX       x-coordinate of the circle center
     * @param circleY       y-coordinate of the circle center
     * @param circleRadius  radius of the circle
     */
    private void drawFoggyWindowWithTransparentCircle(Canvas canvas, float circleX, float circleY, float circleRadius) {
        // Load the foggy background bitmap
        BitmapDrawable foggyDrawable = (BitmapDrawable) AppCompatResources.getDrawable(MightyCallApplication.getInstance().getApplicationContext(), R.drawable.hint_overlay);
        // The drawable must be a BitmapDrawable or the cast above throws; a null drawable leaves
        // the canvas untouched.
        Bitmap foggyBitmap = foggyDrawable != null ? foggyDrawable.getBitmap() : null;

        // draw the foggy bitmap on canvas.
        if (foggyBitmap != null) {
            // Create a bitmap with same dimensions as the foggy bitmap
            Bitmap transparentBitmap = Bitmap.createBitmap(foggyBitmap.getWidth(), foggyBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // The hole is cut in an offscreen copy so DST_OUT erases only fog pixels, not whatever
            // the view's canvas already holds.
            Canvas transparentCanvas = new Canvas(transparentBitmap);
            // Draw the foggy bitmap on the transparent canvas
            transparentCanvas.drawBitmap(foggyBitmap, 0, 0, null);
            // Define colors for the gradient transition
            int startColor = Color.BLACK;
            int endColor = Color.TRANSPARENT;

            // Black up to 90% of the gradient radius, fading to transparent at its edge
            RadialGradient gradient = new RadialGradient(
                    circleX, circleY, circleRadius - 6, // Inner circle radius
                    new int[]{startColor, endColor},
                    new float[]{0.9f, 1.0f},
                    Shader.TileMode.CLAMP
            );

            // Apply DST OUT PorterDuff mode to create the transparent circle
            Paint paint = new Paint();
            // Under DST_OUT only the paint's alpha matters; the gradient's black removes the fog
            // completely and its fade leaves a soft edge.
            paint.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setShader(gradient);

            // Draw the transparent circle on the canvas
            transparentCanvas.drawCircle(circleX, circleY, circleRadius, paint);
            // Draw the bitmap with transparent circle on the provided canvas
            canvas.drawBitmap(transparentBitmap, 0, 0, null);
        }
    }

    /**
     * Draw the foggy window with a transparent rectangle.
     *
     * @param canvas       Canvas to draw on
     * @param rectX        x-coordinate of the top-left corner of the rectangle
     * @param rectY        y-coordinate of the top-left corner of the rectangle
     * @param rectWidth    width of the rectangle
     * @param rectHeight   height of the rectangle
     * @param circleRadius corner radius of the rectangle
     */
    private void drawFoggyWindowWithTransparentRectangle(Canvas canvas,
                                                         float rectX, float rectY,
                                                         float rectWidth, float rectHeight, float circleRadius) {
        // Load the foggy background bitmap
        BitmapDrawable foggyDrawable = (BitmapDrawable) AppCompatResources.getDrawable(MightyCallApplication.getInstance().getApplicationContext(), R.drawable.hint_overlay);
        Bitmap foggyBitmap = foggyDrawable != null ? foggyDrawable.getBitmap() : null;

        // draw the foggy bitmap on canvas.
        if (foggyBitmap != null) {
            // Create a bitmap with same dimensions as the foggy bitmap
            Bitmap transparentBitmap = Bitmap.createBitmap(foggyBitmap.getWidth(), foggyBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // Same offscreen layer as the circle case. The right and bottom edges are x plus width
            // and y plus height, so x 10 and width 100 give a right edge at 110.
            Canvas transparentCanvas = new Canvas(transparentBitmap);
            // Draw the foggy bitmap on the transparent canvas
            transparentCanvas.drawBitmap(foggyBitmap, 0, 0, null);
            // Apply DST OUT PorterDuff mode to create the transparent rectangle
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            // Draw the transparent rectangle on the canvas
            transparentCanvas.drawRoundRect(rectX, rectY, rectX + rectWidth, rectY + rectHeight, circleRadius, circleRadius, paint);
            // Draw the bitmap with transparent rectangle on the provided canvas
            canvas.drawBitmap(transparentBitmap, 0, 0, null);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsRectangleGradient) {
            // In rectangle mode mCircleX and mCircleY are the top-left corner and mCircleRadius is
            // the corner radius; mWidth and mHeight are read only here.
            drawFoggyWindowWithTransparentRectangle(canvas, mCircleX, mCircleY, mWidth, mHeight, mCircleRadius);

        } else {
            drawFoggyWindowWithTransparentCircle(canvas, mCircleX, mCircleY, mCircleRadius);
        }
    }

    /**
     * invalidate only schedules a redraw, so setting several values in a row still draws once per
     * frame.
     */
    public void setCircleX(float circleX) {
        mCircleX = circleX;
        invalidate(); // Inform the view that it needs to be redrawn
    }

    public void setCircleY(float circleY) {
        mCircleY = circleY;
        invalidate(); // Inform the view that it needs to be redrawn
    }

    public void setCircleRadius(float circleRadius) {
        mCircleRadius = circleRadius;
        invalidate(); // Inform the view that it needs to be redrawn
    }

    /**
     * Stores the hole width only; the view itself is not resized.
     */
    public void setWidth(float width) {
        mWidth = width;
        invalidate(); // Inform the view that it needs to be redrawn
    }


    public void setHeight(float height) {
        mHeight = height;
        invalidate(); // Inform the view that it needs to be redrawn
    }

    public void setIsRectangleGradient(boolean isRectangleGradient) {
        this.mIsRectangleGradient = isRectangleGradient;
        invalidate(); // Inform the view that it needs to be redrawn
    }
}
