/*
 * Renders a string into a 16-pixel-high monochrome bitmap one character cell at a time, then packs
 * that bitmap into bytes. Cell widths are worked out first so that the bitmap and the output array
 * can be sized exactly. Each character is then drawn centred in its cell, and finally the red
 * channel of each pixel is thresholded into one bit.
 */
package com.dravavex.smartcharger.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.UnsupportedEncodingException;

/**
 * 文字转 16 点高的点阵，供充电器 16x64 屏滚动显示。
 * ASCII 字母和数字占半角 8 列，其它字符占全角 16 列（与 InputBoxDialog 的长度权重一致）。
 * 输出按列排列，每列 2 字节：第一个字节是上 8 行，第二个是下 8 行，最高位在上（亮点为 1）；
 * 所以半角字符 16 字节，全角字符 32 字节。发送前再由 TextAgreement.byteChange 逐字节反转位序。
 */
public class Text1664 {
    private static final int HEIGHT = 16;

    public static byte[] getStringBytes(String text) throws UnsupportedEncodingException {
        int[] widths = new int[text.length()];
        int columns = 0;
        // e.g. "A中" gives widths 8 and 16, so 24 columns and a 48-byte result.
        for (int i = 0; i < widths.length; i++) {
            char c = text.charAt(i);
            boolean half = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
            widths[i] = half ? HEIGHT / 2 : HEIGHT;
            columns += widths[i];
        }
        byte[] out = new byte[columns * 2];
        // An empty string returns an empty array without creating a bitmap, since a width of 0
        // would make createBitmap throw.
        if (columns == 0) {
            return out;
        }

        Bitmap bitmap = Bitmap.createBitmap(columns, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        // Anti-aliasing is off so each pixel is fully on or fully off before thresholding.
        paint.setAntiAlias(false);
        paint.setColor(Color.WHITE);
        paint.setTextSize(HEIGHT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // 字形整体（ascent 到 descent）在 16 点高度内垂直居中
        float baseline = (HEIGHT - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        int x = 0;
        for (int i = 0; i < widths.length; i++) {
            String ch = String.valueOf(text.charAt(i));
            // Scale is reset for every character because the previous one may have left it
            // compressed.
            paint.setTextScaleX(1f);
            float w = paint.measureText(ch);
            // 比格子宽的字形横向压缩到格子内，不压到相邻字符
            if (w > widths[i]) {
                paint.setTextScaleX(widths[i] / w);
                w = widths[i];
            }
            // e.g. a glyph 6 wide in an 8-wide cell is drawn 1 column in from the cell's left
            // edge.
            canvas.drawText(ch, x + (widths[i] - w) / 2, baseline, paint);
            x += widths[i];
        }

        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < HEIGHT; row++) {
                // White text on black, so red above 127 marks a lit pixel; row 10 of column 3 sets
                // bit 0x80>>2 = 0x20 of byte 3*2+1 = 7.
                if (Color.red(bitmap.getPixel(col, row)) > 127) {
                    out[col * 2 + row / 8] |= (byte) (0x80 >> (row % 8));
                }
            }
        }
        // Frees the pixel memory now, since the bitmap is needed only inside this call.
        bitmap.recycle();
        return out;
    }
}
