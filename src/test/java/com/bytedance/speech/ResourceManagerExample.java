/*
 * Runs the resource manager end to end against a local HTTP model server and prints each outcome.
 * It writes two one-entry model archives into a served folder and points the manager's host
 * property at the server. It then initialises the shared manager on an empty model folder, fetches
 * the configured language and voice, and prints the folder JSON. Last, it asks for a name that has
 * no archive on the server and prints the failure text. The host property is set before
 * initResourceManager, the same order that the tests keep.
 */
package com.bytedance.speech;

import static com.bytedance.speech.SpeechResourceManagerTest.fetch;
import static com.bytedance.speech.SpeechResourceManagerTest.zip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import modelserver.ModelServer;

/**
 * The resource manager's caller: serves a language model and a voice model from the model server
 * stand-in, fetches them into a model folder, prints where they are, then asks for a model that the
 * server lacks.
 * Run: mvn test -Dtest=ResourceManagerExample
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerExample {
    @Test
    public void run() throws Exception {
        File work = Files.createTempDirectory("resource-manager-example").toFile();
        File served = new File(work, "served");
        // Each archive is named after the model it holds plus .zip. ZH_CN maps to
        // aispeech_tts_zh-cn, as languageNamesMapToModelNames shows, and a voice type maps to
        // aispeech_tts_ followed by the type.
        zip(new File(served, "2667/aispeech_tts_zh-cn.zip"), "frontend/lexicon.dat");
        zip(new File(served, "2667/aispeech_tts_BV406_V2_streaming.zip"), "voice/acoustic.dat");
        File models = new File(work, "models");
        models.mkdirs();

        // Closing the server at the end of the try block stops it, so its loopback port does not
        // outlive the run.
        try (ModelServer server = new ModelServer(served)) {
            // url() carries the port that the server got when it bound port 0, so the property has
            // to come from this server instance.
            System.setProperty(DefaultConfigProvider.HOST_PROPERTY, server.url());
            SpeechResourceManagerImpl manager = SpeechResourceManagerImpl.getInstance();
            manager.setAppId("teach-example");
            manager.setDeviceId("device-1");
            manager.setAppVersion("1.0");
            System.out.println("initResourceManager: "
                    + manager.initResourceManager(RuntimeEnvironment.getApplication(), models.getPath()));
            manager.setTtsLanguage(new String[]{"ZH_CN"});
            manager.setTtsVoiceType(new String[]{"BV406_V2_streaming"});
            // fetch blocks for up to 20 seconds and prints "success" or the failure text that the
            // listener received.
            System.out.println("fetchResource: " + fetch(manager::fetchResource));
            System.out.println("getResourcePath(): " + manager.getResourcePath());
            // No archive of this name is served, so the server answers 404, and the failure
            // reaches onFailed instead of throwing here.
            System.out.println("fetchResourceByName(aispeech_tts_absent): "
                    + fetch(listener -> manager.fetchResourceByName("aispeech_tts_absent", listener)));
        }
    }
}
