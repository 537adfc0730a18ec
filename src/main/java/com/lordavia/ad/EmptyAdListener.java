package com.lordavia.ad;

import com.lordavia.ad.core.AdListener;

/**
 * AdListener 的空实现
 *
 */
public class EmptyAdListener implements AdListener {
}
