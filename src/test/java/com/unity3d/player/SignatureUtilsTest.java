/*
 * Checks that IsSignatureMatch answers false for the Robolectric test application, whose signature
 * the check does not accept.
 */
package com.unity3d.player;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilsTest {
    @Test
    public void buildOtherThanTheOriginalDoesNotMatch() {
        assertFalse(SignatureUtils.IsSignatureMatch(RuntimeEnvironment.getApplication()));
    }
}
