/*
 * Robolectric tests that drive the profile, edit-profile, working-hours and phone-verification
 * screens through AppShell.Screen commands. They check what reaches the shared StandInServer, what
 * is stored locally and what is displayed. Each test starts from the signed-in, synced state that
 * signedInAndSynced writes into PreferenceStore and, through store, into the contact tables.
 * openProfile and openPhoneVerification start screens with the extras the app's own callers pass
 * and settle before any tap, type or back command. Checks usually wait with settleUntil for a
 * server request, a stored value or an empty screen stack before asserting.
 */
package com.dalsanix.anywhereworks.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.EditProfileActivity;
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.start.AppShell;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.chat.PreferenceStore;
import app.chat.sync.ContactConverter;
import app.settings.SocketManager;
import profile.ProfileType;
import stubs.server.ProfileRoutes;
import stubs.server.StandInServer;

/** Profiles, edits, working hours and phone verification, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Shared by all tests in the class, so request lists read from it may hold requests sent by
     * earlier tests.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Obtained before any @Before method runs, because signedInAndSynced needs server.signIn
        // to issue the access token.
        server = StandInServer.shared();
    }

    /**
     * The Robolectric application, reset for each test and used by every helper that reaches
     * preferences, DAOs or startActivity.
     */
    private Context app;

    /**
     * Runs before every test, so each one begins signed in as u-1001 in account ACC100 with the
     * two staff entries and one customer stored.
     */
    @Before
    public void signedInAndSynced() {
        app = RuntimeEnvironment.getApplication();
        // The token is issued by server.signIn for the same login stored under user_login, so the
        // screens' requests carry that login's token; commit() writes synchronously, so the values
        // are in place before any activity reads them.
        new PreferenceStore(app).getPreferences().edit()
                .putBoolean("user_logged_in", true).putBoolean("sync_completed", true)
                .putString("id", "u-1001").putString("fullAuth_accessToken", server.signIn.issueTo("user@example.com"))
                .putString("account_id", "ACC100").putString("asset_account_id", "ACC100")
                .putString("user_login", "user@example.com").putString("first_name", "Uma").putString("last_name", "User")
                .commit();
        // What sync stores: the staff directory without methods, customers with theirs.
        store("[{\"id\":\"u-1001\",\"firstName\":\"Uma\",\"lastName\":\"User\",\"title\":\"\",\"login\":\"user@example.com\",\"accountID\":\"ACC100\"},"
                + "{\"id\":\"u-1002\",\"firstName\":\"Max\",\"lastName\":\"Factor\",\"title\":\"Engineer\",\"login\":\"mfa@example.com\",\"accountID\":\"ACC100\"}]",
                EntityJDO.ContactType.STAFF);
        // The customer carries a phone and an email contact method, which store writes through
        // ContactMethodDao; the staff entries carry none.
        store("[{\"id\":\"cust-3\",\"firstName\":\"Cara\",\"lastName\":\"Diaz\",\"accountID\":\"ACC100\",\"isVerified\":false,\"contactMethods\":["
                + "{\"id\":\"cust-3:phone\",\"type\":\"phone\",\"value\":\"+14155550199\",\"status\":\"ACTIVE\"},"
                + "{\"id\":\"cust-3:email\",\"type\":\"email\",\"value\":\"cara@example.test\",\"status\":\"ACTIVE\"}]}]",
                EntityJDO.ContactType.CUSTOMER);
    }

    /**
     * Parses the JSON array as contacts of the given type, then inserts the contacts first and
     * their contact methods second.
     */
    private void store(String json, EntityJDO.ContactType type) {
        ContactCollection c = ContactConverter.parseContactArray(json, type);
        new ContactDao(app).insertContacts(c.getContactList());
        new ContactMethodDao(app).insertContactMethods(c.getContactMethodList());
    }

    /** Opens a profile the way the contact lists do: bundle_detail with the stored entity. */
    private Activity openProfile(AppShell.Screen screen, String id) {
        // The entity is read back from the DAO, so the profile receives the record exactly as
        // store saved it.
        EntityJDO entity = new ContactDao(app).getEntityById(id);
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_jdo", entity);
        bundle.putString("source_activity", "ContactsActivity");
        bundle.putString("source_entity_id", "");
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
        // rather than from an activity.
        app.startActivity(new Intent(app, ViewProfileActivity.class).putExtra("bundle_detail", bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Settling first lets the activity be created and reach the top of the stack before
        // printViews and top() read it.
        screen.settle();
        screen.printViews();
        return screen.top();
    }

    /** One digit a box, as a person types the code. */
    private static void typeCode(AppShell.Screen screen, String code) {
        // Always reads six characters, so the code must be at least six long; for "123456",
        // edtOTP1 gets "1" and edtOTP6 gets "6".
        for (int i = 0; i < 6; i++) {
            screen.command("type edtOTP" + (i + 1) + " " + code.charAt(i));
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if the id
     * is not in the current layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void colleaguesProfileShowsTheServersDataAndFollows() {
        AppShell.Screen screen = new AppShell.Screen(System.out);
        Activity profile = openProfile(screen, "u-1002");
        assertEquals("ViewProfileActivity", profile.getClass().getSimpleName());
        // Waits until the server-filled fields are populated and close_image is visible, since
        // both appear only after loading.
        screen.settleUntil(() -> text(profile, R.id.undo_image).length() > 0
                && profile.findViewById(R.id.close_image).getVisibility() == View.VISIBLE);
        // Non-digits are stripped first, so any formatting of the number still matches as long as
        // it ends in these ten digits.
        assertTrue(text(profile, R.id.undo_image).replaceAll("\\D", "").endsWith("4155550102"));
        assertTrue(text(profile, R.id.name_text).contains("mfa@example.com"));
        assertTrue(text(profile, R.id.email_text).contains("Engineer"));
        // Tapping close_image sends the follow; the wait ends once ProfileRoutes records u-1001
        // following u-1002.
        screen.command("tap close_image");
        screen.settleUntil(() -> ProfileRoutes.follows("u-1001", "u-1002"));
        assertEquals(1, server.received("/api/api/v1/user/u-1002/follow").size());
        assertTrue(ProfileRoutes.follows("u-1001", "u-1002"));
    }

    @Test
    public void customerEditReachesTheServerAndShows() {
        AppShell.Screen screen = new AppShell.Screen(System.out);
        openProfile(screen, "cust-3");
        // check_image and then text_edit_profile are the two taps that reach EditProfileActivity
        // from a customer's profile.
        screen.command("tap check_image");
        screen.command("tap text_edit_profile");
        assertEquals("EditProfileActivity", screen.top().getClass().getSimpleName());
        // a customer's screen has no working-hours section
        assertFalse(screen.view("timeZoneTextView").isShown());
        // The whole name goes into one field; the checks after saving expect only the first word,
        // Carla, as the first name.
        screen.command("type profile_screen_name_input Carla Diaz");
        // iv_account_edit_in_active saves, and the wait ends when the profile screen is back on
        // top.
        screen.command("tap iv_account_edit_in_active");
        screen.settleUntil(() -> screen.top() instanceof ViewProfileActivity);
        assertEquals(1, server.received("/api/account/ACC100/customer/cust-3").size());
        Activity profile = screen.top();
        assertEquals("ViewProfileActivity", profile.getClass().getSimpleName());
        assertEquals("Carla", text(profile, R.id.fragment_detail_status_text).trim());
        // The edit must also reach the local contact table, not only the server and the screen.
        assertEquals("Carla", new ContactDao(app).getContactById("cust-3").getFirstName());
    }

    @Test
    public void ownProfileEditWithWorkingHoursReachesTheServer() {
        AppShell.Screen screen = new AppShell.Screen(System.out);
        // As the More tab opens it.
        EntityJDO me = new ContactDao(app).getEntityById("u-1001");
        // These extras match the More tab's call: a non-admin STAFF profile with one phone number
        // and an empty email list.
        app.startActivity(new Intent(app, EditProfileActivity.class).putExtra("entity_jdo", me)
                .putExtra("is_admin", false).putExtra("profile_type", ProfileType.STAFF).putExtra("contactId", "u-1001")
                .putExtra("current_user_designation", "Support lead")
                .putStringArrayListExtra("current_user_phone_no", new ArrayList<>(Arrays.asList("+14155550101")))
                .putParcelableArrayListExtra("email_list", new ArrayList<ContactMethod>())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        screen.settle();
        // the user's hours before any are saved: the company's time zone
        assertTrue(text(screen.top(), R.id.timeZoneTextView).contains("America/New_York"));
        // The title is typed into profile_screen_email_input; the /api/status check below expects
        // it as the title field.
        screen.command("type profile_screen_email_input Head of support");
        // alwaysOnSwitch turns the user's hours to round the clock, which the working-hours
        // request body is checked for.
        screen.command("tap alwaysOnSwitch");
        screen.command("tap iv_account_edit_in_active");
        // Waits for both the working-hours request and the screen closing, since the assertions
        // need both.
        screen.settleUntil(() -> server.received("/api/workingHours").size() > 0 && screen.top() == null);
        assertTrue(server.received("/api/status").stream().anyMatch(r -> r.body.contains("\"title\":\"Head of support\"")));
        assertTrue(server.received("/api/workingHours").stream()
                .anyMatch(r -> r.body.contains("\"type\":\"user\",\"roundTheClock\":true")));
        // The saved title is also kept locally under user_title.
        assertEquals("Head of support", new PreferenceStore(app).getPreferences().getString("user_title", ""));
    }

    @Test
    public void businessHoursSavedAsRoundTheClock() {
        AppShell.Screen screen = new AppShell.Screen(System.out);
        // As the business-account menu opens it.
        app.startActivity(new Intent(app, EditWorkingWorkActivity.class).putExtra("business_hours", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        screen.settle();
        // id_switch_247 marks the account's hours as 24/7, and the tap on id_loading_indicator
        // saves them.
        screen.command("tap id_switch_247");
        screen.command("tap id_loading_indicator");
        screen.settleUntil(() -> screen.top() == null);
        List<StandInServer.Request> puts = server.received("/api/workingHours");
        // The last request is checked because the server is shared and another test also posts to
        // /api/workingHours.
        StandInServer.Request put = puts.get(puts.size() - 1);
        assertTrue(put.body.contains("\"type\":\"account\"") && put.body.contains("\"roundTheClock\":true"));
        // The account-level 24/7 flag must also be stored locally.
        assertTrue(new PreferenceStore(app).getPreferences().getBoolean("business_working_24_7", false));
        assertTrue(screen.top() == null);
    }

    @Test
    public void wrongCodeIsRefusedAndTheRightOneVerifies() {
        AppShell.Screen screen = openPhoneVerification();
        // The number is typed without a country code; the code lookup expects it as +14155550188.
        screen.command("type fragment_phonenumber_edittext_phonenumber 4155550188");
        screen.command("tap fragment_phonenumber_button_next");
        // Waits until the server has sent a code to that number, which also means the code-entry
        // step is showing.
        screen.settleUntil(() -> ProfileRoutes.codeSentTo("+14155550188") != null);
        String code = ProfileRoutes.codeSentTo("+14155550188");
        // Changes only the first digit so the code can never match: "123456" becomes "923456", and
        // "987654" becomes "087654".
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        typeCode(screen, wrong);
        screen.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please enter valid OTP", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the verification screen open.
        assertTrue(screen.top() instanceof PhoneNumberVerificationActivity);
        typeCode(screen, code);
        screen.settleUntil(() -> screen.top() == null);
        // After the right code the screen closes and the verified number is stored under
        // phone_number.
        assertEquals("+14155550188", new PreferenceStore(app).getPreferences().getString("phone_number", ""));
        assertTrue(screen.top() == null);
    }

    @Test
    public void aRotationWithTheCountryListOpenShowsTheNumberAgain() {
        AppShell.Screen screen = openPhoneVerification();
        // Opens the country list, so the recreate below happens while that list is showing.
        screen.command("tap fragment_phonenumber_textview_countrycodetext");
        // recreate() rebuilds the activity as a rotation does.
        screen.top().recreate();
        screen.settle();
        assertTrue(screen.view("fragment_phonenumber_edittext_phonenumber").isShown());
    }

    @Test
    public void backFromTheCodeGoesToTheNumberThenClosesTheScreen() {
        AppShell.Screen screen = openPhoneVerification();
        screen.command("type fragment_phonenumber_edittext_phonenumber 4155550177");
        screen.command("tap fragment_phonenumber_button_next");
        screen.settleUntil(() -> ProfileRoutes.codeSentTo("+14155550177") != null);
        // The first back leaves code entry for number entry; the second one closes the screen.
        screen.command("back");
        assertTrue(screen.view("fragment_phonenumber_edittext_phonenumber").isShown());
        screen.command("back");
        assertTrue(screen.top() == null);
        // the closed screen no longer listens for a logout
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("session_expired")).isEmpty());
    }

    /** The phone verification screen, opened as the profile screen opens it. */
    private AppShell.Screen openPhoneVerification() {
        // is_sync_need false and source ViewProfileActivity are the extras the profile screen
        // passes.
        AppShell.Screen screen = new AppShell.Screen(System.out);
        app.startActivity(new Intent(app, PhoneNumberVerificationActivity.class).putExtra("is_sync_need", false)
                .putExtra("source_activity", "ViewProfileActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        screen.settle();
        return screen;
    }

    /** Max's own session sets his names, as his edit-profile screen sends them. */
    private static void renameMax(String firstName) throws Exception {
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "api/status").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Authorization", "Bearer " + server.signIn.issueTo("mfa@example.com"));
        put.getOutputStream().write(("{\"firstName\":\"" + firstName + "\",\"lastName\":\"Factor\"}").getBytes());
        // getResponseCode sends the request and blocks until the reply; anything but 200 fails the
        // test.
        assertEquals(200, put.getResponseCode());
    }

    @Test
    public void colleaguesNewNameShowsInTheChatSearchWithoutARestart() throws Exception {
        // A fresh WorkManager for this test; the finally block clears its delegate again.
        AppShell.newWorkManager(app);
        AppShell.noSocketLeftOpen(app);
        // Stores a logged-in version and a module map enabling chat and inbox.
        new PreferenceStore(app).getPreferences().edit().putInt("logged_in_verison", 1097)
                .putString("modules_json", "{\"ChatModule\":true,\"InboxModule\":true}").commit();
        // the business lines and role the first sync stores (the branding sync logs out a user whose stored ones differ)
        new app.chat.AccountSyncManager(app).syncAssetAccounts();
        // Stores u-1002 again with status active.
        store("[{\"id\":\"u-1002\",\"firstName\":\"Max\",\"lastName\":\"Factor\",\"status\":\"active\",\"accountID\":\"ACC100\"}]", EntityJDO.ContactType.STAFF);
        AppShell.Screen screen = new AppShell.Screen(System.out);
        screen.launch();
        screen.command("tap done");
        // The rename is sent only after the app has subscribed, so the new name has to arrive
        // while the app is running.
        screen.settleUntil(() -> SocketManager.subscribed);
        // The finally block restores the name Max and clears the WorkManager delegate even when an
        // assertion fails, so later tests see the original state.
        try {
            renameMax("Maxwell");
            // Waits for the new name to land in the local contact table before opening the search.
            screen.settleUntil(() -> "Maxwell".equals(new ContactDao(app).getContactById("u-1002").getFirstName()));
            screen.command("tap nav_tab_messages");
            screen.command("tap connect_search_bar");
            screen.command("type searchActivityEditText max");
            // The lowercase query max must find the row showing the new full name.
            assertEquals("Maxwell Factor", text(screen.top(), R.id.contact_list_name_text));
        } finally {
            renameMax("Max");
            androidx.work.impl.WorkManagerImpl.setDelegate(null);
        }
    }

    @Test
    public void customersProfileShowsTheirRecentActivity() {
        // A new user of the stand-in's company: signed in on the login screen and synced, as a
        // new process (Room and WorkManager of this app) would be.
        new PreferenceStore(app).getPreferences().edit().clear().commit();
        // The held Room instance is dropped along with the cleared preferences, so the sign-in
        // below starts without the setup data.
        com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase.Companion.setInstance(null);
        AppShell.newWorkManager(app);
        // The delegate is cleared even if the sign-in flow fails, so later tests do not inherit
        // this test's WorkManager.
        try {
            signInAndOpenAlansProfile();
        } finally {
            androidx.work.impl.WorkManagerImpl.setDelegate(null);
        }
    }

    private void signInAndOpenAlansProfile() {
        AppShell.Screen screen = new AppShell.Screen(System.out);
        screen.launch();
        screen.command("type form_lato_edit_text user@example.com");
        screen.command("type form_lato_edit_text2 Passw0rd1");
        screen.command("tap form_button");
        // Sign-in and the first sync are complete once SetupDoneActivity is on top.
        screen.settleUntil(() -> "SetupDoneActivity".equals(screen.top().getClass().getSimpleName()));
        // continue_button, done, the More tab and directoryTV lead to the directory list.
        screen.command("tap continue_button");
        screen.command("tap done");
        screen.command("tap nav_tab_more");
        screen.command("tap directoryTV");
        // the Customers tab's first row, Alan Kay, who called in for a quote
        screen.command("tap name");
        Activity profile = screen.top();
        assertEquals("ViewProfileActivity", profile.getClass().getSimpleName());
        // The recent-activity view appears only after the profile has loaded it, so the check
        // waits for it to exist.
        screen.settleUntil(() -> profile.findViewById(R.id.text_activity) != null);
        assertEquals("Called +15550100 and left a message", text(profile, R.id.text_activity));
    }
}
