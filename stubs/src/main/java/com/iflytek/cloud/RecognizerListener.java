/* Stand-in for the iFlytek speech SDK (outside cloud service, not reachable here): the recogniser's listener,
 * with the members the game's activity implements. */
package com.iflytek.cloud;

public interface RecognizerListener {
    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, String msg);

    void onResult(RecognizerResult results, boolean isLast);

    void onVolumeChanged(int volume);
}
