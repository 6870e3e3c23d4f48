/*
 * Backs a dial-pad grid, inflating one cell per DialPadNumberJDO and filling in its digit and
 * letter label. A convertView is reused when one is given, but the three child lookups are
 * repeated on every call and kept in adapter fields. Those fields therefore point at the most
 * recently bound cell. The "*" key shows a star icon in place of the digit text, and a "+" label
 * is drawn at a larger size.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.DialPadNumberJDO;

import java.util.ArrayList;
import java.util.List;

public final class DialPadAdapter extends BaseAdapter {
    List<DialPadNumberJDO> items;
    Context context;
    LatoTextView numberView;
    LatoTextView alphabetView;
    AppCompatImageView starIcon;

    public DialPadAdapter(Context ctx, ArrayList<DialPadNumberJDO> items) {
        context = ctx;
        this.items = items;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        // Every item reports ID 0, so IDs cannot tell items apart.
        return 0L;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.activity_grid_item_layout, null) : convertView;
        numberView = view.findViewById(R.id.tv_numbers);
        alphabetView = view.findViewById(R.id.tv_alphabets);
        starIcon = view.findViewById(R.id.star);

        List<DialPadNumberJDO> numbers = items;
        // Visibility is set in both branches because a recycled cell may come from the star key or
        // from a digit key.
        if (numbers.get(position).getNumber().equals("*")) {
            starIcon.setVisibility(View.VISIBLE);
            numberView.setVisibility(View.GONE);
            starIcon.setImageResource(R.drawable.ic_key_star);
        } else {
            starIcon.setVisibility(View.GONE);
            numberView.setVisibility(View.VISIBLE);
        }

        if (numbers.get(position).getAlphabet().equals("+")) {
            alphabetView.setTextSize(17.0f);
        } else {
            alphabetView.setTextSize(10.0f);
        }

        // The number text is set even for "*", where the view is hidden.
        numberView.setText(numbers.get(position).getNumber());
        alphabetView.setText(numbers.get(position).getAlphabet());
        return view;
    }
}
