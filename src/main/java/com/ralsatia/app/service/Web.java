/*
 * Sends requests to a REST backend whose base address is App.webServices, builds JSON bodies with
 * Gson and turns the replies into entities, lists, raw strings, numeric ids or booleans. Most
 * request methods follow the same path: open an HttpsURLConnection, call prepareConnection or
 * applySecurity for headers, timeouts and an Authorization header, write the body if there is one,
 * then pass the connection to response, which reads the status and body into a Response. Each
 * caller then branches on the status code. A success code maps to the result, 401 usually starts
 * App.runLoginActivity, and other codes become an Exception carrying the server message. upload
 * sends multipart files, and download streams an absolute URL into a local file. Connectivity is
 * sampled once, in the constructor.
 */
package com.ralsatia.app.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.util.Base64;
import android.util.Log;

import com.ralsatia.app.App;
import com.ralsatia.app.model.entity.Entity;
import com.ralsatia.app.service.web.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

/**
 * Keeps the Android Context used by the connectivity checks and by App.runLoginActivity, and gives
 * subclasses the shared Gson instance through the protected gson field.
 */
public abstract class Web {

    private static final String MESSAGE_SERVER_ERROR = "Error en el servidor";
	private static final String MESSAGE_NO_CONEXION = "Error de conexión";
    private static final String MESSAGE_NOT_FOUND = "No se encontraron registros";
    /**
     * Set once in the constructor from checkMobile and checkWifi, and never updated elsewhere in
     * this class, so isConnected reports the network state at construction time.
     */
    private boolean hasConnection = false;

	private Context context;
	
	/**
	 * Built by initGson during construction, so every request method can use it on a constructed
	 * instance. The date pattern set there applies to every entity serialized or parsed here.
	 */
	protected Gson gson;

	/**
	 * context is assigned first because both checks read it. Each check catches its own exceptions
	 * and returns false, so a missing connectivity service or a null context leaves hasConnection
	 * false rather than failing construction.
	 */
	public Web(Context context) {
		this.context = context;
        this.hasConnection = checkMobile() || checkWifi();
		initGson();
	}

