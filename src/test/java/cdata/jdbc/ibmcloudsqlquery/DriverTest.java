/*
 * Exercises the driver's entry points without a server: URL acceptance under two prefixes and
 * product forms, and how connect merges URL and Properties into one set of normalized names. It
 * also covers logging of connection properties, property info, product information and the runtime
 * key setting. Connections are opened directly through driver and unwrapped to their
 * CoreConnection so the resolved values can be read. Static driver state and JVM system properties
 * are changed inside try and finally blocks, so later tests see the defaults again.
 */
package cdata.jdbc.ibmcloudsqlquery;

import PelvaRia.CoreConnection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.*;

public class DriverTest {
    // The long prefix and the prefix-only system property carry the first name of the driver's package.
    private static final String VENDOR = IBMCloudSQLQueryDriver.class.getPackage().getName().split("\\.")[0];
    private static final String LONG = "jdbc:" + VENDOR + ":ibmcloudsqlquery:";
    private static final String SHORT = "jdbc:ibmcloudsqlquery:";
    /**
     * The system property name is built from the same package segment: that segment with its first
     * two letters uppercased sits between jdbc.use and PrefixOnly.
     */
    private static final String PREFIX_ONLY = VENDOR + ".jdbc.use" + VENDOR.substring(0, 2).toUpperCase() + VENDOR.substring(2) + "PrefixOnly";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One driver per test instance, made through newDriver because a field initializer cannot
     * throw the checked SQLException.
     */
    private final IBMCloudSQLQueryDriver driver = newDriver();

    private static IBMCloudSQLQueryDriver newDriver() {
        try {
            return new IBMCloudSQLQueryDriver();
        } catch (SQLException e) {
            // An AssertionError makes a failed construction fail the test.
            throw new AssertionError(e);
        }
    }

    private CoreConnection open(String url, Properties props) throws SQLException {
        Connection con = driver.connect(url, props);
        assertFalse(con.isClosed());
        // Unwraps the JDBC connection to the core connection, whose getProperty gives resolved
        // values under lowercased names.
        return ((IBMCloudSQLQueryConnection) con).getCoreConnection();
    }

    private static Properties props(String... pairs) {
        Properties p = new Properties();
        // Names and values alternate, so the argument count must be even; an odd count reads past
        // the array end.
        for (int i = 0; i < pairs.length; i += 2) p.setProperty(pairs[i], pairs[i + 1]);
        return p;
    }

    @Test
    public void driverManagerFindsTheDriver() throws Exception {
        // DriverManager picks this driver for a URL with the short prefix.
        assertTrue(DriverManager.getDriver(SHORT + "Bucket=b") instanceof IBMCloudSQLQueryDriver);
        // A URL of another scheme is turned down.
        assertFalse(driver.acceptsURL("jdbc:h2:mem:other"));
    }

    @Test
    public void acceptsBothPrefixesAndProductForms() throws Exception {
        // Matching ignores case.
        assertTrue(driver.acceptsURL("JDBC:IBMCloudSQLQuery:Bucket=b"));
        assertTrue(driver.acceptsURL(LONG.toUpperCase()));
        // A product name followed by a colon may stand before either prefix.
        assertTrue(driver.acceptsURL("Sync:" + SHORT));
        assertTrue(driver.acceptsURL("cloudhub:" + LONG));
        // Entry 0 of the product names is never a prefix.
        assertFalse(driver.acceptsURL("ibmcloudsqlquery:" + SHORT));
        // null and empty URLs are refused rather than throwing.
        assertFalse(driver.acceptsURL(null));
        assertFalse(driver.acceptsURL(""));
        // System properties are JVM-wide, so this one is cleared in finally.
        System.setProperty(PREFIX_ONLY, "true");
        try {
            // With the prefix-only setting, the short prefix alone is refused, but the long prefix
            // and the product form still pass.
            assertFalse(driver.acceptsURL(SHORT));
            assertTrue(driver.acceptsURL(LONG));
            assertTrue(driver.acceptsURL("sync:" + SHORT));
        } finally {
            System.clearProperty(PREFIX_ONLY);
        }
    }

