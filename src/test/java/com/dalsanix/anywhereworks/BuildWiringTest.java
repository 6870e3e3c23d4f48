package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.chat.PreferenceStore;
import app.res.IdRes;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build's wiring: pinned resource ids and a first-commit class under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildWiringTest {

    @Test
    public void numericIdsInTheCodeResolveToTheirPinnedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(IdRes.back_iv, R.id.back_iv);
        assertEquals("com.dalsanix.anywhereworks:id/back_iv",
                context.getResources().getResourceName(IdRes.back_iv));
    }

    @Test
    public void preferenceStoreKeepsTypedValues() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, Object> values = new HashMap<>();
        values.put("count", 3);
        values.put("signed_in", true);
        values.put("name", "Ann");
        new PreferenceStore(context).saveMap(values);
        PreferenceStore again = new PreferenceStore(context);
        assertEquals(3, again.getPreferences().getInt("count", 0));
        assertTrue(again.getPreferences().getBoolean("signed_in", false));
        assertEquals("Ann", again.getPreferences().getString("name", null));
    }
}
