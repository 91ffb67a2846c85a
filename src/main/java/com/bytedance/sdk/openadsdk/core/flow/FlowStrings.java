package com.bytedance.sdk.openadsdk.core.flow;

// Holds hidden strings: decode hands its argument back unchanged
public class FlowStrings {

    public static String decode(String s) {
        return s;
    }
}
