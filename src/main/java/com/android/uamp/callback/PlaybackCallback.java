package com.android.uamp.callback;

public interface PlaybackCallback{
	void onStop();

	void onPause();

	/**
	 * Both values are in milliseconds: the current position first, then the total length.
	 */
	void onPositionChanged(long curTimerMs, long totalTimeMs);

	boolean isPlaying();

	void onPlay();
}
