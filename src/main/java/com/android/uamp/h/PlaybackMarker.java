package com.android.uamp.h;

/**
 * Declares no methods, so implementing it only tags a type.
 */
public interface PlaybackMarker{
}
