/*
 * Keeps a per-package countdown of 20 minutes. addListener stores a listener under a package name
 * and records when that package was first seen. notifyListeners passes each listener the seconds
 * left since that start; the install watcher's poll calls it once per second. Start times live
 * only in in-memory maps, so they begin again after a process restart. The single instance comes
 * from a holder class and is built on first use.
 */
package com.android.xml;

import com.jy.utils.cache.SpManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CountdownTimer {

    private Map<String, CountdownListener> listeners;

    /**
     * Countdown length: 20 * 60 = 1200 seconds.
     */
    private int totalSeconds = 20 * 60; //总时间 秒

    private Map<String,Long> startTimes = new HashMap<>(); //第一次打开app时间
    private Map<String,Long> resumeTimes = new HashMap<>();  //每次打开app时间

    public CountdownTimer(){
        listeners = Collections.synchronizedMap(new HashMap<>());
        startTimes = new HashMap<>();
        resumeTimes = new HashMap<>();
    }

    /**
     * Lazy-holder idiom: the JVM builds instance when this holder class is first loaded, so
     * creation happens once without explicit locking.
     */
    public static final class CountdownTimerHolder {
        private static final CountdownTimer instance = new CountdownTimer();

        private CountdownTimerHolder() {
        }

        public static CountdownTimer getInstance() {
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

        long myself = SpManager.getLong(packageName,0L);

        if (myself == 0L){
            myself = System.currentTimeMillis();
        }

        long now = System.currentTimeMillis();

        // Only the first call for a package sets its start, so adding a listener again does not
        // restart the countdown.
        if (startTimes != null && !startTimes.containsKey(packageName)){
            startTimes.put(packageName,now);
        }
    }


    public static final CountdownTimer getInstance() {
        return CountdownTimer.CountdownTimerHolder.getInstance();
    }


    public void removeListener(String packageName) {
        try {
            listeners.remove(packageName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface CountdownListener {
        /**
         * @param seconds 剩余时间(秒)
         */
        void onRemainingTime(int seconds);
    }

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
                        CountdownListener listener = listeners.get(packageName);
                        if (listener != null){

                            Long startTime = startTimes.get(packageName);
                            // A package with no recorded start is counted from now and gets the
                            // full 1200 seconds.
                            if (startTime == null){
                                startTime = System.currentTimeMillis();
                            }

                            long now = System.currentTimeMillis();
                            // Example: a start 90 500 ms ago gives 90 elapsed seconds by integer
                            // division, so remaining is 1200 - 90 = 1110.
                            int elapsedSeconds = (int) ((now - startTime)/1000); //累计的暴露时间

                            int remaining = totalSeconds - elapsedSeconds;
                            // After 1200 seconds remaining goes negative and the listener is no
                            // longer called, but it stays registered until removeListener.
                            if (remaining >= 0){
                                listener.onRemainingTime(remaining);
                            }
                        }
                    }
                }
            }
        }

    }

    public void addListener(CountdownListener listener,String packageName) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }

        // A second listener for the same package replaces the first. The package's start time is
        // kept.
        listeners.put(packageName, listener);

        recordStart(packageName);
    }


}
