/*
 * Draws a bitmap clipped to a circle inscribed in the drawable's bounds, scaled to cover the
 * bounds and centred. The constructor builds a clamped BitmapShader and an anti-aliased Paint
 * once. Each draw call recomputes a scale-and-translate matrix from the current bounds, sets it as
 * the shader's local matrix and fills a circle with that paint, so the bitmap shows only inside
 * the circle.
 */
package com.zenbedex.gustavoreceptai.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class SimpleCircleDrawable extends Drawable {
    private Paint mPaint;
    private Bitmap mBitmap;
    private BitmapShader mShader;
    private final Rect mDstRect = new Rect();
    private final Matrix mMatrix = new Matrix();

    public SimpleCircleDrawable(Bitmap bm) {
        this.mBitmap = bm;

        // With a null bitmap neither the shader nor the paint is created, which is why draw
        // returns before it touches mPaint.
        if (bm != null) {
            mShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setShader(mShader);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }

        copyBounds(mDstRect);
        final Rect r = mDstRect;
        final int bmWidth = mBitmap.getWidth();
        final int bmHeight = mBitmap.getHeight();
        float scale;
        float dx = 0, dy = 0;

        // Scale by the maximum of the width/height ratios so that the image is at least
        // the size of the view (this can overflow)
        final float scaleX = (float) r.width() / bmWidth;
        final float scaleY = (float) r.height() / bmHeight;
        // Example: bounds of 200x100 and a 100x100 bitmap give scaleX 2 and scaleY 1, so scale is
        // 2 and the bitmap is drawn at 200x200.
        if (scaleX > scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }

        // Center the overflowed part
        dx = (r.width() - bmWidth * scale) * 0.5f;
        // Continuing the example, dx is 0 and dy is (100 - 200) * 0.5 = -50, which shifts the
        // scaled bitmap up so its middle band shows.
        dy = (r.height() - bmHeight * scale) * 0.5f;

        final Matrix matrix = mMatrix;
        matrix.reset();
        matrix.setScale(scale, scale);
        // postTranslate applies after the scale, so the offsets are in destination pixels; adding
        // the bounds' left and top covers drawables that are not placed at the origin.
        matrix.postTranslate(dx + r.left, dy + r.top);

        final BitmapShader shader = (BitmapShader) mPaint.getShader();
        shader.setLocalMatrix(matrix);

        // The centre is computed with integer division and the radius is half the shorter side, so
        // in the 200x100 example the circle has radius 50 at (100, 50).
        canvas.drawCircle((mDstRect.left + mDstRect.right) / 2,
                (mDstRect.top + mDstRect.bottom) / 2,
                Math.min(mDstRect.width(), mDstRect.height()) / 2, mPaint);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void setAlpha(final int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
