/*
 * Tests the resource manager through its public calls against a local HTTP server that serves
 * archives from a temporary folder. Each test gets new served and model folders and a new server.
 * startServer points the host property at that server and reinitialises the shared manager on the
 * new model folder before the test body runs, and stopServer undoes both. The zip helper builds
 * one-entry archives. fetch and checkUpdate turn the listener callbacks into a blocking result
 * with a 20-second limit. zip and fetch are package-visible statics so that the example can reuse
 * them.
 */
package com.bytedance.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.speech.speechengine.SpeechResourceManager.CheckResouceUpdateListener;
import com.bytedance.speech.speechengine.SpeechResourceManager.FetchResourceListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import modelserver.ModelServer;

/**
 * The resource manager as an app calls it, against the model server stand-in on loopback. The
 * manager and its registry are process-wide, so each test asks for models of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechResourceManagerTest {
    /**
     * TemporaryFolder makes new folders for each test and deletes them afterwards, so archives and
     * unpacked models from one test are gone before the next.
     */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    private final SpeechResourceManagerImpl manager = SpeechResourceManagerImpl.getInstance();
    private File served;
    private File models;
    private ModelServer server;

    @Before
    public void startServer() throws IOException {
        served = temp.newFolder("served");
        models = temp.newFolder("models");
        server = new ModelServer(served);
        System.setProperty(DefaultConfigProvider.HOST_PROPERTY, server.url());
        // Reinitialising on each test's own model folder keeps unpacked models from an earlier
        // test out of this one. If init returns false, the failure shows up at setup.
        assertTrue(manager.initResourceManager(RuntimeEnvironment.getApplication(), models.getPath()));
    }

    @After
    public void stopServer() {
        server.close();
        // Clearing the property stops the port of the now-closed server from staying in the system
        // properties after the test.
        System.clearProperty(DefaultConfigProvider.HOST_PROPERTY);
    }

    private void serve(String model, String entry) throws IOException {
        // The archive lands at served/<resourceId>/<model>.zip. The server maps request paths
        // straight onto that folder, so this is the URL the manager requests for the model.
        zip(new File(served, manager.resourceId + "/" + model + ".zip"), entry);
    }

    /**
     * Writes a model archive of one entry, whose content is the archive's name.
     */
    static void zip(File archive, String entry) throws IOException {
        // Creates the resource-id folder on first use. mkdirs just returns false when the folder
        // already exists, and its result is not checked.
        archive.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry(entry));
            // The single entry's bytes are the archive's file name, for example
            // "aispeech_tts_zh-cn.zip". The tests only check that the entry file exists after
            // unpacking.
            zip.write(archive.getName().getBytes());
        }
    }

    /**
     * "success", or the failure that the listener got.
     */
    static String fetch(Consumer<FetchResourceListener> call) throws Exception {
        // The future takes the first callback's outcome, whether the listener runs on this thread
        // or another. Any later complete call is ignored.
        CompletableFuture<String> result = new CompletableFuture<>();
        call.accept(new FetchResourceListener() {
            @Override
            public void onSuccess() {
                result.complete("success");
            }

            @Override
            public void onFailed(String error) {
                result.complete(error);
            }
        });
        // If neither callback arrives within 20 seconds, get throws TimeoutException and fails the
        // test instead of hanging it.
        return result.get(20, TimeUnit.SECONDS);
    }

    private static boolean checkUpdate(Consumer<CheckResouceUpdateListener> call) throws Exception {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        // result::complete fits CheckResouceUpdateListener because onCheckResult is its single
        // method; the boolean is boxed into the future.
        call.accept(result::complete);
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void fetchResourceUnpacksTheMissingModelsThatGetResourcePathNames() throws Exception {
        manager.setTtsLanguage(new String[]{"ZH_CN"});
        manager.setTtsVoiceType(new String[]{"teacher"});
        serve("aispeech_tts_zh-cn", "base.dat");
        serve("aispeech_tts_teacher", "voice.dat");
        // fetchResource downloads every model for the configured language and voice, so both
        // archives must be served before this call.
        assertEquals("success", fetch(manager::fetchResource));

        // The expected paths are built from the canonical model folder. On a temporary folder
        // reached through a symbolic link, the plain path would not match what the manager
        // reports.
        String root = models.getCanonicalPath() + File.separator;
        assertTrue(new File(root + "aispeech_tts_teacher/voice.dat").isFile());
        // The JSON has "base" as a string holding the language model's folder, and "voice" as an
        // array of one-key objects that map a voice type to its folder.
        JsonObject paths = JsonParser.parseString(manager.getResourcePath()).getAsJsonObject();
        assertEquals(root + "aispeech_tts_zh-cn", paths.get("base").getAsString());
        assertEquals(root + "aispeech_tts_teacher",
                paths.getAsJsonArray("voice").get(0).getAsJsonObject().get("teacher").getAsString());
    }

    @Test
    public void aNameTheServerLacksReachesOnFailed() throws Exception {
        String failure = fetch(listener -> manager.fetchResourceByName("aispeech_tts_absent", listener));
        // The failure text is passed as the assertion message, so a mismatch shows what the
        // listener actually received.
        assertTrue(failure, failure.contains("aispeech_tts_absent") && failure.contains("404"));
    }

    @Test
    public void checksReportMissingModelsAndUnpackCachedOnes() throws Exception {
        manager.setTtsLanguage(new String[]{"EN_US"});
        manager.setTtsVoiceType(new String[]{"narrator"});
        serve("aispeech_tts_en-us", "base.dat");
        // Only the language model is fetched, so the narrator voice is never downloaded in this
        // first half.
        assertEquals("success", fetch(listener -> manager.fetchResourceByName("aispeech_tts_en-us", listener)));
        File base = new File(models, "aispeech_tts_en-us/base.dat");
        // Deleting the unpacked file and its folder leaves only the downloaded archive. That lets
        // the next step show unpacking from that archive.
        assertTrue(base.delete() && base.getParentFile().delete());

        // The check returns false because the voice is missing. It still unpacks the language
        // model again and records what is missing, which the next two assertions confirm.
        assertFalse(manager.checkResourceDownload());
        assertTrue(base.isFile());
        // Only the narrator voice is listed, so the re-unpacked language model no longer counts as
        // missing.
        assertEquals(Arrays.asList("aispeech_tts_narrator"), manager.missingModels);
        // true means an update is needed, which matches the narrator being missing.
        assertTrue(checkUpdate(manager::checkResourceUpdate));

        serve("aispeech_tts_narrator", "voice.dat");
        assertEquals("success", fetch(manager::fetchResource));
        // With every configured model now fetched, both the all-model check and the one-model
        // check report that no update is needed.
        assertFalse(checkUpdate(manager::checkResourceUpdate));
        assertFalse(checkUpdate(listener -> manager.checkResourceUpdate("aispeech_tts_narrator", listener)));
        assertTrue(manager.checkResourceDownload("aispeech_tts_narrator"));
    }

    @Test
    public void extractResourceReplacesTheModelFromItsCachedArchive() throws Exception {
        manager.setTtsLanguage(new String[]{"JA_JP"});
        // Before any archive has been fetched for JA_JP, extracting fails instead of throwing.
        assertFalse(manager.extractResource("JA_JP"));
        serve("aispeech_tts_ja-jp", "base.dat");
        assertEquals("success", fetch(listener -> manager.fetchResourceByName("aispeech_tts_ja-jp", listener)));
        File stale = new File(models, "aispeech_tts_ja-jp/stale.dat");
        // A stray file in the model folder tests whether extraction replaces the folder or merges
        // into it.
        assertTrue(stale.createNewFile());

        assertTrue(manager.extractResource("JA_JP"));
        // The stray file is gone, so extraction rebuilds the folder from the archive instead of
        // unpacking on top of it.
        assertFalse(stale.exists());
        assertTrue(new File(manager.getResourcePath("aispeech_tts_ja-jp"), "base.dat").isFile());
    }

    @Test
    public void languageNamesMapToModelNames() {
        // The assertion shows the mapping. "zh_CN" becomes aispeech_tts_zh-cn, "en-US_ab-CD"
        // becomes aispeech_tts_en-us_ab-cd, and " JA_JP" becomes aispeech_tts_ja-jp. "CN_EN" and
        // "123" are dropped. Because the list equals exactly these three, earlier tests' languages
        // are replaced, not kept.
        manager.setTtsLanguage(new String[]{"CN_EN", "zh_CN", "en-US_ab-CD", "123", " JA_JP"});
        assertEquals(Arrays.asList("aispeech_tts_zh-cn", "aispeech_tts_en-us_ab-cd", "aispeech_tts_ja-jp"), manager.ttsLanguages);
    }

    @Test
    public void callsBeforeInitWarnAndFailWithoutCrashing() throws Exception {
        // The config is saved so that the finally block can restore it. Otherwise every later test
        // would run with the null config set here.
        EngineConfig config = EngineManager.getConfig();
        EngineManager.init(null);
        try {
            // A new instance, not getInstance, so this manager has never had initResourceManager
            // called on it.
            SpeechResourceManagerImpl fresh = new SpeechResourceManagerImpl();
            fresh.setTtsLanguage(new String[]{"ZH_CN"});
            fresh.setTtsVoiceType(new String[]{"teacher"});
            assertFalse(fresh.extractResource("ZH_CN"));
            // Without init, the update check still calls its listener, with false, instead of
            // throwing or never answering.
            assertFalse(checkUpdate(listener -> fresh.checkResourceUpdate("aispeech_tts_zh-cn", listener)));
        } finally {
            EngineManager.init(config);
        }
    }

    @Test
    public void anEntryThatWouldLandOutsideTheModelFolderIsRefused() throws Exception {
        // The entry "../escaped.dat" would resolve to models/escaped.dat, one level above the
        // model's own folder models/aispeech_tts_escape.
        serve("aispeech_tts_escape", "../escaped.dat");
        String failure = fetch(listener -> manager.fetchResourceByName("aispeech_tts_escape", listener));
        // The refusal comes back through onFailed with this exact text, and nothing is written
        // above the model folder.
        assertEquals("Failed to unzip models.", failure);
        assertFalse(new File(models, "escaped.dat").exists());
    }
}
