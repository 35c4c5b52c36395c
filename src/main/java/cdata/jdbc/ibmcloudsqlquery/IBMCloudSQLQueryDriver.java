/*
 * Registers a JDBC driver that accepts a fixed set of URL prefixes. On connect it merges the
 * caller's Properties and the URL's connection string into one map of normalised lowercase keys,
 * fills in defaults, opens the connection through ConnectionManager and wraps the result in
 * IBMCloudSQLQueryConnection. getPropertyInfo builds the matching description of known properties
 * with descriptions, defaults and choices, preferring values found in the URL. Loading the class
 * registers one instance with DriverManager. The static runtimeKey, set through setRTK, is shared
 * by every instance; it is copied into a connection's settings when no non-empty "rtk" value was
 * given.
 */
package cdata.jdbc.ibmcloudsqlquery;

import PelvaRia.ConnectionManager;
import PelvaRia.ConnectionStringParser;
import PelvaRia.CoreConnection;
import PelvaRia.DriverBase;
import PelvaRia.DriverUtil;
import PelvaRia.Feature;
import PelvaRia.FeatureValues;
import PelvaRia.LicenseChecker;
import PelvaRia.LogCategory;
import PelvaRia.Messages;
import PelvaRia.ProductInfo;
import PelvaRia.PropertyDescriptorReader;
import PelvaRia.PropertyDescriptors;
import PelvaRia.StringUtils;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class IBMCloudSQLQueryDriver extends DriverBase implements java.sql.Driver {
  /**
   * Alias of the descriptor table's product names. Every loop over it in this class starts at
   * index 1, so the entry at index 0 is never tried as a URL prefix. The other entries may appear
   * in front of either driver prefix, joined by a colon, and then select that product's descriptor
   * table.
   */
  private static final String[] productNames = PropertyDescriptors.productNames;
  /**
   * Shared by all instances and all connections, and null until setRTK is called. connect falls
   * back to it only when the merged settings hold no non-empty "rtk" value.
   */
  private static String runtimeKey = null;

  static {
    // Runs once, when the class is initialised, so loading the class is enough for DriverManager
    // to see the driver. The language is set before registration. Any exception from creating or
    // registering the instance is swallowed, which leaves the class loaded but unregistered.
    Messages.setLanguage("en");
    try {
      java.sql.DriverManager.registerDriver(new IBMCloudSQLQueryDriver());
    }catch(Exception ignored) {}
  }

  /**
   * Does no work of its own. All shared state is static, so several instances can coexist; getRTK
   * creates one only to reach its class object.
   */
  public IBMCloudSQLQueryDriver() throws SQLException {
  }

  /**
   * Overwrites the shared value for every later connect call on any instance. Passing null makes
   * connect rely only on the rtk setting it is given.
   */
  public static void setRTK(String rtk) {
    runtimeKey = rtk;
  }
  /**
   * Resolution order: first the value from setRTK, then whatever LicenseChecker.findRuntimeKey
   * finds for this class, and finally the empty string. Callers therefore never receive null.
   */
  public static String getRTK() throws Exception {
    String rtk = runtimeKey;
    if (rtk == null)
      rtk = LicenseChecker.findRuntimeKey(14, new IBMCloudSQLQueryDriver().getClass(), new int[1]);
    if (rtk == null)
      return "";
    return rtk;
  }
  /**
   * Returns true exactly when LicenseChecker.verifyRuntimeKey reports 0 for the given value; any
   * other result maps to false.
   */
  public static boolean checkRTK(String rtk) {
    if (LicenseChecker.verifyRuntimeKey(14, null, rtk) == 0)
      return true;
    return false;
  }

  /**
   * Matching ignores case because the URL is lowercased before any test. When the system property
   * read below is true, the shorter prefix on its own is refused, yet the product-prefixed forms
   * of both prefixes are still accepted. Example: "JDBC:IBMCloudSQLQuery:ApiKey=x" is accepted by
   * default and refused once the property is true. Null and empty URLs return false.
   */
  @Override
  public boolean acceptsURL(String url) throws SQLException {
    // The property is read on every call, so a change at run time affects later calls. Per
    // Boolean.parseBoolean, any value other than "true" (ignoring case) counts as false.
    boolean cdataPrefixOnly = Boolean.parseBoolean(StringUtils.getSystemProperty("cdata.jdbc.useCDataPrefixOnly", "false"));
    if (url != null && !url.isEmpty()) {
      url = url.toLowerCase();
      if (url.startsWith("jdbc:cdata:ibmcloudsqlquery:") || (!cdataPrefixOnly && url.startsWith("jdbc:ibmcloudsqlquery:")))
        return true;

      // Product-prefixed forms take the shape name + ":" + driver prefix. For a name p at index 1
      // or above, "p:jdbc:ibmcloudsqlquery:..." matches.
      for (int i = 1; i < productNames.length; i++) {
        if (url.startsWith(productNames[i] + ":" + "jdbc:cdata:ibmcloudsqlquery:") || url.startsWith(productNames[i] + ":" + "jdbc:ibmcloudsqlquery:")) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Same as connect(url, props) with an empty Properties, so all settings come from the URL and
   * the built-in defaults.
   */
  public java.sql.Connection connect(String url) throws SQLException {
    return this.connect(url, new Properties());
  }

/**
 * Builds a new list on every call, so a caller may change it freely. The names are already
 * lowercase and space-free, which matches the normalised keys connect produces. connect uses the
 * list twice: to widen the set of names passed to checkPropertyName, and to copy each of these
 * keys into the settings only when the caller supplied it, since no default is given for them.
 */
private static ArrayList<String> getConnectionPropertyNames() {
  ArrayList<String> names = new ArrayList<String>();
  names.add("allowloadlocalinfile");
  names.add("allowlocalinfile");
  names.add("allownormalizebitasbool");
  names.add("allowreadonlycolumnsinupdate");
  names.add("appendzerosuffixtodecimal");
  names.add("booleanasbit");
  names.add("booleancolumnsize");
  names.add("cachecommandtimeout");
  names.add("cachedbhaspoolingenabled");
  names.add("cacheoptions");
  names.add("cacheschema");
  names.add("cachestatusconnection");
  names.add("cachestatusprovider");
  names.add("cachetransactionsize");
  names.add("charset");
  names.add("checkpromptmode");
  names.add("class");
  names.add("clientculture");
  names.add("connecttimeout");
  names.add("contentbidiformatstr");
  names.add("convertdatetimetogmt");
  names.add("culture");
  names.add("customizeddefaultcatalogname");
  names.add("customizeddefaultschemaname");
  names.add("customizedlog");
  names.add("database");
  names.add("datestringformat");
  names.add("datetimestringformat");
  names.add("dbtable");
  names.add("defaultbinarysize");
  names.add("defaultcolumnsize");
  names.add("defaultdecimalprecision");
  names.add("defaultdecimalscale");
  names.add("defaultlongvarcharcolumnsize");
  names.add("defaulttimestampscale");
  names.add("disabletelemetry");
  names.add("driver");
  names.add("driverconfigonly");
  names.add("emptydatevalue");
  names.add("enabledscripttypes");
  names.add("enableexecspschemaonlyquery");
  names.add("enableloosecriteriaevaluation");
  names.add("enablemultipesyncs");
  names.add("enablepowerbicriteriamodifier");
  names.add("encalgo");
  names.add("enciv");
  names.add("enckey");
  names.add("enckeylen");
  names.add("excludeembeddedschemas");
  names.add("executestoredprocforschema");
  names.add("fetchsize");
  names.add("hideconnectionstringinlog");
  names.add("hidecustomerdatainexceptions");
  names.add("hideproperties");
  names.add("identifierquotestring");
  names.add("ignoretypeerrors");
  names.add("ignoretypes");
  names.add("includesynonyms");
  names.add("invariantdecimalstring");
  names.add("jar");
  names.add("javatruststorepassword");
  names.add("javatruststorepath");
  names.add("javatruststoreprovider");
  names.add("javatruststoretype");
  names.add("jdbcdriverclassname");
  names.add("jdbcurl");
  names.add("logprefix");
  names.add("maxbinarysize");
  names.add("maxkeycolumnsize");
  names.add("maxprecision");
  names.add("maxthreads");
  names.add("metadatabidiformatstr");
  names.add("minimumdatetime");
  names.add("oauthencryptkey");
  names.add("odadriverclass");
  names.add("odajndiname");
  names.add("odapassword");
  names.add("odapropertyconfigid");
  names.add("odaurl");
  names.add("odauser");
  names.add("oemkey");
  names.add("password");
  names.add("pli");
  names.add("preferreddateformats");
  names.add("preferredtimeformats");
  names.add("preloaddatalocation");
  names.add("prompt");
  names.add("providerpermissions");
  names.add("pwd");
  names.add("query");
  names.add("querycache");
  names.add("remarksreporting");
  names.add("replaceinvaliddateswithnull");
  names.add("replaceinvalidtypeswithnull");
  names.add("replicateignoredeletederrors");
  names.add("replicateinterval");
  names.add("replicatestartdate");
  names.add("reportmetadataexceptions");
  names.add("returncatalog");
  names.add("returnschema");
  names.add("returnviewsastables");
  names.add("schemacacheduration");
  names.add("selectmethod");
  names.add("setbigstringtryclob");
  names.add("sqldbmsname");
  names.add("sslcert");
  names.add("supportaccesslinkedmode");
  names.add("supportenhancedsql");
  names.add("supportnativedatatype");
  names.add("supportscatalogsintabledefinitions");
  names.add("supportsschemasintabledefinitions");
  names.add("testpooledconnection");
  names.add("throwskeynotfound");
  names.add("timestringformat");
  names.add("transactionasbatch");
  names.add("uid");
  names.add("url");
  names.add("usecacheinaccesslinkedmode");
  names.add("usecolumnlabelascolumnname");
  names.add("useinternalsecurityapi");
  names.add("useplatformsslvalidator");
  names.add("user");
  names.add("useragent");
  names.add("username");
  names.add("userviewsschemaname");
  names.add("validatestoredprocedureparameters");
  names.add("webservertimeout");
  return names;
}

  /**
   * Returns null rather than throwing for a URL this driver does not accept, as the
   * java.sql.Driver contract expects, so DriverManager can go on to other registered drivers.
   */
  @Override
  public Connection connect(String connectionUrl, Properties props) throws SQLException {
    if (!this.acceptsURL(connectionUrl)) {
      return null;
    }
    // Holds the lowercase names listed here plus those from getConnectionPropertyNames. Each key
    // from the Properties or the URL that is not a persist key is passed to checkPropertyName
    // together with this set.
    HashSet<String> propset = new HashSet<String>();

    propset.add("apikey");
    propset.add("autocache");
    propset.add("batchsize");
    propset.add("browsableschemas");
    propset.add("bucket");
    propset.add("cacheconnection");
    propset.add("cachedriver");
    propset.add("cachelocation");
    propset.add("cachemetadata");
    propset.add("cachetolerance");
    propset.add("cleanqueryresults");
    propset.add("cloudobjectstoragecrn");
    propset.add("connectionlifetime");
    propset.add("connectonopen");
    propset.add("firewallpassword");
    propset.add("firewallport");
    propset.add("firewallserver");
    propset.add("firewalltype");
    propset.add("firewalluser");
    propset.add("initiateoauth");
    propset.add("location");
    propset.add("logfile");
    propset.add("logmodules");
    propset.add("maxlogfilecount");
    propset.add("maxlogfilesize");
    propset.add("maxrows");
    propset.add("oauthaccesstoken");
    propset.add("oauthrefreshtoken");
    propset.add("oauthsettingslocation");
    propset.add("offline");
    propset.add("other");
    propset.add("pollinginterval");
    propset.add("poolidletimeout");
    propset.add("poolmaxsize");
    propset.add("poolminsize");
    propset.add("poolwaittime");
    propset.add("proxyauthscheme");
    propset.add("proxyautodetect");
    propset.add("proxyexceptions");
    propset.add("proxypassword");
    propset.add("proxyport");
    propset.add("proxyserver");
    propset.add("proxyssltype");
    propset.add("proxyuser");
    propset.add("pseudocolumns");
    propset.add("querycachinglevel");
    propset.add("querytolerance");
    propset.add("readonly");
    propset.add("region");
    propset.add("resultlocationuri");
    propset.add("rtk");
    propset.add("sqlquerycrn");
    propset.add("sslservercert");
    propset.add("storeresultsas");
    propset.add("tables");
    propset.add("timeout");
    propset.add("useconnectionpooling");
    propset.add("userdefinedviews");
    propset.add("verbosity");
    propset.add("views");
  
    // Fetched once, because the same list is reused below when supplied values are copied into the
    // settings.
    ArrayList<String> connectionPropertyNames = getConnectionPropertyNames();
    for (String name : connectionPropertyNames) {
      propset.add(name);
    }

    // desc stays null unless a product-prefixed URL is matched. A non-null desc switches the merge
    // below from the fixed defaults to that product's descriptor table.
    PropertyDescriptorReader desc = null;
    // Stays empty when no branch below assigns it, and that empty string is what the cache lookup
    // and the parser then receive.
    String urlRemainder = "";
    boolean configOnly = false;
    // The config prefix must be tested before the plain prefix, because it starts with the plain
    // prefix. Testing it later would leave "config:" at the front of urlRemainder.
    if (connectionUrl.toLowerCase().startsWith("jdbc:cdata:ibmcloudsqlquery:config:")) {
      // This branch has no length check, so a URL ending right after "config:" yields an empty
      // remainder. configOnly later adds driverconfigonly=true to the settings.
      urlRemainder = connectionUrl.substring("jdbc:cdata:ibmcloudsqlquery:config:".length());
      configOnly = true;
    }
    else if (connectionUrl.toLowerCase().startsWith("jdbc:cdata:ibmcloudsqlquery:") && connectionUrl.length() > "jdbc:cdata:ibmcloudsqlquery:".length()) {
      urlRemainder = connectionUrl.substring("jdbc:cdata:ibmcloudsqlquery:".length());
    }
    else if (connectionUrl.toLowerCase().startsWith("jdbc:ibmcloudsqlquery:") && connectionUrl.length() > "jdbc:ibmcloudsqlquery:".length()) {
      urlRemainder = connectionUrl.substring("jdbc:ibmcloudsqlquery:".length());
    }
    else {
      // Also reached when the URL is exactly one of the two plain prefixes, because the length
      // tests above fail. With no product match, urlRemainder stays empty and desc stays null.
      // Example: "jdbc:ibmcloudsqlquery:" opens with an empty connection string.
      String u = connectionUrl.toLowerCase();
      // Matching uses the lowercased copy u, but the substring is cut from the original URL, so
      // setting values keep their case. Both prefix forms are tried for each name; the first name
      // that matches wins and ends the loop.
      for (int i = 1; i < productNames.length; i++) {
        String urlPrefix = productNames[i] + ":" + "jdbc:ibmcloudsqlquery:";
        String urlPrefixOld = productNames[i] + ":" + "jdbc:cdata:ibmcloudsqlquery:";
        if (u.startsWith(urlPrefix)) {
          urlRemainder = connectionUrl.substring(urlPrefix.length());
          desc = PropertyDescriptors.forProduct(productNames[i]);
          break;
        }
        else if (u.startsWith(urlPrefixOld)) {
          urlRemainder = connectionUrl.substring(urlPrefixOld.length());
          desc = PropertyDescriptors.forProduct(productNames[i]);
          break;
        }
      }
    }
    // newprops holds the caller's Properties under normalised keys and is later handed to the
    // connection through setDriver. regularProps is the map that ConnectionManager.open receives.
    // suppliedProps keeps only what was actually given, for logging.
    Properties newprops = new Properties();
    Hashtable<String, Object> regularProps = new Hashtable<String, Object>();
    Hashtable<String, Object> suppliedProps = new Hashtable<String, Object>();
    // When ConnectionManager already has an entry cached for this connection string, the whole
    // Properties merge is skipped. The props argument is not read, no defaults are added and
    // newprops stays empty, so only the URL settings reach regularProps.
    if (ConnectionManager.getInstance().getCached(urlRemainder) == null) {
      for (Iterator it = props.keySet().iterator(); it.hasNext();) {
        String key = (String) it.next();
        // Spaces are removed and the key is lowercased. Unless the key then starts with
        // "_persist_", underscores are removed as well and the name is checked. Examples: "Proxy
        // Server" and "Proxy_Server" both become "proxyserver", while "_persist_Token" becomes
        // "_persist_token" and is not checked.
        String lc = key.replace(" ", "").toLowerCase();
        if (!lc.startsWith("_persist_")) {
          lc = lc.replace("_", "");
          // This call sits outside the try below, so whatever it throws for a Properties key
          // reaches the caller unchanged. The same call for a URL key, further down, sits inside
          // the try and is rewrapped by its catch.
          checkPropertyName(propset, lc.toLowerCase());
        }
        // A later key that normalises to the same name replaces the earlier value. So if one
        // Properties holds both "ApiKey" and "api key", the survivor is whichever the key
        // iteration reaches last, and Properties defines no such order.
        newprops.put(lc, props.get(key));
        // suppliedProps collects every supplied value under its normalised key, no matter which
        // branch below handles it. It is the set that gets logged later.
        suppliedProps.put(lc, props.get(key));
        if (desc != null) {
        // With a product descriptor, every supplied value is copied straight into regularProps,
        // whether or not the descriptor table lists it.
        addValue(regularProps, lc, newprops.get(lc));
        }
      }
      if (desc != null) {
        // Each descriptor row contributes its column 0 name, lowercased, with column 3 as the
        // default. A value already present in newprops wins over that default.
        while (desc.next()) {
        addPropertyIfPresent(regularProps, desc.get(0), newprops, desc.get(0).toLowerCase(),desc.get(3));
      }
        }
        else {
          // Without a descriptor, these fixed calls set each known property to the caller's value
          // or to the default given here. An absent property still lands in regularProps:
          // "proxyport" becomes "80" and "rtk" becomes the empty string. That empty entry is why
          // the runtimeKey fallback below also tests for an empty value.
          addPropertyIfPresent(regularProps, "ApiKey", newprops, "apikey", "");
          addPropertyIfPresent(regularProps, "AutoCache", newprops, "autocache", "false");
          addPropertyIfPresent(regularProps, "BatchSize", newprops, "batchsize", "0");
          addPropertyIfPresent(regularProps, "BrowsableSchemas", newprops, "browsableschemas", "");
          addPropertyIfPresent(regularProps, "Bucket", newprops, "bucket", "");
          addPropertyIfPresent(regularProps, "CacheConnection", newprops, "cacheconnection", "");
          addPropertyIfPresent(regularProps, "CacheDriver", newprops, "cachedriver", "");
          // Path defaults keep the %APPDATA% token as written. Nothing in this class expands it,
          // so the connection receives it unchanged.
          addPropertyIfPresent(regularProps, "CacheLocation", newprops, "cachelocation", "%APPDATA%\\CData\\IBMCloudSQLQuery Data Provider");
          addPropertyIfPresent(regularProps, "CacheMetadata", newprops, "cachemetadata", "false");
          addPropertyIfPresent(regularProps, "CacheTolerance", newprops, "cachetolerance", "600");
          addPropertyIfPresent(regularProps, "CleanQueryResults", newprops, "cleanqueryresults", "false");
          addPropertyIfPresent(regularProps, "CloudObjectStorageCRN", newprops, "cloudobjectstoragecrn", "");
          addPropertyIfPresent(regularProps, "ConnectionLifeTime", newprops, "connectionlifetime", "0");
          addPropertyIfPresent(regularProps, "ConnectOnOpen", newprops, "connectonopen", "false");
          addPropertyIfPresent(regularProps, "FirewallPassword", newprops, "firewallpassword", "");
          addPropertyIfPresent(regularProps, "FirewallPort", newprops, "firewallport", "0");
          addPropertyIfPresent(regularProps, "FirewallServer", newprops, "firewallserver", "");
          addPropertyIfPresent(regularProps, "FirewallType", newprops, "firewalltype", "NONE");
          addPropertyIfPresent(regularProps, "FirewallUser", newprops, "firewalluser", "");
          addPropertyIfPresent(regularProps, "InitiateOAuth", newprops, "initiateoauth", "GETANDREFRESH");
          addPropertyIfPresent(regularProps, "Location", newprops, "location", "%APPDATA%\\CData\\IBMCloudSQLQuery Data Provider\\Schema");
          addPropertyIfPresent(regularProps, "Logfile", newprops, "logfile", "");
          addPropertyIfPresent(regularProps, "LogModules", newprops, "logmodules", "");
          addPropertyIfPresent(regularProps, "MaxLogFileCount", newprops, "maxlogfilecount", "-1");
          addPropertyIfPresent(regularProps, "MaxLogFileSize", newprops, "maxlogfilesize", "100MB");
          addPropertyIfPresent(regularProps, "MaxRows", newprops, "maxrows", "-1");
          addPropertyIfPresent(regularProps, "OAuthAccessToken", newprops, "oauthaccesstoken", "");
          addPropertyIfPresent(regularProps, "OAuthRefreshToken", newprops, "oauthrefreshtoken", "");
          addPropertyIfPresent(regularProps, "OAuthSettingsLocation", newprops, "oauthsettingslocation", "%APPDATA%\\CData\\IBMCloudSQLQuery Data Provider\\OAuthSettings.txt");
          addPropertyIfPresent(regularProps, "Offline", newprops, "offline", "false");
          addPropertyIfPresent(regularProps, "Other", newprops, "other", "");
          addPropertyIfPresent(regularProps, "PollingInterval", newprops, "pollinginterval", "1");
          addPropertyIfPresent(regularProps, "PoolIdleTimeout", newprops, "poolidletimeout", "60");
          addPropertyIfPresent(regularProps, "PoolMaxSize", newprops, "poolmaxsize", "100");
          addPropertyIfPresent(regularProps, "PoolMinSize", newprops, "poolminsize", "1");
          addPropertyIfPresent(regularProps, "PoolWaitTime", newprops, "poolwaittime", "60");
          addPropertyIfPresent(regularProps, "ProxyAuthScheme", newprops, "proxyauthscheme", "BASIC");
          addPropertyIfPresent(regularProps, "ProxyAutoDetect", newprops, "proxyautodetect", "False");
          addPropertyIfPresent(regularProps, "ProxyExceptions", newprops, "proxyexceptions", "");
          addPropertyIfPresent(regularProps, "ProxyPassword", newprops, "proxypassword", "");
          addPropertyIfPresent(regularProps, "ProxyPort", newprops, "proxyport", "80");
          addPropertyIfPresent(regularProps, "ProxyServer", newprops, "proxyserver", "");
          addPropertyIfPresent(regularProps, "ProxySSLType", newprops, "proxyssltype", "AUTO");
          addPropertyIfPresent(regularProps, "ProxyUser", newprops, "proxyuser", "");
          addPropertyIfPresent(regularProps, "PseudoColumns", newprops, "pseudocolumns", "");
          addPropertyIfPresent(regularProps, "QueryCachingLevel", newprops, "querycachinglevel", "Local");
          addPropertyIfPresent(regularProps, "QueryTolerance", newprops, "querytolerance", "600");
          addPropertyIfPresent(regularProps, "Readonly", newprops, "readonly", "false");
          addPropertyIfPresent(regularProps, "Region", newprops, "region", "");
          addPropertyIfPresent(regularProps, "ResultLocationURI", newprops, "resultlocationuri", "");
          addPropertyIfPresent(regularProps, "RTK", newprops, "rtk", "");
          addPropertyIfPresent(regularProps, "SqlQueryCRN", newprops, "sqlquerycrn", "");
          addPropertyIfPresent(regularProps, "SSLServerCert", newprops, "sslservercert", "");
          // Choice-like defaults such as this one are stored as plain strings. This method does
          // not compare supplied values with the choices that getPropertyInfo reports.
          addPropertyIfPresent(regularProps, "StoreResultsAs", newprops, "storeresultsas", "CSV");
          addPropertyIfPresent(regularProps, "Tables", newprops, "tables", "");
          addPropertyIfPresent(regularProps, "Timeout", newprops, "timeout", "60");
          addPropertyIfPresent(regularProps, "UseConnectionPooling", newprops, "useconnectionpooling", "False");
          addPropertyIfPresent(regularProps, "UserDefinedViews", newprops, "userdefinedviews", "");
          addPropertyIfPresent(regularProps, "Verbosity", newprops, "verbosity", "1");
          addPropertyIfPresent(regularProps, "Views", newprops, "views", "");
        }
          // Runs after either branch. The null default means these extra names are added only when
          // the caller supplied them; otherwise they stay absent rather than empty.
          for (String name : connectionPropertyNames) {
            addPropertyIfPresent(regularProps, name, newprops, name.toLowerCase(), null);
          }
        }
      // values parsed from the URL override the ones passed in the Properties
      try {
        // The remainder is decoded before parsing. ConnectionManager.open receives the decoded
        // string, not the raw remainder. Any exception thrown from here up to the return is caught
        // below.
        String url = DriverUtil.decodeUrl(urlRemainder);
        Hashtable<String, String> urlSettings = ConnectionStringParser.parse(url);
        for (Enumeration<String> e = urlSettings.keys(); e.hasMoreElements();) {
          String key = e.nextElement();
          // Values are trimmed, and keys are normalised in the next lines the same way as in the
          // Properties loop. Example: "Api Key= k " becomes apikey = "k".
          String value = urlSettings.get(key).trim();
          String lc = key.replace(" ", "").toLowerCase();
          if (!lc.startsWith("_persist_")) {
            lc = lc.replace("_", "");
            checkPropertyName(propset, lc.toLowerCase());
          }
          // A URL value overwrites any Properties value under the same key in both maps, which
          // gives the URL precedence.
          regularProps.put(lc, value);
          suppliedProps.put(lc, value);
        }
        // The shared value applies only when no "rtk" setting exists or the setting is empty; a
        // non-empty rtk from the Properties or the URL always wins. Example: after setRTK("a"), a
        // URL with RTK=b keeps b. With no RTK given at all, the fixed-default branch stores "", so
        // the result is a.
        if (runtimeKey != null && (regularProps.get("rtk") == null || regularProps.get("rtk").toString().isEmpty()))
        regularProps.put("rtk", runtimeKey);
        // The key is stored lowercased, like every other setting, because regularProps is keyed by
        // normalised names.
        if (configOnly)
          regularProps.put("DriverConfigOnly".toLowerCase(), "true");
        // The first argument is a fixed label, passed along with the decoded connection string and
        // the merged settings. The returned core connection is the object used by the wrapper and
        // by the logging below.
        CoreConnection coreConnection = ConnectionManager.getInstance().open("JDBC Driver", url, regularProps);
        IBMCloudSQLQueryConnection con = new IBMCloudSQLQueryConnection(coreConnection);
        // The wrapper keeps this driver and the normalised caller Properties, plus the URL exactly
        // as given rather than the decoded remainder.
        con.setDriver(this, newprops);
        con.setUrl(connectionUrl);
        // Logging happens only after the connection has opened, and only when the core connection
        // has a logger. Keys that the core connection reports as hidden are skipped entirely.
        if (coreConnection.getLogger() != null) {
          for (Enumeration<String> e = suppliedProps.keys(); e.hasMoreElements();) {
            String key = e.nextElement();
            if (coreConnection.isHiddenProperty(key)) {
              continue;
            }
            Object value = suppliedProps.get(key);
            // A null value is logged as the empty string. The "other" setting first goes through
            // maskOtherProperty. After that, every value, that one included, goes through
            // maskValue with the product's sensitive property names before it is logged at level
            // 2.
            String prop = value == null ? "" : StringUtils.valueOf(value);
            if ((key != null & key.equalsIgnoreCase("other"))) {
              prop = coreConnection.maskOtherProperty(prop);
            }
            coreConnection.log(2, LogCategory.CONNECTION, "Connection Property: {0} = {1}", key, StringUtils.maskValue(key, prop, ProductInfo.getSensitiveProperties()));
          }
        }
        return con;
      }
      catch (Exception wrapper) {
        // Only the message of the caught exception is passed on, so any failure in this block
        // reaches the caller as an SQLException.
        throw DriverUtil.createSQLException(wrapper.getMessage());
      }
    }

    /**
     * Reports major version 23; the minor version below is 0. Both are constants.
     */
    @Override
    public int getMajorVersion() {
      return 23;
    }

    @Override
    public int getMinorVersion() {
      return 0;
    }
    
    /**
     * Builds the property list without opening anything. A product-prefixed URL returns that
     * product's descriptor rows at once, ignoring both info and the URL's settings. Otherwise each
     * known property is reported with its description, required flag and choices. Its value comes
     * from the URL if present, else from info, else a default.
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String connectionUrl, Properties info) throws SQLException {
        // A null info is treated as empty, so only URL settings and defaults shape the result.
        if (info == null) {
            info = new Properties();
          }
            String urlRemainder = "";
       
        // A URL that is exactly one of the prefixes fails the length tests and leaves urlRemainder
        // empty, so only info and defaults are reported.
        if (connectionUrl.toLowerCase().startsWith("jdbc:cdata:ibmcloudsqlquery:") && connectionUrl.length() > "jdbc:cdata:ibmcloudsqlquery:".length()) {
          urlRemainder = connectionUrl.substring("jdbc:cdata:ibmcloudsqlquery:".length());
        }
        else if (connectionUrl.toLowerCase().startsWith("jdbc:ibmcloudsqlquery:") && connectionUrl.length() > "jdbc:ibmcloudsqlquery:".length()) {
          urlRemainder = connectionUrl.substring("jdbc:ibmcloudsqlquery:".length());
        }
        else {
          String u = connectionUrl.toLowerCase();
  
          // Uses the same product-prefix test as acceptsURL, starting at index 1. An unmatched URL
          // falls through with an empty urlSettings map.
          for (int i = 1; i < productNames.length; i++)
            if (u.startsWith(productNames[i] + ":" + "jdbc:ibmcloudsqlquery:") || u.startsWith(productNames[i] + ":" + "jdbc:cdata:ibmcloudsqlquery:")) {
  
              return toPropertyInfoArray(PropertyDescriptors.forProduct(productNames[i]));
            }
        }
      	Hashtable<String, String> urlSettings = new Hashtable<String, String>();
        // The prefix is matched ignoring case, as in the tests above.
        if (connectionUrl != null && (connectionUrl.toLowerCase().startsWith("jdbc:ibmcloudsqlquery:") || connectionUrl.toLowerCase().startsWith("jdbc:cdata:ibmcloudsqlquery:"))) {
            try {
            // Decoding and parsing use the same two calls as connect. A failure in either becomes
            // an SQLException carrying only its message.
            String url = DriverUtil.decodeUrl(urlRemainder);
            urlSettings = ConnectionStringParser.parse(url);
             } catch (Exception e) {
          throw DriverUtil.createSQLException(e.getMessage());
        }
        }
       
      // Holds ConnectionProperty objects seeded from the URL with no description or choices. The
      // blocks below complete the objects whose key matches a known name; URL keys that match none
      // of them are left out of the result.
      Hashtable<String, ConnectionProperty> regularProps  = new Hashtable<String, ConnectionProperty>();
      for (Enumeration<String> e = urlSettings.keys(); e.hasMoreElements();) {
          String key = e.nextElement();
          String value = urlSettings.get(key).trim();
          // URL keys lose their spaces and case, as in connect, so "ApiKey=x" is found as "apikey".
          regularProps.put(key.replace(" ", "").toLowerCase(), new ConnectionProperty(key, value, false, null, null));
        }
      // Info keys are copied into a new Properties with spaces removed and lowercased, so "Api
      // Key" in info is found under "apikey". Only entries whose key and value are both strings
      // survive, because stringPropertyNames skips the others.
      Properties lcInfo = new Properties();
      for (String key : info.stringPropertyNames())
        lcInfo.setProperty(key.replace(" ", "").toLowerCase(), info.getProperty(key));
      info = lcInfo;
    // Each block below follows one pattern. The value from the URL wins, if present; otherwise the
    // value comes from info under its normalised key, or from the default.
    List<ConnectionProperty> connectionPropertiesList = new ArrayList<ConnectionProperty>();
    
        // The blocks run in the order of the returned array, and this first block declares the
        // variables that every later block reassigns. They cover the same properties as connect's
        // fixed-default branch, in a different order, with the same default strings. For example,
        // ProxyPort is "80" and Timeout is "60".
        String name = "ApiKey";
        String value = info.getProperty("apikey", "").toString();
        String description = "The API Key used to identify the user to IBM Cloud.";
        // Splitting an empty string gives the one-element array [""], and the length-1 test turns
        // it into null. A list with two or more entries, such as "OFF,GETANDREFRESH,REFRESH" with
        // length 3, is kept. A list with a single real entry would also be reported as null.
        String[] choices = "".split(",");
        ConnectionProperty property;
        // ApiKey and OAuthAccessToken are the only properties marked required in this list; every
        // other block sets required to false.
        boolean required=true;
        String key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          // When the URL named this property, its object is reused. The URL value stays, the name
          // is reset to the canonical spelling, and the description, required flag and choices are
          // filled in. The value taken from info is computed but not used in this case.
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "CloudObjectStorageCRN";
        value = info.getProperty("cloudobjectstoragecrn", "").toString();
        description = "The CRN which uniquely identifies your Cloud Object Storage instance in IBM Cloud.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "SqlQueryCRN";
        value = info.getProperty("sqlquerycrn", "").toString();
        description = "The CRN which uniquely identifies your SQL Query instance in IBM Cloud.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "Bucket";
        value = info.getProperty("bucket", "").toString();
        description = "The name of the bucket in IBM Cloud that you will be connecting to.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "ResultLocationURI";
        value = info.getProperty("resultlocationuri", "").toString();
        description = "A COSURI (e.g. cos://region/bucket) where job files will be stored.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "Region";
        value = info.getProperty("region", "").toString();
        description = "The geographic location of the bucket you're connecting to.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "InitiateOAuth";
        value = info.getProperty("initiateoauth", "GETANDREFRESH").toString();
        description = "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.";
        choices = "OFF,GETANDREFRESH,REFRESH".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "OAuthAccessToken";
        value = info.getProperty("oauthaccesstoken", "").toString();
        description = "The access token for connecting using OAuth.";
        choices = "".split(",");
        required=true;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "OAuthSettingsLocation";
        // The default path is reported with its %APPDATA% token as written, the same string
        // connect stores when nothing is supplied.
        value = info.getProperty("oauthsettingslocation", "%APPDATA%\\CData\\IBMCloudSQLQuery Data Provider\\OAuthSettings.txt").toString();
        description = "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH . Alternatively, you can hold this location in memory by specifying a value starting with 'memory://'.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "OAuthRefreshToken";
        value = info.getProperty("oauthrefreshtoken", "").toString();
        description = "The OAuth refresh token for the corresponding OAuth access token.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "SSLServerCert";
        value = info.getProperty("sslservercert", "").toString();
        description = "The certificate to be accepted from the server when connecting using TLS/SSL.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "FirewallType";
        value = info.getProperty("firewalltype", "NONE").toString();
        description = "The protocol used by a proxy-based firewall.";
        // Four choices survive the split here, so a tool reading the result can offer them as a
        // list; the default NONE is one of them.
        choices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "FirewallServer";
        value = info.getProperty("firewallserver", "").toString();
        description = "The name or IP address of a proxy-based firewall.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "FirewallPort";
        value = info.getProperty("firewallport", "0").toString();
        description = "The TCP port for a proxy-based firewall.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "FirewallUser";
        value = info.getProperty("firewalluser", "").toString();
        description = "The user name to use to authenticate with a proxy-based firewall.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "FirewallPassword";
        value = info.getProperty("firewallpassword", "").toString();
        description = "A password used to authenticate to a proxy-based firewall.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "ProxyAutoDetect";
        // The default is "False" with a capital F, as in connect. No choices are given, so this
        // property is reported with null choices.
        value = info.getProperty("proxyautodetect", "False").toString();
        description = "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "ProxyServer";
        value = info.getProperty("proxyserver", "").toString();
        description = "The hostname or IP address of a proxy to route HTTP traffic through.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "ProxyPort";
        value = info.getProperty("proxyport", "80").toString();
        description = "The TCP port the ProxyServer proxy is running on.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "ProxyAuthScheme";
        value = info.getProperty("proxyauthscheme", "BASIC").toString();
        description = "The authentication type to use to authenticate to the ProxyServer proxy.";
        // Six choices are listed. BASIC, the default, comes first.
        choices = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "ProxyUser";
        value = info.getProperty("proxyuser", "").toString();
        description = "A user name to be used to authenticate to the ProxyServer proxy.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "ProxyPassword";
        value = info.getProperty("proxypassword", "").toString();
        description = "A password to be used to authenticate to the ProxyServer proxy.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "ProxySSLType";
        value = info.getProperty("proxyssltype", "AUTO").toString();
        description = "The SSL type to use when connecting to the ProxyServer proxy.";
        choices = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "ProxyExceptions";
        value = info.getProperty("proxyexceptions", "").toString();
        description = "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "Logfile";
        value = info.getProperty("logfile", "").toString();
        description = "A filepath which designates the name and location of the log file.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "Verbosity";
        value = info.getProperty("verbosity", "1").toString();
        description = "The verbosity level that determines the amount of detail included in the log file.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "LogModules";
        value = info.getProperty("logmodules", "").toString();
        description = "Core modules to be included in the log file.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "MaxLogFileSize";
        // The default keeps its unit, "100MB", and is reported as a string without parsing.
        value = info.getProperty("maxlogfilesize", "100MB").toString();
        description = "A string specifying the maximum size in bytes for a log file (for example, 10 MB).";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "MaxLogFileCount";
        // The default "-1" is reported as the string it is; nothing here interprets the sign.
        value = info.getProperty("maxlogfilecount", "-1").toString();
        description = "A string specifying the maximum file count of log files.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "Location";
        value = info.getProperty("location", "%APPDATA%\\CData\\IBMCloudSQLQuery Data Provider\\Schema").toString();
        description = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "BrowsableSchemas";
        value = info.getProperty("browsableschemas", "").toString();
        description = "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "Tables";
        value = info.getProperty("tables", "").toString();
        description = "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "Views";
        value = info.getProperty("views", "").toString();
        description = "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "AutoCache";
        value = info.getProperty("autocache", "false").toString();
        description = "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "CacheDriver";
        value = info.getProperty("cachedriver", "").toString();
        description = "The database driver used to cache data.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "CacheConnection";
        value = info.getProperty("cacheconnection", "").toString();
        description = "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "CacheLocation";
        // Same default folder as connect, with the %APPDATA% token as written.
        value = info.getProperty("cachelocation", "%APPDATA%\\CData\\IBMCloudSQLQuery Data Provider").toString();
        description = "Specifies the path to the cache when caching to a file.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "CacheTolerance";
        value = info.getProperty("cachetolerance", "600").toString();
        description = "The tolerance for stale data in the cache specified in seconds when using AutoCache .";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "Offline";
        value = info.getProperty("offline", "false").toString();
        description = "Use offline mode to get the data from the cache instead of the live source.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "CacheMetadata";
        value = info.getProperty("cachemetadata", "false").toString();
        description = "This property determines whether or not to cache the table metadata to a file store.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "BatchSize";
        value = info.getProperty("batchsize", "0").toString();
        description = "The maximum size of each batch operation to submit.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "CleanQueryResults";
        value = info.getProperty("cleanqueryresults", "false").toString();
        description = "CleanQueryResults specifies whether query cache files should be deleted once the connection is closed.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "ConnectionLifeTime";
        value = info.getProperty("connectionlifetime", "0").toString();
        description = "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "ConnectOnOpen";
        value = info.getProperty("connectonopen", "false").toString();
        description = "This property specifies whether to connect to the IBM Cloud Data Engine when the connection is opened.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "MaxRows";
        // Default "-1", matching connect's fixed-default branch.
        value = info.getProperty("maxrows", "-1").toString();
        description = "Limits the number of rows returned when no aggregation or GROUP BY is used in the query. This takes precedence over LIMIT clauses.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "Other";
        // The value is reported as given. The masking that connect applies to this setting happens
        // only in its logging.
        value = info.getProperty("other", "").toString();
        description = "These hidden properties are used only in specific use cases.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "PollingInterval";
        value = info.getProperty("pollinginterval", "1").toString();
        description = "Specifies the amount of time in seconds that the provider should wait between the job status requests.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "PoolIdleTimeout";
        value = info.getProperty("poolidletimeout", "60").toString();
        description = "The allowed idle time for a connection before it is closed.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "PoolMaxSize";
        value = info.getProperty("poolmaxsize", "100").toString();
        description = "The maximum connections in the pool.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "PoolMinSize";
        value = info.getProperty("poolminsize", "1").toString();
        description = "The minimum number of connections in the pool.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "PoolWaitTime";
        value = info.getProperty("poolwaittime", "60").toString();
        description = "The max seconds to wait for an available connection.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "PseudoColumns";
        value = info.getProperty("pseudocolumns", "").toString();
        description = "This property indicates whether or not to include pseudo columns as columns to the table.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "QueryCachingLevel";
        value = info.getProperty("querycachinglevel", "Local").toString();
        description = "Sets the level of caching for executed queries.";
        // The choices keep their mixed case, and the default "Local" matches the second entry
        // exactly.
        choices = "None,Local,Cloud".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "QueryTolerance";
        value = info.getProperty("querytolerance", "600").toString();
        description = "Specifies the amount of time in seconds queries cache for if QueryCachingLevel is set to local or cloud.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "Readonly";
        value = info.getProperty("readonly", "false").toString();
        description = "You can use this property to enforce read-only access to IBM Cloud Data Engine from the provider.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "RTK";
        // Only the value from info or the URL is shown. The shared runtimeKey set through setRTK
        // is not consulted here.
        value = info.getProperty("rtk", "").toString();
        description = "The runtime key used for licensing.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "StoreResultsAs";
        value = info.getProperty("storeresultsas", "CSV").toString();
        description = "Specifies the data type of the generated results file after a job has been completed.";
        // "CSV,JSON" splits into two entries, so the length test keeps both as choices.
        choices = "CSV,JSON".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "Timeout";
        value = info.getProperty("timeout", "60").toString();
        description = "The value in seconds until the timeout error is thrown, canceling the operation.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "UseConnectionPooling";
        // The default is "False" with a capital F, as in connect's fixed-default branch.
        value = info.getProperty("useconnectionpooling", "False").toString();
        description = "This property enables connection pooling.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
        name = "UserDefinedViews";
        value = info.getProperty("userdefinedviews", "").toString();
        description = "A filepath pointing to the JSON configuration file containing your custom views.";
        choices = "".split(",");
        required=false;
        key = name.toLowerCase();
        if (regularProps.containsKey(key)) {
          property = regularProps.get(key);
          property.description = description;
          property.name = name;
          property.required = required;
          property.choices = choices.length == 1 ? null : choices;
        } else {
          property = new ConnectionProperty(name, value, required, description, choices.length == 1 ? null : choices);
        }
        connectionPropertiesList.add(property);
        
    // Converts the collected objects in list order. A name equal to "user" or "password", ignoring
    // case, gets a trailing space before it is reported.
    List<DriverPropertyInfo> props = new ArrayList<DriverPropertyInfo>();
    for (int i = 0; i < connectionPropertiesList.size(); i++) {
      property = connectionPropertiesList.get(i);
      String propname = property.name;
      if (propname.equalsIgnoreCase("user")) {
        propname = propname + " ";
      }
      else if (propname.equalsIgnoreCase("password")) {
        propname = propname + " ";
      }
      // createPropertyInfo copies the fields, so a null choices array stays null in the result.
      props.add(createPropertyInfo(propname, property.value, property.required, property.description, property.choices));
    }
    return props.toArray(new DriverPropertyInfo[0]);
  }
  
  /**
   * Turns each descriptor row into one DriverPropertyInfo. Column 0 gives the name, column 3 the
   * value and column 5 the description; column 6 compared with "true" (ignoring case) sets
   * required. Column 4 split on commas becomes the choices only when it contains a comma, so "A,B"
   * yields two choices and "A" yields null.
   */
  private DriverPropertyInfo[] toPropertyInfoArray(PropertyDescriptorReader desc) {
    List<DriverPropertyInfo> props = new ArrayList<DriverPropertyInfo>();
    while (desc.next()) {
      String rawOptions = desc.get(4);
      props.add(createPropertyInfo(desc.get(0), desc.get(3), desc.get(6).equalsIgnoreCase("true"), desc.get(5), rawOptions.indexOf(",") > -1 ? rawOptions.split(",") : null));
    }
    
    return props.toArray(new DriverPropertyInfo[props.size()]);
  }

  /**
   * configName is not used; the value is stored under targetName, the lowercase key. The
   * customizedlog key is stored as the raw object only when present. Otherwise an InputStream
   * value is kept as the object, and any other present value is stored via toString. An absent key
   * gets defaultValue, and a null default leaves the key absent. Example: "timeout" absent with
   * default "60" stores "60".
   */
  private static void addPropertyIfPresent(Hashtable<String, Object> dict, final String configName, final Properties sourceProps, final String targetName, final String defaultValue) {
    final Object propValue = sourceProps.get(targetName);
    // This branch stores the value object without converting it and adds no default, even when one
    // is passed.
    if (StringUtils.equalsIgnoreCase("CustomizedLog", targetName)) {
      if (sourceProps.containsKey(targetName)) dict.put(targetName, propValue);
    } else if (propValue instanceof InputStream) {
      dict.put(targetName, propValue);
    } else if (sourceProps.containsKey(targetName)) {
      dict.put(targetName, propValue.toString());
    } else if (defaultValue != null){
      dict.put(targetName, defaultValue);
    }
  }
  
  /**
   * Called only for product-descriptor merges. Streams are kept as objects so their data is not
   * turned into toString output; everything else is stored in its string form. propValue comes
   * from a Properties, which as a Hashtable holds no null values.
   */
  private static void addValue(Hashtable dict, final String configName, final Object propValue) {
    if (propValue instanceof InputStream) {
      dict.put(configName, propValue);
    } else {
      dict.put(configName, propValue.toString());
    }
  }
  
    /**
     * The value is converted with toString only when non-null, so a null value stays null instead
     * of becoming "null".
     */
    private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
        DriverPropertyInfo propInfo = new DriverPropertyInfo(name, null);
        propInfo.value = value != null ? value.toString() : null;
        propInfo.required = required;
        propInfo.description = description;
        propInfo.choices = choices;
        return propInfo;
  }

  /**
   * Reports false, so callers are told the driver does not claim full JDBC compliance.
   */
  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * Always throws. Logging in this class goes through the core connection's log method, not
   * through a java.util.logging parent logger.
   */
  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("Not supported yet.");
  }

  /**
   * Builds a fresh map of product facts read from ProductInfo under fixed keys. The sku argument
   * only changes the extras. One specific value adds a cache-option default from FeatureValues and
   * two sync entries, and three values suppress the License entry; any other sku, null included,
   * gets License.
   */
  public static Hashtable getInformation(String sku) {
  Hashtable info = new Hashtable();
  info.put("Product", ProductInfo.get("Product"));
  info.put("Version", ProductInfo.get("Version"));
  info.put("Datasource", ProductInfo.get("Datasource"));
  info.put("NodeId", ProductInfo.get("NodeId"));
  info.put("HelpURL", ProductInfo.get("HelpURL"));
  info.put("SKU", ProductInfo.get("SKU"));
  info.put("Location", ProductInfo.get("Location"));
  info.put("Environment", ProductInfo.get("Environment"));
  info.put("EnterpriseHubVersion", ProductInfo.get("EnterpriseHubVersion"));
  info.put("AppCfg", ProductInfo.get("AppCfg"));
  info.put("MarketingCategory", ProductInfo.get("MarketingCategory"));
  info.put("RealDB", ProductInfo.get("RealDB"));
  // The literal comes first in each comparison, so a null sku simply fails the test instead of
  // throwing.
  if ("sync".equalsIgnoreCase(sku)) {
    info.put(Feature.PreferredCacheOptions.toString(), FeatureValues.DEFAULT.get(Feature.PreferredCacheOptions));
    info.put("DataSyncVersion", ProductInfo.get("DataSyncVersion"));
    info.put("DataSyncCategory", ProductInfo.get("DataSyncCategory"));
  }
  if (!"cloudhub".equalsIgnoreCase(sku) && !"enterprisehub".equalsIgnoreCase(sku) && !"sync".equalsIgnoreCase(sku)) {
    info.put("License", ProductInfo.get("License"));
  }
  return info;
}

  /**
   * A static overload, separate from the instance getPropertyInfo, that lists raw descriptor rows
   * for the named product. Each row becomes an array of its columns 0 to 17 in column order. Rows
   * that are not visible are skipped unless usageReporting is true, in which case every row is
   * returned.
   */
  public static List<String[]> getPropertyInfo(String sku, boolean usageReporting) {
    List<String[]> props = new ArrayList<String[]>();
    PropertyDescriptorReader desc = PropertyDescriptors.forProduct(sku);
    while (desc.next()) {
      if (usageReporting || desc.isVisible()) {
        props.add(new String[] { desc.get(0), desc.get(1), desc.get(2), desc.get(3), desc.get(4), desc.get(5), desc.get(6), desc.get(7), desc.get(8), desc.get(9), desc.get(10), desc.get(11), desc.get(12), desc.get(13), desc.get(14), desc.get(15), desc.get(16), desc.get(17) });
      }
    }
    return props;
  }

  /**
   * Mutable holder used only inside getPropertyInfo. Its public fields are overwritten in place
   * when a URL value is completed with a description. As a non-static inner class, each instance
   * keeps a reference to the enclosing driver.
   */
  class ConnectionProperty {
    public String name;
    public String value;
    public boolean required;
    public String description;
    public String[] choices;

    public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  }
}
