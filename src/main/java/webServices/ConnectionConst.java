/*
 * Holds the fixed pieces used to build service addresses, grouped into nested static classes:
 * protocol prefixes, port numbers, environment codes, and host names or base URLs. URLConnections
 * joins these pieces into full URLs and matches stored URLs against the host names to pick an
 * environment code.
 */
package webServices;

public class ConnectionConst
{

	/**
	 * Both prefixes already end in "://", so a bare host is appended directly, as in HTTPS +
	 * ENV_2_DNS_HOS.
	 */
	public static class Protocol {
		public static final String HTTP					 			= "http://";
		public static final String HTTPS					 		= "https://";
	}

	public static class Port {

        public static final int DEV_PORT_ELD_SERVER_CONFIG 			= 	9100;
		public static final int PROD_PORT_ELD_SERVER_CONFIG         =   9106;

        public static final int PROD_PORT_RAND_ELD 					= 	10105;

		/**
		 * URLConnections appends this port after a ":" when it builds a server or services URL.
		 */
		public static final int DEFAULT_PORT 					    = 	443;
	}

	/**
	 * GetEnvironment returns these codes, falling back to ENV_UNKNOWN when nothing matches or an
	 * exception is caught.
	 */
	public static class Environment {
		public static final String CLOUD_HAWK_ENV		 		    = 	"CH1";
		public static final String ENV_DESC_PROD_1 					= 	"P1";
		public static final String ENV_DESC_PROD_2 				    = 	"P2";
		public static final String ENV_DESC_PROD_3					= 	"P3";

		public static final String ENV_DESC_DEV 					= 	"DEV";
		public static final String ENV_DESC_DEV_LOCAL 			    = 	"LD";
		public static final String ENV_DESC_QA 					    = 	"QA";
		public static final String ENV_UNKNOWN 					    = 	"P?";
	}

	public static class UrlToConnect
	{

		public static final String DEFAULT_DOMAIN 					= 	"fleetapi.example";

		public static final String DEV_IP_HOS_LOCAL_SERVER          =   "10.1.10.33";
		public static final String ENV_1_IP_HOS			            =   "203.0.113.10";
		public static final String ENV_2_IP_HOS			            =   "203.0.113.20";

		public static final String BACKBONE_DNS_HOS					=   "backbone-gw.fleetapi.example";
		public static final String ENV_1_DNS_HOS_FUTURE_MIGRATION	=   "mobile-api-gw-env1.fleetapi.example";
		public static final String ENV_1_DNS_HOS					=   "servc3.fleetapi.example";
		public static final String ENV_2_DNS_HOS_OLD_COMPATIBILITY	=   "ldblncr1.fleetapi.example";
		public static final String ENV_2_DNS_HOS					=   "mobile-api-gw-env2.fleetapi.example";

		public static final String DEV_DNS							= 	"dev-backend-gw.fleetapi.example";
		public static final String QA_DNS							= 	"qa-backend-gw.fleetapi.example";
		/**
		 * This name is a substring of DEV_DNS, QA_DNS and AUTH_SERVICE_URL_P1, so a contains check
		 * against it also matches those values.
		 */
		public static final String HOS_WS_PROD_AWS					=   "backend-gw.fleetapi.example";

        public static final String CLOUD_HAWK_DNS_HOS				=   "mobile-api-gw-cloudhawk.fleetapi.example";
		public static final String ENV_RAND_MCNALLY_DNS_HOS  		= 	"rmcloudapi-gw.fleetapi.example";

		public static final String AUTH_SERVICE_URL_P1				=   "https://backend-gw.fleetapi.example";
		public static final String AUTH_SERVICE_URL_P2 				=   "https://api-gw2.fleetapi.example";
	}

}
