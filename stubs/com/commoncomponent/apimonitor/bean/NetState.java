/*
 * Stand-in for the API-monitor library's network state, reported with each monitored call.
 */
package com.commoncomponent.apimonitor.bean;

public class NetState {
    private final boolean connected;

    public NetState(boolean connected) {
        this.connected = connected;
    }

    @Override
    public String toString() {
        return "NetState{connected=" + connected + "}";
    }
}
