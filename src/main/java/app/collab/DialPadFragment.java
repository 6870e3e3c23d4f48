/*
 * Dial pad screen: a 12-key grid edits a number field, and every text change reformats the input
 * with libphonenumber and looks it up among locally stored contacts, showing either the matched
 * name or an add-contact button. Contacts are loaded by ContactsLoadTask on view creation and
 * after a contact is added, and reloaded by contactsReceiver on a CONTACTS local broadcast; the
 * receiver is registered in onResume and removed in onDestroy. A header shows the default business
 * line, and with several lines a bottom sheet lets the user pick one and saves it in preferences.
 * Static helpers such as backspace, appendDialedDigit and openBusinessLines are called from
 * listener classes that hold this fragment.
 */
package app.collab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DialPadAdapter;
import app.adapter.PhoneNumberAdapter;
import app.util.HeaderUtils;
import app.listeners.ActivityClickListener;
import app.listeners.CommonActivityClickRouter;
import app.listeners.PostFeedItemClickListener;
import app.listeners.ToolbarClickListener;
import app.chat.ChatHelper;
import app.chat.Country;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.AddNewContactActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.DialPadNumberJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;

public class DialPadFragment extends Fragment {
    /**
     * Context taken in onCreateView; the static helpers and the contact DAOs use it, and it is
     * cast to Activity for transition animations.
     */
    private Context appContext;
    private LatoEditText numberInput;
    private AppCompatImageView backspaceButton;
    private AppCompatImageView businessLineButton;
    /**
     * Business numbers from the voice client; positions clicked in the bottom sheet index into
     * this list.
     */
    private List<String> businessLines;
    private PhoneNumberAdapter businessLineAdapter;
    private RecyclerView businessLineList;
    /**
     * Set in onAttach, which runs before onCreateView, so the business-line click handler can
     * write the chosen line.
     */
    private SharedPreferences prefs;

    private GridView keypadGrid;
    /**
     * Raw list of the 12 DialPadNumberJDO keys in grid order; grid positions from the click
     * listeners index into it, and entries are cast back to DialPadNumberJDO when read.
     */
    private ArrayList dialPadNumbers;
    private DialPadAdapter keypadAdapter;
    private LinearLayout businessLineLayout;
    private LatoTextView businessLineText, addContactButton;
    private ContactDao contactRepository;
    /**
     * Shared contact list, replaced on the main thread by ContactsLoadTask and by
     * contactsReceiver; the text watcher scans it on every change.
     */
    private ArrayList<EntityJDO> contacts = new ArrayList<>();
    private LatoTextView matchedContactText;

    /**
     * Last contact whose phone method matched the typed number; openContactProfile passes it to
     * the profile screen.
     */
    private EntityJDO selectedContact;
    private BottomSheetDialog businessLineDialog;
    /**
     * Request code for the add-contact screen, checked in onActivityResult.
     */
    private int ADD_CONTACT = 1001;
    /**
     * Result of the most recent parse in formatNumber, or null when that parse threw.
     */
    private Phonenumber.PhoneNumber parsedNumber;

