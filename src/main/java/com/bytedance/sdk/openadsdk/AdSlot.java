/*
 * Holds a slot's code id, bidAdm text and native ad type, none of which can change.
 * AdInfo.getAdSlot builds one from the ad's slot JSON.
 */
package com.bytedance.sdk.openadsdk;

// The slot that an app asks ads for
public class AdSlot {

    private final String codeId;
    private final String bidAdm;
    private final int nativeAdType;

    public AdSlot(String codeId, String bidAdm, int nativeAdType) {
        this.codeId = codeId;
        this.bidAdm = bidAdm;
        this.nativeAdType = nativeAdType;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getBidAdm() {
        return bidAdm;
    }

    public int getNativeAdType() {
        return nativeAdType;
    }
}
