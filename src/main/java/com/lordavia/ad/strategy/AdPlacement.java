package com.lordavia.ad.strategy;

/**
 * A screen slot (main_banner, exit_menu, interstitial…) and the strategy that fills it.
 */
public class AdPlacement {
    /**
     * Matched with equals in addStrategyDisplay, so case and spacing count.
     */
    private String position;
    private AdStrategy strategy;

    public String getPosition() {
        return position;
    }

    public AdStrategy getStrategy() {
        return strategy;
    }
}
