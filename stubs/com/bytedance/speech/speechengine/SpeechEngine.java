package com.bytedance.speech.speechengine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the speech SDK's native engine and the cloud TTS service behind it, neither of which can
 * be had here. It keeps the options it is given and answers the directives with the messages of a
 * session: engine start, synthesis of silent 16-bit mono PCM at tts_rate (five characters of text a
 * second, over tts_speed_ratio), playback for the audio's duration, engine stop. Messages go out through
 * a Handler on the main looper, so that looper's clock decides when playback ends.
 */
public class SpeechEngine {
    public interface SpeechListener {
        void onSpeechMessage(int type, byte[] data, int len);
    }

    private final Map<String, Object> options = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable playbackEnd = this::endPlayback;
    private SpeechListener listener;
    private boolean created;
    private boolean initialised;
    private boolean running;
    private String reqid = "";
    private long endAt;
    // The playback time left while paused, -1 when not paused.
    private long pausedLeft = -1;

    public long createEngine() {
        created = true;
        return 0;
    }

    public int initEngine() {
        initialised = created;
        return initialised ? 0 : -1;
    }

    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    public void setOptionString(String key, String value) {
        options.put(key, value);
    }

    public void setOptionInt(String key, int value) {
        options.put(key, value);
    }

    public void setOptionBoolean(String key, boolean value) {
        options.put(key, value);
    }

    public void setOptionDouble(String key, double value) {
        options.put(key, value);
    }

    /**
     * Only the directive number picks the step here, and the data string is ignored. The SDK's
     * engine reads the directive's payload from that argument.
     */
    public synchronized int sendDirective(int directive, String data) {
        if (!initialised) {
            return -1;
        }
        switch (directive) {
            case 1000:
                start();
                break;
            case 2001:
                if (running) {
                    handler.removeCallbacksAndMessages(null);
                    running = false;
                    deliver(1002, info());
                }
                break;
            case 1500:
                if (running && pausedLeft < 0) {
                    handler.removeCallbacks(playbackEnd);
                    pausedLeft = Math.max(0, endAt - SystemClock.uptimeMillis());
                }
                break;
            case 1501:
                if (running && pausedLeft >= 0) {
                    schedulePlaybackEnd(pausedLeft);
                }
                break;
            default:
                // 1700, create connection: there is no service to connect to.
                break;
        }
        return 0;
    }

    private void start() {
        reqid = UUID.randomUUID().toString();
        Object voice = options.get("tts_voice_online");
        if (voice == null || voice.toString().isEmpty()) {
            post(1003, "{\"err_code\":4001,\"err_msg\":\"tts_voice_online is empty\"}".getBytes());
            post(1002, info());
            return;
        }
        running = true;
        String text = String.valueOf(options.getOrDefault("tts_text", ""));
        double speed = ((Number) options.getOrDefault("tts_speed_ratio", 1.0)).doubleValue();
        int rate = ((Number) options.getOrDefault("tts_rate", 24000)).intValue();
        long durationMs = Math.round(text.length() * 200 / speed);
        post(1001, info());
        post(1403, info());
        post(1400, new byte[(int) (rate * durationMs / 1000) * 2]);
        post(1409, new byte[0]);
        post(1404, info());
        post(1401, info());
        schedulePlaybackEnd(durationMs);
    }

    private void schedulePlaybackEnd(long delayMs) {
        pausedLeft = -1;
        endAt = SystemClock.uptimeMillis() + delayMs;
        handler.postDelayed(playbackEnd, delayMs);
    }

    private synchronized void endPlayback() {
        running = false;
        deliver(1407, ("{\"reqid\":\"" + reqid + "\",\"progress\":100}").getBytes());
        deliver(1402, info());
        deliver(1002, info());
    }

    private byte[] info() {
        return ("{\"reqid\":\"" + reqid + "\"}").getBytes();
    }

    private void post(int type, byte[] data) {
        handler.post(() -> deliver(type, data));
    }

    private synchronized void deliver(int type, byte[] data) {
        if (listener != null) {
            listener.onSpeechMessage(type, data, data.length);
        }
    }
}
