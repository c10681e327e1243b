/*
 * Fills the view with a background colour and draws the load_start image scaled against a
 * 1080×1920 design size, centred horizontally with its centre at 28% of the height. onMeasure
 * fixes the scale and builds the scaled bitmap; onDraw only places it.
 */
package com.ixnotia.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixnotia.platforms.supports.R;

public class SplashView extends View {

    public int DEFAULT_BACK_COLOR = Color.parseColor("#000000");

    private int mBackColor = DEFAULT_BACK_COLOR;

    private Paint paint;

    private Bitmap srcBitMap;

    private Bitmap scaledBitmap;

    private int widthSize ;

    private int heightSize ;

    private int bitmapWidth;

    private int bitmapHeight;

    private float realRatio;

    private float defaultRatio;

    public SplashView(Context context) {
        this(context,null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        if(context != null && attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SplashWidget);
            // The backColor attribute from XML overrides the black default.
            mBackColor = typedArray.getColor(R.styleable.SplashWidget_backColor,DEFAULT_BACK_COLOR);
            typedArray.recycle();
        }

        // 1080/1920, the portrait design ratio that onMeasure compares the view's shape against.
        defaultRatio = 0.5625f;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoding without density scaling keeps the image's pixel size, so realRatio alone sets
        // the drawn size.
        opts.inScaled=false;
        srcBitMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.load_start, opts);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        this.setMeasuredDimension(widthSize,heightSize);

        float aspectRatio = widthSize / (float)heightSize;
        // Views no wider than 9:16 scale by width, wider ones by height. Example: 1080×2340 gives
        // 0.46, so realRatio = 1.0; 1536×2048 gives 0.75, so realRatio = 2048/1920 ≈ 1.07. A zero
        // height makes the aspect infinite or NaN, both leading to realRatio 0 and no bitmap.
        if(aspectRatio <= defaultRatio){
            realRatio = widthSize / 1080f;
        }else{
            realRatio = heightSize / 1920f;
        }

        bitmapWidth = (int) (srcBitMap.getWidth() * realRatio);
        bitmapHeight = (int) (srcBitMap.getHeight() * realRatio);
        // A new bitmap is made on each measure pass; none when the view or the scaled size is empty.
        scaledBitmap = scaleBitmap(srcBitMap, bitmapWidth, bitmapHeight);

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(mBackColor);

        // Example: on 1080×1920 with a 600×400 scaled bitmap, left = 540 − 300 = 240 and top =
        // 537.6 − 200, truncated to 337.
        int left = widthSize/2 - bitmapWidth/2;
        int top = (int) (heightSize * 0.28 - bitmapHeight/2);

        if(scaledBitmap != null){
            canvas.drawBitmap(scaledBitmap, left, top, paint);
        }
    }

    private Bitmap scaleBitmap(Bitmap target, int wantWidth, int wantHeight) {
        if (target == null || wantWidth <= 0 || wantHeight <= 0) {
            return null;
        }
        int width = target.getWidth();
        int height = target.getHeight();
        Matrix matrix = new Matrix();
        // Separate x and y factors give exactly the requested size, e.g. 600 to 640 wide is a
        // factor of about 1.067; filtering is off in createBitmap.
        float scaleWidth = ((float) wantWidth) / width;
        float scaleHeight = ((float) wantHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(target, 0, 0, width, height, matrix, false);
    }

}
