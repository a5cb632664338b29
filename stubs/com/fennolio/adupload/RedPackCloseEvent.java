// Stand-in for the fennolio ad module's EventBus event: shows (time > 0) or hides (-1, -20) the CPM icon.
package com.fennolio.adupload;

public class RedPackCloseEvent {
    public int time;

    public RedPackCloseEvent(int time) {
        this.time = time;
    }
}
