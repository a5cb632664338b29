/*
 * A RelativeLayout that inflates the icon layout and sizes the inner icon from XML attributes, 68
 * dp on each side by default. While attached to a window it receives red-pack close events over
 * EventBus and shows or hides itself in response. On an event with time -20 it hides. It then
 * hands the icon, itself and the root view from setRootView to CpmIconHelper.onRedPackClosed.
 */
package com.android.xml;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolio.adupload.R;
import com.fennolio.adupload.RedPackCloseEvent;
import com.fennolio.adupload.view.CpmIconImageView;
import com.jy.utils.utils.UI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CpmIconView extends RelativeLayout {

    public CpmIconImageView icon;
    public ViewGroup rootView;

    public CpmIconView(Context context) {
        super(context);
        initView();
    }

    public CpmIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        applyAttributes(attrs, 0);
    }

    /**
     * Reads width and height as pixel dimensions, each falling back to UI.dip2px(68) when the
     * attribute is absent. It must run after initView, because icon is set there.
     */
    private void applyAttributes(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.ad_upload_cpm, defStyle, 0);

        float width = typedArray.getDimension(R.styleable.ad_upload_cpm_ad_upload_icon_width, UI.dip2px(68));
        float height = typedArray.getDimension(R.styleable.ad_upload_cpm_ad_upload_icon_height, UI.dip2px(68));
        ViewGroup.LayoutParams params =  icon.getLayoutParams();
        params.height = (int)height;
        params.width = (int)width;
        icon.setLayoutParams(params);
    }

    public CpmIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        applyAttributes(attrs, defStyle);
    }

    private void initView(){
        // 1. 从布局文件中加载所需的布局
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ad_upload_cpmicon_layout, null);
        // The layout was inflated with a null parent, so its root's XML layout params are not
        // applied, and addView gives it default ones.
        addView(view);
        icon = view.findViewById(R.id.cpmicon);
        // Looking up the tag on this view works here only because the inflated layout has just
        // been added as a child.
        TextView tag = findViewById(R.id.cpm_tag);
        UI.breathView(tag);
    }

    // Registers while attached to a window and unregisters on detach.
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRedPackClose(RedPackCloseEvent event) {
        if (event != null){
            // Any positive time makes the view visible. Zero and negative values other than -20
            // leave visibility unchanged.
            if (event.time > 0){
                setVisibility(VISIBLE);
            }
            if (event.time == -20){
                setVisibility(INVISIBLE);
                // Passes rootView as last set, which is null until setRootView has been called.
                CpmIconHelper.onRedPackClosed(icon,this,rootView);
            }

        }
    }

    public void setRootView(ViewGroup viewGroup) {
        this.rootView = viewGroup;
    }

    public void setTagStr(String tagStr) {
        TextView tag =  findViewById(R.id.cpm_tag);
        tag.setText(tagStr);
    }
}
