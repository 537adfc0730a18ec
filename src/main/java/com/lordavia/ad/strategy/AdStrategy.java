package com.lordavia.ad.strategy;

import java.util.List;

/**
 * How one placement shows its ads: the selection mode ("sequential" or "percentage"), whether it
 * shows at all, the retry budget and the candidate displays.
 */
public class AdStrategy {
    private String name;
    private boolean show;
    private int retryTimes;
    private boolean retry;
    /**
     * Null when the JSON has no display array. Placements created by addStrategyDisplay always
     * start with an empty one.
     */
    private List<AdDisplay> display;
    /**
     * Set when the strategy is looked up for a position, never read from the config.
     */
    private transient String adPosition;

    public String getName() {
        return name;
    }

    public boolean isShow() {
        return show;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    /**
     * Returns only the retry flag. The number of attempts is kept apart in retryTimes.
     */
    public boolean canRetry() {
        return retry;
    }

    public List<AdDisplay> getDisplay() {
        return display;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }
}
