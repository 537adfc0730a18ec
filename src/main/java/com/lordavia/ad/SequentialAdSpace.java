package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

/**
 * use loop sequence to show ad for each cycle(index out run, set to 0 automatic)
 */
public class SequentialAdSpace extends AdBanner {
    public SequentialAdSpace(AdStrategy AdStrategy) {
        super(AdStrategy);
    }

    @Override
    protected int nextIndex() {
        // Repeats the last display that produced an ad. onError moves it forward.
        return getCurrentIndex();
    }
}
