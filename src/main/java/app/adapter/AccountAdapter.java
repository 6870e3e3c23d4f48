/*
 * Renders a list of AssetAccount rows and highlights the row whose account number equals a
 * selected-account string. The selection starts as the "All Accounts" sentinel, or as the only
 * account's number when the list holds exactly one entry, and setSelectedAccount replaces it
 * later. getView reads the selection on every bind, and setSelectedAccount does not notify the
 * adapter, so rows change only when they are next drawn.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.AssetAccount;

import java.util.ArrayList;

public final class AccountAdapter
extends ArrayAdapter<AssetAccount> {
    /**
     * The initial empty list is replaced by the caller's list in the constructor, and getView
     * indexes this field directly rather than going through getItem.
     */
    private ArrayList<AssetAccount> accounts = new ArrayList();
    private Context context;
    LayoutInflater inflater;
    /**
     * Sentinel that matches the "All Accounts" pseudo-entry; it is compared with equals against
     * each row's account number.
     */
    String selectedAccount = "All Accounts";

    public AccountAdapter(@NonNull Context context, ArrayList<AssetAccount> accounts) {
        super(context, R.layout.account_list_child_row, accounts);
        this.context = context;
        this.accounts = accounts;
        // With a single account there is nothing to choose, so that account is marked selected
        // from the start.
        if (accounts.size() == 1) {
            this.selectedAccount = accounts.get(0).getAccountNo();
        }
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    }

    @Override
    public final View getView(int n, View view, ViewGroup viewGroup) {
        AssetAccount account = this.accounts.get(n);
        // Views are recycled, so every branch below sets the color, selection state, visibility
        // and text again, and nothing carries over from a previous row.
        if (view == null) {
            view = this.inflater.inflate(R.layout.account_list_child_row, null);
        }
        TextView accountNameText = (LatoTextView)view.findViewById(R.id.accountnameTv);
        LatoTextView accountNoText = (LatoTextView)view.findViewById(R.id.accountNoTv);
        View parentLayout = view.findViewById(R.id.accountparentlayout);
        // Exact, case-sensitive match: the sentinel selects only the row whose account number is
        // literally "All Accounts".
        boolean isSelected = account.getAccountNo().equals(this.selectedAccount);
        if (isSelected) {
            accountNameText.setTextColor(ContextCompat.getColor(this.context, R.color.colorThemeBlue));
            parentLayout.setSelected(true);
        } else {
            accountNameText.setTextColor(ContextCompat.getColor(this.context, R.color.textDefault));
            parentLayout.setSelected(false);
        }
        if (account.getAccountNo().trim().equals("All Accounts")) {
            accountNoText.setVisibility(View.GONE);
        } else {
            accountNoText.setVisibility(View.VISIBLE);
            // For IVR accounts (type compared case-insensitively), numbers longer than ten
            // characters show only the suffix starting at index length % 10; a 12-character number
            // drops its first two characters.
            if (account.getType() != null && account.getType().equalsIgnoreCase("ivr")) {
                accountNoText.setText(account.getAccountNo().length() > 10 ? account.getAccountNo().substring(account.getAccountNo().length() % 10) : account.getAccountNo());
            } else {
                accountNoText.setText(account.getAccountNo());
            }
        }
        // Active accounts show their title, or "No Account name" when it is empty. Inactive rows
        // show "All Accounts" for the pseudo-entry and otherwise show the placeholder text.
        if (account.isAssetActive()) {
            if (account.getTitle() != null && !account.getTitle().equalsIgnoreCase("")) {
                accountNameText.setText(account.getTitle());
            } else {
                accountNameText.setText("No Account name");
            }
        } else if ("All Accounts".equals(account.getTitle())) {
            accountNameText.setText("All Accounts");
        } else {
            // The color is set again here because the grey offline color would otherwise replace
            // the selection blue applied above.
            if (parentLayout.isSelected()) {
                accountNameText.setTextColor(ContextCompat.getColor(this.context, R.color.colorThemeBlue));
            } else {
                accountNameText.setTextColor(ContextCompat.getColor(this.context, R.color.offlineGrey));
            }
            accountNameText.setText("No Account name");
        }
        return view;
    }

    /**
     * Null or blank input resets the selection to the sentinel, so clearing it highlights the "All
     * Accounts" row.
     */
    public final void setSelectedAccount(String accountNo) {
        this.selectedAccount = accountNo == null || accountNo.trim().isEmpty() ? "All Accounts" : accountNo;
    }
}
