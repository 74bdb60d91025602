/*
 * Custom view that shows a bitmap and lets the user finger-paint strokes onto it. The strokes use
 * a paint whose shader is a second bitmap, so each stroke reveals that bitmap's pixels with edges
 * softened by a radius-20 BlurMaskFilter. firstsetupdrawing selects blur mode (drawPath,
 * drawPaint); eraser selects unblur mode (mPath, mPaint). The paints are created only by the
 * two-argument constructor. setCanvasBitmap must run before layout, because onSizeChanged makes
 * the mutable copy and the canvases that eraser and finished strokes draw into. Down, move and up
 * events build a path; on up, the stroke is committed into canvasBitmap and the path is cleared.
 */
package com.calrerex.sansooreaks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyView extends View {

    // drawing path
    private Path drawPath;
    private Path mPath;
    // drawing and canvas paint
    private Paint drawPaint;
    private Paint mPaint;
    private int paintColor = 0xFFC0C0C0, paintAlpha=255;
    // canvas
    private Canvas drawCanvas, bCanvas;
    // canvas bitmap
    private Bitmap canvasBitmap, backup;
    private BlurMaskFilter blurMaskFilter;
    /**
     * Blur mode is blur true and unblur false, and unblur mode is the reverse; with both false,
     * touches draw nothing.
     */
    private boolean unblur = false, blur = false;
    int originalwidth, originalheight;

    public MyView(Context context) {
        super(context);
    }

    public MyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        drawPaint = new Paint();
    }

    /**
     * Only stores the bitmap and original size; x and y are not kept.
     */
    public void setCanvasBitmap(Bitmap bitmap, int x, int y, int originalwidth, int originalheight) {
        canvasBitmap = bitmap;
        this.originalwidth = originalwidth;
        this.originalheight = originalheight;
    }

    /**
     * With CLAMP tiling, a stroke shows the shader bitmap's pixel at the same view coordinate, and
     * edge pixels are repeated beyond its bounds.
     */
    public void firstsetupdrawing(Bitmap bitmap, boolean blur, int strokeWidth) {
        this.blur = blur;
        this.unblur = false;
        drawPath = new Path();
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(strokeWidth);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        blurMaskFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);
        drawPaint.setMaskFilter(blurMaskFilter);
        drawPaint.setColor(Color.WHITE);
        drawPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Committed strokes are already in canvasBitmap; the live path is drawn on top so a stroke
        // is visible while the finger is down.
        canvas.drawBitmap(canvasBitmap, 0, 0, drawPaint);
        if (!unblur && blur) {
            canvas.drawPath(drawPath, drawPaint);
        } else if (unblur && !blur) {
            // In unblur mode, the bitmap is drawn again through mPaint before the live path.
            canvas.drawBitmap(canvasBitmap, 0, 0, mPaint);
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Canvas needs a mutable bitmap, so an ARGB_8888 copy is made; both canvases wrap this
        // same copy, so strokes from either mode end up in one image.
        canvasBitmap = Bitmap.createBitmap(canvasBitmap);
        canvasBitmap = canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawCanvas=new Canvas(canvasBitmap);
        bCanvas=new Canvas(canvasBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!unblur && blur) {
                    drawPath.moveTo(touchX, touchY);
                } else if (unblur && !blur) {
                    mPath.moveTo(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move clears the static Blur_Activity.saveCkecking flag, which is shared
                // with that activity.
                Blur_Activity.saveCkecking = false;
                if (!unblur && blur) {
                    drawPath.lineTo(touchX, touchY);
                } else if (unblur && !blur) {
                    mPath.lineTo(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!unblur && blur) {
                    drawPath.lineTo(touchX, touchY);
                    // The stroke is painted permanently into canvasBitmap, then the path is reset
                    // so the next stroke starts empty instead of repainting earlier ones.
                    drawCanvas.drawPath(drawPath, drawPaint);
                    drawPath.reset();
                } else if (unblur && !blur) {
                    mPath.lineTo(touchX, touchY);
                    bCanvas.drawPath(mPath, mPaint);
                    mPath.reset();
                }
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are not consumed and leave the current
                // path untouched.
                return false;
        }
        // Requests onDraw so the updated path or bitmap shows.
        invalidate();
        return true;
    }

    /**
     * Uses bCanvas, so it must come after onSizeChanged; it switches to unblur mode and shades
     * mPaint with the given bitmap.
     */
    public void eraser(Bitmap bitmap, boolean unblur, int strokeWidth) {
        this.unblur = unblur;
        this.blur = false;
        backup = bitmap;
        mPath = new Path();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        blurMaskFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);
        mPaint.setMaskFilter(blurMaskFilter);
        mPaint.setColor(Color.WHITE);
        bCanvas.drawBitmap(canvasBitmap, 0, 0, mPaint);
    }

    /**
     * Sets both paints, so the width carries over when switching modes; for example, 30 gives
     * 30-pixel strokes.
     */
    public void setStrokeWidth(int progress) {
        drawPaint.setStrokeWidth(progress);
        mPaint.setStrokeWidth(progress);
    }

    /**
     * Replaces only drawPaint's shader, so only blur-mode strokes take their pixels from the new
     * bitmap.
     */
    public void setShader(Bitmap bitmap) {
        drawPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }
}
