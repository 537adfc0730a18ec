package com.lordavia.ad.core;

/**
 * Marks an ad space that moves on to its next display when an ad fails.
 */
public interface RetryableAd {
}
