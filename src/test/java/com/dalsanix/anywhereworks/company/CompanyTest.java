package com.dalsanix.anywhereworks.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.AccountDetailsActivity;
import com.dalsanix.anywhereworks.activity.ChooseAssetAccountActivity;
import com.dalsanix.anywhereworks.activity.CompanyDetailsActivity;
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;
import com.dalsanix.anywhereworks.activity.ManageBusinessAccountActivity;
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;
import com.dalsanix.anywhereworks.activity.WebviewActivity;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.repository.AssetAccountRepository;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chat.PreferenceStore;
import app.chat.sync.InteractionParser;
import stubs.server.Company;
import stubs.server.StandInServer;

/** Company details, the business account, asset accounts and notes to the receptionist. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
    /**
     * Set once for the class; the tests use its baseUrl, its signIn and the requests it recorded.
     */
    private static StandInServer server;
    /**
     * JUnit makes a new instance for each test, so this is read afresh for each one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    /** What sign-in leaves in the preferences for an admin of the company (user@example.com). */
    @Before
    public void signedInAdmin() {
        // commit() stores synchronously; the ADMIN role lets the edit button work, and one test
        // overrides it to MEMBER.
        new PreferenceStore(app).getPreferences().edit()
                .putBoolean("user_logged_in", true).putString("fullAuth_accessToken", server.signIn.issueTo("user@example.com"))
                .putString("id", "u-1001").putString("user_login", "user@example.com").putString("user_role", "ADMIN")
                .putString("account_id", Company.ACCOUNT_ID).putString("brand_id", Company.BRAND_ID)
                .putString("asset_account_id", Company.PIN).commit();
    }

    private static void waitFor(BooleanSupplier done) {
        // Checks before each round, so a met condition returns at once; at most 200 rounds of 50
        // ms looper time plus 20 ms sleep, about 10 s of looper time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test at once.
                throw new AssertionError(e);
            }
        }
        // Fails on time-out, yet still passes when the condition turned true during the last
        // round.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether a shown TextView under v reads exactly s. */
    private static boolean shows(View v, String s) {
        // A view that is not VISIBLE hides its whole subtree, so text under a gone or invisible
        // parent never counts; text is compared exactly, without trimming.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Fails early when a tap started some other screen than the one expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Intent next() {
        // Returns null when nothing was started, which the role test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Saves the company's weekday hours as the company sets them on the web: MO's, then TU to FR's. */
    private void setHoursOnTheWeb(int moStart, int moEnd, int start, int end) throws Exception {
        // Sends the PUT straight over HttpURLConnection with a fresh token for Uma, outside the
        // app.
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "api/workingHours").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Authorization", "Bearer " + server.signIn.issueTo("user@example.com"));
        // Times are minutes from midnight: 540 is 09:00 and 1020 is 17:00; MO takes moStart and
        // moEnd, TU to FR take start and end, as in "MO":{"hours":[{"start":540,"end":1020}]}.
        StringBuilder days = new StringBuilder();
        for (String day : new String[] {"MO", "TU", "WE", "TH", "FR"}) {
            days.append(days.length() == 0 ? "" : ",").append('"').append(day).append("\":{\"hours\":[{\"start\":")
                    .append(day.equals("MO") ? moStart : start).append(",\"end\":").append(day.equals("MO") ? moEnd : end).append("}]}");
        }
        // The body is written first; getResponseCode then sends the request and waits for the
        // status.
        put.getOutputStream().write(("{\"type\":\"account\",\"roundTheClock\":false,\"weekDayConfig\":{" + days + "}}").getBytes());
        assertEquals(200, put.getResponseCode());
    }

    /**
     * Reads the company's details, turns on round-the-clock hours in the edit screen, and checks
     * the request, the returned result and a fresh visit.
     */
    @Test
    public void companyDetailsShowAndAnEditIsSaved() throws Exception {
        // An earlier test may have saved other hours on this server.
        setHoursOnTheWeb(540, 1020, 540, 1020);
        // MoreFragment.openCompanyDetailsIfOnline's intent
        CompanyDetailsActivity details = start(CompanyDetailsActivity.class, new Intent(app, CompanyDetailsActivity.class));
        waitFor(() -> text(details, R.id.org_name).equals("Northwind Dental"));
        assertEquals("12 Harbor Road,Annapolis,MD,US", text(details, R.id.org_address));
        assertEquals("front@northwind.example", text(details, R.id.org_email));
        assertEquals("+12025550143", text(details, R.id.org_phone));
        // With the same 09:00 to 17:00 on all five weekdays, the hours collapse into one Weekdays
        // row.
        assertEquals("Weekdays-09:00 AM to 05:00 PM", text(details, R.id.org_working_hours));

        details.findViewById(R.id.edit_button).performClick();
        Intent editIntent = next();
        EditCompanyDetailsActivity edit = start(EditCompanyDetailsActivity.class, editIntent);
        // the phone's region flag, looked up by name (flag_us)
        assertTrue(((ImageView) edit.findViewById(R.id.flagiv)).getDrawable() != null);
        // Toggles 24x7 and taps the form's save action.
        edit.findViewById(R.id.tb_24x7).performClick();
        edit.findViewById(R.id.form_screen_action_text).performClick();
        waitFor(edit::isFinishing);
        List<StandInServer.Request> puts = server.received("/api/workingHours");
        // Only the last PUT is checked, since earlier ones come from setHoursOnTheWeb.
        assertTrue(puts.get(puts.size() - 1).body.contains("\"roundTheClock\":true"));

        // The edit screen's result is handed to the details screen by hand, as the two activities
        // were built separately.
        shadowOf(details).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The trailing space is part of the shown text.
        assertEquals("24/7 - 12:00 AM to 11:59 PM ", text(details, R.id.org_working_hours));
        // What the server now keeps is what the next visit shows.
        CompanyDetailsActivity again = start(CompanyDetailsActivity.class, new Intent(app, CompanyDetailsActivity.class));
        waitFor(() -> text(again, R.id.org_name).equals("Northwind Dental"));
        assertEquals("24/7 - 12:00 AM to 11:59 PM ", text(again, R.id.org_working_hours));
    }

    @Test
    public void hoursThatDifferByDayShowADayARowWithTheHourAfterMidnightAsTwelve() throws Exception {
        // MO 00:30 to 17:00 and TU to FR 01:00 to 16:30: the same start and end sums, other hours.
        setHoursOnTheWeb(30, 1020, 60, 990);
        CompanyDetailsActivity details = start(CompanyDetailsActivity.class, new Intent(app, CompanyDetailsActivity.class));
        waitFor(() -> text(details, R.id.org_name).equals("Northwind Dental"));
        View root = details.getWindow().getDecorView();
        // 30 minutes is 00:30, shown as 12:30 AM, and 990 is 16:30, shown as 04:30 PM; with Monday
        // unlike the other days, each day gets its own row.
        assertTrue(shows(root, "MO-12:30 AM to 05:00 PM"));
        assertTrue(shows(root, "FR-01:00 AM to 04:30 PM"));
    }

    @Test
    public void onlyAdminsAndOwnersMayEditTheCompany() {
        // Overrides only the role, keeping the rest of @Before's admin preferences.
        new PreferenceStore(app).getPreferences().edit().putString("user_role", "MEMBER").commit();
        CompanyDetailsActivity details = start(CompanyDetailsActivity.class, new Intent(app, CompanyDetailsActivity.class));
        waitFor(() -> text(details, R.id.org_name).equals("Northwind Dental"));
        assertEquals(View.GONE, details.findViewById(R.id.edit_button).getVisibility());
        // Clicking a gone view still runs any click listener, so the null from next() shows that
        // no screen was started.
        details.findViewById(R.id.edit_button).performClick();
        assertEquals(null, next());
    }

    /**
     * Each of the three rows on the business account screen opens its own screen, checked in turn.
     */
    @Test
    public void businessAccountOpensUnpaidBillingAccountDetailsAndBusinessHours() {
        // SettingsActivity's intent
        ManageBusinessAccountActivity manage = start(ManageBusinessAccountActivity.class,
                new Intent(app, ManageBusinessAccountActivity.class));
        manage.findViewById(R.id.body_layout).performClick();
        // The billing page loads from the server's base URL with the PIN and brand id as query
        // parameters.
        WebviewActivity billing = start(WebviewActivity.class, next());
        assertEquals(server.baseUrl() + "billing?uniquePin=" + Company.PIN + "&brandId=" + Company.BRAND_ID,
                shadowOf((WebView) billing.findViewById(R.id.webview)).getLastLoadedUrl());

        manage.findViewById(R.id.content_row_header_layout).performClick();
        AccountDetailsActivity details = start(AccountDetailsActivity.class, next());
        View root = details.getWindow().getDecorView();
        // The details arrive from the server, so the name is awaited before the address and email
        // are checked.
        waitFor(() -> shows(root, "Northwind Dental"));
        assertTrue(shows(root, "Northwind Dental LLC, 12 Harbor Road, Annapolis, MD, US, 21401"));
        assertTrue(shows(root, "front@northwind.example"));

        manage.findViewById(R.id.content_row_footer_layout).performClick();
        Intent hours = next();
        assertEquals(EditWorkingWorkActivity.class.getName(), hours.getComponent().getClassName());
        // The hours row opens EditWorkingWorkActivity with business_hours set to true.
        assertTrue(hours.getBooleanExtra("business_hours", false));
    }

    @Test
    public void aReceptionistNoteWithAnExpiryIsSavedReadBackAndDeleted() throws Exception {
        // The business lines as the first sync stores them in Room
        new AssetAccountRepository(app).insert(InteractionParser.parseAssets("{\"activeAssets\":[{\"assetId\":\"asset-1\","
                + "\"asset\":\"" + Company.LINE + "\",\"title\":\"Front desk\",\"type\":\"eightX\","
                + "\"accountId\":\"" + Company.PIN + "\"}],\"inactiveAssets\":[]}"));
        // MoreFragment.openChooseAssetAccount's intent
        ChooseAssetAccountActivity choose = start(ChooseAssetAccountActivity.class, new Intent(app, ChooseAssetAccountActivity.class));
        // The list must show exactly one row, the line stored above, before it is tapped.
        RecyclerView list = choose.findViewById(R.id.recycler_list_recycler_view);
        waitFor(() -> list.getChildCount() == 1 && shows(list, "Front desk"));
        list.getChildAt(0).performClick();
        // This note intent is reused below to reopen the screen three times.
        Intent noteIntent = next();

        NoteToReceptionistActivity note = start(NoteToReceptionistActivity.class, noteIntent);
        // Waits for the entry layout before typing the note.
        waitFor(() -> note.mActivityBinding.layoutAssetAccount.getVisibility() == View.VISIBLE);
        note.mActivityBinding.etNoteAssetAccountNotes.setText("Dr. Lee is out; book with Dr. Park");
        // The expiry starts at the present, which is refused.
        note.mSaveButton.performClick();
        assertEquals("Selected time should be greater than the current time", ShadowToast.getTextOfLatestToast());
        // The refused save sends nothing to the line's note path.
        assertTrue(server.received("/api/assetAccount/note/" + Company.LINE).isEmpty());

        // Tomorrow is computed in America/New_York; DatePickerDialog months are 0-based, hence the
        // -1 below.
        LocalDate tomorrow = LocalDate.now(ZoneId.of("America/New_York")).plusDays(1);
        note.mActivityBinding.txtSelectExpiryTimeAssetAccountNotes.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date pick's follow-up, so the time sheet becomes the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog timeSheet = ShadowDialog.getLatestDialog();
        TimePicker time = timeSheet.findViewById(R.id.timePickerAssetAccount);
        time.setHour(9);
        time.setMinute(30);
        timeSheet.findViewById(R.id.chooseTime).performClick();
        note.mSaveButton.performClick();
        // The expected text has the day without padding, then the English short month name, the
        // year and the time.
        String expires = "Expires on: " + tomorrow.getDayOfMonth() + " "
                + tomorrow.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.ENGLISH) + " "
                + tomorrow.getYear() + " at 9:30 AM";
        // Waits for the saved-note layout once the save request returns.
        waitFor(() -> note.mActivityBinding.layoutOpenNoteScreen.getVisibility() == View.VISIBLE);
        assertEquals(expires, note.mActivityBinding.relLayExistingNoteAssetAccountNotes.getText().toString());
        assertTrue(note.mActivityBinding.relLayExistingNoteAssetAccountNotes.isShown());

        // Read back on the next visit
        NoteToReceptionistActivity back = start(NoteToReceptionistActivity.class, noteIntent);
        // A new instance built from the same intent must load the note text and expiry from the
        // server.
        waitFor(() -> back.mActivityBinding.layoutOpenNoteScreen.getVisibility() == View.VISIBLE);
        assertEquals("Dr. Lee is out; book with Dr. Park", back.mActivityBinding.txtExistingNoteAssetAccountNotes.getText().toString());
        assertEquals(expires, back.mActivityBinding.relLayExistingNoteAssetAccountNotes.getText().toString());

        // Changing the note's day keeps its time, whether the time sheet shows the moment's time
        // (first change) or already the note's (second)
        for (LocalDate later : new LocalDate[] {tomorrow.plusDays(1), tomorrow.plusDays(2)}) {
            back.mActivityBinding.changeNoteAssetAccountNotes.performClick();
            back.mActivityBinding.txtSelectExpiryTimeAssetAccountNotes.performClick();
            DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
            again.updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The time sheet is confirmed without setting a time, so 9:30 must come from the saved
            // note.
            ShadowDialog.getLatestDialog().findViewById(R.id.chooseTime).performClick();
            // The save button must be shown again once a new expiry is picked.
            assertTrue(back.mSaveButton.isShown());
            back.mSaveButton.performClick();
            waitFor(() -> back.mActivityBinding.layoutOpenNoteScreen.getVisibility() == View.VISIBLE);
            assertEquals("Expires on: " + later.getDayOfMonth() + " "
                    + later.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.ENGLISH) + " "
                    + later.getYear() + " at 9:30 AM", back.mActivityBinding.relLayExistingNoteAssetAccountNotes.getText().toString());
        }

        // Tapping this layout deletes the note; the entry layout then returns, with a toast whose
        // text ends in a space.
        back.mActivityBinding.layoutOpenChangeNoteScreen.performClick();
        waitFor(() -> back.mActivityBinding.layoutAssetAccount.getVisibility() == View.VISIBLE);
        assertEquals("Deleted note successfully ", ShadowToast.getTextOfLatestToast());
        NoteToReceptionistActivity gone = start(NoteToReceptionistActivity.class, noteIntent);
        waitFor(() -> gone.mActivityBinding.layoutAssetAccount.getVisibility() == View.VISIBLE);
        // A fresh visit shows no saved note.
        assertFalse(gone.mActivityBinding.layoutOpenNoteScreen.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aBusinessLineThatCannotBeReadIsLeftOutOfTheSyncedLines() throws Exception {
        // The second line's isPrimary holds "maybe", which the parser cannot read, so only asset-1
        // comes back, its asset number kept as the account number.
        List<AssetAccount> lines = InteractionParser.parseAssets("{\"activeAssets\":[{\"assetId\":\"asset-1\",\"asset\":\"111\","
                + "\"title\":\"A\"},{\"assetId\":\"asset-2\",\"asset\":\"222\",\"title\":\"B\",\"isPrimary\":\"maybe\"}],"
                + "\"inactiveAssets\":[]}");
        assertEquals(1, lines.size());
        assertEquals("asset-1", lines.get(0).getAssetAccountId());
        assertEquals("A", lines.get(0).getTitle());
        assertEquals("111", lines.get(0).getAccountNo());
    }
}
