/*
 * Stand-in for the AutoSize screen-adaptation library (not served by any registry): each created
 * activity that is a CustomAdapt gets the display density that makes the screen's width (or
 * height) span getSizeInDp() dp; cancelAdapt puts the system's density back.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CustomAdapt;

public final class AutoSize {
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only CustomAdapt activities are scaled here, and only once at creation; the
                // AutoSize library also scales other activities, using the design size in the
                // manifest, and applies it again on start.
                if (activity instanceof CustomAdapt) {
                    CustomAdapt adapt = (CustomAdapt) activity;
                    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                    setDensity(dm, (adapt.isBaseOnWidth() ? dm.widthPixels : dm.heightPixels) / adapt.getSizeInDp());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void cancelAdapt(Activity activity) {
        setDensity(activity.getResources().getDisplayMetrics(), Resources.getSystem().getDisplayMetrics().density);
    }

    private static void setDensity(DisplayMetrics dm, float density) {
        float fontScale = dm.scaledDensity / dm.density;
        dm.density = density;
        dm.scaledDensity = density * fontScale;
        dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
