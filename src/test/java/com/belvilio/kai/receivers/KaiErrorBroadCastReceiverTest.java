/*
 * Registers KaiErrorBroadCastReceiver for the app's receiver action with a listener that joins the
 * code and the URL. It sends one broadcast whose code is text, with a URL, and one whose code is
 * an int, without a URL, then checks that both reach the listener in send order.
 */
package com.belvilio.kai.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Error broadcasts carry the code as an int or as the text of an ErrorResponse code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaiErrorBroadCastReceiverTest {

    @Test
    public void codeAsTextOrIntReachesTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        KaiErrorBroadCastReceiver receiver = new KaiErrorBroadCastReceiver();
        receiver.register((code, url) -> received.add(code + " " + url));
        context.registerReceiver(receiver, new IntentFilter("com.belvilio.kai.receiver"));

        context.sendBroadcast(new Intent("com.belvilio.kai.receiver")
                .putExtra("error_code", "500").putExtra("error_url", "https://backend.example/pub/x"));
        context.sendBroadcast(new Intent("com.belvilio.kai.receiver").putExtra("error_code", 403));
        // The sent broadcasts wait on the main looper; idling it once delivers both before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, received.size());
        assertEquals("500 https://backend.example/pub/x", received.get(0));
        // With no URL extra the listener gets an empty string rather than null, otherwise the
        // joined text would end in "null".
        assertEquals("403 ", received.get(1));
    }
}
