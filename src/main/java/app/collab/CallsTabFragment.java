/*
 * Shows a "Calls" title, a contacts button that opens ContactsActivity, and a container holding
 * one CallsFragment. The inner fragment is looked up in the child fragment manager first. A view
 * rebuilt after the manager restored its fragments therefore keeps the same CallsFragment instead
 * of adding a second one. Permission results that arrive here are passed down to that inner
 * fragment.
 */
package app.collab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalsanix.anywhereworks.activity.ContactsActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public class CallsTabFragment extends Fragment {
    private FrameLayout container;
    private LatoTextView titleText;
    private AppCompatImageView contactsButton;
    /**
     * Set in onCreateView and null until then, which onRequestPermissionsResult checks before
     * forwarding.
     */
    private CallsFragment callsFragment;

    public CallsTabFragment() {
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131558611, container, false);
        this.container = (FrameLayout)view.findViewById(2131362660);
        this.titleText = (LatoTextView)view.findViewById(2131363588);
        this.contactsButton = (AppCompatImageView)view.findViewById(2131362915);
        this.titleText.setText("Calls");
        // Uses the child manager and reuses an inner fragment it already holds. Committing with
        // state loss allowed means the add will not throw if state is already saved.
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Fragment existing = fragmentManager.findFragmentById(this.container.getId());
        if (existing instanceof CallsFragment) {
            this.callsFragment = (CallsFragment)existing;
        } else {
            this.callsFragment = new CallsFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this.container.getId(), this.callsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        this.contactsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The intent carries a "contact" extra whose value is also "contact".
                Intent intent = new Intent(CallsTabFragment.this.getActivity(), ContactsActivity.class);
                CallsTabFragment.this.startActivity(intent.putExtra("contact", "contact"));
            }
        });
        return view;
    }

    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that the inner fragment's request code 2001 check can redial once
        // CALL_PHONE is granted; it ignores other codes.
        if (this.callsFragment != null) {
            this.callsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
