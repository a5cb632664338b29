/*
 * Renders the share invite URL as a QR code inside a FrameLayout built from hbq_fragment_share.
 * Each constructor calls init, which inflates the layout, records its root and bg view, and
 * requests share data from ShareDetailInfo. The callback passes the invite URL to showerweima,
 * which encodes it on an IO thread and sets the bitmap on the erweima ImageView from the main
 * thread.
 */
package com.jy.tchbq.view.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jy.share.ShareDataInfo;
import com.jy.share.ShareDetailInfo;
import com.jy.tchbq.R;
import com.jy.tchbq.utils.QRCodeUtil;
import com.jy.utils.utils.UI;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class  ShareItemView extends FrameLayout {
    private int index;
    /**
     * Set once in init: view is the inflated root and bgView its bg child, a different view from
     * the erweima image that receives the QR code.
     */
    View bgView,view;
    private Disposable bitmapDisposable;


    public ShareItemView(Context context) {
        super(context);
        init();
    }

    public ShareItemView(Context context, int index) {
        super(context);
        this.index = index;
        init();
    }

    public View getBgView() {
        return bgView;
    }

    public View getView() {
        return view;
    }

    public ShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ShareItemView(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        // A null parent means the root's layout_ attributes are not applied; addView then sizes it
        // with FrameLayout's default match_parent params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.hbq_fragment_share, null);
        bgView= view.findViewById(R.id.bg);
        addView(view);
        // Assigned before initViewData because showerweima finds erweima through this field, and
        // the callback may fire before init returns.
        this.view = view;
        initViewData(view);
    }
    private void initViewData(View view){
            ShareDetailInfo.INSTANCE.getShareDataInfo(new Function1<ShareDataInfo, Unit>() {
                @Override
                public Unit invoke(ShareDataInfo shareDataInfo) {
                    showerweima(shareDataInfo.getInviteUrl());
                    return null;
                }
            });
    }



    private void showerweima(String data) {
        ImageView imageEr = (ImageView) view.findViewById(R.id.erweima);
        // Encoding runs on Schedulers.io via subscribeOn; observeOn returns to the main thread
        // because Android views must be updated there.
        bitmapDisposable = Observable.just(data)
                /*用于子线程耗时操作*/
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String string) throws Exception {
                        return QRCodeUtil.createQRCodeRoundBitmap(string,100,100,UI.dip2px(2));
                    }
                })
                .subscribeOn(Schedulers.io())
                /*主线程操作*/
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        imageEr.setImageBitmap(bitmap);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmapDisposable != null) {
            // Cancels an encoding still in progress so its bitmap is not applied after detach; the
            // null check covers a callback that never ran.
            bitmapDisposable.dispose();
        }
    }
}
