/*
 * Shows a three-two-one countdown as images, driven by ticks from the shared TimeCoutdown
 * instance, and plays a countdown sound on the first tick. start resets the tick counter,
 * registers the view and starts the timer. Each tick advances index: ticks one to three swap the
 * image, and any later tick unregisters the view and passes the time on to the callback given to
 * setCallBack. Detaching cancels the sound and drops both the callback and the registration.
 */
package com.jy.tchbq.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jy.tchbq.R;
import com.jy.tchbq.utils.SoundPlay;

/**
 * 倒计时图片控件
 */
public class CountDownImageView extends AppCompatImageView implements TimeCoutdown.CallBack {
    /**
     * Ticks counted since the last start or setCallBack.
     */
    int index;
    /**
     * Id returned by SoundPlay.play; -1 until a sound is played, and used to cancel it.
     */
    int resid = -1;
    TimeCoutdown.CallBack callBack;


    public CountDownImageView(Context context) {
        super(context);
        initView();

    }

    public CountDownImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CountDownImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();

    }

    private void initView() {
        TimeCoutdown.Companion.getInstance().removeCallBack(this);
        setBackgroundResource(R.drawable.hbq_gqym_djs_00);

    }


    public void setCallBack(TimeCoutdown.CallBack callBack) {
        index = 0;
        this.callBack = callBack;
    }

    public void start() {
        index = 0;
        // Removing and then adding gives a repeated start a single registration, even when
        // onAttachedToWindow already added the view.
        TimeCoutdown.Companion.getInstance().removeCallBack(this);
        TimeCoutdown.Companion.getInstance().addCallBack(this);
        TimeCoutdown.Companion.getInstance().startTimer();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching registers without resetting index, so ticks can arrive before start is called.
        TimeCoutdown.Companion.getInstance().addCallBack(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (resid != -1) {
            SoundPlay.getInstance().cancel(resid);
        }

        callBack = null;
        TimeCoutdown.Companion.getInstance().removeCallBack(this);
    }

    @Override
    public void callBack(long time) {
        // The fourth and later ticks call callBack.callBack, which needs setCallBack with a
        // non-null value and no detach in between, since detach sets callBack to null.
        index++;
        if (index == 1) {
            startPlay();
            setImageResource(R.drawable.hbq_gqym_djs_3);
        } else if (index == 2) {
            setImageResource(R.drawable.hbq_gqym_djs_2);

        } else if (index == 3) {
            setImageResource(R.drawable.hbq_gqym_djs_1);
        } else {
            TimeCoutdown.Companion.getInstance().removeCallBack(this);
            callBack.callBack(time);
        }
    }

    private void startPlay() {
        resid = SoundPlay.getInstance().play(R.raw.sanmiaodaojishi, 0);
    }

    /**
     * This only stops the sound; the view stays registered for ticks.
     */
    public void cancle() {
        if (resid != -1) {
            SoundPlay.getInstance().cancel(resid);
        }
    }
}
