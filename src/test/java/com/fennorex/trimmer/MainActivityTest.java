package com.fennorex.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the app as its launcher does: the manifest's launcher intent names the screen. */
    @Test
    public void startsFromLauncher() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        MainActivity main = (MainActivity) Robolectric.buildActivity(
            Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        assertNotNull(main.datacb);
        assertTrue(main.b1.isEnabled());
        assertTrue(new File(main.getFilesDir(), "fstrim").canExecute());
    }
}
