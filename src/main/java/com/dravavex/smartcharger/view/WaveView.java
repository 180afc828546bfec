/*
 * Draws a circular view in which a filled region, whose top edge is a sine curve, rises with the
 * water level. onDraw clips to a circle inset by half the border width, draws the behind wave and
 * then the front wave through drawWave, and finally strokes the border. Each setter stores its
 * value and calls invalidate to trigger a redraw. The waves are drawn only while showWave is true.
 */
package com.dravavex.smartcharger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形水波电量图：圆内按水位比例填充，水面是两层错开的正弦波。
 * waveShiftRatio（波的水平位移，0..1 为一个波长）和 amplitudeRatio（振幅占高度的比例）由 WaveHelper 用属性动画驱动。
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE
    }

    /**
     * CIRCLE is the only shape, and onDraw draws waves only for it.
     */
    private ShapeType shapeType = ShapeType.CIRCLE;
    /**
     * Defaults to false, so only the border is drawn until setShowWave(true) is called.
     */
    private boolean showWave;
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio;
    private float amplitudeRatio = 0.05f;
    private int behindWaveColor = Color.parseColor("#2800AF4A");
    private int frontWaveColor = Color.parseColor("#3C01D758");
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Width 0 means no border: onDraw skips the stroke while the width stays 0.
        borderPaint.setStrokeWidth(0);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        this.behindWaveColor = behindWaveColor;
        this.frontWaveColor = frontWaveColor;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    /**
     * 水位比例，0 为空，1 为满
     */
    public void setWaterLevelRatio(float waterLevelRatio) {
        // Clamped, e.g. 1.3 becomes 1 and -0.2 becomes 0.
        this.waterLevelRatio = Math.max(0f, Math.min(1f, waterLevelRatio));
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0 and there is nothing to draw.
        if (w == 0 || h == 0) {
            return;
        }
        float border = borderPaint.getStrokeWidth();
        // Insetting by half the stroke keeps the border inside the view; e.g. 200x300 with border
        // 4 gives radius 98.
        float radius = Math.min(w, h) / 2f - border / 2f;
        if (showWave && shapeType == ShapeType.CIRCLE) {
            // save and restore confine the circle clip to the waves, so the border stroke is not
            // clipped.
            canvas.save();
            clipPath.reset();
            clipPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            // 后层波比前层错开四分之一个波长
            drawWave(canvas, w, h, waveShiftRatio + 0.25f, behindWaveColor);
            drawWave(canvas, w, h, waveShiftRatio, frontWaveColor);
            canvas.restore();
        }
        if (border > 0) {
            canvas.drawCircle(w / 2f, h / 2f, radius, borderPaint);
        }
    }

    private void drawWave(Canvas canvas, int w, int h, float shift, int color) {
        // level is the water line's y measured from the top, e.g. h 200 at ratio 0.3 gives 140.
        float level = h * (1f - waterLevelRatio);
        float amplitude = h * amplitudeRatio;
        wavePath.reset();
        wavePath.moveTo(0, h);
        // Samples every 2 px; when w is odd the last sample is at w-1, and lineTo(w, h) still
        // closes the shape at the right edge.
        for (int x = 0; x <= w; x += 2) {
            // One full sine period spans the width, and a shift of 1 moves it by exactly one
            // period, so shifts 0 and 1 look the same.
            double angle = 2 * Math.PI * ((float) x / w + shift);
            // Screen y grows downward, so a positive sine lowers the surface; amplitude 0.05 at h
            // 200 swings it 10 px either side of level.
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        wavePaint.setColor(color);
        canvas.drawPath(wavePath, wavePaint);
    }
}
