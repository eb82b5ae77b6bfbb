/*
 * Stand-in for the API-monitor library's network state, reported with each monitored call.
 */
package com.commoncomponent.apimonitor.bean;

public class NetState {
}
