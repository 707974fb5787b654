/*
 * Builds MainActivity where su cannot be found, and expects the trim button to be disabled, an
 * error in the terminal text and a toast saying the device is not rooted.
 */
package com.fennorex.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs with no su on PATH (pom.xml), as on a phone that is not rooted. */
@RunWith(RobolectricTestRunner.class)
public class NoRootTest {
    @Test
    public void withoutSuTheButtonIsDisabled() {
        // setup runs the activity's creation, so the root check has already run when the
        // assertions read the button and terminal.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.b1.isEnabled());
        assertEquals("Error: root not detected.", main.terminal_tv.getText().toString());
        assertEquals("Device is not rooted!\nThis app only works on rooted devices.", ShadowToast.getTextOfLatestToast());
    }
}
