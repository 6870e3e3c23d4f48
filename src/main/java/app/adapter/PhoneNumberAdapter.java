/*
 * Lists phone numbers as text rows and reports taps back to a PhoneClickListener. Each bind
 * formats the number for display through the VoiceClient singleton. A tap on the text goes through
 * ActionClickListener3 with action 0, which reads the holder's current position and calls
 * onPhoneClick, so the callback receives the index in the numbers list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.google.i18n.phonenumbers.NumberParseException;

import java.util.List;

public final class PhoneNumberAdapter extends RecyclerView.Adapter {
    PhoneClickListener listener;
    private Context context;
    private List<String> numbers;

    public interface PhoneClickListener {
        void onPhoneClick(int listPosition);
    }

    public PhoneNumberAdapter(Context context, List<String> numbers, PhoneClickListener phoneClickListener) {
        this.context = context;
        this.numbers = numbers;
        listener = phoneClickListener;
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
        PhoneViewHolder viewHolder = (PhoneViewHolder) holder;
        // A number that cannot be parsed falls back to the raw string, so the row shows that
        // string instead of text left from a previous bind.
        try {
            viewHolder.phoneText.setText(VoiceClient.client().formatNumberForDisplay(numbers.get(listPosition)));
        } catch (NumberParseException e) {
            e.printStackTrace();
            viewHolder.phoneText.setText(numbers.get(listPosition));
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.phone_row, parent, false);
        PhoneViewHolder viewHolder = new PhoneViewHolder(view);
        return viewHolder;
    }

    final class PhoneViewHolder extends RecyclerView.ViewHolder {
        LatoTextView phoneText;

        PhoneViewHolder(View view) {
            super(view);
            phoneText = view.findViewById(R.id.phone_text);
            // Set once per holder; the position is read at tap time, so recycled rows report their
            // current index.
            phoneText.setOnClickListener(new ActionClickListener3(this, 0));
        }

        /**
         * Lets ActionClickListener3 reach the outer adapter's listener.
         */
        final PhoneNumberAdapter getAdapter() {
            return PhoneNumberAdapter.this;
        }
    }

}
