/*
 * Bridges a Capacitor web layer to an on-device text-to-speech engine. `load` sets up the engine
 * and an audio-focus listener once. JS then calls `prepareConnection`, `startSynthesis` and
 * `stopPlaying`, each of which sends numeric directives to the engine. The engine reports back
 * through `onSpeechMessage`, which updates the shared flags, feeds audio to the stream player,
 * takes and releases audio focus, and emits the "playbackStarted", "playbackStopped",
 * "playbackFinished" and "error" events to JS. `mEngineInited` gates the JS calls,
 * `mEngineStarted` follows the engine's start and stop callbacks, and `mPlaybackNowAuthorized`
 * links a focus loss to a later resume.
 */
package cc.dortelor.teach

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.speech.speechengine.SpeechEngine.SpeechListener
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.getcapacitor.annotation.Permission
import org.json.JSONException
import org.json.JSONObject

/**
 * Inside `TtsPlugin` the private `TAG` property takes priority over this top-level constant, so
 * logs from the class are tagged "TtsPlugin".
 */
const val TAG = "TTSPlugin"

@CapacitorPlugin(
    name = "TtsPlugin",
    permissions = [
        Permission(
            alias = "storage", strings = [
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ]
        )
    ]
)
/**
 * Registered with the engine through `setListener(this)` in `initEngine`, so `onSpeechMessage`
 * receives callbacks only if initialization succeeded.
 */
class TtsPlugin : Plugin(), SpeechListener {
    private var mAudioManager: AudioManager? = null
    private var mAFChangeListener: OnAudioFocusChangeListener? = null
    private var mStreamPlayer: SpeechStreamPlayer? = null
    private var mSpeechEngine: SpeechEngine? = null
    /**
     * Set only after `initEngine` returns 0 and never reset; `prepareConnection` and
     * `startSynthesis` reject while it is false.
     */
    private var mEngineInited = false
    /**
     * Driven only by the engine's start and stop callbacks, not by `startEngine` returning, so
     * `stopPlaying` can reject right after a successful `startSynthesis` until the start callback
     * arrives.
     */
    private var mEngineStarted = false
    private var mPlayerPaused = false
    private var mEngineErrorOccurred = false
    /**
     * True when focus was granted or a transient loss hit a running engine; an `AUDIOFOCUS_GAIN`
     * event resumes playback only while it is true.
     */
    private var mPlaybackNowAuthorized = false
    private val TAG = "TtsPlugin"

    /**
     * The engine is set up before the audio manager, and the audio manager is set up even when
     * engine initialization fails.
     */
    override fun load() {
        super.load()
        initEngine()
        initAudioManager()
    }

    /**
     * Options from `configInitParams` must be applied between `createEngine` and `initEngine`. On
     * failure the method returns before the listener is attached, so no callbacks arrive and every
     * gated JS call rejects.
     */
    private fun initEngine() {
        // 创建 SpeechEngine 引擎单例
        SpeechEngineGenerator.PrepareEnvironment(
            context.applicationContext,
            activity.application
        )
        mSpeechEngine = SpeechEngineGenerator.getInstance()
        mSpeechEngine?.createEngine()

        // 配置初始化参数
        configInitParams()
        val init_result = mSpeechEngine?.initEngine()
        // A null result means there is no engine instance, and any non-zero code counts as
        // failure; both leave `mEngineInited` false.
        if (init_result == null || init_result != 0) {
            Log.e(TAG, "初始化失败，返回值: $init_result")
            return
        }
        Log.i(TAG, "设置消息监听")
        mSpeechEngine?.setListener(this)
        mEngineInited = true
    }

