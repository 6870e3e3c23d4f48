/*
 * Click handler shared by two adapters and chosen by an integer type fixed at construction. Type 0
 * expects a NoteAdapter with an InteractionNote and opens DisplayImagesActivity with the note's
 * attachments. Other types pass a WorkingHourAdapter and its row holder to
 * WorkingHourAdapter.toggleWednesday. The adapter and the item are held untyped, so each caller
 * must pair the type with matching objects.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.object.InteractionNote;

public final class ActionClickListener2
implements View.OnClickListener {
    public final int type;
    public final ArrayAdapter adapter;
    public final Object item;

    public ActionClickListener2(ArrayAdapter arrayAdapter, Object object, int n) {
        this.type = n;
        this.adapter = arrayAdapter;
        this.item = object;
    }

    @Override
    public final void onClick(View view) {
        // type 0 opens a note's attachments, any other type toggles a working-hour day
        switch (this.type) {
            // Any non-zero type requires a WorkingHourAdapter and its row holder, or the
            // casts throw ClassCastException.
            default: {
                WorkingHourAdapter workingHourAdapter = (WorkingHourAdapter)this.adapter;
                WorkingHourAdapter.WorkingHourViewHolder holder = (WorkingHourAdapter.WorkingHourViewHolder) this.item;
                WorkingHourAdapter.toggleWednesday(workingHourAdapter, holder);
                return;
            }
            // Case 0 has no body and falls out of the switch into the attachment code below.
            case 0: 
        }
        NoteAdapter noteAdapter = (NoteAdapter)this.adapter;
        InteractionNote note = (InteractionNote) this.item;
        Intent intent = new Intent(noteAdapter.getContext(), DisplayImagesActivity.class);
        intent.putExtra("attachment_list", note.getNotesAttachmentJDO());
        intent.putExtra("is_aw_file", true);
        // The viewer is started from the adapter's activity field, not from the adapter's context.
        noteAdapter.activity.startActivity(intent);
    }
}
