/*
 * Each test starts a fresh app through WebPage and listens for the four playback events, whose
 * replies come back under the event name for count to check. error and assertResolved expect
 * exactly one reply for a call. Time moves only when a test advances the main looper, so playback
 * lengths are checked to the millisecond.
 */
package cc.dortelor.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.bytedance.speech.speechengine.SpeechEngine;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * TtsPlugin's jobs as the web page reaches them: through MainActivity, Capacitor's bridge and the
 * speech engine stand-in, whose playback lasts 200 ms a character at speed 1.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsPluginTest {
    private static final String[] EVENTS = {"playbackStarted", "playbackFinished", "playbackStopped", "error"};
    private WebPage page;

    @Before
    public void startApp() throws Exception {
        page = new WebPage();
        for (String event : EVENTS) {
            page.listen(event);
        }
    }

    private void speak(String id, String text) {
        // text goes into the JSON unescaped, so test texts hold no quotes or backslashes.
        page.call(id, "startSynthesis", "{\"text\":\"" + text + "\"}");
    }

    private int count(String callbackId) throws JSONException {
        return page.replies(callbackId).size();
    }

    private String error(String callbackId) throws JSONException {
        List<JSONObject> replies = page.replies(callbackId);
        assertEquals(1, replies.size());
        assertEquals(false, replies.get(0).getBoolean("success"));
        return replies.get(0).getJSONObject("error").getString("message");
    }

    private void assertResolved(String callbackId) throws JSONException {
        List<JSONObject> replies = page.replies(callbackId);
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).getBoolean("success"));
    }

    /**
     * The listener that TtsPlugin last asked for audio focus with.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener() {
        AudioManager audio = (AudioManager) page.activity.getSystemService(Context.AUDIO_SERVICE);
        // Robolectric's shadow AudioManager keeps the last focus request, and its listener is the
        // plugin's.
        return shadowOf(audio).getLastAudioFocusRequest().listener;
    }

    @Test
    public void loadRegistersThePluginWithItsEngineListenerAndFocusListener() throws Exception {
        // Speaking after load shows that the plugin runs: one playbackStarted event comes back,
        // and a focus request was made.
        assertTrue(page.activity.getBridge().getPlugin("TtsPlugin").getInstance() instanceof TtsPlugin);
        speak("s", "hello");
        assertEquals(1, count("playbackStarted"));
        assertNotNull(focusListener());
    }

    @Test
    public void prepareConnectionResolves() throws Exception {
        page.call("c", "prepareConnection", "{}");
        assertResolved("c");
    }

    @Test
    public void startSynthesisSetsTheRequestAndReplacesTheRunningOne() throws Exception {
        // 10 characters at 200 ms each, halved by speed 2.0, last 1000 ms: 999 ms brings no
        // playbackFinished, and the next 1 ms brings it.
        page.call("s1", "startSynthesis", "{\"text\":\"0123456789\",\"speed\":2.0}");
        assertResolved("s1");
        // A blank text is rejected without stopping s1, whose finish still comes at 1000 ms.
        speak("blank", "   ");
        assertEquals("Text is required", error("blank"));
        page.advance(999);
        assertEquals(0, count("playbackFinished"));
        page.advance(1);
        assertEquals(1, count("playbackFinished"));

        speak("s2", "first");
        // s1 ended on its own, and its end brought this one stopped event; s2 found nothing
        // running to stop.
        assertEquals(1, count("playbackStopped"));
        speak("s3", "second");
        assertResolved("s3");
        // The second start stopped the first session before starting its own.
        assertEquals(2, count("playbackStopped"));
        assertEquals(3, count("playbackStarted"));

        Object plugin = page.activity.getBridge().getPlugin("TtsPlugin").getInstance();
        page.call("s4", "startSynthesis", "{\"text\":\"hi\",\"voice\":\"BV700_streaming\"}");
        // Reaches mSpeechEngine's options map by reflection, where the voice the call gave is
        // stored under tts_voice_type_online.
        Map<String, Object> options = ReflectionHelpers.getField(ReflectionHelpers.getField(plugin, "mSpeechEngine"), "options");
        assertEquals("BV700_streaming", options.get("tts_voice_type_online"));

        // The replacement engine answers -1 to directive 1000 and 0 to every other, and the plugin
        // rejects s5 with a message carrying that -1.
        ReflectionHelpers.setField(plugin, "mSpeechEngine", new SpeechEngine() {
            @Override
            public int sendDirective(int directive, String data) {
                return directive == 1000 ? -1 : 0;
            }
        });
        speak("s5", "hi");
        assertEquals("send directive start failed, -1", error("s5"));
    }

    @Test
    public void engineMessagesReachThePageAsEvents() throws Exception {
        speak("s", "hi");
        assertEquals(1, count("playbackStarted"));
        page.runToEnd();
        assertEquals(1, count("playbackFinished"));
        assertEquals(1, count("playbackStopped"));

        // An empty voice makes the engine report an error, which reaches the page as an error
        // event with its code and message and ends with another playbackStopped.
        page.call("e", "startSynthesis", "{\"text\":\"hi\",\"voice\":\"\"}");
        page.runToEnd();
        JSONObject error = page.replies("error").get(0).getJSONObject("data");
        assertEquals(4001, error.getInt("code"));
        assertEquals("tts_voice_online is empty", error.getString("message"));
        assertEquals(2, count("playbackStopped"));
    }

    @Test
    public void stopPlayingPausesARunningEngineOnly() throws Exception {
        // Called before any startSynthesis, stopPlaying is rejected.
        page.call("early", "stopPlaying", "{}");
        assertEquals("Engine not started", error("early"));
        speak("s", "hi");
        page.call("stop", "stopPlaying", "{}");
        assertResolved("stop");
        // hi lasts 400 ms, so a minute without playbackFinished shows that the stop paused
        // playback.
        page.advance(60_000);
        assertEquals(0, count("playbackFinished"));
    }

    @Test
    public void focusGainResumesOnceAfterATransientLossOnly() throws Exception {
        speak("s1", "hi");
        AudioManager.OnAudioFocusChangeListener focus = focusListener();
        // A transient loss pauses playback: 1000 ms pass, more than hi's 400 ms, without a finish,
        // and the gain then resumes it to the end.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        page.advance(1000);
        assertEquals(0, count("playbackFinished"));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        page.advance(1000);
        assertEquals(1, count("playbackFinished"));

        speak("s2", "hi");
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // After the loss and gain resumed s2, stopPlaying pauses it; the next gain follows no new
        // transient loss, so s2 stays paused and the finish count stays at s1's one.
        page.call("stop", "stopPlaying", "{}");
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        page.advance(1000);
        assertEquals(1, count("playbackFinished"));

        speak("s3", "hi");
        // A permanent loss pauses too, and a gain after it does not resume, so s3 never finishes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        page.advance(1000);
        assertEquals(1, count("playbackFinished"));
    }
}
