/*
 * Checks how Realm writes by primary key on the app's models, using a Realm that is opened before
 * each test and closed after it. Offers are replaced by id, and a Page written from JSON is merged
 * by its location: keys given in the later JSON overwrite the stored ones, and keys it leaves out
 * keep their stored values.
 */
package com.dortelio.entity;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

/** The Realm paths the jobs take, through the app's own model proxies. */
@RunWith(RobolectricTestRunner.class)
public class RealmPathsTest {

    private Realm realm;

    @Before
    public void open() {
        // The default Realm of the Robolectric application; close() releases it after each test.
        realm = Realm.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        realm.close();
    }

    private static Offer offer(String id, String brand) {
        Offer offer = new Offer();
        offer.setId(id);
        offer.setBrandName(brand);
        return offer;
    }

    @Test
    public void updatesByPrimaryKey() throws Exception {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(offer("7", "Old"));
        realm.copyToRealmOrUpdate(offer("8", "Other"));
        // A second write with id 7 overwrites the first, so two rows remain, not three.
        realm.copyToRealmOrUpdate(offer("7", "New"));
        realm.createOrUpdateObjectFromJson(Page.class, new JSONObject("{location:'OFFER', title:'Offer', link:'a'}"));
        // This JSON has no title, so the stored title "Offer" survives while the link changes to
        // "b".
        realm.createOrUpdateObjectFromJson(Page.class, new JSONObject("{location:'OFFER', link:'b'}"));
        realm.commitTransaction();

        assertEquals(2, realm.where(Offer.class).findAll().size());
        assertEquals("New", realm.where(Offer.class).equalTo("id", "7").findFirst().getBrandName());
        assertEquals(1, realm.where(Page.class).findAll().size());
        Page page = realm.where(Page.class).equalTo("location", "OFFER").findFirst();
        assertEquals("b", page.getLink());
        assertEquals("Offer", page.getTitle());
    }
}
