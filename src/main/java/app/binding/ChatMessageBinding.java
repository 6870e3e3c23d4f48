/*
 * Binds a chat message row. The setters for the message and its item list store the value, set a
 * dirty bit and request a rebind, and executeBindings later applies only the groups that changed.
 * The message type decides the status text color, and the item count decides whether the header
 * panel shows. dirtyFlags is shared under the instance lock: 0x1 marks the message, 0x2 the items
 * and 0x8 a full invalidation.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

public final class ChatMessageBinding extends ChatThreadBinding {
  @Nullable
  private static final SparseIntArray viewIdMap;

  static {
    // Slots 5 to 19 are found by view ID; slots 0 to 4 come from view tags, and slot 4 is the view
    // handed to ListViewBinding.bind.
    viewIdMap = new SparseIntArray();
    viewIdMap.put(2131362370, 5);
    viewIdMap.put(2131363740, 6);
    viewIdMap.put(2131362975, 7);
    viewIdMap.put(2131362308, 8);
    viewIdMap.put(2131362726, 9);
    viewIdMap.put(2131362311, 10);
    viewIdMap.put(2131363016, 11);
    viewIdMap.put(2131363019, 12);
    viewIdMap.put(2131363295, 13);
    viewIdMap.put(2131363298, 14);
    viewIdMap.put(2131362665, 15);
    viewIdMap.put(2131362666, 16);
    viewIdMap.put(2131362339, 17);
    viewIdMap.put(2131363341, 18);
    viewIdMap.put(2131362335, 19);
  }

  @Override
  public final void setMessage(@Nullable final ChatMessageJDO Message) {
    this.message = Message;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    // Notifies listeners under the same id that setVariable routes to setMessage, then schedules a
    // rebind instead of updating views now.
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public final void setItems(@Nullable final ArrayList Items) {
    this.items = Items;
    synchronized(this) {
        dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  protected final boolean onFieldChange(final int localFieldId, final Object object,
      final int fieldId) {
    return false;
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  private long dirtyFlags = -1L;
  public ChatMessageBinding(@NonNull final View root_,
      @Nullable final DataBindingComponent bindingComponent_) {
    this(bindingComponent_, root_,
        ViewDataBinding.mapBindings(bindingComponent_, root_, 20, null, viewIdMap));
  }

  private ChatMessageBinding(final DataBindingComponent bindingComponent_, final View root_,
      final Object[] bindings) {
    super(bindingComponent_, root_, (AppCompatImageView) bindings[10], (LatoTextView) bindings[17],
        (RelativeLayout) bindings[3], (RelativeLayout) bindings[5], (RecyclerView) bindings[16],
        (AppCompatImageView) bindings[9], (RelativeLayout) bindings[2], (LatoTextView) bindings[1],
        (LatoTextView) bindings[7], (LatoEditText) bindings[12], (View) bindings[13],
        (LatoEditText) bindings[14], (LatoTextView) bindings[18], (RelativeLayout) bindings[0],
        (View) bindings[6]);
    this.headerPanel.setTag(null);
    // Binds the view in slot 4 only if mapBindings found it; the returned binding is not kept.
    final Object includedList = bindings[4];
    if (includedList != null) {
      ListViewBinding.bind((View) includedList);
    }
    this.inputPanel.setTag(null);
    this.statusText.setTag(null);
    this.composerPanel.setTag(null);
    setRootTag(root_);
    invalidateAll();
  }

  @Override
  protected final void executeBindings() {
    long dirtyFlagsCopy;
    synchronized(this) {
        // Copies and clears the flags under the lock, so a setter that runs during this pass sets
        // fresh bits for the next pass and none are lost.
        dirtyFlagsCopy = dirtyFlags;
        dirtyFlags = 0;
    }
    final ChatMessageJDO message = this.message;
    String msgStatus = null;
    final ArrayList items = this.items;
    boolean isLink = false;
    boolean itemsSize0 = false;
    int itemsSize = 0;
    int statusTextColor = 0;
    int headerPanelVisibility = View.VISIBLE;
    // Mask 0x09 means the message changed or everything was invalidated. A null message or null
    // type leaves isLink false, so the non-link color is used; a type equal to "link" gets the
    // other color.
    if ((dirtyFlagsCopy & 0x09L) != 0L) {
      if (message != null) {
        msgStatus = message.getType();
      }
      if (msgStatus != null) {
        isLink = msgStatus.equals("link");
      }
      if ((dirtyFlagsCopy & 0x09L) != 0) {
        if (isLink) {
          dirtyFlagsCopy |= 0x80L;
        }
        else {
          dirtyFlagsCopy |= 0x40L;
        }
      }
      statusTextColor = ViewDataBinding.getColorFromResource(statusText,
          isLink ? 2131099854 : 2131100330);
    }
    // Mask 0x0a covers the items bit and invalidation. A null list counts as size 0, so null and
    // empty both hide the header, while for example three items keep it VISIBLE.
    if ((dirtyFlagsCopy & 0x0aL) != 0L) {
      if (items != null) {
        itemsSize = items.size();
      }
      itemsSize0 = itemsSize > 0;
      if ((dirtyFlagsCopy & 0x0aL) != 0) {
        if (itemsSize0) {
          dirtyFlagsCopy |= 0x20L;
        }
        else {
          dirtyFlagsCopy |= 0x10L;
        }
      }
      // the header is hidden while there are no items
      if (!itemsSize0) {
        headerPanelVisibility = View.GONE;
      }
    }

    // Views are written only for the groups recomputed above, so after setMessage alone (flags
    // 0x1) the header visibility is left untouched and only the status color is reset.
    if ((dirtyFlagsCopy & 0x0aL) != 0L) {
      this.headerPanel.setVisibility(headerPanelVisibility);
    }
    if ((dirtyFlagsCopy & 0x09L) != 0L) {
      this.statusText.setTextColor(statusTextColor);
    }
  }

  @Override
  public final boolean setVariable(final int variableId, @Nullable final Object variable) {
    boolean variableSet = true;
    // Ids 2 and 3 go through the setters, so they get the same dirty-bit and rebind handling; a
    // value of the wrong type fails the cast with ClassCastException, and unknown ids return
    // false.
    if (2 == variableId) {
      setMessage((ChatMessageJDO) variable);
    }
    else if (3 == variableId) {
      setItems((ArrayList) variable);
    }
    else if (1 == variableId) {
      // the entity variable is accepted but not used by this layout
      final EntityJDO entity = (EntityJDO) variable;
    }
    else {
      variableSet = false;
    }
      return variableSet;
    }
}
