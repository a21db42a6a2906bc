package com.talmelin.pixelart.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talmelin.pixel.colorbynumber.MainActivity;
import com.talmelin.pixelart.lib.fs.FcSingle;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * Test helper: runs the app's start as Android does and hands back the intent that the splash
 * starts. Each test has its own cache dir, so the pack singleton of an earlier test is dropped
 * first.
 */
public final class AppStart {

    public static Intent start(Class<? extends Activity> splash) {
        dropPack();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(splash).setup().get();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Intent start() {
        return start(MainActivity.class);
    }

    public static void dropPack() {
        try {
            Field instance = FcSingle.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
