/*
 * Times a long playback session with two chained CountDownTimer instances. start runs only the
 * long-play timer. When it finishes, the callback is asked to show a prompt and the dismiss timer
 * starts. When that timer finishes, the callback is asked to stop playback. stop cancels both
 * timers, so it ends the sequence at either stage. The callback is optional and is checked for
 * null before each call.
 */
package com.obmemex.nmal.service;

import android.os.CountDownTimer;

public class LongPlayPromptService {
    public interface Callback {
        void onShowLongPlayPrompt();

        void onLongPlayStopPlayback();
    }

    private LongPlayTimer longPlayTimer;
    private PromptDimissTimer promptDismissTimer;
    private Callback callback;

    public LongPlayPromptService(long longPlayInMs, long promptDissmissDurationInMs) {
        longPlayTimer = new LongPlayTimer(longPlayInMs);
        promptDismissTimer = new PromptDimissTimer(promptDissmissDurationInMs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        longPlayTimer.start();
    }

    public void stop() {
        longPlayTimer.cancel();
        promptDismissTimer.cancel();
    }

    private class LongPlayTimer extends CountDownTimer {
        public LongPlayTimer(long millisInFuture) {
            // The tick interval equals the whole duration, so ticks carry no work and only
            // onFinish matters.
            super(millisInFuture, millisInFuture);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (callback != null) {
                callback.onShowLongPlayPrompt();
            }
            promptDismissTimer.start();
        }
    }

    private class PromptDimissTimer extends CountDownTimer {
        public PromptDimissTimer(long millisInFuture) {
            super(millisInFuture, millisInFuture);
        }


        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (callback != null) {
                callback.onLongPlayStopPlayback();
            }
        }
    }
}
