/*
 * Custom view that draws two stacked upward-pointing chevrons, centred and sized in onMeasure,
 * whose white stroke alpha is pulsed by a background PulseThread. The thread changes the two Paint
 * colours and calls postInvalidate, and onDraw strokes the two cached paths with those paints. The
 * thread starts in the constructor and is restarted on attach only if it has died; detach
 * interrupts it, which ends the loop at its next sleep.
 */
package co.jalvanor.lib.rater;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View {

    /**
     * Compared with itself in PulseThread, so that loop condition is always true.
     */
    public static final int STATE_IDLE = 0;
    public Paint topPaint;
    public Paint bottomPaint;
    /**
     * Chevron outlines; onDraw strokes them but never changes them.
     */
    public Path topArrowPath;
    public Path bottomArrowPath;
    public Thread animationThread;

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topPaint = new Paint();
        topPaint.setAntiAlias(true);
        topPaint.setStyle(Paint.Style.STROKE);
        topPaint.setColor(Color.TRANSPARENT);

        bottomPaint = new Paint();
        bottomPaint.setAntiAlias(true);
        bottomPaint.setStyle(Paint.Style.STROKE);
        bottomPaint.setColor(Color.TRANSPARENT);

        topArrowPath = new Path();
        bottomArrowPath = new Path();
        // Pulsing starts before attach; the isAlive check in onAttachedToWindow then avoids a
        // second thread.
        if (animationThread == null || !animationThread.isAlive()) {
            animationThread = new PulseThread();
            animationThread.start();
        }
    }

    // A view attached again gets a new pulse thread; detaching ends it.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animationThread == null || !animationThread.isAlive()) {
            animationThread = new PulseThread();
            animationThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The interrupt makes the next sleep throw, which leaves the loop, so postInvalidate stops
        // being called.
        animationThread.interrupt();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(topArrowPath, topPaint);
        canvas.drawPath(bottomArrowPath, bottomPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float viewWidth = getMeasuredWidth();
        float viewHeight = getMeasuredHeight();
        // side is 17/20 of the height when width*1.42 exceeds height, else 17/20 of the width.
        // Example: 200x100 gives side 85 and a stroke of 8.5.
        float side = (viewWidth * 1.42f > viewHeight ? (viewHeight / 20) : (viewWidth / 20));
        side *= 17;
        topPaint.setStrokeWidth(side / 10);
        bottomPaint.setStrokeWidth(side / 10);
        // Each measure pass draws the chevrons anew.
        topArrowPath.reset();
        bottomArrowPath.reset();
        // With 200x100: top runs (57.5,50) to apex (100,21.7) to (142.5,50); bottom runs
        // (57.5,92.5) to apex (100,64.2) to (142.5,92.5).
        topArrowPath.moveTo(viewWidth / 2 - side / 2, viewHeight / 2);
        topArrowPath.lineTo(viewWidth / 2, viewHeight / 2 - side / 3);
        topArrowPath.lineTo(viewWidth / 2 + side / 2, viewHeight / 2);
        bottomArrowPath.moveTo(viewWidth / 2 - side / 2, viewHeight / 2 + side / 2);
        bottomArrowPath.lineTo(viewWidth / 2, viewHeight / 2 + side / 6);
        bottomArrowPath.lineTo(viewWidth / 2 + side / 2, viewHeight / 2 + side / 2);
    }


    // Fades the two arrows in and out, forever, about once a second.
    public class PulseThread extends Thread {
        @Override
        public void run() {
            try {
                while (STATE_IDLE == STATE_IDLE) {
                    // One cycle is a 1 s pause followed by 100 steps of 10 ms, so about 2 s in
                    // all.
                    sleep(1000);
                    for (int i = 0; i < 100; i++) {
                        sleep(10);
                        // Bottom alpha climbs to 233 by step 11, jumps to 255 at step 12, then
                        // falls to 2 at step 99.
                        if (i < 12)
                            bottomPaint.setColor(Color.argb(i * 255 / 12, 255, 255, 255));
                        else
                            bottomPaint.setColor(Color.argb((100 - i) * 255 / 88, 255, 255, 255));
                        // Top alpha peaks later: 248 at step 39, 255 at step 40, then down to 4 at
                        // step 99.
                        if (i < 40)
                            topPaint.setColor(Color.argb(i * 255 / 40, 255, 255, 255));
                        else
                            topPaint.setColor(Color.argb((100 - i) * 255 / 60, 255, 255, 255));
                        postInvalidate();
                    }
                }
            } catch (InterruptedException e) {
                // Reached on interrupt; the trace is printed and run returns.
                e.printStackTrace();
            }
        }
    }
}
