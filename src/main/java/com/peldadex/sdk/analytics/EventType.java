/*
 * Maps each analytics event kind to the lowercase name that the event beans pass to setEvent in
 * their constructors.
 */
package com.peldadex.sdk.analytics;

/**
 * 埋点事件类型，每种事件bean在构造时固定自己的事件名。
 */
public enum EventType {
    AD("ad"),
    BEHAVIOR("behavior"),
    CLICK("click"),
    CRASH("crash"),
    EXPOSE("expose"),
    LOGIN("login"),
    PAY("pay"),
    VIEW("view");

    private final String name;

    EventType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
