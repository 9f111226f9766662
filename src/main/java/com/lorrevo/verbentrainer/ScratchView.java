/*
 * Draws a filled layer into an offscreen bitmap and erases it along the finger's path. Touch
 * events extend the path; onDraw burns the whole path into the bitmap with a blurred clearing
 * stroke, then copies the bitmap to the screen. clear refills the layer and forgets the path. The
 * bitmap exists only after onSizeChanged, which has to run before onDraw.
 */
package com.lorrevo.verbentrainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View {
    private Path path = new Path();
    private PathMeasure pathMeasure = new PathMeasure(path,false);
    private Paint backgroundPaint;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;
    private Bitmap bitmap;

    public ScratchView(Context context, AttributeSet attbs) {
        super(context, attbs);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(25f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));
        // CLEAR mode makes each stroke turn the bitmap's pixels transparent instead of painting
        // over them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas = new Canvas();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#d6d6d6"));
        backgroundPaint.setTextSize(30);
    }

    /**
     * Adds up the length of every contour, since each ACTION_DOWN starts a new one. The measure is
     * rewound to the first contour, so repeated calls give the same total.
     */
    public float getPathLength() {
        float length = 0f;
        pathMeasure.setPath(path, false);
        do {
            length += pathMeasure.getLength();
        } while (pathMeasure.nextContour());
        return length;
    }

    public void clear() {
        path.reset();
        pathMeasure.setPath(path,false);
        // Refills the bitmap with the background paint, covering what earlier strokes erased.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws into the bitmap, not the screen canvas, so erased areas persist until clear.
        this.canvas.drawPath(this.path, this.paint);
        canvas.drawBitmap(this.bitmap, new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()), new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()), null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // A resize makes a new bitmap sized to the view and fills it; the next onDraw replays the
        // whole path onto it.
        if(this.bitmap != null)
            this.bitmap.recycle();

        this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.canvas.setBitmap(this.bitmap);
        this.canvas.drawRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight(), this.backgroundPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only down and move are handled; any other action, ACTION_UP included, returns
                // false before the measure update and redraw.
                path.moveTo(eventX, eventY);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(eventX, eventY);
                break;
            default:
                return false;
        }
        // Keeps the measure on the updated path; getPathLength resets it anyway.
        pathMeasure.setPath(path, false);
        postInvalidate();
        return true;
    }

}
