/*
 * Runs a CustomPooledTask subclass and checks where its two halves execute. doInBackground records
 * its thread and opens a latch; onPostExecute records its thread and the result. The test thread
 * waits on the latch, then drives the main looper until the result shows up. A second test cancels
 * straight after execute and checks that no result is ever delivered.
 */
package com.belvilio.kai.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The pooled task runs its work off the main thread and delivers the result on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomPooledTaskTest {

    private static class NameTask extends CustomPooledTask<String, Void, String> {
        final CountDownLatch done = new CountDownLatch(1);
        Thread worker;
        Thread deliveredOn;
        String delivered;

        @Override
        protected String doInBackground(String... params) {
            worker = Thread.currentThread();
            // The latch opens before the return value is handed back, so an open latch does not
            // yet mean the result has been posted to the main looper.
            done.countDown();
            return params[0] + "!";
        }

        @Override
        protected void onPostExecute(String result) {
            deliveredOn = Thread.currentThread();
            delivered = result;
        }
    }

    private static void awaitMainLooper(NameTask task) throws InterruptedException {
        task.done.await(5, TimeUnit.SECONDS);
        // That is why it polls: up to 500 rounds of a 10 ms sleep and a looper idle (about five
        // seconds), stopping as soon as delivered is set.
        for (int i = 0; i < 500 && task.delivered == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultArrivesOnTheMainLooper() throws Exception {
        NameTask task = new NameTask();
        task.execute("hello");
        awaitMainLooper(task);

        assertEquals("hello!", task.delivered);
        assertEquals(Looper.getMainLooper().getThread(), task.deliveredOn);
        // The worker must differ from the main looper's thread, and the delivery must happen on
        // it.
        assertNotEquals(Looper.getMainLooper().getThread(), task.worker);
    }

    @Test
    public void cancelledTaskGetsNoResult() throws Exception {
        NameTask task = new NameTask();
        task.execute("hello");
        // cancel(false) does not interrupt a doInBackground that has already begun. If the work
        // never started, the await below simply times out after five seconds.
        task.cancel(false);
        task.done.await(5, TimeUnit.SECONDS);
        // The short pause and idle give any result that was posted anyway the chance to arrive
        // before the test asserts that none did.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(task.delivered);
    }
}