    @Test
    public void connectMergesPropertiesAndUrl() throws Exception {
        // The URL sets Timeout and Region, while the Properties set Timeout, the proxy and the
        // bucket.
        CoreConnection core = open(SHORT + "Timeout= 30 ;Region='us-south'",
            props("Timeout", "10", "Proxy Server", "proxy.local", "proxy_port", "8080", "bucket", "b1"));
        // The URL value wins over the Properties value and is trimmed of spaces.
        assertEquals("30", core.getProperty("timeout"));
        // Single quotes around a value are removed.
        assertEquals("us-south", core.getProperty("region"));
        // Names are matched in lowercase, without spaces or underscores.
        assertEquals("proxy.local", core.getProperty("proxyserver"));
        assertEquals("8080", core.getProperty("proxyport"));
        assertEquals("b1", core.getProperty("bucket"));
        // A property set nowhere gets its default.
        assertEquals("Local", core.getProperty("querycachinglevel"));
    }

    @Test
    public void connectRefusesUnknownNamesAndBadValues() throws Exception {
        // An unknown name in the URL is refused, and the message names it in lowercase.
        SQLException e = assertThrows(SQLException.class, () -> driver.connect(SHORT + "Bucket=b;NoSuch=1"));
        assertTrue(e.getMessage(), e.getMessage().contains("nosuch"));
        assertThrows(SQLException.class, () -> driver.connect(SHORT, props("No Such", "1")));
        // A value with an unclosed quote is refused with a message about the quote.
        e = assertThrows(SQLException.class, () -> driver.connect(SHORT + "ApiKey='abc"));
        assertTrue(e.getMessage(), e.getMessage().contains("quote"));
        // Names kept for later skip the check.
        assertEquals("t", open(SHORT + "Bucket=p;_persist_token=t", new Properties()).getProperty("_persist_token"));
        // A URL the driver does not accept yields null, as JDBC connect requires.
        assertNull(driver.connect("jdbc:h2:mem:other", new Properties()));
    }

    @Test
    public void configOnlyRuntimeKeyAndProductDefaults() throws Exception {
        // The config: form forces driverconfigonly to true even though the URL says false.
        assertEquals("true", open(LONG + "config:Bucket=c;DriverConfigOnly=false", new Properties()).getProperty("driverconfigonly"));
        // setRTK changes static driver state, so it is reset in finally.
        IBMCloudSQLQueryDriver.setRTK("shared");
        try {
            // An empty rtk falls back to the shared key, while one set in the URL wins.
            assertEquals("shared", open(SHORT + "Bucket=r1", props("rtk", "")).getProperty("rtk"));
            assertEquals("own", open(SHORT + "Bucket=r2;RTK=own", new Properties()).getProperty("rtk"));
        } finally {
            IBMCloudSQLQueryDriver.setRTK(null);
        }
        // The sync: product form brings its own defaults for storeresultsas and querytolerance,
        // and the fetchsize passed in is kept.
        CoreConnection core = open("sync:" + SHORT + "Bucket=s", props("fetchsize", "5"));
        assertEquals("CSV", core.getProperty("storeresultsas"));
        assertEquals("600", core.getProperty("querytolerance"));
        assertEquals("5", core.getProperty("fetchsize"));
    }

    @Test
    public void logfileMasksAndHides() throws Exception {
        File log = tmp.newFile("driver.log");
        // At verbosity 2, each connection property is written to the log file. The connection is
        // closed at once because only the log is read.
        driver.connect(SHORT + "Logfile=" + log + ";Verbosity=2;ApiKey=secretkey;RTK=licensekey;Other='user=u;password=pw1'").close();
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // The API key is masked with asterisks, and inside the compound Other value only the
        // password part is masked.
        assertTrue(text, text.contains("Connection Property: apikey = ********"));
        assertTrue(text, text.contains("Connection Property: other = user=u;password=********"));
        assertFalse(text, text.contains("secretkey") || text.contains("pw1"));
        // The runtime key is not logged at all, not even as a masked line.
        assertFalse(text, text.contains("licensekey") || text.contains("Property: rtk"));
        File quiet = tmp.newFile("quiet.log");
        driver.connect(SHORT + "Logfile=" + quiet + ";Verbosity=1;Bucket=q").close();
        // At verbosity 1, no connection property lines are written.
        assertFalse(new String(Files.readAllBytes(quiet.toPath()), "UTF-8").contains("Connection Property"));
    }

