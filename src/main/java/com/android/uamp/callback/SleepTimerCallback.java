package com.android.uamp.callback;

/**
 * What the application hears of MusicService's sleep timer.
 */
public interface SleepTimerCallback{
	/**
	 * Called once when time runs out, after playback is paused.
	 */
	void onTimeUp();

	void clearTimeUp();

	/**
	 * Both values are in milliseconds: the time elapsed first, then the timer's whole length.
	 */
	void onTimerProgress(long elapsedMs, long totalMs);

	boolean isTimeUpPending();

	void onTimerCleared();
}
