// A stand-in for the Smaato SDK's BannerState: where a banner is in its life.
package com.smaato.soma.internal.statemachine;

public class BannerState {

    public enum State {
        STATE_EMPTY,
        STATE_BANNERDISPLAYED,
        STATE_BANNEREXPANDED
    }

    private State currentState = State.STATE_EMPTY;

    public State getCurrentState() {
        return currentState;
    }

    public void setCurrentState(State currentState) {
        this.currentState = currentState;
    }
}
