/*
 * Builds the bytes of a 1-bit BMP from an Android Bitmap. It fills a zeroed array with the 14-byte
 * file header, the 40-byte info header and a two-colour palette. It then sets one bit for each
 * pixel that comes out light. putInt writes every 32-bit header field little-endian.
 */
package com.prideza.gtspl_sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtility {

    private static final int FILE_HEADER_SIZE = 14;
    private static final int INFO_HEADER_SIZE = 40;
    /**
     * Two palette entries of four bytes each.
     */
    private static final int PALETTE_SIZE = 8;

    /**
     * Turns a bitmap of any depth into the bytes of a 1-bit BMP file, which the printer's BMP
     * commands take. A pixel darker than mid-grey is black; a transparent pixel is white.
     */
    public static byte[] changeToMonochromeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row holds one bit per pixel and is padded to a multiple of 4 bytes.
        int rowSize = (width + 31) / 32 * 4;
        // A 9-pixel-wide image gives (9 + 31) / 32 * 4 = 4 bytes per row, so 2 rows make 8 bytes.
        int imageSize = rowSize * height;
        // 14 + 40 + 8 = 62, so pixel rows start right after the palette.
        int dataOffset = FILE_HEADER_SIZE + INFO_HEADER_SIZE + PALETTE_SIZE;
        // The array starts zeroed, so compression and the other unset header fields stay 0, and
        // every pixel starts as palette entry 0, black.
        byte[] bmp = new byte[dataOffset + imageSize];

        // File header
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, bmp.length);
        putInt(bmp, 10, dataOffset);

        // Info header
        putInt(bmp, 14, INFO_HEADER_SIZE);
        putInt(bmp, 18, width);
        putInt(bmp, 22, height);
        bmp[26] = 1;            // planes
        bmp[28] = 1;            // bits per pixel
        putInt(bmp, 34, imageSize);
        putInt(bmp, 38, 2835);  // 72 dpi
        putInt(bmp, 42, 2835);
        putInt(bmp, 46, 2);     // colours in the palette

        // Palette: entry 0 black, entry 1 white (blue, green, red, reserved)
        bmp[58] = (byte) 0xff;
        bmp[59] = (byte) 0xff;
        bmp[60] = (byte) 0xff;

        int[] pixels = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            // Rows are stored bottom-up.
            int rowStart = dataOffset + (height - 1 - y) * rowSize;
            for (int x = 0; x < width; x++) {
                int pixel = pixels[x];
                // Weights that sum to 1000 keep this in integers; grey 0x80 gives 128.
                int grey = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                // Laid over white, so a transparent pixel is white.
                int alpha = Color.alpha(pixel);
                // Alpha 0 gives 255 and alpha 255 leaves grey as it is; black at alpha 128 gives
                // 255 - 255 * 128 / 255 = 127, which is still black.
                grey = 255 - (255 - grey) * alpha / 255;
                if (grey >= 128) {
                    // Pixel 0 of each byte is its top bit, so x = 8 lands in the row's second byte
                    // as 0x80; a set bit selects palette entry 1, white.
                    bmp[rowStart + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return bmp;
    }

    /**
     * For example, 2835 is written as 0x13, 0x0B, 0, 0.
     */
    private static void putInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 3] = (byte) (value >> 24);
    }
}
