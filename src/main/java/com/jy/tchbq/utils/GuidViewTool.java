/*
 * Decides when guide steps may be shown and draws the guide overlay. The step checks read stored
 * booleans through SpManager, each defaulting to true when missing. The show methods store false
 * the first time they answer yes, so each step comes up at most once unless the stored value is
 * cleared. showGuide2 puts a GuideView on the activity's decor view that highlights a target, adds
 * an optional hand icon and a text hint, and forwards taps to another view. The latest overlay is
 * kept in guideView so hide can close it, and all access goes through the object from getInstance.
 */
package com.jy.tchbq.utils;

import android.app.Activity;
import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.adupload.UI3.FLZXActivity;
import com.bumptech.glide.Glide;
import com.ht.hbq.ui.HomeActivity;
import com.jy.common.BaseApplication;
import com.jy.tchbq.App;
import com.jy.tchbq.R;
import com.jy.tchbq.view.GuideView;
import com.jy.utils.cache.SpManager;
import com.jy.utils.utils.UI;

import java.lang.ref.WeakReference;

public class GuidViewTool {
    /**
     * Created on the first getInstance call and then kept, so guideView is shared by every caller.
     */
    static GuidViewTool guidViewTool;
    private WeakReference<Activity> activityWeakReference;

    /**
     * Holds only the most recent overlay from showGuide2; each call replaces it.
     */
    private GuideView guideView;

    public static GuidViewTool getInstance() {
        if (guidViewTool == null) {
            guidViewTool = new GuidViewTool();
        }
        return guidViewTool;
    }

    /**
     * Guides are limited to users App.Companion.isNewUser reports as new; isNeedShowGuid,
     * showStep1 and showStep2 return false otherwise.
     */
    public boolean isCanShow() {
        return App.Companion.isNewUser();
    }

    /**
     * Reads the step 1 flag without clearing it, unlike showStep1, so it can be called any number
     * of times.
     */
    public boolean isNeedShowGuid() {
        return isCanShow() && SpManager.getBoolean("isShowGuide_step1", true);
    }

    /**
     * One-shot: for a new user the first call returns true and stores false, and later calls
     * return false while that stored value stays.
     */
    public boolean showStep1() {
        if (!isCanShow()) {
            return false;
        }
        boolean isShow = SpManager.getBoolean("isShowGuide_step1", true);
        if (isShow) {
            SpManager.save("isShowGuide_step1", false);
        }
        return isShow;
    }

    /**
     * Same one-shot pattern as showStep1 with its own key, so step 1 and step 2 are used up
     * independently.
     */
    public boolean showStep2() {
        if (!isCanShow()) {
            return false;
        }
        boolean isShow = SpManager.getBoolean("isShowGuide_step2", true);
        if (isShow) {
            SpManager.save("isShowGuide_step2", false);
        }
        return isShow;
    }

    /**
     * One-shot like the steps above but without the new-user check, so it can return true once for
     * any user.
     */
    public boolean showStepTixian() {
        boolean isShow = SpManager.getBoolean("isShowGuide_step100", true);
        if (isShow) {
            SpManager.save("isShowGuide_step100", false);
        }
        return isShow;
    }