    /**
     * Builds a Basic header from a fixed credential string: the text is UTF-8 encoded and then
     * Base64 encoded with NO_WRAP, so no trailing newline ends up inside the header value. The
     * UnsupportedEncodingException comes from getBytes(String). It returns the same connection it
     * was given.
     */
    private HttpsURLConnection applySecurity(HttpsURLConnection connection) throws UnsupportedEncodingException {
        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes("UTF-8"),Base64.NO_WRAP) );
        return connection;
    }

    /**
     * Sets a Bearer header from the caller's token. String concatenation turns a null token into
     * the literal text "Bearer null", so callers must pass a real token for authenticated
     * endpoints.
     */
    private HttpsURLConnection applySecurity(HttpsURLConnection connection, String token) {
        connection.setRequestProperty("Authorization", "Bearer " + token );
        return connection;
    }

    /**
     * Returns true only when the system reports a mobile network entry that is currently
     * connected. A missing service, a missing entry or any thrown exception all give false.
     */
    private boolean checkMobile() {
        try {
            // Any failure while querying counts as no mobile connection.
            ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // getNetworkInfo returns null on devices without that network type, which is why
                // null is checked before isConnected.
                if(networkInfo != null && networkInfo.isConnected()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Dates are written and parsed as a local timestamp with a literal T, with no time zone and no
     * milliseconds. A server value that carries either would fail to parse and surface as a
     * JsonSyntaxException in the callers.
     */
    private void initGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gson = builder.create();
    }

    
    /**
     * Sets the JSON Accept and Content-type headers and 25-second connect and read timeouts, then
     * adds the fixed Basic credentials. It must run before the request is sent, because headers
     * cannot change once the connection is connected.
     */
    private HttpsURLConnection prepareConnection(HttpsURLConnection conn) throws UnsupportedEncodingException {
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-type", "application/json");
        conn.setConnectTimeout(25000);
        conn.setReadTimeout(25000);
        conn = applySecurity(conn);
        return conn;
    }

    /**
     * Same headers and 25-second timeouts as the Basic variant, but with a Bearer token. Every
     * JSON request in this class calls this variant before setting its method and writing its
     * body.
     */
    private HttpsURLConnection prepareConnection(HttpsURLConnection conn, String token ) {
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-type", "application/json");
        conn.setConnectTimeout(25000);
        conn.setReadTimeout(25000);
        conn = applySecurity(conn,token);
        return conn;
    }

    /**
     * Runs the request, if it has not run yet, and collects the outcome. getResponseCode sends the
     * request, then the matching stream is read in full. The code, final URL, method, body and
     * Location header are copied into a new Response. locationId is derived from the Location
     * header or, failing that, from the body itself.
     */
    private Response response(HttpsURLConnection conn) throws IOException {

        // Obtener respuesta
        StringBuffer response = new StringBuffer();
        BufferedReader reader = null;
        try {
            // HttpURLConnection throws from getInputStream on 4xx and 5xx statuses, so for those
            // codes the body is read from getErrorStream instead. That lets error messages from
            // the server reach the callers.
            reader = new BufferedReader(new InputStreamReader(conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream()));
            String line = null;
            // readLine strips line terminators and append adds none, so a multi-line body arrives
            // as one line. JSON still parses, but any line structure in a text body is lost.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

        } catch (Exception e) {
            // Read failures are only printed here. The Response below is still built, with the
            // part of the body read so far, which may be empty.
            e.printStackTrace();
        } finally {
            // Closing the reader in finally releases the stream even when reading failed part way.
            if (reader != null) {
                reader.close();
            }
        }
        Response resp = new Response();
        // The connection caches the status from the first call, so this second getResponseCode
        // does not resend the request.
        resp.setCode(conn.getResponseCode());
        resp.setUrl(conn.getURL().toString());
        resp.setMethod(conn.getRequestMethod());

        resp.setMessage(response.toString());
        resp.setLocation(conn.getHeaderField("Location"));

        // The header can be missing (null) or the literal text "null". Either case falls through
        // to parsing the body as the id.
        if (resp.getLocation() != null && !resp.getLocation().equals("null")) {
            try {
                String[] urlParts = resp.getLocation().split("/");
                // Takes the last path segment as the id. For example, a Location of
                // .../api/items/42 splits on "/" and the final part "42" becomes 42. A non-numeric
                // last segment is printed and leaves locationId unset.
                resp.setLocationId(Long.parseLong(urlParts[urlParts.length - 1]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Fallback for servers that return the new id in the body. Quotes are removed
                // first, so a body of "17" in JSON string form and a bare 17 both parse to 17. Any
                // other body is silently ignored.
                resp.setLocationId(Long.parseLong(resp.getMessage().replace("\"", "")));
            } catch (Exception e) {
            }
        }
        return resp;
    }

    

    /**
     * Sends one file as multipart/form-data with POST or PUT, authenticated with the fixed Basic
     * credentials rather than a token. Only 201 or 202 is accepted; any other code throws "Error
     * POST/PUT : " plus the code. SneakyThrows lets the checked exceptions escape without a throws
     * clause, so callers that declare only MalformedURLException can still receive IOException.
     */
    @SneakyThrows
    private Response upload(File file, URL url, String type) {

        String charset = "UTF-8";
        // The same boundary text is used in the Content-Type header and in both delimiters below.
        // If it changes, all three places change together.
        String boundary = "*****";
        String CRLF = "\r\n"; // Line separator required by multipart/form-data.

        String fileName = file.getName();

        try {
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // This is the Basic overload; its returned value is not needed because the header is
            // set on conn itself.
            applySecurity(conn);

            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod(type); // POST or PUT
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // getOutputStream only works because setDoOutput(true) was called above. Once the
            // stream is obtained, request headers can no longer be added.
            OutputStream output = conn.getOutputStream();
            // autoFlush on a PrintWriter only reacts to println, printf and format, not append.
            // That is why every text section below is flushed by hand.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, charset), true);

            // beginning of the form data
            writer.append("--" + boundary).append(CRLF);
            // The single form part is named "data" and carries the local file name as its
            // filename.
            writer.append("Content-Disposition: form-data; name=\"data\"; filename=\"" + fileName + "\"").append(CRLF);
            // The part's Content-Type is guessed from the file name's extension.
            writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(CRLF);
            writer.append("Content-Transfer-Encoding: binary").append(CRLF);
            writer.append(CRLF);
            // The header text must reach the socket before the raw file bytes, which are written
            // straight to output and bypass the writer's buffer. Without this flush the bytes
            // could land ahead of the headers.
            writer.flush();
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                byte[] buffer = new byte[4096];
                // Copies the file in 4096-byte chunks until read returns -1. Only the bytes
                // actually read in each pass are written.
                for (int bytesRead = fileInputStream.read(buffer); bytesRead != -1; bytesRead = fileInputStream.read(buffer)) {
                    output.write(buffer, 0, bytesRead);
                }
            }
            // Pushes the file bytes out before the writer adds the CRLF that ends the part, so the
            // two streams stay in order.
            output.flush();
            writer.append(CRLF);
            writer.flush();

            // end of the multipart form.
            writer.append(CRLF).flush();
            writer.append("--" + boundary + "--").append(CRLF);
            // Closing the writer also closes the underlying output stream, which ends the request
            // body. This has to happen before response reads the reply.
            writer.close();

            // response performs the read, so disconnect only runs once the status and body are
            // captured.
            Response r = response(conn);
            conn.disconnect();

            // Only 201 and 202 count as success. 200 is treated as a failure and throws.
            if (r.getCode() != HttpsURLConnection.HTTP_CREATED && r.getCode() != HttpsURLConnection.HTTP_ACCEPTED) {
                throw new Exception("Error POST/PUT : " + r.getCode());
            }

            return r;
        } catch (IOException e) {
            throw e;
        }

    }
	
	/**
	 * Same test as checkMobile but for the Wi-Fi network type. It is public, so callers can
	 * recheck Wi-Fi later, while hasConnection stays fixed.
	 */
	public boolean checkWifi() {
		try {
	        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        
	        if(connectivityManager!= null){
		        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        
		        if (networkInfo != null && networkInfo.isConnected()) {	
		        	return true;
		        }	        	
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return false;
	}
	
	/**
	 * Deletes the entity at base + url + "/" + its id with a Bearer token and no body. It returns
	 * true only on 200. A 401 starts the login screen and then throws. Any other code throws with
	 * the server message.
	 */
	public <T extends Entity> boolean delete(String url, T entity, String token) throws Exception {
		
		Log.d("ralsatiaApp", App.webServices + url );

		// For example, url "/api/items" with id 5 gives App.webServices + "/api/items/5". A null
		// id would be appended as the text "null".
		URL urlServer = new URL(App.webServices + url + "/"+entity.getId());
		HttpsURLConnection conn = null;
		
		try {
			conn = (HttpsURLConnection)urlServer.openConnection();
			applySecurity(conn, token);
			
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setRequestMethod("DELETE");
			conn.disconnect();
			
			// response sends the DELETE through getResponseCode and reads the reply.
			Response r = response(conn);
			
			// Only 200 counts as success here, so 202 or 204 replies throw.
			if (r.getCode() != HttpsURLConnection.HTTP_OK) {
				if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED)
					App.runLoginActivity(context);
				
				Log.e("ralsatiaApp", "Error GET : " + r.getCode());
				throw new Exception(r.getMessage());
			}
			return true;
		} catch (IllegalStateException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			// Any other exception, including the one thrown for a non-200 status, is logged with
			// its stack trace and rethrown unchanged.
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw e;
		}
	}
	
	/**
	 * Like the entity overload, but the caller's url already names the resource, so nothing is
	 * appended to it.
	 */
	public boolean delete(String url, String token) throws Exception {
		
		URL urlServer = new URL(App.webServices + url );
		
		HttpsURLConnection conn = null;
		Log.d("ralsatiaApp", App.webServices + url  );
		try {
			conn = (HttpsURLConnection)urlServer.openConnection();
			applySecurity(conn, token);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setRequestMethod("DELETE");
			conn.disconnect();
			
			Response r = response(conn);
			
			if (r.getCode() != HttpsURLConnection.HTTP_OK) {
				if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED)
					App.runLoginActivity(context);
				
				Log.d("ralsatiaApp", "Error DELETE : " + r.getCode());
				throw new Exception(r.getMessage());
			}
			return true;
		} catch (IllegalStateException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw e;
		}
	}	

	/**
	 * Sends DELETE with the entity serialized as a JSON body, using the token variant of
	 * prepareConnection. It returns true only on 200, and 401 starts the login screen before
	 * throwing. The finally block always disconnects.
	 */
	public <T extends Entity> boolean delete2(String url, T entity, String token) throws Exception {
		
		Log.d("ralsatiaApp", App.webServices + url );
		
		URL urlServer = new URL(App.webServices + url );
		HttpsURLConnection conn = (HttpsURLConnection) urlServer.openConnection();
		
		try {			
			// Serialization uses the shared gson, so any date fields follow the pattern set in
			// initGson.
			String body = gson.toJson(entity);
			Log.d("ralsatiaApp", body);

			prepareConnection(conn, token);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("DELETE");
			
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			// getBytes with no argument uses the platform default charset, which is UTF-8 on
			// Android. The put methods name UTF-8 explicitly instead.
			wr.write(body.getBytes());
			wr.flush();
			
			Response r = response(conn);
			
			if (r.getCode() != HttpsURLConnection.HTTP_OK) {
				if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED)
					App.runLoginActivity(context);
				
				throw new Exception(r.getMessage());
			}
			return true;
		} catch (IllegalStateException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw e;
		} finally {
			// conn is opened before the try, so it is non-null here and the connection is released
			// on every path.
			conn.disconnect();
		}
	}

    /**
     * Downloads from an absolute URL; App.webServices is not prepended and no Authorization header
     * is sent. On 200 it writes the body to destination and returns true. On 404 it returns true
     * without creating the file unless throwNotFound is set, in which case it throws. Any other
     * code throws a message with the URL, code and reason phrase.
     */
    public boolean download(String url, File destination, boolean throwNotFound) throws Exception {
        URL urlServer = new URL(url);

        Log.d("ralsatiaApp", url);

        HttpsURLConnection httpsURLConnection = (HttpsURLConnection)urlServer.openConnection();
        InputStream input = null;
        FileOutputStream outputStream = null;
        try {
            // Longer 60-second timeouts than the 25 seconds used for JSON calls. Redirects are
            // followed for this connection, so a redirected file still arrives with a final 200.
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setConnectTimeout(60000);
            httpsURLConnection.setReadTimeout(60000);
            httpsURLConnection.setInstanceFollowRedirects(true);

            // getResponseCode sends the GET here. The later calls in the else branch reuse the
            // cached code.
            if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                int contentLength = httpsURLConnection.getContentLength();
                input = httpsURLConnection.getInputStream();
                outputStream = new FileOutputStream(destination);
                // Copies in chunks of up to 1 MiB. The loop stops when read returns -1 at the end
                // of the stream.
                byte[] buffer = new byte[1024 * 1024];

                int total = 0;
                int read = 0;
                while ((read = input.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                    total += read;

                    // Progress is total over Content-Length as a percentage. For example, 524288
                    // bytes of 1048576 logs 50.0%. The float cast avoids integer division, which
                    // would log 0 until the end.
                    Log.d("ralsatiaApp", (float) total / contentLength * 100f + "%");
                }
                outputStream.close();
                input.close();

                return true;
            } else {
                // A 404 is treated as "nothing to fetch" and reported as success by default.
                // Callers that need the file must pass throwNotFound as true.
                if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_NOT_FOUND) {
                    if (throwNotFound) {
                        throw new Exception(String.format("Error->GET Metodo: %s, Code: %s, Mensaje: %s", url,
                                httpsURLConnection.getResponseCode(), httpsURLConnection.getResponseMessage()));
                    }
                    return true;
                }

                throw new Exception(String.format("Error->GET Metodo: %s, Code: %s, Mensaje: %s", url,
                        httpsURLConnection.getResponseCode(), httpsURLConnection.getResponseMessage()));
            }
        } catch (Exception e) {
            Log.e("ralsatiaApp", e.getMessage(), e);
            throw e;
        } finally {
            // Closing the streams again after the success path is harmless. On the failure paths
            // this is where they get released.
            httpsURLConnection.disconnect();
            if (input != null) {
                input.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

	/**
	 * GET with no explicit method, which is HttpURLConnection's default. A 200 or 201 body is
	 * parsed with gson into typeOfT. The caller must pass a Type matching the T it expects,
	 * because the cast is unchecked.
	 */
	public <T extends Entity> T get(String url, Type typeOfT, String token) throws Exception {
		
		Log.d("ralsatiaApp", App.webServices + url  );

		URL urlServer = new URL(App.webServices + url);
		HttpsURLConnection conn = null;

		try {
			conn = (HttpsURLConnection)urlServer.openConnection();
			prepareConnection(conn, token);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.disconnect();
			
			// The request is sent inside response when it asks for the status code.
			Response r = response(conn);
			
			// 201 is accepted along with 200 for a GET, matching the other getters.
			if (r.getCode() == HttpsURLConnection.HTTP_OK || r.getCode() == HttpsURLConnection.HTTP_CREATED) {
				return gson.fromJson(r.getMessage(), typeOfT);
			} else {
				// A 401 starts the login screen but still throws afterwards, so callers always see
				// an exception for it.
				if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
					Log.d("ralsatiaApp", String.format("Error->GET Metodo: %s, Code: %s, Mensaje: %s", url, r.getCode(), r.getMessage()));
					App.runLoginActivity(context);

				}
				Log.e("ralsatiaApp", String.format("Error->GET Metodo: %s, Code: %s, Mensaje: %s", url, r.getCode(), r.getMessage()));
				throw new Exception(r.getMessage());
			}
		} catch (IllegalStateException e) {
			// These three causes reach callers only as "Error de conexión"; the original is kept
			// in the log only.
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw e;
		}		
	}
	
	/**
	 * Same request and status rules as the typed get, but it returns the raw body text, so parsing
	 * is left to the caller.
	 */
	public String get(String url, String token) throws Exception {
		
		Log.d("ralsatiaApp", App.webServices + url  );

		URL urlServer = new URL(App.webServices + url);
		HttpsURLConnection conn = null;

		try {
			conn = (HttpsURLConnection)urlServer.openConnection();
			prepareConnection(conn, token);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.disconnect();
			
			Response r = response(conn);
			
			if (r.getCode() == HttpsURLConnection.HTTP_OK || r.getCode() == HttpsURLConnection.HTTP_CREATED) {
				// The body comes back without line breaks, because response joins the lines with
				// nothing between them.
				return r.getMessage();
			} else {
				Log.e("ralsatiaApp", String.format("Error->GET Metodo: %s, Code: %s, Mensaje: %s", url, r.getCode(), r.getMessage()));
				if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
					Log.d("ralsatiaApp", String.format("Error->GET Metodo: %s, Code: %s, Mensaje: %s", url, r.getCode(), r.getMessage()));
					App.runLoginActivity(context);
				}
				throw new Exception(r.getMessage());
			}
		} catch (IllegalStateException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw e;
		}		
	}

	/**
	 * GET that parses a list. typeOfT must describe the whole list type, for example one obtained
	 * from Gson's TypeToken for List of the entity. A 404 returns an empty ArrayList instead of
	 * throwing, so callers can treat "no records" as an empty result.
	 */
	public <T extends Entity> List<T> getList(String url, Type typeOfT, String token) throws Exception {
		
		// The URL goes to standard output here rather than through Log.
		System.out.println(App.webServices + url  );

		URL urlServer = new URL(App.webServices + url  );
		HttpsURLConnection conn = null;
		
		try {				
			conn = (HttpsURLConnection)urlServer.openConnection();
			prepareConnection(conn, token);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			
			Response r = response(conn);
			
			if (r.getCode() == HttpsURLConnection.HTTP_OK || r.getCode() == HttpsURLConnection.HTTP_CREATED) {
				// An empty body makes gson return null rather than a list, so callers may still
				// receive null on 200.
				return gson.fromJson(r.getMessage(), typeOfT);
			} else if (r.getCode() == HttpsURLConnection.HTTP_NOT_FOUND) {
				// A new mutable list is created on each call, so callers may add to it.
				return new ArrayList<T>();
			} else {
                Log.e("ralsatiaApp", String.format("Error->GET Metodo: %s, Code: %s, Mensaje: %s", url, r.getCode(), r.getMessage()));
                if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    Log.d("ralsatiaApp", String.format("Error->GET Metodo: %s, Code: %s, Mensaje: %s", url, r.getCode(), r.getMessage()));
                    App.runLoginActivity(context);
                }
				throw new Exception(r.getMessage());
			}
		} catch (IllegalStateException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw e;
		} finally {
			// Always releases the connection, including after the early returns above.
			conn.disconnect();
		}		
	}

	/**
	 * Like the typed get but returns Object, and only 200 counts as success, so 201 throws here.
	 * The caller casts the result to the type described by typeOfT.
	 */
	public Object getObject(String url, Type typeOfT, String token) throws Exception {
		
		Log.d("ralsatiaApp", App.webServices + url  );

		URL urlServer = new URL(App.webServices + url);
		HttpsURLConnection conn = null;

		try {
			conn = (HttpsURLConnection)urlServer.openConnection();
			prepareConnection(conn, token);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.disconnect();
			
			Response r = response(conn);
			
			// Unlike get and getList, 201 is not accepted here.
			if (r.getCode() == HttpsURLConnection.HTTP_OK) {
                return gson.fromJson(r.getMessage(), typeOfT);
			} else {
                if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    Log.d("ralsatiaApp", String.format("Error->GET Metodo: %s, Code: %s, Mensaje: %s", url, r.getCode(), r.getMessage()));
                    App.runLoginActivity(context);
                }
				throw new Exception(r.getMessage());
			}
		} catch (IllegalStateException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw e;
		}		
	}
	
	/**
	 * Returns the value taken in the constructor, not a fresh check. Call checkWifi for a current
	 * Wi-Fi state.
	 */
	public boolean isConnected() {
		return hasConnection;
	}

    /**
     * POSTs the entity as JSON with a Bearer token and parses a 200 or 201 body into typeOfT. A
     * 401 starts the login screen. All failures throw, with the server message or the generic
     * connection message.
     */
    public <T extends Entity> T post(String url, Entity entity, Type typeOfT, String token) throws Exception {

        Log.d("ralsatiaApp", App.webServices + url  );
        URL urlServer = new URL(App.webServices + url);

        HttpsURLConnection conn = (HttpsURLConnection) urlServer.openConnection();
        try {
            // The body is logged in full at debug level, so entities sent through this method
            // should not carry secrets.
            String body = gson.toJson(entity);
            Log.d("ralsatiaApp", body);

            prepareConnection(conn, token);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.setRequestMethod("POST");

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(body.getBytes());
            wr.flush();

            Response r = response(conn);

            if (r.getCode() == HttpsURLConnection.HTTP_OK || r.getCode() == HttpsURLConnection.HTTP_CREATED) {
                // The returned object comes from the response body, not from the entity that was
                // sent.
                return gson.fromJson(r.getMessage(), typeOfT);
            } else {
                if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    Log.d("ralsatiaApp", String.format("Error->GET Metodo: %s, Code: %s, Mensaje: %s", url, r.getCode(), r.getMessage()));
                    App.runLoginActivity(context);

                }
                Log.e("ralsatiaApp", String.format("Error->POST Metodo: %s, Code: %s, Mensaje: %s", url, r.getCode(), r.getMessage()));
                throw new Exception(r.getMessage());
            }

        } catch (IllegalStateException e) {
            Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
            throw new Exception("Error de conexión");
        } catch (ParseException e) {
            Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
            throw new Exception("Error de conexión");
        } catch (JsonSyntaxException e) {
            Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
            throw new Exception("Error de conexión");
        } catch (Exception e) {
            Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
            throw e;
        }

    }

	/**
	 * POSTs the entity and returns the new id only for 201. The id is the locationId that response
	 * took from the Location header's last path segment or, failing that, from the body. For
	 * example, a Location of .../api/orders/42 returns 42. 200 is not accepted here.
	 */
	public <T extends Entity> Long post(String url, T entity, String token) throws Exception {

		Log.d("ralsatiaApp", App.webServices + url  );
		URL urlServer = new URL(App.webServices + url);
		
		HttpsURLConnection conn = (HttpsURLConnection) urlServer.openConnection();
		try {
			String body = gson.toJson(entity);
			Log.d("ralsatiaApp", body);

			prepareConnection(conn, token);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(body.getBytes());
			wr.flush();
			
			Response r = response(conn);
			
			// If neither the header nor the body gave a number, this returns whatever Response
			// holds for an unset id.
			if (r.getCode() == HttpsURLConnection.HTTP_CREATED) {
				return r.getLocationId();
			} else {
				Log.e("ralsatiaApp", String.format("Error->POST Metodo: %s, Code: %s, Mensaje: %s", url, r.getCode(), r.getMessage()));
				if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED)
					App.runLoginActivity(context);
				throw new Exception(r.getMessage());	
			}
			
		} catch (IllegalStateException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw e;
		}

	}

	/**
	 * Uploads a file with POST to base + "/api/files" and returns the new file id taken from the
	 * Location header. For example, url .../api/files with Location .../api/files/abc leaves
	 * "/abc" after removing the url, and "abc" after removing slashes.
	 */
	public String post(File file) throws MalformedURLException {

		URL url = new URL(App.webServices + "/api/files");
		Response response = upload(file, url, "POST");

		// Relies on upload having accepted 201 or 202, and on the server sending a Location
		// header.
		String mongoDBId = response.getLocation();
		mongoDBId = mongoDBId.replace(response.getUrl(), "");
		mongoDBId = mongoDBId.replace("/", "");

		return mongoDBId;
	}

	/**
	 * POST with no body and no JSON headers, only the Bearer token. It returns true only on 200,
	 * and a 401 starts the login screen before throwing.
	 */
	public boolean post(String url, final String token) throws Exception {

		URL urlServer = new URL(App.webServices + url);
		Log.d("ralsatiaApp", App.webServices + url  );
		HttpsURLConnection conn = null;
		try {
			conn = (HttpsURLConnection) urlServer.openConnection();
			// The token overload of applySecurity is used directly, so no timeouts are set and the
			// connection defaults apply.
			applySecurity(conn, token);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			conn.disconnect();

			Response r = response(conn);

			// Only 200 counts as success, so 201 or 204 throws.
			if (r.getCode() == HttpsURLConnection.HTTP_OK)
				return true;
			else {
				if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED)
					App.runLoginActivity(context);

				Log.d("ralsatiaApp", "Error POST : " + r.getCode());
				throw new Exception(r.getMessage());
			}
		} catch (IllegalStateException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw e;
		}
	}

	/**
	 * POSTs any object as JSON and returns true only on 200. A 500 throws the server's message. A
	 * 401 starts the login screen and then throws a fixed user-facing message, and every other
	 * code throws that same message. Unlike most methods here, a single catch logs and rethrows
	 * everything unchanged.
	 */
	public <T> boolean postBoolean(String url, T entity, String token) throws Exception
	{
		URL urlServer = new URL(App.webServices + url);
		HttpsURLConnection conn = null;		
		try {			
			conn = (HttpsURLConnection) urlServer.openConnection();

			// Serialization happens after openConnection but before any header is set. A
			// serialization failure therefore only leaves an unconnected connection for finally to
			// release.
			String body = gson.toJson(entity);
			Log.d("ralsatiaApp", body);

			prepareConnection(conn, token);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");
			
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(body.getBytes());
			wr.flush();
			
			Response r = response(conn);

			if (r.getCode() == HttpsURLConnection.HTTP_OK) {
				return true;
			} else {
                // Only a 500 passes the server's own text to the caller; other failures get the
                // generic message below.
                if (r.getCode() == HttpsURLConnection.HTTP_INTERNAL_ERROR) {
                    throw new Exception(r.getMessage());

                }
                if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED)
					App.runLoginActivity(context);
				// This fixed message replaces the server text for every non-200, non-500 code,
				// including 401.
				throw new Exception("Ups... ha ocurrido algo inesperado, por favor intente nuevamente.");
			}	
			
		} catch (Exception e) {
			// Only the message is logged, without the stack trace, before the exception is
			// rethrown.
			Log.e("ralsatiaApp", e.getMessage());
			throw e;
		} finally{
			if(conn != null){
				conn.disconnect();
			}
		}
	}

	/**
	 * Same flow as the generic overload, but takes the entity as a String, which gson.toJson then turns
	 * into the body.
	 */
	public <T> boolean postBoolean(String url, String entity, String token) throws Exception
	{
		URL urlServer = new URL(App.webServices + url);
		HttpsURLConnection conn = null;
		try {			
			conn = (HttpsURLConnection) urlServer.openConnection();

			// gson.toJson on a String produces a quoted JSON string literal, so abc is sent as
			// "abc" with the quotes, and any quotes inside it are escaped.
			String body = gson.toJson(entity);
			Log.d("ralsatiaApp", body);

			prepareConnection(conn, token);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(body.getBytes());
			wr.flush();

			Response r = response(conn);

			if (r.getCode() == HttpsURLConnection.HTTP_OK) {
				return true;
			} else {
				if (r.getCode() == HttpsURLConnection.HTTP_INTERNAL_ERROR) {
					throw new Exception(r.getMessage());

				}
				if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED)
					App.runLoginActivity(context);
				throw new Exception("Ups... ha ocurrido algo inesperado, por favor intente nuevamente.");
			}

		} catch (Exception e) {
			Log.e("ralsatiaApp", e.getMessage());
			throw e;
		} finally{
			if(conn != null){
				conn.disconnect();
			}
		}
	}
	
	/**
	 * POSTs the entity and parses a 200 or 201 body into typeOfT, returning null on 404. A 500
	 * rethrows the server's message. Every other failure, 401 included, becomes "Error de
	 * conexión" without starting the login screen.
	 */
	public <T extends Entity> T postObject2(String url, Entity entity, Type typeOfT, String token) throws Exception {
		
		Log.d("ralsatiaApp", App.webServices + url  );
		URL urlServer = new URL(App.webServices + url  );
		// Set only for a 500 status, so the final catch can tell the server's own error apart from
		// every other failure.
		Boolean isInternal = false;
		
		HttpsURLConnection conn = (HttpsURLConnection) urlServer.openConnection();
		
		try {
			
			// The body is not logged: a login carries the password.
			String body = gson.toJson(entity);				

			prepareConnection(conn, token);
				
			conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.setRequestMethod("POST");

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(body.getBytes());
			wr.flush();
			
			Response r = response(conn);
			
			if (r.getCode() == HttpsURLConnection.HTTP_CREATED || r.getCode() == HttpsURLConnection.HTTP_OK) {
				// 201 and 200 are both accepted, and the returned object is parsed from the body.
				return gson.fromJson(r.getMessage(), typeOfT);
			} else {
				if (r.getCode() == HttpsURLConnection.HTTP_NOT_FOUND) {					
					// null here means the server answered 404, so callers must check for it.
					return null;
				} else if (r.getCode() == HttpsURLConnection.HTTP_INTERNAL_ERROR)
					isInternal = true;
				
				// This exception lands in the last catch, where isInternal decides whether its
				// message survives.
				throw new Exception(r.getMessage());	
			}
			
		} catch (IllegalStateException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			// Non-500 failures are replaced by the generic message without being logged.
			if(isInternal){
				Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
				throw e;
			}
			else
				throw new Exception("Error de conexión");
		} finally {
			conn.disconnect();
		}
	}	
	
	/**
	 * POSTs a raw String as a JSON string literal and parses a 200 or 201 body as a list. typeOfT
	 * must describe the list type. A 404 returns null, not an empty list as getList does, and a
	 * 401 starts the login screen before throwing.
	 */
	public <T extends Entity> List<T> postObject3(String url, String entity, Type typeOfT, String token) throws Exception {
		
		Log.d("ralsatiaApp", App.webServices + url  );
		URL urlServer = new URL(App.webServices + url  );
		
		HttpsURLConnection conn = (HttpsURLConnection) urlServer.openConnection();
		
		try {
			
			// The String is quoted by gson, for example abc becomes "abc", so the server receives
			// a JSON string and not raw JSON.
			String body = gson.toJson(entity);				
			Log.d("ralsatiaApp", body);

			prepareConnection(conn, token);
				
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(body.getBytes());
			wr.flush();
			
			Response r = response(conn);
			
			if (r.getCode() == HttpsURLConnection.HTTP_CREATED || r.getCode() == HttpsURLConnection.HTTP_OK) {
				return gson.fromJson(r.getMessage(), typeOfT);
			} else {
				if (r.getCode() == HttpsURLConnection.HTTP_NOT_FOUND) {					
					// Callers must check for null here; this method does not return an empty list
					// for 404.
					return null;
				} else  if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    App.runLoginActivity(context);
                }
				
				throw new Exception(r.getMessage());	
			}
			
		} catch (IllegalStateException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw e;
		} finally {
			conn.disconnect();
		}
	}	

    /**
     * Same as postObject3 but parses a single object. A 404 returns null, and a 401 starts the
     * login screen before throwing.
     */
    public <T extends Entity> T postObject4(String url, String entity, Type typeOfT, String token) throws Exception {

        Log.d("ralsatiaApp", App.webServices + url  );
        URL urlServer = new URL(App.webServices + url  );

        HttpsURLConnection conn = (HttpsURLConnection) urlServer.openConnection();

        try {

            String body = gson.toJson(entity);
            Log.d("ralsatiaApp", body);

            prepareConnection(conn, token);

            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.setRequestMethod("POST");

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(body.getBytes());
            wr.flush();

            Response r = response(conn);

            if (r.getCode() == HttpsURLConnection.HTTP_CREATED || r.getCode() == HttpsURLConnection.HTTP_OK) {
                return gson.fromJson(r.getMessage(), typeOfT);
            } else {
                if (r.getCode() == HttpsURLConnection.HTTP_NOT_FOUND) {
                    // null signals a 404 reply, not an empty body.
                    return null;
                } else  if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    App.runLoginActivity(context);
                }

                throw new Exception(r.getMessage());
            }

        } catch (IllegalStateException e) {
            Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
            throw new Exception("Error de conexión");
        } catch (ParseException e) {
            Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
            throw new Exception("Error de conexión");
        } catch (JsonSyntaxException e) {
            Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
            throw new Exception("Error de conexión");
        } catch (Exception e) {
            Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
            throw e;
        } finally {
            conn.disconnect();
        }
    }


	
	/**
	 * POSTs the entity and returns the raw response body only on 201, so 200 throws. A 401 starts
	 * the login screen. A 500 rethrows the server message, and any other failure becomes "Error de
	 * conexión". No finally block is present, so this method does not call disconnect.
	 */
	public <T extends Entity> String postToString(String url, T entity, String token) throws Exception {
			
		Log.d("ralsatiaApp", App.webServices + url  );
		Log.i("ralsatiaApp", App.webServices + url  );
		Log.e("ralsatiaApp", App.webServices + url  );
		URL urlServer = new URL(App.webServices + url);
		
		HttpsURLConnection conn = (HttpsURLConnection) urlServer.openConnection();
		// Marks a 500 reply so the last catch keeps the server's message for that case only.
		Boolean isInternal = false;
		try {
			
			// The body is not logged: a client sent here carries its password.
			String body = gson.toJson(entity);
			

			prepareConnection(conn, token);
			
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(body.getBytes());
			wr.flush();
			
			Response r = response(conn);
			
			// The body is returned as read, with line breaks removed by response.
			if (r.getCode() == HttpsURLConnection.HTTP_CREATED) {				
				return r.getMessage();

			} else {
				
				if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED)
					App.runLoginActivity(context);
				
				Log.e("ralsatiaApp", String.format("Error->POST Metodo: %s, Code: %s, Mensaje: %s", url, r.getCode(), r.getMessage()));
				// 401 is not flagged, so after starting login it still ends as "Error de
				// conexión".
				if (r.getCode() == HttpsURLConnection.HTTP_INTERNAL_ERROR)
					isInternal = true;
				throw new Exception(r.getMessage());	
			}
			
		} catch (IllegalStateException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			// Only a 500 is logged and rethrown as it is. Every other exception is replaced
			// without a log entry.
			if(isInternal){
				Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
				throw e;
			}
			else
				throw new Exception("Error de conexión");
		}
		
	}
	/**
	 * POSTs an email address as a JSON string and returns the server's boolean answer on 200. Any
	 * other code throws a message that includes the url, the code and the server text. A 401
	 * starts the login screen first.
	 */
	public boolean postValidateEmail(String url, String email, String token) throws Exception {

		URL urlServer = new URL(App.webServices + url );
		Log.d("ralsatiaApp", App.webServices + url  );

		HttpsURLConnection conn = (HttpsURLConnection) urlServer.openConnection();

		try {

			System.out.println(email);
			Log.d("ralsatiaApp", email);
			// The address is sent as a quoted JSON string literal, for example "user" becomes
			// "\"user\"", and it is logged both before and after quoting.
			String body = gson.toJson(email);
			Log.d("ralsatiaApp", body);

			prepareConnection(conn, token);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(body.getBytes());
			wr.flush();

			Response r = response(conn);

			if (r.getCode() == HttpsURLConnection.HTTP_OK) {
				// The body must be a JSON boolean such as true or false. The Boolean gson returns
				// is unboxed to the primitive return type.
				return gson.fromJson(r.getMessage(),Boolean.class);
			} else {
				if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED)
					App.runLoginActivity(context);

				// This exception is caught by the last catch below and rethrown with its message
				// unchanged.
				throw new Exception(String.format("Error->POST Metodo: %s, Code: %s, Mensaje: %s", url, r.getCode(), r.getMessage()));

			}

		} catch (IllegalStateException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (ParseException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (JsonSyntaxException e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw new Exception("Error de conexión");
		} catch (Exception e) {
			Log.e("ralsatiaApp", String.valueOf(e.getMessage()), e);
			throw e;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * PUTs the entity as UTF-8 JSON and returns locationId only for 202, so 200 and 204 throw
	 * "Error PUT : " plus the code. A 401 starts the login screen first. Every exception is logged
	 * by message and rethrown unchanged.
	 */
	public <T extends Entity> Long put(String url, T entity, String token) throws Exception {

		Log.d("ralsatiaApp", App.webServices + url  );
		URL urlServer = new URL(App.webServices + url  );
		HttpsURLConnection conn = (HttpsURLConnection) urlServer.openConnection();
		
		try {
			String body = gson.toJson(entity);

			prepareConnection(conn, token);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("PUT");
			
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			// The charset is named explicitly here, unlike the POST methods, which use the
			// platform default.
			wr.write(body.getBytes("UTF-8"));
			wr.flush();
			
			Response r = response(conn);
			
			// The id comes from the Location header's last segment or from a numeric body, as
			// derived in response.
			if (r.getCode() == HttpsURLConnection.HTTP_ACCEPTED) {
				return r.getLocationId();
			} else {
				if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED)
					App.runLoginActivity(context);
				
				// The server's message is dropped here; only the status code reaches the caller.
				throw new Exception("Error PUT : " + r.getCode());
			}
		} catch (Exception e) {
			Log.e("ralsatiaApp", e.getMessage());
			throw e;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Replaces the file stored under mongoDBId with a multipart PUT and returns the id from the
	 * reply's Location header. For example, a Location of .../api/files/abc with request url
	 * .../api/files/abc leaves an empty string after the url is removed. If the header names a
	 * different path, the leftover part with slashes removed is returned instead.
	 */
	public String put(File file, String mongoDBId) throws MalformedURLException {
		// The id is appended as given, without URL encoding.
		URL url = new URL(App.webServices + "/api/files/" + mongoDBId);
		Response response = upload(file, url, "PUT");
		// The parameter is reused for the result, so the id passed in is not what is returned.
		mongoDBId = response.getLocation();
		mongoDBId = mongoDBId.replace(response.getUrl(), "");
		mongoDBId = mongoDBId.replace("/", "");
		return mongoDBId;
	}
	
	/**
	 * Same PUT flow as put, but returns the raw response body on 202 instead of an id. A 401
	 * starts the login screen, and any other code throws "Error PUT : " plus the code.
	 */
	public <T extends Entity> String putToString(String url, T entity, String token) throws Exception {
		Log.d("ralsatiaApp", App.webServices + url  );
		URL urlServer = new URL(App.webServices + url  );
		HttpsURLConnection conn = (HttpsURLConnection) urlServer.openConnection();
		
		try {
			String body = gson.toJson(entity);

			prepareConnection(conn, token);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("PUT");
			
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(body.getBytes("UTF-8"));
			wr.flush();
			
			Response r = response(conn);
			
			if (r.getCode() == HttpsURLConnection.HTTP_ACCEPTED) {
				// Only 202 is success, so a 200 reply with a body still throws.
				return r.getMessage();
			} else {
				if (r.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED)
					App.runLoginActivity(context);
				
				// As in put, only the status code reaches the caller, not the server's message.
				throw new Exception("Error PUT : " + r.getCode());
			}
		} catch (Exception e) {
			Log.e("ralsatiaApp", e.getMessage());
			throw e;
		} finally {
			conn.disconnect();
		}

	}
}
