/*
 * Gives Robolectric tests one place to start screens, pump the main looper while background
 * threads work, and tear everything down afterwards. start records each controller in a static
 * list. controller looks a screen up in that list, and reset walks it to destroy every screen
 * still alive. idleUntil and idleFor are the only waits, and both keep the main thread idling so
 * that tasks posted from other threads run. reset must run after each test, because the list and
 * the application statics it puts back outlive a single test.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.sdk.UAVSDK;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts screens in the host, runs the main thread while waiting, and ends them after a test. */
final class TestHost {

    /**
     * Static, so it spans every test in the JVM until reset clears it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() drives the screen through create, start, postCreate and resume, so the returned
        // activity is already visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    static <T extends Activity> ActivityController<T> controller(T activity) {
        // Matches by identity, not equals. A screen that start never built, or one listed before
        // the last reset, ends in IllegalArgumentException.
        for (ActivityController<?> c : started) if (c.get() == activity) return (ActivityController<T>) c;
        throw new IllegalArgumentException();
    }

    /** Runs the main thread until the condition holds; fails after 10 s. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Tasks that other threads posted to the main looper only run here, so a condition
            // that waits on such a task needs this call inside the loop.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is tested before the deadline, so a condition that turns true on the
            // last pass still succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives background threads time to make progress between idles.
            Thread.sleep(10);
        }
    }

    static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The inner call has its own 10 s deadline, so an ms above 10 000 ends in "timed out"
        // rather than returning.
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Ends every screen a test started and puts the shared state back. A MainActivity's worker
     * copies the firmware once onDestroy interrupts it, so it is waited for: run late, it would
     * write into the next test's files folder.
     */
    static void reset() throws InterruptedException {
        for (ActivityController<?> c : started) {
            // Skips screens the test already finished itself, so no screen is destroyed twice.
            if (c.get().isDestroyed()) continue;
            // The thread is taken before destroy so that it can be joined after the interrupt.
            Thread worker = c.get() instanceof MainActivity ? ((MainActivity) c.get()).workerThread : null;
            c.destroy();
            if (worker != null) worker.join();
        }
        // Without this, the next test's controller lookups could return screens that were already
        // destroyed.
        started.clear();
        // When the link was up, this also ends any firmware upgrade UAVSDK had begun and tells its
        // linkListener, if one is set.
        UAVSDK.getInstance().setConnected(false);
        MyApplication.logFilePath = null;
        MyApplication.currentLogName = null;
        // Set again by the next test's MyApplication.onCreate.
        MainActivity.sdkReady = false;
    }
}
