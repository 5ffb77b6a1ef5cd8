/*
 * Sends a string body as an HTTP POST to a path under the base URL and returns the reply as UTF-8
 * bytes, trying up to five times. sendResponse encrypts the body with a fresh AES key from AESTool
 * on each attempt, sends that key Base64-encoded in the AUTHORIZATION header and decrypts the
 * reply with the same key; basicSendResponse posts and returns plain text. Both loops run only
 * while isOpen is true, which the path constructor and connect set and disconnect clears.
 * installDefaultTlsContext changes the default socket factory for later HTTPS connections.
 */
package com.zallalio.plankchallenge.io;

import android.content.Context;
import android.util.Base64;

import com.zallalio.plankchallenge.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class InternetConnection {

    /** The server's address: the system property plankchallenge.url, or this default. */
    public static final String URL = System.getProperty("plankchallenge.url", "http://service.example");

    /**
     * Selects which connection field connect and disconnect use; sendResponse does work only for
     * HTTP.
     */
    public static final int HTTP = 0;
    public static final int HTTPS = 1;

    private HttpsURLConnection httpsCon;
    private HttpURLConnection httpCon;

    private int type;
    private int status;

    /**
     * Gates the retry loops: true after the path constructor or connect and false after
     * disconnect, so a disconnected instance throws at once from either send method.
     */
    private boolean isOpen;
    private String path;
    private Context context;

    /**
     * Leaves path null and isOpen false, so both send methods skip their loops and throw until
     * connect is called.
     */
    public InternetConnection() {
        status = 0;
    }

    public InternetConnection(String path, int type) {
        this.type = type;
        this.path = path;
        status = 0;
        isOpen = true;
    }

    /**
     * Opens, but does not connect, a connection for the stored type; the send methods open their
     * own connection on each attempt, so they do not need this first. Any failure becomes the same
     * generic exception and the cause is dropped.
     */
    public void connect() throws Exception {

        try {
            switch (type) {
                case HTTP:
                    httpCon = (HttpURLConnection) new URL(URL + path).openConnection();
                    httpCon.setConnectTimeout(10 * 1000);
                    break;

                case HTTPS:
                    httpsCon = (HttpsURLConnection) new URL(URL + path).openConnection();
                    httpsCon.setConnectTimeout(10 * 1000);
                    break;
            }
            isOpen = true;
        } catch (Exception e) {
            throw new Exception("Internet Connection Failed");
        }
    }

    /**
     * Closes whichever connection matches type and clears isOpen, which also stops any later retry
     * loop.
     */
    public void disconnect() throws Exception {

        try {
            switch (type) {
                case HTTP:
                    if (httpCon != null) {
                        httpCon.disconnect();
                    }
                    break;

                case HTTPS:
                    if (httpsCon != null) {
                        httpsCon.disconnect();
                    }
                    break;
            }
            isOpen = false;
        } catch (Exception e) {
            throw new Exception("Internet Connection Failed");
        }
    }

    public boolean isOpen() {
        return this.isOpen;
    }

    public byte[] sendResponse(Context context, String jsonString) throws Exception {
        byte[] convertedbyte = null;
        String responceJsonString = "";
        // Up to five attempts: each one either returns or has its exception printed and goes on,
        // so five failures end in the exception below. For the HTTPS type no branch runs, so every
        // pass does nothing and the method ends in that exception.
        for (int i = 0; i < 5 && isOpen; i++) {
            try {
                if (type == HTTP) {
                    // A new key on each attempt ties each request and its reply to that attempt;
                    // the server must decrypt with the key sent in the header.
                    byte key[] = AESTool.generateKey(); //generate random key for AES encryption
                    String base64_key = Base64.encodeToString(key, Base64.NO_WRAP);
                    String encriptedJsonString = AESTool.encryptAES(jsonString, key); //Encrypt Json String using random key
                    convertedbyte = encriptedJsonString.getBytes("UTF-8");
                    URL url;
                    url = new URL(URL + path);
                    httpCon = (HttpURLConnection) url.openConnection();
                    httpCon.setRequestProperty("Content-Type", "application/plain");
                    httpCon.setConnectTimeout(10 * 1000);
                    httpCon.setRequestMethod("POST");
                    httpCon.setDoOutput(true);
                    httpCon.setDoInput(true);
                    // The key is encoded with NO_WRAP because a header value cannot hold the line
                    // breaks Base64.DEFAULT would add.
                    httpCon.setRequestProperty("AUTHORIZATION", base64_key); //Send random key in Header "AUTHORIZATION" by BASE64_ENCODED
                    httpCon.setRequestProperty("LANGUAGE", context.getString(R.string.language));
                    httpCon.setRequestProperty("APP_IDENTIFIER", context.getPackageName());
                    httpCon.setRequestProperty("OS", "ANDROID");
                    httpCon.connect();
                    OutputStream out = httpCon.getOutputStream();
                    out.write(convertedbyte); //go Encrypted JSONString thro data outputstream
                    out.close();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    InputStream in = httpCon.getInputStream();
                    // Reads the whole reply in 1 KB chunks; getInputStream throws for error status
                    // codes, and that counts as a failed attempt.
                    byte[] buf = new byte[1024];
                    int count = 0;
                    while ((count = in.read(buf)) != -1) {
                        baos.write(buf, 0, count);
                    }
                    in.close();
                    responceJsonString = new String(baos.toByteArray(), "UTF-8");
                    // The reply must be Base64 AES ciphertext under this attempt's key; plain text
                    // or a reply under another key fails here and leads to another attempt.
                    responceJsonString = AESTool.decryptAES(responceJsonString, key); //Decript Responce Json String using random key
                    convertedbyte = responceJsonString.getBytes("UTF-8");
                    return convertedbyte;
                }
            } catch (Exception e) {
                String err = e.toString();
                System.out.println("HttpHandler:" + err);
            } finally {
                // Runs after every attempt, including the successful return, so each attempt's
                // connection is released before the next attempt or before the caller gets the
                // bytes.
                if (httpCon != null) {
                    httpCon.disconnect();
                }
                if (httpsCon != null) {
                    httpsCon.disconnect();
                }
            }
        }
        // Reached for any cause, not only a missing page; timeouts, decryption errors and a closed
        // instance all give this same message.
        throw new Exception("Error code 404:\nInternet connection error");
    }

    /**
     * Same retry scheme as sendResponse, but with no encryption, a form-encoded content type, and
     * no check of type; the URL scheme alone decides between HTTP and HTTPS.
     */
    public byte[] basicSendResponse(Context context, String jsonString) throws Exception {
        byte[] convertedbyte = null;
        String responceJsonString = "";
        for (int i = 0; i < 5 && isOpen; i++) {
            try {
                URL url;
                url = new URL(URL + path);
                httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length counts UTF-8 bytes, not chars: a body of two ASCII chars gives 2,
                // and each non-ASCII char adds two or more.
                httpCon.setRequestProperty("Content-Length", String.valueOf(jsonString.getBytes("UTF-8").length));
                httpCon.setConnectTimeout(10 * 1000);
                httpCon.setRequestMethod("POST");
                httpCon.setDoOutput(true);
                httpCon.setDoInput(true);
                httpCon.connect();
                OutputStream out = httpCon.getOutputStream();
                byte[] b = jsonString.getBytes("UTF-8");
                out.write(b);
                out.close();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream in = httpCon.getInputStream();
                byte[] buf = new byte[1024];
                int count = 0;
                while ((count = in.read(buf)) != -1) {
                    baos.write(buf, 0, count);
                }
                in.close();
                // Decoding and re-encoding as UTF-8 keeps a valid UTF-8 reply byte for byte;
                // invalid sequences become replacement characters.
                responceJsonString = new String(baos.toByteArray(), "UTF-8");
                convertedbyte = responceJsonString.getBytes("UTF-8");
                return convertedbyte;

            } catch (Exception e) {
                String err = e.toString();
                System.out.println("HttpHandler:" + err);
            } finally {
                if (httpCon != null) {
                    httpCon.disconnect();
                }

                if (httpsCon != null) {
                    httpsCon.disconnect();
                }
            }
        }
        throw new Exception("Error code 404:\nInternet connection error");

    }

    public void installDefaultTlsContext() {
        // Install a TLS context backed by the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            // Applies to every HttpsURLConnection created afterwards in the process, not only this
            // instance's; if setup fails, the exception is only printed and the previous default
            // stays in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
