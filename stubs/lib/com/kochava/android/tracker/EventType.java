// Stand-in for the Kochava tracker's EventType: the kinds of standard events.
package com.kochava.android.tracker;

public enum EventType {
    Purchase
}
