package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

/**
 * use loop sequence to show ad for each cycle(index out run, set to 0 automatic)
 */
public class SequentialAdSpace extends AdBanner {
    public SequentialAdSpace(AdStrategy strategy) {
        super(strategy);
    }

    @Override
    protected int nextIndex() {
        // The display after the last one that produced an ad (-1 before the first), looping to 0.
        return displayCount == 0 ? 0 : (getCurrentIndex() + 1) % displayCount;
    }
}