    /**
     * Only a successful return carrying data from the add-contact screen reloads contacts and
     * hides the add button, since the typed number now belongs to a saved contact.
     */
    @Override
    public final void onActivityResult(int i, int resultCode, @Nullable Intent resultData) {
        super.onActivityResult(i, resultCode, resultData);
        if (resultCode == Activity.RESULT_OK && i == ADD_CONTACT && resultData != null) {
            new ContactsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            addContactButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Preferences are fetched here so they already exist when onCreateView wires the
        // business-line picker.
        prefs = HeaderUtils.getPreferences(context);
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_dialpad, container, false);
        keypadGrid = view.findViewById(R.id.grid_view);
        numberInput = view.findViewById(R.id.number_input);
        backspaceButton = view.findViewById(R.id.backspace_button);
        businessLineButton = view.findViewById(R.id.business_line);
        businessLineLayout = view.findViewById(R.id.llCountryCode);
        businessLineText = view.findViewById(R.id.tvDigit);
        addContactButton = view.findViewById(R.id.contact_add_button);
        matchedContactText = view.findViewById(R.id.txt_matched_contact);
        appContext = getContext();
        // The keypad is the only input: focusing the field does not raise the soft keyboard.
        numberInput.setShowSoftInputOnFocus(false);
        contactRepository = new ContactDao(appContext);

        dialPadNumbers = new ArrayList<>();
        // keyDigits and keyLetters are parallel arrays in which index i gives the digit and the
        // letters for key i; for example, index 1 is "2" with "ABC" and index 10 is "0" with "+",
        // which appendPlusOnLongPress relies on.
        String[] keyDigits = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
        String[] keyLetters = new String[]{"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "+", ""};
        for (int i = 0; i < 12; i++) {
            dialPadNumbers.add(new DialPadNumberJDO(keyDigits[i], keyLetters[i]));
        }

        // Both branches build a fresh adapter, so every view creation rebinds the grid to the
        // newly built key list.
        if (keypadAdapter == null) {
            keypadAdapter = new DialPadAdapter(getContext(), dialPadNumbers);
            keypadGrid.setAdapter(keypadAdapter);
        } else {
            keypadAdapter = new DialPadAdapter(getContext(), dialPadNumbers);
            keypadGrid.setAdapter(keypadAdapter);
        }

        //Load saved contacts
        new ContactsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        //Load business lines and show the default one
        try {
            // Any exception from the voice client, as well as an empty list, ends in the same
            // disabled state as the single-line case.
            businessLines = VoiceClient.client().getDefaultBusinessNumberList(appContext);
            businessLines.toString();

            if (businessLines != null && businessLines.size() >= 1) {

                // The header starts with the client's default number formatted for display, not
                // necessarily the value saved under businessLine_number.
                businessLineText.setText(VoiceClient.client().formatNumberForDisplay(VoiceClient.client().getDefaultBusinessNumber(appContext)));
                // With exactly one line there is nothing to choose, so the layout is disabled and
                // the dropdown button hidden; openBusinessLines checks that button's visibility
                // before showing the sheet.
                if (businessLines.size() == 1) {
                    businessLineLayout.setEnabled(false);
                    businessLineButton.setVisibility(View.GONE);
                } else {
                    //set adapter
                    businessLineDialog = new BottomSheetDialog(appContext, R.style.CustomBottomSheetDialogTheme);
                    businessLineDialog.setContentView(R.layout.dialog_bottom_sheet_search_regular);
                    businessLineList = businessLineDialog.findViewById(R.id.search_recycler);

                    businessLineAdapter = new PhoneNumberAdapter(appContext, businessLines, new PhoneNumberAdapter.PhoneClickListener() {
                        @Override
                        public void onPhoneClick(int position) {
                            // If display formatting throws NumberParseException, the raw stored
                            // number is shown instead.
                            try {
                                businessLineText.setText(VoiceClient.client().formatNumberForDisplay(businessLines.get(position)));
                            } catch (NumberParseException e) {
                                e.printStackTrace();
                                businessLineText.setText(businessLines.get(position));
                            }

                            businessLineDialog.dismiss();
                            // commit writes the chosen line synchronously under
                            // businessLine_number.
                            prefs.edit().putString("businessLine_number", businessLines.get(position)).commit();
                        }
                    });

                    businessLineList.setLayoutManager(new LinearLayoutManager(appContext));
                    businessLineList.setAdapter(businessLineAdapter);

                    // EmptyTouchListener intercepts nothing, so touches reach the list items
                    // unchanged.
                    businessLineList.addOnItemTouchListener(new EmptyTouchListener());
                }

            } else {
                businessLineLayout.setEnabled(false);
                businessLineButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            businessLineLayout.setEnabled(false);
            businessLineButton.setVisibility(View.GONE);
        }

        //Click Listeners

        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current input is passed to the add-contact screen as current_user_phone_no,
                // and the result returns to onActivityResult under ADD_CONTACT.
                Intent addIntent = new Intent(appContext, AddNewContactActivity.class);
                addIntent.putExtra("current_user_phone_no", numberInput.getText().toString());
                startActivityForResult(addIntent, ADD_CONTACT);
                ((Activity) appContext).overridePendingTransition(R.anim.activity_slide_enter, R.anim.activity_slide_exit);

            }
        });

        // The number given with each shared listener class selects which action that listener
        // performs for this fragment.
        matchedContactText.setOnClickListener(new ToolbarClickListener(this, 21));
        keypadGrid.setOnItemClickListener(new PostFeedItemClickListener(this, 2));
        keypadGrid.setOnItemLongClickListener(new LongClickRouter(this));
        backspaceButton.setOnClickListener(new CommonActivityClickRouter(this, 12));

