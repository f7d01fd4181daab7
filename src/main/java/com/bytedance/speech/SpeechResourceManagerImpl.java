/*
 * Manages on-device speech models. It sets up the engine once, maps requested language and voice
 * names to prefixed resource names, asks a resource registry to fetch archives, and unpacks each
 * cached archive into its own folder under a model root. initResourceManager must run first,
 * because it creates the language, voice and missing lists that the check, fetch and path methods
 * read. The missing list is shared with the check tasks, which refill it after each registry
 * fetch, and fetchResource downloads only what that list names.
 */
package com.bytedance.speech;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.bytedance.speech.speechengine.SpeechResourceManager;
import com.bytedance.speech.speechengine.log_tracker.SpeechLogTracker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SpeechResourceManagerImpl implements SpeechResourceManager {
    /**
     * Shared instance returned by getInstance; the constructor is still public, so other instances
     * with their own lists can exist.
     */
    public static final SpeechResourceManagerImpl INSTANCE = new SpeechResourceManagerImpl();
    /**
     * Resource id passed to every registry lookup and fetch in this class.
     */
    public final int resourceId = 2667;

    // Model list
    public List<String> ttsVoiceTypes;
    /**
     * Prefixed language resource names built by setTtsLanguage; null until initResourceManager
     * gets past its early return.
     */
    public List<String> ttsLanguages;
    /**
     * Names found unavailable by the checks. They persist across calls, are pruned to the
     * requested names by the no-argument checks, and are cleared by fetchResource after a fully
     * successful download.
     */
    public List<String> missingModels;

    // Init configs
    public String engineName = "";
    public String deviceId = "";
    public String appId = "";
    public String appVersion = "";
    /**
     * Canonical model root set by initResourceManager; each model unpacks into a subfolder named
     * after its resource name.
     */
    public String modelDir;
    public boolean useOnlineModel = true;

    // stats
    public SpeechLogTracker tracker = SpeechLogTracker.getInstance();

    // Default version
    public final Map<String, String> defaultVersions = new HashMap<String, String>() {
        {
            // Version sent as sdkVersion, looked up by engine name; the "tts" entry is also the
            // fallback for names with no entry.
            put("tts", "1.1.7");
            put("asr", "1.0.3");
        }
    };

    /**
     * Used by both language and voice names; getResourcePath() strips it to form each voice key.
     */
    public final String voicePrefix = "aispeech_tts_";

    public static SpeechResourceManagerImpl getInstance() {
        return INSTANCE;
    }

    public SpeechResourceManagerImpl() {
    }

    /**
     * Converts a language code to a resource name. The first match of two letter runs joined by
     * "-" or "_" gets its separator changed to "-". Any text after that match is kept, text before
     * it is dropped, and both parts are lowercased. Example: "EN_US_X-Y" matches "EN_US", which
     * becomes "en-us", plus the suffix "_x-y", giving "aispeech_tts_en-us_x-y". Returns "" when
     * nothing matches, and callers treat that as invalid.
     */
    private String toLanguageResourceName(String lang) {
        tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_DEBUG, "z2", "Origin language name: " + lang);
        // The legacy code "CN_EN" is rewritten to "ZH_CN", so it yields "aispeech_tts_zh-cn".
        if (Objects.equals(lang, "CN_EN")) {
            tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_DEBUG, "z2", "Replace legacy language name.");
            lang = "ZH_CN";
        }

        String exp = "([a-zA-Z]+(-|_)[a-zA-Z]+)(_[a-zA-Z]+-[a-zA-Z]+)*";
        Pattern pattern = Pattern.compile(exp);
        Matcher matcher = pattern.matcher(lang);
        if (!matcher.find()) {
            Log.w(SpeechResourceManagerImpl.class.getName(), "language name is not valid: " + lang);
            return "";
        }

        String g1 = matcher.group(1).replaceAll("_", "-");
        int g1Size = g1.length();
        // The suffix is cut from the original string, so any trailing text past the optional
        // groups is kept as well.
        String suffix = lang.substring(matcher.start(1) + g1Size);

        return voicePrefix + g1.toLowerCase() + suffix.toLowerCase();
    }

    /**
     * Voice names keep their case and only gain the prefix, e.g. "female1" becomes
     * "aispeech_tts_female1".
     */
    private String toVoiceResourceName(String voice) {
        return voicePrefix + voice;
    }

    /**
     * Sets the model root first, even on a repeat call. It then returns early if the engine is
     * already up, so the lists, tracker identity and engine config from the first call stay in
     * effect. Otherwise it builds the engine config and returns whether the engine reports itself
     * initialized afterwards.
     */
    @Override
    public boolean initResourceManager(Context context, String deviceId, String appId, String appVersion, boolean useOnline, String modelDir) {
        try {
            // The canonical form matters because unzipArchive compares each entry's canonical path
            // against a folder built from this root.
            this.modelDir = new File(modelDir).getCanonicalPath();
        } catch (IOException e) {
            this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_ERROR, "z2", "Speech Models root directory should be created in advance.");
            return false;
        }
        if (EngineManager.isInitialized()) {
            this.tracker.log("z2", "ResourceManager already have been initialized.");
            return true;
        }

        this.tracker = SpeechLogTracker.getInstance();
        this.tracker.setAppId(appId);
        this.tracker.setDeviceId(deviceId);
        this.tracker.setContext(context);

        String defaultVersion = this.defaultVersions.get("tts");
        // Example: engineName "asr" sends "1.0.3", while the default empty name has no entry and
        // falls back to the "tts" value "1.1.7".
        String ttsVersion = this.defaultVersions.containsKey(engineName) ? this.defaultVersions.get(engineName) : defaultVersion;

        // These lists are created only here, so any earlier call that reads them meets null.
        this.ttsVoiceTypes = new ArrayList<>();
        this.ttsLanguages = new ArrayList<>();
        this.missingModels = new ArrayList<>();

        EngineConfig engineConfig = new EngineConfig.Builder()
                .host("https://effects.example")
                .context(context)
                .accessKey("")
                .channel("test")
                .sdkVersion(ttsVersion)
                .platform("android")
                .deviceType(Build.MODEL)
                .deviceId(deviceId)
                .appId(appId)
                .environment((useOnline ? EngineConfig.EnvironmentType.ONLINE : EngineConfig.EnvironmentType.TEST))
                .appVersion(appVersion)
                .workDir(context.getFilesDir().getAbsolutePath())
                .headerProvider(new EngineConfig.HeaderProvider() {
                    @Override
                    public Map<String, String> getHeaders() {
                        // A new map is built on each call, giving every request an sa_app_id
                        // header taken from this call's appId argument.
                        Map<String, String> headers = new HashMap<>();
                        headers.put("sa_app_id", appId);
                        return headers;
                    }
                })
                .networkClient(new RequestExecutor(new DefaultRequestClient()))
                .configProvider(new DefaultConfigProvider())
                .executor(new ManagedExecutor() {
                    // A single worker thread, so submitted engine tasks run one at a time in
                    // submission order.
                    public final ExecutorService executor = Executors.newSingleThreadExecutor();

                    @Override
                    public void shutdown() {
                        executor.shutdown();
                    }

                    @Override
                    public void execute(Runnable runnable) {
                        executor.execute(runnable);
                    }
                })
                .retryCount(3)
                .archiveType(ArchiveType.ORIGIN)
                .build();
        EngineManager.init(engineConfig);

        return EngineManager.isInitialized();
    }

    /**
     * Uses the values stored by the setters, so setDeviceId, setAppId, setAppVersion,
     * setUseOnlineModel and setEngineName must be called before this.
     */
    @Override
    public boolean initResourceManager(Context context, String path) {
        return initResourceManager(context, deviceId, appId, appVersion, useOnlineModel, path);
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public void setAppVersion(String version) {
        this.appVersion = version;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void setEngineName(String name) {
        this.engineName = name;
    }

    @Override
    public void setTtsLanguage(String[] languages) {
        // Both list setters require the lists from a prior init; otherwise the call is only logged
        // and the list keeps its old contents.
        if (!EngineManager.isInitialized() || this.ttsLanguages == null) {
            this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_WARN, "z2", "Invoke initResourceManager before set the language.");
        } else {
            // Replaces the whole set rather than adding to it. Names that convert to "" are
            // skipped, and names that convert to the same result (e.g. "CN_EN" and "ZH_CN") are
            // stored once.
            this.ttsLanguages.clear();
            for (String language : languages) {
                String rn = toLanguageResourceName(language);
                if (!rn.isEmpty() && !this.ttsLanguages.contains(rn)) {
                    this.ttsLanguages.add(rn);
                }
            }
        }
    }

    @Override
    public void setTtsVoiceType(String[] types) {
        if (!EngineManager.isInitialized() || this.ttsVoiceTypes == null) {
            this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_WARN, "z2", "Invoke initResourceManager before set voice types.");
        } else {
            // Same replace-and-dedupe rule as languages, but every type is kept because prefixing
            // cannot produce an empty name.
            this.ttsVoiceTypes.clear();
            for (String type : types) {
                String rn = toVoiceResourceName(type);
                if (!this.ttsVoiceTypes.contains(rn)) {
                    this.ttsVoiceTypes.add(rn);
                }
            }
        }
    }

    @Override
    public void setUseOnlineModel(boolean useOnlineModel) {
        this.useOnlineModel = useOnlineModel;
    }

    /**
     * Plain string join: it neither checks that the folder exists nor adds the prefix, so callers
     * pass the full resource name.
     */
    @Override
    public String getResourcePath(String model) {
        return this.modelDir + File.separator + model;
    }

    /**
     * Returns the text after the first "://", or "" when there is none. An empty path then fails
     * to open in unzipArchive, so the model counts as not unpacked.
     */
    private String stripUrlScheme(final String url) {
        int index = url.indexOf("://");
        if (index < 0) {
            return "";
        }
        return url.substring(index + 3);
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be deleted, which can leave a
     * partly removed tree. A null or absent path counts as success.
     */
    private boolean deleteFileTree(File dir) {
        if (dir != null && dir.exists()) {
            if (dir.isDirectory()) {
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (!deleteFileTree(child)) {
                            return false;
                        }
                    }
                }
            }
            return dir.delete();
        }

        return true;
    }

    /**
     * Streams each entry into dst, creating folders as needed. It returns true only when every
     * entry was handled: any break leaves entry non-null, and a caught exception skips the success
     * assignment. An archive with no entries succeeds without creating dst. Files written before a
     * failure are left in place.
     */
    private boolean unzipArchive(File src, File dst) {
        boolean success = false;
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(src)));
            ZipEntry entry;
            byte[] buffer = new byte[8 * 1024];
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dst, entry.getName());
                // Canonicalizing resolves ".." parts, so the check that follows sees where a name
                // like "../x" would really land.
                String canonicalPath = target.getCanonicalPath();
                // Reject entries that would be written outside the destination directory.
                if (!canonicalPath.equals(dst.getPath()) && !canonicalPath.startsWith(dst.getPath() + File.separator)) {
                    this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_ERROR, getClass().getSimpleName(), "Failed to mach path: " + canonicalPath + " with: " + dst.getPath());
                    break;
                }
                // A file entry needs its parent folder, while a directory entry is its own target;
                // either is created with mkdirs when absent.
                File dir = entry.isDirectory() ? target : target.getParentFile();
                if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                    String absolutePath = dir == null ? "" : dir.getAbsolutePath();
                    this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_ERROR, getClass().getSimpleName(), "Failed to ensure directory: " + absolutePath);
                    break;
                }
                if (entry.isDirectory()) {
                    continue;
                }
                FileOutputStream fos = new FileOutputStream(target);
                try {
                    int count;
                    // ZipInputStream returns -1 at the end of the current entry, so this copies
                    // one file, and the outer loop then advances to the next entry.
                    while ((count = zip.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                } catch (FileNotFoundException e) {
                    break;
                } finally {
                    fos.close();
                }
            }

            success = (entry == null);
        } catch (FileNotFoundException e) {
            // Extraction failed; the status stays false.
        } catch (IOException e) {
        } catch (NullPointerException e) {
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                    this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_ERROR, "z2", "Failed to close ZipInputStream.");
                }
            }
        }
        this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_DEBUG, "z2", "Decompress model status: " + success);
        return success;
    }

    /**
     * Chooses which name to unpack: the language form first, then the voice form, else the raw
     * name. It then deletes any existing folder and unpacks afresh, unlike
     * checkResourceDownload(model), which keeps an existing folder.
     */
    @Override
    public boolean extractResource(String resourceName) {
        this.tracker.log("z2", "Resource name: " + resourceName);
        if (!EngineManager.isInitialized()) {
            return false;
        }
        String voiceModelName = toVoiceResourceName(resourceName);
        String languageModelName = toLanguageResourceName(resourceName);

        String modelName = resourceName;
        if (this.ttsLanguages.contains(languageModelName)) {
            modelName = languageModelName;
        } else if (this.ttsVoiceTypes.contains(voiceModelName)) {
            modelName = voiceModelName;
        }
        this.tracker.log("z2", "Extract model name: " + modelName);

        String archiveUrl = ResourceRegistry.Companion.getInstance().getModelUri(resourceId, modelName);
        // Two fixed URIs mark a model the registry lacks or whose checksum failed; both are
        // handled like null.
        if (archiveUrl == null || archiveUrl.equals("asset://not_found") || archiveUrl.equals("asset://md5_error")) {
            this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_ERROR, "z2", "Failed to find valid model under: " + archiveUrl);
            return false;
        }
        String archivePath = stripUrlScheme(archiveUrl);
        String modelPath = this.modelDir + File.separator + modelName;

        // The old folder is removed first, so files absent from the new archive do not linger
        // beside the new ones.
        if (!deleteFileTree(new File(modelPath))) {
            this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_ERROR, "z2", "Failed to clear old models.");
            return false;
        }

        if (!unzipArchive(new File(archivePath), new File(modelPath))) {
            this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_ERROR, "z2", "Unarchive mode " + modelName + " failed!");
            return false;
        }

        return true;
    }

    /**
     * Checks one model by its exact resource name and unpacks its cached archive only when the
     * target folder is missing. An existing folder counts as present without any check of its
     * contents.
     */
    @Override
    public boolean checkResourceDownload(String model) {
        this.tracker.log("z2", "checkresourcedownload: " + model);

        if (!EngineManager.isInitialized()) {
            return false;
        }

        // Check if the model has been downloaded.
        String modelCache = ResourceRegistry.Companion.getInstance().getModelUri(resourceId, model);
        if (modelCache == null || modelCache.equals("asset://not_found") || modelCache.equals("asset://md5_error")) {
            this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_ERROR, "z2", "Failed to find valid model under: " + modelCache);
            return false;
        }

        // Unzip resources if they are not exist
        File dst = new File(this.modelDir, model);
        if (!dst.exists()) {
            String archivePath = stripUrlScheme(modelCache);
            if (!unzipArchive(new File(archivePath), dst)) {
                this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_ERROR, "z2", "Unarchive mode " + model + " failed!");
                return false;
            }
        }

        return true;
    }

    @Override
    public void checkResourceUpdate(String model, CheckResouceUpdateListener listener) {
        checkModelUpdates(new String[]{model}, listener);
    }

    /**
     * Both update checks go through here. The registry fetch uses a fixed one-element list rather
     * than models, and the callback then checks the requested models locally. When the engine is
     * not ready, the listener gets false at once on the caller's thread.
     */
    private void checkModelUpdates(String[] models, CheckResouceUpdateListener listener) {
        if (!EngineManager.isInitialized()) {
            this.tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_ERROR, "z2", "Resource manager has not initialized.");
            listener.onCheckResult(false);
            return;
        }

        String[] checkingList = new String[]{"123189327619287461290782431488372412983472149837214"};
        ResourceRegistry.Companion.getInstance().fetchModels(resourceId, checkingList, new ModelCheckCallback(this, models, listener));
    }

    /**
     * The requested set is languages plus voices. Pruning first stops the missing list from
     * reporting models that are no longer asked for.
     */
    @Override
    public void checkResourceUpdate(CheckResouceUpdateListener listener) {
        List<String> models = new ArrayList<>(this.ttsLanguages);
        models.addAll(this.ttsVoiceTypes);
        // Drop missing entries that are no longer requested.
        this.missingModels.retainAll(models);
        checkModelUpdates(models.toArray(new String[models.size()]), listener);
    }

    /**
     * Runs synchronously and may unpack archives on the calling thread. Returns true only when
     * every requested model is available, leaving the rest in the missing list for fetchResource.
     * Example: languages [a] and voices [b, c] with only b unavailable leaves missing = [b] and
     * returns false.
     */
    @Override
    public boolean checkResourceDownload() {
        List<String> models = new ArrayList<>(this.ttsLanguages);
        models.addAll(this.ttsVoiceTypes);
        // Drop missing entries that are no longer requested.
        this.missingModels.retainAll(models);

        for (String model : models) {
            if (!checkResourceDownload(model) && !this.missingModels.contains(model)) {
                this.missingModels.add(model);
            }
        }

        return this.missingModels.isEmpty();
    }

    /**
     * Fetches the given names, then on success unpacks each on an AsyncTask thread. It stops at
     * the first failure with a single message, and models handled before that stay replaced. On
     * success or extraction failure the listener is called from that background thread; on a fetch
     * failure it gets the registry's error message.
     */
    private void downloadModels(String[] models, FetchResourceListener listener) {
        this.tracker.log("z2", "There are " + models.length + " models need to be download. ");

        if (!EngineManager.isInitialized()) {
            listener.onFailed("Resource manager has not initialized.");
            return;
        }
        ResourceRegistry.Companion.getInstance().fetchModels(resourceId, models, new ModelDownloadCallback<String[]>() {
            @Override
            public void onFailed(String[] data, DownloadError error) {
                tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_ERROR, "", "Failed download all modles!");
                listener.onFailed(error.getErrorMessage());
            }

            @Override
            public void onSuccess(String[] data) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = true;
                        String failedMessage = "";
                        for (String model : models) {
                            tracker.log("", "Download model: " + model + " Path: " + modelDir);

                            String modelCache = ResourceRegistry.Companion.getInstance().getModelUri(resourceId, model);
                            if (modelCache == null || modelCache.equals("asset://not_found") || modelCache.equals("asset://md5_error")) {
                                success = false;
                                failedMessage = "Failed to find valid model.";
                                break;
                            }
                            String archivePath = stripUrlScheme(modelCache);
                            String modelPath = modelDir + File.separator + model;

                            if (!deleteFileTree(new File(modelPath))) {
                                success = false;
                                failedMessage = "Failed to clear old models.";
                                break;
                            }

                            if (!unzipArchive(new File(archivePath), new File(modelPath))) {
                                success = false;
                                failedMessage = "Failed to unzip models.";
                                tracker.log(SpeechLogTracker.LogLevel.TRACKER_LOG_LEVEL_ERROR, "", "Unarchive mode " + model + " failed!");
                                break;
                            }
                        }
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed(failedMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks first and reports success at once when everything is present. Otherwise it downloads
     * only the missing names, and clears the missing list only after that download fully succeeds.
     */
    @Override
    public void fetchResource(FetchResourceListener listener) {
        boolean allDownloaded = checkResourceDownload();
        if (allDownloaded) {
            listener.onSuccess();
            return;
        }
        String[] missing = this.missingModels.toArray(new String[this.missingModels.size()]);
        downloadModels(missing, new FetchResourceListener() {
            @Override
            public void onFailed(String error) {
                listener.onFailed(error);
            }

            @Override
            public void onSuccess() {
                missingModels.clear();
                listener.onSuccess();
            }
        });
    }

    /**
     * Downloads one name exactly as given, with no prefixing, and leaves the missing list
     * untouched.
     */
    @Override
    public void fetchResourceByName(String resourceName, FetchResourceListener listener) {
        downloadModels(new String[]{resourceName}, listener);
    }

    /**
     * Builds JSON such as
     * {"base":"/m/aispeech_tts_zh-cn","voice":[{"female1":"/m/aispeech_tts_female1"}]} for model
     * root "/m". The base entry uses the first language, so at least one language must be set, and
     * its path is not checked. Voices appear only if their folder exists, keyed by their name
     * without the prefix.
     */
    @Override
    public String getResourcePath() {
        JsonObject modelMap = new JsonObject();
        modelMap.addProperty("base", getResourcePath(this.ttsLanguages.get(0)));
        JsonArray voices = new JsonArray();
        for (String voice : this.ttsVoiceTypes) {
            File path = new File(this.modelDir, voice);
            if (path.exists()) {
                String name = voice.substring(this.voicePrefix.length());
                JsonObject mapping = new JsonObject();
                mapping.addProperty(name, path.getAbsolutePath());
                voices.add(mapping);
            }
        }
        modelMap.add("voice", voices);
        Gson gson = new Gson();
        return gson.toJson(modelMap);
    }
}
