package com.welvoria.privatealbum.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The album's live screens, so that one screen can reach another.
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /** The newest live instance of the class, or null. */
    public synchronized Activity findActivity(Class<? extends Activity> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == type) return activities.get(i);
        }
        return null;
    }
}
