package PelvaRia;

/**
 * <P>
 * <code>ConnectionProperties</code> provides a set of keys for connection property lookup.
 */
class ConnectionProperties {
	// Keyword for the user.
	public static String userKey = "user";
	
	// Keyword for a password.
	public static String passwordKey = "password";

	// Keyword for the Authentication Mechanism
	public static String authMethodKey = "authmethod"; 
	
	// Keyword for roles.
	public static String rolesKey = "roles";
	
	// Keyword for authentication token.
	public static String authTokenKey = "authtoken";

	// Keyword for authentication token.
  public static String primaryAuthTokenHeaderKey = "x-cdata-authtoken";

	// Keyword for authentication token.
	public static String secondaryAuthTokenHeaderKey = "x-rssbus-authtoken";

	// Keyword for authentication token.
	public static String tertiaryAuthTokenHeaderKey = "x-arcesb-authtoken";

	// Keyword for script.
	public static String scriptKey = "script";
	
	// Keyword for method.
	public static String methodKey = "method";
	
	// Keyword for ip address.
	public static String ipAddressKey = "ipaddress";
	
	// Keyword for authentication token from URL.
	public static String authTokenFromUrlKey = "authtokenfromurl";
		
	// Keyword for allowed users.
	public static String allowedUsersKey = "allowedusers";
	
	// Keyword for allowed roles.
	public static String allowedRolesKey = "allowedroles";
	
	// Keyword for allowed methods.
	public static String allowedMethodsKey = "allowedmethods";
	
	// Keyword for web server users.
	public static String isWebServerUserKey = "iswebserveruser";
	
	// Keyword for allow.
	public static String allowKey = "allow";
	
	// Keyword for error messages.
	public static String errorMessageKey = "errormessage";	
	
	// Keyword for error codes.
	public static String errorCodeKey = "errorcode";	
	
}
