/*
 * Tracks, per package name, whole seconds since a first start and since the latest resume.
 * recordStart stores the first-seen time once, and recordResume stores the latest resume time.
 * notifyListeners reports both to each listener; the install watcher's poll calls it every second.
 * Unlike the countdown timer, addListener does not record a start, so callers must call
 * recordStart or the elapsed value stays 0. A resume value of -1 means no resume was recorded.
 */
package com.android.xml;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExposureTimer {

    private Map<String, ExposureListener> listeners;

    private Map<String,Long> startTimes = new HashMap<>(); //第一次打开app时间
    private Map<String,Long> resumeTimes = new HashMap<>();  //每次打开app时间

    private Disposable pollDisposable;

    public ExposureTimer(){
        listeners = Collections.synchronizedMap(new HashMap<>());
        startTimes = new HashMap<>();
        resumeTimes = new HashMap<>();
    }

    public static final class ExposureTimerHolder {
        private static final ExposureTimer instance = new ExposureTimer();

        private ExposureTimerHolder() {
        }

        public static ExposureTimer getInstance() {
            return instance;
        }
    }


    /**
     * 记录app第一次打开
     * @param packageName
     */
    public void recordStart(String packageName){
        if (startTimes == null){
            startTimes = new HashMap<>();
        }

        // Only the first call sets the start; later calls keep the original time.
        if (startTimes != null && !startTimes.containsKey(packageName)){
            startTimes.put(packageName,System.currentTimeMillis());
        }
    }

    /**
     * 记录每次resume 时间
     * @param packageName
     */
    public void recordResume(String packageName){
        if (resumeTimes == null){
            resumeTimes = new HashMap<>();
        }
        // Each call replaces the last, so resumeSeconds counts from the latest resume.
        resumeTimes.put(packageName,System.currentTimeMillis());
    }


    public static final ExposureTimer getInstance() {
        return ExposureTimer.ExposureTimerHolder.getInstance();
    }


    public void removeListener(String packageName) {
        try {
            listeners.remove(packageName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface ExposureListener {
        /**
         * 首次打开以来的累计暴露时长，以及自记录resume以来的暴露时长(未记录时为-1)
         * @param elapsedSeconds 累计暴露时长(秒)
         * @param resumeSeconds resume以来的时长(秒)
         */
        void onElapsed(int elapsedSeconds, int resumeSeconds);
    }

    /**
     * 回调
     */
    public void notifyListeners() {
        if(listeners != null){
            // A copy taken under the map's lock, so listeners added or removed meanwhile don't
            // break the iteration.
            List<String> keys = new ArrayList<>(listeners.keySet());
            if(keys != null){
                Iterator<String> iteratorData = keys.iterator();
                if( iteratorData != null) {
                    while (iteratorData.hasNext()) {
                        String packageName = iteratorData.next();
                        ExposureListener listener = listeners.get(packageName);
                        if (listener != null) {

                            Long startTime = startTimes.get(packageName);
                            // Without a recorded start the elapsed time is measured against now,
                            // so it is 0 on every tick.
                            if (startTime == null){
                                startTime = System.currentTimeMillis();
                            }

                            long now = System.currentTimeMillis();
                            // Example: a start 125 400 ms ago gives 125 seconds after integer
                            // division and the cast to int.
                            int elapsedSeconds = (int) ((now - startTime)/1000); //累计的暴露时间

                            // Example: a resume 30 000 ms ago reports 30, and a package never
                            // resumed gets -1.
                            if (resumeTimes.containsKey(packageName)){
                                long resumeTime = resumeTimes.get(packageName);
                                long resumeSeconds = (now - resumeTime)/1000;
                                listener.onElapsed(elapsedSeconds, (int) resumeSeconds);
                            }else {
                                int resumeSeconds = -1;
                                listener.onElapsed(elapsedSeconds, resumeSeconds);
                            }
                        }
                    }
                }
            }

        }

    }

    public void addListener(ExposureListener listener,String packageName) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }

        // Replaces any earlier listener for the same package and leaves the start and resume times
        // alone. A package removed and added again keeps counting from its first start.
        listeners.put(packageName, listener);
    }


}
