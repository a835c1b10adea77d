/*
 * Returns a copy of a bitmap with a logo resource drawn over it near the top-left corner, scaled
 * to a fixed share of the image height. The input bitmap is drawn into a new bitmap and is not
 * itself drawn on.
 */
package com.zenbedex.gustavoreceptai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.zenbedex.gustavoreceptai.R;

public class BitmapEditUtils {
    private static final int WATERMARK_HEIGHT_PERCENT = 20;
    private static final int WATERMARK_SHIFT_FROM_LEFT_PERCENT = 5;
    private static final int WATERMARK_SHIFT_FROM_TOP_PERCENT = 5;

    public static Bitmap addWatermark(Context context, Bitmap bitmapToWatermark) {
        int width = bitmapToWatermark.getWidth();
        int height = bitmapToWatermark.getHeight();

        // Dividing by 100 first truncates: a width of 250 gives 2 * 5 = 10, not 12.
        int positionFromLeft = width / 100 * WATERMARK_SHIFT_FROM_LEFT_PERCENT;
        int positionFromTop = height / 100 * WATERMARK_SHIFT_FROM_TOP_PERCENT;

        Bitmap result = Bitmap.createBitmap(width, height, bitmapToWatermark.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmapToWatermark, 0f, 0f, null);

        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gustavas_watermark);
        logoBitmap = getScaledWatermark(bitmapToWatermark, logoBitmap);

        canvas.drawBitmap(logoBitmap, positionFromLeft, positionFromTop, null);

        return result;
    }

    private static Bitmap getScaledWatermark(Bitmap bitmapToWatermark, Bitmap watermark) {
        int widthOld = watermark.getWidth();
        int heightOld = watermark.getHeight();
        // The logo's height becomes 20 percent of the image height, and its width keeps the logo's
        // aspect ratio. Example: a 500-pixel-tall image and a 300x150 logo give a logo 100 high
        // and 200 wide.
        int heightNew = bitmapToWatermark.getHeight() * WATERMARK_HEIGHT_PERCENT / 100;
        float ratio = (float) heightNew / heightOld;
        int widthNew = (int) (widthOld * ratio);

        return Bitmap.createScaledBitmap(watermark, widthNew, heightNew, false);
    }
}
