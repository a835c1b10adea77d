/*
 * Robolectric tests of two bitmap utilities. BitmapDetective keeps a reference count per bitmap
 * and recycles the bitmap when the count returns to zero. AssetsBitmapLoader decodes an asset for
 * a preferred size; load calls its doInBackground directly on the test thread and takes outBitmap
 * from the result.
 */
package com.zenbedex.gustavoreceptai.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapRulesTest {

    @Test
    public void bitmapIsRecycledWhenItsLastReferenceGoes() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Two increments need two decrements. The first returns false and leaves the bitmap
        // usable; the second returns true and recycles it.
        BitmapDetective.increaseReferenceCount(bitmap);
        BitmapDetective.increaseReferenceCount(bitmap);
        assertFalse(BitmapDetective.decreaseReferenceCount(bitmap));
        assertFalse(bitmap.isRecycled());
        assertTrue(BitmapDetective.decreaseReferenceCount(bitmap));
        assertTrue(bitmap.isRecycled());
        try {
            // Decreasing once more after the count reached zero throws IllegalArgumentException.
            BitmapDetective.decreaseReferenceCount(bitmap);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private static Bitmap load(int width, int height) {
        // The params give the asset path, no target view, the preferred width and height, and the
        // application as context.
        AssetsBitmapLoader.LoaderParams params = new AssetsBitmapLoader.LoaderParams("images/honey_cake_1.png",
                null, width, height, RuntimeEnvironment.getApplication());
        return new AssetsBitmapLoader().doInBackground(params).outBitmap;
    }

    @Test
    public void assetIsDownscaledThenCroppedToThePreferredSize() {
        // The asset is 120x80: halved to 60x40, then its middle 40x40 scaled to 30x30.
        Bitmap square = load(30, 30);
        assertEquals(30, square.getWidth());
        assertEquals(30, square.getHeight());
        // Taller than the asset: neither downscaled nor cropped.
        Bitmap whole = load(50, 100);
        // The asset comes back at its own 120x80 size.
        assertEquals(120, whole.getWidth());
        assertEquals(80, whole.getHeight());
    }
}
