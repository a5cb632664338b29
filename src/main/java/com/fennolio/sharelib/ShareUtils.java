/*
 * Builds a share poster and sends it through the Umeng ShareAction to a chat or to Moments; a
 * separate entry point shares a web link card. shareWx and sharePyq go through the private
 * share(activity, url, ...), which shows loading and gets an avatar in one of two ways: a bundled
 * drawable, downsampled to the head size, or a remote image that Glide circle-crops. merge then
 * places a QR code of the url and the avatar on an asset background on an io thread.
 * share(activity, bitmap, ...) then draws uid and nickname text on the main thread and launches
 * the share. Sizes and positions default to fixed pixels, but when the application implements
 * ShareInterface they come from it instead. Failures along the poster path hide loading and fall
 * back to ShareLinkDialog.
 */
package com.fennolio.sharelib;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jy.common.BaseApplication;
import com.jy.common.Tools;
import com.jy.common.base.BaseActivity;
import com.jy.klgy.dialog.ShareLinkDialog;
import com.jy.utils.AppGlobals;
import com.jy.utils.cache.CacheManager;
import com.jy.utils.cache.SpManager;
import com.jy.utils.call.CallBack;
import com.jy.utils.utils.Toast;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class ShareUtils {

    /**
     * Values for the type argument of shareWeb.
     */
    public static final int WEIXIN = 1; //Wechat
    public static final int WEIXIN_CIRCLE = 2; //Moments


    /**
     * 计算图片的缩放值
     */
    private static int computeScale(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // The result is used as BitmapFactory.Options.inSampleSize, so 1 means decode at full
        // size.
        int inSampleSize = 1;
        // A zero requested side means no target size; returning here also avoids dividing by zero
        // below.
        if (reqWidth == 0 || reqHeight == 0) {
            return inSampleSize;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        // Example: a 400x300 image with a requested 80x80 gives widthScale round(5.0)=5 and
        // heightScale round(3.75)=4, so 4 is returned. Taking the smaller factor keeps both
        // decoded sides at or above the requested size. An image no larger than the request on
        // either side stays at 1.
        if (width > reqWidth || height > reqHeight) {
            //图片比预期大，计算缩放比例
            int widthScale = Math.round((float) width / (float) reqWidth);
            int heightScale = Math.round((float) height / (float) reqHeight);
            //为了保证图片不缩放变形，我们取宽高比例最小的那个
            inSampleSize = widthScale < heightScale ? widthScale : heightScale;
        }
        return inSampleSize;
    }


    /**
     * 删除二维码白边
     */
    private static BitMatrix deleteWhite(BitMatrix matrix) {
        // Holds the left, top, width and height of the region that contains set modules.
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        // Copies that region shifted so its top-left corner lands at (0,0); the surrounding unset
        // border is dropped.
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }

    //绘制图片
    public static Bitmap drawBitmap(Bitmap resImg, Bitmap img, float left, float top) {
        // Either input being null yields null, so callers must handle a null result.
        if (resImg == null || img == null) {
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The output always has resImg's size, and any part of img past its edges is clipped. With
        // the default 190 px QR code at (500,1060), the background must be at least 690x1250 for
        // the whole code to show.
        Bitmap bmpMerge = Bitmap.createBitmap(resImg.getWidth(), resImg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpMerge);
        canvas.drawBitmap(resImg, 0, 0, paint);
        canvas.drawBitmap(img, left, top, paint);
        canvas.save();
        canvas.restore();
        return bmpMerge;
    }

    /**
     * Paint.setFlags replaces all of the paint's flags with anti-aliasing only. The top argument
     * is passed to Canvas.drawText, which treats it as the text baseline, not the top edge.
     */
    public static Bitmap drawText(Bitmap bitmap, String text, float left, float top, Paint paint) {
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Bitmap bmpMerge = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpMerge);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.drawText(text, left, top, paint);
        canvas.save();
        canvas.restore();
        return bmpMerge;
    }

    /**
     * 生成一张二维码图片
     */
    private static Bitmap generateBitmap(String content, int width, int height, boolean deleteWhite) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            // The highest error-correction level makes the code denser for the same content.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Keeps a one-module quiet zone around the code.
            hints.put(EncodeHintType.MARGIN, 1);

            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            // After trimming, width and height are re-read from the matrix, so the bitmap can come
            // out smaller than the requested size.
            if (deleteWhite) {
                matrix = deleteWhite(matrix);
            }
            width = matrix.getWidth();
            height = matrix.getHeight();
            int[] data = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Set modules become opaque black; -1 is 0xffffffff, opaque white.
                        data[y * width + x] = 0xff000000;
                    } else {
                        data[y * width + x] = -1;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(data, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Read a picture from Assets
     */
    public static Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        // Uses the application context, so this can run off the main thread without an activity.
        AssetManager am = AppGlobals.getApplication().getApplicationContext().getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Stays null when the asset cannot be opened or decoded.
        return image;
    }

    private static void merge(BaseActivity activity, Bitmap bitmap, String url, boolean shareCircle, CallBack callBack) {
        // The map step runs on an io thread. If the background asset fails to load, drawBitmap
        // returns null, which RxJava 2 rejects as an emitted value, so the error handler below
        // runs and shows the link dialog.
        Observable.just(url)
                .map(s -> {
                    //微信分享底图
                    Bitmap bg = getImageFromAssetsFile("share_bg.png");

                    // Writes into QRCodeEncoder's static HINTS map, so this margin also applies to
                    // every later encode through that class.
                    QRCodeEncoder.HINTS.put(EncodeHintType.MARGIN, 2);

                    Rect qrRect = new Rect();
                    qrRect.left = 500;
                    qrRect.top = 1060;

                    Rect headRect = new Rect();
                    headRect.left = 50;
                    headRect.top = 1060;
                    int size = 190;
                    // When the application implements ShareInterface, the QR size and both
                    // positions are replaced together; only left and top of each Rect are used
                    // here.
                    if (BaseApplication.getBaseApplication() instanceof ShareInterface) {
                        size = ((ShareInterface) BaseApplication.getBaseApplication()).qrCodeSize();
                        //Position of the QR code
                        qrRect = ((ShareInterface) BaseApplication.getBaseApplication()).getQrCodeRect();
                        //Position of the avatar
                        headRect = ((ShareInterface) BaseApplication.getBaseApplication()).getHeadImageRect();
                    }
                    //Draw the QR code onto the background
                    Bitmap bgWithQrCode = drawBitmap(bg, QRCodeEncoder.syncEncodeQRCode(url, size), qrRect.left, qrRect.top);
                    //Draw the avatar onto the background
                    return drawBitmap(bgWithQrCode, bitmap, headRect.left, headRect.top);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((poster) -> {
                    // Runs on the main thread, so the text drawing and ShareAction launch happen
                    // there.
                    share(activity, poster, shareCircle, callBack);
                }, (throwable) -> {
                    throwable.printStackTrace();
                    activity.hideLoading();
                    Tools.showCommonDialog(activity, new ShareLinkDialog(activity),true);
                });
    }

    private static void share(BaseActivity activity, Bitmap bitmap, boolean shareCircle, CallBack callBack) {
        //绘制uid
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextSize(32);
        paint.setColor(Color.RED);


        Rect uidRect = new Rect();
        uidRect.left = 280;
        // Default uid text baseline; replaced as a whole by ShareInterface.getUidRect when
        // available.
        uidRect.top = 1122;
        if (BaseApplication.getBaseApplication() instanceof ShareInterface) {
            uidRect = ((ShareInterface) BaseApplication.getBaseApplication()).getUidRect();
        }
        // The uid is drawn in bold red at 32 px; the same paint is then changed for the nickname.
        Bitmap withUid = drawText(bitmap, CacheManager.getUserId(), uidRect.left, uidRect.top, paint);
        //Draw the nickname
        paint.setTextSize(28);
        paint.setColor(Color.BLACK);
        String nickname = SpManager.getString("nickname", "\u6635\u79f0");
        // Names longer than five characters are cut. Example: "abcdefgh" becomes "abcde...", while
        // a five-character name is kept as is.
        if (nickname.length() > 5) {
            nickname = nickname.substring(0, 5) + "...";
        }

        Rect nickNameRect = new Rect();
        nickNameRect.left = 160;
        nickNameRect.top = 1080;
        if (BaseApplication.getBaseApplication() instanceof ShareInterface) {
            nickNameRect = ((ShareInterface) BaseApplication.getBaseApplication()).getNickNameRect();
        }


        Bitmap poster = drawText(withUid, nickname, nickNameRect.left, nickNameRect.top, paint);

        // The same poster serves as both the shared image and its thumbnail; SCALE compression
        // lets the SDK scale it down to fit size limits.
        UMImage image = new UMImage(AppGlobals.getApplication().getApplicationContext(), poster);
        UMImage thumb = new UMImage(AppGlobals.getApplication().getApplicationContext(), poster);
        image.setThumb(thumb);
        image.compressStyle = UMImage.CompressStyle.SCALE;

        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
        if (shareCircle) {
            share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        new ShareAction(activity).setPlatform(share_media).withText(BaseApplication.getBaseApplication().getAppName()).withText("").withMedia(image)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        // Loading is shown again here even if the three-second timer in the url
                        // path has already hidden it.
                        activity.showLoading();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        activity.hideLoading();
                        Toast.show("\u5206\u4eab\u6210\u529f"); //分享成功
                        if (callBack != null) {
                            // The caller's callback runs only on a successful share, not on error
                            // or cancel.
                            callBack.back();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        activity.hideLoading();
                        // On error the poster is abandoned and ShareLinkDialog is offered instead.
                        Tools.showCommonDialog(activity, new ShareLinkDialog(activity),true);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        activity.hideLoading();
                        Toast.show("\u5206\u4eab\u53d6\u6d88"); //取消分享
                    }
                }).share();


    }


    /**
     * 分享
     *
     * @param activity   activity
     * @param url        网页地址
     * @param shareCircle true分享到朋友圈，false 分享到微信
     */
    private static void share(BaseActivity activity, String url, boolean shareCircle, CallBack callBack) {
        // Must be called on a thread with a Looper, because new Handler() below binds to the
        // current thread's looper.
        activity.showLoading();

        // Hides the loading indicator after 3000 ms regardless of progress, so it never stays
        // stuck if a later step never calls back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
        //主动调用分享的方法， 此时的重点是你需要把二维码生成和合成放在异步中处理，完成后在回调里调用友盟的分享方法,
        if (TextUtils.isEmpty(SpManager.getString("avatar", ""))) {
            //空  使用默认图片
            try {
                int height = 80;
                int width = 80;
                if (BaseApplication.getBaseApplication() instanceof ShareInterface) {
                    // The head Rect's right and bottom serve here as the target width and height,
                    // while merge uses its left and top as the position.
                    height = ((ShareInterface) BaseApplication.getBaseApplication()).getHeadImageRect().bottom;
                    width = ((ShareInterface) BaseApplication.getBaseApplication()).getHeadImageRect().right;
                }
                BitmapFactory.Options option = new BitmapFactory.Options();
                // First pass reads only the drawable's dimensions into option so computeScale can
                // pick a sample size; the second pass decodes pixels with that sample size.
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_xhead_img, option);
                option.inSampleSize = computeScale(option, width, height);
                option.inJustDecodeBounds = false;
                Bitmap defaultAvatar = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_xhead_img, option);
                merge(activity, defaultAvatar, url, shareCircle, callBack);
            } catch (Exception e) {
                e.printStackTrace();
                // A decode failure skips the poster entirely and offers the link dialog.
                Tools.showCommonDialog(activity, new ShareLinkDialog(activity),true);
            }
        } else {
            //加载头像
            int height = 80;
            int width = 80;
            if (BaseApplication.getBaseApplication() instanceof ShareInterface) {
                height = ((ShareInterface) BaseApplication.getBaseApplication()).getHeadImageRect().bottom;
                width = ((ShareInterface) BaseApplication.getBaseApplication()).getHeadImageRect().right;
            }
            // Glide circle-crops the avatar and resizes it to width x height, 80x80 by default;
            // the avatar value is passed to load as stored.
            Glide.with(activity).asBitmap().circleCrop().override(width, height).load(SpManager.getString("avatar", "")).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // Hides loading and offers the link dialog; the try guards against the
                    // activity no longer being usable.
                    super.onLoadFailed(errorDrawable);
                    try {
                        activity.hideLoading();
                        Tools.showCommonDialog(activity, new ShareLinkDialog(activity),true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Glide delivers here on the main thread; merge then moves the composition to
                    // an io thread.
                    merge(activity, resource, url, shareCircle, callBack);
                }
            });
        }
    }


    public static void sharePyq(BaseActivity activity, String url, CallBack callBack) {
        // true selects Moments.
        share(activity, url, true, callBack);
    }

    public static void shareWx(BaseActivity activity, String url, CallBack callBack) {
        // false selects a chat.
        share(activity, url, false, callBack);
    }

    /**
     * Shares a link card rather than a poster. There is no completion callback, and errors show a
     * toast instead of ShareLinkDialog.
     */
    public static void shareWeb(BaseActivity activity, int type, String webUrl, String imgUrl, String shareTitle, String shareInfo) {
        // The thumbnail is built from imgUrl, so it is fetched when the share runs rather than
        // here.
        UMImage thumb = new UMImage(activity, imgUrl);//网络图片

        //网络网页
        UMWeb web = new UMWeb(webUrl);
        web.setTitle(shareTitle);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(shareInfo);//描述

        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;

        // A type equal to WEIXIN_CIRCLE selects Moments; every other value shares to a chat.
        if (type == WEIXIN_CIRCLE) {
            share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        new ShareAction(activity).setPlatform(share_media).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                // Each listener body is wrapped in try/catch, so a failure in the toast or the
                // activity is only printed.
                try {
                    activity.showLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                try {
                    Toast.show("\u5206\u4eab\u6210\u529f"); //分享成功
                    activity.hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                try {
                    Toast.show("\u5206\u4eab\u5931\u8d25"); //分享失败
                    activity.hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                try {
                    Toast.show("\u5206\u4eab\u53d6\u6d88"); //取消分享
                    activity.hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).share();
    }
}
