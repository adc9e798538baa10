/*
 * Checks the account, password, nickname, email and double-tap rules of GLUtils with plain JUnit
 * calls. Each rule is tested chained through a helper and, for the rejecting cases, one check at a
 * time, so a failure points at a single check.
 */
package com.peldelia.gamelunesdk.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The checks that the account forms (RegisterFragment, AccountUpgradeFragment and the other
 * account screens) chain before they send anything.
 */
public class GLUtilsAccountRulesTest {

    /** Account: no . _ - at either end, 6 to 18 long, a letter or digit first. */
    private static boolean accountPasses(String account) {
        // && stops at the first failing check, so a later check never sees a value that an earlier
        // one rejected.
        return GLUtils.hasNoEdgeDots(account) && GLUtils.isLengthWithin18(account)
                && GLUtils.isValidAccount(account);
    }

    /** Password: no . _ - at either end, 6 to 18 long, only letters, digits and . - _. */
    private static boolean passwordPasses(String password) {
        return GLUtils.hasNoEdgeSymbols(password) && GLUtils.isPasswordLengthValid(password)
                && GLUtils.isPasswordRuleValid(password);
    }

    @Test
    public void accountRules() {
        assertTrue(accountPasses("a.b_c1"));
        // 18 letters, the top of the allowed length.
        assertTrue(accountPasses("abcdefghijklmnopqr"));
        assertFalse(GLUtils.hasNoEdgeDots("_abcde"));
        assertFalse(GLUtils.hasNoEdgeDots("abcde-"));
        // "abcde" is 5 characters long and "abcdefghijklmnopqrs" is 19, one below and one above
        // the 6 to 18 range.
        assertFalse(GLUtils.isLengthWithin18("abcde"));
        assertFalse(GLUtils.isLengthWithin18("abcdefghijklmnopqrs"));
        assertFalse(GLUtils.isValidAccount("ab cdef"));
        // Both ends and the length (8) are allowed, so the rejection comes from the character rule
        // and the '!'.
        assertFalse(accountPasses("player!1"));
    }

    @Test
    public void passwordRules() {
        assertTrue(passwordPasses("secret-12"));
        assertFalse(GLUtils.hasNoEdgeSymbols(".secret"));
        assertFalse(GLUtils.isPasswordLengthValid("12345"));
        assertFalse(GLUtils.isPasswordLengthValid("1234567890123456789"));
        assertFalse(GLUtils.isPasswordRuleValid("pass word"));
        // "pass#word" is 9 long with letters at both ends, so the '#' is what fails the chain.
        assertFalse(passwordPasses("pass#word"));
    }

    @Test
    public void nicknameAndEmailRules() {
        assertTrue(GLUtils.isLengthWithin24("Nick Name"));
        // 24 letters pass and 25 fail, so the upper bound is inclusive; "Nick", at 4, falls under
        // the lower bound.
        assertTrue(GLUtils.isLengthWithin24("abcdefghijklmnopqrstuvwx"));
        assertFalse(GLUtils.isLengthWithin24("Nick"));
        assertFalse(GLUtils.isLengthWithin24("abcdefghijklmnopqrstuvwxy"));

        assertTrue(GLUtils.isValidEmail("player.one@mail.example"));
        assertFalse(GLUtils.isValidEmail("player@mail"));
        assertFalse(GLUtils.isValidEmail("play er@mail.example"));
    }

    @Test
    public void aSecondTapWithinTheWindowIsADuplicate() throws Exception {
        // The first sleep lets any tap from an earlier test age out, so the first call counts as
        // new; 20 ms later is inside the window and 700 ms later is outside it.
        Thread.sleep(700);
        assertFalse(GLUtils.isDuplicateClick());
        Thread.sleep(20);
        assertTrue(GLUtils.isDuplicateClick());
        Thread.sleep(700);
        assertFalse(GLUtils.isDuplicateClick());
    }
}
