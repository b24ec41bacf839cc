/*
 * Checks the string, array and XML helpers on small fixed inputs. PropertiesFormatter fills
 * ${name} placeholders from a map or from an object's fields. QueryString parses and rebuilds
 * key=value pairs, and ArrayUtil joins arrays. XmlHelper reads typed values by element name at any
 * depth below a root, falling back to a default when a lookup fails.
 */
package com.obmemex.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmemex.java.string.PropertiesFormatter;
import com.obmemex.java.string.QueryString;
import com.obmemex.java.util.ArrayUtil;
import com.obmemex.java.xml.XmlHelper;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/** Job L7: templates, query strings, arrays and typed XML values. */
public class TextHelpersTest {

    /**
     * Fields are read by name for the template, with no getters.
     */
    static class Show {
        String title = "News";
        int hour = 8;
    }

    @Test
    public void propertiesFormatterFillsFromMapsAndObjects() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("title", "Sport");
        values.put("hour", 21);
        PropertiesFormatter formatter = new PropertiesFormatter("${title} at ${hour}:00");
        assertEquals("Sport at 21:00", formatter.format(values));
        assertEquals("News at 8:00", PropertiesFormatter.format("${title} at ${hour}:00", new Show()));
        values.remove("hour");
        try {
            // With hour removed, formatting throws rather than leaving the placeholder in place.
            formatter.format(values);
            throw new AssertionError("a missing property was accepted");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void queryStringParsesAndBuilds() {
        // A bare flag reads back as flag=flag, the empty part between && is dropped, and note=
        // keeps an empty value.
        QueryString query = new QueryString("a=1&flag&&b=2&note=");
        query.set("b", 3);
        String text = query.toString();
        // The pair order is not fixed, so the test checks the count, four, and each part instead
        // of the whole string.
        assertEquals(4, text.split("&").length);
        assertTrue(text.contains("a=1"));
        assertTrue(text.contains("flag=flag"));
        assertTrue(text.contains("b=3"));
        assertTrue(text, text.endsWith("note=") || text.contains("note=&"));
        // A null query string gives empty text.
        assertEquals("", new QueryString(null).toString());
    }

    @Test
    public void arrayUtilConcatenatesSkippingEmptyParts() {
        // null and empty arrays add nothing to the result.
        String[] all = ArrayUtil.concat(new String[] { "a" }, null, new String[0], new String[] { "b", "c" });
        assertArrayEquals(new String[] { "a", "b", "c" }, all);
    }

    @Test
    public void xmlHelperReadsTypedValuesOrDefaults() throws Exception {
        String xml = "<channel><id>42</id><info><name>Pearl</name><hd>Yes</hd><rate>2.5</rate></info></channel>";
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        assertEquals(42, XmlHelper.getXmlNodeValueInt(root, "id"));
        assertEquals("Pearl", XmlHelper.getXmlNodeValueString(root, "name"));
        // "Yes" counts as true.
        assertTrue(XmlHelper.getXmlNodeValueBoolean(root, "hd"));
        assertEquals(2.5, XmlHelper.getXmlNodeValueDouble(root, "rate"), 0);
        // The default's type picks the return type, and a missing element yields the default.
        assertEquals(7L, XmlHelper.getXmlNodeValue(root, "missing", 7L));
        // name holds text that is not a short, so the default 3 comes back.
        assertEquals((short) 3, XmlHelper.getXmlNodeValue(root, "name", (short) 3));
        // Without a default, a missing element gives null.
        assertNull(XmlHelper.getXmlNodeValueString(root, "missing"));
        assertEquals("none", XmlHelper.getXmlNodeValue(root, "missing", "none"));
        // "no" reads as false.
        assertFalse(XmlHelper.parseBoolean("no"));
    }
}
