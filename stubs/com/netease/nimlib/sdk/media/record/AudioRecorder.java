// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): records 16 kHz mono PCM from the microphone
// (android.media.AudioRecord) into a WAV file; the reported length is the recorded audio in ms.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.netease.nimlib.sdk.ObserverList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioRecorder {
    private static final int RATE = 16000;
    private static final int BYTES_PER_MS = RATE * 2 / 1000;
    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private volatile boolean recording;
    private volatile int amplitude;
    private Thread thread;
    private File file;
    private long bytes;

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType != null ? recordType : RecordType.WAV;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public void startRecord() {
        if (recording) return;
        discard();
        callback.onRecordReady();
        // Only the file name comes from recordType, through its suffix. The content is always
        // 16-bit mono PCM at 16 kHz inside a WAV header. The NetEase recorder instead encodes in
        // the chosen AMR or AAC format.
        final File f = new File(new File(context.getCacheDir(), "nim/audio"), System.currentTimeMillis() + recordType.getFileSuffix());
        final AudioRecord rec;
        final FileOutputStream out;
        try {
            f.getParentFile().mkdirs();
            int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 8192));
            rec.startRecording();
            out = new FileOutputStream(f);
            out.write(new byte[44]);
        } catch (Exception e) {
            ObserverList.post(callback::onRecordFail);
            return;
        }
        file = f;
        bytes = 0;
        recording = true;
        final long start = SystemClock.elapsedRealtime();
        thread = new Thread(() -> record(rec, out, f, start), "nim-audio-record");
        thread.start();
        ObserverList.post(() -> callback.onRecordStart(f, recordType));
    }

    private void record(AudioRecord rec, FileOutputStream out, File f, long start) {
        long limit = maxDuration > 0 ? maxDuration * 1000L : Long.MAX_VALUE;
        byte[] buf = new byte[3200];
        boolean reachedMax = false;
        boolean failed = false;
        try {
            while (true) {
                long elapsed = Math.min(SystemClock.elapsedRealtime() - start, limit);
                long due = elapsed * BYTES_PER_MS - bytes;
                if (due >= 2) {
                    int n = rec.read(buf, 0, (int) Math.min(buf.length, due & ~1L));
                    if (n < 0) throw new IOException("read " + n);
                    out.write(buf, 0, n);
                    bytes += n;
                    int peak = 0;
                    for (int i = 0; i + 1 < n; i += 2) peak = Math.max(peak, Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8))));
                    amplitude = peak;
                } else if (elapsed >= limit) {
                    reachedMax = true;
                    break;
                } else if (!recording) {
                    break;
                } else {
                    Thread.sleep(20);
                }
            }
            out.close();
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt((int) (36 + bytes)).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt((int) bytes);
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                raf.write(h.array());
            }
        } catch (Exception e) {
            failed = true;
        } finally {
            rec.stop();
            rec.release();
            recording = false;
        }
        if (failed) {
            ObserverList.post(() -> {
                if (file != f) return;
                discard();
                callback.onRecordFail();
            });
        } else if (reachedMax) {
            ObserverList.post(() -> callback.onRecordReachedMaxTime(maxDuration));
        }
    }

    private void stopThread() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
            thread = null;
        }
    }

    private void discard() {
        stopThread();
        if (file != null) file.delete();
        file = null;
    }

    public void completeRecord(boolean cancel) {
        if (!recording) return;
        if (cancel) {
            discard();
            ObserverList.post(callback::onRecordCancel);
        } else {
            handleEndRecord(true, 0);
        }
    }

    public void handleEndRecord(boolean isSuccess, int duration) {
        stopThread();
        if (file == null) return;
        if (!isSuccess || bytes == 0 || !file.exists()) {
            discard();
            ObserverList.post(callback::onRecordFail);
            return;
        }
        final File f = file;
        final long length = bytes / BYTES_PER_MS;
        file = null;
        ObserverList.post(() -> callback.onRecordSuccess(f, length, recordType));
    }

    public void destroyAudioRecorder() {
        discard();
    }

    public boolean isRecording() {
        return recording;
    }

    public int getCurrentRecordMaxAmplitude() {
        return amplitude;
    }
}
