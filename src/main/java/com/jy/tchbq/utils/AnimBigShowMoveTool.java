/*
 * Plays a fly-to-target animation for an image. show sizes the image, attaches it and places it
 * mid-screen. bigAnim then grows it from nothing to double size, and move shrinks it back while
 * sliding it to the target. At the end the image is removed and, if a text view was given, that
 * view fades in and, one second later, fades out again. Each stage starts the next from its
 * onAnimationEnd, so one show call drives the whole chain, passing the same views and locations
 * array along. moveXY is a separate one-step animation that shrinks a view to nothing while
 * offsetting it, then reports through a callback.
 */
package com.jy.tchbq.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class AnimBigShowMoveTool {


    /**
     * locations is read and may be written. An all-zero array means "use sportsClickView's window
     * position", which is stored into the caller's array. width and height become the image's
     * layout size, and tvExchangeHb may be null.
     */
    public final static void show(ImageView shoImageview, int[] locations, View sportsClickView, ViewGroup root, int width, int height, View tvExchangeHb) {


        // Only the pair (0, 0) triggers the lookup; a target such as (0, 500) is used as given.
        if (locations[0] == 0 && locations[1] == 0) {
            sportsClickView.getLocationInWindow(locations);
        }


        ViewGroup.LayoutParams layoutParams = shoImageview.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        shoImageview.setLayoutParams(layoutParams);


        // Android throws when a view that already has a parent is added again, so only a detached
        // image is added. An image already inside root is reused as it is.
        if (root.indexOfChild(shoImageview) < 0 && shoImageview.getParent() == null) {


            root.addView(shoImageview);


        }


        // The horizontal centre uses sportsClickView's measured width, not the image's: on a 1080
        // px wide screen with a 200 px click view, x = 540 - 100 = 440. y is half the screen
        // height, e.g. 1170 on a 2340 px screen, so the image's top edge starts at the middle.
        int x = root.getResources().getDisplayMetrics().widthPixels / 2 - sportsClickView.getMeasuredWidth() / 2;
        int y = root.getResources().getDisplayMetrics().heightPixels / 2;


        shoImageview.setX(x);
        shoImageview.setY(y);


        bigAnim(shoImageview, locations, sportsClickView, root, tvExchangeHb);


    }




    /**
     * First stage: scales from 0 to 2 on both axes over 1000 ms, then hands the same arguments to
     * move.
     */
    private static void bigAnim(ImageView shoImageview, int[] locations, View sportsClickView, ViewGroup root, View tvExchangeHb) {


        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(shoImageview, PropertyValuesHolder.ofFloat("scaleX", 0f, 2f),

                PropertyValuesHolder.ofFloat("scaleY", 0f, 2f)).setDuration(1000);

        scaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }


            @Override
            public void onAnimationEnd(Animator animation) {
                move(shoImageview, locations, sportsClickView, root, tvExchangeHb);
            }


            @Override
            public void onAnimationCancel(Animator animation) {


            }


            @Override
            public void onAnimationRepeat(Animator animation) {


            }
        });
        scaleAnim.start();
    }




    /**
     * Second stage, 1000 ms: scale returns from 2 to 1 while translation runs from the image's
     * current position to the target. For example, locations (300, 800) with root at (0, 75) in
     * the window ends at translation (300, 725).
     */
    private static void move(final ImageView shoImageview, int[] locations, View sportsClickView, final ViewGroup root, View tvExchangeHb) {


        // locations are window coordinates; the translation is inside root, so root's own window
        // position is taken off.
        int[] rootLocation = new int[2];
        root.getLocationInWindow(rootLocation);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(shoImageview, PropertyValuesHolder.ofFloat("scaleX", 2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 2f, 1f),


                PropertyValuesHolder.ofFloat("translationX", shoImageview.getX(), locations[0] - rootLocation[0]),
                PropertyValuesHolder.ofFloat("translationY", shoImageview.getY(), locations[1] - rootLocation[1])
        ).setDuration(1000);

        scaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }


            @Override
            public void onAnimationEnd(Animator animation) {
                // The image is taken out of root once it arrives, so the next show call adds it
                // again.
                root.removeView(shoImageview);
                // With no text view the chain ends here.
                if (tvExchangeHb != null) {
                    tvExchangeHb.setVisibility(View.VISIBLE);
                    showAlph(tvExchangeHb);
                }
            }


            @Override
            public void onAnimationCancel(Animator animation) {


            }


            @Override
            public void onAnimationRepeat(Animator animation) {


            }
        });
        scaleAnim.start();
    }


    /**
     * Fades the view from transparent to opaque in 300 ms, then waits 1000 ms on an RxJava timer
     * delivered on the main thread before hideView runs.
     */
    private static void showAlph(final View tvExchangeHb) {


        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(tvExchangeHb, PropertyValuesHolder.ofFloat("alpha", 0f, 1f)).setDuration(300);

        scaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }


            @Override
            public void onAnimationEnd(Animator animation) {

                //1秒后隐藏
                Observable.timer(1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                hideView(tvExchangeHb);
                            }
                        });



            }


            @Override
            public void onAnimationCancel(Animator animation) {


            }


            @Override
            public void onAnimationRepeat(Animator animation) {


            }
        });
        scaleAnim.start();
    }

    /**
     * Fades from opaque to transparent in 300 ms, then sets GONE so the hidden view also gives up
     * its layout space.
     */
    private static void hideView(final View tvExchangeHb) {
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(tvExchangeHb, PropertyValuesHolder.ofFloat("alpha", 1, 0f)).setDuration(300);

        scaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }


            @Override
            public void onAnimationEnd(Animator animation) {

                tvExchangeHb.setVisibility(View.GONE);

            }


            @Override
            public void onAnimationCancel(Animator animation) {


            }


            @Override
            public void onAnimationRepeat(Animator animation) {


            }
        });
        scaleAnim.start();
    }

    /**
     * Independent of show: over 1000 ms the view shrinks from full size to nothing while its
     * translation goes from 0 to locations. locations are therefore offsets from the view's
     * laid-out position, not window coordinates. When it ends, callback receives an empty Message,
     * so callback must not be null.
     */
    public static void moveXY(View view, int[] locations, Handler.Callback callback) {

        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", 1f, 0.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.0f),


                PropertyValuesHolder.ofFloat("translationX", 0f, locations[0]),
                PropertyValuesHolder.ofFloat("translationY", 0f, locations[1])
        ).setDuration(1000);

        scaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }


            @Override
            public void onAnimationEnd(Animator animation) {
                callback.handleMessage(new Message());

            }


            @Override
            public void onAnimationCancel(Animator animation) {


            }


            @Override
            public void onAnimationRepeat(Animator animation) {


            }
        });
        scaleAnim.start();
    }
}
