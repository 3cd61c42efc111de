/*
 * Turns a bitmap into a round picture with a white border. It crops the centre square and paints
 * it through a shader onto a larger transparent canvas.
 */
package com.valsatra.distributor.Ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap helpers for profile pictures.
 */
public class GraphicsUtil {

    /**
     * The centred circle of bitmap inside a white ring borderWidth pixels wide.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap, int borderWidth) {
        // Crops the centre square: a 400×300 bitmap gives size 300, x 50 and y 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(bitmap, x, y, size, size);
        // borderWidth is added on each side, so a 300 px square with a border of 5 gives a 310 px
        // output.
        int outSize = size + 2 * borderWidth;
        Bitmap output = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float r = outSize / 2f;

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r, border);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the square by the border width so it lines up with the inner circle. That
        // circle's radius of size/2 leaves the white disc showing as a ring around it.
        matrix.setTranslate(borderWidth, borderWidth);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(r, r, size / 2f, paint);
        return output;
    }
}
