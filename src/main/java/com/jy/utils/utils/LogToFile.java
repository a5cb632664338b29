/*
 * Writes debug logs and a persisted phone ID as files in the root of external storage, using Okio.
 * log and cacheAdLog do nothing unless the message is non-empty and CommonHost.isDebug() holds.
 * They then append a timestamped line to a per-day file on an IO thread without waiting. The
 * public savePhoneId and readPhoneId set the static cache_file_name from getCacheFileName before
 * using it, so both use the same name. comparePhoneId runs a one-time check, flagged in SpManager,
 * that rewrites the ID under the hashed-package name when it differs.
 */
package com.jy.utils.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.jiayou.CommonHost;
import com.jy.utils.AppGlobals;
import com.jy.utils.cache.SpManager;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class LogToFile {
    /**
     * Initial value only; the public savePhoneId and readPhoneId overwrite it with
     * getCacheFileName's result before touching the file.
     */
    public static String cache_file_name = ".awxxx_id";

    /**
     * Picks the name in three steps: a file named "." plus the MD5 of the package name wins if it
     * already exists in the external root; otherwise two listed packages share one fixed name;
     * otherwise the package name is appended to a fixed prefix, e.g. com.example.app gives
     * .awxxx_idcom.example.app.
     */
    private static String getCacheFileName(){
        //配置固定的名字,避免串了
        try{
            // The hashed-name lookup needs mounted storage and read permission; any exception here
            // is printed and falls through to the fallbacks below.
            if (check()){
                String fileName =  "."+MD5.md5(AppGlobals.getApplication().getPackageName());
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        File.separator + fileName;
                File getFile = new File(filePath);
                if (getFile.exists()){
                    return fileName;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        String pkg = AppGlobals.getApplication().getPackageName();
        switch (pkg ){
            case "com.jy.asznm":
            case "com.htkj.find":
                return  ".zclft_id";
        }
        //防止不同包名串了
        return ".awxxx_id"+pkg;
    }


    public static void log(String message){
        if(TextUtils.isEmpty(message)){
            return;
        }
        if (!CommonHost.isDebug()) {
            return;
        }
        // The subscription is not kept, so the write cannot be cancelled and runs to its end on
        // the IO scheduler; errors reach only printStackTrace.
        Observable.just(message)
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String data) throws IOException {
                        // check() tests mounted storage and READ_EXTERNAL_STORAGE only; when it
                        // fails, the message is dropped silently.
                        if (check()) {
                            // The name follows the pattern <yyyy-MM-dd>_<package>.log in the
                            // external root, so each calendar day starts a new file.
                            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                                    new SimpleDateFormat("yyyy-MM-dd").format(new Date()) +
                                    "_"+AppGlobals.getApplication().getPackageName()+".log";
                            File file = new File(filePath);
                            // createNewFile only ensures the file exists; appendingSink below
                            // keeps earlier lines and adds to the end.
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            BufferedSink sink = null;
                            try {
                                sink = Okio.buffer(Okio.appendingSink(file));
                                // A new SimpleDateFormat per write means no formatter instance is
                                // shared between IO threads.
                                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                                sink.writeUtf8(time+" "+data+"\n");
                                sink.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (sink != null) {
                                    try {
                                        sink.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The Boolean is ignored, but map must still return a non-null value
                        // because RxJava 2 does not allow null items.
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(b -> {

                }, Throwable::printStackTrace);
    }
    public static void cacheAdLog(String message){
        if(TextUtils.isEmpty(message)){
            return;
        }
        if (!CommonHost.isDebug()) {
            return;
        }
        LogUtils.showLog("===分层缓存===",message);
        Observable.just(message)
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String data) throws IOException {
                        if (check()) {
                            // Same day-stamped scheme as log but with _cache_ before the package
                            // name, so these entries go to a separate file.
                            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                                    new SimpleDateFormat("yyyy-MM-dd").format(new Date()) +
                                    "_cache_"+AppGlobals.getApplication().getPackageName()+".log";
                            File file = new File(filePath);
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            BufferedSink sink = null;
                            try {
                                sink = Okio.buffer(Okio.appendingSink(file));
                                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                                sink.writeUtf8(time+" "+data+"\n");
                                sink.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (sink != null) {
                                    try {
                                        sink.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(b -> {

                }, Throwable::printStackTrace);
    }
    private static boolean check() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                && ContextCompat.checkSelfPermission(AppGlobals.getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Ignores a null or empty ID; otherwise refreshes cache_file_name and writes under it, so a
     * later readPhoneId resolves the same name unless the hashed-name file has appeared in
     * between.
     */
    public static void savePhoneId(String phoneId){
        if(TextUtils.isEmpty(phoneId)){
            return;
        }
        cache_file_name =getCacheFileName();
        savePhoneId(LogToFile.cache_file_name,phoneId);
    }
    /**
     * The write happens on an IO thread and the caller does not wait, so a readPhoneId right after
     * may still see the old content.
     */
    private static void savePhoneId(String fileName,String phoneId){
        if(TextUtils.isEmpty(phoneId)){
            return;
        }
        Observable.just(phoneId)
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws IOException {
                        // This path checks WRITE_EXTERNAL_STORAGE, not the read permission that
                        // check() uses.
                        boolean flag = Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)
                                && ContextCompat.checkSelfPermission(AppGlobals.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        if (flag) {
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                            File fdir = new File(path);
                            if (!fdir.exists()) {
                                fdir.mkdirs();
                            }
                            String filePath = path +
                                    File.separator + fileName;
                            File getFile = new File(filePath);
                            if (!getFile.exists()) {
                                getFile.createNewFile();
                            }
                            BufferedSink sink = null;
                            try {
                                // Okio.sink without append truncates the file, so it holds only
                                // the latest ID, written with no trailing newline.
                                sink = Okio.buffer(Okio.sink(getFile));
                                sink.writeUtf8(s);
                                sink.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (sink != null) {
                                    try {
                                        sink.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(b -> {

                }, Throwable::printStackTrace);
    }
    /**
     * Runs on the caller's thread and returns an empty string when storage is unmounted, read
     * permission is missing, the file does not exist, or any read fails.
     */
    public static String readPhoneId() {
        String phoneId = "";
        try {


        boolean flag = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                && ContextCompat.checkSelfPermission(AppGlobals.getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (flag) {
            cache_file_name = getCacheFileName();
            LogUtils.showLog("------", "read file: "+ cache_file_name);
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + cache_file_name;
            File getFile = new File(filePath);
            if (getFile.exists()) {
                BufferedSource source = null;
                try {
                    source = Okio.buffer(Okio.source(getFile));
                    phoneId = source.readUtf8();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (source != null) {
                        try {
                            source.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
        return phoneId;
    }

    /**
     * Checks only once: the flag is saved after the first pass whatever the outcome, so later
     * calls return immediately.
     */
    public static void comparePhoneId(String currentId){
        //是否判断过了
        if(!SpManager.getBoolean("cache_phone_id_is_check",false)){
            String readDevice = readPhoneId();
            // Rewrites only when both IDs are non-empty and differ. For example, stored abc and
            // current xyz trigger a write of xyz, while an empty value on either side leaves files
            // untouched.
            if(!TextUtils.isEmpty(currentId) &&
                    !TextUtils.isEmpty(readDevice) &&
                    !readDevice.equals(currentId)){
                //将功能的存储也更换了获取
                savePhoneId("."+ MD5.md5(AppGlobals.getApplication().getPackageName()), currentId);
            }
            SpManager.save("cache_phone_id_is_check",true);
        }
    }
}
