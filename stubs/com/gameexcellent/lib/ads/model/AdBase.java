// Stand-in for the ad SDK's ad description; type names the kind of ad, such as "video".
package com.gameexcellent.lib.ads.model;

public class AdBase {
    public String type;

    public AdBase(String type) {
        this.type = type;
    }
}
