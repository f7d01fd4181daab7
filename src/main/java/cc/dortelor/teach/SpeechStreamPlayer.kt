/*
 * Streams 16-bit mono PCM through one AudioTrack at a time. Start makes and plays a fresh track
 * and zeroes framesFed, Feed writes chunks and counts their frames, and WaitPlayerStop polls the
 * play head against that count and then releases the track. Before Start and after the release,
 * Feed, Pause and Resume do nothing.
 */
package cc.dortelor.teach

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

/**
 * Plays a stream of 16-bit mono PCM chunks through an AudioTrack as they arrive.
 */
class SpeechStreamPlayer(private val sampleRate: Int = 24000) {
    private var track: AudioTrack? = null
    private var framesFed = 0L

    fun Start() {
        val bufferSize = AudioTrack.getMinBufferSize(
            sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        track = AudioTrack(
            AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM
        ).apply { play() }
        framesFed = 0
    }

    /**
     * The final chunk stops the track once what was written has played.
     */
    fun Feed(data: ByteArray, isFinal: Boolean) {
        val player = track ?: return
        if (data.isNotEmpty()) {
            player.write(data, 0, data.size)
            // Each 16-bit mono frame is two bytes, so a 4800-byte chunk adds 2400 frames, a tenth
            // of a second at 24000 Hz.
            framesFed += data.size / 2
        }
        if (isFinal) {
            player.stop()
        }
    }

    fun Pause() {
        track?.pause()
    }

    fun Resume() {
        track?.play()
    }

    /**
     * Blocks until every frame fed has played (or playback is paused), then releases the track.
     */
    fun WaitPlayerStop() {
        val player = track ?: return
        // A paused track ends the wait at once, so release drops whatever was still unplayed.
        while (player.playState != AudioTrack.PLAYSTATE_PAUSED && player.playbackHeadPosition < framesFed) {
            Thread.sleep(10)
        }
        player.release()
        track = null
    }
}
