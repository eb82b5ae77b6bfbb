/*
 * Lazily creates one OkHttpClient that every Connection shares, so requests reuse its connection
 * pool and settings. The client gets a 10 second connect timeout, an 8 second read timeout, an API
 * monitor event listener factory and a logging interceptor writing through Log.i. On Android API
 * levels below 21 it also installs SSLSocketFactoryCompat with a trust manager. That manager
 * rejects a null, empty or date-invalid server chain, then requires the platform's default trust
 * manager to accept it.
 */
package com.peldadex.sdk.utils.network;

import android.os.Build;
import android.util.Log;

import com.commoncomponent.apimonitor.okhttp.ApiMonitorEventListenerFactory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientManager {

    /**
     * Seconds, as is READ_TIME_OUT; both are applied in createOkHttpClient.
     */
    private static final int CONN_TIME_OUT = 10;
    private static final int READ_TIME_OUT = 8;
    private static OkHttpClient mInstance;
    
    /**
     * Created with two null arguments when the class loads and shared by the single client.
     */
    private static ApiMonitorEventListenerFactory apiMonitorEventListenerFactory = new ApiMonitorEventListenerFactory(null,null);
    
    
    private static X509TrustManager trustAllCert = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
        }

        // Checks run in order: null chain, empty chain, each certificate's validity dates, then
        // the system trust store; the first two throw IllegalArgumentException rather than
        // CertificateException.
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {

            Log.i("PeldaDexSDK", "checkServerTrusted start");

            if (chain == null) {
                throw new IllegalArgumentException("Check Server x509Certificates is null");
            }

            if (! (chain.length > 0)) {
                throw new IllegalArgumentException("Check Server x509Certificates is empty");
            }

            for (X509Certificate cert : chain) {

                try {
                    // Throws when the current time is outside the certificate's validity period;
                    // the cause is logged and replaced by a generic CertificateException.
                    cert.checkValidity();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new CertificateException("Certificate not valid or trusted.");
                }

            }
            // the chain must also be trusted by the platform trust store
            systemTrustManager().checkServerTrusted(chain, authType);
            Log.i("PeldaDexSDK", "checkServerTrusted end");
        }


        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // No accepted issuers are advertised.
            return new X509Certificate[0];
        }

    };

    /**
     * Builds a TrustManagerFactory for the default algorithm on every call; init with a null
     * KeyStore loads the platform's default CA store, and the first X509TrustManager found is
     * returned. Factory failures are rethrown as CertificateException so they fail the server
     * check.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No system X509TrustManager");
    }

    private static OkHttpClient createOkHttpClient() {
    	HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
            	try { 
            		Log.i("PeldaDexSDK", message); 
            	} catch (Exception e) { 
            		e.printStackTrace(); 
            		Log.i("PeldaDexSDK", message); 
            	}
            }
        });
    	// BODY level writes the full headers and bodies of every request and response to Log.i, so it is
    	// used only when DEBUG logging is enabled for the tag on the device.
    	logging.setLevel(Log.isLoggable("PeldaDexSDK", Log.DEBUG)
    			? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        
        builder.eventListenerFactory(apiMonitorEventListenerFactory);
        
        builder.connectTimeout(CONN_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS);

        
        // Only below API 21 are this socket factory and trust manager set; on newer devices
        // OkHttp's default TLS setup is kept.
        if(Build.VERSION.SDK_INT < 21){
        	SSLSocketFactoryCompat sslSocketFactory = new SSLSocketFactoryCompat(trustAllCert);
        	builder.sslSocketFactory(sslSocketFactory, trustAllCert);
        }

        // Added as an application interceptor, so each call is logged once even when OkHttp
        // retries or follows redirects internally.
        builder.addInterceptor(logging);
        
        return builder.build();
	}

	public static OkHttpClient getOkHttpClient() {
		// Double-checked locking: the outer check skips the lock once the client exists, and the
		// check inside the lock stops two threads from both building one.
		if(mInstance==null) {
            synchronized (OkHttpClientManager.class) {
                if(mInstance == null) {
                    mInstance = createOkHttpClient();
                }
            }
        }
        return mInstance;
	}

}
