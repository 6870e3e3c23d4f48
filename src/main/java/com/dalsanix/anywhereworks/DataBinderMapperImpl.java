/*
 * Maps a layout resource id, checked against the root view's tag, to the ViewDataBinding class
 * that wraps that view. INTERNAL_LAYOUT_ID_LOOKUP first narrows a layout id to a small local
 * constant, and the switch then checks that the tag is exactly layout/<name>_0 before building the
 * binding. getLayoutId does the reverse lookup from tag to resource id, and convertBrIdToString
 * names binding variable ids. collectDependencies adds the androidx base-adapter mapper.
 */
package com.dalsanix.anywhereworks;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import bindings.AllLinesRowBinding;
import app.binding.AvatarItemBinding;
import app.binding.ChatMessageBinding;
import app.binding.ConstraintContentBinding;
import app.binding.ConversationListBinding;
import app.binding.EditFormDataBinding;
import app.binding.FragmentDetailBindingImpl;
import app.binding.HeaderSaveBinding;
import app.binding.ItemDetailBindingImpl;
import app.binding.RecyclerListBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, which
   * getDataBinder treats as a layout it does not handle.
   */
  private static final int LAYOUT_ACTIVITY2FA = 1;

  private static final int LAYOUT_ACTIVITYCHOOSEASSETACCOUNT = 2;

  private static final int LAYOUT_ACTIVITYCOMMONCOLLAB = 3;

  private static final int LAYOUT_ACTIVITYCONTACTINFO = 4;

  private static final int LAYOUT_ACTIVITYNOTETORECEPTIONIST = 5;

  private static final int LAYOUT_ACTIVITYVIEWPROFILE = 6;

  private static final int LAYOUT_ALLLINESROW = 7;

  private static final int LAYOUT_HEADERLAYOUTWITHSAVEBTN = 8;

  private static final int LAYOUT_REMINDERTYPEBTMSHEET = 9;

  private static final int LAYOUT_SHARECHATMESSAGE = 10;

  private static final int LAYOUT_CHATTHREAD = 11;

  private static final int LAYOUT_LISTHEADER = 12;

  private static final int LAYOUT_RECYCLERIMAGE = 13;

  private static final int LAYOUT_LAYOUTASSETACCOUNTNOTES = 14;

  /**
   * Maps each listed R.layout id to one of the 14 constants above; the initial capacity equals the
   * entry count.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    // Filled once when the class loads; SparseIntArray keeps its keys sorted even if the R ids are
    // added out of order.
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.activity_2fa, LAYOUT_ACTIVITY2FA);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.activity_choose_asset_account, LAYOUT_ACTIVITYCHOOSEASSETACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.activity_common_collab, LAYOUT_ACTIVITYCOMMONCOLLAB);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.activity_contact_info, LAYOUT_ACTIVITYCONTACTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.activity_note_to_receptionist, LAYOUT_ACTIVITYNOTETORECEPTIONIST);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.activity_view_profile, LAYOUT_ACTIVITYVIEWPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.all_lines_row, LAYOUT_ALLLINESROW);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.header_layout_with_save_btn, LAYOUT_HEADERLAYOUTWITHSAVEBTN);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.reminder_type_btmsheet, LAYOUT_REMINDERTYPEBTMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.share_chat_message, LAYOUT_SHARECHATMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.chat_thread, LAYOUT_CHATTHREAD);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.list_header, LAYOUT_LISTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.recycler_image, LAYOUT_RECYCLERIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.append(R.layout.layout_asset_account_notes, LAYOUT_LAYOUTASSETACCOUNTNOTES);
  }

  /**
   * Returns a new one-element list on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Layouts not listed here are resolved by this mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // 0 means the layout is not listed, and then the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A listed layout must carry a root tag; an untagged view fails at once with
      // RuntimeException.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITY2FA: {
          // Only this exact tag is accepted; for example, a tag of layout/activity_2fa_1 reaches
          // the IllegalArgumentException below.
          if ("layout/activity_2fa_0".equals(tag)) {
            return new EditFormDataBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for activity_2fa is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHOOSEASSETACCOUNT: {
          if ("layout/activity_choose_asset_account_0".equals(tag)) {
            return new RecyclerListBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for activity_choose_asset_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOMMONCOLLAB: {
          if ("layout/activity_common_collab_0".equals(tag)) {
            // Same binding class as list_header further down.
            return new ConversationListBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for activity_common_collab is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONTACTINFO: {
          if ("layout/activity_contact_info_0".equals(tag)) {
            return new AvatarItemBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for activity_contact_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNOTETORECEPTIONIST: {
          if ("layout/activity_note_to_receptionist_0".equals(tag)) {
            return new HeaderSaveBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for activity_note_to_receptionist is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIEWPROFILE: {
          if ("layout/activity_view_profile_0".equals(tag)) {
            return new FragmentDetailBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for activity_view_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ALLLINESROW: {
          if ("layout/all_lines_row_0".equals(tag)) {
            return new AllLinesRowBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for all_lines_row is invalid. Received: " + tag);
        }
        case  LAYOUT_HEADERLAYOUTWITHSAVEBTN: {
          if ("layout/header_layout_with_save_btn_0".equals(tag)) {
            return new ItemDetailBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for header_layout_with_save_btn is invalid. Received: " + tag);
        }
        case  LAYOUT_REMINDERTYPEBTMSHEET: {
          if ("layout/reminder_type_btmsheet_0".equals(tag)) {
            return new ConstraintContentBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for reminder_type_btmsheet is invalid. Received: " + tag);
        }
        case  LAYOUT_SHARECHATMESSAGE: {
          if ("layout/share_chat_message_0".equals(tag)) {
            // Same binding class as chat_thread below.
            return new ChatMessageBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for share_chat_message is invalid. Received: " + tag);
        }
        case  LAYOUT_CHATTHREAD: {
          if ("layout/chat_thread_0".equals(tag)) {
            return new ChatMessageBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for chat_thread is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTHEADER: {
          if ("layout/list_header_0".equals(tag)) {
            return new ConversationListBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for list_header is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERIMAGE: {
          if ("layout/recycler_image_0".equals(tag)) {
            // Same binding class as activity_choose_asset_account above.
            return new RecyclerListBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for recycler_image is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTASSETACCOUNTNOTES: {
          if ("layout/layout_asset_account_notes_0".equals(tag)) {
            // Same binding class as activity_note_to_receptionist above.
            return new HeaderSaveBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for layout_asset_account_notes is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a listed layout this only checks that the first view has a tag; no binding is built for
    // several roots, so the method returns null in every case that does not throw.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same value as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // 0 tells the caller that no layout matched the tag.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0 to 4.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Ids 0 to 4 map to binding variable names, with 0 as the _all entry.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "Entity");
      sKeys.put(2, "MessageJDO");
      sKeys.put(3, "SelectedList");
      sKeys.put(4, "ViewStaffProfileModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag; both tables must list the same 14
     * layouts for getLayoutId and getDataBinder to agree.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      sKeys.put("layout/activity_2fa_0", R.layout.activity_2fa);
      sKeys.put("layout/activity_choose_asset_account_0", R.layout.activity_choose_asset_account);
      sKeys.put("layout/activity_common_collab_0", R.layout.activity_common_collab);
      sKeys.put("layout/activity_contact_info_0", R.layout.activity_contact_info);
      sKeys.put("layout/activity_note_to_receptionist_0", R.layout.activity_note_to_receptionist);
      sKeys.put("layout/activity_view_profile_0", R.layout.activity_view_profile);
      sKeys.put("layout/all_lines_row_0", R.layout.all_lines_row);
      sKeys.put("layout/header_layout_with_save_btn_0", R.layout.header_layout_with_save_btn);
      sKeys.put("layout/reminder_type_btmsheet_0", R.layout.reminder_type_btmsheet);
      sKeys.put("layout/share_chat_message_0", R.layout.share_chat_message);
      sKeys.put("layout/chat_thread_0", R.layout.chat_thread);
      sKeys.put("layout/list_header_0", R.layout.list_header);
      sKeys.put("layout/recycler_image_0", R.layout.recycler_image);
      sKeys.put("layout/layout_asset_account_notes_0", R.layout.layout_asset_account_notes);
    }
  }
}
