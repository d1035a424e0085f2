package com.ralsatia.app.service.web;

import android.util.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Runs the platform chain validation, then also requires the leaf certificate to name one of the
 * pinned domains.
 */
public class PinningTrustManager implements X509TrustManager
{
    private final Set<String> pinnedDomains;
    private X509TrustManager defaultTrustManager;

    public PinningTrustManager ( Set<String> pinnedDomains ) throws KeyStoreException, NoSuchAlgorithmException
    {
        // The set is stored by reference, so later changes to it by the caller affect the check.
        this.pinnedDomains = pinnedDomains;

        TrustManagerFactory factory = TrustManagerFactory.getInstance ( TrustManagerFactory.getDefaultAlgorithm () );
        factory.init ( (KeyStore) null );
        // Assumes the first trust manager is an X509TrustManager. Any other type fails the cast
        // here.
        defaultTrustManager = (X509TrustManager) factory.getTrustManagers ()[ 0 ];
    }

    /**
     * Gathers DNS names (SAN type 2) and every CN value of the subject. Throws
     * CertificateException if neither yields a name.
     */
    private Set<String> getDomainsFromCertificate ( X509Certificate certificate ) throws CertificateException
    {
        Set<String> domains = new HashSet<String> ();
        try
        {
            Collection<List<?>> subjectAlternativeNames = certificate.getSubjectAlternativeNames ();
            if ( subjectAlternativeNames != null )
            {
                // Los nombres alternativos del certificado
                for ( List<?> item : subjectAlternativeNames )
                {
                    Integer type = ( Integer ) item.get ( 0 );
                    // Los tipos numéricos (según X509Certificate) son
                    // 0 – otro nombre (OID)
                    // 1 – correo electrónico (ASCII)
                    // 2 - nombre de dominio (ASCII)
                    // 3 – dirección X.400
                    // 4 – nombre de directorio (X.500)
                    // 5 – nombre de parte EDI
                    // 6 – URI (ASCII)
                    // 7 – dirección IP
                    // 8 – identificador registrado (OID)
                    if ( type == 2 )
                    {
                        domains.add ( ( String ) item.get ( 1 ) );
                    }
                }
            }
            // También se toman los "Common Name" (CN=) del sujeto del certificado
            String[] sujeto = certificate.getSubjectX500Principal ().getName ().split ( "," );
            // Splitting on commas breaks a CN whose value itself contains an escaped comma.
            for ( String data : sujeto )
            {
                if ( data.trim ().startsWith ( "CN=" ) )
                {
                    domains.add ( data.trim ().substring ( 3 ) );
                }
            }
            if ( domains.isEmpty () )
            {
                throw new CertificateException ( "No se pudo encontrar un dominio en el certificado." );
            }
            return domains;
        }
        catch (Exception ex)
        {
            // Every failure is rethrown as CertificateException, including the "no domain" case
            // from above, so the handshake is rejected.
            throw new CertificateException ( ex.getMessage (), ex );
        }
    }

    /**
     * Accepts any client chain without checking it.
     */
    @Override
    public void checkClientTrusted ( X509Certificate[] chain, String authType )
    {
        // Por defecto, no se espera que el servidor pida certificado al cliente.
    }

    @Override
    public void checkServerTrusted ( X509Certificate[] chain, String authType ) throws CertificateException
    {
        // 1. Validación por defecto utilizando TrustManager predeterminado
        defaultTrustManager.checkServerTrusted ( chain, authType );

        // 2. Extracción de los dominios del certificado del servidor
        Set<String> certificateDomains = getDomainsFromCertificate ( chain[ 0 ] );
        // Logs every domain found in the server certificate.
        Log.d("ralsatiaApp", "Certificados dominios: "+certificateDomains);
        // 3. Comprobación del “pinning”
        boolean pinnedValid = false;
        for ( String domain : certificateDomains )
        {
            // Comparison is exact and case-sensitive. A wildcard entry such as "*.example" only
            // matches a pin written the same way.
            if ( pinnedDomains.contains ( domain ) )
            {
                pinnedValid = true;
                break;
            }
        }

        if ( !pinnedValid )
        {
            throw new CertificateException ( "El certificado del servidor no coincide con ninguno de los dominios fijados." );
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers ()
    {
        return defaultTrustManager.getAcceptedIssuers ();
    }
}
