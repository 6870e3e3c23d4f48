/*
 * Renders title and value rows describing an interaction, such as phone, mobile, "Number Dialed"
 * and "Phone Number" entries, and wires their taps to calling, verification and the host's
 * InteractionListener. A tap on a phone-type value stores that row's value in the shared
 * phoneNumber field and calls callNumber, which places the call from the default business number
 * once CALL_PHONE is granted. The optional Contact drives a verified badge and a spam style that
 * dims number text. The constructor casts the context to Activity, so the adapter must be created
 * with an Activity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.PermissionHelper;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.InteractionInfo;
import com.dalsanix.voiceclientsdk.VoiceClient;

import java.util.ArrayList;
import java.util.List;

public final class InteractionInfoAdapter
extends ArrayAdapter<InteractionInfo> {
    private Contact contact;
    private Context context;
    private LayoutInflater inflater;
    private List<InteractionInfo> interactions = new ArrayList<InteractionInfo>();
    private InteractionListener listener;
    /**
     * Shared by all rows: getView overwrites it with each bound row's number, and a value tap
     * overwrites it with that row's value just before callNumber reads it, so a call uses the
     * tapped value rather than the last bound one.
     */
    private String phoneNumber;
    ChatHelper phoneFormatter;
    PermissionHelper permissionHelper;
    private CallDialogs callHelper;
    /**
     * Stays null if VoiceClient throws during construction, because the exception is only printed.
     */
    private String businessNumber;

    public InteractionInfoAdapter(@NonNull Context context, List<InteractionInfo> list, InteractionListener interactionListener, Contact contact) {
        super(context, R.layout.string_list_row, list);
        this.context = context;
        this.listener = interactionListener;
        this.contact = contact;
        this.phoneFormatter = new ChatHelper(context);
        this.callHelper = new CallDialogs();
        this.permissionHelper = new PermissionHelper((Activity)context);
        this.interactions = list;
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        try {
            this.businessNumber = VoiceClient.client().getDefaultBusinessNumber(context);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Places a call only when requestPermission returns true for CALL_PHONE. 1007 is passed as the
     * request code to both calls. The number used is phoneNumber, which the value click listener
     * sets to the tapped row's value (the number that row shows).
     */
    static void callNumber(InteractionInfoAdapter interactionInfoAdapter) {
        if (interactionInfoAdapter.permissionHelper.requestPermission(1007, "android.permission.CALL_PHONE")) {
            interactionInfoAdapter.callHelper.placeCall(interactionInfoAdapter.context, interactionInfoAdapter.businessNumber, interactionInfoAdapter.phoneNumber, interactionInfoAdapter.context.getClass().getSimpleName(), 1007);
        }
    }

    /**
     * A contact counts as spam when its status equals the localized spam string. A disabled view
     * does not fire its click listeners, so spam styling also blocks calls and number taps on that
     * view.
     */
    private void applyContactStatusStyle(LatoTextView latoTextView) {
        if (this.contact != null && this.contact.getStatus().equals(this.context.getString(R.string.spam))) {
            latoTextView.setEnabled(false);
            latoTextView.setAlpha(0.4f);
        } else {
            latoTextView.setEnabled(true);
            latoTextView.setAlpha(1.0f);
        }
    }

    @Override
    public final View getView(int n, @Nullable View view, @NonNull ViewGroup viewGroup) {
        InteractionInfo interactionInfo = this.interactions.get(n);
        // Views are recycled, so visibility, text and listeners are all set again below for each
        // bind.
        if (view == null) {
            view = this.inflater.inflate(R.layout.string_list_row, null);
        }
        LatoTextView titleText = (LatoTextView)view.findViewById(R.id.tv_title);
        LatoTextView valueText = (LatoTextView)view.findViewById(R.id.tv_value);
        LatoTextView numberText = (LatoTextView)view.findViewById(R.id.tv_number);
        View numberLayout = view.findViewById(R.id.layout_number);
        AppCompatImageView verifyImageView = (AppCompatImageView)numberLayout.findViewById(R.id.image_verifyContact);
        ProgressBar progressBar = (ProgressBar)numberLayout.findViewById(R.id.progressBarGetVerifyStatus);
        titleText.setText(interactionInfo.getTitle());
        // With no contact the badge and the progress bar are both hidden. Otherwise the progress
        // bar is hidden and the badge shows the contact's verification state, which also resets
        // any spinner left from an earlier verify tap.
        if (this.contact == null) {
            progressBar.setVisibility(View.GONE);
            verifyImageView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            verifyImageView.setVisibility(View.VISIBLE);
            if (this.contact.getContactIsVerifiedOrNot()) {
                verifyImageView.setImageResource(R.drawable.ic_immi_verified);
            } else {
                verifyImageView.setImageResource(R.drawable.ic_immi_unverified);
            }
        }
        // "Phone Number" rows show the number line and the badge area, and their value line is
        // hidden further down.
        if (interactionInfo.getTitle().equalsIgnoreCase("Phone Number")) {
            numberText.setVisibility(View.VISIBLE);
            numberText.setText(interactionInfo.getNumber());
            numberLayout.setVisibility(View.VISIBLE);
        } else {
            numberText.setVisibility(View.GONE);
            numberLayout.setVisibility(View.GONE);
        }
        // Checks the displayed title, which is the interaction's title set just above; "phone" and
        // "mobile" match case-insensitively.
        boolean isPhone = titleText.getText().toString().equalsIgnoreCase("phone") || titleText.getText().toString().equalsIgnoreCase("mobile");
        if (isPhone) {
            valueText.setTextColor(ContextCompat.getColor(this.context, 2131099855));
            // If formatting throws, the trimmed raw value is shown instead.
            try {
                valueText.setText(ChatHelper.formatPhoneNumber(this.context, interactionInfo.getValue()));
            }
            catch (Exception exception) {
                exception.printStackTrace();
                valueText.setText(interactionInfo.getValue().trim());
            }
            this.applyContactStatusStyle(valueText);
        } else {
            valueText.setTextColor(ContextCompat.getColor(this.context, R.color.themeBlue));
            valueText.setText(interactionInfo.getValue().trim());
            if (titleText.getText().equals("Number Dialed")) {
                this.applyContactStatusStyle(valueText);
            }
        }
        // The number line gets the spam style on every row, whatever its title.
        this.applyContactStatusStyle(numberText);
        try {
            this.phoneNumber = interactionInfo.getNumber();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // The placeholder is display-only: the tap handler below reads the raw value, not this
        // text.
        if (valueText.getText().toString().isEmpty()) {
            valueText.setText("Not Provided");
        }
        // A new listener replaces the previous one on each bind. It reads the title at tap time
        // and also accepts "Number Dialed" alongside phone and mobile, so those rows become
        // callable.
        valueText.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View clickedView) {
                AppCompatTextView appCompatTextView = titleText;
                boolean isPhoneRow = appCompatTextView.getText().toString().equalsIgnoreCase("phone") || appCompatTextView.getText().toString().equalsIgnoreCase("mobile") || appCompatTextView.getText().toString().equalsIgnoreCase("Number Dialed");
                if (isPhoneRow) {
                    InteractionInfoAdapter.this.phoneNumber = interactionInfo.getValue();
                    InteractionInfoAdapter.callNumber(InteractionInfoAdapter.this);
                }
            }
        });
        // Set after the listener so that "Phone Number" rows keep their value line hidden and
        // expose only the number line.
        if (interactionInfo.getTitle().equalsIgnoreCase("Phone Number")) {
            valueText.setVisibility(View.GONE);
        } else {
            valueText.setVisibility(View.VISIBLE);
        }
        // A number tap is forwarded without arguments; the long-press handler below always passes
        // false and consumes the event.
        numberText.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View clickedView) {
                InteractionInfoAdapter.this.listener.onNumberClicked();
            }
        });
        // The badge is visible only when contact is non-null, so this handler can dereference
        // contact. With a connection it swaps the badge for the spinner until the next bind and
        // reports the current verification state; without one it shows a toast.
        verifyImageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View clickedView) {
                InteractionInfoAdapter interactionInfoAdapter = InteractionInfoAdapter.this;
                // getActiveNetworkInfo returns null when no network is active, which is why the
                // null check comes before isConnected.
                NetworkInfo networkInfo = ((ConnectivityManager)interactionInfoAdapter.context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    verifyImageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    InteractionListener interactionListener = interactionInfoAdapter.listener;
                    interactionInfo.getInteractionId();
                    interactionListener.onVerifyRequested(interactionInfoAdapter.contact.getContactIsVerifiedOrNot());
                } else {
                    CallDialogs.showToast(interactionInfoAdapter.context, "There is no internet connection");
                }
            }
        });
        numberText.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public final boolean onLongClick(View clickedView) {
                InteractionInfoAdapter.this.listener.onNumberLongPressed(false);
                return true;
            }
        });
        return view;
    }

    /**
     * Callbacks the host implements for number taps, number long presses and verification
     * requests.
     */
    public static interface InteractionListener {
        public void onNumberClicked();

        public void onNumberLongPressed(boolean enabled);

        public void onVerifyRequested(boolean isVerified);
    }

}
