/*
 * Draws a horizontal pill-shaped progress bar with a translucent grey track, a green fill that
 * grows from the left edge, and a centred "N%" label. onMeasure stores the view size and the track
 * rectangle, and every drawing step reads them. setProgress stores a value and schedules a redraw.
 * onDraw then paints the track, the fill clipped to the rounded outline, and the text, in that
 * order, so the label sits on top.
 */
package com.melteno.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View {

    /**
     * Filled in by onMeasure; every path and text position is computed from these two sizes.
     */
    private int width;
    private int height;
    private int progress = 0;
    private RectF rectF;
    private Paint backGroundPaint = new Paint();
    private Paint textPaint;
    private float textSize;
    private Paint percentPaint;
    private RectF backGroundRectF;
    private Path percentPath;
    private Path srcPath;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backGroundPaint.setStyle(Paint.Style.FILL);
        backGroundPaint.setColor(Color.parseColor("#66c9c9c9"));
        backGroundPaint.setAntiAlias(true);

        // Text size is 14dp converted to pixels, e.g. density 2 gives 28.5 px.
        textSize = context.getResources().getDisplayMetrics().density * 14 + 0.5f;
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(8);
        textPaint.setTextSize(textSize);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "vistaBold.ttf"));

        percentPaint = new Paint();
        percentPaint.setColor(Color.parseColor("#89e848"));
        percentPaint.setStrokeWidth(0);
        percentPaint.setStyle(Paint.Style.FILL);
        percentPaint.setAntiAlias(true);
        backGroundRectF = new RectF();
        percentPath = new Path();
        srcPath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            drawBackGround(canvas);
            drawPercent(canvas);
            drawText(canvas);
        } catch (Exception e) {

        }
    }

    private void drawPercent (Canvas canvas) {
        Path srcPath = getSrcPath();
        Path percentPath = getPercentPath();
        // clip the filled rectangle to the rounded outline
        percentPath.op(srcPath, Path.Op.INTERSECT);
        canvas.drawPath(percentPath, percentPaint);
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are dropped and the bar keeps its previous value; postInvalidate
        // lets this be called from any thread.
        if (progress >= 0 && progress <= 100) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public Path getPercentPath() {
        rectF = new RectF();
        rectF.left = 0;
        // Integer arithmetic: width 300 at progress 45 gives a right edge of 135.
        rectF.right = width * progress / 100;
        rectF.top = 0 ;
        rectF.bottom = height ;
        percentPath.reset();
        percentPath.addRect(rectF, Path.Direction.CW);
        return percentPath;
    }

    /**
     * Traces the pill outline: the left half circle inside the height-by-height square at x 0, a
     * top edge, the right half circle inside the square ending at width, and a bottom edge. With
     * width 300 and height 40 the arcs sit in x 0..40 and 260..300, joined at x 20 and 280. This
     * assumes width is at least height.
     */
    public Path getSrcPath() {
        rectF = new RectF();
        rectF.left = 0;
        rectF.right = height;
        rectF.top = 0 ;
        rectF.bottom = height ;
        srcPath.reset();
        srcPath.addArc(rectF, 90, 180);
        srcPath.lineTo(width - height / 2, 0);
        rectF.left = width - height;
        rectF.right = width;
        srcPath.addArc(rectF, -90, 180);
        srcPath.lineTo(height / 2, height);
        return srcPath;
    }

    private void drawText(Canvas canvas) {
        // The baseline is offset by half the text size, minus 4 px, so the digits sit roughly
        // centred vertically.
        canvas.drawText (progress + "%", width / 2, height / 2 + textSize / 2  - 4, textPaint);
    }

    private void drawBackGround(Canvas canvas) {
        // A corner radius of half the height gives semicircular ends that match the outline from
        // getSrcPath.
        canvas.drawRoundRect(backGroundRectF, height / 2, height / 2, backGroundPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the sizes from the specs are used; their modes are not checked, so the view fills
        // whatever size its parent offers.
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        height = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        backGroundRectF.left = 0;
        backGroundRectF.right = width;
        backGroundRectF.top = 0 ;
        backGroundRectF.bottom = height ;
    }

}
