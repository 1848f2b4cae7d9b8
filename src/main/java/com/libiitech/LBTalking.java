/*
 * Records the voice on a Recorder thread in 50 ms chunks into a growing buffer and posts the
 * result to the main thread. There, deliver either reports a blow or stores the samples as the
 * last record and, with auto play, plays them. Playback writes those samples to an AudioTrack from
 * a second thread and, once the play head has passed them, posts a stop that fires the stopped
 * callback. Starting a recording drops any recording in progress and stops playback without
 * notifying; stopRecord keeps what was heard.
 */
package com.libiitech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Records the player's voice from the microphone into memory and plays it back changed:
 * speed tempo x rate and pitch pitch x rate, stretched by the platform's {@link PlaybackParams}.
 * Levels are the peak of a 50 ms chunk, 0..1 of full scale. Callbacks come on the main thread.
 */
public class LBTalking {
    private static final String TAG = "LBTalking";

    static final int SAMPLE_RATE = 16000;
    /**
     * 800 samples, which is 50 ms; each microphone read and each playback write handles at most
     * one chunk.
     */
    static final int CHUNK_SAMPLES = SAMPLE_RATE / 20;
    /** level at which blowing on the microphone counts */
    static final float BLOW_LEVEL = 0.5f;
    /** with auto play, this much silence after the voice ends the record */
    static final int SILENCE_SAMPLES = SAMPLE_RATE * 7 / 10;
    /**
     * 480000 samples, which is 30 s; recording stops once the kept count reaches this.
     */
    static final int MAX_RECORD_SAMPLES = SAMPLE_RATE * 30;
    static final float MIN_PARAM = 0.25f;
    static final float MAX_PARAM = 4f;

    public interface Callback {
        void onTalkingPlayingStarted();

        void onTalkingPlayingStoped();

        void onTalkingPlayingBlowed();
    }

    private static LBTalking instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private Recorder recorder;
    private short[] lastRecord;
    private float speed = 1f;
    private float pitch = 1f;
    /**
     * Volatile because the play thread compares it with its own track to see whether it was
     * stopped or replaced.
     */
    private volatile AudioTrack track;
    private Thread playThread;

