/*
 * Builds a group of CategorySpinner objects by reflection and wires them so that each one observes
 * all the others. construct sizes the array from the default codes, and constructSpinners creates
 * one instance per code through a (Context, String) constructor of the named class.
 * monitorEachOther then links every pair. Any checked reflection failure is rethrown as a
 * RuntimeException.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SpinnerGroupFactory {

    private static SpinnerGroupFactory instance = null;

    private SpinnerGroupFactory() {
    }

    /**
     * Lazily creates the single shared factory; synchronized so that concurrent first calls get
     * the same instance.
     */
    public static synchronized SpinnerGroupFactory getInstance() {
        if (instance == null) {
            instance = new SpinnerGroupFactory();
        }

        return instance;
    }

    public CategorySpinner[] construct(final String clazz, final Context ctx, final String[] defaultCodes) {
        try {
            // One spinner per default code; an empty array yields an empty group with no links.
            CategorySpinner[] group = new CategorySpinner[defaultCodes.length];
            constructSpinners(clazz, group, defaultCodes, ctx);
            monitorEachOther(group);

            return group;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // The stack trace is printed, and a generic RuntimeException is thrown without the
            // original exception attached as its cause.
            throw new RuntimeException("Exception Happened Here!");
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new RuntimeException("Exception Happened Here!");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("Exception Happened Here!");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("Exception Happened Here!");
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException("Exception Happened Here!");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("Exception Happened Here!");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException("Exception Happened Here!");
        }
    }

    private void constructSpinners(final String className, final CategorySpinner[] group, final String[] defaultCodes, final Context ctx)
            throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException,
            InstantiationException, IllegalAccessException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        // The class must declare a constructor taking exactly (Context, String). Each result is
        // cast to CategorySpinner, so any other type fails with a ClassCastException, which
        // construct does not catch.
        Constructor<?> con = clazz.getDeclaredConstructor(Context.class, String.class);
        for (int i = 0; i < group.length; i++) {
            group[i] = (CategorySpinner) con.newInstance(ctx, defaultCodes[i]);
        }
    }

    /**
     * Registers each spinner as an observer of every other spinner but never of itself, so 3
     * spinners give 6 links.
     */
    private void monitorEachOther(final CategorySpinner[] group) {
        for (int i = 0; i < group.length; i++) {
            for (int j = 0; j < group.length; j++) {
                if (i != j) {
                    group[i].addObserver(group[j]);
                }
            }
        }
    }
}
