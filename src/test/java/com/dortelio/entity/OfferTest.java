/*
 * Checks Offer.parseOffers on an answer whose offers array is built from a template that has every
 * field. Relative image names get the static campaigns or logos path, numbers and flags are copied
 * over, and a missing showLikeTip reads as false. A missing id, code or latitude on any offer
 * throws JSONException for the whole list.
 */
package com.dortelio.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    private static JSONObject offer(String id) throws JSONException {
        // org.json accepts unquoted keys and single-quoted strings, which keeps the template
        // short.
        return new JSONObject("{id:'" + id + "', brandName:'Roma', brandTagline:'Since 1990', description:'Half price',"
                + " backgroundUrl:'b.png', logoSmallUrl:'s.png', logoBigUrl:'l.png', distance:120,"
                + " expirationDate:'2030-12-31T23:59:59.000Z', code:'ROMA', isJustCreated:true, discount:50,"
                + " latitude:52.5, longitude:21.5}");
    }

    @Test
    public void parsesOffersInOrderWithOptionalLikeTip() throws Exception {
        JSONObject answer = new JSONObject().put("offers",
                new org.json.JSONArray().put(offer("1")).put(offer("2").put("showLikeTip", true)));
        List<Offer> offers = Offer.parseOffers(answer);
        Offer first = offers.get(0);
        assertEquals("1", first.getId());
        assertEquals("http://static-mods.example/campaigns/b.png", first.getBackgroundUrl());
        assertEquals("http://static-mods.example/logos/s.png", first.getLogoSmallUrl());
        assertEquals("http://static-mods.example/logos/l.png", first.getLogoBigUrl());
        assertEquals(120, first.getDistance());
        assertEquals(50, first.getDiscount());
        assertEquals(21.5, first.getLongitude(), 0);
        assertTrue(first.isJustCreated());
        assertFalse(first.isShowLikeTip());
        assertTrue(offers.get(1).isShowLikeTip());
    }

    @Test
    public void missingRequiredKeyFailsTheWholeList() throws Exception {
        // Only the second offer loses the key, so the throw shows that a valid first offer does
        // not produce a partial result.
        for (String key : new String[]{"id", "code", "latitude"}) {
            JSONObject bad = offer("2");
            bad.remove(key);
            try {
                Offer.parseOffers(new JSONObject().put("offers", new org.json.JSONArray().put(offer("1")).put(bad)));
                // Reached only if parsing returned without throwing.
                fail("parsed without " + key);
            } catch (JSONException expected) {
            }
        }
    }
}
