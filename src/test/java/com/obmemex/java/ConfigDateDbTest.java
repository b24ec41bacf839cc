/*
 * Checks the plain-Java helpers with no Android runtime. It covers ConfigLoader's typed getters
 * over the default file plus one merged temp file, DateHelper's formatting, parsing and relative
 * times, DB with prepared parameters and DataSet reads, and ChineseConvertor in both directions.
 * The config test changes a setting in ConfigLoader's one static property set and restores
 * db.driver in finally, so later tests see the default. The DB test creates its table through one
 * DB and reads it through a second, so both must reach the same database.
 */
package com.obmemex.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmemex.java.config.ConfigLoader;
import com.obmemex.java.date.DateHelper;
import com.obmemex.java.db.DB;
import com.obmemex.java.db.DataSet;
import com.obmemex.java.locale.ChineseConvertor;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.Test;

/** Jobs L1 to L4: settings, dates, the database and Chinese conversion. */
public class ConfigDateDbTest {

    @Test
    public void configLoaderReadsTypedSettingsAndMergesLaterFiles() throws Exception {
        // A value from the default file, present before anything is merged.
        assertEquals("org.h2.Driver", ConfigLoader.getString("db.driver"));
        // The first place looked in is next to the classes, an absolute path on any system.
        java.lang.reflect.Method defaultPath = ConfigLoader.class.getDeclaredMethod("getDefaultPath");
        // getDefaultPath is private, so reflection is used to reach it.
        defaultPath.setAccessible(true);
        assertTrue(new File((String) defaultPath.invoke(null)).isAbsolute());
        File extra = File.createTempFile("extra", ".properties");
        // bad=x is not a number and reads back as 0; db.driver here overrides the default, showing
        // that a later file wins.
        Files.write(extra.toPath(), "flag=Yes\ncount=12\nbad=x\ndb.driver=other\n".getBytes());
        ConfigLoader.loadConfig(extra.getPath());
        try {
            assertTrue(ConfigLoader.getBoolean("flag"));
            // A missing key reads as false rather than raising an error.
            assertFalse(ConfigLoader.getBoolean("missing"));
            assertEquals(12, ConfigLoader.getInt("count"));
            assertEquals(0, ConfigLoader.getInt("bad"));
            assertEquals("other", ConfigLoader.getString("db.driver"));
        } finally {
            ConfigLoader.getAllProperties().setProperty("db.driver", "org.h2.Driver");
        }
    }

    @Test
    public void dateHelperFormatsParsesAndSaysHowLongAgo() {
        // The ISO form with milliseconds round-trips exactly.
        Date d = DateHelper.parseISODate("2026-03-04T05:06:07.089");
        assertEquals("2026-03-04T05:06:07.089", DateHelper.ISOFormat(d));
        assertEquals("04/03/2026", DateHelper.format(DateHelper.parseDate("2026-03-04", "yyyy-MM-dd"), "dd/MM/yyyy"));
        // Unparsable text gives null rather than throwing.
        assertNull(DateHelper.parseDate("not a date", "yyyy-MM-dd"));

        long now = d.getTime();
        assertEquals("just now", DateHelper.toSocialNetworkFormat(now, now));
        // Each elapsed time picks a unit: 5 minutes reads in minutes, 90 minutes as 1 hours, so
        // the count is cut to whole units, and 3 days in days; the unit word stays plural.
        assertEquals("5 minutes ago", DateHelper.toSocialNetworkFormat(now - 5 * 60000, now));
        assertEquals("1 hours ago", DateHelper.toSocialNetworkFormat(now - 90 * 60000, now));
        assertEquals("3 days ago", DateHelper.toSocialNetworkFormat(now - 3 * 86400000L, now));
    }

    @Test
    public void dbQueriesWithParametersIntoADataSet() throws Exception {
        DB db = new DB();
        // false here means no result set, the same value a failed prepare gives further down.
        assertFalse(db.execute("CREATE TABLE film (id INT PRIMARY KEY, title NVARCHAR(40), shown DATE)"));
        // Values bind in order to the ? marks, a Date included.
        assertFalse(db.execute("INSERT INTO film VALUES (?, ?, ?)", 1, "Alpha", new Date(0)));
        assertFalse(db.execute("INSERT INTO film VALUES (?, ?, ?)", 2, "Beta", new Date(0)));
        db.execute("UPDATE film SET title = ? WHERE id = ?", "Gamma", 2);

        DataSet set = db.getDataSet("SELECT id, title FROM film WHERE id >= ? ORDER BY id", 1);
        assertEquals(2, set.getRowCount());
        // The table and column names come back upper-case, as the database stores unquoted names
        // that way.
        assertEquals("FILM", set.getTableName());
        assertEquals(1, set.getRow(0).getInt("ID"));
        // Rows can be read by column name or by 0-based index; index 1 is TITLE.
        assertEquals("Alpha", set.getRow(0).getString(1));
        assertEquals("Gamma", set.getRow(1).getString("TITLE"));
        assertEquals(2, set.getRow(1).getInt(0));
        // Two columns with the same label stay apart by index; index 1 holds the second one's 2.
        assertEquals(2, db.getDataSet("SELECT 1 AS n, 2 AS n").getRow(0).getObject(1));
        // The numeric result comes back as a BigDecimal with the declared scale, so 38.5 reads as
        // 38.50.
        assertEquals(new java.math.BigDecimal("38.50"), db.getDataSet("SELECT CAST(? AS NUMERIC(6,2)) p", 38.5).getRow(0).getObject(0));

        // DB(true) hands back a live ResultSet, which the test walks and then releases with
        // close().
        DB persistent = new DB(true);
        ResultSet rs = persistent.getResultSet("SELECT title FROM film WHERE title = ?", "Alpha");
        assertTrue(rs.next());
        assertEquals("Alpha", rs.getString(1));
        assertFalse(rs.next());
        // A statement that can't be prepared fails plainly.
        assertFalse(persistent.execute("INSERT INTO nothing VALUES (?)", 1));
        // A query on a missing table gives null, not an exception.
        assertNull(persistent.getResultSet("SELECT * FROM nothing"));
        persistent.close();
    }

    @Test
    public void chineseConvertorSwapsCharacterForms() {
        // Each character maps one to one and the strings keep their length; Latin letters and
        // spaces pass through unchanged.
        assertEquals("汉语节目", ChineseConvertor.toCHS("漢語節目"));
        assertEquals("漢語節目", ChineseConvertor.toCHT("汉语节目"));
        assertEquals("abc 电视", ChineseConvertor.toCHS("abc 電視"));
        assertEquals("節目今晚播出", ChineseConvertor.toCHT("节目今晚播出"));
    }
}
