package com.velrobex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModelProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.velrobex.services.NotificationService;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.ProfileActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app for the job tests as Android and a user do: NotificationService is created for
 * the activity's binding, the launcher activity starts, and the activities it starts follow.
 */
public final class App {
    public static NotificationService service;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android creates the service when the activity binds to it. */
    public static NotificationService bindService() {
        // Android has one Application per process: the view model factory must not keep an earlier test's
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // Android grants this normal permission at install
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH);
        Intent bind = new Intent(app(), NotificationService.class);
        service = Robolectric.buildService(NotificationService.class, bind).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), NotificationService.class), service.onBind(bind));
        return service;
    }

    /** The user has given the app notification access in the system settings. */
    public static void grantNotificationAccess() {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), NotificationService.class).flattenToString());
    }

    /** Starts the launcher activity. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity for an intent that the app sent. */
    public static Activity start(Intent intent) {
        try {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the given one started last. */
    public static Activity next(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** First start with notification access: onboarding, skipped, leads to the main screen. */
    public static ProfileActivity startAfterOnboarding() {
        bindService();
        grantNotificationAccess();
        Activity onboarding = next(launch());
        onboarding.findViewById(R.id.skip).performClick();
        return (ProfileActivity) next(onboarding);
    }
}
