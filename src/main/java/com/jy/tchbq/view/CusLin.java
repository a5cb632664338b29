/*
 * A LinearLayout that listens on the default EventBus to show or hide a CPM task icon and to show
 * or hide a bank section. It registers in its constructors and again on attach when needed. On
 * detach it unregisters, clears CunqianGuanTool.viewAdded and stops the frame animation. The icon
 * view is looked up in onFinishInflate, and a frame animation is put on it at every attach.
 * Clicking the shown icon logs reports and opens a CpmBoxDialog through Tools.showCommonDialog.
 */
package com.jy.tchbq.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennolio.adupload.RedPackCloseEvent;
import com.fennolio.adupload.UI3_1.CpmBoxDialog;
import com.fennolio.yy.Report;
import com.ht.hbq.DataRepository;
import com.ht.hbq.event.ADViewEvent;
import com.jy.common.Tools;
import com.jy.tchbq.CunqianGuanTool;
import com.jy.tchbq.R;
import com.jy.utils.call.NoDoubleClick;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CusLin extends LinearLayout {
    /**
     * Set in onFinishInflate, so the attach-time createGif needs the inflated layout to contain
     * R.id.cpmbtnx.
     */
    ImageView cpmbtnx;
    AnimationDrawable frameAnim;

    public CusLin(Context context) {
        super(context);
        // Registration happens in every constructor and again on each attach after a detach, which
        // undoes it.
        EventBus.getDefault().register(this);
    }

    public CusLin(Context context, AttributeSet attrs) {
        super(context, attrs);
        EventBus.getDefault().register(this);
    }

    public CusLin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cpmbtnx = (ImageView) findViewById(R.id.cpmbtnx);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws if an object registers twice, so this check keeps the constructor's
        // registration from being repeated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        createGif();
    }

    private void createGif() {
        // Each attach loads a new AnimationDrawable that replaces the previous one on the icon.
        frameAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.hb_anim);
        cpmbtnx.setImageDrawable(frameAnim);
        frameAnim.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CunqianGuanTool.viewAdded = false;
        EventBus.getDefault().unregister(this);
        // frameAnim is null only when the view was never attached.
        if (frameAnim != null) {
            frameAnim.stop();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void show(RedPackCloseEvent event) {
        // A time of 1 shows the icon and -1 hides it; other values are ignored. The report fires
        // only when the icon was not visible before this event.
        if (event.time == 1) {
            View view = findViewById(R.id.cpmbtnx);
            if (view.getVisibility() != View.VISIBLE) {
                Report.onEvent("cpmiconzs","用户任务生效，展示出cpm的任务icon，触发以上描述每次进行打点上报");
            }
            view.setVisibility(View.VISIBLE);
            // Each show event installs a new click listener in place of the previous one.
            view.setOnClickListener(new NoDoubleClick() {
                @Override
                public void noDoubleCall(View v) {
                    Report.onEvent("cpmiconlicik","用户点击cpmicon，每次点击进行上报");
                    Report.onEvent("cpmtczdcf","用户点击icon展示cpm弹窗，统计为主动点击而展示弹窗的数据");
                    // The dialog's result callback ignores its Boolean and returns null.
                    Function1<Boolean, Unit> block = new Function1<Boolean, Unit>() {
                        @Override
                        public Unit invoke(Boolean aBoolean) {

                            return null;
                        }
                    };
                    // getContext() is cast to Activity, so a context that is not an Activity
                    // throws ClassCastException here.
                    CpmBoxDialog dialog = new CpmBoxDialog((Activity) getContext(),block);

                    Tools.showCommonDialog((Activity) getContext(),dialog,false);
                }
            });
        } else if (event.time == -1) {

            findViewById(R.id.cpmbtnx).setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addViewx(ADViewEvent event) {
        // The bank layout follows the config loaded last.
        View bankCl = findViewById(R.id.cunqianguanlayout);
        // Visibility is read again from the current packet config in DataRepository on each event.
        if (DataRepository.instance().getMPacketConfigResp().is_show_bank()) {
            bankCl.setVisibility(VISIBLE);
        } else {
            bankCl.setVisibility(GONE);
        }

    }
}
