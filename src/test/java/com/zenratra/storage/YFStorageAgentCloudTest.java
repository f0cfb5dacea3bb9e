package com.zenratra.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenratra.auth.l.DestroyCallBack;
import com.zenratra.server.StandInServer;
import com.zenratra.storage.m.GameStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Upload, compare/sync and delete of the cloud archive against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YFStorageAgentCloudTest {

    @Before
    public void setUp() throws Exception {
        System.setProperty("zenratra.server", StandInServer.start());
        YFStorageAgent.onApplicationCreated(RuntimeEnvironment.getApplication());
        // The cloud archive must be open before save, which otherwise fails with code 8801 as
        // YFStorageAgentTest shows.
        YFStorageAgent.openCloudArchive(true);
    }

    /**
     * Gives [code, cached, remote] on success or [message] on failure, so element 0 is an Integer
     * only when the sync succeeded and a failure makes the code assertions fail.
     */
    private static Object[] sync(String uMid) throws Exception {
        final CompletableFuture<Object[]> done = new CompletableFuture<>();
        YFStorageAgent.syncCompareStorage(uMid, 1, new SyncCallBack() {
            public void onSyncSuccess(int code, GameStorage cached, GameStorage remote) {
                done.complete(new Object[]{code, cached, remote});
            }
            public void onSyncFailed(String result) { done.complete(new Object[]{result}); }
        });
        return done.get(20, TimeUnit.SECONDS);
    }

    /**
     * Gives "ok" on success, else the failure code and message joined by a space, so a failed save
     * shows its reason in the assertion.
     */
    private static String save(String uMid) throws Exception {
        final CompletableFuture<String> done = new CompletableFuture<>();
        YFStorageAgent.save(uMid, 1, new SaveCallBack() {
            public void onSavedSuccess() { done.complete("ok"); }
            public void onSavedFailed(int code, String result) { done.complete(code + " " + result); }
        });
        return done.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void uploadedArchiveReplacesAnEmptyLocalOneAtSync() throws Exception {
        YFStorageAgent.set("level", 9);
        assertEquals("ok", save("u-replace"));
        // Clears the local archives so the cloud copy is the only data; code 1 then means it
        // replaced the empty local one.
        YFStorageAgent.getGameStorage().removeAllArchives(); // another device, nothing local

        assertEquals(1, sync("u-replace")[0]);
        assertEquals(9, YFStorageAgent.getIntValue("level"));
        assertTrue(YFStorageAgent.getAllKeyName().contains("level"));
        assertFalse(YFStorageAgent.getAllKeyName().contains("m"));
        // After taking the cloud copy no key is left marked as changed.
        assertTrue(YFStorageAgent.getAllChangedKeyName().isEmpty());
    }

    @Test
    public void newerCloudArchiveAndLocalChangesAreBothGivenToChooseFrom() throws Exception {
        YFStorageAgent.set("level", 9);
        assertEquals("ok", save("u-both"));
        YFStorageAgent.set("level", 10);
        // Storage time 1 makes the local copy older than the uploaded one while its level, 10,
        // differs from the cloud's 9.
        YFStorageAgent.getGameStorage().updateStorageTime(1); // local copy older than the cloud's

        Object[] result = sync("u-both");
        // Code 2 hands over both copies: element 1 is the local one with 10, element 2 the cloud
        // one with 9.
        assertEquals(2, result[0]);
        assertEquals(10, ((GameStorage) result[1]).getIntValue("level"));
        GameStorage remote = (GameStorage) result[2];
        assertEquals(9, remote.getIntValue("level"));

        final CompletableFuture<Boolean> saved = new CompletableFuture<>();
        // Choosing the cloud copy through setStorage makes it the local data, so level reads 9
        // again.
        YFStorageAgent.setStorage("u-both", 1, remote, new SaveCallBack() {
            public void onSavedSuccess() { saved.complete(true); }
            public void onSavedFailed(int code, String result) { saved.complete(false); }
        });
        assertTrue(saved.get(20, TimeUnit.SECONDS));
        assertEquals(9, YFStorageAgent.getIntValue("level"));
    }

    @Test
    public void syncWithNoCloudCopyUploadsAllLocalData() throws Exception {
        YFStorageAgent.set("name", "hero");
        // State "0" marks the key as already synced; the later query shows it is still uploaded
        // when the cloud has no copy.
        YFStorageAgent.getGameStorage().updateArchiveState("name", "0"); // synced before, e.g. for another user

        // Code 0 is what sync reports when the cloud holds nothing for this user.
        assertEquals(0, sync("u-new")[0]);
        final CompletableFuture<GameStorage> fetched = new CompletableFuture<>();
        YFStorageAgent.queryCloudStorage("u-new", 1, new String[]{"name"}, new QueryCallBack() {
            public void onQueryFinished(GameStorage gs) { fetched.complete(gs); }
            public void onQueryFailed(String result) { fetched.completeExceptionally(new AssertionError(result)); }
        });
        assertEquals("hero", fetched.get(20, TimeUnit.SECONDS).getStringValue("name"));
    }

    @Test
    public void destroyRemovesTheCloudArchive() throws Exception {
        YFStorageAgent.set("level", 3);
        assertEquals("ok", save("u-gone"));
        final CompletableFuture<Boolean> destroyed = new CompletableFuture<>();
        YFStorageAgent.destroy("u-gone", 1, new DestroyStorageCallBack() {
            public void onDestroySuccess() { destroyed.complete(true); }
            public void onDestroyFailed(String result) { destroyed.complete(false); }
        });
        assertTrue(destroyed.get(20, TimeUnit.SECONDS));

        final CompletableFuture<Long> time = new CompletableFuture<>();
        YFStorageAgent.queryArchive_time("u-gone", 1, new QueryVerCallBack() {
            public void onQueryVerFinished(long t) { time.complete(t); }
            // A failed query gives -1, so it cannot be mistaken for the 0 expected once the
            // archive is gone.
            public void onQueryVerFailed(String result) { time.complete(-1L); }
        });
        assertEquals(0L, (long) time.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void oldArchiveCallsReachTheServer() throws Exception {
        final CompletableFuture<Long> time = new CompletableFuture<>();
        YFStorageAgent.queryOldArchive_time("u-old", new QueryVerCallBack() {
            public void onQueryVerFinished(long t) { time.complete(t); }
            public void onQueryVerFailed(String result) { time.complete(-1L); }
        });
        // A user that never saved gets time 0 from the older archive query too.
        assertEquals(0L, (long) time.get(20, TimeUnit.SECONDS));

        final CompletableFuture<Boolean> destroyed = new CompletableFuture<>();
        YFStorageAgent.destroyOld("u-old", new DestroyCallBack() {
            public void onDestroySuccess() { destroyed.complete(true); }
            public void onDestroyFailed(String result) { destroyed.complete(false); }
        });
        assertTrue(destroyed.get(20, TimeUnit.SECONDS));
    }
}
