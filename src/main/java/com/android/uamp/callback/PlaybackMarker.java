/*
 * Empty marker interface with no members, so implementing it adds no behavior.
 */
package com.android.uamp.callback;

public interface PlaybackMarker{
}
