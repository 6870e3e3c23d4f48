package app.collab;

import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery;

import java.util.ArrayList;

/**
 * What the post composer offers: the team members it can @mention and the recent gallery images
 * it can attach, read from the local store and the device's gallery.
 */
public final class AppSettings {
    private AppSettings() {
    }

    public static ArrayList getEntityList() {
        return new ArrayList<>(new ContactDao(AWApplication.appContext).getActiveNonCustomers());
    }

    public static ArrayList<String> getSavedImagePaths() {
        return RecentImagesFromGallery.getInstance().getImageList(AWApplication.appContext);
    }
}