        businessLineLayout.setOnClickListener(new ActivityClickListener(this, 16));

        // Long-pressing backspace clears the whole number through clearNumber.
        backspaceButton.setOnLongClickListener(new ClearNumberLongClickListener(this));

        numberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The backspace button shows only when the trimmed input is non-empty; INVISIBLE
                // rather than GONE keeps its space in the layout.
                if (numberInput.getText().toString().trim().length() > 0) {
                    backspaceButton.setVisibility(View.VISIBLE);
                } else {
                    backspaceButton.setVisibility(View.INVISIBLE);
                    addContactButton.setVisibility(View.GONE);
                }
                ChatHelper chatHelper = new ChatHelper();
                // Formatting characters are stripped so that matching sees only digits and plus;
                // for example, "+1 555-010-2030" becomes "+15550102030".
                String formatNumber = numberInput.getText().toString().trim();
                if (!TextUtils.isEmpty(formatNumber)) {
                    formatNumber = formatNumber.replaceAll("[^0-9+]+", "");
                }
                // Matching starts only beyond six characters; shorter input falls through and
                // hides both the add button and the matched name.
                if (!formatNumber.isEmpty() && formatNumber.length() > 6) {
                    boolean break_loop = false;
                    // Scanning stops at the first phone method whose stored value, compared as
                    // stored, contains the stripped input. Until then, each non-matching phone
                    // method makes the add button visible, so with no match the button ends up
                    // shown. When there are no contacts or no phone methods at all, the views keep
                    // their previous state.
                    for (EntityJDO contact : contacts) {
                        for (ContactMethod contactMethod : contact.getContactMethods()) {
                            if (contactMethod.getType() == null || contactMethod.getType().isEmpty() || !contactMethod.getType().equals("phone")) {
                                continue;
                            }
                            if (contactMethod.getValue() == null || contactMethod.getValue().isEmpty() || !contactMethod.getValue().contains(formatNumber)) {
                                addContactButton.setVisibility(View.VISIBLE);
                                matchedContactText.setVisibility(View.GONE);
                            } else {
                                addContactButton.setVisibility(View.GONE);
                                matchedContactText.setVisibility(View.VISIBLE);
                                matchedContactText.setText(contact.getFirstName() + " " + contact.getLastName());
                                selectedContact = contact;
                                break_loop = true;
                                break;
                            }
                        }
                        if (break_loop) {
                            break;
                        }
                    }
                    // Returning here skips the hiding below, which applies only to input of six or
                    // fewer characters.
                    return;
                }
                addContactButton.setVisibility(View.GONE);
                matchedContactText.setVisibility(View.GONE);
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Each edit is reformatted, and formatNumber sets the text only when it differs,
                // so the callback triggered by its own setText finds equal text and the watcher
                // does not loop.
                formatNumber(DialPadFragment.this, editable.toString());
            }
        });

        return view;
    }

    /**
     * Parses the input with the region mapped from the default country's dial code, then rewrites
     * the field in international format with the cursor at the end. For example, with dial code
     * "+1", code 1 maps to region US and "2025550123" becomes "+1 202-555-0123".
     */
    static void formatNumber(DialPadFragment fragment, String theNum) {

        String countryCode = "";
        if (TextUtils.isEmpty("")) {
            // The plus sign is removed from the dial code so that Integer.parseInt can read it.
            countryCode = Country.getDefaultCountry(fragment.appContext).getDialCode().replace("+", "");
        }

        if (!TextUtils.isEmpty(countryCode)) {
            try {
                fragment.parsedNumber = PhoneNumberUtil.getInstance().parse(theNum.trim(), PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(countryCode)));
                String formattedNumber = PhoneNumberUtil.getInstance().format(fragment.parsedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

                if (!TextUtils.equals(formattedNumber, fragment.numberInput.getText())) {

                    fragment.numberInput.setText(formattedNumber);

                    // Moving the selection to the end keeps further typing after the reformatted
                    // text.
                    fragment.numberInput.setSelection(fragment.numberInput.getText().length());
                }
            } catch (NumberParseException | NumberFormatException e) {
                // A failed parse leaves the field as typed and clears parsedNumber.
                fragment.parsedNumber = null;
            }
        }


    }

    /**
     * Loads customers and their contact methods off the main thread, then puts them into contacts
     * on the main thread; the text watcher reads contacts for matching.
     */
    final class ContactsLoadTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] voids) {
            List<EntityJDO> loaded = new ArrayList<>(contactRepository.getCustomers());
            ContactMethodDao contactMethodDao = new ContactMethodDao(appContext);
            for (EntityJDO contact : loaded) {
                contact.setContactMethods(contactMethodDao.getContactMethods(contact.getID()));
            }
            return loaded;
        }

        @Override
        protected final void onPostExecute(Object result) {
            contacts.clear();
            contacts.addAll((List<EntityJDO>) result);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in onResume.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(contactsReceiver);
    }

    /**
     * Returns the number as displayed, trimmed at the ends but still containing the formatting
     * spaces.
     */
    public final String getEnteredNumber() {
        return numberInput.getText().toString().trim();
    }

    public final String getBusinessLineText() {
        return businessLineText.getText().toString().trim();
    }

    /**
     * Deletes the single character before the cursor, and does nothing at position 0. For example,
     * with "123" and the cursor at 3, range 2 to 3 is deleted, leaving "12".
     */
    public static void backspace(DialPadFragment fragment) {
        if (fragment.numberInput.getSelectionStart() > 0) {
            int selectionStart = fragment.numberInput.getSelectionStart() - 1;
            int selectionEnd = fragment.numberInput.getSelectionStart();
            fragment.numberInput.getText().delete(selectionStart, selectionEnd);
        }
    }

    /**
     * The dropdown button stays visible only after the several-lines branch built the sheet, so
     * this check ensures businessLineDialog exists before show is called.
     */
    public static void openBusinessLines(DialPadFragment fragment) {
        if (fragment.businessLineButton.getVisibility() == View.VISIBLE) {
            fragment.businessLineDialog.show();
        }
    }

    /**
     * Inserts the digit of key i at the cursor instead of appending, so digits can be added
     * mid-number.
     */
    public static void appendDialedDigit(DialPadFragment fragment, int i) {
        fragment.numberInput.getText().insert(fragment.numberInput.getSelectionStart(), ((DialPadNumberJDO) fragment.dialPadNumbers.get(i)).getNumber());
    }

    /**
     * Clearing the field fires the text watcher, which hides backspace and the add-contact button.
     */
    public static void clearNumber(DialPadFragment fragment) {
        fragment.numberInput.getText().clear();
        Log.d("DialPadFragment", "onLongClick: ");
    }

    /**
     * Types "+" only for the key whose letters are exactly "+", the 0 key; for every other key it
     * returns false, so that long press is not consumed.
     */
    public static boolean appendPlusOnLongPress(DialPadFragment fragment, int i) {
        if (!((DialPadNumberJDO) fragment.dialPadNumbers.get(i)).getAlphabet().equals("+")) {
            return false;
        }
        fragment.numberInput.getText().insert(fragment.numberInput.getSelectionStart(), ((DialPadNumberJDO) fragment.dialPadNumbers.get(i)).getAlphabet());
        return true;
    }

    /**
     * Sends selectedContact to the profile screen in a nested bundle under bundle_detail, along
     * with a source marker naming this fragment.
     */
    public static void openContactProfile(DialPadFragment fragment) {
        Intent intent = new Intent(fragment.appContext, ViewProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_jdo", fragment.selectedContact);
        bundle.putString("source_activity", "DialPadFragment");
        intent.putExtra("bundle_detail", bundle);
        fragment.startActivity(intent);
        ((Activity) fragment.appContext).overridePendingTransition(R.anim.activity_slide_enter, R.anim.activity_slide_exit);
    }

    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("CONTACTS");
        // Unregistering first keeps the receiver registered only once across repeated resumes.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(contactsReceiver);
        LocalBroadcastManager.getInstance(appContext).registerReceiver(contactsReceiver, messageFilter);
    }

    /**
     * Reloads contacts and their methods synchronously inside onReceive, which runs on the main
     * thread, unlike ContactsLoadTask.
     */
    BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            contacts.clear();
            contacts.addAll(contactRepository.getCustomers());
            ContactMethodDao contactMethodDao = new ContactMethodDao(appContext);
            for (EntityJDO contact : contacts) {
                contact.setContactMethods(contactMethodDao.getContactMethods(contact.getID()));
            }
        }
    };

}
