// Stand-in for AndroidEventBus's org.simple.eventbus.ThreadMode (library not served by any registry).
package org.simple.eventbus;

/** Where a subscriber runs. Only MAIN (the main thread) is used by the app. */
public enum ThreadMode {
    MAIN
}
