/*
 * Checks where the app opens at start-up, using the AppShell screen driver and Robolectric against
 * the shared StandInServer. With nothing stored, a launch lands on the sign-in form. With sign-in
 * and sync flags written straight into the preferences, the splash screen starts the main screen.
 * After signing in through the form, a second launch opens the main screen, and a shared text
 * reaches the share screen.
 */
package com.dalsanix.anywhereworks.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NativeShareActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.SetupDoneActivity;
import com.dalsanix.anywhereworks.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.chat.PreferenceStore;
import stubs.server.StandInServer;

/** The app starts from its manifest's launcher and routes by the stored sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * One server for the whole class, taken from StandInServer.shared() before any test runs.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Test
    public void coldStartOpensSignIn() {
        // With no stored sign-in, a launch from the launcher must stop on the sign-in screen. Its
        // class is compared by simple name only, and both form fields must be present.
        Activity top = new AppShell.Screen(System.out).launch();
        assertEquals("BrandingLoginActivity", top.getClass().getSimpleName());
        assertNotNull(top.findViewById(R.id.form_lato_edit_text));
        assertNotNull(top.findViewById(R.id.form_lato_edit_text2));
    }

    @Test
    public void signedInUserWithFinishedSyncOpensTheMainScreen() {
        // Writes the flags that sign-in and sync leave behind straight into the app's preferences,
        // so that SplashActivity takes its signed-in branch.
        SharedPreferences prefs = new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();
        prefs.edit().putBoolean("user_logged_in", true).putBoolean("sync_completed", true)
                .putInt("logged_in_verison", 1097).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Moves the main looper's clock forward one second so that work the splash screen posted
        // with a delay runs. Without this, no next activity would be recorded yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric records started intents rather than building the next screen, so the route
        // is checked by the intent's target class name.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterSignInTheAppOpensAgainOnTheMainScreenAndTakesShares() {
        AppShell.Screen screen = new AppShell.Screen(System.out);
        screen.launch();
        screen.command("type form_lato_edit_text user@example.com");
        screen.command("type form_lato_edit_text2 Passw0rd1");
        screen.command("tap form_button");
        // Sign-in runs against the server and finishes asynchronously, so the screen is settled
        // until SetupDoneActivity is on top.
        screen.settleUntil(() -> screen.top() instanceof SetupDoneActivity);
        // A fresh launch now finds the stored sign-in and must route to NavigationActivity instead
        // of the sign-in form.
        screen.command("launch");
        assertEquals(NavigationActivity.class, screen.top().getClass());
        // Sends the text "hello" as a share. NativeShareActivity must take it and echo it in its
        // preview view.
        screen.command("share hello");
        assertEquals(NativeShareActivity.class, screen.top().getClass());
        assertEquals("hello", ((TextView) screen.view("share_preview_text")).getText().toString());
    }
}
