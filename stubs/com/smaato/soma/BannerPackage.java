// A stand-in for the Smaato SDK's banner package: the ad a banner shows now.
package com.smaato.soma;

public class BannerPackage {

    private boolean clickHandled;

    /** True when the ad has handled the last click itself. */
    public boolean isClickHandled() {
        return clickHandled;
    }

    public void setClickHandled(boolean clickHandled) {
        this.clickHandled = clickHandled;
    }
}
