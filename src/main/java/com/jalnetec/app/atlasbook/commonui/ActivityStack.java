/*
 * Tracks the app's running activities in one Vector, oldest at index 0, and finishes chosen ranges
 * of them by class. BaseActivity pushes each new activity here from onCreate and removes it again
 * in its finish(), so finishing an element also takes it out of this list. Class matching always
 * uses exact getClass().equals, so subclasses never match, and null slots are skipped. The range
 * methods find their bounds with topIndexOf and bottomIndexOf and do nothing when a bound class is
 * absent.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Stack of the running activities, bottom first.
 * 
 * @param <T>
 */
public class ActivityStack<T extends BaseActivity> extends Vector<Activity> {

    /**
     * Returns the activities' toString() values instead of the activities; for BaseActivity these
     * are class names.
     */
    @Override
    public synchronized Object[] toArray() {
        String[] strings = new String[size()];

        for (int i = 0; i < strings.length; i++) {
            strings[i] = (get(i)).toString();
        }

        return (strings);
    }

    /**
     * Finishes every activity above the lowest instance of cls, e.g. [A, B, C, D] with cls B gives
     * index 1, so C and D are finished.
     */
    public void finishAboveByClass(Class<? extends BaseActivity> cls) {
        int idx = bottomIndexOf(cls);
        if (-1 != idx) { // record exist
            List<Activity> dedicatesActivity = subList(idx + 1, elementCount);
            ArrayList<Activity> clone = new ArrayList<Activity>();
            // Each finish() removes its activity from this Vector, which would break iteration
            // over the subList view, so the range is copied first.
            clone.addAll(dedicatesActivity); // avoid concurrent
            for (Activity act : clone) {
                act.finish();
            }
        }
    }

    /**
     * Finishes every activity below the highest instance of cls; the instance itself and anything
     * above it stay.
     */
    public void finishUnderByClass(Class<? extends BaseActivity> cls) {
        int idx = topIndexOf(cls);
        if (-1 != idx) { // record exist
            List<Activity> dedicatesActivity = subList(0, idx);
            ArrayList<Activity> clone = new ArrayList<Activity>();
            clone.addAll(dedicatesActivity); // avoid concurrent
            for (Activity act : clone) {
                act.finish();
            }
        }
    }

    /**
     * Finishes the activities strictly between the lowest cls2 and the highest cls1, keeping those
     * whose class is exactly cls3; a null cls3 matches nothing, so the whole range is finished.
     */
    public void finishSectionExcept(Class<? extends BaseActivity> cls1,
            Class<? extends BaseActivity> cls2, Class<? extends BaseActivity> cls3) {
        int idx1 = topIndexOf(cls1);
        int idx2 = bottomIndexOf(cls2);
        // idx1 - idx2 > 1 requires cls2 below cls1 with at least one activity between them, e.g.
        // [Main, X, Y, Map] with cls1 Map and cls2 Main gives 3 - 0 = 3 and finishes X and Y;
        // adjacent or reversed bounds do nothing.
        if (-1 != idx1 && -1 != idx2 && idx1 - idx2 > 1) { // record exist
            List<Activity> dedicatesActivity = subList(idx2 + 1, idx1);
            ArrayList<Activity> clone = new ArrayList<Activity>();
            clone.addAll(dedicatesActivity); // avoid concurrent
            for (Activity act : clone) {
                if (!act.getClass().equals(cls3)) { // not cls3
                    act.finish();
                }
            }
        }
    }

    /**
     * Same range as finishSectionExcept, but without exceptions.
     */
    public void finishSection(Class<? extends BaseActivity> cls1,
            Class<? extends BaseActivity> cls2) {
        int idx1 = topIndexOf(cls1);
        int idx2 = bottomIndexOf(cls2);
        if (-1 != idx1 && -1 != idx2 && idx1 - idx2 > 1) { // record exist
            List<Activity> dedicatesActivity = subList(idx2 + 1, idx1);
            ArrayList<Activity> clone = new ArrayList<Activity>();
            clone.addAll(dedicatesActivity); // avoid concurrent
            for (Activity act : clone) {
                act.finish();
            }
        }
    }

    /**
     * Same range again, keeping every activity whose class appears in clsExcepts; clsExcepts must
     * not be null.
     */
    public void finishSectionsExcept(Class<? extends BaseActivity> cls1,
            Class<? extends BaseActivity> cls2, Class<? extends BaseActivity>[] clsExcepts) {
        int idx1 = topIndexOf(cls1);
        int idx2 = bottomIndexOf(cls2);
        if (-1 != idx1 && -1 != idx2 && idx1 - idx2 > 1) { // record exist
            List<Activity> dedicatesActivity = subList(idx2 + 1, idx1);
            ArrayList<Activity> clone = new ArrayList<Activity>();
            clone.addAll(dedicatesActivity); // avoid concurrent
            for (Activity act : clone) {
                boolean isExcept = false;
                for (int i = 0; i < clsExcepts.length; i++) {
                    if (act.getClass().equals(clsExcepts[i])) {
                        isExcept = true;
                        break;
                    }
                }

                if (!isExcept) { // not one of clsExcepts
                    act.finish();
                }
            }
        }
    }

    /**
     * Scans the whole list and keeps overwriting idx, so the last (highest) match wins; -1 when
     * absent.
     */
    public int topIndexOf(Class<? extends BaseActivity> cls) {
        int idx = -1;
        for (int i = 0; i < elementCount; i++) {
            if (get(i) != null && get(i).getClass().equals(cls)) {
                idx = i;
            }
        }

        return idx;
    }

    /**
     * Returns the first (lowest) match; -1 when absent.
     */
    public int bottomIndexOf(Class<? extends BaseActivity> cls) {
        for (int i = 0; i < elementCount; i++) {
            if (get(i) != null && get(i).getClass().equals(cls)) {
                return i;
            }
        }

        return -1;
    }

    public int occursTimes(Class<? extends BaseActivity> cls) {
        int times = 0;
        for (int i = 0; i < elementCount; i++) {
            if (get(i) != null && get(i).getClass().equals(cls)) {
                ++times;
            }
        }

        return times;
    }

    /**
     * Indexes go through a HashSet, so the array's order is not tied to stack order.
     */
    public Integer[] indexsOf(Class<? extends BaseActivity> cls) {
        Set<Integer> index = new HashSet<Integer>();

        for (int i = 0; i < elementCount; i++) {
            if (get(i) != null && get(i).getClass().equals(cls)) {
                index.add(i);
            }
        }

        return index.toArray(new Integer[index.size()]);
    }

    /**
     * Narrows additions to T; Vector.add always returns true.
     */
    public boolean push(T baseActivity) {
        return add(baseActivity);
    }

    /**
     * Each pass finishes the current bottom element and relies on that finish() removing it from
     * this list, as BaseActivity.finish does; an element that stayed would keep the loop from
     * ending.
     */
    @Override
    public synchronized void removeAllElements() {
        while (!isEmpty()) {
            get(0).finish();
        }
    }
}
