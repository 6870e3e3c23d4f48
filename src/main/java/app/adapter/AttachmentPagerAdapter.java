/*
 * Shows image attachments in a ViewPager, one zoomable PhotoView per list entry, created when a
 * page is needed and removed when it is paged out. instantiateItem reads the entry's link,
 * resolves it through MediaUrlResolver with the source chosen by isAwFile, and has Glide load the
 * result into the view before adding it to the container. The view itself is returned as the page
 * key, which isViewFromObject and destroyItem rely on. The list is held by reference, so getCount
 * follows the caller's list.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO;
import com.dalsanix.anywhereworks.object.NotesAttachmentJDO;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import app.chat.MediaUrlResolver;

/**
 * One zoomable page per attachment of DisplayImagesActivity. The list holds FeedsAttachmentJDO
 * (link) or NotesAttachmentJDO (file URL) entries; isAwFile resolves the links as BRANDING files,
 * otherwise as AW files, as the screen's download does.
 */
public final class AttachmentPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<Object> attachments;
    private final boolean isAwFile;

    public AttachmentPagerAdapter(Context context, ArrayList<Object> attachments, boolean isAwFile) {
        this.context = context;
        this.attachments = attachments;
        this.isAwFile = isAwFile;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the PhotoView itself, so identity comparison is
        // enough to match a page to its view.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(context);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Object attachment = attachments.get(position);
        // Any entry that is not a FeedsAttachmentJDO is cast to NotesAttachmentJDO, so the list
        // may hold only these two types; any other type throws ClassCastException here.
        String link = attachment instanceof FeedsAttachmentJDO
                ? ((FeedsAttachmentJDO) attachment).getLink()
                : ((NotesAttachmentJDO) attachment).getFileUrl();
        MediaUrlResolver.AttachmentSource source = isAwFile
                ? MediaUrlResolver.AttachmentSource.BRANDING : MediaUrlResolver.AttachmentSource.AW;
        Glide.with(context).load(MediaUrlResolver.resolveUrl(context, link, source)).into(photoView);
        // Added at match-parent size so the zoomable view fills the whole page.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the PhotoView returned by instantiateItem, so this removal undoes its
        // addView.
        container.removeView((View) object);
    }
}
