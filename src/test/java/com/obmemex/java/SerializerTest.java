/*
 * Checks Serializer through a small Profile subclass: JSON out and in under @JsonName and
 * @JsonIgnore, plain and key-encrypted files, and XML. profile() builds the same filled object for
 * every test, so each one compares against Ann, s3, out and 7. The JSON test also shows that
 * fields come out in declaration order, and that ignored fields keep their old values when JSON is
 * loaded into an existing object.
 */
package com.obmemex.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obmemex.java.serialization.SerializableObject;
import com.obmemex.java.serialization.Serializer;
import com.obmemex.java.serialization.annotation.JsonIgnore;
import com.obmemex.java.serialization.annotation.JsonName;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job L6: JSON with its annotations, plain and AES files, and XML. */
public class SerializerTest {

    public static class Profile extends SerializableObject {
        private static final long serialVersionUID = 1L;
        /**
         * Written and read under the JSON name display_name.
         */
        @JsonName("display_name")
        String name;
        /**
         * A plain JsonIgnore drops the field in both directions.
         */
        @JsonIgnore
        String secret;
        /**
         * ignoreSerialize = false keeps the field in output, yet reading still skips it, as
         * sentOnly stays null below.
         */
        @JsonIgnore(ignoreSerialize = false)
        String sentOnly;
        int age;
    }

    private static Profile profile() {
        Profile p = new Profile();
        p.name = "Ann";
        p.secret = "s3";
        p.sentOnly = "out";
        p.age = 7;
        return p;
    }

    @Test
    public void jsonRenamesAndIgnoresAnnotatedFields() {
        String json = profile().toJson();
        // Fields follow declaration order, and secret is absent.
        assertEquals("{\"display_name\":\"Ann\",\"sentOnly\":\"out\",\"age\":7}", json);

        Profile back = Serializer.deserializeJson("{\"display_name\":\"Bo\",\"secret\":\"x\",\"sentOnly\":\"in\",\"age\":3}", Profile.class);
        assertEquals("Bo", back.name);
        // JSON keys for ignored fields are dropped on read.
        assertNull(back.secret);
        assertNull(back.sentOnly);
        assertEquals(3, back.age);

        Profile loaded = profile();
        // loadJson fills the existing object: age changes, while the ignored secret keeps s3.
        assertTrue(loaded.loadJson("{\"age\":9}"));
        assertEquals(9, loaded.age);
        assertEquals("s3", loaded.secret);
    }

    @Test
    public void filesRoundTripPlainAndEncrypted() throws Exception {
        File plain = File.createTempFile("profile", ".bin");
        assertTrue(profile().toFile(plain));
        // Writing into a folder that does not exist gives false rather than throwing.
        assertFalse(profile().toFile(new File(plain.getPath() + ".missing", "profile.bin")));
        Profile read = new Profile();
        assertTrue(read.loadFile(plain));
        assertEquals("Ann", read.name);
        // The plain file drops ignored fields too.
        assertNull(read.secret);

        File sealed = File.createTempFile("profile", ".aes");
        Serializer.serializeToFile(sealed, profile(), "key-1");
        // Read as ISO-8859-1 so every byte maps to one char; the name must not appear in the
        // clear.
        assertFalse(new String(Files.readAllBytes(sealed.toPath()), "ISO-8859-1").contains("Ann"));
        assertEquals("Ann", Serializer.deserializeFile(sealed, Profile.class, "key-1").name);
        try {
            // Any exception counts as the wrong key being refused.
            Serializer.deserializeFile(sealed, Profile.class, "key-2");
            fail("a wrong key read the file");
        } catch (Exception expected) {
        }
    }

    @Test
    public void xmlRoundTrips() {
        String xml = profile().toXml();
        Profile back = Serializer.deserializeXml(xml, Profile.class);
        assertEquals("Ann", back.name);
        assertEquals(7, back.age);
    }
}
