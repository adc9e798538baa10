package com.peldelia.gamelunesdk.debug;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Holds the SDK's open screens so they can be finished together. Entries are activities or, as
 * LoginActivity pushes, activity classes; finishAll finishes the activities.
 */
public class ActivityStack {
    private static ActivityStack instance;

    private final Stack<Object> stack = new Stack<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Object entry) {
        stack.push(entry);
    }

    public void remove(Object entry) {
        stack.remove(entry);
    }

    public void finishAll() {
        // A copy, since a finishing activity may remove itself while this loop runs.
        for (Object entry : new ArrayList<>(stack)) {
            if (entry instanceof Activity) {
                ((Activity) entry).finish();
            }
        }
        stack.clear();
    }
}
