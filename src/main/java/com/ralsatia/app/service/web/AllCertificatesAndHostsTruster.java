package com.ralsatia.app.service.web;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that hands every certificate check to the platform's default X509 trust manager.
 * It also supplies a hostname verifier that only accepts a fixed list of domains.
 */
public class AllCertificatesAndHostsTruster implements TrustManager, X509TrustManager {

	/**
	 * Captured when the class loads, before applyWithCertificates replaces the default verifier,
	 * so verify can still delegate to the platform's own check.
	 */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Matched case-insensitively, either exactly or as a parent domain. "api.google.com" matches
	 * "google.com", but "evilgoogle.com" does not.
	 */
	private static final String[] ACCEPTED_DOMAINS = {
			"app.vendor.example",
			"vendor.example",
			"crashlytics.com",
			"google.com",
			"firebase.com",
			"googleapis.com",
			"gstatic.com"
	};

	private X509TrustManager platformTrustManager;

	// Le indicamos que valide los certificados con el almacén de la plataforma
    public static void applyWithCertificates() 
    {
    	// Any failure is only logged, so the earlier default socket factory and verifier stay in
    	// place.
    	try
    	{
        	// Create a trust manager that validates certificate chains against the platform trust store
        	TrustManager[] trustAllCerts = new TrustManager[] { new AllCertificatesAndHostsTruster() };
     
        	// Activate the new trust manager
	        SSLContext sc = SSLContext.getInstance("SSL");
	    	sc.init(null, trustAllCerts, new java.security.SecureRandom());
	    	// This changes the process-wide defaults, so it affects every HttpsURLConnection
	    	// opened afterwards.
	    	HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	    	HttpsURLConnection.setDefaultHostnameVerifier(AllCertificatesAndHostsTruster.getAllHostnamesVerifier());
    	}
    	catch (Exception e)
    	{
    		Log.e("ralsatiaApp", "Unable to initialize the Trust Manager to trust all the SSL certificates and HTTPS hosts.", e);
    	}
    }
    

	/**
	 * Built lazily and cached on first use. Failures surface as CertificateException so the check
	 * methods can throw them unchanged.
	 */
	private X509TrustManager platformTrustManager() throws CertificateException
	{
		if (platformTrustManager == null)
		{
			try
			{
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trust store.
				factory.init((KeyStore) null);
				// The first X509TrustManager the factory returns is kept. Others are ignored.
				for (TrustManager tm : factory.getTrustManagers())
				{
					if (tm instanceof X509TrustManager)
					{
						platformTrustManager = (X509TrustManager) tm;
						break;
					}
				}
			}
			catch (GeneralSecurityException e)
			{
				throw new CertificateException(e);
			}
			// Reached when the factory returned no X509TrustManager at all.
			if (platformTrustManager == null)
			{
				throw new CertificateException("No X509TrustManager available");
			}
		}
		return platformTrustManager;
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() 
	{
		// This interface method cannot throw CertificateException, so a failed lookup yields an
		// empty array instead.
		try
		{
			return platformTrustManager().getAcceptedIssuers();
		}
		catch (CertificateException e)
		{
			return new X509Certificate[0];
		}
	}
	
	/**
	 * Valida el certificado con el almacén de la plataforma
	 */
	@Override
	public final void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException
	{
		platformTrustManager().checkClientTrusted(certs, authType);
	}
	
	/**
	 * Valida el certificado con el almacén de la plataforma
	 */
	@Override
	public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
	{
		platformTrustManager().checkServerTrusted(certs, authType);
	}

	/**
	 * Null never matches. Lowercasing with Locale.ROOT keeps the comparison independent of the
	 * device language.
	 */
	private static boolean isAcceptedHost(String hostname)
	{
		if (hostname == null)
		{
			return false;
		}
		String host = hostname.toLowerCase(java.util.Locale.ROOT);
		for (String domain : ACCEPTED_DOMAINS)
		{
			if (host.equals(domain) || host.endsWith("." + domain))
			{
				return true;
			}
		}
		return false;
	}
	
    /**
     * Verifier that only accepts the application's hosts and some public services.
     */
	public static HostnameVerifier getAllHostnamesVerifier()
	{
		return new HostnameVerifier() 
		{
			private boolean acceptAllHostnames(String hostname, SSLSession session) 
			{
				return true;
			}

			@Override
			public boolean verify(String s, SSLSession sslSession) {
				Log.d("ralsatiaApp", "Hostname "+s);
				// Both checks must pass: the host must be on the accepted list and the platform
				// verifier must accept it.
				return isAcceptedHost(s) && PLATFORM_HOSTNAME_VERIFIER.verify(s, sslSession);
			}
		};
	}

	/**
     * Retrieve an SSL context that validates certificates against the platform trust store.
     */
    public static SSLContext getSSLContext ()
    {
    	// Same trust setup as applyWithCertificates, but the context is returned instead of
    	// installed as the default.
    	try
    	{
        	// Create a trust manager that validates certificate chains against the platform trust store
        	TrustManager[] trustAllCerts = new TrustManager[] { new AllCertificatesAndHostsTruster() };
     
        	// Generate new SSL context for future use
	        SSLContext sc = SSLContext.getInstance("SSL");
	    	sc.init(null, trustAllCerts, new java.security.SecureRandom());
	    	
	    	// Returns null on failure, so callers must check the result before using it.
	    	return sc;
    	}
    	catch (Exception e)
    	{
    		// Log error
    		Log.e("ralsatiaApp","Unable to initialize the Trust Manager to trust all the SSL certificates and HTTPS hosts.", e);
    		
    		// Return null pointer to indicate that we were not able to retrieve the SSL Context
    		// to trust all hosts
    		return null;
    	}
    }
}
