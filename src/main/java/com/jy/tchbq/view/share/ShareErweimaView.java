/*
 * Shows a QR code of the share invite URL inside a FrameLayout. Every constructor runs init. init
 * inflates hbq_erweima_share, keeps the root and its erweima view, then asks ShareDetailInfo for
 * share data. The callback hands the invite URL to showerweima, which encodes it off the main
 * thread and puts the bitmap on that ImageView.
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

public class  ShareErweimaView extends FrameLayout {
    private int index;
    /**
     * Both are set once in init; here bgView is the same erweima ImageView that showerweima fills,
     * so getBgView returns the QR image itself.
     */
    View bgView,view;
    private Disposable bitmapDisposable;

    public ShareErweimaView(Context context) {
        super(context);
        init();
    }
    public ShareErweimaView(Context context, int index) {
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

    public ShareErweimaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ShareErweimaView(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        // With a null parent the root's own layout_ attributes are not applied, and addView then
        // gives it FrameLayout's default match_parent size.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.hbq_erweima_share, null);
        bgView= view.findViewById(R.id.erweima);
        addView(view);
        // The field must be set before initViewData, because showerweima reads this.view and the
        // share callback may run straight away.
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
        // subscribeOn moves the just/map chain, and so the QR encoding, to an IO thread; observeOn
        // brings the bitmap back to the main thread, where the ImageView may be touched.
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
            // Disposing drops a result still in flight, so no bitmap is set after detach; the
            // field stays null if share data never arrived.
            bitmapDisposable.dispose();
        }
    }
}
