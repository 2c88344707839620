/*
 * Checks Helper.runOnWorkThread and removeOnWorkThread against Robolectric's clock. Each test
 * posts work with a delay and moves the clock with ShadowSystemClock.advanceBy. It then uses an
 * immediate marker task as a barrier before checking whether the delayed work ran.
 */
package com.up.ads.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The work thread under Robolectric's clock: a delayed task is due when the clock has moved on by
 * its delay (ShadowSystemClock.advanceBy), and the work thread then runs it on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    /** Waits until the work thread has run everything that is due now. */
    private static void awaitWorkThread() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The latch proves that earlier due work has run only if the work thread runs due tasks in
        // the order they were posted, and both tests depend on that.
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Five seconds bounds a stuck work thread.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void delayedWorkRunsAfterItsDelayOnTheWorkThread() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        final AtomicReference<String> thread = new AtomicReference<>();
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                thread.set(Thread.currentThread().getName());
                ran.countDown();
            }
        }, 300L);

        // 299 ms is one short of the 300 ms delay, so the task is not yet due and the latch count
        // stays at 1.
        ShadowSystemClock.advanceBy(Duration.ofMillis(299));
        awaitWorkThread();
        assertEquals(1, ran.getCount());

        // The last millisecond makes it due; no barrier is needed because the task's own latch is
        // awaited.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The name shows the task ran on the work thread, not on the test thread.
        assertEquals("up-ads-work", thread.get());
    }

    @Test
    public void removedWorkNeverRuns() throws Exception {
        final AtomicBoolean ran = new AtomicBoolean();
        Runnable removed = new Runnable() {
            @Override
            public void run() {
                ran.set(true);
            }
        };
        Helper.runOnWorkThread(removed, 100L);
        // Removal is given the same Runnable instance that was posted.
        Helper.removeOnWorkThread(removed);

        // 1000 ms is well past the 100 ms delay, so the task would be due if it were still queued.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        awaitWorkThread();
        assertFalse(ran.get());
    }
}
