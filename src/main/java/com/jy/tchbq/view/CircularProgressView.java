/*
 * Draws a circular progress display over the TextView's own content: a filled disc, a full
 * background ring and a progress arc starting near the top. The constructor reads paint widths,
 * colours, optional gradient colours and the starting progress from styled attributes. onMeasure
 * turns the measured size into a square bounding rect and a centre point, and onDraw uses those on
 * every frame. Progress is an int read as a percent of a full turn, set directly or animated with
 * a ValueAnimator. The paint setters change shared Paint objects and call invalidate so the next
 * draw uses them.
 */
package com.jy.tchbq.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jy.tchbq.R;

/**
 * 描述：带文字进度的 progressview
 */
public class CircularProgressView extends TextView{
    /**
     * Stroke paint for the full 360-degree background ring.
     */
    private Paint mBackPaint;
    /**
     * Fill paint for the disc drawn under both rings.
     */
    private Paint mCenterP;
    private Paint mProgPaint;
    /**
     * Square bounds shared by both arcs; it stays null until the first onMeasure, so onDraw
     * depends on measure having run first.
     */
    private RectF mRectF;
    /**
     * Percent of a full turn, where 100 gives a 360-degree sweep; nothing here clamps it.
     */
    private int mProgress;
    /**
     * Gradient colours for the progress paint; null means the progress ring uses its solid colour.
     */
    private int[] mColorArray;
    /**
     * Centre of mRectF in pixels, set in onMeasure.
     */
    int centerX;
    int centerY = 0;


    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every attribute is read from this TypedArray before ta.recycle() below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressViewx);

        //圆背景画笔
        mBackPaint = new Paint();
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackPaint.setAntiAlias(true);
        mBackPaint.setDither(true);
        mBackPaint.setStrokeWidth(ta.getDimension(R.styleable.CircularProgressViewx_cpv_back_width, 5));
        mBackPaint.setColor(ta.getColor(R.styleable.CircularProgressViewx_cpv_back_color, Color.LTGRAY));

        mCenterP = new Paint();
        mCenterP.setStyle(Paint.Style.FILL);
        mCenterP.setStrokeCap(Paint.Cap.ROUND);
        mCenterP.setAntiAlias(true);
        mCenterP.setDither(true);
        // The centre fill reads the same width and colour attributes as the background ring, so it
        // starts with the ring's colour until setBgColor changes it.
        mCenterP.setStrokeWidth(ta.getDimension(R.styleable.CircularProgressViewx_cpv_back_width, 5));
        mCenterP.setColor(ta.getColor(R.styleable.CircularProgressViewx_cpv_back_color, Color.LTGRAY));


        //进度用画笔
        mProgPaint = new Paint();
        mProgPaint.setStyle(Paint.Style.STROKE);
        mProgPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgPaint.setAntiAlias(true);
        mProgPaint.setDither(true);
        mProgPaint.setStrokeWidth(ta.getDimension(R.styleable.CircularProgressViewx_cpv_prog_width, 10));
        mProgPaint.setColor(ta.getColor(R.styleable.CircularProgressViewx_cpv_prog_color, Color.BLUE));
        // -1 is the "not set" default, and opaque white is also -1, so a white start or end colour
        // turns the gradient off too.
        int color1 = ta.getColor(R.styleable.CircularProgressViewx_cpv_prog_start_color, -1);
        int color2 = ta.getColor(R.styleable.CircularProgressViewx_cpv_prog_end_color, -1);
        if (color1 == -1 || color2 == -1) {
            mColorArray = null;
        } else {
            mColorArray = new int[]{color1, color2};
        }
        mProgress = ta.getInteger(R.styleable.CircularProgressViewx_cpv_progress, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Content size inside the padding.
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // 控件大小一般是由父容器(如布局/ViewPager)的大小和
        // 控件本身在布局文件中设置的大小(如match_parent等)决定的,
        // 即最后由measure方法这两个因素综合决定
        // getMeasuredWidth()获取到的即是指定控件在屏幕中占的像素大小
        int size = w > h ? h : w;
        // Each stroke is centred on the rect edge, so subtracting the thicker width keeps half a
        // stroke of room on each side. With w 200, h 300, back width 5 and progress width 10, size
        // is 190, left is paddingLeft + 5 and top is paddingTop + 55.
        size -= mBackPaint.getStrokeWidth() > mProgPaint.getStrokeWidth() ?
                mBackPaint.getStrokeWidth() : mProgPaint.getStrokeWidth();
        int left = getPaddingLeft() + (w - size) / 2;
        int top = getPaddingTop() + (h - size) / 2;
        mRectF = new RectF(left, top, left + size, top + size);
        // The rect's midpoint, the centre of both rings. With left 5 and right 195, centerX is 100.
        centerX= (int) mRectF.centerX();
        centerY= (int) mRectF.centerY();
        // The shader depends on the measured width, so a gradient from attributes is rebuilt on
        // each measure.
        if (mColorArray != null && mColorArray.length > 1) {
            // 渐变色着色器
            mProgPaint.setShader(
                    new LinearGradient(0, 0, 0, getMeasuredWidth()
                            , mColorArray, null, Shader.TileMode.MIRROR));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The disc radius is the smaller of centerX and centerY; centerX 100 with centerY 150
        // gives radius 100.
        int radioTotal=centerX-centerY;
        int radio=0;
        if(radioTotal>0){
            radio=centerY;
        }else {
            radio=centerX;

        }
        // The fill is drawn first so both rings paint over it, on the rings' centre.
        canvas.drawCircle(centerX, centerY, radio, mCenterP);
        canvas.drawArc(mRectF, 0f, 360f, false, mBackPaint);
        // Angle 270 is straight up, so the arc starts just past the top and runs clockwise. The
        // sweep uses integer maths, so progress 37 gives 37*360/100 = 133 degrees.
        canvas.drawArc(mRectF, 275f, mProgress * 360 / 100, false, mProgPaint);

    }

    /**
     * Takes a colour resource id. It does not invalidate, so the new fill shows on the next
     * redraw.
     */
    public void setBgColor(int color){
        mCenterP.setColor(ContextCompat.getColor(getContext(),color));
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    /**
     * 设置进度,并是否播放进度条动画
     */
    public void setProgress(int progress, long duration) {
        if (duration <= 0) {
            setProgress(progress);
        } else {

            ValueAnimator va = ValueAnimator.ofInt(this.mProgress, progress);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            va.setInterpolator(new OvershootInterpolator());
            va.setDuration(duration);
            va.start();
        }
    }

    /**
     * The stroke width changes without a remeasure, so mRectF keeps the inset for the old width
     * until the next onMeasure.
     */
    public void setBackWidth(int width) {
        mBackPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBackColor(int color) {
        mBackPaint.setColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    public void setProgWidth(int width) {
        mProgPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Clearing the shader lets the solid colour show. mColorArray is left as it is, so the next
     * onMeasure restores any gradient it holds.
     */
    public void setProgColor(int color) {
        mProgPaint.setColor(ContextCompat.getColor(getContext(), color));
        mProgPaint.setShader(null);
        invalidate();
    }

    /**
     * Both arguments are colour resource ids. Before the first measure the measured width is 0;
     * onMeasure rebuilds the shader anyway.
     */
    public void setProgColor(int bColor, int eColor) {
        mColorArray = new int[]{
                ContextCompat.getColor(getContext(), bColor),
                ContextCompat.getColor(getContext(), eColor)
        };
        mProgPaint.setShader(
                new LinearGradient(0, 0, 0, getMeasuredWidth()
                        , mColorArray, null, Shader.TileMode.MIRROR));
        invalidate();
    }

    public void setProgColor(int[] colorArray) {
        // Arrays with fewer than two entries leave the paint unchanged.
        if (colorArray == null || colorArray.length < 2) {
            return;
        }
        mColorArray = new int[colorArray.length];
        for (int i = 0; i < colorArray.length; i++) {
            mColorArray[i] = ContextCompat.getColor(getContext(), colorArray[i]);
        }
        mProgPaint.setShader(
                new LinearGradient(0, 0, 0, getMeasuredWidth()
                        , mColorArray, null, Shader.TileMode.MIRROR));
        invalidate();
    }

}
