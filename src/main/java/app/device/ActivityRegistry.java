/*
 * Keeps one lazily created registry shared across the process, whose public list of lock-screen
 * activity instances callers change directly, because getActivities returns the list itself.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;

import cn.org.nordevia.fast.activity.LockScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegistry {
    public List<LockScreenActivity> activities = new ArrayList();

    public static ActivityRegistry instance;
    public static int count;

    public List<LockScreenActivity> getActivities() {
        return activities;
    }

    /**
     * Synchronized so two first calls at the same time cannot build two registries; code that
     * reads the public instance field directly skips this and may see null.
     */
    public static synchronized ActivityRegistry getInstance() {
        if (instance == null) {
            instance = new ActivityRegistry();
        }
        return instance;
    }

    public static final void checkRunningTasks(Context context) {
        if (context == null) {
            return;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
