package utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A static registry of live activities that lets code finish all of them, or some chosen by local
 * class name.
 */
public class ActivityUtil {

    /**
     * One shared list for the whole process. Only addActivity adds to it, and only the
     * single-activity closeActivity and closeActivity(String) remove from it.
     */
    private static List<Activity> list = new ArrayList<Activity>();

    public static void addActivity(Activity a) {
        // The contains check keeps each activity in the list at most once.
        if (!list.contains(a)) {
            list.add(a);
        }
    }

    /**
     * Finishes every registered activity but leaves them in the list. One exception ends the loop
     * for all that remain.
     */
    public static void closeActivity() {
        try {
            for (Activity a : list) {
                a.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only unregisters the activity; it does not finish it.
     */
    public static void closeActivity(Activity activity) {
        list.remove(activity);
    }

    public static void closeActivityExcept(String className) {
        for (Activity a : list) {
            // The try is inside the loop, so one failing activity does not stop the rest from
            // finishing.
            try {
                if (!a.getLocalClassName().equals(className)) {
                    a.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeActivity(String name) {
        // Removing through the iterator keeps the list consistent while it is walked; list.remove
        // here would throw ConcurrentModificationException.
        Iterator<Activity> iterator = list.iterator();
        while (iterator.hasNext()) {
            Activity a = iterator.next();
            try {
                if (a.getLocalClassName().equals(name)) {
                    a.finish();
                    iterator.remove();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static List<Activity> getList() {
        return list;
    }

    /**
     * Matches on getLocalClassName and stops at the first hit.
     */
    public static boolean hasClassByName(String name) {
        boolean found = false;
        for (Activity activity : list) {
            if (activity.getLocalClassName().equals(name)) {
                found = true;
                break;
            }
        }
        return found;
    }
}
