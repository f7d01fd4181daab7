/*
 * Scripts sit in one static list shared by every WebPage and cleared when one is built, so only
 * the newest page's replies are meaningful.
 */
package cc.dortelor.teach;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the web page's part: starts MainActivity, posts what the page's JavaScript sends to
 * androidBridge.postMessage, runs the plugin and main loopers, and reads what comes back to the WebView.
 */
public final class WebPage {
    /**
     * Every reply script is this prefix, a JSON object and a closing parenthesis; replies strips
     * both to parse the object.
     */
    private static final String REPLY = "window.Capacitor.fromNative(";
    public final MainActivity activity;
    private final MessageHandler androidBridge;
    private final Looper pluginLooper;

    public WebPage() throws ReflectiveOperationException {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        webView.versionName = "130.0.0.0";
        // Set before the activity is built, so a WebView package is in place when setup creates
        // the bridge and its WebView.
        ShadowWebView.setCurrentWebViewPackage(webView);
        WebViewShadows.RecordingWebView.scripts.clear();
        // setup drives the activity through create, start and resume, so MainActivity.onCreate has
        // registered TtsPlugin and built the bridge.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bridge bridge = activity.getBridge();
        androidBridge = (MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge");
        // handlerThread is private in Bridge and read by reflection; plugin calls run on its
        // looper, which tests must idle themselves.
        Field thread = Bridge.class.getDeclaredField("handlerThread");
        thread.setAccessible(true);
        pluginLooper = ((HandlerThread) thread.get(bridge)).getLooper();
    }

    /**
     * Posts one message as the page sends it, and runs what is due now.
     */
    public void post(String message) {
        androidBridge.postMessage(message);
        idle();
    }

    public void call(String callbackId, String method, String options) {
        // options goes in raw, so it must be JSON object text such as {}.
        post("{\"callbackId\":\"" + callbackId + "\",\"pluginId\":\"TtsPlugin\",\"methodName\":\"" + method
                + "\",\"options\":" + options + "}");
    }

    /**
     * Adds a listener whose events come back under the event's name as callbackId.
     */
    public void listen(String eventName) {
        call(eventName, "addListener", "{\"eventName\":\"" + eventName + "\"}");
    }

    public void idle() {
        // The plugin looper runs first, so work it posts to the main looper runs in the same idle.
        shadowOf(pluginLooper).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper's clock run on, so that the engine's timed messages come.
     */
    public void advance(long millis) {
        // idleFor moves the main clock on and runs what falls due, and idle then runs what those
        // tasks handed to the plugin looper. Example: advance(999) and then advance(1) reach a
        // message due at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /**
     * Runs everything pending, timed messages included, so that playback runs to its end.
     */
    public void runToEnd() {
        idle();
        // runToEndOfTasks runs every queued main task and moves the clock to each one's time,
        // however far off.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        idle();
    }

    public static List<String> scripts() {
        // A copy, so scripts added later leave a list already handed out unchanged, as AppRun's
        // subList needs.
        return new ArrayList<>(WebViewShadows.RecordingWebView.scripts);
    }

    /**
     * The replies that came back for one callbackId, in order.
     */
    public List<JSONObject> replies(String callbackId) throws JSONException {
        List<JSONObject> replies = new ArrayList<>();
        for (String script : scripts()) {
            if (script.startsWith(REPLY)) {
                JSONObject reply = new JSONObject(script.substring(REPLY.length(), script.length() - 1));
                if (callbackId.equals(reply.optString("callbackId"))) {
                    replies.add(reply);
                }
            }
        }
        return replies;
    }
}
