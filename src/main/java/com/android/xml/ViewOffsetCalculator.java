/*
 * Estimates a view's position by adding its getLeft or getTop to those of each ViewGroup parent up
 * the hierarchy. For the vertical offset it subtracts the top of the activity window's visible
 * display frame, and the activity passed in supplies that window.
 */
package com.android.xml;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

public class ViewOffsetCalculator {

    public Activity activity;

    public ViewOffsetCalculator(Activity activity) {
        this.activity = activity;
    }

    /**
     * 计算控件的X偏移大小，此偏移大小的值为值相对于屏幕左上角的位置
     *
     * @param view
     * @return
     */
    private float computeLeft(View view) {
        if (view == null) {
            return 0;
        }
        // Example: a view at left 10 inside a parent at left 20 inside a root at left 0 gives 30.
        return view.getLeft() + computeParentLeft(view.getParent());
    }

    /**
     * 计算控件的Y偏移大小，此偏移大小的值为值相对于屏幕左上角的位置
     *
     * @param view
     * @return
     */
    private float computeTop(View view) {
        if (view == null) {
            return 0;
        }
        return view.getTop() + computeParentTop(view.getParent()) - getStatusBarHeight();
    }

    private float computeParentLeft(ViewParent viewParent) {
        // The walk stops at the first parent that is not a ViewGroup, such as the view root above
        // the decor view.
        if (viewParent == null || !(viewParent instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) viewParent;
        // Only layout positions are summed; scroll offsets and translations are left out.
        return group.getLeft() + computeParentLeft(viewParent.getParent());
    }

    private float computeParentTop(ViewParent viewParent) {
        if (viewParent == null || !(viewParent instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) viewParent;
        return group.getTop() + computeParentTop(viewParent.getParent());
    }

    /**
     * 获取系统状态栏高度
     *
     * @return
     */
    private float getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible display frame is used as the status bar height that computeTop
        // subtracts.
        return rectangle.top;
    }
}
