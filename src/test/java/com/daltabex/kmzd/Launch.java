/*
 * Walks the app's launch chain one screen at a time, keeping only the latest screen in `front`. It
 * resolves the first intent from the package manager and builds that activity fully. If the screen
 * asked for permissions, it grants them and answers the request, then lets three seconds of
 * main-looper time pass. It then takes the next started intent that names a component and repeats,
 * stopping when there is none. `print` walks the final screen's view tree, and then the tree of
 * the latest dialog if it is still showing.
 */
package com.daltabex.kmzd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as its host would (README: mvn -B -q test -Dtest=Launch): the manifest's launcher
 * activity, the user's grant of what it asks, the time past the splash, then every screen it
 * opens; prints the front screen's views and any open dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity. If there is none it
        // returns null, and the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        while (intent != null && intent.getComponent() != null) {
            // The component's class is loaded by name; asSubclass throws ClassCastException if
            // that class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, postCreate, resume and visible,
            // so it is in the foreground like a real launch.
            front = Robolectric.buildActivity(screen, intent).setup().get();
            // Only the most recent request is answered, so an earlier request made by the same
            // screen goes unanswered.
            ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
            if (request != null) {
                // The grant is recorded on the application first, so permission checks made inside
                // the callback already see it as granted.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            // Runs every main-looper task due within the next three seconds, such as delayed
            // navigation posted during setup.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // getNextStartedActivity consumes the queue. Intents without a component cannot be
            // built as an activity class, so they are skipped until an explicit one or null turns
            // up.
            do {
                intent = shadowOf(front).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
        System.out.println("Screen: " + front.getClass().getSimpleName());
        print(front.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /**
     * An invisible view returns before its children are visited, so its whole subtree is left out.
     * Views with neither an id nor text are not printed, but their children still are, two spaces
     * deeper per level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // View.NO_ID is -1, and the check also excludes 0, so only views given a resource id get a
        // "#name".
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Subclasses of TextView such as Button and EditText also have their text printed.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
