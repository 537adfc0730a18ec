/*
 * Picks a display index at random, weighted by each display's rate. The constructor clamps every
 * rate into 0..1. The first nextIndex call sorts the strategy's display list by rate and builds a
 * lookup list that repeats each sorted index by its weight. Each later call draws one slot from
 * that cached list, so rate changes made after the first call have no effect.
 */
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdDisplay;
import com.lordavia.ad.strategy.AdStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * simple use radom to assign more percent for ad to be shown
 */
public class PercentageAdSpace extends AdBanner {

    public PercentageAdSpace(AdStrategy strategy) {
        super(strategy);
        // fix invalid percentageList
        List<AdDisplay> displayList = strategy.getDisplay();
        // A null or empty display list is left alone, and nextIndex then returns 0.
        if (displayList != null && displayList.size() > 0){
            for (AdDisplay display : strategy.getDisplay()) {
                if (display.getRate() > 1) {
                    display.setRate(1);
                } else if (display.getRate() < 0) {
                    display.setRate(0);
                }
            }
        }
    }

    private List<Integer> weightedIndexes;

    @Override
    protected int nextIndex() {
        if (weightedIndexes == null) {
            weightedIndexes = new ArrayList<>();
            if (strategy.getDisplay() != null) {
                List<AdDisplay> percents = strategy.getDisplay();
                // This sorts, in place, the list that getDisplay returns, in ascending rate. The
                // built indexes refer to positions in that sorted order.
                Collections.sort(percents, new Comparator<AdDisplay>() {
                    @Override
                    public int compare(AdDisplay o1, AdDisplay o2) {
                        return o1.getRate() < o2.getRate() ? -1 : 1;
                    }
                });
                for (int i = 0; i < percents.size(); i++) {
                    // The weight is the rate times 10, truncated, so it runs from 0 to 10. A rate
                    // below 0.1 gets weight 0 and is never picked. Example: rates 0.25 and 0.5
                    // give weights 2 and 5, so the list is [0,0,1,1,1,1,1].
                    int weight = (int)(percents.get(i).getRate() * 10);
                    for (int j = 0; j< weight; j++) {
                        weightedIndexes.add(i);
                    }
                }
            }
        }
        if (weightedIndexes.size() == 0) {// no list found
            return 0;
        }
        double r = Math.random();
        // The slot is scaled from a random value in [0,1). With the seven slots above, r = 0.4
        // gives slot 2, which holds index 1.
        int randomIndex = (int) (r * weightedIndexes.size());
        // A value at the size is clamped to the last slot.
        if (randomIndex >= weightedIndexes.size())
            randomIndex = weightedIndexes.size() - 1;
        return weightedIndexes.get(randomIndex);
    }
}
