package com.jy.tchbq.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * New-user guide overlay: dims the whole window except a rounded "light" hole around the target
 * view. Children (hint text, hand icon) are drawn above the dim layer. Build it with Builder.
 */
public class GuideView extends FrameLayout {
    public int step;

    private View targetView;
    private View targetView2;
    private int hintViewDirection;
    private int ovalPaddingLeft, ovalPaddingTop, ovalPaddingRight, ovalPaddingBottom;
    private int rx, ry;
    private boolean shouldClickLightView;
    private CanvasDrawLisener canvasDrawLisener;
    private ViewGroup decorView;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final RectF lightRect = new RectF();
    private final RectF lightRect2 = new RectF();

    public GuideView(Context context) {
        super(context);
        setWillNotDraw(false);
        dimPaint.setColor(0xB3000000);
    }

    public void show() {
        if (getParent() == null && decorView != null) {
            decorView.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Adds the hint view and, once laid out, reports the target's position and size in this
     * overlay's coordinates so the caller can place the hint.
     */
    public void addHintView(View hintView, HintViewPostionLisener lisener) {
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        post(() -> {
            if (targetView == null) {
                return;
            }
            int[] pos = offsetOf(targetView);
            lisener.postion(pos[0], pos[1], targetView.getWidth(), targetView.getHeight());
        });
    }

    /** The target's top-left relative to this overlay. */
    private int[] offsetOf(View target) {
        int[] t = new int[2];
        int[] own = new int[2];
        target.getLocationInWindow(t);
        getLocationInWindow(own);
        return new int[]{t[0] - own[0], t[1] - own[1]};
    }

    private void lightRectOf(View target, RectF out) {
        int[] pos = offsetOf(target);
        out.set(pos[0] - ovalPaddingLeft, pos[1] - ovalPaddingTop,
                pos[0] + target.getWidth() + ovalPaddingRight, pos[1] + target.getHeight() + ovalPaddingBottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        lightRect.setEmpty();
        lightRect2.setEmpty();
        if (targetView != null) {
            lightRectOf(targetView, lightRect);
            dimPath.addRoundRect(lightRect, rx, ry, Path.Direction.CW);
        }
        if (targetView2 != null && targetView2 != targetView) {
            lightRectOf(targetView2, lightRect2);
            dimPath.addRoundRect(lightRect2, rx, ry, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);
        if (canvasDrawLisener != null) {
            canvasDrawLisener.onDraw(canvas, rx, ry, (int) lightRect.centerX(), (int) lightRect.centerY());
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Swallows every touch. A tap is passed to the click listener when it lands in the light
     * area, or anywhere when shouldClickLightView is false.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            if (!shouldClickLightView || lightRect.contains(x, y) || lightRect2.contains(x, y)) {
                performClick();
            }
        }
        return true;
    }

    public interface CanvasDrawLisener {
        void onDraw(Canvas canvas, int rx, int ry, int cx, int cy);
    }

    public interface HintViewPostionLisener {
        void postion(int x, int y, int w, int h);
    }

    public static class Builder {
        private final GuideView guideView;
        private OnClickListener onClickListener;

        public Builder(Context context) {
            guideView = new GuideView(context);
        }

        public Builder setHintViewDirection(int direction) {
            guideView.hintViewDirection = direction;
            return this;
        }

        public Builder setTargetView(View view) {
            guideView.targetView = view;
            return this;
        }

        public Builder setTargetView2(View view) {
            guideView.targetView2 = view;
            return this;
        }

        public Builder setTransparentOvalPaddingLeft(int px) {
            guideView.ovalPaddingLeft = px;
            return this;
        }

        public Builder setTransparentOvalPaddingTop(int px) {
            guideView.ovalPaddingTop = px;
            return this;
        }

        public Builder setTransparentOvalPaddingRight(int px) {
            guideView.ovalPaddingRight = px;
            return this;
        }

        public Builder setTransparentOvalPaddingBottom(int px) {
            guideView.ovalPaddingBottom = px;
            return this;
        }

        public Builder setRx(int rx) {
            guideView.rx = rx;
            return this;
        }

        public Builder setRy(int ry) {
            guideView.ry = ry;
            return this;
        }

        public Builder setShouldClickLightView(boolean should) {
            guideView.shouldClickLightView = should;
            return this;
        }

        public Builder setCanvasDrawLisener(CanvasDrawLisener lisener) {
            guideView.canvasDrawLisener = lisener;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            onClickListener = listener;
            return this;
        }

        public Builder setDecorView(ViewGroup decorView) {
            guideView.decorView = decorView;
            return this;
        }

        public GuideView create() {
            if (onClickListener != null) {
                guideView.setOnClickListener(onClickListener);
            }
            return guideView;
        }
    }
}
