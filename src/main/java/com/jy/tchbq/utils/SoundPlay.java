/*
 * Holds one lazily created SoundPool singleton that plays sounds by raw resource id. play and
 * playNoRules first check isPlaySound, which looks at the saved music setting and whether the app
 * is in the foreground; play also honours the setPlay switch. A resource already in soundPoolMap
 * plays at once. Otherwise it is queued in loading with its loop count, and the shared
 * load-complete listener records it and plays it once the load succeeds. playId keeps the stream
 * from that deferred play so cancel can stop it.
 */
package com.jy.tchbq.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.jy.tchbq.App;
import com.jy.utils.cache.SpManager;
import com.jy.utils.cache.SettingKeys;

import java.util.HashMap;
import java.util.List;

public class SoundPlay {
    private static SoundPlay soundPlay;
    int streamVolume;
    private SoundPool soundPool;
    /**
     * Maps resource id to SoundPool sample id, and only gains an entry after a load succeeds.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    // Samples still loading: sample id -> {sound id, loop count}.
    private final HashMap<Integer, int[]> loading = new HashMap<Integer, int[]>();
    private boolean isPlay = true;
    /**
     * Stream id of the last sound started by the load-complete listener, or -1 when there is none;
     * play resets it before each new load.
     */
    int playId = -1;

    private SoundPlay() {
    }

    /**
     * 初始化
     *
     * @throws Exception
     */
    private SoundPlay initSounds() throws Exception {
        // Allows up to 100 simultaneous streams on the music stream.
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        AudioManager mgr = (AudioManager) App.Companion.getInstance().getSystemService(Context.AUDIO_SERVICE);
        streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        return this;
    }

    /**
     * 添加到SoundPool，载入完成后立即播放
     *
     * @param id 载入的音频ResID
     * @param loop 循环次数
     */
    private SoundPlay loadSfx(final int id, final int soundId, final int loop) {
        try {
            // load returns the sample id at once, and it becomes the key for that request's
            // resource id and loop count until completion removes it.
            loading.put(soundPool.load(App.Companion.getInstance(), id, 1), new int[]{soundId, loop});
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // One listener serves every loading sample; a failed load is not kept, so the
                    // next request loads it again.
                    int[] sound = loading.remove(sampleId);
                    if (status == 0) {
                        soundPoolMap.put(sound[0], sampleId);
                        // This stream id is kept only in playId; the caller of play has already
                        // received -1 for this request.
                        playId = pool.play(sampleId, 1000, 1000, 1, sound[1], 1f);
                    }
                }
            });

        } catch (Exception e) {

        }
        return this;
    }

    /**
     * 播放音频，默认只播放一次
     *
     * @param id
     */
    public int play(int id) {
        return play(id, 0);
    }

    /**
     * 播放音频和设置循环次数
     *
     * @param id
     * @param loop 循环次数, 0则是播放一次, -1为无限循环, 其他为要设置的循环次数
     */
    public int play(int id, int loop) {
        // Both the global music setting and the setPlay switch must allow playback.
        if (isPlaySound() && isPlay) {
            if (soundPool == null) {
                try {
                    initSounds();
                } catch (Exception e) {
                }
            }
            // A sound already loaded returns its stream id. A first request returns -1 and the
            // sound starts later from the load listener, using the same loop count.
            if (soundPoolMap.containsKey(id)) {
                try {

                    return soundPool.play(soundPoolMap.get(id), 1, 1, 1, loop, 1f);
                } catch (Exception e) {
                    return -1;
                }
            } else {
                playId = -1;
                loadSfx(id, id, loop);
                number = 0;
            }
        }
        return -1;
    }

    int number;

    /**
     * Returns false if no activity is counted as active or the app is in the background. When
     * App.getApp() is null, only the saved setting decides, and it defaults to on.
     */
    public boolean isPlaySound() {

        if (App.Companion.getApp() != null) {
            if (App.Companion.getApp().getActiveCount() == 0) {
                return false;
            }
            if (isAppInBackground(App.Companion.getInstance())) {
                return false;
            }
        }
        return SpManager.getBoolean(SettingKeys.isMusicOn, true);
    }

    public void openPlayMusic(boolean isOn) {
        SpManager.save(SettingKeys.isMusicOn, isOn);
    }

    /**
     * 播放音频，不受 setPlay 开关限制
     *
     * @param id
     * @param loop 循环次数, 0则是播放一次, -1为无限循环, 其他为要设置的循环次数
     */

    public void playNoRules(int id, int loop) {
        // Skips the setPlay switch but still respects the music setting and foreground checks; no
        // stream id is returned.
        if (isPlaySound()) {
            if (soundPool == null) {
                try {
                    initSounds();
                } catch (Exception e) {
                }
            }
            if (!soundPoolMap.containsKey(id)) {
                loadSfx(id, id, loop);
            } else {
                try {
                    soundPool.play(soundPoolMap.get(id), 1, 1, 1, loop, 1f);
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Exceptions from initialisation are swallowed, so the returned instance may have no pool yet;
     * play and playNoRules retry initSounds when soundPool is null.
     */
    public static final SoundPlay getInstance() {
        if (soundPlay == null) {
            soundPlay = new SoundPlay();
            try {
                soundPlay.initSounds();
            } catch (Exception e) {
            }
        }
        return soundPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    /**
     * SoundPool.stop takes a stream id, so id must be a value returned by play rather than a
     * resource id. The last deferred stream is stopped as well.
     */
    public void cancel(int id) {
        try {
            if (playId != -1) {
                soundPool.stop(playId);
            }
        } catch (Exception e) {
        }
        try {
            soundPool.stop(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API levels above KitKat Watch it looks for a foreground process listing this package; on
     * older ones it compares the top task's package. Any exception leaves the default of true,
     * which counts as background.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                for (ActivityManager.RunningAppProcessInfo runningApp : am.getRunningAppProcesses()) {
                    if (runningApp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : runningApp.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentName = taskInfo.get(0).topActivity;
                if (componentName.getPackageName().equals(context.getPackageName())) {
                    isInBackground = false;
                }
            }

        } catch (Exception e) {
        }
        return isInBackground;
    }


}
