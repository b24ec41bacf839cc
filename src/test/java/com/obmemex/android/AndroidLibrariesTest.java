/*
 * Calls the Android helper libraries through Robolectric as an app would: device identity,
 * preferences, resources found by name, XML node reading, geocoding, contacts, a typed value store
 * and media-button handling. Where a helper needs the platform to answer, the test supplies the
 * answer: a Geocoder shadow returns made-up addresses, and a ContentProvider registered under the
 * contacts authority answers phone lookups. For the remote-control manager, reflection reads its
 * private compat wrapper and the platform RemoteControlClient's private fields to check what the
 * helper pushed to the platform. A proxy listener records which media callbacks fire.
 */
package com.obmemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.KeyEvent;

import com.obmemex.android.device.DeviceInfo;
import com.obmemex.android.resource.ResourceHelper;
import com.obmemex.android.storage.PreferenceHelper;
import com.obmemex.android.xml.XmlHelper;
import com.obmemex.gz.aosp.remotecontrol.MediaEventListener;
import com.obmemex.gz.aosp.remotecontrol.RemoteControlClientCompat;
import com.obmemex.gz.aosp.remotecontrol.RemoteControlClientManager;
import com.obmemex.gz.app.ValueHolder;
import com.obmemex.gz.google.GeocoderUtils;
import com.obmemex.gz.provider.contacts.Contact;
import com.obmemex.gz.provider.contacts.ContactsAPI;
import com.obmemex.gz.provider.contacts.Email;
import com.obmemex.gz.provider.contacts.Phone;
import com.obmemex.gz.provider.contacts.Website;
import com.obmemex.HKTnowplayer.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Jobs L8 to L11 and A25: the Android helpers as an app calls them. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLibrariesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInfoKeepsOneIdAndDerivesThePushId() {
        // The id written here is the one the new DeviceInfo reports.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeviceInfo info = new DeviceInfo(context);
        assertTrue(info.isInited());
        assertEquals("a1b2c3", info.getDeviceId());
        assertEquals("c66d6099b9a3d670c7476dc38ae68e52", info.getDeviceIdForPNS()); // MD5 of "a1b2c3_android_com.obmemex.HKTnowplayer"

        // After the platform id changes, a new DeviceInfo still reports the first id, so that id
        // is kept beyond the first object; the push id derived from it stays equal as well.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "changed");
        DeviceInfo again = new DeviceInfo(context);
        assertEquals("a1b2c3", again.getDeviceId());
        assertEquals(info.getDeviceIdForPNS(), again.getDeviceIdForPNS());
        // Only the first key of the info string is checked.
        assertTrue(info.getDeviceInfoString().startsWith("device_band="));
    }

    @Test
    public void preferencesAndResourcesByName() throws Exception {
        // Values live under the preference name "settings"; a second helper with the same name
        // reads them too, as the check on "name" shows.
        PreferenceHelper prefs = new PreferenceHelper(context, "settings");
        // The value is above Integer.MAX_VALUE, so the round trip passes only if it is stored and
        // read as a long.
        prefs.putValue("last", 1700000000123L);
        prefs.putValue("name", "Ann");
        assertEquals(1700000000123L, prefs.getLong("last"));
        assertEquals("Ann", new PreferenceHelper(context, "settings").getString("name"));
        prefs.remove("name");
        assertFalse(prefs.contains("name"));

        // Resources are looked up by their name string, and each result must match what the
        // generated R constant gives.
        assertEquals(context.getString(R.string.app_name), ResourceHelper.getString(context, "app_name"));
        assertNotNull(ResourceHelper.getDrawable(context, "ic_launcher"));
        // getResourcesInt takes the fully qualified path of an R field and returns that field's
        // value.
        assertEquals(R.drawable.ic_launcher, ResourceHelper.getResourcesInt("com.obmemex.HKTnowplayer.R.drawable.ic_launcher"));

        org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream("<a><b>5</b><c>1</c></a>".getBytes("UTF-8"))).getDocumentElement();
        // Node text "5" reads as the int 5 and "1" as true; the missing node "z" gives back the
        // default passed in, int or String by overload.
        assertEquals(5, XmlHelper.getXmlNodeValueInt(root, "b"));
        assertTrue(XmlHelper.getXmlNodeValueBoolean(root, "c"));
        assertEquals(9, XmlHelper.getXmlNodeValue(root, "z", 9));
        assertEquals("none", XmlHelper.getXmlNodeValue(root, "z", "none"));
    }

    /** The platform geocoder of the device: one address per result asked, at the given place. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * While this shadow is active, Robolectric runs this in place of Geocoder.getFromLocation.
         * Each address carries the coordinates asked for, so the test can see which location
         * reached the platform; maxResults of zero or less yields an empty list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> list = new ArrayList<Address>();
            for (int i = 0; i < maxResults; i++) {
                Address address = new Address(Locale.UK);
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                list.add(address);
            }
            return list;
        }
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void geocoderUtilsAsksThePlatformGeocoder() {
        Location location = new Location("gps");
        location.setLatitude(22.3);
        location.setLongitude(114.2);
        // Two addresses come back, so GeocoderUtils passed maxResults through; the second
        // address's longitude shows the location was passed too.
        List<Address> found = GeocoderUtils.getAddressFromLocation(context, Locale.UK, location, 2);
        assertEquals(2, found.size());
        assertEquals(114.2, found.get(1).getLongitude(), 0);
    }

    /** Answers a phone lookup for one saved number. */
    public static class SavedContacts extends ContentProvider {
        /**
         * Reports the provider as loaded; nothing needs setting up.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * Only the decoded last path segment is checked: a lookup URI ending in "+852 1234" gets
         * one row, and any other gets an empty cursor with the same two columns.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name" });
            if (uri.getLastPathSegment().equals("+852 1234")) {
                cursor.addRow(new Object[] { 1L, "Ann" });
            }
            return cursor;
        }

        /**
         * The lookups never call these, so they just return null or zero.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsPickInsertAndLookUp() {
        ContactsAPI api = ContactsAPI.getAPI();
        Intent pick = api.getContactIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

        Contact contact = new Contact("Ann Lee");
        // The home phone has an empty number. In the insert intent, the primary phone extra ends
        // up absent, and the mobile number goes to the secondary phone slot.
        contact.getPhone().add(new Phone("", ContactsContract.CommonDataKinds.Phone.TYPE_HOME));
        contact.getPhone().add(new Phone("+852 9876-5432", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
        contact.getEmail().add(new Email("ann@example.com", ContactsContract.CommonDataKinds.Email.TYPE_WORK));
        contact.getWebsite().add(new Website("https://example.com/ann", ContactsContract.CommonDataKinds.Website.TYPE_HOME));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        api.addContactsByIntent(activity, contact, 7);
        Intent insert = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Ann Lee", insert.getStringExtra("name"));
        assertNull(insert.getStringExtra("phone"));
        // Only the digits of the number are kept: "+852 9876-5432" becomes "85298765432".
        assertEquals("85298765432", insert.getStringExtra("secondary_phone"));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, insert.getIntExtra("secondary_phone_type", 0));
        assertEquals("ann@example.com", insert.getStringExtra("email"));
        // The website has no extra of its own; it travels in the DATA list of ContentValues, its
        // address in column data1.
        ArrayList<ContentValues> data = insert.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        assertEquals("https://example.com/ann", data.get(0).getAsString("data1"));

        // Registering under the contacts authority routes the helper's content-resolver queries to
        // SavedContacts.
        Robolectric.setupContentProvider(SavedContacts.class, ContactsContract.AUTHORITY);
        // The saved number gets a non-empty cursor and true; "999" gets an empty cursor and false.
        assertTrue(api.isPhoneNumberSaved(context.getContentResolver(), "+852 1234"));
        assertFalse(api.isPhoneNumberSaved(context.getContentResolver(), "999"));
    }

    @Test
    public void valueHolderKeepsTypedValuesAndFallsBackOnAMismatch() {
        ValueHolder.putInt("count", 3);
        ValueHolder.putString("name", "Ann");
        assertEquals(3, ValueHolder.getInt("count"));
        assertEquals("Ann", ValueHolder.getString("name"));
        // Asking for a long under a key stored as an int returns the given default 5, not the
        // stored 3; a key never stored reads as false from getBoolean.
        assertEquals(5L, ValueHolder.getLong("count", 5L));
        assertFalse(ValueHolder.getBoolean("absent"));
    }

    @Test
    public void mediaButtonsReachTheListener() {
        final List<String> calls = new ArrayList<String>();
        // A dynamic proxy records the name of every listener method called, so the test sees which
        // callbacks the manager fires without writing an implementation.
        MediaEventListener listener = (MediaEventListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { MediaEventListener.class },
                (proxy, method, args) -> calls.add(method.getName()));
        RemoteControlClientManager manager = new RemoteControlClientManager();
        manager.setup(context, listener);
        // Metadata and play state go to the platform RemoteControlClient; the lines below read
        // them back from its private fields.
        manager.setRemoteMetadata("Channel 1", "News", "Evening news", 60000L, null);
        manager.setPlayStateToPaused();
        RemoteControlClient client = ReflectionHelpers.<RemoteControlClientCompat>getField(manager, "mRemoteControlClientCompat")
                .getActualRemoteControlClientObject();
        // The title is stored in the client's metadata bundle under the string form of
        // METADATA_KEY_TITLE.
        assertEquals("Evening news", ReflectionHelpers.<Bundle>getField(client, "mMetadata").getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
        assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, (int) ReflectionHelpers.<Integer>getField(client, "mPlaybackState"));

        // A key down on the headset button, sent as a media-button broadcast addressed to this
        // package.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        press.setPackage(context.getPackageName());
        context.sendBroadcast(press);
        // A key up for stop follows. Afterwards the recorded calls hold only onPlayPause, so this
        // key up fires no callback.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP))
                .setPackage(context.getPackageName()));
        // Broadcasts are delivered on the main looper, so it is idled before the calls are
        // checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("onPlayPause"), calls);

        // After clear, the same press reaches no listener, and the count stays at one.
        manager.clear();
        context.sendBroadcast(press);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, calls.size());

        // setup works again after clear: the new client's media session is set.
        manager.setup(context, listener);
        assertNotNull("registered again", ReflectionHelpers.<RemoteControlClientCompat>getField(manager, "mRemoteControlClientCompat")
                .getActualRemoteControlClientObject().getMediaSession());
    }
}
