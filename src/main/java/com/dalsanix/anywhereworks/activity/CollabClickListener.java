/*
 * Opens the profile screen for the collab member tapped in the list. The member is passed under
 * entity_jdo, and the source activity name under source_activity, both inside a nested
 * bundle_detail bundle.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.callbacks.ContactSelectionListener;

import com.dalsanix.anywhereworks.object.EntityJDO;

public final class CollabClickListener implements ContactSelectionListener {
    public final CollabInfoActivity activity;

    public CollabClickListener(CollabInfoActivity collabInfoActivity) {
        this.activity = collabInfoActivity;
    }

    public final void onItemClick(View view, int i) {
        CollabInfoActivity collabInfoActivity = this.activity;
        EntityJDO entityJDO = collabInfoActivity.members.get(i);
        Intent intent = new Intent(collabInfoActivity, ViewProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_jdo", entityJDO);
        bundle.putString("source_activity", "CollabInfoActivity");
        intent.putExtra("bundle_detail", bundle);
        collabInfoActivity.startActivity(intent);
        // Applies an enter and exit animation pair, given as raw resource IDs, to this transition.
        collabInfoActivity.overridePendingTransition(2130772021, 2130772026);
    }
}
