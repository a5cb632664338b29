// Stand-in for the fennolio ad module's EventBus event: coins claimed in one of its popups.
package com.fennolio.adupload;

public class LingQuEvent {
    public final int amount;

    public LingQuEvent(int amount) {
        this.amount = amount;
    }
}
