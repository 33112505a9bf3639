package webServices;

import java.io.StringReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import services.ApolloLogger;

import utils.Utils;

public class WebServicesHelper
{

	//region [Properties]
    private static final String TAG = WebServicesHelper.class.getSimpleName();
    /**
     * Passed as the protocol name to SSLContext.getInstance.
     */
    private static final String TLS_VERSION = "TLSv1.2";
    //endregion

    //region [Public Functions]

	/**
	 * Creates a {@link OkHttpClient} object
	 *
	 * @param sslSocketFactory SSL Socket Factory configuration
	 * @return The {@link OkHttpClient} object
	 */
	public static OkHttpClient GetClient(SSLContext sslSocketFactory)
	{
		try
		{
			// A null context falls back to a factory built on the platform default trust managers.
			// Otherwise the caller's context supplies the sockets.
			SSLSocketFactory sslFactory = sslSocketFactory == null ? WebServicesHelper.GetSSLSocketFactory() : sslSocketFactory.getSocketFactory();
			// These are the platform default trust managers, and the cast assumes the first is an
			// X509TrustManager. This one is handed to OkHttp whatever context was passed in.
			TrustManager[] trustAllCerts = WebServicesHelper.getTrustManager();
            return new OkHttpClient().newBuilder()
                    .sslSocketFactory(sslFactory, (X509TrustManager)trustAllCerts[0])
                    .retryOnConnectionFailure(true)
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build();
		}
		catch (Exception e)
		{
		    Utils.SendErrorToFirebaseCrashlytics("WebServicesHelper.GetClient: ", e.getMessage());

            ApolloLogger.getInstance().e(WebServicesHelper.TAG, "Exception", e);
			// Any failure, including the IllegalStateException from getTrustManager, yields null,
			// so callers must check.
			return null;
		}

	}

	/**
	 * Gets the SSL factory required by the Apollo Web service
	 *
	 * @return The configuration
	 * @throws KeyManagementException Keys management error
	 * @throws NoSuchAlgorithmException Algorithm used to initialize the keys does not exist
	 */
	public static SSLSocketFactory GetSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException
	{
		final TrustManager[] trustAllCerts = getTrustManager();

		SSLContext sslContext = SSLContext.getInstance(WebServicesHelper.TLS_VERSION);
		// Null key managers let the provider choose its default.
		sslContext.init(null, trustAllCerts, new SecureRandom());
		SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
		return sslSocketFactory;
	}

	/**
	 * Gets the platform's default X509 trust managers
	 *
	 * @return The configuration
	 */
	public static TrustManager[] getTrustManager()
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system default trust store.
			factory.init((KeyStore) null);
			return factory.getTrustManagers();
		}
		catch (NoSuchAlgorithmException | KeyStoreException e)
		{
			// Checked failures are rethrown unchecked. GetClient catches them, but
			// GetSSLSocketFactory callers do not.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Converts a xml string format into a xml document
	 *
	 * @param xml The string
	 * @return The xml document loaded
	 */
	public static Document loadXMLString(String xml)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs where the parser allows turning them off
			try
			{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch (ParserConfigurationException ignored)
			{
			}
			// Entity references stay as nodes instead of being replaced by their text.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xml));
			return builder.parse(is);
		}
		catch (Exception e)
		{
		    Utils.SendErrorToFirebaseCrashlytics("WebServicesHelper.loadXMLString: ", e.getMessage());

            ApolloLogger.getInstance().e(TAG, "Exception", e);
			// Null on malformed input or a null string, since StringReader rejects null.
			return null;
		}
	}

	/**
	 * Given an element name returns the the result of that element
	 *
	 * @param xmlString The values
	 * @param elementName The elements to search
	 * @return The text of the element found
	 */
	public static String parseXML(String xmlString, String elementName)
	{
		try
		{
			// Appends "Result": "Login" searches for the first <LoginResult> element.
			elementName += "Result";
			Document doc = WebServicesHelper.loadXMLString(xmlString);
			if (doc == null)
			{
				return null;
			}

			NodeList nodes = doc.getElementsByTagName(elementName);
			if (nodes != null && nodes.getLength() != 0)
				return nodes.item(0).getTextContent();

			// A missing element and a parse failure both return null and cannot be told apart.
			return null;
		}
		catch (Exception e)
		{
		    Utils.SendErrorToFirebaseCrashlytics("WebServicesHelper.parseXML: ", e.getMessage());

            ApolloLogger.getInstance().e(TAG, "Exception", e);
		}
		return null;
	}
	//endregion


}
