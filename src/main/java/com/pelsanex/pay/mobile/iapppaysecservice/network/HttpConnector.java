/*
 * Sends a POST request to the payment server and wraps the reply and its Body-Sign header in an
 * HttpPackage. sendRequest picks the transport from isProxyNeeded: through a proxy it posts JSON
 * with the Apache HttpClient in postJson, otherwise it opens an HttpURLConnection with
 * openPostConnection and reads it with getResponseStream and readStream. Each transport leaves its
 * handle in the httpResponse or connection field, and sendRequest reads the signature header from
 * that field after parsing the body, so one instance serves one request at a time. Most failures
 * end in a null return rather than an exception.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Constants2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpConnector {

	private static final String TAG = "HttpConnectWrapper";

	/**
	 * Per-request state: sendRequest overwrites connection and response on each call, and
	 * getContentType and getContentLength read whatever connection the last request left.
	 */
	private HttpURLConnection connection = null;
	private InputStream inputStream = null;
	private HttpPackage response = null;

	private Context mContext;

	/**
	 * postJson sets these and sendRequest later reads the Body-Sign header from httpResponse, so
	 * they describe the most recent proxied request.
	 */
	private HttpClient httpClient = null;
	private HttpPost httpPost = null;
	private HttpResponse httpResponse = null;
	private static final String URL = "http://payserver.example:5988/";

	public HttpConnector(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns an error package holding only the body when the parsed CommandID is 0x8000, a signed
	 * package otherwise, and null when a step throws.
	 */
	public HttpPackage sendRequest(String url, String postString,
			Hashtable<String, String> requestProperty , final int commandId) throws IOException {
		UrlRecorder.record(url);
		boolean isWap = false;
		try {
			// True only when not on Wi-Fi and Android reports a default proxy host.
			isWap = isProxyNeeded();
			String resString = null;
			if (isWap) {
				resString = postJson(url, postString, requestProperty);
			} else {
				try {
					connection = openPostConnection(url, requestProperty,
							postString.getBytes("UTF-8"));
					// Throws IOException for any status other than 200 or 302, which the catch
					// below turns into a null result.
					InputStream inputStream = getResponseStream(connection);
					if (connection == null) {
						return null;
					}

					resString = readStream(inputStream);
				} catch (Exception ex) {
					return null;
				}
			}
			System.out.println("\n========================");
			System.out.println("url = " + url);

			BaseResponse baseResponse = new BaseResponse();
			baseResponse.parseJson(resString);

			// Checked before the signature header is read, so this reply needs no Body-Sign header
			// and its package keeps a null bodySign.
			if (baseResponse.CommandID == 0x00008000) {
				HttpPackage errorPackage = new HttpPackage(resString);
				errorPackage.setCommandID(0x00008000);
				return errorPackage;
			}

			String headProperty;
			if (isWap) {
				// If the proxied reply has no Body-Sign, getHeaders returns an empty array and
				// indexing it throws into the outer catch; the plain path instead gets null from
				// getHeaderField.
				headProperty = httpResponse.getHeaders("Body-Sign")[0]
						.getValue();
			} else {
				headProperty = connection.getHeaderField("Body-Sign");
			}

			response = new HttpPackage(headProperty, resString);

		} catch (Exception ex) {
			// Any failure discards the partial result and drops the connection so it is not left
			// in the field.
			response = null;
			try {
				if (connection != null) connection.disconnect(); // 关闭链接
			} catch (Exception e) {
			} finally {
				if (connection != null) connection.disconnect();
				connection = null;
			}
		}
		return response;
	}

	/**
	 * Posts inString as a UTF-8 JSON entity and returns the body only for status 200; other
	 * statuses give null, and any exception is rethrown unchecked for sendRequest to map to null.
	 */
	private String postJson(String url, String inString,
			Hashtable<String, String> requestHeader) {
		String str = null;
		httpPost = new HttpPost(url);
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter("charset", "UTF-8");
		HttpConnectionParams.setConnectionTimeout(httpParams, Constants2.CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, Constants2.READ_TIMEOUT);
		httpClient = new DefaultHttpClient(httpParams);
		try {

			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("charset", "UTF-8");
			StringEntity stringEntity;

			stringEntity = new StringEntity(inString.toString(), "UTF-8");
			httpPost.setEntity(stringEntity);

			if (requestHeader != null) {
				Enumeration<String> perpertyKeys = requestHeader.keys();

				while (perpertyKeys.hasMoreElements()) {
					String key = perpertyKeys.nextElement();
					String value = requestHeader.get(key);
					// Each entry's key is ignored and its value is set as Body-Sign; setHeader
					// replaces, so with several entries only the last enumerated value is sent.
					httpPost.setHeader("Body-Sign", value);
				}
			}

			httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				str = EntityUtils.toString(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return str;
	}

	public String getContentType() {
		String contentType = null;
		if (connection != null) {
			contentType = connection.getContentType();
		}
		return contentType;
	}

	/**
	 * On failure the inputStream field is closed and cleared before the IOException is rethrown.
	 */
	public InputStream getResponseStream(HttpURLConnection httpConn)
			throws IOException {
		try {
			int code = httpConn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK
					|| code == HttpURLConnection.HTTP_MOVED_TEMP) {
				inputStream = httpConn.getInputStream();
			} else {
				throw new IOException(
						"connecting to the server error occurs,response code = "
								+ code);
			}
		} catch (IOException e) {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				inputStream = null;
			} catch (Exception ee) {
			}
			throw e;
		}
		return inputStream;
	}

	/**
	 * Joins the lines with their terminators removed, so "a\nb" comes back as "ab"; decodes with
	 * the platform default charset and returns null for a null stream or a read error.
	 */
	public static String readStream(InputStream tInputStream) {
		BufferedReader tBufferedReader;
		StringBuffer tStringBuffer;
		String sTempOneLine;
		try {
			if (tInputStream != null) {
				tBufferedReader = new BufferedReader(new InputStreamReader(
						tInputStream));
				tStringBuffer = new StringBuffer();
				sTempOneLine = new String("");
				while (true) {
					sTempOneLine = tBufferedReader.readLine();
					if (sTempOneLine == null)
						break;
					tStringBuffer.append(sTempOneLine);
				}
				return tStringBuffer.toString();
			}
		} catch (Exception ee) {
		}
		return null;
	}

	/**
	 * Parses the last plain connection's Content-Length, e.g. "128" gives 128; no connection or a
	 * missing or empty header gives 0.
	 */
	public int getContentLength() {
		int contentLength = 0;
		if (connection != null) {
			String length = connection.getHeaderField("Content-Length");
			if (length != null && !"".equals(length)) {
				contentLength = Integer.parseInt(length);
			}
		}
		return contentLength;
	}

	/**
	 * A non-empty urls argument replaces url with its first element. Exceptions are swallowed, so
	 * the result can be null when the URL cannot be opened, or a connection whose body was not
	 * fully written.
	 */
	private HttpURLConnection openPostConnection(String url,
			Hashtable<String, String> requestHeader, byte[] postdata,
			String... urls) {
		HttpURLConnection conn = null;
		OutputStream dos = null;
		if (null != urls && urls.length > 0) {
			url = urls[0];
		}
		try {
			if (isProxyNeeded()) {
				Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						android.net.Proxy.getDefaultHost(), android.net.Proxy
								.getDefaultPort()));
				URL requestURL = new URL(url);
				conn = (HttpURLConnection) requestURL.openConnection(p);
			} else {
				URL requestURL = new URL(url);
				conn = (HttpURLConnection) requestURL.openConnection();
			}
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setConnectTimeout(Constants2.CONNECT_TIMEOUT);
			conn.setReadTimeout(Constants2.READ_TIMEOUT);

			if (requestHeader != null) {
				Enumeration<String> perpertyKeys = requestHeader.keys();

				while (perpertyKeys.hasMoreElements()) {
					String key = perpertyKeys.nextElement();
					String value = requestHeader.get(key);
					conn.setRequestProperty("Body-Sign", value);
				}
			}

			if (postdata != null) {
				// Set before getOutputStream, because request properties cannot change once the
				// stream is opened.
				conn.setRequestProperty("Content-Length",
						Integer.toString(postdata.length));
				dos = conn.getOutputStream();
				dos.write(postdata, 0, postdata.length);
			}
		} catch (Exception ex) {
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ioe) {
				}
			}
		}
		return conn;
	}

	/**
	 * With no active network or a non-Wi-Fi one, a proxy is used when Android reports a default
	 * proxy host; Wi-Fi returns false.
	 */
	private boolean isProxyNeeded() {
		boolean useProxy = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			useProxy = null != proxyHost;
		} else {
			int nType = networkInfo.getType();
			if (nType != ConnectivityManager.TYPE_WIFI) {
				String proxyHost = android.net.Proxy.getDefaultHost();
				useProxy = null != proxyHost;
			}
		}

		return useProxy;
	}
}
