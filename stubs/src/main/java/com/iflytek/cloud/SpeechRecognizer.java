/*
 * Stand-in for the iFlytek speech recogniser (outside cloud service, not reachable here). It takes the
 * parameters and audio as the real one does and calls the listener on the main thread in the same order
 * (begin, volume per buffer, end), then, since the cloud engine can't be reached, reports that as an error.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    /** iFlytek's code for "no usable network connection". */
    public static final int ERROR_NO_NETWORK = 20001;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;
    private int audioBytes;

    /**
     * onInit always gets 0 here; the SDK passes a nonzero code when setup fails.
     */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.main.post(new Runnable() {
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startListening(final RecognizerListener l) {
        listener = l;
        audioBytes = 0;
        main.post(new Runnable() {
            public void run() {
                l.onBeginOfSpeech();
            }
        });
        return 0;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        final RecognizerListener l = listener;
        if (l == null) {
            return 21004; // not listening
        }
        audioBytes += length;
        // Volume 0-30 from the mean amplitude of the 16-bit little-endian samples
        long sum = 0;
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            sum += Math.abs((short) ((data[offset + 2 * i] & 0xff) | (data[offset + 2 * i + 1] << 8)));
        }
        final int volume = samples == 0 ? 0 : (int) (sum / samples * 30 / 32768);
        main.post(new Runnable() {
            public void run() {
                l.onVolumeChanged(volume);
            }
        });
        return 0;
    }

    public void stopListening() {
        final RecognizerListener l = listener;
        if (l == null) {
            return;
        }
        listener = null;
        final String engine = params.get(SpeechConstant.ENGINE_TYPE);
        final int bytes = audioBytes;
        main.post(new Runnable() {
            public void run() {
                l.onEndOfSpeech();
                l.onError(new SpeechError(ERROR_NO_NETWORK, "无有效的网络连接: " + engine
                        + " 识别服务不可达, 音频 " + bytes + " 字节未识别"));
            }
        });
    }

    public void cancel() {
        listener = null;
        audioBytes = 0;
    }
}
