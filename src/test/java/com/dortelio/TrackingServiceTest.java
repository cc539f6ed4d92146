/*
 * Checks that a top share event is posted to the device's shared/top endpoint, with the sharing
 * app's package as the channel, and that the post runs on the application's existing request
 * queue.
 */
package com.dortelio;

import static org.junit.Assert.assertTrue;

import com.dortelio.start.Host;

import org.junit.Test;

import java.util.Set;

public class TrackingServiceTest extends Hosted {

    @Test
    public void postsTopShareWithChannelToTheService() {
        ((DorteLioApplication) host.app).getQueue();
        Set<Thread> threads = networkThreads();
        TrackingService.trackShareEvent(host.app, true, "com.twitter.android");
        await(() -> logged(l -> l.startsWith("POST https://app.offers-service.example/devices/" + Host.IMEI
                + "/shared/top?channel=com.twitter.android 200")));
        // the event went through the application's queue, with no threads of its own
        assertTrue(threads.containsAll(networkThreads()));
    }
}
