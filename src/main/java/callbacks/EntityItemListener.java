package callbacks;

import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * Success callback of an in-app update info request; kind chooses what the target does with it.
 * Kind 3 (NavigationActivity.onResume): prompt for a restart when an update has downloaded.
 */
public final class EntityItemListener implements OnSuccessListener<AppUpdateInfo> {
    public final Object target;
    public final int kind;

    public EntityItemListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        switch (kind) {
            case 3:
                NavigationActivity.onAppUpdateStatus((NavigationActivity) target, info);
                return;
            default:
        }
    }
}