    /**
     * Hides only the overlay stored by the last showGuide2; with none stored it does nothing, and
     * errors from hide are printed and dropped.
     */
    public void hide() {
        try {
            if (guideView != null) {
                guideView.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * targetView is highlighted, and clickView receives the click when the overlay is tapped.
     * index picks the top padding, whether the hand icon appears, and the hint offset.
     */
    public void showGuide2(View targetView, View clickView, Activity context, int index) {
        TextView mHintViewOne = new TextView(context);
        mHintViewOne.setText("");
        mHintViewOne.setGravity(Gravity.LEFT);
        mHintViewOne.setTextSize(15);
        mHintViewOne.setTextColor(Color.WHITE);
        mHintViewOne.setGravity(Gravity.CENTER);


        // measure(0, 0) uses unspecified size constraints and gives the label's natural size,
        // which the position callback below reads.
        mHintViewOne.measure(0, 0);

        // The oval's top padding is 8 only for index 2 and 0 for every other index; the left,
        // right and bottom paddings are fixed.
        int padding = 0;
        if (index == 2) {
            padding = 8;
        }

        // The new overlay takes this same id below, so a guide left from an earlier call is
        // removed from the decor view before another is added, and overlays do not stack.
        View viewById = context.findViewById(R.id.agentweb_webview_id);
        if (viewById != null) {
            try {
                ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView();
                rootView.removeView(viewById);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        guideView = new GuideView.Builder(context)
                .setHintViewDirection(30)
                .setTargetView(targetView).setTargetView2(targetView)
                .setTransparentOvalPaddingLeft(16)
                .setTransparentOvalPaddingTop(padding)
                .setTransparentOvalPaddingBottom(36)
                .setTransparentOvalPaddingRight(16)
                .setRx(20).setRy(20)
                .setShouldClickLightView(true)
                .setCanvasDrawLisener(new GuideView.CanvasDrawLisener() {
                    @Override
                    public void onDraw(Canvas canvas, int rx, int ry, int cx, int cy) {
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    // A tap on the overlay closes it when the tapped view is the GuideView itself,
                    // then replays the tap on clickView so that view's own click handling runs.
                    @Override
                    public void onClick(View v) {
                        if (v instanceof GuideView) {
                            ((GuideView) v).hide();
                        }

                        clickView.performClick();
                    }
                })
                .setDecorView((ViewGroup) context.getWindow().getDecorView())
                .create();

        // The id is set before show so the next showGuide2 call can find and remove this overlay.
        guideView.step = index;
        guideView.setId(R.id.agentweb_webview_id);
        guideView.show();
        mHintViewOne.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

        ImageView imageView = new ImageView(context);

        // A 50 dp hand icon for every index except 3, attached to the overlay and loaded by Glide
        // from a drawable.
        if (index != 3) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(UI.dip2px(50), UI.dip2px(50));
            guideView.addView(imageView, layoutParams);
            Glide.with(imageView).load(R.drawable.hand_view).into(imageView);
        }

        // Receives the highlighted area's position and size and places the hand and hint from
        // them.
        guideView.addHintView(mHintViewOne, new GuideView.HintViewPostionLisener() {
            @Override
            public void postion(int x, int y, int w, int h) {
                if (imageView != null) {
                    // The hand sits a third of the way across and halfway down the target, then
                    // UI.breathView animates it.
                    imageView.setX(x + w / 3);
                    imageView.setY(y + h / 2);
                    UI.breathView(imageView);
                }
                // Centres the hint over the target: with w = 300 and a 100 px wide hint, x moves
                // right by 100. y then rises by the hint's height so the hint sits just above the
                // target.
                x = x - (mHintViewOne.getMeasuredWidth() - w) / 2;
                y -= mHintViewOne.getMeasuredHeight();
                // Per-step nudges: index 0 goes up 10 dp, 1 right 20 dp, 2 to 4 up 40 dp, and 6
                // down 20 dp; 5 and any other value keep the centred spot.
                if (index == 0) {
                    y -= UI.dip2px(10);
                } else if (index == 1) {
                    x += UI.dip2px(20);
                } else if (index == 2) {
                    y -= UI.dip2px(40);
                } else if (index == 3) {
                    y -= UI.dip2px(40);
                } else if (index == 4) {
                    y -= UI.dip2px(40);
                } else if (index == 6) {
                    y += UI.dip2px(20);
                }
                mHintViewOne.setX(x);
                mHintViewOne.setY(y);
            }
        });
    }


    private static class LifeCallCicle implements Application.ActivityLifecycleCallbacks {

        boolean showXinRenDialog;

        public void setShowXinRenDialog(boolean showXinRenDialog) {
            this.showXinRenDialog = showXinRenDialog;
        }

        public LifeCallCicle(boolean isShow) {
            showGuide = isShow;
        }

        boolean showGuide;
        boolean showFlzxActivity;

        {
            showGuide = false;
            showFlzxActivity = true;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity instanceof FLZXActivity) {

            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof FLZXActivity) {
            } else {
                if (activity instanceof HomeActivity) {
                    if (showGuide) {
                        showGuide = false;
                    }
                    BaseApplication.getBaseApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
