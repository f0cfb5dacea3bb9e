/*
 * Checks YFStorageAgent's local store: typed values survive a reload, changed keys are listed,
 * empty or null values are refused, and save fails while the cloud archive is closed.
 */
package com.zenratra.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YFStorageAgentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        YFStorageAgent.onApplicationCreated(app);
    }

    @Test
    public void savedValuesReadBackWithTheirTypesAfterARestart() {
        assertTrue(YFStorageAgent.set("name", "hero"));
        assertTrue(YFStorageAgent.set("level", 7));
        assertTrue(YFStorageAgent.set("coins", 3000000000L));

        YFStorageAgent.onApplicationCreated(app); // loads again from the app's storage
        assertEquals("hero", YFStorageAgent.getStringValue("name"));
        assertEquals(7, YFStorageAgent.getIntValue("level"));
        assertEquals(3000000000L, YFStorageAgent.getLongValue("coins"));
        assertEquals(0, YFStorageAgent.getIntValue("coins")); // too big for an int
        // The change mark is kept across the reload too.
        assertTrue(YFStorageAgent.getAllChangedKeyName().contains("level"));
    }

    @Test
    public void aKeyWithStateInsideItsNameIsListedAsChanged() {
        YFStorageAgent.set("my_state_level", 3);
        assertTrue(YFStorageAgent.getAllChangedKeyName().contains("my_state_level"));
        // The changed-archive map holds values as strings, so the int 3 appears as "3".
        assertEquals("3", YFStorageAgent.getGameStorage().getChangedArchives().get("my_state_level"));
    }

    @Test
    public void emptyOrNullValuesAreNotStored() {
        YFStorageAgent.set("name", "hero");
        assertFalse(YFStorageAgent.set("name", ""));
        assertFalse(YFStorageAgent.set("name", null));
        assertFalse(YFStorageAgent.set("other", ""));
        assertEquals("hero", YFStorageAgent.getStringValue("name"));
        // A refused set leaves the old value and creates no key.
        assertFalse(YFStorageAgent.containsKey("other"));
    }

    @Test
    public void saveIsRefusedWhileTheCloudArchiveIsClosed() throws Exception {
        // setUp does not open the cloud archive, so it starts closed here.
        assertFalse(YFStorageAgent.isOpenedCloudArchive());
        YFStorageAgent.set("level", 2);
        final int[] code = {0};
        YFStorageAgent.save("u1", 1, new SaveCallBack() {
            public void onSavedSuccess() { }
            public void onSavedFailed(int c, String result) { code[0] = c; }
        });
        // The code is read right after save returns, so the failure callback has to run
        // synchronously for this to see 8801.
        assertEquals(8801, code[0]);
    }
}
