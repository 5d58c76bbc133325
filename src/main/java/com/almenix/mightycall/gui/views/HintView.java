/*
 * Draws a dimming overlay bitmap over the view and cuts a see-through hole in it, either a circle
 * whose edge fades or a rectangle with rounded corners on newer devices. Each setter stores one
 * piece of geometry and calls invalidate, so onDraw runs again and picks the shape from the
 * rectangle flag. Every draw loads the overlay drawable, copies it into a fresh ARGB_8888 bitmap,
 * erases the hole with a DST_OUT paint and draws the result at the view's top-left corner.
 * mCircleX/mCircleY are the centre in circle mode but the top-left corner in rectangle mode, and
 * mCircleRadius is the circle radius or the corner radius.
 */
package com.almenix.mightycall.gui.views;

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
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.almenix.mightycall.R;

/**
 * Custom view, use for draw looked "foggy" hint over views
 */

public class HintView extends View {

    // hint should have center coordinate && radius if hint draw circle around visible view(position can set by setCircleX/Y method)
    private float mCircleX;
    private float mCircleY;
    /**
     * Also used as the corner radius when mIsRectangleGradient is true.
     */
    private float mCircleRadius;

    // hint should have height && width && top-left coordinate if we want draw rectangle around view( pos can set by setCircleX/Y method)
    private float mWidth;
    private float mHeight;
    /**
     * Defaults to false, so the circle is drawn until setIsRectangleGradient(true) is called.
     */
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fields stay 0 until their setters run, so the same stored values feed whichever shape
        // the flag selects.
        if (mIsRectangleGradient) {
            drawFoggyWindowWithTransparentRectangle(canvas, mCircleX, mCircleY, mWidth, mHeight, mCircleRadius);
        } else {
            drawFoggyWindowWithTransparentCircle(canvas, mCircleX, mCircleY, mCircleRadius);
        }
    }

    /**
     * draw rounded gradient hint
     */
    private void drawFoggyWindowWithTransparentCircle(Canvas canvas, float pX, float pY, float pRadius) {
        // The overlay is drawn at its own pixel size from the view origin, not scaled to the
        // view's bounds.
        Bitmap bitmapOverlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.overlay_full)).getBitmap();
        // A separate mutable copy is needed because DST_OUT changes the destination's alpha; the
        // resource bitmap itself is only read.
        Bitmap bmResult = Bitmap.createBitmap(bitmapOverlay.getWidth(), bitmapOverlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(bmResult);

        tempCanvas.drawBitmap(bitmapOverlay, 0, 0, null);

        // gradient trasparent 90%-100%
        int radialGradentColors[] = {Color.BLACK, Color.TRANSPARENT};
        // Gradient stops: solid black from the centre to 90% of the gradient radius, then fading
        // to transparent at 100%.
        float radialGradientPositions[] = {0.9f, 1f};
        // The gradient radius is 6 pixels smaller than the drawn circle, and CLAMP keeps the last
        // colour beyond it; for pRadius 100 the overlay is fully erased out to 84.6, fades out by
        // 94, and the ring from 94 to 100 erases nothing.
        RadialGradient rg = new RadialGradient(pX, pY, pRadius - 6, radialGradentColors, radialGradientPositions, Shader.TileMode.CLAMP);
        Paint transparentPaint = new Paint();
        transparentPaint.setColor(Color.BLACK);
        // DST_OUT removes destination alpha in proportion to the source alpha, so opaque black
        // clears the overlay and transparent pixels leave it intact.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        transparentPaint.setShader(rg);
        // The hole is fully transparent near the centre and fades out towards its edge.
        tempCanvas.drawCircle(pX, pY, pRadius, transparentPaint);

        canvas.drawBitmap(bmResult, 0, 0, null);
    }

    /**
     * draw rectangle hint, with rounded corners where supported
     */
    private void drawFoggyWindowWithTransparentRectangle(Canvas canvas, float pX, float pY, float pWidth, float pHeight, float pRadius) {
        Bitmap bitmapOverlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.overlay_full)).getBitmap();
        Bitmap bmResult = Bitmap.createBitmap(bitmapOverlay.getWidth(), bitmapOverlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(bmResult);

        tempCanvas.drawBitmap(bitmapOverlay, 0, 0, null);

        Paint transparentPaint = new Paint();
        transparentPaint.setColor(Color.BLACK);
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The float drawRoundRect overload exists only from API 21, so older devices get square
        // corners.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // pX/pY are the top-left corner; width and height extend right and down from it.
            tempCanvas.drawRect(pX, pY, pX + pWidth, pY + pHeight, transparentPaint);
        } else {
            tempCanvas.drawRoundRect(pX, pY, pX + pWidth, pY + pHeight, pRadius, pRadius, transparentPaint);
        }

        canvas.drawBitmap(bmResult, 0, 0, null);
    }

    /**
     * Each setter triggers its own redraw, so setting several values in a row reloads and
     * recomposes the overlay bitmap on every draw that follows.
     */
    public void setCircleRadius(float pCircleRadius) {
        mCircleRadius = pCircleRadius;
        invalidate();
    }

    public void setHeight(float pHeight) {
        this.mHeight = pHeight;
        invalidate();
    }

    public void setWidth(float pWidth) {
        this.mWidth = pWidth;
        invalidate();
    }

    public void setCircleY(float pCircleY) {
        this.mCircleY = pCircleY;
        invalidate();
    }

    public void setCircleX(float pCircleX) {
        this.mCircleX = pCircleX;
        invalidate();
    }

    public void setIsRectangleGradient(boolean mIsRectangleGradient) {
        this.mIsRectangleGradient = mIsRectangleGradient;
        invalidate();
    }
}
