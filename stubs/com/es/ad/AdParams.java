// Stand-in for the ad SDK's request parameters.
package com.es.ad;

/**
 * Parameters of an ad request: the ad slot.
 */
public class AdParams {
    public final String slotId;

    public AdParams(String slotId) {
        this.slotId = slotId;
    }
}
