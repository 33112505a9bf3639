/*
 * Works out which backend base URL the app uses and which environment code that URL belongs to,
 * from a build flag and the stored "URL_HOS" value. When the backbone flag is off, the methods
 * return the fixed env-2 host or "P2". When it is on, ApolloConfigEnv1OrEnv2 rewrites the stored
 * URL to a standard HTTPS base and saves it back. GetEnvironment then classifies the stored value
 * by substring matching.
 */
package webServices;

import apollo.hos.BuildConfig;

import services.ApolloLogger;

import utils.Utils;

public class URLConnections
{
    /**
     * Public, mutable and shared by every caller, starting as "P2".
     */
    public static String connectTo = ConnectionConst.Environment.ENV_DESC_PROD_2;

    public static String ApolloConfigEnv1OrEnv2()
    {
        String urlHos = Utils.GetValue("URL_HOS");

        if (urlHos.contains(ConnectionConst.UrlToConnect.ENV_1_IP_HOS) || urlHos.contains(ConnectionConst.UrlToConnect.ENV_1_DNS_HOS))
            urlHos = ConnectionConst.UrlToConnect.AUTH_SERVICE_URL_P1;

        else if (urlHos.contains(ConnectionConst.UrlToConnect.ENV_2_IP_HOS) || urlHos.contains(ConnectionConst.UrlToConnect.ENV_2_DNS_HOS))
            urlHos = ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.ENV_2_DNS_HOS;

        Utils.SaveKey("URL_HOS", urlHos);
        Utils.RemoveValue("URL_DVIR");

        return urlHos;


    }



    public static String GetEnvironment() {
        try {

            if(BuildConfig.SHOULD_CONNECT_TO_BACKBONE == false)
                return ConnectionConst.Environment.ENV_DESC_PROD_2;

            String urlHos = Utils.GetValue("URL_HOS");

            if (urlHos != null && !urlHos.isEmpty()) {
                if (urlHos.contains(ConnectionConst.UrlToConnect.ENV_1_DNS_HOS)) {
                    return ConnectionConst.Environment.ENV_DESC_PROD_1;
                } else if (urlHos.contains(ConnectionConst.UrlToConnect.HOS_WS_PROD_AWS)) {
                    return ConnectionConst.Environment.ENV_DESC_PROD_1;
                } else if (urlHos.contains(ConnectionConst.UrlToConnect.ENV_2_DNS_HOS)) {
                    return ConnectionConst.Environment.ENV_DESC_PROD_2;
                } else if (urlHos.contains(ConnectionConst.UrlToConnect.ENV_2_DNS_HOS_OLD_COMPATIBILITY)) {
                    return ConnectionConst.Environment.ENV_DESC_PROD_2;
                } else if (urlHos.contains(ConnectionConst.UrlToConnect.ENV_1_DNS_HOS_FUTURE_MIGRATION)) {
                    return ConnectionConst.Environment.ENV_DESC_PROD_1;
                }
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("URLConnections.GetEnvironment: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".GetEnvironment:", e);
        }

        return ConnectionConst.Environment.ENV_UNKNOWN;
    }

    public static String GetHOSServicesURL()
    {
        return getDNSByFlavorHOS() + ":" + ConnectionConst.Port.DEFAULT_PORT + "/";
    }

    /**
     * Only the build flag chooses the host here; the stored "URL_HOS" is not read.
     */
    public static String GetServerURL() {

        if(BuildConfig.SHOULD_CONNECT_TO_BACKBONE == true)
            return ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.BACKBONE_DNS_HOS + ":" + ConnectionConst.Port.DEFAULT_PORT;

        return ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.ENV_2_DNS_HOS + ":" + ConnectionConst.Port.DEFAULT_PORT;
    }


    /**
     * The result carries no port and no trailing slash.
     */
    public static String getDNSByFlavorHOS()
    {
        if(BuildConfig.SHOULD_CONNECT_TO_BACKBONE == true)
            return ApolloConfigEnv1OrEnv2();

        return ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.ENV_2_DNS_HOS;
    }

    private static final String TAG = URLConnections.class.getSimpleName();
}
