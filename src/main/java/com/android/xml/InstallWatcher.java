/*
 * Watches for the installation of packages that listeners register. addListener stores listeners
 * per package name and calls start, which registers a package-added broadcast receiver and a
 * one-second RxJava interval on the io scheduler. Every third tick checks each watched name
 * through the package manager; every tick also drives the countdown and exposure timers. Both the
 * broadcast and the poll pass an install to dispatchPackage, which calls that package's listeners
 * on the main thread through the handler. init must be called with the Application before
 * addListener, since start uses application and receiver.
 */
package com.android.xml;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fennolio.yy.LogUtils;
import com.jy.utils.um.Report;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class InstallWatcher {
    /**
     *
     * 指定包名的监听
     */
    private HashMap<String, ArrayList<PackageListener>> listeners = new HashMap<String, ArrayList<PackageListener>>();
    private PackageAddedReceiver receiver; //安装广播
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread.
     */
    private Handler handler; //主线程回调
    private Application application;
    /**
     * start sets this true and stop sets it false. It is public and read without a lock.
     */
    public boolean started; //是否开始
    public Disposable subscription;

    /**
     * Start the sequence of receiving broadcasts
     */
    public void start() {
        // start() runs once until stop(). Every addListener calls it, and later calls return here.
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, so the filter needs this data scheme to
        // match them.
        filter.addDataScheme("package");
        try {
            application.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Disposes any earlier subscription before creating a new one, so only one interval runs
        // at a time.
        if (subscription != null) {
            subscription.dispose();
        }
        // Emits 0, 1, 2 and so on, the first one immediately and then one per second.
        subscription = Observable.interval(0,1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        // Ticks 0, 3, 6 and so on run the install poll, so the first poll happens
                        // at once and then every three seconds.
                        if (tick%3 == 0){
                            try {
                                // The keys are copied under the map's lock, so a concurrent
                                // change doesn't break the poll.
                                ArrayList<String> keys;
                                synchronized (listeners) {
                                    keys = new ArrayList<>(listeners.keySet());
                                }
                                Iterator<String> iterator = keys.iterator();
                                while (iterator.hasNext()){
                                    String packageName = iterator.next();
                                    // A package that stays installed and watched is dispatched
                                    // again on each poll, every three seconds, until its listeners
                                    // are removed.
                                    if(isInstalled(packageName)){
                                        InstallHandler.onInstalled(packageName);
                                        dispatchPackage(packageName);
                                    }
                                }

                            }catch (Exception e){
                                Report.reportError(e);
                            }
                        }

                        // These run every second whether or not the poll ran, so both timers only
                        // advance while the watcher is started.
                        CountdownTimer.getInstance().notifyListeners();
                        ExposureTimer.getInstance().notifyListeners();
                    }
                });
    }

    public void stop(){
        // Clearing started lets a later addListener call start again, which re-registers the
        // receiver and makes a new interval.
        started = false;
        try{
            if(subscription != null){
                subscription.dispose();
            }
            // unregisterReceiver throws if the receiver is not registered, for example on a second
            // stop; the catch absorbs that.
            application.unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static final class InstallWatcherHolder {
        private static final InstallWatcher instance = new InstallWatcher();

        private InstallWatcherHolder() {
        }

        public static InstallWatcher getInstance() {
            return instance;
        }
    }

    public void init(Application context) {
        // Only the first call takes effect; later calls, even with another Application, are
        // ignored.
        if (application == null){
            application = context;
            receiver = new PackageAddedReceiver();
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public static final InstallWatcher getInstance() {
        return InstallWatcherHolder.getInstance();
    }

    /**
     * <p>Monitoring of packagename </p>
     *
     */
    public void addListener(PackageListener packageListener, String packageName) {
        // addListener, removeListener and the poll's copy of the keys take this lock.
        synchronized (listeners) {
            ArrayList<PackageListener> packageListeners = listeners.get(packageName);
            if (packageListeners == null) {
                packageListeners = new ArrayList<>();
            }
            // The same listener is not checked for duplicates, so adding it twice for a name gives
            // two callbacks per dispatch.
            packageListeners.add(packageListener);
            listeners.put(packageName, packageListeners);
            start();
        }
    }

    public void removeListener(String watchedPackage, String packageName) {
        synchronized (listeners) {
            try {
                // watchedPackage is the map key. packageName is compared with each
                // listener's getPackageName(), and only the first match is removed.
                if (listeners.containsKey(watchedPackage)) {
                    ArrayList<PackageListener> packageListeners = listeners.get(watchedPackage);
                    if (packageListeners != null) {
                        PackageListener match = null;
                        for (PackageListener packageListener : packageListeners) {
                            if (packageName.equals(packageListener.getPackageName())) {
                                match = packageListener;
                                break;
                            }
                        }
                        if (match != null) {
                            packageListeners.remove(match);
                        }
                        // The key is dropped once its list is empty, so the poll stops checking
                        // that package.
                        if (packageListeners.isEmpty()) {
                            listeners.remove(watchedPackage);
                        } else {
                            listeners.put(watchedPackage, packageListeners);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public boolean isInstalled(String pkgName) {
        // Null or empty names are never looked up and count as not installed.
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        ApplicationInfo applicationInfo = null;
        try {
            // Any lookup failure, including an unknown or uninstalled name, counts as not installed.
            applicationInfo = application.getPackageManager().getApplicationInfo(pkgName, 0);
        } catch (Exception e) {
        }
        if (applicationInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    private void dispatchPackage(final String packageName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, since the name may have been removed after the
                // post.
                if (listeners.containsKey(packageName)) {
                    try {
                        ArrayList<PackageListener> list = listeners.get(packageName);
                        if (!list.isEmpty()) {
                            for (PackageListener packageListener : list) {
                                packageListener.onPackageInstalled(packageName);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public interface PackageListener {
        void onPackageInstalled(String packageName);

        String getPackageName();
    }

    // BroadcastReceiver object
    public class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Uri data = intent.getData();
                // For a package: URI the scheme-specific part is the package name.
                String packageName = data.getSchemeSpecificPart();
                // Only watched names are dispatched. Unlike the poll, this path does not call
                // InstallHandler.onInstalled.
                if (listeners.get(packageName) != null) {
                    dispatchPackage(packageName);
                }
            }catch (Exception e){
                LogUtils.showLog(e.getLocalizedMessage());
            }
        }
    }
}
