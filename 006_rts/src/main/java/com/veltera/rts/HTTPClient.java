/*
 * Sends HTTP GET and POST requests over HttpURLConnection and keeps the last response so the
 * caller can read it back into COBOL-style variables. Callers first set credentials, headers and
 * parameters on the instance. A doGet or doPost variant then opens the connection through
 * setConnection, writes any body through sendPost, and reads the status, charset and body bytes in
 * doRequest. The connection, response code, body and charset are shared fields, so the getResponse
 * methods only reflect the most recent request. Parameters are cleared by the get or post that
 * sends them, while header properties and credentials stay for later requests.
 */
package com.veltera.rts;

import com.veltera.types.PicX;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HTTPClient {
	private HttpURLConnection httpConn;
	private HTTPData.Params parameters;
	/**
	 * Raw list of HTTPData.Pair entries applied as request headers on every connection this
	 * instance opens; it is created lazily and nothing here empties it.
	 */
	private ArrayList headerProperties;
	/**
	 * When password is null, user holds a bearer token rather than a user name.
	 */
	private String user;
	private String password;
	private int responseCode;
	/**
	 * Body bytes of the last response, or null before any request; an empty array when the server
	 * supplied no stream.
	 */
	private byte[] response;
	/**
	 * Charset name taken from the last response's Content-Type, defaulting to UTF-8.
	 */
	private String encoding;

	private void setConnection(String strUrl)
			throws MalformedURLException, IOException {
		String lowerUrl = strUrl.toLowerCase();
		if (lowerUrl.startsWith("https://")) {
			// For https, a configured trust store path that is neither empty nor * is set as a
			// JVM-wide system property rather than per connection; the password property is set
			// only together with a path.
			String prop = Config.getProperty(".net.ssl.trust_store", null);	
			if (prop != null && prop.length() > 0 && !"*".equals(prop)) {
				System.setProperty("javax.net.ssl.trustStore", prop);
				prop = Config.getProperty(".net.ssl.trust_store_password", null);	
				if (prop != null) {
					System.setProperty("javax.net.ssl.trustStorePassword", prop);
				}
			}
		} else if (!strUrl.toLowerCase().startsWith("http://")) {
			strUrl = "http://" + strUrl;
		}

		final URL url = new URL(strUrl);
		if (httpConn != null) {
			httpConn.disconnect();
			httpConn = null;
		}
		httpConn = (HttpURLConnection) url.openConnection();

		if (user != null) {
			// with a password use basic authentication, otherwise the user is a bearer token
			String auth = password != null
					? "Basic " + new String(Base64.encode(
							(user + ":" + password).getBytes()))
					: "Bearer " + user;
			httpConn.setRequestProperty("Authorization", auth);
		}
		// Headers are applied in insertion order, and setRequestProperty replaces an earlier value
		// for the same key, so the last Content-Type added wins.
		if (headerProperties != null) {
			final int num = headerProperties.size();
			for (int i = 0; i < num; i++) {
				final HTTPData.Pair pair = (HTTPData.Pair) headerProperties.get(i);
				httpConn.setRequestProperty(pair.key, pair.value);
			}
		}
	}

	/**
	 * Writes the first length() bytes of the builder, whose backing array is larger than its
	 * content. On a TLS handshake failure for an https connection, and only when
	 * veltera.http.ignore_certificates is true, it installs a trust manager that accepts any
	 * certificate chain and asks for the output stream once more; any other failure becomes a
	 * VelteraRuntimeException.
	 */
	private void sendPost(HTTPData.ByteBuilder outContent) {
		OutputStream out;
		try {
			out = httpConn.getOutputStream();
		} catch (SSLHandshakeException ex) {
			// retry without certificate validation only when explicitly configured
			if (!(httpConn instanceof HttpsURLConnection)
					|| !Config.getProperty(
							"veltera.http.ignore_certificates",
							false)) {
				throw new VelteraRuntimeException(ex);
			}
			final HttpsURLConnection httpsConn = (HttpsURLConnection) httpConn;
			final TrustManager[] trustAllCerts = new TrustManager[] {
					new X509TrustManager() {
						public java.security.cert.X509Certificate[] getAcceptedIssuers() {
							return null;
						}

						public void checkClientTrusted(X509Certificate[] certs, String authType) {
						}

						public void checkServerTrusted(X509Certificate[] certs, String authType) {
						}
					} };
			try {
				final SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(null, trustAllCerts, null);
				httpsConn.setSSLSocketFactory(sc.getSocketFactory());
			} catch (Exception e) {
				// A failure to build the SSL context is only printed; the retry below then runs
				// with the original socket factory.
				e.printStackTrace();
			}
			try {
				out = httpConn.getOutputStream();
			} catch (Exception _ex) {
				throw new VelteraRuntimeException(_ex);
			}
		} catch (Exception _ex) {
			throw new VelteraRuntimeException(_ex);
		}
		try {
			out.write(outContent.getBytes(), 0, outContent.length());
			out.flush();
		} catch (Exception _ex) {
			throw new VelteraRuntimeException(_ex);
		}
	}

	/**
	 * Encodes the text as UTF-8 whatever charset the Content-Type names, and leaves the stream
	 * open; getResponseCode in doRequest completes the exchange.
	 */
	private void sendPost(String outContent) {
		OutputStream out;
		try {
			out = httpConn.getOutputStream();
		} catch (Exception _ex) {
			throw new VelteraRuntimeException(_ex);
		}
		try {
			byte[] content = outContent.getBytes("UTF-8");
			out.write(content, 0, content.length);
			out.flush();
		} catch (Exception _ex) {
			throw new VelteraRuntimeException(_ex);
		}
	}

	/**
	 * Prepares a POST with output and input enabled; it must run before sendPost, since the method
	 * and doOutput have to be set before the connection is made.
	 */
	private void connectPost(String strUrl) {
		try {
			setConnection(strUrl);
		} catch (Exception _ex) {
			throw new VelteraRuntimeException(_ex);
		}
		try {
			httpConn.setRequestMethod("POST");
		} catch (Exception _ex) {
			throw new VelteraRuntimeException(_ex);
		}
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
	}

	/**
	 * Completes the request, then stores the status code, the response charset and the whole body.
	 * A status of 400 or above reads the error stream instead, and a missing stream gives an empty
	 * body.
	 */
	private void doRequest() {
		try {
			responseCode = httpConn.getResponseCode();
		} catch (Exception _ex) {
			throw new VelteraRuntimeException(_ex);
		}
		encoding= "UTF-8";
		// take the response encoding from the charset of the Content-Type header
		for (int i = 0; ; i++) {
			// The loop stops at the first header index that has no value.
			final String val = httpConn.getHeaderField(i);
			if (val == null)
				break;
			final String key = httpConn.getHeaderFieldKey(i);
			if ("Content-Type".equalsIgnoreCase(key)) {
				// For text/html; charset=ISO-8859-1 the loop copies from just after charset= up to
				// a space, a semicolon or the end, giving ISO-8859-1.
				final int idx = val.indexOf("charset=");
				if (idx >= 0) {
					encoding = "";
					char c;
					for (int j = idx + 8; 
							j < val.length() && (c=val.charAt(j)) != ' ' && c != ';'; j++)
						encoding += c;
				}
			}
		}
		try {
			// Reset first, so a failure while reading leaves no body from an earlier request.
			response = null;
			InputStream input;
			if (responseCode >= 400) {				
				input = httpConn.getErrorStream();
			} else {
				input = httpConn.getInputStream();
			}
			// A full first read of 8192 bytes is adopted as the body array, and a fresh buffer is
			// allocated so later reads cannot overwrite it; a short first read is copied into an
			// array of exact size. Later reads grow the body by copying, e.g. reads of 8192 and
			// then 100 bytes give 8292 bytes.
			byte[] buffer = new byte[8192];
			if (input != null) {
				for (;;) {
					final int rc = input.read(buffer, 0, buffer.length);
					if (rc < 0)
						break;
					if (response == null) {
						if (rc == buffer.length) {
							response = buffer;
							buffer = new byte[buffer.length];
						} else {
							response = new byte[rc];
							System.arraycopy(buffer, 0, response, 0, rc);
						}
					} else {
						byte[] newb= new byte[response.length + rc];
						System.arraycopy(response, 0, newb, 0, response.length);
						System.arraycopy(buffer, 0, newb, response.length, rc);
						response = newb;
					}
				}
			} else {
				response = new byte[0];
			}
		} catch (Exception _ex) {
			throw new VelteraRuntimeException(_ex);
		}
	}

	/**
	 * Stores basic-authentication credentials for every following connection; the values are used
	 * untrimmed.
	 */
	public void setAuth(ICobolVar usr, ICobolVar pwd) {
		user = usr.toString();
		password = pwd.toString();
	}
	
	/**
	 * Stores a bearer token; setting password to null makes setConnection send Bearer instead of
	 * Basic.
	 */
	public void setAuth(ICobolVar tok) {
		user = tok.toString();
		password = null;
	}

	/**
	 * Adds rather than replaces, so repeated calls keep every entry; setConnection decides which
	 * value reaches the request.
	 */
	private void setHeaderProperty(String key, String value) {
		if (headerProperties == null) {
			headerProperties = new ArrayList();
		}
		headerProperties.add(new HTTPData.Pair(key, value));
	}

	public void setHeaderProperty(ICobolVar key, ICobolVar value) {
		setHeaderProperty(key.toString().trim(), value.toString().trim());
	}

	/**
	 * Reads a header of the last response into value; without a connection value is left
	 * unchanged, and a missing header sets it to an empty string.
	 */
	public void getHeaderProperty(ICobolVar key, ICobolVar value) {
		if (httpConn != null) {
			String prop = httpConn.getHeaderField(key.toString().trim());
			if (prop != null) {
				value.set(httpConn.getHeaderField(key.toString().trim()));
			} else {
				value.set("");
			}
		}
	}

	/**
	 * Parameters accumulate until the next doGet, doPost or multipart post sends and clears them.
	 */
	public void setParameter(ICobolVar name, ICobolVar value) {
		if (parameters == null) {
			parameters = new HTTPData.Params();
		}
		parameters.add(name, value);
	}

	/**
	 * Chooses application/xml when .rest.default_stream is xml in any case, otherwise
	 * application/json.
	 */
	public void doPostEx(ICobolVar strUrl, ICobolVar content) {
		final PicX strLiteral = (Config.getProperty(".rest.default_stream", "json").equalsIgnoreCase("xml")) ? Factory.getStrLiteral("application/xml") : Factory.getStrLiteral("application/json");
		doPostEx(strUrl, strLiteral, content);
	}

	/**
	 * Variables without XML attributes are posted as their trimmed text. Structured variables are
	 * written as JSON when the content type contains /json and as XML otherwise. XML with MTOM
	 * items goes out as multipart/related and returns early, because doPostMTOM runs doRequest
	 * itself.
	 */
	public void doPostEx(ICobolVar strUrl, ICobolVar type, ICobolVar content) {
		String contentType = type.toString().trim();

		if (content.getIXMLAttributes() == null) {
			setHeaderProperty("Content-Type", contentType);
			connectPost(strUrl.toString().trim());
			sendPost(content.toString().trim());
		} else {
			XMLStream xml;
			if (contentType.contains("/json")) {
				xml = new JSONStream(content);
			} else {
				xml = new XMLStream(content);
			}
			StringBuffer sb = new StringBuffer();
			xml.writeToStringBuffer(sb);
			final Map<String, ICobolVar> mtomItems = xml.getMtomItems();
			if (xml instanceof JSONStream || mtomItems.isEmpty()) {
				setHeaderProperty("Content-Type", contentType);
				connectPost(strUrl.toString().trim());
				sendPost(sb.toString());			
			} else {
				// XML with MTOM attachments is sent as a multipart/related request
				final HTTPData.Params p = new HTTPData.Params();
				// The envelope part has no Content-Disposition and carries the Content-ID that
				// doPostMTOM names as start; each MTOM item becomes an attachment part whose
				// Content-ID is its key in angle brackets.
				p.list.add(new HTTPData.Pair("myenvelope", sb.toString(), "<rootpart@cymevel.com>", 
					HTTPData.Pair.NONE));
				for (String key: mtomItems.keySet()) {
					final HTTPData.MPFile mpfile = new HTTPData.MPFile(key, key, null, "<" + key + ">",
							HTTPData.Pair.ATTATCH);
					mpfile.contents = mtomItems.get(key).getBytes();
					p.list.add(mpfile);
				} 
				doPostMTOM(strUrl.toString(), p);
				return;
			}
		}
		doRequest();
	}

	/**
	 * Replaces any pending parameters with p.
	 */
	public void doPost(ICobolVar strUrl, HTTPData.Params p) {
		parameters = p;
		doPost(strUrl);
	}

	/**
	 * The boundary is made unique per call from the current time in milliseconds, and the
	 * Content-Type header carrying it stays on the instance.
	 */
	public void doPostMultipart(ICobolVar strUrl) { 
		final String boundary = "--------velteRa-FormBoundary-"
			+ System.currentTimeMillis();
		setHeaderProperty("Content-Type",
			"multipart/form-data; boundary=" + boundary);
		doPostMultipart0(strUrl.toString(), boundary);
	}

	private void doPostMTOM(String strUrl, HTTPData.Params p) { 
		final String boundary = "--------velteRa-FormBoundary-"
			+ System.currentTimeMillis();
		parameters = p;
		setHeaderProperty("SOAPAction", "soap");
		setHeaderProperty("Content-Type",
			"multipart/related; type=\"application/xop+xml\"; start=\"<rootpart@cymevel.com>\"; start-info=\"text/xml\"; boundary=" 
			+ boundary);
			doPostMultipart0(strUrl, boundary);
	}

	/**
	 * Sends pending parameters as a multipart body built with the given boundary; with none
	 * pending, the POST carries an empty body.
	 */
	private void doPostMultipart0(String strUrl, String boundary) { 
		connectPost(strUrl.toString());
		if (parameters != null) {
			sendPost(parameters.getMultipartParameters(boundary));
			parameters = null;
		}
		doRequest();
	}


	public void doPostMultipart(ICobolVar strUrl, HTTPData.Params p) {
		parameters = p;
		doPostMultipart(strUrl);
	}

	/**
	 * Pending parameters become a URL-encoded body, e.g. a=1 and b=x y give a=1&b=x+y; no
	 * Content-Type is set here.
	 */
	public void doPost(ICobolVar strUrl) {
		connectPost(strUrl.toString());
		if (parameters != null) {
			final StringBuffer outParms = new StringBuffer();
			parameters.getUrlencodedParameters(outParms);
			sendPost(outParms.toString());
			parameters = null;
		}
		doRequest();
	}

	public void doGet (String strUrl, HTTPData.Params p) {
		parameters = p;
		doGet(strUrl);
	}

	/**
	 * Pending parameters are appended to the query, e.g. host/path?x=1 with a=2 becomes
	 * host/path?x=1&a=2. The connection keeps the default GET method and is opened by doRequest.
	 */
	public void doGet(String strUrl) {
		if (parameters != null) {
			final StringBuffer newUrl = new StringBuffer(strUrl);
			newUrl.append(strUrl.indexOf('?') >= 0 ? "&" : "?");
			parameters.getUrlencodedParameters(newUrl);
			strUrl = newUrl.toString();
			parameters = null;
		}
		try {
			setConnection(strUrl);
		} catch (Exception _ex) {
			throw new VelteraRuntimeException(_ex);
		}
		doRequest();
	}

	/**
	 * Stays 0 until a request has completed, because the field starts at its default.
	 */
	public void getResponseCode(ICobolVar rc) {
		rc.set(responseCode);
	}

	/**
	 * Before any request, a single space is stored.
	 */
	public void getResponseMessage(ICobolVar rc) {
		if (httpConn != null) {
			try {
				rc.set(httpConn.getResponseMessage());
			} catch (Exception _ex) {
				throw new VelteraRuntimeException(_ex);
			}
		} else {
			rc.set(new byte[] {' '});
		}
	}
	
	/**
	 * Decodes the body with the charset from doRequest; an unknown charset name raises
	 * VelteraRuntimeException.
	 */
	private String getResponseString() {
		if (response != null) {
			if (encoding != null) {
				try {
					return new String(response, 0, response.length, encoding);
				} catch (UnsupportedEncodingException _ex) {
					throw new VelteraRuntimeException(_ex);
				}
			} else {
				return new String(response, 0, response.length);
			}
		} else {
			return "";
		}
	
	}

	public void getResponsePlain(ICobolVar res) {
		if (response != null) {
			res.set(getResponseString());
		} else {
			res.set(new byte[] {' '});
		}
	}

	/**
	 * Parses as XML when the response Content-Type contains xml or the configured default stream
	 * is xml, otherwise as JSON.
	 */
	public void getResponseEx(ICobolVar res) {
		if (response != null) {
			final String responseType = httpConn.getHeaderField("Content-Type");
			if ((responseType != null && responseType.contains("xml")) || Config
					.getProperty(".rest.default_stream", "json").equalsIgnoreCase("xml")) {
				getResponseXML(res);
			} else {
				getResponseJSON(res);
			}
		} else {
			res.set(new byte[] {' '});
		}
	}
	
	/**
	 * The encoding argument reaches only the XML reader; the JSON branch uses the body decoded
	 * with the response charset.
	 */
	public void getResponseEx(ICobolVar res, String encoding) {
		if (response != null) {
			final String responseType = httpConn.getHeaderField("Content-Type");
			if ((responseType != null && responseType.contains("xml")) || Config
					.getProperty(".rest.default_stream", "json").equalsIgnoreCase("xml")) {
				getResponseXML(res, encoding);
			} else {
				getResponseJSON(res);
			}
		} else {
			res.set(new byte[] {' '});
		}
	}

	/**
	 * Fills res by parsing the decoded body as XML; before any request res is set to a single
	 * space.
	 */
	public void getResponseXML(ICobolVar res) {
		if (response != null) {
			final XMLStream xml = new XMLStream(res);
			xml.readFromString(getResponseString());
		} else {
			res.set(new byte[] {' '});
		}
	}
	
	public void getResponseXML(ICobolVar res, String encoding) {
		if (response != null) {
			final XMLStream xml = new XMLStream(res);
			xml.readFromString(getResponseString(), encoding);
		} else {
			res.set(new byte[] {' '});
		}
	}
	
	public void getResponseJSON(ICobolVar res) {
		if (response != null) {
			final JSONStream json = new JSONStream(res);
			json.readFromString(getResponseString());
		} else {
			res.set(new byte[] {' '});
		}
	}
	
	public void getResponseJSON(ICobolVar res, String encoding) {
		if (response != null) {
			final JSONStream json = new JSONStream(res);
			json.readFromString(getResponseString(), encoding);
		} else {
			res.set(new byte[] {' '});
		}
	}

	/**
	 * Writes the raw body bytes unchanged to the named file, so a request must have completed
	 * first.
	 */
	public void saveResponseRaw(ICobolVar fileName) {
		try {
			FileOutputStream out = new FileOutputStream(File.get(fileName.toString().trim()));
			out.write(response, 0, response.length);
			out.close();
		} catch (java.io.IOException _ex) {
			throw new VelteraRuntimeException(_ex);
		}
	}
	/**
	 * Returns the method of the current connection: GET unless connectPost set POST.
	 */
	public String getMethod() {
		return httpConn.getRequestMethod();
	}
}
