// Stand-in for the fennolio ad module's EventBus event: the app tells the module a CPM page closed.
package com.fennolio.adupload;

public class CpmCloseEvent {
}
