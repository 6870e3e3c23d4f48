package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import kotlin.jvm.internal.Ref

/**
 * Passes both refs to openTeamMembers at click time, so it sees their current contents.
 */
class SettingsClickListener(
    val activity: SettingsActivity,
    val firstField: Ref.ObjectRef<*>,
    val secondField: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        SettingsActivity.openTeamMembers(activity, firstField, secondField)
    }
}
