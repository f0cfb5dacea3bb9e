package com.zenratra.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zenratra.auth.l.AuthUserCallBack;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Facebook login through YFAuthAgent and the sign-in stand-in, against the auth stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YFAuthAgentSocialTest {
    @BeforeClass
    public static void server() {
        System.setProperty("zenratra.server", StandInServer.start()); // start() gives the running one again
    }

    /**
     * Turns the callback API into a blocking call: success completes the future, failure fails it
     * with the code and message, and get throws after 20 seconds if neither comes.
     */
    private static YFAutoUser await(java.util.function.Consumer<AuthUserCallBack> call) throws Exception {
        final CompletableFuture<YFAutoUser> result = new CompletableFuture<>();
        call.accept(new AuthUserCallBack() {
            @Override
            public void onSuccess(YFAutoUser user) {
                result.complete(user);
            }

            @Override
            public void onFailed(int code, String msg) {
                result.completeExceptionally(new AssertionError(code + " " + msg));
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void facebookLoginTurnsTheGuestIntoOneSocialUser() throws Exception {
        // The agent is set up with the application before any user call.
        YFAuthAgent.onApploctionCreated(RuntimeEnvironment.getApplication());
        YFAutoUser guest = await(cb -> YFAuthAgent.createUserid("device-fb-1", "US", cb));
        assertEquals(0, YFAuthAgent.getUserStats());

        YFAutoUser first = await(cb -> YFAuthAgent.doFBLogin("device-fb-1", null, "US", cb));
        assertEquals(SType.FACEBOOK, first.getStype());
        assertEquals(first.getUserid(), YFAuthAgent.getStateUserid());
        // The Facebook user keeps the guest's id as its d_user_id.
        assertEquals(guest.getUserid(), first.getD_user_id());

        YFAutoUser again = await(cb -> YFAuthAgent.doFBLogin("device-fb-1", null, "US", cb));
        assertEquals(first.getUserid(), again.getUserid());
        // A second login on the same device gives back the same user, not a new one.
        assertFalse(again.isNew());
    }
}
