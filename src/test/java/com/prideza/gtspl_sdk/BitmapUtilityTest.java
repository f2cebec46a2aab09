/*
 * Checks changeToMonochromeBitmap byte for byte on a 9 × 2 image, so the headers, threshold,
 * transparency, row padding and bottom-up order are all pinned at once.
 */
package com.prideza.gtspl_sdk;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilityTest {

    @Test
    public void writesAOneBitBmpWithPaddedBottomUpRows() {
        // Top row: black, mid-grey (white), just darker (black), transparent (white), then white;
        // the last of 9 pixels black. Bottom row: all white but the first.
        Bitmap bitmap = Bitmap.createBitmap(9, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(1, 0, 0xFF808080);
        bitmap.setPixel(2, 0, 0xFF7F7F7F);
        bitmap.setPixel(3, 0, Color.TRANSPARENT);
        bitmap.setPixel(8, 0, Color.BLACK);
        bitmap.setPixel(0, 1, Color.BLACK);

        // 70 = 62 + 8 and 0x0B13 = 2835. The bottom row comes first: 0x7F 0x80 is pixel 0 black
        // and pixels 1 to 8 white. The top row's 0x5F = 01011111 marks pixels 0 and 2 black, and
        // its 0x00 holds the black pixel 8.
        assertArrayEquals(new byte[]{
                'B', 'M', 70, 0, 0, 0, 0, 0, 0, 0, 62, 0, 0, 0,
                40, 0, 0, 0, 9, 0, 0, 0, 2, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 8, 0, 0, 0,
                0x13, 0x0B, 0, 0, 0x13, 0x0B, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0,
                0x7F, (byte) 0x80, 0, 0,
                0x5F, 0x00, 0, 0}, BitmapUtility.changeToMonochromeBitmap(bitmap));
    }
}
