/*
 * Holds the state of one HTTP request and its response for the thread that created it. The
 * constructor registers each instance in a static map keyed by the current thread, and the static
 * get() and remove() look it up there. Request parameters come from a map and are copied into
 * ICobolVar trees by accept and cgiGet, or the body is read as XML or JSON. The response is built
 * as a text buffer, a text or binary file, an error or a redirect, with a MIME type and headers
 * that the caller reads back through the getters. HTML output can come from template files or
 * strings, where %%NAME%% or :NAME placeholders are replaced by values from a variable tree.
 */
package com.veltera.rts;

import com.veltera.io.PathTokenizer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HTTPHandler {
	public static final String rcsid = "$Id$";
	
	public static final int RESPONSE_TYPE_NORMAL = 0;

	public static final int RESPONSE_TYPE_ERROR = 1;

	public static final int RESPONSE_TYPE_REDIRECT = 2;

	/**
	 * Shared by all threads and keyed by Thread. Each constructor call replaces the entry for its
	 * thread, and the entry stays until remove() runs on that thread.
	 */
	private static Map outData = new ConcurrentHashMap();

	private final Map _inputData;

	private final Map headerInData;

	/**
	 * Created on the first addOutHeader call, so getOutHeader returns null until a header has been
	 * added.
	 */
	private Map headerOutData;

	/**
	 * Response body. getOutputMessage clears it after each read.
	 */
	private StringBuffer outMessage;

	private InputStream outBinaryFile;

	private Reader outTextFile;

	private String outMimeType = "text/plain";

	/**
	 * Holds one of the RESPONSE_TYPE_* values. error is set with it: 404 when a file cannot be
	 * opened, the caller's number in displayError, and 0 otherwise.
	 */
	private int responseType = RESPONSE_TYPE_NORMAL;

	private int error = 0;

	private boolean isSessionInvalid;

	private InputStream inputStream;

	private final Charset charSet;
	
	private String requestMethod;
	
	private String contentType;

	private Object request, response, session;
	
	/**
	 * Throws error 35 when no constructor has run on this thread, or when remove() has already
	 * been called on it.
	 */
	public static HTTPHandler get() {
		HTTPHandler Return = (HTTPHandler)outData.get(Thread.currentThread());
		if (Return == null) {
			throw new VelteraRuntimeException(35,
					"No HTTP connection found");
		}
		return Return;
	}

	public static HTTPHandler remove() {
		return (HTTPHandler)outData.remove(Thread.currentThread());
	}

	/**
	 * The input map is dereferenced by every lookup. hd and cs may be null: getHeader then returns
	 * "", and byte values are decoded with the platform charset.
	 */
	public HTTPHandler(Map inp, InputStream is, Map hd, Charset cs) {
		_inputData = inp;
		inputStream = is;
		headerInData = hd;
		charSet = cs;
		outData.put(Thread.currentThread(), this);
	}

	public HTTPHandler(Map inp) {
		this(inp, null, null, null); 
	}

	/**
	 * Tries an exact key match first, then scans the entries for a key that matches ignoring case.
	 * The first hit in iteration order wins, so "Name" finds an entry "name" only when no "Name"
	 * key exists.
	 */
	private Object inputDataGet(String key) {
		Object Return;
		
		Return = _inputData.get(key);
		if (Return==null) {
			// fall back to a case-insensitive lookup
			Iterator it = _inputData.entrySet().iterator();
			Map.Entry item;
			while (it.hasNext()) {
				item = (Map.Entry)it.next();
				if (key.equalsIgnoreCase(item.getKey().toString())) {
					Return = item.getValue();
					break;
				}
			}
		}
		return Return;
	}
	
	/**
	 * Byte arrays are returned as they are, and string arrays give their first element. An empty
	 * array or any other type gives null.
	 */
	public Object getInputParameter(String key) {
		Object obj = inputDataGet(key);
		if (obj instanceof byte[]) {
			return obj;
		} else if (obj instanceof String[] && 
				((String[])obj).length > 0) {
			return ((String[])obj)[0];
		} else if (obj instanceof String) {
			return (String)obj; 
		}
		return null;
	}

	public void accept(ICobolVar var) {
		accept(var, null);
	}

	/**
	 * A null value resets the variable through initialize and returns 0. IPicNumEdit variables get
	 * the raw bytes in the platform charset. The return value is the string length in chars, which
	 * cgiGet passes on as its result.
	 */
	private int set(ICobolVar var, String value) {
		if (value == null) {
			var.initialize(null, null, false);
			return 0;
		}
		if (var instanceof IPicNumEdit) {
				var.set((value).getBytes());
		} else { 
			var.set(value);
		}
		return value.length();
	}

	/**
	 * Group variables recurse into their children and pass down the identifier from their XML
	 * attributes. A child's own identifier replaces the inherited one. A leaf with no identifier
	 * uses its name lowercased with '-' turned into '_', so CUST-NAME looks up cust_name.
	 */
	private void accept(ICobolVar var, String identifier) {
		Enumeration chldrn = var.getChildren();
		IXMLAttributes xml = var.getIXMLAttributes();
		// When true, which is the default, a missing parameter clears its variable and any array
		// occurrences past the supplied values are cleared.
		boolean initVar = Config.getProperty(".http.cgi_clear_missing_values", true);

		if (xml != null && !xml.isCDATA() && xml.getIdentifier() != null) {
			identifier = xml.getIdentifier();
		}
		if (chldrn != null && chldrn.hasMoreElements()) {
			while (chldrn.hasMoreElements()) {
				accept((ICobolVar) chldrn.nextElement(), identifier);
			}
		} else {
			String paramName = identifier != null ? identifier : var.getName().toLowerCase().replace('-', '_');
			Object value = inputDataGet(paramName);

			if (value != null) {
				if (value instanceof byte[]) {
					var.set((byte[]) value);
				} else if (value instanceof String) {
					set(var, (String) value);
				} else if (value instanceof String[]) {
					String[] values = (String[]) value;
					int[] dim = var.getDimensions();
					// Only one-dimensional variables take several values, filled through the
					// 1-based intIAt. With 5 occurrences and 3 values, occurrences 1 to 3 get the
					// values and 4 to 5 are cleared when initVar is set.
					if (dim != null && dim.length == 1) {
						int minSize = Math.min(dim[0], values.length); 
						int i;
						for (i = 0; i < minSize; i++) {
							set(var.intIAt(i + 1), values[i]);
						}
						if (initVar) {
							for (; i < dim[0]; i++) {
								set(var.intIAt(i + 1), null);
							}
						}
					} else {
						set(var, values[0]);
					}
				}
			} else if (initVar) {
				set(var, null);	
			}
		}
	}

	/**
	 * Builds one "key=value" line per parameter, ended by the system line separator, in map
	 * iteration order. String arrays contribute only their first element, and byte arrays are
	 * decoded with charSet when one was given.
	 */
	public void acceptAllParameters(ICobolVar var) {
		String eol = System.getProperty("line.separator", "\n");
		StringBuffer result = new StringBuffer();
		Map.Entry e;

		Iterator it = _inputData.entrySet().iterator();
		while (it.hasNext()) {
			e = (Map.Entry) it.next();
			result.append(e.getKey());
			result.append('=');
			Object v = e.getValue();
			if (v instanceof String[]) {
				result.append(((String[]) v)[0]);
			} else if (v instanceof byte[]) {
				result.append(charSet != null ? new String((byte[]) v, charSet) : new String((byte[]) v));
			} else {
				result.append(v);
			}
			result.append(eol);
		}
		var.set(result.toString());
	}

	/**
	 * Exact-key lookup with no case folding. A missing header, or no header map at all, gives "".
	 */
	public String getHeader(String name) {
		String Return;
		if (headerInData != null) {
			Return = (String) headerInData.get(name);
			if (Return == null) {
				Return = "";
			}
		} else {
			Return = "";
		}
		return Return;
	}
	
	/**
	 * Returns -1 for an absent, empty or non-numeric header, so a header whose value is -1 looks
	 * the same as a missing one.
	 */
	public int getIntHeader(String name) {
		String num = getHeader(name);

		if (num.length() > 0) {
			try {
				return Integer.parseInt(num);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

    /**
     * Chooses XML when the lowercased content type contains "xml" or .rest.default_stream is
     * "xml", and JSON otherwise. setContentType must have been called first.
     */
    public void acceptEx(ICobolVar v) {
		if(contentType.contains("xml") ||
		   Config.getProperty(".rest.default_stream", "json").equalsIgnoreCase("xml")) {
			acceptFromXML(v);
		} else {
			acceptFromJSON(v);
		}
    }
    
	/**
	 * Throws error 4 when the constructor got no input stream.
	 */
	public void acceptFromXML(ICobolVar v) {
		XMLStream xmlStream = new XMLStream(v);

		if (inputStream == null) {
			throw new VelteraRuntimeException(4,
					"stream=null");
		}
		xmlStream.readFromStream(inputStream);
	}

	/**
	 * Decodes with the charset given to the constructor. Throws error 4 when there is no input
	 * stream.
	 */
	public void acceptFromJSON(ICobolVar v) {
		JSONStream jsonStream = new JSONStream(v, null, charSet);

		if (inputStream == null) {
			throw new VelteraRuntimeException(4,
					"stream=null");
		}
		jsonStream.readFromStream(inputStream);
	}

	public String getOutputMimeType() {
		return outMimeType;
	}

	/**
	 * Returns the buffered message, or else reads the pending text file into the buffer in
	 * 512-char chunks and closes it. Exception text is appended to the content on a read failure.
	 * The buffer is cleared afterwards, so a second call returns null once the file has been read.
	 */
	public String getOutputMessage() {
		String Return;

		if (outMessage != null) {
			Return = outMessage.toString();
		} else if (outTextFile != null) {
			outMessage = new StringBuffer();
			char buff[] = new char[512];
			int len;

			try {
				while ((len = outTextFile.read(buff)) > 0) {
					outMessage.append(buff, 0, len);
				}
				outTextFile.close();
				outTextFile = null;
			} catch (IOException e) {
				outMessage.append(e.toString());
			}
			Return = outMessage.toString();
		} else {
			Return = null;
		}
		outMessage = null;
		return Return;
	}
	
	public InputStream getOutputBinaryFile() {
		return outBinaryFile;
	}

	public Reader getOutputTextFile() {
		return outTextFile;
	}

	public int getResponseType() {
		return responseType;
	}

	public int getError() {
		return error;
	}

	/**
	 * Both parts are trimmed. A null or empty value removes the header instead of setting it.
	 */
	public void addOutHeader(ICobolVar name, ICobolVar value) {
		addOutHeader(name.toString().trim(), value == null ? null : value
				.toString().trim());
	}

	private void addOutHeader(String k, String v) {
		if (headerOutData == null) {
			headerOutData = new HashMap();
		}
		if (v == null || v.length() == 0) {
			headerOutData.remove(k);
		} else {
			headerOutData.put(k, v);
		}
	}

	public Map getOutHeader() {
		return headerOutData;
	}

	/**
	 * Uses the same XML or JSON choice as acceptEx.
	 */
	public void displayEx(ICobolVar v) {
		if(contentType.contains("xml") ||
		   Config.getProperty(".rest.default_stream", "json").equalsIgnoreCase("xml")) {
			displayXML(v);
		} else {
			displayJSON(v);
		}
	}
	
	/**
	 * Replaces any earlier message and resets the status to a normal response.
	 */
	public void displayXML(ICobolVar var) {
		outMessage = new StringBuffer();
		outMimeType = "text/xml";
		responseType = RESPONSE_TYPE_NORMAL;
		error = 0;

		XMLStream xs = new XMLStream(var);
		xs.writeToStringBuffer(outMessage);
	}
	
	public void displayJSON(ICobolVar var) {
		outMessage = new StringBuffer();
		outMimeType = "application/json";
		responseType = RESPONSE_TYPE_NORMAL;
		error = 0;

		JSONStream js = new JSONStream(var);
		js.writeToStringBuffer(outMessage);
	}

	/**
	 * The trimmed docType text, such as a DOCTYPE line, is put in front of the XML output when it
	 * is not empty.
	 */
	public void displayHTML(ICobolVar var, ICobolVar docType) {
		String type = (docType == null) ? "" : docType.toString().trim();

		outMessage = new StringBuffer();
		outMimeType = "text/html";
		responseType = RESPONSE_TYPE_NORMAL;
		error = 0;

		XMLStream xs = new XMLStream(var);
		xs.writeToStringBuffer(outMessage);
		if (type.length() > 0) {
			outMessage.insert(0, type);
		}
	}

	/**
	 * Appends to any existing buffer instead of replacing it, so consecutive displayText calls
	 * concatenate their text. The caller sets the MIME type.
	 */
	private void display(String str) {
		responseType = RESPONSE_TYPE_NORMAL;
		error = 0;
		if (outMessage == null) {
			outMessage = new StringBuffer(str);
		} else {
			outMessage.append(str);
		}
	}
	
	public void displayText(ICobolVar var) {
		outMimeType = "text/plain";
		display(var.toString().trim());
	}

	/**
	 * The MIME type is used untrimmed. If the file cannot be opened, the response becomes error
	 * 404 with the stack trace as its body.
	 */
	public void displayBinaryFile(ICobolVar fileName, ICobolVar mimeType) {
		outMimeType = mimeType.toString();
		outMessage = null;
		try {
			outBinaryFile = new FileInputStream(fileName.toString().trim());
			responseType = RESPONSE_TYPE_NORMAL;
			error = 0;
		} catch (IOException e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			responseType = RESPONSE_TYPE_ERROR;
			error = 404;
			outMessage = sw.getBuffer();
			outBinaryFile = null;
		}
	}

	/**
	 * Only opens the reader, using the platform charset. The content is read later by
	 * getOutputMessage. An open failure gives error 404 with the stack trace as the body.
	 */
	private void _displayTextFile(String fileName, String mimeType) {
		outMimeType = mimeType.toString();
		outMessage = null;
		try {
			outTextFile = new FileReader(fileName.toString().trim());
			responseType = RESPONSE_TYPE_NORMAL;
			error = 0;
		} catch (IOException e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			responseType = RESPONSE_TYPE_ERROR;
			error = 404;
			outMessage = sw.getBuffer();
			outBinaryFile = null;
		}
	}

	public void displayTextFile(ICobolVar fileName, ICobolVar mimeType) {
		_displayTextFile(fileName.toString().trim(), mimeType.toString().trim());
	}

	public void displayTextFile(ICobolVar fileName) {
		_displayTextFile(fileName.toString().trim(), "text/plain");
	}

	public void displayError(int errnum, ICobolVar var) {
		displayError(errnum, var.toString().trim());
	}
	/**
	 * A null message becomes the text "(null)".
	 */
	public void displayError(int errnum, String var) {
		responseType = RESPONSE_TYPE_ERROR;
		error = errnum;
		if (var != null) {
			outMessage = new StringBuffer(var);
		} else {
			outMessage = new StringBuffer("(null)");
		}
	}

	public void redirect(ICobolVar var) {
		redirect(var, null);
	}

	/**
	 * The message holds the target URL. Parameters follow '?', or '&' when the URL already has a
	 * query, so "a.jsp?x=1" becomes "a.jsp?x=1&...".
	 */
	public void redirect(ICobolVar var, HTTPData.Params params) {
		responseType = RESPONSE_TYPE_REDIRECT;
		error = 0;
		String strUrl = var.toString().trim();
		outMessage = new StringBuffer(strUrl);
		if (params != null) {
			outMessage.append(strUrl.indexOf('?') >= 0 ? '&' : '?');
			params.getUrlencodedParameters(outMessage);
		}
	}

	public boolean isRedirect() {
		return responseType == RESPONSE_TYPE_REDIRECT;
	}

	public void invalidateSession() {
		isSessionInvalid = true;
	}

	public boolean isSessionInvalidated() {
		return isSessionInvalid;
	}
	
	/**
	 * Concatenates all leaf values in tree order and trims only the joined result, so spaces
	 * between leaves are kept.
	 */
	private void getVarValue(ICobolVar var, StringBuffer sp) {
		StringBuffer sb = new StringBuffer();
		getVarValueRec(var, sb);
		sp.append(sb.toString().trim());
	}

	private void getVarValueRec(ICobolVar var, StringBuffer sp) {
		Enumeration chldrn = var.getChildren();
			
		if (chldrn != null && chldrn.hasMoreElements()) {
			while (chldrn.hasMoreElements()) {
				getVarValueRec((ICobolVar) chldrn.nextElement(), sp);
			}
		} else {
			sp.append(var);
		}
	}

	/**
	 * .http.value_prefix_colon picks the placeholder syntax, and its default of false selects
	 * %%NAME%%.
	 */
	private void doHtmlProcess(Reader in, Map vars) throws IOException {

		if (Config.getProperty(".http.value_prefix_colon", false)) {
			doHtmlProcessColon(in, vars);
		} else {
			doHtmlProcessPercent(in, vars);
		}
	}

	// replaces %%NAME%% placeholders with the values of the matching variables
	private void doHtmlProcessPercent(Reader in, Map vars) throws IOException {
		// A name between %% and %% is looked up in uppercase, and an unknown name produces
		// nothing. "%%NAME%x" is copied back unchanged, and so is "%%NAME" when the input ends
		// before a closing '%'.
		int c;
		{
			ICobolVar var;

			while ((c = in.read()) >= 0) {
				if (c == '%') {
					if ((c = in.read()) == '%') {
						StringBuffer sb = new StringBuffer();

						while (((c = in.read()) >= 0) && (c != '%')) {
							sb.append((char) c);
						}
						if (c == '%') {
							if ((c = in.read()) == '%') {
								var = (ICobolVar) vars.get(sb.toString().toUpperCase());
								if (var != null) {
									getVarValue(var, outMessage);
								}
							} else {
								outMessage.append('%');
								outMessage.append('%');
								outMessage.append(sb);
								outMessage.append('%');
								outMessage.append((char) c);
							}
						} else {
							outMessage.append('%');
							outMessage.append('%');
							outMessage.append(sb);
						}
					} else {
						outMessage.append('%');
						outMessage.append((char) c);
					}
				} else {
					outMessage.append((char) c);
				}
			}
		}
	}
	
	/**
	 * Accepts Java identifier characters plus the hyphen, so names such as CUST-NAME match whole.
	 */
	private static boolean velteRaIdentifier(int c) {
		return Character.isJavaIdentifierPart((char) c) || (c == '-');
	}

	// replaces :NAME placeholders with the values of the matching variables
	private void doHtmlProcessColon(Reader in, Map vars) throws IOException {
		// The name is the longest run of identifier characters. A known name is replaced by its
		// value, and an unknown one is kept as ":NAME". The character that ended the name is
		// copied after it unless the input has ended, so ":CITY," gives the value followed by ",",
		// and "::A" stays "::A".
		int c;
		ICobolVar var;
		
		while ((c = in.read()) >= 0) {
			if (c == ':') {
				if (velteRaIdentifier(c = in.read())) {
					StringBuffer sb = new StringBuffer();

					sb.append((char)c);
					while (velteRaIdentifier(c = in.read())) {
						sb.append((char)c);
					}
					var = (ICobolVar) vars.get(sb.toString().toUpperCase());
					if (var != null) {
						getVarValue(var, outMessage);
					} else {
						outMessage.append(':');
						outMessage.append(sb);
					}
				} else {
					outMessage.append(':');
				}
				if (c >= 0) {
					outMessage.append((char) c);
				}
        	} else {
        		outMessage.append((char) c);
        	}
		}
	}

	/**
	 * Registers the variable under its uppercased XML identifier, or under its uppercased name
	 * when it has no XML attributes. CDATA nodes and nodes without an identifier are not
	 * registered, but their children still are. Traversal is depth-first, so a later duplicate
	 * name overwrites an earlier one.
	 */
	private void addVar(ICobolVar var, Map vars) {
		Enumeration chldrn;
		String name;

		final IXMLAttributes xml = var.getIXMLAttributes();
		if (xml != null) {
			if (!xml.isCDATA()) {
				if ((name = xml.getIdentifier()) != null) {
					vars.put(name.toUpperCase(), var);
				}
			}
		} else {
			vars.put(var.getName().toUpperCase(), var);
		}
		chldrn = var.getChildren();
		if (chldrn != null) {
			while (chldrn.hasMoreElements()) {
				addVar((ICobolVar)chldrn.nextElement(), vars);
			}
		}
	}

	/**
	 * Caches the last prefix property value, so htmlPrefixArray is rebuilt only when that property
	 * changes.
	 */
	private String htmlPrefix;

	private java.io.File [] htmlPrefixArray;

	/**
	 * Searches each prefix directory in order. A name without a .htm or .html ending tries
	 * name.html, then name.htm, then the bare name. Returns the first file that exists, or null.
	 * An empty prefix, or one with no tokens, uses a single entry from File.get("").
	 */
	private java.io.File getTemplate(String name) {
		String fp = Config.getProperty(".http.html_template_prefix", "");
        
        if (!fp.equals(htmlPrefix)) {
            htmlPrefix = fp;
            if (htmlPrefix.length() > 0) {
                PathTokenizer st = new PathTokenizer(htmlPrefix);
        		int nt = st.countTokens();
        		
        		if (nt > 0) {
        			htmlPrefixArray = new java.io.File[nt];
        			for (int i=0; i<nt; i++) {
        				htmlPrefixArray[i] = File.get(st.nextToken());
        			}
        		} else {
        			htmlPrefixArray = new java.io.File[] {
        					File.get("")
        			};
        		}
            } else {
            	htmlPrefixArray = new java.io.File[] {
            			File.get("")
            	};
            }
        }
        for (int i=0; i<htmlPrefixArray.length; i++) {
            if (!name.endsWith(".htm") && !name.endsWith(".html")) {
            	java.io.File f;
            	
                f = new java.io.File(htmlPrefixArray[i], name + ".html");
                if (f.exists()) {
                    return f;
                }
                f = new java.io.File(htmlPrefixArray[i], name + ".htm");
                if (f.exists()) {
                    return f;
                }
            }
            java.io.File f = new java.io.File(htmlPrefixArray[i], name);
            if (f.exists()) {
                return f;
            }
        }
        return null;
	}
	
	public boolean processHtmlString(ICobolVar txt, ICobolVar var) {
		final Reader in = new StringReader(txt.toString());
		final IXMLAttributes xml;
		
		if(Config.getProperty(".http.cgi_no_cache", true)) {
			addOutHeader("Pragma", "no-cache");
		}
		outMimeType = Config.getProperty(".http.cgi_content_type","text/html");
		
		if (var != null) {
			xml = var.getIXMLAttributes();
		} else {
			xml = null;
		}
		if (outMessage == null) {
			outMessage = new StringBuffer();
		}
		
		HashMap vars = new HashMap();
		if (xml != null && !xml.isCDATA()) {
			Enumeration chldrn = var.getChildren();

			if (chldrn != null && chldrn.hasMoreElements()) {
				while (chldrn.hasMoreElements()) {
					addVar((ICobolVar) chldrn.nextElement(), vars);
				}
			}
		}
		try {
			doHtmlProcess(in, vars);
			in.close();
		} catch(IOException e) {
			handleIOException(e);
			return false;
		}
		return true;
	}
	
	/**
	 * When var has an XML identifier, that identifier names the template and var's children supply
	 * the values. Otherwise var's text is the file name and the file is copied unchanged in
	 * 8192-char chunks. Returns false when the file is not found, since getPage then writes a
	 * "doesn't exist" note, or on an I/O error.
	 */
	public boolean processHtmlFile(ICobolVar var) {
		final IXMLAttributes xml = var.getIXMLAttributes();
		String fileName;
		Reader in;
		
		if(Config.getProperty(".http.cgi_no_cache", true)) {
			addOutHeader("Pragma", "no-cache");
		}
		outMimeType = Config.getProperty(".http.cgi_content_type", "text/html");
		if (outMessage == null) {
			outMessage = new StringBuffer();
		}
		
		if (xml != null && !xml.isCDATA() && (fileName = xml.getIdentifier()) != null) {
			in = getPage(fileName);
			if (in != null) {
				HashMap vars = new HashMap();
				Enumeration chldrn = var.getChildren();

				if (chldrn != null && chldrn.hasMoreElements()) {
					while (chldrn.hasMoreElements()) {
						addVar((ICobolVar) chldrn.nextElement(), vars);
					}
				}
				try {
					doHtmlProcess(in, vars);
					in.close();
					return true;
				} catch(IOException e) {
					handleIOException(e);
					return false;
				}
			}
		} else {
			fileName = var.toString().trim();
			in = getPage(fileName);
			if (in != null) {
				int len;
				char buff[] = new char[8192];
				
				try {
					while ((len=in.read(buff)) > 0) {
						outMessage.append(buff, 0, len);
					}
					in.close();
					return true;
				} catch(IOException e) {
					handleIOException(e);
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Opens the template with the platform charset. When it is not found, a note naming the file
	 * and the current prefix is appended to the message and null is returned.
	 */
	private Reader getPage(String fileName) {
		java.io.File inf;
		Reader in;
		
		inf = getTemplate(fileName);
		if (inf!=null) {
			try {
				in = new FileReader(inf);
				return in;
			} catch(IOException e) {
				handleIOException(e);
				return null;
			}
		} else {
			outMessage.append("File ");
			outMessage.append(fileName);
			outMessage.append(" doesn't exist.");
			outMessage.append("\nhttp.html_template_prefix=" + htmlPrefix);
			outMessage.append("\n");
			return null;
		}
	}
	
	/**
	 * Adds the current template prefix after the exception text to help trace lookup failures.
	 */
	private void handleIOException(IOException e) {
		outMessage.append(e.toString());
		outMessage.append("\nhttp.html_template_prefix=" + htmlPrefix);
		outMessage.append("\n");
	}
	
	public String getMethod() {
		return requestMethod;
	}

	public void setMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * Lowercases the value and turns null into "", so the contains checks in acceptEx and
	 * displayEx see a string.
	 */
	public void setContentType(String contentType) {
		this.contentType = (contentType != null ? contentType.toLowerCase() : "");
	}

	/** The servlet request, response and session of the call (VelteraServletCall). */
	public void setRequest(Object request) {
		this.request = request;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public void setSession(Object session) {
		this.session = session;
	}
	
	/**
	 * An index of 0 or 1, or a null index, means the first value. An index n above 1 picks the
	 * n-th string of an array; past the end, or for a non-array value, the variable is set to ""
	 * and 0 is returned. For values {"a","bc"} with index 2, "bc" is set and 2 is returned. An
	 * absent parameter returns -1 and leaves var unchanged, and a byte value returns its byte
	 * length.
	 */
	public static int cgiGet(ICobolVar name, ICobolVar var, ICobolVar cobidx) {
		HTTPHandler hndlr = HTTPHandler.get(); 
		Object value;
		int Return; 
		
		value = hndlr.inputDataGet(name.toString().trim()); 
		int idx = (cobidx==null ? 0 : cobidx.toint());
		if (value instanceof byte[]) {
			if (idx <= 1) {
				var.set((byte[])value);
				Return = ((byte[])value).length;
			} else {
				Return = hndlr.set(var, "");
			}
		} else if (value instanceof String[]) {
			String [] values = (String[])value;
			
			if (idx <= 1) {
				Return = hndlr.set(var, values[0]);
			} else {
				idx--;
				if (idx < values.length) {
					Return = hndlr.set(var, values[idx]);
				} else {
					Return = hndlr.set(var, "");
				}
			}
		} else if (value != null) {
			if (idx <= 1) {
				Return = hndlr.set(var, value.toString());
			} else {
				Return = hndlr.set(var, "");
			}
		} else {
			Return = -1;
		}
		return Return;
	}
	
	public static void cgiAccept(ICobolVar var) {
		HTTPHandler hndlr = HTTPHandler.get(); 
		
		hndlr.accept(var);
	}
	
	/**
	 * A variable with an XML identifier is rendered through its template file. Otherwise its own
	 * text is used as an inline template with no variables.
	 */
	public static void cgiDisplay(ICobolVar var) {
		HTTPHandler hndlr = HTTPHandler.get();
		final IXMLAttributes xml = var.getIXMLAttributes();
		
		if (xml != null && !xml.isCDATA() && xml.getIdentifier() != null) {
			hndlr.processHtmlFile(var);
		} else {
			hndlr.processHtmlString(var, null);
		}
	}
	
    /**
     * Sets the same header and MIME type as the template paths, but appends the string as it is,
     * with no placeholder processing.
     */
    public static void cgiDisplay(String var) 
    {
		HTTPHandler hndlr = HTTPHandler.get();

		if(Config.getProperty(".http.cgi_no_cache", true)) {
			hndlr.addOutHeader("Pragma", "no-cache");
		}
		hndlr.outMimeType = Config.getProperty(".http.cgi_content_type","text/html");
		hndlr.display(var);
    }
}
