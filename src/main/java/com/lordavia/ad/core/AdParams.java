package com.lordavia.ad.core;

/**
 * Parameters passed when showing a reward ad.
 */
public class AdParams {
}