    public static synchronized LBTalking getInstance() {
        if (instance == null) {
            instance = new LBTalking();
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * @param autoStopAndPlay keep sound only from when the level passes {@code autoPlayVolume},
     *                        end after a short silence and play the record at once
     */
    public void startRecord(float tempo, float rate, float pitch, boolean autoStopAndPlay, float autoPlayVolume) {
        // Rate scales both speed and pitch: tempo 1, rate 1.5 and pitch 1.2 give speed 1.5 and
        // pitch 1.8, while tempo 3 with rate 2 gives 6, which is clamped to 4.
        this.speed = clamp(tempo * rate);
        this.pitch = clamp(pitch * rate);
        // The start threshold is held within 0.01..1, so a value of 0 still waits for some sound.
        startRecorder(new Recorder(false, autoStopAndPlay, Math.max(0.01f, Math.min(1f, autoPlayVolume))));
    }

    public void startRecordForBlowCheck() {
        startRecorder(new Recorder(true, false, BLOW_LEVEL));
    }

    public void stopRecord() {
        Recorder r = recorder;
        // The field is cleared first. finish waits up to 500 ms; if the loop has not ended by
        // then, deliver returns here and runs later from the loop's posted message.
        recorder = null;
        if (r != null) {
            r.finish(true);
            r.deliver();
        }
    }

    public void playLastRecord(float volume) {
        if (lastRecord == null || lastRecord.length == 0) {
            Log.w(TAG, "nothing recorded to play");
            return;
        }
        // The previous playback is stopped without a stopped callback, so only the new start is
        // reported.
        stopPlaying(false);
        play(lastRecord, volume);
    }

    /**
     * @param notify whether {@code onTalkingPlayingStoped} is called when something was playing
     */
    public void stopPlaying(boolean notify) {
        AudioTrack t = track;
        if (t == null) {
            return;
        }
        // Clearing the field first ends the play thread's write and wait loops, which compare it
        // with their own track.
        track = null;
        try {
            t.pause();
            t.flush();
        } catch (IllegalStateException e) {
            Log.w(TAG, "stop playing: " + e);
        }
        joinQuietly(playThread);
        t.release();
        if (notify && callback != null) {
            callback.onTalkingPlayingStoped();
        }
    }

    private void startRecorder(Recorder r) {
        Recorder old = recorder;
        if (old != null) {
            // The old recording is told not to keep its sound, so its later deliver does nothing.
            old.finish(false);
        }
        stopPlaying(false);
        recorder = r;
        r.thread.start();
    }

    private void play(final short[] data, float volume) {
        int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioTrack t = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK_SAMPLES * 2), AudioTrack.MODE_STREAM);
        if (t.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.e(TAG, "audio track not available");
            t.release();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            t.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
        }
        t.setVolume(volume);
        t.play();
        track = t;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Copies the samples into little-endian bytes; writing through the short view
                // leaves the byte buffer's position at zero, so all of it is written.
                ByteBuffer buffer = ByteBuffer.allocate(data.length * 2).order(ByteOrder.LITTLE_ENDIAN);
                buffer.asShortBuffer().put(data);
                while (buffer.hasRemaining() && track == t) {
                    // Writes at most 1600 bytes, one chunk, per call, and stops on an error code
                    // or once the track was stopped.
                    if (t.write(buffer, Math.min(buffer.remaining(), CHUNK_SAMPLES * 2), AudioTrack.WRITE_BLOCKING) < 0) {
                        break;
                    }
                }
                // the head counts the frames played
                while (track == t && t.getPlaybackHeadPosition() < data.length) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // The stop runs on the main thread and only if this track is still current, so a
                // playback replaced in the meantime is not reported.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (track == t) {
                            stopPlaying(true);
                        }
                    }
                });
            }
        }, TAG + "-play");
        playThread.start();
        if (callback != null) {
            callback.onTalkingPlayingStarted();
        }
    }


    /**
     * Peak absolute value over the first count samples, divided by 32768: a peak of 16384 gives
     * 0.5, the blow level, and -32768 gives exactly 1.
     */
    static float level(short[] samples, int count) {
        int peak = 0;
        for (int i = 0; i < count; i++) {
            peak = Math.max(peak, Math.abs(samples[i]));
        }
        return peak / 32768f;
    }

    private static float clamp(float v) {
        return Math.max(MIN_PARAM, Math.min(MAX_PARAM, v));
    }

    private static void joinQuietly(Thread thread) {
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** One recording (or blow check) on its own thread. */
    private class Recorder implements Runnable {
        final boolean blowCheck;
        final boolean autoPlay;
        final float threshold;
        final Thread thread = new Thread(this, TAG + "-record");
        volatile boolean running = true;
        // cleared when a new recording replaces this one: its sound is dropped
        volatile boolean keep = true;
        private short[] kept = new short[SAMPLE_RATE];
        private int count;
        // results, handed on once on the main thread
        private volatile boolean ended;
        private volatile boolean blowed;
        private volatile short[] result;
        private boolean delivered;

        Recorder(boolean blowCheck, boolean autoPlay, float threshold) {
            this.blowCheck = blowCheck;
            this.autoPlay = autoPlay;
            this.threshold = threshold;
        }

        /** Ends the loop and waits for it. */
        void finish(boolean keep) {
            this.keep = keep;
            running = false;
            joinQuietly(thread);
        }

        /** On the main thread, once the loop has ended: the blow callback, or the record kept (and played). */
        void deliver() {
            // Runs at most once, and only after the loop has ended and while its sound is still
            // wanted; stopRecord and the loop's posted message may both call it.
            if (!ended || delivered || !keep) {
                return;
            }
            delivered = true;
            if (recorder == this) {
                recorder = null;
            }
            if (blowed) {
                if (callback != null) {
                    callback.onTalkingPlayingBlowed();
                }
            } else if (!blowCheck) {
                // A blow check keeps nothing; a voice record replaces the last record even when
                // empty, leaving it null.
                lastRecord = result;
                if (autoPlay && result != null) {
                    playLastRecord(1f);
                }
            }
        }

        @Override
        public void run() {
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), CHUNK_SAMPLES * 2);
            AudioRecord record;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (RuntimeException e) {
                Log.e(TAG, "microphone not available: " + e);
                return;
            }
            // In either failure case the thread ends without posting a result, so no callback
            // follows.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "microphone not available");
                record.release();
                return;
            }
            int silent = 0;
            short[] chunk = new short[CHUNK_SAMPLES];
            try {
                record.startRecording();
                while (running) {
                    int n = record.read(chunk, 0, chunk.length);
                    if (n <= 0) {
                        break;
                    }
                    float level = level(chunk, n);
                    if (blowCheck) {
                        // A blow check keeps no samples: the first chunk at or above the level
                        // ends the loop.
                        if (level >= threshold) {
                            blowed = true;
                            break;
                        }
                        continue;
                    }
                    // Before the first kept chunk, quiet chunks are skipped, so the record begins
                    // with the first loud one.
                    if (autoPlay && count == 0 && level < threshold) {
                        continue; // waiting for the voice
                    }
                    append(chunk, n);
                    if (autoPlay) {
                        // Counts quiet samples since the last loud chunk. At 11200, for example
                        // after 14 quiet 800-sample chunks, they are cut off the end; count stays
                        // positive because the first kept chunk was loud.
                        silent = level < threshold ? silent + n : 0;
                        if (silent >= SILENCE_SAMPLES) {
                            count -= silent;
                            break;
                        }
                    }
                    if (count >= MAX_RECORD_SAMPLES) {
                        break;
                    }
                }
                record.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "recording failed: " + e);
            } finally {
                record.release();
            }
            // result is written before the volatile ended flag, so a main thread that sees ended
            // also sees result.
            result = count > 0 ? Arrays.copyOf(kept, count) : null;
            ended = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver();
                }
            });
        }

        private void append(short[] chunk, int n) {
            if (count + n > kept.length) {
                // Grows to double size, or to just what is needed if that is more: with 16000
                // slots and a count of 15600, adding 800 makes it 32000.
                kept = Arrays.copyOf(kept, Math.max(kept.length * 2, count + n));
            }
            System.arraycopy(chunk, 0, kept, count, n);
            count += n;
        }
    }
}
