/*
 * Draws a bitmap scaled to fill the drawable's bounds and centred, clipped to a rectangle whose
 * top two corners are rounded by a fixed radius and whose bottom corners are square. The
 * constructor sets up a clamped BitmapShader, an anti-aliased Paint and the corner radii. Each
 * draw rebuilds the rounded path and the shader matrix from the current bounds, then fills the
 * path. The same Rect, RectF, Path and Matrix objects are reused across calls.
 */
package com.zenbedex.gustavoreceptai.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class SimpleRoundedDrawable extends Drawable {
    private Paint mPaint;
    private Bitmap mBitmap;
    private BitmapShader mShader;
    private final Rect mDstRect = new Rect();
    private final RectF mDstRectF = new RectF();
    private final Path mPath = new Path();
    /**
     * Radii are stored as x,y pairs in the order Path.addRoundRect reads them: top-left,
     * top-right, bottom-right, bottom-left.
     */
    private final float[] mRadius = new float[8];
    private final Matrix mMatrix = new Matrix();

    public SimpleRoundedDrawable(Bitmap bm, int cornerRadius) {
        this.mBitmap = bm;

        if (bm != null) {
            mShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setShader(mShader);

            // Only the first four entries get the radius, which rounds the top-left and top-right
            // corners. With a null bitmap the radii stay zero, but draw then stops at its null
            // check.
            mRadius[0] = cornerRadius;
            mRadius[1] = cornerRadius;
            mRadius[2] = cornerRadius;
            mRadius[3] = cornerRadius;
            mRadius[4] = 0;
            mRadius[5] = 0;
            mRadius[6] = 0;
            mRadius[7] = 0;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }

        final Rect r = mDstRect;
        final RectF rectF = mDstRectF;

        copyBounds(r);

        // The path needs float bounds, so the integer bounds are copied into the RectF on every
        // draw.
        rectF.left = r.left;
        rectF.top = r.top;
        rectF.right = r.right;
        rectF.bottom = r.bottom;

        final Path path = mPath;
        // Resetting clears the previous draw's shape; without it each call would add another
        // rounded rectangle to the same path.
        path.reset();
        path.addRoundRect(rectF, mRadius, Path.Direction.CW);

        final int bmWidth = mBitmap.getWidth();
        final int bmHeight = mBitmap.getHeight();

        float scale;
        float dx = 0, dy = 0;

        // Scale by the maximum of the width/height ratios so that the image is at least
        // the size of the view (this can overflow)
        final float scaleX = rectF.width() / bmWidth;
        final float scaleY = rectF.height() / bmHeight;
        if (scaleX > scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }

        // Center the overflowed part
        dx = (r.width() - bmWidth * scale) * 0.5f;
        // Example: a 100x300 bitmap in 200x200 bounds gives scale max(2, 0.67) = 2. The image
        // becomes 200x600 and dy = (200 - 600) * 0.5 = -200, so its vertical middle shows.
        dy = (r.height() - bmHeight * scale) * 0.5f;

        final Matrix matrix = mMatrix;
        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx + r.left, dy + r.top);

        final BitmapShader shader = (BitmapShader) mPaint.getShader();
        shader.setLocalMatrix(matrix);

        canvas.drawPath(path, mPaint);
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