    @Test
    public void propertyInfoFromUrlInfoAndDescriptors() throws Exception {
        DriverPropertyInfo[] plain = driver.getPropertyInfo(SHORT + "Timeout=30", props("Bucket", "b1"));
        // The list has 60 entries, with ApiKey first and required.
        assertEquals(60, plain.length);
        assertEquals("ApiKey", plain[0].name);
        assertTrue(plain[0].required);
        for (DriverPropertyInfo p : plain) {
            if (p.name.equals("Timeout")) assertEquals("30", p.value);
            if (p.name.equals("Bucket")) assertEquals("b1", p.value);
            // Values from the URL and the Properties fill the matching entries, and StoreResultsAs
            // offers two choices.
            if (p.name.equals("StoreResultsAs")) assertArrayEquals(new String[] { "CSV", "JSON" }, p.choices);
        }
        // The data file holds the settings, defaults, choices and descriptions the driver writes.
        DriverPropertyInfo[] fixed = driver.getPropertyInfo(SHORT, null);
        DriverPropertyInfo[] desc = driver.getPropertyInfo("sync:" + SHORT + "Bucket=x", null);
        // Without and with the sync: form, the entries agree on name, description, required flag
        // and choices. Values starting with %APPDATA% are left out of the comparison.
        assertEquals(fixed.length, desc.length);
        for (int i = 0; i < fixed.length; i++) {
            assertEquals(fixed[i].name, desc[i].name);
            assertEquals(fixed[i].description, desc[i].description);
            assertEquals(fixed[i].name, fixed[i].required, desc[i].required);
            assertTrue(fixed[i].name, Arrays.equals(fixed[i].choices, desc[i].choices));
            if (!fixed[i].value.startsWith("%APPDATA%")) assertEquals(fixed[i].value, desc[i].value);
        }
        // An unclosed quote fails here just as it does in connect.
        assertThrows(SQLException.class, () -> driver.getPropertyInfo(SHORT + "Bucket='x", null));
    }

    @Test
    public void informationBySku() {
        // Product names match without regard to case, as jdbc and SYNC show. The jdbc form lists a
        // License and no DataSyncVersion.
        Hashtable<?, ?> own = IBMCloudSQLQueryDriver.getInformation("jdbc");
        assertEquals("23.0", own.get("Version"));
        assertTrue(own.containsKey("License"));
        assertFalse(own.containsKey("DataSyncVersion"));
        Hashtable<?, ?> sync = IBMCloudSQLQueryDriver.getInformation("SYNC");
        assertFalse(sync.containsKey("License"));
        assertTrue(sync.containsKey("PreferredCacheOptions"));
        // Each property row has 18 fields with the name first. The false form leaves out exactly
        // one entry, RTK.
        List<String[]> visible = IBMCloudSQLQueryDriver.getPropertyInfo("jdbc", false);
        List<String[]> all = IBMCloudSQLQueryDriver.getPropertyInfo("jdbc", true);
        assertEquals(18, all.get(0).length);
        assertTrue(all.stream().anyMatch(r -> r[0].equals("RTK")));
        assertFalse(visible.stream().anyMatch(r -> r[0].equals("RTK")));
        assertEquals(all.size() - 1, visible.size());
    }

    @Test
    public void runtimeKeyStandInRefusesEveryKey() throws Exception {
        IBMCloudSQLQueryDriver.setRTK(null);
        // After setting null, the key reads back as the empty string.
        assertEquals("", IBMCloudSQLQueryDriver.getRTK());
        IBMCloudSQLQueryDriver.setRTK("abc");
        try {
            assertEquals("abc", IBMCloudSQLQueryDriver.getRTK());
            // checkRTK returns false both for the key just set and for the empty string.
            assertFalse(IBMCloudSQLQueryDriver.checkRTK("abc"));
            assertFalse(IBMCloudSQLQueryDriver.checkRTK(""));
        } finally {
            IBMCloudSQLQueryDriver.setRTK(null);
        }
    }
}
