/*
 * Registers TtsPlugin before super.onCreate, because BridgeActivity builds Capacitor's bridge
 * there from the plugins registered so far.
 */
package cc.dortelor.teach;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * The app's start: Capacitor's bridge activity with TtsPlugin registered.
 */
public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(TtsPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
