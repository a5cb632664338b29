/*
 * Shows the share invite URL as text with a copy button. init inflates hbq_link_url_share, takes
 * its erweima view as a TextView, then requests share data from ShareDetailInfo. The callback
 * stores the invite URL in url and writes it into that TextView. Tapping the fuzhi view shows a
 * toast and copies url through Tools.
 */
package com.jy.tchbq.view.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jy.common.Tools;
import com.jy.share.ShareDataInfo;
import com.jy.share.ShareDetailInfo;
import com.jy.tchbq.R;
import com.jy.utils.utils.ToastTools;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ShareLinkUrlView extends FrameLayout {
    private int index;
    TextView bgView;
    View view;
    String url;
    private Disposable bitmapDisposable;

    public ShareLinkUrlView(Context context) {
        super(context);
        init();
    }
    public ShareLinkUrlView(Context context, int index) {
        super(context);
        this.index = index;
        init();
    }

    /**
     * Returns the URL TextView, typed only as View.
     */
    public View getBgView() {
        return bgView;
    }

    public View getView() {
        return view;
    }

    public ShareLinkUrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ShareLinkUrlView(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.hbq_link_url_share, null);
        // The erweima id is cast to TextView, so in this layout it must be a TextView or
        // construction fails with a ClassCastException.
        bgView= (TextView) view.findViewById(R.id.erweima);
        addView(view);
        this.view = view;
        initViewData(view);
        // url stays null until the ShareDetailInfo callback has run; a tap before that does nothing.
        view.findViewById(R.id.fuzhi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url == null) return;
                ToastTools.show("复制成功");
                Tools.INSTANCE.copy(url);
            }
        });
    }
    private void initViewData(View view){
        ShareDetailInfo.INSTANCE.getShareDataInfo(new Function1<ShareDataInfo, Unit>() {
            @Override
            public Unit invoke(ShareDataInfo shareDataInfo) {
                // The URL is stored before it is displayed, so after this callback the copy action
                // and the TextView hold the same value.
                url = shareDataInfo.getInviteUrl();
                bgView.setText(shareDataInfo.getInviteUrl());
                return null;
            }
        });

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmapDisposable != null) {
            bitmapDisposable.dispose();
        }
    }
}
