/*
 * Builds a share poster and sends it through the UMeng ShareAction, with shareWx and sharePyq as
 * the entry points. The flow first gets a roughly 80 px avatar: either the bundled head_img
 * drawable or the saved avatar URL loaded through Glide. merge then composes the poster on an
 * RxJava io thread from the share_bg.png asset, a QR code of the given URL and the avatar. On the
 * main thread, the Bitmap overload of share stamps the user id and nickname onto it and starts the
 * share. Failures while loading, composing or sharing fall back to ShareLinkDialog. generateBitmap
 * and deleteWhite build QR bitmaps directly with ZXing's QRCodeWriter instead of the QRCodeEncoder
 * helper.
 */
package com.jy.tchbq.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jy.common.Tools;
import com.jy.common.base.BaseActivity;
import com.jy.klgy.dialog.ShareLinkDialog;
import com.jy.tchbq.R;
import com.jy.utils.AppGlobals;
import com.jy.utils.cache.CacheManager;
import com.jy.utils.cache.SpManager;
import com.jy.utils.call.CallBack;
import com.jy.utils.utils.Toast;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class ShareUtils {


    /**
     * 微信分享
     */
    public static void shareWx(final BaseActivity activity, final String qrUrl, final CallBack callBack) {
        // Passing false makes the final step use SHARE_MEDIA.WEIXIN; callBack is invoked only from
        // the listener's onResult, so a cancelled or failed share never reaches it.
        share(activity, qrUrl, false, callBack);
    }

    /**
     * 朋友圈分享
     */
    public static void sharePyq(final BaseActivity activity, final String qrUrl, final CallBack callBack) {
        // Passing true makes the final step use SHARE_MEDIA.WEIXIN_CIRCLE; otherwise identical to
        // shareWx.
        share(activity, qrUrl, true, callBack);
    }

    /**
     * 分享：先取头像，再合成分享图
     */
    private static void share(final BaseActivity activity, final String qrUrl, final boolean isPyq, final CallBack callBack) {
        /******开启加载框
         */
        activity.showLoading();
        // The avatar preference defaults to "", so both a missing and an empty value take the
        // bundled-drawable branch instead of a Glide load.
        if (TextUtils.isEmpty(SpManager.getString("avatar", ""))) {
            try {
                // Two-pass decode: the bounds-only pass fills outWidth and outHeight without
                // allocating pixels, computeScale turns them into a subsample factor, and the
                // second pass decodes at that factor so the avatar is near 80 px instead of full
                // resolution.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.head_img, options);
                options.inSampleSize = computeScale(options, 80, 80);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.head_img, options);
                // Unlike the Glide branch, this bitmap is not circle-cropped, so the local avatar
                // is drawn with its original shape.
                merge(activity, bitmap, qrUrl, isPyq, callBack);
            } catch (Exception e) {
                e.printStackTrace();
                Tools.showCommonDialog(activity, new ShareLinkDialog(activity), true);
            }
        } else {
            // Glide circle-crops and sizes the remote avatar to 80×80 and delivers it to this
            // target on the main thread; merge then moves the heavy drawing off that thread.
            Glide.with(activity).asBitmap().circleCrop().override(80, 80).load(SpManager.getString("avatar", "")).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                    merge(activity, resource, qrUrl, isPyq, callBack);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // A failed avatar download does not fall back to head_img; it hides the
                    // loading indicator and offers the link dialog instead, with errors while
                    // showing it only printed.
                    super.onLoadFailed(errorDrawable);
                    try {
                        activity.hideLoading();
                        Tools.showCommonDialog(activity, new ShareLinkDialog(activity), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private static void merge(final BaseActivity activity,final  Bitmap avatarBitmap, final String qrUrl, final boolean isPyq, final CallBack callBack) {

        // The poster is composed on the io thread; the share or the link dialog then runs on the
        // main thread.
        Observable.just(qrUrl).map(new Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String s) throws Exception {
                // getImageFromAssetsFile returns null when the asset cannot be read, and
                // drawBitmap returns null if either input is null; a null from this map function
                // is turned into an error by RxJava, so it ends in the error consumer below.
                Bitmap poster = getImageFromAssetsFile("share_bg.png");
                // HINTS is a static field on the encoder class, so the 2-module margin set here
                // also applies to any later QR encoding in the process.
                QRCodeEncoder.HINTS.put(EncodeHintType.MARGIN, 2);
                // Produces a 230×230 px QR image of qrUrl.
                Bitmap qrBitmap = QRCodeEncoder.syncEncodeQRCode(qrUrl, 230);
                // Both overlays sit on the same row at y=1060: the QR code on the right at x=500,
                // the avatar on the left at x=50; each drawBitmap call returns a fresh copy rather
                // than drawing in place.
                poster = drawBitmap(poster, qrBitmap, 500, 1060);
                poster = drawBitmap(poster, avatarBitmap, 50, 1060);
                return poster;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap poster) throws Exception {
                // Runs on the main thread because of observeOn, and resolves to the Bitmap
                // overload of share, not the URL one.
                share(activity,poster,isPyq,callBack);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any exception thrown while composing the poster ends here: loading is hidden and
                // the link dialog is offered instead of sharing.
                activity.hideLoading();
                Tools.showCommonDialog(activity, new ShareLinkDialog(activity), true);

            }
        });

    }

    private static void share(final BaseActivity activity, final Bitmap bitmap, final boolean isPyq, final CallBack callBack) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextSize(32);
        paint.setColor(0xffff0000);
        // One Paint is reused for both texts. The user id is drawn first, in bold red at size 32
        // with its baseline at y=1122, before the paint is switched to black at size 28 for the
        // nickname.
        Bitmap poster = drawText(bitmap, CacheManager.getUserId(), 280, 1122, paint);
        paint.setTextSize(28);
        paint.setColor(0xff000000);
        String name = SpManager.getString("nickname", "昵称");

        // Nicknames longer than five characters are cut and marked, e.g. "ABCDEFG" becomes
        // "ABCDE..."; an unset nickname falls back to the default literal.
        if (name.length() > 5) {
            name = name.substring(0, 5) + "...";
        }

        poster = drawText(poster, name
                , 160, 1080, paint);
        // The same poster serves as both the shared image and its thumbnail, wrapped with the
        // application context; SCALE compression is chosen for oversized images.
        UMImage thumb = new UMImage(AppGlobals.getApplication().getApplicationContext(), poster);
        thumb.setThumb(new UMImage(AppGlobals.getApplication().getApplicationContext(), poster));
        thumb.compressStyle = UMImage.CompressStyle.SCALE;
        SHARE_MEDIA platform = isPyq ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;

        // The delayed hide is independent of the share outcome, so the loading indicator is
        // dismissed after three seconds even if the listener never reports back. It checks that
        // the activity is still alive before touching it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        activity.hideLoading();
                    }
                }
            }
        }, 3000); //加在发送分享之前





        // onStart shows the loading indicator again; onResult, onError and onCancel each hide it,
        // and only onError offers the link dialog.
        new ShareAction(activity).setPlatform(platform)
                .withText("同城红包群鸿图-赚钱极速版").withText("").withMedia(thumb)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        activity.showLoading();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        activity.hideLoading();
                        Toast.show("分享成功");
                        if (callBack != null) {
                            callBack.back();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        activity.hideLoading();
                        Tools.showCommonDialog(activity, new ShareLinkDialog(activity), true);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        activity.hideLoading();
                        Toast.show("分享取消");
                    }
                }).share();
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of src, with src at the origin and mark drawn at (x,
     * y); parts of mark beyond src's bounds are clipped and neither input is changed. If either
     * input is null, the result is null.
     */
    public static Bitmap drawBitmap(Bitmap src, Bitmap mark, float x, float y) {
        if (src != null && mark != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            Bitmap newBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(src, 0, 0, paint);
            canvas.drawBitmap(mark, x, y, paint);
            canvas.save();
            canvas.restore();
            return newBitmap;
        } else {
            return null;
        }
    }

    /**
     * 在图像上写字
     */
    public static Bitmap drawText(Bitmap bitmap, String text, float x, float y, Paint paint) {

        // setFlags replaces the caller's paint flags with anti-aliasing alone, but keeps its
        // typeface, size and colour, since those are not flags.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Returns a new bitmap of the same size; x is the text's left edge under the default
        // alignment and y is its baseline, not its top.
        Bitmap backgroundImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundImage);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.drawText(text, x, y, paint);
        canvas.save();
        canvas.restore();
        return backgroundImage;

    }

    /**
     * Decodes an asset through the application context, so it needs no Activity. It returns null
     * when the file cannot be opened or decoded, and the finally block closes the stream on every
     * path.
     */
    public static Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = AppGlobals.getApplication().getApplicationContext().getResources()
                .getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
            return image;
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
        return image;
    }


    /**
     * Encodes content with UTF-8, high error correction and a 1-module margin. Modules become
     * black pixels and gaps white, stored row-major at y*width + x, so a 200×200 matrix needs
     * 40,000 ints. Any encoding exception yields null.
     */
    private static Bitmap generateBitmap(String content, int codeWidth, int codeHeight, boolean deleteWhite) {//生成二维码图片

        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, codeWidth, codeHeight, hints);
            if (deleteWhite) {   //默认二维码带白色空边
                matrix = deleteWhite(matrix);//删除白边
            }
            // Width and height are read back from the matrix because the encoder may size it
            // differently from the request and deleteWhite may shrink it.
            codeWidth = matrix.getWidth();
            codeHeight = matrix.getHeight();
            int[] pixels = new int[codeWidth * codeHeight];
            for (int y = 0; y < codeHeight; y++) {
                for (int x = 0; x < codeWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * codeWidth + x] = 0xff000000;
                    } else {
                        pixels[y * codeWidth + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(codeWidth, codeHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, codeWidth, 0, 0, codeWidth, codeHeight);
            return bitmap;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * getEnclosingRectangle gives the left, top, width and height of the set modules. The block
     * starting at that top-left corner is copied into a new matrix placed at the origin, which
     * drops the surrounding quiet zone.
     */
    private static BitMatrix deleteWhite(BitMatrix matrix) {     //删除白边  删除二维码周围的空白边
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }


    /**
     * 计算收缩比例
     */
    private static int computeScale(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Returns 1 when the image already fits; otherwise each side is divided by the target and
        // rounded, and the smaller ratio wins so neither side shrinks far below the target.
        // Example: a 240×160 source gives widthRatio 3 and heightRatio 2, so the factor is 2 and
        // the decode is about 120×80.
        int inSampleSize = 1;
        if (reqWidth == 0 || reqWidth == 0) {
            return inSampleSize;
        }
        final int width = options.outWidth;
        final int height = options.outHeight;
        if (width > reqWidth || height > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqWidth);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio >= widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }
}
