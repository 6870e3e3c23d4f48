package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.customviews.GBoardEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * Data-binding base for the note-to-receptionist screen: the current note (layoutOpenNoteScreen)
 * with its change and delete links, and the editor (layoutAssetAccount) with the note input and
 * the expiry time. The subclass fills the views from the mapped bindings array.
 */
public abstract class LayoutBindingBase extends ViewDataBinding {
    @NonNull
    public final LinearLayout layoutAssetAccount;
    @NonNull
    public final LatoTextView changeNoteAssetAccountNotes;
    @NonNull
    public final LinearLayout layoutOpenNoteScreen;
    @NonNull
    public final LatoTextView txtExistingNoteAssetAccountNotes;
    /**
     * The delete link beside "Change note".
     */
    @NonNull
    public final LatoTextView layoutOpenChangeNoteScreen;
    /**
     * The current note's expiry ("Expires on: ..."); tapping it opens the date picker.
     */
    @NonNull
    public final LatoTextView relLayExistingNoteAssetAccountNotes;
    @NonNull
    public final GBoardEditText etNoteAssetAccountNotes;
    @NonNull
    public final LatoTextView txtSelectExpiryTimeAssetAccountNotes;

    /**
     * Views come in the subclass's slot order. noteLabel (the editor's caption) is bound but
     * not kept.
     */
    protected LayoutBindingBase(DataBindingComponent dataBindingComponent, View view,
            LinearLayout layoutAssetAccount,
            LatoTextView changeNoteAssetAccountNotes,
            LinearLayout layoutOpenNoteScreen,
            LatoTextView txtExistingNoteAssetAccountNotes,
            LatoTextView layoutOpenChangeNoteScreen,
            LatoTextView noteLabel,
            LatoTextView relLayExistingNoteAssetAccountNotes,
            GBoardEditText etNoteAssetAccountNotes,
            LatoTextView txtSelectExpiryTimeAssetAccountNotes) {
        // No observable fields are tracked; the subclass's onFieldChange always returns false.
        super((Object) dataBindingComponent, view, 0);
        this.layoutAssetAccount = layoutAssetAccount;
        this.changeNoteAssetAccountNotes = changeNoteAssetAccountNotes;
        this.layoutOpenNoteScreen = layoutOpenNoteScreen;
        this.txtExistingNoteAssetAccountNotes = txtExistingNoteAssetAccountNotes;
        this.layoutOpenChangeNoteScreen = layoutOpenChangeNoteScreen;
        this.relLayExistingNoteAssetAccountNotes = relLayExistingNoteAssetAccountNotes;
        this.etNoteAssetAccountNotes = etNoteAssetAccountNotes;
        this.txtSelectExpiryTimeAssetAccountNotes = txtSelectExpiryTimeAssetAccountNotes;
    }
}
