/*
 * Handles taps on gallery thumbnails in the chat activity by adding the tapped URL to
 * selectedImages, with at most five and no repeats. For a customer contact the image must also
 * pass isValidCustomerImage. After adding, the composer is updated, or in preview mode the preview
 * is refreshed and the image loaded with Glide; long clicks do nothing.
 */
package com.dalsanix.anywhereworks.activity;

import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.EntityJDO;

import recycler.ImageItemCallback;
import app.chat.CallDialogs;

final class ImageSelectionListener implements ImageItemCallback {
    final ChatActivity chatActivity;

    ImageSelectionListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onItemClick(View view, int position) {
        ChatActivity activity = this.chatActivity;
        String url = (String)activity.imageUrls.get(position);
        Uri imageUri = Uri.parse(url);
        String imageUrl = (String)activity.imageUrls.get(position);
        // The limit is checked before the duplicate test, so once five are selected even a repeat
        // tap shows the limit toast.
        if (activity.selectedImages.size() >= 5) {
            CallDialogs.showToast(ChatActivity.getActivityContext(activity), "Maximum of 5 images can be uploaded to the feed");
        } else if (activity.selectedImages.contains(imageUrl)) {
            CallDialogs.showToast(ChatActivity.getActivityContext(activity), "This image is selected already ");
        } else {
            // Only customer contacts are validated, and a rejected image returns here with no
            // toast from this method.
            if (activity.currentEntity != null && activity.currentEntity.getUserType() == EntityJDO.ContactType.CUSTOMER && !activity.isValidCustomerImage(imageUri)) {
                return;
            }

            activity.selectedImages.add(imageUrl);
            if (!activity.isPreviewMode) {
                activity.attachmentIcon.setImageResource(R.drawable.ic_guideline_tooltip);
                activity.updateSendState();
                // Scrolls to the newest selection; for example, the third image sits at position
                // 2.
                activity.imageRecycler.smoothScrollToPosition(activity.selectedImages.size() - 1);
            } else {
                activity.hidePreviewTools();
                ChatActivity.refreshPreviewImages(activity);
                Glide.with(ChatActivity.getActivityContext(activity)).load(imageUrl).into(activity.previewImageView);
            }

        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
