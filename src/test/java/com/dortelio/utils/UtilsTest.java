/*
 * Checks Utils' parsers of share links and portal URLs, the preview link built from a stored
 * template, and the MAC address format against the network interfaces of the machine running the
 * test.
 */
package com.dortelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dortelio.PropertyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.NetworkInterface;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static final String PORTAL = "https://app.offers-portal.example";

    @Test
    public void recognisesShareOfferAndListLinks() {
        assertEquals("77", Utils.extractFacilityId("dortelio://share/offer/fb/77"));
        assertEquals("77", Utils.extractFacilityId("dortelio://share/sms/77"));
        assertEquals("", Utils.extractFacilityId(PORTAL + "/offers/77"));

        // An offer URL needs an id after /offers, so the bare /offers query fails; /offers/list is
        // a list URL and an id path is not.
        assertTrue(Utils.isOfferUrl(PORTAL + "/offers/101?deviceId=1"));
        assertFalse(Utils.isOfferUrl(PORTAL + "/offers?deviceId=1&lat=1.0"));
        assertTrue(Utils.isListUrl(PORTAL + "/offers/list?deviceId=1"));
        assertFalse(Utils.isListUrl(PORTAL + "/offers/101?deviceId=1"));

        // extractOffersIdFromWeb reads only /offers/<id> ending at the query or the end;
        // extractOffersId reads the last segment under /offer/, not /offers/.
        assertEquals("123", Utils.extractOffersIdFromWeb(PORTAL + "/offers/123?channel=fb"));
        assertEquals("", Utils.extractOffersIdFromWeb(PORTAL + "/offer/123"));
        assertEquals("", Utils.extractOffersIdFromWeb(PORTAL + "/offers/123/sharing"));
        assertEquals("55", Utils.extractOffersId(PORTAL + "/offer/x/55"));
        assertEquals("", Utils.extractOffersId(PORTAL + "/offers/x/55"));
    }

    @Test
    public void previewLinkTakesOfferIdOrZero() {
        Context context = RuntimeEnvironment.getApplication();
        PropertyHelper.savePreviewSharingUrl("http://static-mods.example/:offerId/:offerId.png", context);
        // Each :offerId in the stored template is replaced, so id 55 fills both places; a list URL
        // has no id and gives 0.
        assertEquals("http://static-mods.example/55/55.png",
                Utils.getPreviewLink(PORTAL + "/offer/x/55", context).toString());
        assertEquals("http://static-mods.example/0/0.png",
                Utils.getPreviewLink(PORTAL + "/offers/list?deviceId=1", context).toString());
    }

    @Test
    public void macIsUpperCaseHexPairsOrEmpty() throws Exception {
        // An unknown interface name gives an empty string, not an exception.
        assertEquals("", Utils.getMACAddress("no-such-interface"));
        for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] hardware = net.getHardwareAddress();
            String mac = Utils.getMACAddress(net.getName());
            // n bytes become n hex pairs joined by n-1 colons, 3n-1 characters, so 6 bytes give
            // 17; no hardware address gives the empty string that the regex's empty alternative
            // accepts.
            assertEquals(hardware == null ? 0 : hardware.length * 3 - 1, mac.length());
            assertTrue(mac, mac.matches("|([0-9A-F]{2}:)*[0-9A-F]{2}"));
        }
    }
}
