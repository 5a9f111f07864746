/*
 * Starts activities either from a ready Intent or from a class name resolved against the app's
 * package. Activity classes go through LifecycleHooks.beforeStart and then LifecycleHooks.start
 * with an ActivityStartAction, in that order on both paths. Any other class is instantiated, and
 * each of its declared methods named runIntent is invoked with the source activity.
 */
package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchWithInterstitial(final Activity source, Intent intent) {
        LifecycleHooks.beforeStart();
        LifecycleHooks.start(source, new ActivityStartAction(source, intent));
    }

    public static void launchNamedActivity(final Activity source, String activityClassName, String rawType) {
        // E.g. package a.b and name Settings give a.b.Settings.
        String fullName = source.getPackageName() + "." + activityClassName;
        try {
            Class<?> targetClass = Class.forName(fullName);
            if (Activity.class.isAssignableFrom(targetClass)) {
                Intent intent = new Intent(source, targetClass);
                intent.addFlags(67108864);
                final Intent finalIntent = intent;
                LifecycleHooks.beforeStart();
                LifecycleHooks.start(source, new ActivityStartAction(source, finalIntent));
                return;
            }
            // non-activity classes are run through their runIntent method
            Object caller = targetClass.newInstance();
            for (Method method : targetClass.getDeclaredMethods()) {
                if (method.getName().equals("runIntent")) {
                    try {
                        // Exceptions thrown inside runIntent itself are caught and dropped.
                        method.invoke(caller, source);
                    } catch (InvocationTargetException ite) {
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // The raw type appears only in the log text.
            String message = "Unknown class '" + fullName + "' for '" + rawType + "' activity.";
            Log.e("ActivityLauncher", message, e);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e("ActivityLauncher", "Cannot create '" + fullName + "' for '" + rawType + "' activity.", e);
        }
    }
}
