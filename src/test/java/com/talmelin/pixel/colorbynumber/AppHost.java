/*
 * Boots the app by resolving the manifest's launch intent, the way the launcher would, and follows
 * the splash into the category screen. AsyncTasks run in place and the main looper is drained
 * after each activity, so all start-up work is done before the next step reads its results. It
 * then prints the screen's title and grid titles and renders the window into a PNG.
 */
package com.talmelin.pixel.colorbynumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talmelin.pixelart.lib.ux_category.CategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start (README: mvn test -Dtest=AppHost): Robolectric stands in for the
 * device. It starts the launcher activity that the manifest names, lets the splash hand over, and
 * shows the category screen: its titles on stdout, its picture in target/category-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Runs each AsyncTask at once on the calling thread, so the splash's background work is
        // done when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Drains posted main-thread work, which includes the splash's hand-over to the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();

        // The intent the splash started is passed on unchanged, so the category screen gets the
        // same extras as in the app.
        Intent next = shadowOf(splash).getNextStartedActivity();
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + ((TextView) categories.findViewById(R.id.top_bar_title)).getText());
        RecyclerView grid = categories.findViewById(R.id.category_recycler);
        // getChildCount covers only the cells laid out on screen, not every adapter item.
        for (int i = 0; i < grid.getChildCount(); i++)
            System.out.println("  " + ((TextView) grid.getChildAt(i).findViewById(R.id.item_title)).getText());

        View screen = categories.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture matches the window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder has to exist
        // for the stream to open.
        File png = new File("target/category-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
