/*
 * Declares the typed view fields and two bindable variables for a chat thread layout that uses
 * data binding. The class is abstract, so a concrete subclass must supply setItems and setMessage.
 * The constructor passes the root to ViewDataBinding and then only stores the views it is handed.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;

import java.util.ArrayList;

public abstract class ChatThreadBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final LatoTextView titleText;

  @NonNull
  public final RelativeLayout headerPanel;

  @NonNull
  public final RelativeLayout footerPanel;

  @NonNull
  public final RecyclerView messageList;

  @NonNull
  public final AppCompatImageView sendIcon;

  @NonNull
  public final RelativeLayout inputPanel;

  @NonNull
  public final LatoTextView statusText;

  @NonNull
  public final LatoTextView timeText;

  @NonNull
  public final LatoEditText messageInput;

  @NonNull
  public final View divider;

  @NonNull
  public final LatoEditText replyInput;

  @NonNull
  public final LatoTextView replyText;

  @NonNull
  public final RelativeLayout composerPanel;

  @NonNull
  public final View topDivider;

  /**
   * Raw ArrayList, so elements of any type are accepted. It is marked bindable so layout
   * expressions can refer to it.
   */
  @Bindable
  protected ArrayList items;

  /**
   * Message object exposed to layout expressions; it may be null, as the setter's parameter
   * allows.
   */
  @Bindable
  protected ChatMessageJDO message;

  protected ChatThreadBinding(DataBindingComponent _bindingComponent, View _root,
      AppCompatImageView iconView, LatoTextView titleText, RelativeLayout headerPanel,
      RelativeLayout footerPanel, RecyclerView messageList, AppCompatImageView sendIcon,
      RelativeLayout inputPanel, LatoTextView statusText, LatoTextView timeText,
      LatoEditText messageInput, View divider, LatoEditText replyInput, LatoTextView replyText,
      RelativeLayout composerPanel, View topDivider) {
    // The 0 tells ViewDataBinding that no observable fields are tracked locally, so no field
    // listeners are set up.
    super((Object) _bindingComponent, _root, 0);
    this.iconView = iconView;
    this.titleText = titleText;
    this.headerPanel = headerPanel;
    this.footerPanel = footerPanel;
    this.messageList = messageList;
    this.sendIcon = sendIcon;
    this.inputPanel = inputPanel;
    this.statusText = statusText;
    this.timeText = timeText;
    this.messageInput = messageInput;
    this.divider = divider;
    this.replyInput = replyInput;
    this.replyText = replyText;
    this.composerPanel = composerPanel;
    this.topDivider = topDivider;
  }

  /**
   * Abstract, so a concrete subclass decides how a new list, or null, reaches the bound views.
   */
  public abstract void setItems(@Nullable ArrayList items);

  public abstract void setMessage(@Nullable ChatMessageJDO message);

}
