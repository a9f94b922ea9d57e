/*
 * Checks the bridge on its own, with the application as context. getData returns "Shell".
 * receiveData starts an ACTION_VIEW intent for a JSON url field, and starts nothing when that
 * field is missing.
 */
package com.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WebAppInterface bridge = new WebAppInterface(app);

    @Test
    public void receiveDataOpensUrl() {
        assertEquals("Shell", bridge.getData());
        bridge.receiveData("{\"url\":\"https://pay.example/order?id=7\"}");
        // getNextStartedActivity returns and removes the oldest intent started on the application,
        // or null when none was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://pay.example/order?id=7", intent.getDataString());
    }

    @Test
    public void receiveDataWithoutUrlStartsNothing() {
        bridge.receiveData("{\"link\":\"https://pay.example/\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
