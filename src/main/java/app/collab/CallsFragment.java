/*
 * Hosts the dial pad and the recent-calls list as two child fragments in one container, with the
 * list hidden when created. Dialing goes through dialBusinessNumber, reached from the static
 * startCall, a local broadcast tagged "BusinessCallFragment", or a granted result for request code
 * 2001. Each entry reruns the same checks on the dial pad's number and business line before
 * calling CallDialogs.placeCall. The context comes from onAttach and must be set before
 * onCreateView builds the helpers. A resumed flag, cleared in onStop, lets the next onResume try
 * an in-app review prompt.
 */
package app.collab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.AnalyticsTracker;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.InAppReviewHelper;
import app.chat.PermissionHelper;
import app.chat.PreferenceStore;
import app.listeners.ActionClickListener;

public class CallsFragment extends Fragment {
    AppCompatImageView callButton;
    /**
     * Acts only on "phone_number_verification" broadcasts whose source_activity is
     * "BusinessCallFragment", the same tag this class passes to placeCall, and then retries the
     * dial.
     */
    BroadcastReceiver callReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("phone_number_verification") && intent.hasExtra("source_activity") && "BusinessCallFragment".equals(intent.getStringExtra("source_activity"))) {
                CallsFragment.this.dialBusinessNumber();
            }

        }
    };
    AnalyticsTracker analytics;
    CallDialogs outboundCaller;
    ChatHelper phoneHelper;
    PermissionHelper permissionHelper;
    SharedPreferences preferences;
    Context context;
    DialPadFragment businessFragment;
    RecentCallsFragment recentFragment;
    FrameLayout container;
    FragmentTransaction transaction;
    /**
     * Starts true, so the first onResume after creation skips the review check. Only onStop sets
     * it to false.
     */
    private boolean resumed = true;

    /**
     * Static entry point to the private dial routine, for callers outside this class.
     */
    public static void startCall(CallsFragment fragment) {
        fragment.dialBusinessNumber();
    }

    private void dialBusinessNumber() {
        String enteredNumber = this.businessFragment.getEnteredNumber();
        String businessLineText = this.businessFragment.getBusinessLineText();
        // An empty number returns with no message and nothing is dialed.
        if (!TextUtils.isEmpty(enteredNumber)) {
            // The number must match Patterns.PHONE and also be longer than three characters, so a
            // three-character entry such as "123" is rejected with a toast.
            if (!Patterns.PHONE.matcher(enteredNumber).matches() || enteredNumber.length() <= 3) {
                CallDialogs.showToast(this.context, "Please enter a valid Phone Number");
                return;
            }

            if (TextUtils.isEmpty(businessLineText)) {
                CallDialogs.showToast(this.context, "You don't have business id to make call");
                return;
            }

            // Dialing continues only when requestPermission returns true. Otherwise nothing more
            // happens here, and a later onRequestPermissionsResult with code 2001 that grants the
            // permission calls this method again.
            if (this.permissionHelper.requestPermission(2001, "android.permission.CALL_PHONE")) {
                this.analytics.sendEvent("Outbound Call", "Dial Pad", "");

                // Any exception while formatting the number or placing the call is printed and
                // dropped.
                try {
                    this.resumed = true;
                    CallDialogs caller = this.outboundCaller;
                    Context callContext = this.context;
                    this.phoneHelper.getClass();
                    caller.placeCall(callContext, businessLineText, ChatHelper.formatPhoneNumber(callContext, enteredNumber), "BusinessCallFragment", 2001);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Stores the context that onCreateView and every later step depend on; onAttach runs before
     * onCreateView.
     */
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131558596, container, false);
        this.container = (FrameLayout)view.findViewById(2131362660);
        this.callButton = (AppCompatImageView)view.findViewById(2131362237);
        this.outboundCaller = new CallDialogs();
        ChatHelper chatHelper = new ChatHelper(this.context);
        this.phoneHelper = chatHelper;
        this.businessFragment = new DialPadFragment();
        RecentCallsFragment recentCallsFragment = new RecentCallsFragment();
        this.recentFragment = recentCallsFragment;
        FragmentActivity activity = this.getActivity();
        this.permissionHelper = new PermissionHelper(activity);
        this.analytics = AnalyticsTracker.getInstance(this.context);
        this.preferences = (new PreferenceStore(this.context)).getPreferences();
        FragmentManager fragmentManager = this.getChildFragmentManager();
        // Both children go into the same container, and hiding the recent list leaves the dial pad
        // visible.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        this.transaction = fragmentTransaction;
        fragmentTransaction.add(this.container.getId(), this.recentFragment);
        this.transaction.add(this.container.getId(), this.businessFragment);
        this.transaction.hide(this.recentFragment);
        this.transaction.commit();
        RelativeLayout layout = (RelativeLayout)view.findViewById(2131362456);
        this.callButton.setSelected(false);
        this.callButton.setSelected(true);
        this.callButton.setOnClickListener(new ActionClickListener(this, 10));
        IntentFilter filter = new IntentFilter();
        filter.addAction("phone_number_verification");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
        // Unregistering first stops a recreated view from registering the same receiver a second
        // time, which would deliver each broadcast twice.
        broadcastManager.unregisterReceiver(this.callReceiver);
        broadcastManager.registerReceiver(this.callReceiver, filter);
        return view;
    }

    /**
     * Undoes the registration made in onCreateView, using the context kept from onAttach.
     */
    public final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
        broadcastManager.unregisterReceiver(this.callReceiver);
    }

    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2001) {
            // Only the first result is checked; 0 is PackageManager.PERMISSION_GRANTED. A denial
            // shows the rationale for the first permission. Empty arrays, as from a cancelled
            // request, do nothing.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                this.dialBusinessNumber();
            } else if (permissions.length > 0) {
                this.permissionHelper.showPermissionRationale(permissions[0]);
            }
        }

    }

    public final void onResume() {
        super.onResume();
        // Runs only on the first resume after onStop. The review flow starts only when the stored
        // "is_in_app_review_enabled" flag is true (it defaults to false) and
        // ChatHelper.shouldPromptReview agrees.
        if (!this.resumed) {
            this.resumed = true;
            if (this.preferences.getBoolean("is_in_app_review_enabled", false) && this.phoneHelper.shouldPromptReview()) {
                ChatHelper helper = this.phoneHelper;
                Context reviewContext = this.context;
                helper.getClass();
                InAppReviewHelper reviewHelper = (InAppReviewHelper) InAppReviewHelper.Companion.get(reviewContext);
                reviewHelper.requestReviewInfo();
                reviewHelper.startReviewFlow();
            }
        }

    }

    /**
     * Clearing the flag here arms the review check for the next onResume.
     */
    public final void onStop() {
        super.onStop();
        this.resumed = false;
    }
}