    private fun initAudioManager() {
        mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Only gain, permanent loss and transient loss are handled; other focus changes, such as
        // can-duck losses, are ignored.
        mAFChangeListener = OnAudioFocusChangeListener { focus ->
            when (focus) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    Log.d(
                        TAG,
                        "onAudioFocusChange: AUDIOFOCUS_GAIN, $mPlaybackNowAuthorized"
                    )
                    // The flag is cleared before resuming, so a second gain event does not resume
                    // again. Example: engine started, then a transient loss sets the flag true and
                    // pauses; the next gain sets it false and resumes.
                    if (mPlaybackNowAuthorized) {
                        mPlaybackNowAuthorized = false
                        resumePlayback()
                    }
                }

                AudioManager.AUDIOFOCUS_LOSS -> {
                    Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS")
                    // A permanent loss pauses without arming a resume, so playback stays paused
                    // even if focus returns.
                    mPlaybackNowAuthorized = false
                    pausePlayback()
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT")
                    // Arms a resume only when the engine was running at the moment of the loss.
                    mPlaybackNowAuthorized = mEngineStarted
                    pausePlayback()
                }
            }
        }
    }

    private fun configInitParams() {
        // 公共参数
        mSpeechEngine?.setOptionString("engine_name", "tts")
        mSpeechEngine?.setOptionInt("tts_work_mode", 1024)
        mSpeechEngine?.setOptionString("debug_path", context.cacheDir.absolutePath)
        mSpeechEngine?.setOptionString("log_level", "DEBUG")
        mSpeechEngine?.setOptionString("uid", "YOUR USER ID")
        mSpeechEngine?.setOptionString("device_id", "YOUR DEVICE ID")
        mSpeechEngine?.setOptionBoolean("tts_enable_dump", false)
        mSpeechEngine?.setOptionString("tts_audio_path", context.cacheDir.absolutePath)

        // 对接 player 相关高级功能
        mSpeechEngine?.setOptionBoolean("player_disable_reuse", false)
        // Uses the same stream that `AcquireAudioFocus` requests focus for.
        mSpeechEngine?.setOptionInt("audio_stream_type", AudioManager.STREAM_MUSIC)
        mSpeechEngine?.setOptionInt("tts_rate", 24000)
        mSpeechEngine?.setOptionInt("audio_fadeout_duration", 0)

        // 合成相关的一些必须参数，需要传入自己申请的账号信息
        mSpeechEngine?.setOptionString("appid", "YOUR_APP_ID")
        mSpeechEngine?.setOptionString("token", "Bearer;YOUR_ACCESS_TOKEN")
        mSpeechEngine?.setOptionString("tts_address", "wss://openspeech.bytedance.com")
        mSpeechEngine?.setOptionString("tts_uri", "/api/v1/tts/ws_binary")
        mSpeechEngine?.setOptionString("tts_cluster", "volcano_tts")

        // 压缩率指定
        mSpeechEngine?.setOptionInt("tts_compression_rate", 10)
    }

    /**
     * Per-request options, set again before every `startEngine`, so each synthesis overwrites the
     * previous text, voice, type and speed. `voice` fills both voice options; a null `type`
     * becomes "plain". Volume and pitch stay fixed at 1.0.
     */
    private fun configStartTtsParams(text: String, voice: String, type: String?, speed: Double = 1.0) {
        // 合成初始化配置参数
        mSpeechEngine?.setOptionString("tts_scenario", "normal")
        mSpeechEngine?.setOptionString("tts_text", text)
        mSpeechEngine?.setOptionString("tts_text_type", type ?: "plain")
        mSpeechEngine?.setOptionDouble("tts_speed_ratio", speed)
        mSpeechEngine?.setOptionDouble("tts_volume_ratio", 1.0)
        mSpeechEngine?.setOptionDouble("tts_pitch_ratio", 1.0)
        mSpeechEngine?.setOptionInt("tts_silence_duration", 0)
        mSpeechEngine?.setOptionBoolean("tts_enable_player", true)

        mSpeechEngine?.setOptionInt("tts_data_callback_mode", 2)
        mSpeechEngine?.setOptionString("tts_voice_online", voice)
        mSpeechEngine?.setOptionString("tts_voice_type_online", voice)
        mSpeechEngine?.setOptionBoolean("tts_enable_cache", false)
        mSpeechEngine?.setOptionString("tts_language_online", "")
        mSpeechEngine?.setOptionBoolean("tts_with_intent", false)
        mSpeechEngine?.setOptionString("tts_emotion", "chat")

        mSpeechEngine?.setOptionInt("tts_with_frontend", 0)
        mSpeechEngine?.setOptionBoolean("tts_use_voiceclone", false)
        mSpeechEngine?.setOptionString("tts_backend_cluster", "")
    }

    /**
     * Resolves whenever the engine is initialized, even if the connection directive fails, because
     * `createConnection` only logs its result.
     */
    @PluginMethod
    fun prepareConnection(call: PluginCall) {
        if (mEngineInited) {
            createConnection()
            call.resolve()
        } else {
            call.reject("Engine not initialized")
        }
    }

    /**
     * Resolving means the engine accepted the start directives; playback progress and completion
     * reach JS only through events. Defaults: voice "BV406_V2_streaming", type "plain", speed 1.0.
     */
    @PluginMethod
    fun startSynthesis(call: PluginCall) {
        if (!mEngineInited) {
            call.reject("Engine not initialized or already started")
            return
        }

        // A missing, empty or whitespace-only text such as "   " is rejected before any engine
        // option is changed.
        val text = call.getString("text", "")
        if (text.isNullOrBlank()) {
            call.reject("Text is required")
            return
        }

        val voice = call.getString("voice", "BV406_V2_streaming")
        val type = call.getString("type", "plain")
        val speed = call.getDouble("speed", 1.0)

        if (text.isNotEmpty()) {
            configStartTtsParams(text, voice!!, type!!, speed!!)
            // Returns right after rejecting so the call is not also resolved.
            try {
                startEngine()
            } catch (e: Exception) {
                call.reject(e.message, e)
                return
            }
            call.resolve()
        } else {
            call.reject("Text is required")
        }
    }

    /**
     * Only pauses the player and engine playback; no stop directive is sent and `mEngineStarted`
     * stays true.
     */
    @PluginMethod
    fun stopPlaying(call: PluginCall) {
        if (mEngineStarted) {
            pausePlayback()
            call.resolve()
        } else {
            call.reject("Engine not started")
        }
    }

    private fun createConnection() {
        // 触发提前建连
        Log.i(TAG, "触发提前建连")
        Log.i(TAG, "Directive: DIRECTIVE_CREATE_CONNECTION")
        // The result is only logged, so callers cannot tell whether the early connection was made.
        val connectionResult = mSpeechEngine?.sendDirective(
            1700,
            ""
        )
        if (connectionResult == null || connectionResult != 0) {
            Log.e(TAG, "在线合成提前建连失败: $connectionResult")
        } else {
            Log.e(TAG, "在线合成提前建连成功 $connectionResult")
        }
    }

    @Throws(Exception::class)
    private fun startEngine() {
        Log.i(TAG, "关闭引擎（同步）")
        Log.i(TAG, "Directive: DIRECTIVE_SYNC_STOP_ENGINE")
        // The synchronous stop ends any previous session before a new start, so a new request
        // replaces rather than queues. A failure here or at the start throws, which makes
        // startSynthesis reject.
        var engineResult = mSpeechEngine?.sendDirective(
            2001, ""
        )
        // A null result, meaning no engine instance, is treated as a failure and also throws.
        if (engineResult == null || engineResult != 0) {
            Log.e(TAG, "send directive syncstop failed, $engineResult")
            throw Exception("send directive syncstop failed, $engineResult")
        }
        Log.i(TAG, "启动引擎")
        Log.i(TAG, "Directive: DIRECTIVE_START_ENGINE")
        engineResult = mSpeechEngine?.sendDirective(
            1000,
            ""
        )
        if (engineResult == null || engineResult != 0) {
            Log.e(TAG, "发送启动引擎指令失败, $engineResult")
            throw Exception("send directive start failed, $engineResult")
        }
    }

    /**
     * The elvis default turns a missing engine into status 0, which counts as success and sets
     * `mPlayerPaused`. The stream player is paused whatever the directive returns.
     */
    private fun pausePlayback() {
        Log.i(TAG, "暂停播放")
        Log.i(TAG, "Directive: DIRECTIVE_PAUSE_PLAYER")
        val pause_status = mSpeechEngine?.sendDirective(
            1500, ""
        ) ?: 0
        mStreamPlayer?.Pause()
        if (pause_status == 0) {
            mPlayerPaused = true
        }
        Log.d(TAG, "Pause playback status:$pause_status")
    }

    /**
     * Mirrors `pausePlayback`: the stream player resumes regardless of status, and only a 0 status
     * clears `mPlayerPaused`.
     */
    private fun resumePlayback() {
        Log.i(TAG, "继续播放")
        Log.i(TAG, "Directive: DIRECTIVE_RESUME_PLAYER")
        val resume_status = mSpeechEngine?.sendDirective(
            1501, ""
        ) ?: 0
        mStreamPlayer?.Resume()
        if (resume_status == 0) {
            mPlayerPaused = false
        }
        Log.d(TAG, "Resume playback status:$resume_status")
    }

    /**
     * Message types not listed are ignored. Text payloads are decoded with `String(data)`, which
     * uses the platform default charset.
     */
    override fun onSpeechMessage(type: Int, data: ByteArray, len: Int) {
        when (type) {
            // 引擎启动
            1001 -> {
                Log.i(TAG, "Callback: 引擎启动成功: data: ${String(data)}")
                speechStart(String(data))
            }
            // 引擎关闭
            1002 -> {
                Log.i(TAG, "Callback: 引擎关闭: data: ${String(data)}")
                speechStop(String(data))
            }
            // 错误信息
            1003 -> {
                Log.e(TAG, "Callback: 错误信息: ${String(data)}")
                speechError(String(data))
            }
            // 合成开始
            1403 -> {
                Log.e(TAG, "Callback: 合成开始: ${String(data)}")
            }
            // 合成结束
            1404 -> {
                Log.e(TAG, "Callback: 合成结束: ${String(data)}")
            }
            // 音频数据
            1400 -> {
                Log.e(TAG, "Callback: 音频数据，长度 ${data.size} 字节")
                // Intermediate chunks are forwarded with `isFinal` false; only the end-of-audio
                // message marks the stream final.
                speechTtsAudioData(data, false)
            }
            // 播放开始
            1401 -> {
                Log.e(TAG, "Callback: 播放开始: ${String(data)}")
            }
            // 播放结束
            1402 -> {
                Log.e(TAG, "Callback: 播放结束: ${String(data)}")
                notifyListeners("playbackFinished", true)
            }
            // 播放进度
            1407 -> {
                Log.e(TAG, "Callback: 播放进度")
                // Progress is parsed only for logging. Missing fields produce a warning, and
                // malformed JSON is caught so the callback never throws.
                try {
                    val jsonObject = JSONObject(String(data))
                    if (jsonObject.has("reqid") && jsonObject.has("progress")) {
                        val progress = jsonObject.getDouble("progress")
                        val reqid = jsonObject.getString("reqid")
                        Log.d(TAG, "当前播放的文本对应的 reqid: $reqid, 播放进度：$progress");
                    } else {
                        Log.w(TAG, "Can't find necessary field in progress callback.")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // 音频数据结束
            1409 -> {
                Log.e(TAG, "Callback: 音频数据，长度 ${data.size} 字节")
                // The logged size is of the end message's payload, but the player receives an
                // empty final buffer and the payload itself is discarded.
                speechTtsAudioData(ByteArray(0), true)
            }
        }
    }

    /**
     * Marks the engine started and takes focus before starting the player, then tells JS with
     * {"data": true}.
     */
    private fun speechStart(data: String) {
        mEngineStarted = true
        AcquireAudioFocus()
        mStreamPlayer?.Start()
        notifyListeners("playbackStarted", true)
    }

    /**
     * The empty final feed and `WaitPlayerStop` come before focus is abandoned. Clearing
     * `mPlaybackNowAuthorized` keeps a later focus gain from resuming a finished session.
     */
    private fun speechStop(data: String) {
        mEngineStarted = false
        mStreamPlayer?.Feed(ByteArray(0), true)
        mStreamPlayer?.WaitPlayerStop()
        mPlayerPaused = false
        mAudioManager?.abandonAudioFocus(mAFChangeListener)
        mPlaybackNowAuthorized = false
        notifyListeners("playbackStopped", true)
    }

    /**
     * JS gets an "error" event only when both `err_code` and `err_msg` are present. Through the
     * wrapper it arrives as {"data": {"code": …, "message": …}}.
     */
    private fun speechError(data: String) {
        mEngineErrorOccurred = true
        try {
            val jsonObject = JSONObject(data)
            if (jsonObject.has("err_code") && jsonObject.has("err_msg")) {
                val errorCode = jsonObject.getInt("err_code")
                val errorMsg = jsonObject.getString("err_msg")
                notifyListeners("error", JSObject().put("code", errorCode).put("message", errorMsg))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun speechTtsAudioData(data: ByteArray, isFinal: Boolean) {
        mStreamPlayer?.Feed(data, isFinal)
    }

    /**
     * Both SDK branches make the same focus request. On M and above, `RECORD_AUDIO` is also
     * requested when not granted; that request is asynchronous and does not delay the focus
     * request. A delayed or null result leaves `mPlaybackNowAuthorized` unchanged.
     */
    private fun AcquireAudioFocus() {
        val result: Int?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.RECORD_AUDIO
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    0
                )
            }
            result = mAudioManager?.requestAudioFocus(
                mAFChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        } else {
            result = mAudioManager?.requestAudioFocus(
                mAFChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            mPlaybackNowAuthorized = false
        } else if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mPlaybackNowAuthorized = true
        }
    }

    /**
     * Every event from this class goes through this overload with the third argument true.
     */
    private fun notifyListeners(
        eventName: String,
        data: Any?
    ) = notifyListeners(eventName, data, true)

    /**
     * Wraps any value under the key "data", and null data yields an empty object; for example
     * ("playbackFinished", true) becomes {"data": true}. The final call binds to Capacitor's
     * `JSObject` overload, whose Boolean is its retain-until-consumed flag, so events fired with
     * no JS listener are held until one is added.
     */
    private fun notifyListeners(
        eventName: String,
        data: Any?,
        sticky: Boolean
    ) {
        val dataObj = JSObject()
        data?.let {
            dataObj.put("data", it)
        }
        notifyListeners(eventName, dataObj, sticky)
    }
}
