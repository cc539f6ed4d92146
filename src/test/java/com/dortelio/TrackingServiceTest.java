package com.dortelio;

import com.dortelio.start.Host;

import org.junit.Test;

public class TrackingServiceTest extends Hosted {

    @Test
    public void postsTopShareWithChannelToTheService() {
        TrackingService.trackShareEvent(host.app, true, "com.twitter.android");
        await(() -> logged(l -> l.startsWith("POST https://app.offers-service.example/devices/" + Host.IMEI
                + "/shared/top?channel=com.twitter.android 200")));
    }
}
