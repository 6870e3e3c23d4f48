/*
 * Shared helpers for the chat screens. Static utilities pick and format phone numbers, file sizes,
 * durations and clock times, test text for mentions, emails and media kinds, map contacts and
 * streams onto EntityJDO, and sign a user out. Instance methods read and write the app's private
 * SharedPreferences, so they work only on a helper built with the Context constructor. Outgoing
 * messages take one path: a ChatMessageJDO is filled in, turned into JSON by ChatPayloadBuilder,
 * stored as pending through SocketEventHandler, sent over SocketManager when a network is
 * connected, and inserted through ChatMessageDao. Logout wipes local data and preferences in
 * place, while InitTask revokes the old tokens on a background thread.
 */
package app.chat;

import com.dalsanix.anywhereworks.R;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity;
import com.dalsanix.anywhereworks.activity.TermsAndConditionActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.object.StreamJDO;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;

import app.api.ApiRequests;
import app.api.InteractionApi;
import app.chat2.ChatPayloadBuilder;
import app.chat2.SocketEventHandler;
import app.chat3.ChatSupportManager;
import app.listeners.MultiActionDialogListener;
import app.settings.SocketManager;
import html.HtmlTextHelper;
import chat.websocket.ChatWebSocketClient;
import app.util.HeaderUtils;
import strings.StringConcat;
import app.chat.ServerClock;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatHelper {
    /**
     * Eight palette colors. randomColor indexes this array with values 0 to 7, so a change in the
     * number of entries must be matched by the multiplier in randomColor.
     */
    static int[] colorIds = new int[]{
            R.color.yellow,
            R.color.bright_green,
            R.color.orange,
            R.color.red,
            R.color.purple,
            R.color.dark_blue,
            R.color.cyan,
            R.color.pink};
    /**
     * Static and shared. It is built for the activity passed in, and rebuilt whenever a different
     * activity is passed in.
     */
    public static AlertDialog alertDialog;
    /**
     * Jackson mapper for the JSON kept in preferences (presence, recent chats, working hours). It
     * is the only field the no-argument constructor sets.
     */
    ObjectMapper mapper;
    /**
     * This field and the three below are set only by the Context constructor. An instance method
     * that uses prefs, clock, storage or context throws NullPointerException on a helper built
     * with the no-argument constructor.
     */
    Context context;
    /**
     * Source of server time for the recent-chat timestamps written by saveRecentChat.
     */
    TimeUtils clock;
    SharedPreferences prefs;
    /**
     * Writes the recent_users and recent_streams JSON maps that saveRecentChat and
     * updateRecentChat rebuild.
     */
    PreferenceStore storage;

    /**
     * Enough for loadCurrentUser, which takes its preferences as an argument and needs only the
     * mapper. openMentionProfile uses it that way.
     */
    public ChatHelper() {
        this.mapper = new ObjectMapper();
    }

    public ChatHelper(Context context) {
        this.context = context;
        // The private preferences file named after the package, which is the same file the static
        // methods open by hand.
        this.prefs = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);
        this.clock = new TimeUtils(context);
        this.storage = new PreferenceStore(context);
        this.mapper = new ObjectMapper();
    }

    public static String getFormattedPrimaryPhone(Context context, List<ContactMethod> contactMethods) throws Exception {
        String primaryPhone = "";
        String businessNumber;
        try {
            businessNumber = VoiceClient.client().getDefaultBusinessNumber(context);
        } catch (Exception e) {
            e.printStackTrace();
            businessNumber = "";
        }

        for (ContactMethod contactMethod : contactMethods) {
            if (contactMethod.getType() != null && contactMethod.getType().equalsIgnoreCase("phone") && contactMethod.getStatus().equalsIgnoreCase("ACTIVE")) {
                // The fallback is set only while nothing has been chosen yet, so it holds the
                // earliest qualifying phone.
                if (primaryPhone.isEmpty() && !contactMethod.getValue().equalsIgnoreCase(businessNumber)) {
                    primaryPhone = contactMethod.getValue();
                }

                // A primary phone wins outright and ends the scan.
                if (contactMethod.isPrimary() && !contactMethod.getValue().equalsIgnoreCase(businessNumber)) {
                    primaryPhone = contactMethod.getValue();
                    break;
                }
            }
        }

        // With no usable personal phone, the business line itself is shown. The result still goes
        // through formatPhoneNumber, which returns an empty choice unchanged.
        if (primaryPhone.isEmpty() && businessNumber != null && !businessNumber.isEmpty()) {
            primaryPhone = businessNumber;
        }
        return formatPhoneNumber(context, primaryPhone);
    }

    public static int randomColor(Context context) {
        // Math.random() is in [0, 1), so random is 1 to 8 and the index is 0 to 7. For example,
        // 0.5 gives 5 and then colorIds[4].
        int random = (int) (Math.random() * 8 + 1);

        ShapeDrawable colorCircle = new ShapeDrawable();
        return ContextCompat.getColor(context, colorIds[random - 1]);
    }

    /**
     * Inverse of conversationIdFor: it splits the comma-joined id and returns the part that is not
     * the signed-in user, so "alice,bob" with "alice" gives "bob". If several parts differ, the
     * last one wins. If every part equals the user, the result is "". A null conversationId throws
     * at trim() before the user-id checks run.
     */
    public static String getOtherParticipantId(String conversationId, String loggedinUserJid) {
        if (conversationId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("conversation id should not be empty");
        }

        if (loggedinUserJid == null) {
            throw new NullPointerException("Loggedin user id should not be null");
        }

        if (loggedinUserJid.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Loggedin user id should not be empty");
        }

        String[] result = conversationId.split(",");
        String userId = "";
        for (int i = 0; i < result.length; i++) {
            if (!loggedinUserJid.equals(result[i])) {
                userId = result[i];
            }
        }

        return userId;
    }

    /**
     * Picks the terms text by the SIM's country, falling back to the network's when the SIM gives
     * null. "gb" maps to "uk", "ca" stays "ca", and any other value, including an empty one,
     * becomes "us".
     */
    public static String getTermsLink(TermsAndConditionActivity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = telephonyManager.getSimCountryIso();
        if (countryCode == null) {
            countryCode = telephonyManager.getNetworkCountryIso();
        }
        if (countryCode != null) {
            switch (countryCode) {
                case "ca":
                    countryCode = "ca";
                    break;
                case "gb":
                    countryCode = "uk";
                    break;
                default:
                    countryCode = "us";
                    break;
            }
        } else {
            countryCode = "us";
        }
        return getTermsText(activity, countryCode);
    }

    /**
     * Same lookup, but starting from a country name chosen in the UI, which getCountryCode matches
     * against the disclosure string resources.
     */
    public static String getTermsLinkForCountry(TermsAndConditionActivity activity, String country) {
        return getTermsText(activity, getCountryCode(activity, country));
    }

    /**
     * Exact, case-sensitive comparison with the localized disclosure labels. Any other name maps
     * to "us". getSupportPhone uses it too.
     */
    private static String getCountryCode(Activity activity, String country) {
        String shortCountryCode;
        if (country.equals(activity.getString(R.string.disclosureUK))) {
            shortCountryCode = "uk";
        } else if (country.equals(activity.getString(R.string.disclosureCA))) {
            shortCountryCode = "ca";
        } else
            shortCountryCode = "us";
        return shortCountryCode;
    }

    private static String getTermsText(TermsAndConditionActivity activity, String country) {
        switch (country) {
            case "uk":
                return activity.getString(R.string.termsUK);
            case "ca":
                return activity.getString(R.string.termsUS);
            case "us":
                return activity.getString(R.string.termsUS);
            default:
                return activity.getString(R.string.termsUS);
        }
    }

    /**
     * Returns a string that the is*Url checks can scan. java.io.File collapses the "//" of a
     * content URI and prefixes the working directory, which is why the test looks for
     * "/content:/". For the two listed providers it returns the resolver's MIME type, such as
     * "image/jpeg".
     */
    public static String resolveFilePath(ChatActivity context, String url) {
        if (url == null) {
            throw new NullPointerException("Url should not be null");
        }

        if (url.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }

        if (context == null) {
            throw new NullPointerException("Context should not be null");
        }

        String contentType = "";
        try {
            Uri imageUri = Uri.parse(url);
            File path = new File(imageUri.toString());
            url = path.getAbsolutePath().toLowerCase();

            // Any other input returns the lowercased path itself, so callers then match on folder
            // names and extensions instead of a MIME type.
            if (url.contains("/content:/com.android.providers") || url.contains("/content:/com.google.android.apps.docs.storage")) {
                ContentResolver cR = context.getContentResolver();
                contentType = cR.getType(imageUri);
            } else {
                contentType = path.getAbsolutePath().toLowerCase();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return contentType;
    }

    public static String getUserAgent() {
        // Shape: "Android <SDK level>; <brand> <version>; <device> <model>". The brand comes from
        // HtmlTextHelper.getBrand, and the version is a literal in this line.
        String userAgent = "Android" + " " + Build.VERSION.SDK_INT + ";"
                + " " + HtmlTextHelper.getBrand("wellreceived") + " " + "1.0.0.20260114" + "; " + Build.DEVICE + " " + Build.MODEL;
        return userAgent;
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID with a fixed suffix appended. The value is per device, and on Android 8.0 and
        // later it is also per app signing key and user.
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID) + "com.wellreceived";
        return android_id;
    }

    /**
     * Returns the value of the first contact method typed "phone" (any case) that has a non-empty
     * value, whatever its status, or null when none qualify. A null entity, a null list or an
     * empty list throws instead; createMultiFileMessages catches that.
     */
    public static String getFirstPhoneNumber(EntityJDO entityJdo) {
        if (entityJdo == null) {
            throw new NullPointerException("EntityJdo should not null");
        }

        if (entityJdo.getContactMethods() == null) {
            throw new NullPointerException("EntityJdo contact methods should not be null");
        }
        if (entityJdo.getContactMethods().size() <= 0) {
            throw new RuntimeException("EntityJdo contact methods size should not be less than or equal to zero");
        }

        String phoneNumber = null;
        for (ContactMethod method : entityJdo.getContactMethods()) {
            if ((method.getType() == null || method.getType().isEmpty()) ||
                    !method.getType().equalsIgnoreCase("phone")) {
                continue;
            }
            if (method.getValue() != null && !method.getValue().isEmpty()) {
                phoneNumber = method.getValue();
                break;
            }
        }

        return phoneNumber;
    }

    public static void openMentionProfile(Activity context, String whichMention, String userId, String sourceActivity, @Nullable String entityId) {
        // Looks up userId in SocketManager.cachedEntities. If it is missing and the id is the
        // signed-in user's, the user is rebuilt from preferences. An unknown user does nothing.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);
        EntityJDO entity = SocketManager.cachedEntities.get(userId);
        if (entity == null && prefs.getString("id", "").equalsIgnoreCase(userId)) {
            entity = new ChatHelper().loadCurrentUser(prefs);
        }

        if (entity != null) {
            // whichMention is compared ignoring case. "mention" opens the profile, and
            // "stream_mention" opens a chat. Any other value does nothing.
            if (whichMention.equalsIgnoreCase("mention")) {
                Intent profileIntent = new Intent(context, ViewProfileActivity.class);
                Bundle extras = new Bundle();

                // The profile screen reads the entity, the source screen and the optional source
                // entity id from the "bundle_detail" bundle.
                extras.putParcelable("entity_jdo", entity);
                extras.putString("source_activity", sourceActivity);
                if (entityId != null) {
                    extras.putString("source_entity_id", entityId);
                }
                profileIntent.putExtra("bundle_detail", extras);

                context.startActivity(profileIntent);
                context.overridePendingTransition(R.anim.slide_up, R.anim.hold);
            } else if (whichMention.equalsIgnoreCase("stream_mention")) {
                // A chat opens only when the entity's id differs from entityId. A null entityId
                // makes equals false, so a chat is opened.
                if (!entity.getID().equals(entityId)) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("entity", entity);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.slide_up, R.anim.hold);
                }
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 asks for the keyboard to be hidden whether it was shown explicitly or implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * This method will return boolean value,which is responsible to check
     * entire group mention is present or not.
     *
     * @return boolean
     */
    public static boolean containsAllMention(@NonNull String messageText) {
        // Matches "@all" at the start, at the end or surrounded by single spaces, ignoring case.
        // "@all hi" and "hi @ALL" are true, and "hi @all," is false. "@allison" is true because of
        // the startsWith test.
        if (messageText.toLowerCase().startsWith("@all")
                || messageText.toLowerCase().endsWith("@all")
                || messageText.toLowerCase().contains(" @all ")) {

            return true;
        }
        return false;
    }

    /**
     * This method will return boolean value,which is responsible to check
     * given userId mentioned or not.
     *
     * @return boolean
     */
    public static boolean isMentionOf(@NonNull String messageText, String userId) {
        // Looks for the "<@id|" prefix, ignoring case. With id "u1", "hi <@U1|Ann>" is true and a
        // bare "@u1" is false.
        String compareString = ("<@" + userId + "|");
        if (messageText.toLowerCase().contains(compareString.toLowerCase())) {
            return true;
        }
        return false;
    }

    public static boolean isNumeric(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty())
            return false;
        // The first match must equal the whole string, which anchors the pattern. "+15551234" is
        // true, while "12a", "1+2" and a lone "+" are false.
        Pattern p = Pattern.compile("[+]?[0-9][0-9]*");
        Matcher m = p.matcher(phoneNumber);
        if (m.find() && m.group().equals(phoneNumber))
            return true;
        else
            return false;
    }

    public static boolean isPdfUrl(String url) {
        if (url == null) {
            throw new NullPointerException("Url should not null");
        }

        if (url.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }

        // Both "application" and "pdf" must appear, so the MIME type "application/pdf" passes
        // while a path ending in ".pdf" without "application" does not.
        if (!url.contains("application") || !url.contains("pdf")) {
            return false;
        }

        if (url.contains("pdf")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAudioUrl(String url) {
        if (url == null) {
            throw new NullPointerException("Url should not be null");
        }

        if (url.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }

        // Null and blank input throw. Text without "audio" returns false, and a MIME type such as
        // "audio/mpeg" returns true.
        if (!url.contains("audio") || (!url.contains("basic") && !url.contains("L24") && !url.contains("mp4") && !url.contains("amr-nb") && !url.contains("amr") &&
                !url.contains("mpeg") && !url.contains("ogg") && !url.contains("vorbis") && !url.contains("vnd.rn-realaudio") &&
                !url.contains("vnd.wave") && !url.contains("3gpp") && !url.contains("3gpp2") && !url.contains("ac3") && !url.contains("webm") && !url.contains(""))) {
            return false;
        }

        return true;
    }

    public static boolean isImageUrl(String url) {
        if (url == null) {
            throw new NullPointerException("Url should not be null");
        }

        if (url.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }

        // Needs one word from each of two lists: a source word ("image", "camera", "photo" and so
        // on) and a format word ("jpeg", "png", "gif" and so on). "image/png" passes, and
        // "/dcim/camera/img_1.jpg" passes through "camera" and "jpg". "photo.heic" fails.
        if ((!url.contains("image") && !url.contains("images") && !url.contains("pictures") && !url.contains("picture")
                && !url.contains("screenshots") && !url.contains("screenshots") && !url.contains("camera") && !url.contains("photo"))
                || (!url.contains("jpeg") && !url.contains("gif") && !url.contains("png") && !url.contains("bmp") && !url.contains("jpg"))) {
            return false;
        }

        return true;
    }

    public static boolean isTextUrl(String url) {
        // A null url throws NullPointerException from trim() here.
        if (url.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }

        // Needs "text" plus one of the listed subtypes, so "text/csv" and "text/vcard" pass and
        // "text/plain" returns false.
        if (!url.contains("text") || (!url.contains("vcard") && !url.contains("csv") && !url.contains("rtf") && !url.contains("richtext") && !url.contains("calendar") && !url.contains("directory"))) {
            return false;
        }

        return true;
    }

    public static boolean isVideoUrl(String url) {
        if (url == null) {
            throw new NullPointerException("Url should not be null");
        }

        if (url.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }

        // Needs "video" plus a container or codec word. "video/mp4" and "video/quicktime" pass,
        // and "video/x-matroska" fails.
        if (!url.contains("video") || (!url.contains("mpeg") && !url.contains("mp4") && !url.contains("quicktime") && !url.contains("webm") && !url.contains("3gpp") && !url.contains("3gpp2") && !url.contains("3gpp-tt") && !url.contains("H261") && !url.contains("H263") && !url.contains("H263-1998") && !url.contains("H263-2000") && !url.contains("H264"))) {
            return false;
        }

        return true;
    }

    public static Boolean isPhoneNumber(String number) {
        if (number == null) {
            return false;
        }
        // Accepts North American-style numbers with an optional "+" and one or two digits in
        // front, such as "+1 (555) 123-4567", "555.123.4567" or "5551234567". The groups may be
        // separated by a space, a dot or a dash. Input is trimmed first.
        String PHONE_PATTERN = "^(\\+\\d{1,2}\\s?)?1?-?\\.?\\s?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$";
        Boolean isValid = number.trim().matches(PHONE_PATTERN);
        return isValid;
    }

    public static Boolean isStreamMuted(SharedPreferences prefs, String streamId) {
        Boolean muted = false;
        JSONArray list;
        try {
            // "muted_streams" holds a JSON array of stream ids. Matching uses equals, so a stored
            // number never matches the String id. Missing or unparsable data counts as not muted.
            String data = prefs.getString("muted_streams", "");
            if (data != null && !data.isEmpty()) {
                list = new JSONArray(data);
                for (int i = 0; i < list.length(); i++) {
                    if (list.get(i).equals(streamId)) {
                        muted = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return muted;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(context.ACTIVITY_SERVICE);
        // Compares fully qualified class names. On Android 8.0 and later, this list covers only
        // the app's own services.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(String strEmail) {
        if (strEmail == null) {
            return false;
        }
        strEmail = strEmail.trim();
        Pattern p = Pattern
                .compile(
                        "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,64}$",
                        Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(strEmail);
        return m.find();
    }

    public static boolean isLongEnough(String pattern) {
        // An all-digit string, as isNumeric judges it, needs at least 4 characters, and anything
        // else needs at least 3. So "123" is false and "abc" is true.
        if (ChatHelper.isNumeric(pattern)) {
            if (pattern.length() > 3)
                return true;
        } else {
            if (pattern.length() > 2)
                return true;
        }
        return false;
    }

    public static void announceForAccessibility(FragmentActivity activity, String message) {
        AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The event is built only when accessibility is on, because sendAccessibilityEvent throws
        // IllegalStateException when it is off.
        if (am.isEnabled()) {
            AccessibilityEvent ue = AccessibilityEvent.obtain();
            ue.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            ue.getText().add(message);
            am.sendAccessibilityEvent(ue);
        }
    }

    public static boolean isWithinSizeLimit(String size, double maxSize) throws RuntimeException {
        if (size == null) {
            throw new NullPointerException("Size should not be null");
        }

        if (size.isEmpty()) {
            throw new RuntimeException("Size should not be empty");
        }

        if (maxSize <= 0) {
            throw new RuntimeException("Max size should not be less than or equal to 0");
        }

        // Reads sizes in the form that formatFileSize produces. "KB" always fits and "GB" never
        // does. For "MB", the number before the first space is compared, so "2.5 MB" with maxSize
        // 5 is true and "12 MB" is false. Other text, such as "999 B", returns false, and an "MB"
        // string with no space throws from substring.
        if (size.contains("GB")) {
            return false;
        } else if (size.contains("KB")) {
            return true;
        } else if (size.contains("MB")) {
            String splitString = size.trim().substring(0, size.indexOf(" "));
            double sizeInMB = Double.parseDouble(splitString);
            return (sizeInMB <= maxSize);
        } else {
            return false;
        }
    }

    public static String capitalizeWords(String str) {
        if (str == null || str.trim().equals(""))
            return str;
        StringBuilder builder = new StringBuilder();
        // Runs of spaces are squeezed first. Then only the first letter of each word is uppercased
        // and the rest is left as given, so "  hELLO   world " gives "HELLO World". Tabs are not
        // treated as separators.
        String[] ary = str.replaceAll(" +", " ").trim().split(" ");
        builder.append(ary[0].substring(0, 1).toUpperCase() + ary[0].substring(1, ary[0].length()));
        for (int i = 1; i < ary.length; i++) {
            builder.append(" " + ary[i].substring(0, 1).toUpperCase() + ary[i].substring(1, ary[i].length()));
        }
        return builder.toString().trim();
    }

    /**
     * Collapses only when there are exactly five entries, one for each of MO to FR, with equal
     * start and end times. The first input element is then relabelled "Weekdays" and returned alone,
     * which mutates the caller's element. Any other input is returned as a copy.
     */
    public static ArrayList<WorkingHourJDO> collapseWeekdayHours(ArrayList<WorkingHourJDO> workingHourJdoList) {
        ArrayList<WorkingHourJDO> list = new ArrayList<>();
        if (workingHourJdoList.size() == 5) {
            WorkingHourJDO jdo = new WorkingHourJDO("MO");
            // jdo is reused as a probe whose key changes before each contains call, so membership
            // follows WorkingHourJDO's equality.
            if (workingHourJdoList.contains(jdo) && workingHourJdoList.contains(jdo.setKey("TU")) && workingHourJdoList.contains(jdo.setKey("WE"))
                    && workingHourJdoList.contains(jdo.setKey("TH")) && workingHourJdoList.contains(jdo.setKey("FR"))) {
                WorkingHourJDO firstElement = workingHourJdoList.get(0);
                // The first element is the reference. If all five have the same start and end they
                // collapse into one row; if one day ends at a different value, all five rows are
                // kept.
                int startTime = firstElement.getStartTime(), endTime = firstElement.getEndTime();
                for (WorkingHourJDO mohour : workingHourJdoList) {
                    if (startTime != mohour.getStartTime() || endTime != mohour.getEndTime()) {
                        list.addAll(workingHourJdoList);
                        return list;
                    }
                }
                firstElement.setDay("Weekdays");
                HashSet<String> collectionOfDays = new HashSet<>();
                collectionOfDays.add("MO");
                collectionOfDays.add("TU");
                collectionOfDays.add("WE");
                collectionOfDays.add("TH");
                collectionOfDays.add("FR");
                firstElement.setDays(collectionOfDays);
                list.add(firstElement);
            } else {
                list.addAll(workingHourJdoList);
            }
        } else {
            list.addAll(workingHourJdoList);
        }

        return list;
    }

    /**
     * Decodes repeatedly until none of the listed entity strings remain, so text escaped several
     * times is fully undone. Example: "&amp;lt;" becomes "&lt;", then "<". fromHtml also drops
     * markup tags.
     */
    public static String unescapeHtml(String xml) {
        String html = Html.fromHtml(xml).toString();
        // This marker has no semicolon, so text still containing "&amp" in any form keeps the loop
        // going.
        String amp = "&amp";
        String lt = "&lt;";
        String gt = "&gt;";
        String quot = "&quot;";
        String apos = "&apos;";
        String nbsp = "&nbsp;";
        String copy = "&copy;";
        String reg = "&reg;";
        String trade = "&trade;";
        while (html.contains(amp) || html.contains(lt) || html.contains(gt) || html.contains(quot) || html.contains(apos) || html.contains(nbsp) || html.contains(copy) || html.contains(reg) || html.contains(trade)) {
            html = Html.fromHtml(html).toString();
        }
        return html;
    }

    public static EntityJDO contactToEntity(Contact contact) {
        EntityJDO entity = new EntityJDO();
        entity.setID(contact.getId());
        entity.setFirstName(contact.getFirstName());
        entity.setLastName(contact.getLastName());
        entity.setCustomerTitle(contact.getTitle());
        entity.setContactActiveStatus(contact.getStatus());
        entity.setEmailID(contact.getLogin());
        entity.setPhotoID(contact.getPhotoID());
        entity.setScope(contact.getScope());
        // A missing part becomes "", so a null last name gives "Ann " with a trailing space.
        entity.setName((entity.getFirstName() != null ? entity.getFirstName() : "")
                + " " + (entity.getLastName() != null ? entity.getLastName() : ""));
        entity.setAccountID(contact.getAccountId());
        entity.setCustomerVerified(contact.getContactIsVerifiedOrNot());
        entity.setType(EntityJDO.EntityType.CONTACT);
        entity.setUserType(EntityJDO.ContactType.CUSTOMER);
        entity.setContactMethods(contact.getContactMethods());
        return entity;
    }

    /**
     * Rebuilds the signed-in user from preference keys; missing keys read as "", so the name can
     * be a single space. Stored presence JSON is parsed with the mapper, and a parse failure
     * leaves presence unset. The title comes from "user_title", which refreshUserTitle keeps
     * current.
     */
    public final EntityJDO loadCurrentUser(SharedPreferences prefs) {
        EntityJDO entity = new EntityJDO();
        try {
            if (!prefs.getString("presence_jdo", "").equals("")) {
                entity.setPresenceJDO(this.mapper.readValue(prefs.getString("presence_jdo", ""), PresenceJDO.class));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        entity.setID(prefs.getString("id", ""));
        entity.setFirstName(prefs.getString("first_name", ""));
        entity.setLastName(prefs.getString("last_name", ""));
        entity.setName(entity.getFirstName() + " " + entity.getLastName());
        entity.setEmailID(prefs.getString("user_login", ""));
        entity.setPhotoID(prefs.getString("photo_id", ""));
        entity.setAccountID(prefs.getString("account_id", ""));
        entity.setGeoData(prefs.getString("location", ""));
        entity.setCustomerTitle(prefs.getString("user_title", ""));
        entity.setType(EntityJDO.EntityType.CONTACT);
        return entity;
    }

    /**
     * fileLink, fileName and contentType are required and throw JSONException when absent. fileId
     * falls back to the argument when it is missing or empty, downloadLink and thumbnail fall back
     * to fileLink, and fileType falls back to contentType. A null payload returns null.
     */
    public static FileTransferMessageJDO parseFileTransfer(String fileId, JSONObject payloadJson) throws JSONException {
        if (payloadJson != null) {
            FileTransferMessageJDO messageJDO = new FileTransferMessageJDO();
            if (payloadJson.has("fileId") && !TextUtils.isEmpty(payloadJson.getString("fileId"))) {
                messageJDO.setFileId(payloadJson.getString("fileId"));
            } else {
                messageJDO.setFileId(fileId);
            }
            messageJDO.setFileLink(payloadJson.getString("fileLink"));
            messageJDO.setFileName(payloadJson.getString("fileName"));
            messageJDO.setFileContentType(payloadJson.getString("contentType"));
            if (payloadJson.has("size")) {
                messageJDO.setFileSize(payloadJson.getLong("size"));
            }
            messageJDO.setChatMessageObj(payloadJson.has("chatMessageObjStr") ? payloadJson.getString("chatMessageObjStr") : "");
            if (payloadJson.has("downloadLink")) {
                messageJDO.setDownloadLink(payloadJson.getString("downloadLink"));
            } else {
                messageJDO.setDownloadLink(messageJDO.getFileLink());
            }
            if (payloadJson.has("thumbnail")) {
                messageJDO.setThumbnail(payloadJson.getString("thumbnail"));
            } else {
                messageJDO.setThumbnail(messageJDO.getFileLink());
            }
            if (payloadJson.has("fileType")) {
                messageJDO.setFileType(payloadJson.getString("fileType"));
            } else {
                messageJDO.setFileType(payloadJson.getString("contentType"));
            }
            if (payloadJson.has("imageInfo")) {
                messageJDO.setFileInfo(payloadJson.getString("imageInfo"));
            }
            return messageJDO;
        }
        return null;
    }

    public static String formatMinutesAsTime(int minutes) {
        // Minutes since midnight on a 12-hour clock. 30 gives "12:30 AM", 720 gives "12:00 PM",
        // and 780 is hour 13, which gives "01:00 PM". Zero and negative input give "12:00 AM".
        if (minutes <= 0) return "12:00 AM";
        int hour = minutes / 60;
        String amPm = " AM";
        if (hour < 12) {
            amPm = " AM";
            if (hour == 0) {
                hour = 12;
            }
        } else {
            amPm = " PM";
            if (hour > 12) {
                hour = hour % 12;
            }
        }
        int mins = minutes % 60;
        return String.format("%02d", hour) + ":" + String.format("%02d", mins) + amPm;
    }

    public static void showErrorDialog(final Activity activity) {
        // The shared dialog is reused while it belongs to this activity, so repeated errors show
        // one dialog. A different activity gets a new one.
        if (alertDialog == null || alertDialog.getOwnerActivity() != activity) {
            alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.genericErrorTitle)
                    .setMessage(R.string.genericErrorMessage)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new MultiActionDialogListener(activity, 3))
                    .create();
            alertDialog.setOwnerActivity(activity);
        }
        // show() can throw when the activity's window is no longer valid, for example after the
        // activity has finished. The failure is logged and sent to the error reporter instead of
        // crashing.
        try {
            if (!alertDialog.isShowing())
                alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            SentryReporter.SentryEvents.captureException(e);
        }
    }

    public static String formatUtcOffset(Integer offset) {
        // The offset is in milliseconds. -19800000 gives 19800 s, which is 330 min, or 5 h 30 min,
        // so "(UTC -05:30)". Zero counts as "+", and a null offset fails on unboxing.
        long milliSeconds = Math.abs(offset);
        long seconds = milliSeconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long minuteRemainingInHour = minutes % 60;
        String hour = hours >= 10 ? String.valueOf(hours) : "0" + String.valueOf(hours);
        String minute = minuteRemainingInHour >= 10 ? String.valueOf(minuteRemainingInHour) : "0" + String.valueOf(minuteRemainingInHour);
        String plusOrMinus = Integer.signum(offset) == -1 ? "(UTC -" : "(UTC +";
        return StringConcat.join(plusOrMinus, hour, ":", minute, ")");
    }

    public static ArrayList<WorkingHourJDO> sortWorkingHoursByDay(ArrayList<WorkingHourJDO> workingHour) {
        // Returns the entries in MO to SU order, dropping any whose key is not one of the seven
        // codes and keeping only the first match for each day. Matching uses contains and indexOf
        // with a probe whose key and day are the code, so it follows WorkingHourJDO's equality.
        ArrayList<WorkingHourJDO> list = new ArrayList<>();
        WorkingHourJDO key = new WorkingHourJDO();
        key.setKey("MO");
        key.setDay("MO");
        if (workingHour.contains(key)) {
            // The caller's own object is taken and its day reset to the code, so the input
            // elements are changed.
            key = workingHour.get(workingHour.indexOf(key));
            key.setDay("MO");
            list.add(key);
        }
        key = new WorkingHourJDO();
        key.setKey("TU");
        key.setDay("TU");
        if (workingHour.contains(key)) {
            key = workingHour.get(workingHour.indexOf(key));
            key.setDay("TU");
            list.add(key);
        }
        key = new WorkingHourJDO();
        key.setKey("WE");
        key.setDay("WE");
        if (workingHour.contains(key)) {
            key = workingHour.get(workingHour.indexOf(key));
            key.setDay("WE");
            list.add(key);
        }
        key = new WorkingHourJDO();
        key.setKey("TH");
        key.setDay("TH");
        if (workingHour.contains(key)) {
            key = workingHour.get(workingHour.indexOf(key));
            key.setDay("TH");
            list.add(key);
        }
        key = new WorkingHourJDO();
        key.setKey("FR");
        key.setDay("FR");
        if (workingHour.contains(key)) {
            key = workingHour.get(workingHour.indexOf(key));
            key.setDay("FR");
            list.add(key);
        }
        key = new WorkingHourJDO();
        key.setKey("SA");
        key.setDay("SA");
        if (workingHour.contains(key)) {
            key = workingHour.get(workingHour.indexOf(key));
            key.setDay("SA");
            list.add(key);
        }
        key = new WorkingHourJDO();
        key.setKey("SU");
        key.setDay("SU");
        if (workingHour.contains(key)) {
            key = workingHour.get(workingHour.indexOf(key));
            key.setDay("SU");
            list.add(key);
        }
        return list;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density rather than an activity's, and truncates the result. 10
        // dp at density 2.75 gives 27.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A display name built from parts that may be missing: drops the "null" words a missing part
     * leaves ("Ann null" gives "Ann") and extra spaces. A null name gives "".
     */
    public static String sanitizeName(String name) {
        if (name == null) {
            return "";
        }
        // Word boundaries keep a name like "Nullah" intact, and (?i) also removes "NULL" and
        // "Null".
        return name.replaceAll("(?i)\\bnull\\b", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * The session can't be renewed (the server rejected the tokens): unregisters the voice client,
     * logs out and opens the login screen in a fresh task, with nothing signed-in left behind.
     */
    public static void forceLogout(final Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // The token is read before logout clears the preferences that hold it.
        VoiceClient.unRegister(activity, prefs.getString("fullAuth_accessToken", ""));
        logout(activity);
        activity.startActivity(new Intent(activity, BrandingLoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The flags already start the login screen in a new, cleared task. finishAffinity also
        // closes this task's activities.
        activity.finishAffinity();
    }

    public static void logout(final Context context) {
        // Every step runs inside one try, so an exception skips the remaining steps and is only
        // logged.
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);
            // The local database file is deleted by name when present, and ClearDatabaseTask is
            // run afterwards as well.
            File databaseFile = context.getApplicationContext().getDatabasePath("com.wellreceived.db");
            if (databaseFile.exists()) {
                context.deleteDatabase("com.wellreceived.db");
            }

            new ClearDatabaseTask(context).execute();
            // The sync key, one feature flag, the modules and both tokens are read first, because
            // clear() below removes them.
            String shaKey = prefs.getString("sync_key", "");
            boolean showSmartLookDialog = prefs.getBoolean("is_smart_look_enabled", false);

            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);
            String modulesJsonStr = preferences.getString("modules_json", "{}");
            ObjectMapper objectMapper = new ObjectMapper();
            ModuleJDO module = null;
            // Unparsable modules JSON leaves module null. InitTask then throws on its first check,
            // catches it, and makes none of its calls, token revocation included.
            try {
                module = objectMapper.readValue(modulesJsonStr, ModuleJDO.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            InitTask initTask = new InitTask();
            initTask.context = context;
            initTask.moduleJdo = module;
            initTask.syncKey = shaKey;
            SharedPreferences auth = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            initTask.accessToken = auth.getString("fullAuth_accessToken", "");
            initTask.refreshToken = auth.getString("fullAuth_refreshToken", "");
            // Runs on the shared thread pool so it doesn't wait behind other AsyncTasks on the
            // default serial executor.
            initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            //Clearing login data and reset shared preference values
            SharedPreferences.Editor editor = prefs.edit();
            // clear() is committed first, and the same editor then writes the signed-out values.
            // Of the old values, only the feature flag read above is written back.
            editor.clear().commit();

            editor.putBoolean("user_logged_in", false);
            editor.putBoolean("user_logged_out", true);
            editor.putInt("logged_in_verison", 1097);
            editor.putBoolean("business_line_added", false);
            editor.putBoolean("permission_shown", false);
            editor.putBoolean("is_smart_look_enabled", showSmartLookDialog);
            editor.commit();
            // After preferences are reset, the sockets are pinged and disconnected, the second
            // preference store is emptied, and the chat support manager's local data is cleared.
            SocketManager.getInstance(context).sendPing();
            ChatWebSocketClient.Companion.getInstance(context).disconnect();
            new app.chat4.PreferenceStore(context).openPreferences().edit().clear().commit();
            ChatSupportManager.Companion.getInstance(context).clearLocalDatabase(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDayLabel(String dayCode) throws RuntimeException {
        if (dayCode == null) {
            throw new NullPointerException("Day string should not be null");
        }

        if (dayCode.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Day string should not be empty");
        }

        // Case-insensitive. Each known code gives a label that ends in a dash, and unknown codes
        // give "". Null and blank input throw.
        switch (dayCode.toLowerCase()) {
            case "alldays":
                return "AllDays  -  ";
            case "weekdays":
                return "Weekdays  -  ";
            case "mo":
                return "Monday      -  ";
            case "tu":
                return "Tuesday      -  ";
            case "we":
                return "Wednesday -  ";
            case "th":
                return "Thursday     -  ";
            case "fr":
                return "Friday          -  ";
            case "sa":
                return "Saturday     -  ";
            case "su":
                return "Sunday       -  ";
            default:
                return "";
        }
    }

    /**
     * Copies the signed-in user's title from the local contact table into "user_title", where
     * loadCurrentUser reads it. Needs the Context constructor.
     */
    public final void refreshUserTitle() {
        ContactDao contactDao = new ContactDao(this.context);
        EntityJDO user = contactDao.findEntityById(this.prefs.getString("id", ""));
        this.prefs.edit().putString("user_title", user.getCustomerTitle()).commit();
    }

    /**
     * Formats with libphonenumber in INTERNATIONAL style. The region comes from "country_code"
     * with "+" removed, or else from the device's default country dial code. For example, "+44"
     * gives 44, region "GB", so "020 7946 0958" becomes "+44 20 7946 0958". Null or empty input is
     * returned as is; an unparsable number or code throws.
     */
    public static String formatPhoneNumber(Context context, String number) throws Exception {
        if (TextUtils.isEmpty(number)) return number;
        com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);
        String countryCode = prefs.getString("country_code", "");
        countryCode = countryCode.replace("+", "");
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Country.getDefaultCountry(context).getDialCode().replace("+", "");
        }

        int code = Integer.parseInt(countryCode);
        String regionCode = phoneUtil.getRegionCodeForCountryCode(code);
        String formattedNumber = phoneUtil.format(phoneUtil.parse(number, regionCode), com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        return formattedNumber;
    }

    public static String formatDuration(long seconds) {
        // 1 gives "1 sec" and 125 gives "2 mins 5 secs". 3725 gives "1 hr 2 mins", because seconds
        // are dropped once an hour is reached. Zero remainders are left out.
        if (seconds < 60L) return seconds + (seconds <= 1L ? " sec" : " secs");

        if (seconds < 3600L) {
            long mins = seconds / 60L;
            long secs = seconds - mins * 60L;
            return mins + (mins == 1L ? " min" : " mins")
                    + (secs > 0L ? " " + secs + (secs <= 1L ? " sec" : " secs") : "");
        }

        long hours = seconds / 3600L;
        long remainingMins = (seconds - hours * 3600L) / 60L;
        return hours + (hours == 1L ? " hr" : " hrs")
                + (remainingMins > 0L ? " " + remainingMins + (remainingMins <= 1L ? " min" : " mins") : "");
    }

    /**
     * Active contact methods typed email or authentication. Values are deduplicated in first-seen
     * order, and null or empty input gives an empty list.
     */
    public static ArrayList<String> collectEmails(List<ContactMethod> contactMethods) {
        ArrayList contactMap = new ArrayList();
        if (contactMethods != null && contactMethods.size() > 0) {
            for (ContactMethod method : contactMethods) {
                if (method != null && (method.getType().equalsIgnoreCase("email") || method.getType().equalsIgnoreCase("authentication"))
                        && method.getStatus().equalsIgnoreCase("ACTIVE")) {
                    if (!contactMap.contains(method.getValue())) {
                        contactMap.add(method.getValue());
                    }
                }
            }
        }
        return contactMap;
    }

    public static String getSupportPhone(HelpAndSupportActivity helpActivity, String country) {
        // Same country-name mapping as the terms lookup, here used to choose the support phone
        // resource.
        String shortCountryCode = getCountryCode(helpActivity, country);

        switch (shortCountryCode) {
            case "uk":
                return helpActivity.getString(R.string.techSupportPhoneUK);
            case "ca":
                return helpActivity.getString(R.string.techSupportPhoneCA);
            case "us":
                return helpActivity.getString(R.string.techSupportPhoneUS);
            default:
                return helpActivity.getString(R.string.techSupportPhoneUS);
        }
    }

    /**
     * Active phone values, deduplicated in first-seen order. A null list throws
     * NullPointerException at size().
     */
    public static ArrayList<String> collectPhones(List<ContactMethod> contactMethods) {
        ArrayList phoneNumbers = new ArrayList();
        if (contactMethods.size() > 0) {
            for (ContactMethod method : contactMethods) {
                if (method != null && method.getType().equalsIgnoreCase("phone") && method.getStatus().equalsIgnoreCase("ACTIVE")) {
                    if (!phoneNumbers.contains(method.getValue())) {
                        phoneNumbers.add(method.getValue());
                    }
                }
            }
        }
        return phoneNumbers;
    }

    /**
     * Orders the two ids so both participants derive the same conversation id: ("bob", "alice")
     * and ("alice", "bob") both give "alice,bob". compareTo is case-sensitive, so "Bob" sorts
     * before "alice".
     */
    public static String conversationIdFor(String firstId, String secondId) {
        if (firstId.compareTo(secondId) > 0)
            return HeaderUtils.join(secondId, ",", firstId);
        else
            return HeaderUtils.join(firstId, ",", secondId);
    }

    /**
     * Returns the first entity whose id equals either id or jid. A null list or no match gives
     * null.
     */
    public static EntityJDO findEntityById(String id, String jid, List<EntityJDO> recentEntitiesList) {
        EntityJDO mEntity = null;
        if (recentEntitiesList != null) {
            Iterator<EntityJDO> iterator = recentEntitiesList.iterator();
            while (iterator.hasNext()) {
                mEntity = iterator.next();
                if (mEntity.getID().equals(id) || mEntity.getID().equals(jid)) {
                    return mEntity;
                }
            }
        }
        return null;
    }

    /**
     * Wraps a stream as a COLLAB entity whose member list and count come from the stream; presence
     * is set to null explicitly.
     */
    public static EntityJDO streamToEntity(@NonNull StreamJDO streamJDO) {
        EntityJDO streamEntity = new EntityJDO();
        streamEntity.setID(streamJDO.getId());
        streamEntity.setAccountID(streamJDO.getAcctId());
        streamEntity.setName(streamJDO.getName());
        streamEntity.setPhotoID(streamJDO.getImageUrl());
        streamEntity.setLinkedContacts(streamJDO.getMembers());
        streamEntity.setGuestStream(streamJDO.isGuestStream());
        streamEntity.setCount(streamJDO.getMembers().size());
        streamEntity.setType(EntityJDO.EntityType.COLLAB);
        streamEntity.setPresenceJDO(null);
        return streamEntity;
    }

    /**
     * Uses decimal units (1000, not 1024). KB values are truncated to whole numbers, and MB and GB
     * keep up to two decimals. 999 gives "999 B", 1500 gives "1 KB", 2500000 gives "2.5 MB" and
     * 3210000000 gives "3.21 GB".
     */
    public static String formatFileSize(long size) {
        String hrSize = null;
        double b = size;
        double k = size / 1000.0;
        double m = k / 1000.0;
        double g = m / 1000.0;

        DecimalFormat dec = new DecimalFormat("#.##");

        if (size >= 1000) {
            if (m >= 1000) {
                hrSize = dec.format(g).concat(" GB");
            } else if (k >= 1000) {
                hrSize = dec.format(m).concat(" MB");
            } else {
                hrSize = Integer.toString((int) k).concat(" KB");
            }
        } else {
            hrSize = Integer.toString((int) b).concat(" B");
        }

        return hrSize;
    }

    /**
     * Reads the provider's SIZE column for the uri and formats it with formatFileSize. Any
     * failure, including a missing column, leaves "". The cursor is closed in finally.
     */
    public static String getFileSize(Activity context, Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Uri should not be null");
        }
        String fileSize = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (!cursor.isNull(sizeIndex)) {
                    fileSize = cursor.getString(sizeIndex);
                    fileSize = formatFileSize(Long.parseLong(fileSize));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileSize;
    }

    /**
     * Calls the account-info API with the stored account id and token. On 200 or 201 with success
     * true, it stores is_account_verified and is_fhir. Other status codes still return
     * {"accountVerified": false}, and IO or JSON errors return null.
     */
    public final JSONObject fetchAccountVerification() {
        SharedPreferences preferences = this.prefs;
        String accountId = preferences.getString("asset_account_id", "");
        String accessToken = preferences.getString("fullAuth_accessToken", "");
        boolean accountVerified = false;
        boolean isFhir = false;
        try {
            new InteractionApi();
            HttpHelper accountInfo = InteractionApi.getAccountInfo(accountId, accessToken);
            if (accountInfo.getResponseStatusCode() == 200 || accountInfo.getResponseStatusCode() == 201) {
                JSONObject root = new JSONObject(accountInfo.getResponseData());
                if (root.has("success") && root.getBoolean("success")) {
                    JSONObject account = root.getJSONObject("account");
                    if (account.has("accountVerified") && account.getBoolean("accountVerified")) {
                        accountVerified = true;
                        // The FHIR flag is read only for a verified account. If it is absent, the
                        // JSONException skips the preference write and the method returns null.
                        isFhir = account.getBoolean("FHIR");
                    }
                    preferences.edit()
                            .putBoolean("is_account_verified", accountVerified)
                            .putBoolean("is_fhir", isFhir)
                            .commit();
                }
            }
            JSONObject result = new JSONObject();
            result.put("accountVerified", accountVerified);
            return result;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the API for the account owner's email. A reply other than 200 or 201, or an error,
     * returns null. status true with an email stores "owner_email" and returns {"status": true};
     * anything else returns {"status": false} without storing.
     */
    public final JSONObject fetchOwnerEmail() {
        SharedPreferences preferences = this.prefs;

        String accountId = preferences.getString("asset_account_id", "");
        String brandId = preferences.getString("brand_id", "");
        String accessToken = preferences.getString("fullAuth_accessToken", "");
        boolean success = false;
        try {
            new InteractionApi();
            HttpHelper http = InteractionApi.verifyEmail(accountId, brandId, accessToken);
            if (http.getResponseStatusCode() != 200 && http.getResponseStatusCode() != 201) {
                return null;
            }
            JSONObject root = new JSONObject(http.getResponseData());
            if (root.has("status") && root.getBoolean("status")) {
                if (root.has("email")) {
                    preferences.edit()
                            .putString("owner_email", root.getString("email"))
                            .commit();
                    success = true;
                }
            }

            JSONObject result = new JSONObject();
            result.put("status", success);
            return result;
        } catch (IOException | JSONException e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads data.awhours from the payload. weekDayConfig is a JSON string that is parsed into a
     * map from day key to config. HashMap iteration order is unspecified, so the list comes back
     * unordered; sortWorkingHoursByDay puts it in Monday-first order.
     */
    public final ArrayList parseWorkingHours(String entityId, JSONObject payload) {
        SharedPreferences preferences = this.prefs;
        ObjectMapper mapper = this.mapper;
        ArrayList hours = new ArrayList();
        try {
            JSONObject awhours = payload.getJSONObject("data").getJSONObject("awhours");
            HashMap weekDayConfig = mapper.readValue(awhours.getString("weekDayConfig"), HashMap.class);
            Iterator configEntries = weekDayConfig.entrySet().iterator();
            while (configEntries.hasNext()) {
                Map.Entry dayConfig = (Map.Entry) configEntries.next();
                if (((HashMap) dayConfig.getValue()).size() > 0) {
                    WorkingHourJDO jdo = new WorkingHourJDO();
                    jdo.setDay((String) dayConfig.getKey());
                    jdo.setKey((String) dayConfig.getKey());
                    List hoursList = (List) ((HashMap) dayConfig.getValue()).get("hours");

                    // Only the first range in "hours" is used, so later ranges for the same day
                    // are ignored.
                    HashMap dayEntry = (HashMap) hoursList.get(0);
                    // start and end must arrive as JSON integers. Other number types fail the cast
                    // with ClassCastException, which the catch below does not handle.
                    jdo.setStartTime((Integer) dayEntry.get("start"));
                    jdo.setEndTime((Integer) dayEntry.get("end"));
                    hours.add(jdo);
                }
            }

            JSONObject animator = payload.getJSONObject("data").getJSONObject("awhours");
            String timeZone = animator.getString("timezone");
            boolean round24 = animator.getBoolean("roundTheClock");
            // Only the signed-in user's hours are saved to preferences; anyone else's are only
            // returned. An error stops parsing and returns the days collected so far.
            boolean isCurrentUser = entityId.equals(preferences.getString("id", ""));
            if (isCurrentUser) {
                preferences.edit()
                        .putString("working_hours", mapper.writeValueAsString(hours))
                        .putString("time_zone", timeZone)
                        .putBoolean("working_24_7", round24)
                        .apply();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return hours;
    }

    /**
     * Adds or replaces the entity in the recent map chosen by its type, keyed by id: contacts go
     * under "recent_users" and everything else under "recent_streams". Needs the Context
     * constructor and a non-null getRtmRecentJDO(); any failure is logged and nothing is saved.
     */
    public final void saveRecentChat(EntityJDO entityJDO) {
        if (entityJDO.getType() == EntityJDO.EntityType.CONTACT) {
            try {
                String savedRecentUsers = this.prefs.getString("recent_users", null);
                HashMap recentUsers;
                if (savedRecentUsers == null) {
                    recentUsers = new HashMap();
                } else {
                    recentUsers = this.mapper.readValue(savedRecentUsers, new EntityMapTypeRefA());
                }
                Calendar calendar = Calendar.getInstance();
                // The Calendar round trip keeps the same millisecond value, which is server time
                // from clock.
                calendar.setTime(new Date(this.clock.currentServerTime()));
                entityJDO.getRtmRecentJDO().setRecentChattedTime(calendar.getTimeInMillis());
                recentUsers.put(entityJDO.getID(), entityJDO);
                this.storage.putValue(this.mapper.writeValueAsString(recentUsers), "recent_users");
                recentUsers.values().size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Unlike the users branch, a missing key defaults to an empty JSON map, so the
                // null branch below is not taken.
                String savedRecentStreams = this.prefs.getString("recent_streams", this.mapper.writeValueAsString(new HashMap()));
                HashMap recentStreams;
                if (savedRecentStreams == null) {
                    recentStreams = new HashMap();
                } else {
                    recentStreams = this.mapper.readValue(savedRecentStreams, new EntityMapTypeRefB());
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(this.clock.currentServerTime()));
                entityJDO.getRtmRecentJDO().setRecentChattedTime(calendar.getTimeInMillis());
                recentStreams.put(entityJDO.getID(), entityJDO);
                this.storage.putValue(this.mapper.writeValueAsString(recentStreams), "recent_streams");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces an entry only if the entity is already in its recent map; it never adds one. It
     * does not stamp a new chatted time, so the passed entity's own time is stored. A null entity
     * does nothing.
     */
    public final void updateRecentChat(EntityJDO entityJDO) {
        if (entityJDO != null) {
            if (entityJDO.getType() == EntityJDO.EntityType.CONTACT) {
                try {
                    HashMap recentUsers;
                    String savedRecentUsers = this.prefs.getString("recent_users", null);
                    if (savedRecentUsers == null) {
                        recentUsers = new HashMap();
                    } else {
                        recentUsers = this.mapper.readValue(savedRecentUsers, new EntityMapTypeRefC());
                    }
                    if (recentUsers.containsKey(entityJDO.getID())) {
                        recentUsers.put(entityJDO.getID(), entityJDO);
                        this.storage.putValue(this.mapper.writeValueAsString(recentUsers), "recent_users");
                    }
                    recentUsers.values().size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    HashMap recentStreams;
                    String savedRecentStreams = this.prefs.getString("recent_streams", null);
                    if (savedRecentStreams == null) {
                        recentStreams = new HashMap();
                    } else {
                        recentStreams = this.mapper.readValue(savedRecentStreams, new EntityMapTypeRefD());
                    }

                    if (recentStreams.containsKey(entityJDO.getID())) {
                        recentStreams.put(entityJDO.getID(), entityJDO);
                        this.storage.putValue(this.mapper.writeValueAsString(recentStreams), "recent_streams");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a contact entity with presence. Bots are shown as online, the signed-in user gets the
     * presence from preferences (null when none was stored), cached entities keep their socket
     * presence, and anyone else is offline.
     */
    public final EntityJDO contactToEntityWithPresence(@NonNull Contact contact) {
        EntityJDO entityJDO = new EntityJDO();
        PresenceJDO presenceJDO = new PresenceJDO();
        entityJDO.setID(contact.getId());
        entityJDO.setFirstName(contact.getFirstName());
        entityJDO.setLastName(contact.getLastName());
        // A last name that is null or the text "null" is left out, but the first name is used as
        // is.
        entityJDO.setName(contact.getFirstName() + " " + (contact.getLastName() != null && !"null".equals(contact.getLastName()) ? contact.getLastName().trim() : ""));
        entityJDO.setContactActiveStatus(contact.getStatus());
        entityJDO.setEmailID(contact.getLogin());
        entityJDO.setPhotoID(contact.getPhotoID());
        entityJDO.setAccountID(contact.getAccountId());
        entityJDO.setUserType(contact.getUserType());
        entityJDO.setPresencePriority(4);
        entityJDO.setType(EntityJDO.EntityType.CONTACT);
        if (entityJDO.getUserType() == EntityJDO.ContactType.BOT) {
            presenceJDO.setMessage("Available");
            presenceJDO.setUserStatus("online");
        } else {
            EntityJDO cachedEntityModel = SocketManager.cachedEntities.get(contact.getId());
            if (contact.getId().equals(this.loadCurrentUser(this.prefs).getID())) {
                presenceJDO = this.loadCurrentUser(this.prefs).getPresenceJDO();
            } else if (cachedEntityModel != null) {
                presenceJDO = cachedEntityModel.getPresenceJDO();
            } else {
                presenceJDO.setUserStatus("offline");
                presenceJDO.setMessage("Offline");
            }
        }
        entityJDO.setPresenceJDO(presenceJDO);
        return entityJDO;

    }

    /**
     * A zero "in_app_review_time_stamp" enables the flag at once. Otherwise, the flag is enabled
     * and the timestamp reset to 0 only when 122 days have passed since it. For example, a
     * timestamp 100 days old changes nothing.
     */
    public final void checkInAppReview() {
        long appReviewTime = prefs.getLong("in_app_review_time_stamp", 0L);
        boolean appReviewEnabled = prefs.getBoolean("is_in_app_review_enabled", false);

        try {
            if (appReviewTime == 0L) {
                if (!appReviewEnabled) prefs.edit().putBoolean("is_in_app_review_enabled", true).apply();
                return;
            }
            Context context = this.context;
            SharedPreferences authPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            long time_diff = authPrefs.getLong("time_diff", 0L);
            // Current time is server time corrected by the stored "time_diff".
            long todayTimeStamp = ServerClock.getInstance().now() - time_diff;
            // These checks throw into the local catch, so a negative stored time or a non-positive
            // current time is logged and changes nothing.
            if (appReviewTime <= 0L) {
                throw new RuntimeException("Invalid AppReview TimeStamp, AppReview time cannot be 0 or negative values");
            }

            if (todayTimeStamp <= 0L) {
                throw new RuntimeException("Invalid current date timeStamp, Today time cannot be 0 or negative values");
            }

            // 122 days in milliseconds
            if (todayTimeStamp - appReviewTime >= 10540800000L) {
                prefs.edit().putBoolean("is_in_app_review_enabled", true).putLong("in_app_review_time_stamp", 0L).apply();
                return;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public final boolean shouldPromptReview() {
        int messageViewedCount = prefs.getInt("inbox_message_viewed_count", 0);
        int notesCount = prefs.getInt("notes_added_count", 0);
        int callsCount = prefs.getInt("call_made_count", 0);

        // True once any counter reaches its threshold: 3 viewed messages, 5 notes or 3 calls.
        if (messageViewedCount >= 3 || notesCount >= 5 || callsCount >= 3) return true;
        return false;
    }

    /**
     * The String parameter entityId is stored as the message text, and the EntityJDO message is
     * the recipient. The new message is marked pending, its payload is stored and sent only when a
     * network is connected, and it is then inserted locally either way.
     */
    public final ChatMessageJDO createMessage(@NonNull Context context, @NonNull String entityId, @NonNull EntityJDO message, String fileType, JSONObject fileJDO, String fileSize, String fileId) {
        SharedPreferences prefs = this.prefs;
        SharedPreferences authPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        String messageId = UUID.randomUUID().toString();
        ChatMessageJDO chat = new ChatMessageJDO();
        chat.setMessageID(messageId);
        chat.setSenderId(authPrefs.getString("id", ""));
        chat.setReceiverID(message.getID());
        chat.setUserOrStream(message.getType());
        chat.setMessage(entityId);
        SharedPreferences authPrefs1 = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        long time_diff = authPrefs1.getLong("time_diff", 0L);
        long timeStamp = ServerClock.getInstance().now() - time_diff;
        chat.setDateAdded(timeStamp);
        chat.setType(fileType);
        chat.setDeliveryStatus("pending");
        if (fileJDO != null) {
            chat.setMessageMeta(fileJDO.toString());
            chat.setMessageMetaType(fileType);
        }

        // Streams and customers use the recipient's id as the conversation id, while two internal
        // users share the sorted pair from conversationIdFor.
        if (message.getType() == EntityJDO.EntityType.COLLAB || message.getUserType() == EntityJDO.ContactType.CUSTOMER) {
            chat.setConversationId(message.getID());
        } else {
            chat.setConversationId(conversationIdFor(chat.getSenderId(), chat.getReceiverID()));
        }

        // For "sms", the sender is the stored business line, or else the voice client's default
        // business number; a lookup failure leaves it unset. Here fileSize carries the destination
        // number and fileId the inbound message id.
        if (chat.getType().equals("sms")) {
            try {
                if (!prefs.getString("businessLine_number", "").equals("")) {
                    chat.setFromContactMethod(prefs.getString("businessLine_number", ""));
                } else {
                    chat.setFromContactMethod(VoiceClient.client().getDefaultBusinessNumber(this.context));
                }
            } catch (SetupNotDoneException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            } catch (NotAValidUserException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
            chat.setToContactMethod(fileSize);
            chat.setInboundMessageID(fileId);
        }

        ChatPayloadBuilder payloadBuilder = new ChatPayloadBuilder(context);
        String jsonToSend = payloadBuilder.buildMessageJson(chat, false, "chat", message, fileJDO, null);

        SocketEventHandler handler = new SocketEventHandler();
        // Stored as pending before any send attempt, and also while offline.
        handler.storePendingMessage(jsonToSend);
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        boolean isOnline = info != null && info.isConnected();
        if (isOnline) {
            SocketManager socketManager = SocketManager.getInstance(context);
            socketManager.send(jsonToSend, true);
        }

        ArrayList<ChatMessageJDO> chatList = new ArrayList<>();
        chatList.add(chat);
        ChatMessageDao chatDao = new ChatMessageDao(context);
        chatDao.insertMessages(chatList);
        return chat;
    }

    /**
     * Sends one file message to each entity in recipients. fileTransferJson is parsed as
     * FileTransferMessageJDO JSON, and toNumber is used as the customer's to-number. If toNumber
     * is blank, the recipient's first phone is used, or null when there is none. The
     * sendLocalBroadcast flag decides whether the local broadcast is sent.
     */
    public final ChatMessageJDO createMultiFileMessages(@NonNull Context context, @NonNull ArrayList<EntityJDO> recipients, @NonNull String fileTransferJson, @Nullable Long dateAdded, String toNumber, String fileMessage, boolean sendLocalBroadcast) {
        // An empty recipient list returns this blank message. Otherwise the result is the last
        // recipient's message.
        ChatMessageJDO chat = new ChatMessageJDO();
        Iterator iterator = recipients.iterator();

        String toContactMethod = toNumber;
        ChatMessageDao chatDao;
        ArrayList<ChatMessageJDO> chatList = new ArrayList<>();
        while (iterator.hasNext()) {

            EntityJDO recipient = (EntityJDO) iterator.next();
            chat = new ChatMessageJDO();
            String messageId = UUID.randomUUID().toString();
            chat.setMessageID(messageId);
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            chat.setSenderId(sharedPreferences.getString("id", ""));
            chat.setReceiverID(recipient.getID());
            chat.setUserOrStream(recipient.getType());
            chat.setMessage(fileTransferJson);
            if (dateAdded == null || dateAdded <= 0L) {
                SharedPreferences sharedPreferences1 = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                long time_diff = sharedPreferences1.getLong("time_diff", 0L);
                long timeStamp = ServerClock.getInstance().now() - time_diff;
                chat.setDateAdded(timeStamp);
            } else {
                chat.setDateAdded(dateAdded);
            }

            // Customers get "multi-file-transfer", and a non-blank fileMessage replaces the message
            // text. Everyone else gets "file-transfer".
            if (recipient.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                chat.setType("multi-file-transfer");
                if (fileMessage != null && !fileMessage.trim().equalsIgnoreCase("")) {
                    chat.setMessage(fileMessage);
                }

                // Reset for each recipient so that a phone looked up for one customer is not
                // carried over to the next.
                toContactMethod = toNumber;
                if (toContactMethod == null || toContactMethod.trim().isEmpty()) {
                    try {
                        toContactMethod = getFirstPhoneNumber(recipient);
                    } catch (RuntimeException e) {
                        SentryReporter.SentryEvents.captureException(e);
                        e.printStackTrace();
                        toContactMethod = null;
                    }
                }
                chat.setToContactMethod(toContactMethod);
                SharedPreferences prefs = this.prefs;
                if (!prefs.getString("businessLine_number", "").equals("")) {
                    chat.setFromContactMethod(prefs.getString("businessLine_number", ""));
                } else {
                    try {
                        chat.setFromContactMethod(VoiceClient.client().getDefaultBusinessNumber(this.context));
                    } catch (SetupNotDoneException e) {
                        e.printStackTrace();
                    } catch (NotAValidUserException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                chat.setType("file-transfer");
            }

            chat.setDeliveryStatus("pending");
            // Same conversation-id rule as createMessage.
            if (recipient.getType() == EntityJDO.EntityType.COLLAB || recipient.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                chat.setConversationId(recipient.getID());
            } else {
                chat.setConversationId(conversationIdFor(chat.getSenderId(), chat.getReceiverID()));
            }

            try {
                // A fileTransferJson that does not parse leaves the message's file id and JDO unset,
                // and the send goes ahead.
                FileTransferMessageJDO transfer = mapper.readValue(fileTransferJson, FileTransferMessageJDO.class);
                if (transfer != null && !TextUtils.isEmpty(transfer.getFileId())) {
                    chat.setFileId(transfer.getFileId());
                    chat.setFileJDO(transfer);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            ChatPayloadBuilder payloadBuilder = new ChatPayloadBuilder(context);
            // Unlike createMessage, no file JSON object is passed; the fileMessage text is passed
            // instead.
            String jsonToSend = payloadBuilder.buildMessageJson(chat, false, "chat", recipient, null, fileMessage);

            SocketEventHandler handler = new SocketEventHandler();
            handler.storePendingMessage(jsonToSend);
            recipient.setSelected(false);
            // saveRecentChat needs prefs, clock and storage, so a helper is built from the
            // context.
            ChatHelper presenter = new ChatHelper(context);
            presenter.saveRecentChat(recipient);
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            boolean isOnline = info != null && info.isConnected();
            // Only when connected: the message is sent, recorded as a recent file, and broadcast
            // locally if asked. Offline, it stays in pending storage and is still inserted below.
            if (isOnline) {
                try {
                    SocketManager socketManager = SocketManager.getInstance(context);
                    socketManager.send(jsonToSend, false);
                    new SocketEventHandler();
                    SocketEventHandler.saveRecentFile(new JSONObject(jsonToSend));
                    if (sendLocalBroadcast) {
                        Intent messageIntent = new Intent();
                        messageIntent.putExtra("unread_chat_count", chat);
                        messageIntent.setAction("chat_message_local");
                        // The broadcast goes through SocketManager.appContext, not the context
                        // passed in.
                        LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(messageIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.printStackTrace();
                }
            }
            chatList.add(chat);
        }

        // All messages are inserted in one batch after the loop, so an uncaught exception earlier
        // in the loop saves none of them.
        chatDao = new ChatMessageDao(context);
        chatDao.insertMessages(chatList);
        return chat;
    }

    /**
     * Runs the sign-out network calls with values that logout captures before it clears
     * preferences. It reports the sync key when the inbox module is on, unregisters the device
     * when the chat module is on, and then revokes both tokens. The fields must be set before
     * execution, and any exception stops the remaining calls and is reported.
     */
    public static final class InitTask extends AsyncTask<Void, Void, Void> {
        String accessToken;
        ModuleJDO moduleJdo;
        String syncKey;
        Context context;
        String refreshToken;

        @Override
        protected Void doInBackground(Void... voids) {
            String accessToken = this.accessToken;
            Context context = this.context;
            ModuleJDO moduleJdo = this.moduleJdo;
            try {
                if (moduleJdo.isInboxModuleEnabled()) {
                    DeviceApi.reportShaKey(context, this.syncKey);
                }

                if (moduleJdo.isChatModuleEnabled()) {
                    ApiRequests.unregisterDevice(context, accessToken);
                }

                AuthSession session = new AuthSession();
                session.revokeTokens(accessToken, this.refreshToken);
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
            return null;
        }
    }


}
