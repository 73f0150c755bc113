/*
 * Checks CallRules.shouldReset without an Android runtime: with 0 as the first argument, a time
 * two days back resets and the current time does not; with 1, two days back does not reset.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CallRulesTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void resetsOnlyWhenTheLastCallWasOnAnotherDay() {
        assertFalse(CallRules.shouldReset(0, System.currentTimeMillis()));
        assertTrue(CallRules.shouldReset(0, System.currentTimeMillis() - 2 * DAY));
        assertFalse(CallRules.shouldReset(1, System.currentTimeMillis() - 2 * DAY));
    }
}
