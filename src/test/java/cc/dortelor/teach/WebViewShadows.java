/*
 * Robolectric shadows. RecordingWebView records every script passed to evaluateJavascript in a
 * static list that WebPage reads and clears, and PlainServiceWorkerController gives out a
 * controller that does nothing.
 */
package cc.dortelor.teach;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a device's WebView provider gives Capacitor's bridge and Robolectric lacks: a service worker
 * controller, and a record of every script that reaches the WebView.
 */
public final class WebViewShadows {
    private WebViewShadows() {
    }

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Copy-on-write, so a reader going through the list is never disturbed by scripts added
         * meanwhile.
         */
        public static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calls on to ShadowWebView so Robolectric's own handling of the script still happens.
            super.evaluateJavascript(script, callback);
        }
    }

    @Implements(ServiceWorkerController.class)
    public static class PlainServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            // Gives a new controller on each call: its settings come back null and a service
            // worker client is ignored.
            return new ServiceWorkerController() {
                @Override
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                    return null;
                }

                @Override
                public void setServiceWorkerClient(ServiceWorkerClient client) {
                }
            };
        }
    }
}
