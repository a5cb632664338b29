package com.android.xml;

import android.view.ViewGroup;

import com.fennolio.adupload.view.CpmIconImageView;

/**
 * What happens to the CPM icon when its red-pack popup was closed (RedPackCloseEvent time -20).
 */
public class CpmIconHelper {

    /**
     * The view has just been hidden: stop the icon's animation and reset its scale and alpha so it
     * shows normally next time, and keep the view on top of rootView (when it lives there).
     */
    public static void onRedPackClosed(CpmIconImageView icon, CpmIconView view, ViewGroup rootView) {
        icon.clearAnimation();
        icon.setScaleX(1f);
        icon.setScaleY(1f);
        icon.setAlpha(1f);
        if (rootView != null && view.getParent() == rootView) {
            rootView.bringChildToFront(view);
        }
    }
}
