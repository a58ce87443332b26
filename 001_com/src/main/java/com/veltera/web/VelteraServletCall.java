/*
 * Runs a server-side program named by the request and writes its output as the HTTP response, for
 * both REST-style and SOAP calls. Every HTTP verb goes through run, which may first redirect to
 * put the session id in the URL, then sends SOAP requests to runSoap and all others to runDefault.
 * Both paths work out a program name and an input stream, optionally log the request through
 * ServletLogger, and call go. go builds an HTTPHandler from headers, parameters and body, invokes
 * the program by name, and copies its result into the response.
 */
package com.veltera.web;

import com.veltera.io.BaseFile;
import com.veltera.java.internal.VelteRa;
import com.veltera.logger.ServletLogger;
import com.veltera.rts.CallOverflowException;
import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.HTTPHandler;
import com.veltera.rts.HTTPSessionInfo;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.RuntimeEnvironmentType;
import com.veltera.rts.RuntimeInfo;
import com.veltera.rts.StopRunException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.SessionTrackingMode;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that calls Cobol programs through HTTP.
 */
public class VelteraServletCall
		extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * The GET handler and the other verb handlers below all pass the request to run unchanged, so
	 * the HTTP method itself only matters later, in go, when parameters are collected.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
		run(req, response);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
		run(req, response);
	}

	public void doPut(HttpServletRequest req, HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
		run(req, response);
	}

	public void doDelete(HttpServletRequest req, HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
		run(req, response);
	}

	public void doPatch(HttpServletRequest req, HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
		run(req, response);
	}

	public void doOptions(HttpServletRequest req, HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
		run(req, response);
	}

	public void doTrace(HttpServletRequest req, HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
		run(req, response);
	}

	public void doHead(HttpServletRequest req, HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
		run(req, response);
	}

	/**
	 * The session is created here if absent, and its id is reused both for the jsessionid redirect
	 * and for the ServletSessionInfo registered before dispatch.
	 */
	private void run(HttpServletRequest req, HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
		HttpSession session = req.getSession();
		String sessionId  = session.getId();
		Set<SessionTrackingMode> sessionTrackingModes = session.getServletContext().getEffectiveSessionTrackingModes();
		// The redirect happens only when URL rewriting is the single effective tracking mode; with
		// cookies also enabled the client keeps the session without it.
		if (sessionTrackingModes.size() == 1) {
			SessionTrackingMode stm = sessionTrackingModes.iterator().next();
			if (stm == SessionTrackingMode.URL) {
				// rewrite the URL with ;jsessionid in the first call
				Object sessionIdRedirect = session.getAttribute("velteraServlet.sessionId");
				// The attribute marks that the redirect was already sent, so it happens once per
				// session. For example, /app/PROG?x=1 becomes /app/PROG;jsessionid=<id>?x=1, and
				// the request ends here without running the program.
				if (sessionIdRedirect == null) {
					session.setAttribute("velteraServlet.sessionId", sessionId);
					response.sendRedirect(req.getRequestURL().append(";jsessionid=").append(sessionId)
							.append(req.getQueryString() != null ? "?" + req.getQueryString() : "").toString());
					return;
				}
			}
		}

		// Registers session data with the runtime, keyed by the HTTPSessionInfo class, before
		// either call path runs.
		VelteraSystem.set(HTTPSessionInfo.class, new ServletSessionInfo(sessionId, response));

		String contentType = req.getHeader("Content-Type");
		String soapAction = req.getHeader("SOAPAction");
		// SOAP is detected from the Content-Type header: application/soap+xml, or text/xml
		// accompanied by a SOAPAction header.
		if (contentType != null && (contentType.startsWith("application/soap+xml") || (contentType.startsWith("text/xml") && soapAction != null))) {
			runSoap(req, response);
		} else {
			// The charset comes from the request's own encoding, or failing that from the
			// .http.form.encoding setting. When one is found it is applied to both request and
			// response and passed on to go.
			String customCharset = req.getCharacterEncoding();
			if (customCharset == null) {
				customCharset = Config.getValue(".http.form.encoding", (String)null);
			}
			Charset charsetRequest = null;
			if (customCharset != null) {
				try {
					// req.setCharacterEncoding declares UnsupportedEncodingException; when it
					// throws, the charset already looked up is dropped so that runDefault gets
					// null.
					charsetRequest = Charset.forName(customCharset);
					req.setCharacterEncoding(customCharset);
					response.setCharacterEncoding(customCharset);
				} catch (UnsupportedEncodingException e) {
					// encoding not supported: no charset is passed on
					charsetRequest = null;
				}
			}
			runDefault(req, response, charsetRequest);
		}
	}

	/** The answer of a SOAP request: the program's output as the Body of an envelope. */
	private static String getEnvelope(String namespace, String body) {
		// The namespace is copied from the incoming envelope, so the reply uses the same SOAP
		// version as the request. A null body gives an empty Body element.
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version='1.0' encoding='utf-8'?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(namespace).append("\">");
		sb.append("<soap:Body>");
		sb.append(body != null ? body : "");
		sb.append("</soap:Body>");
		sb.append("</soap:Envelope>");
		return sb.toString();
	}

	private String getFaultEnvelope(String faultCode, String faultReason) {
		// Uses the SOAP 1.2 envelope namespace and the WS-Addressing fault action whatever version
		// the request used. The code and reason text are inserted as given.
		StringBuffer faulty = new StringBuffer();
		faulty.append("<?xml version='1.0' encoding='utf-8'?>");
		faulty.append("<Envelope xmlns=\"http://www.w3.org/2003/05/soap-envelope\">");
		faulty.append("<Header>");
		faulty.append("<Action xmlns=\"http://www.w3.org/2005/08/addressing\">");
		faulty.append("http://www.w3.org/2005/08/addressing/soap/fault");
		faulty.append("</Action>");
		faulty.append("</Header>");
		faulty.append("<Body>");
		faulty.append("<Fault>");
		faulty.append("<Code>");
		faulty.append("<Value>");
		faulty.append(faultCode);
		faulty.append("</Value>");
		faulty.append("</Code>");
		faulty.append("<Reason>");
		faulty.append("<Text>");
		faulty.append(faultReason);
		faulty.append("</Text>");
		faulty.append("</Reason>");
		faulty.append("<Detail/>");
		faulty.append("</Fault>");
		faulty.append("</Body>");
		faulty.append("</Envelope>");
		return faulty.toString();
	}

	/**
	 * Reads the whole request body; returns null if there is nothing to read.
	 */
	private byte[] getInput(HttpServletRequest req) throws IOException {
		InputStream inputStream = req.getInputStream();
		int contentLength = req.getContentLength();
		byte[] input = null;
		// With a known length the buffer is sized once, and the loop stops when it is full or when
		// read returns zero or less.
		if (contentLength > 0) {
			input = new byte[contentLength];
			int off = 0;
			int readPtr;
			do {
				readPtr = inputStream.read(input, off, input.length - off);
				off += readPtr;
			} while (readPtr > 0 && off < contentLength);
		} else {
			// With no usable length the body is read in 1024-byte chunks. For a 1500-byte body
			// that arrives as 1024 and then 476 bytes, the first full chunk is adopted as is and a
			// fresh buffer replaces it, and the second read grows the result to 1500 bytes.
			byte[] inputTmp = new byte[1024];
			while (true) {
				int len = inputStream.read(inputTmp, 0, inputTmp.length);
				if (len <= 0) {
					break;
				}
				// A short first read is copied into an array of exactly its length, because
				// inputTmp is reused by later reads.
				if (input == null) {
					if (len == inputTmp.length) {
						input = inputTmp;
						inputTmp = new byte[inputTmp.length];
					} else {
						// re-alloc an array with right size
						input = new byte[len];
						System.arraycopy(inputTmp, 0, input, 0, len);
					}
				} else {
					byte[] tmp = new byte[input.length + len];
					System.arraycopy(input, 0, tmp, 0, input.length);
					System.arraycopy(inputTmp, 0, tmp, input.length, len);
					input = tmp;
				}
			}
		}
		// Stays null when the body is empty, because no read put any bytes into input.
		return input;
	}

	private static void logRequest(ServletLogger logger, byte[] input, HttpServletRequest req) {
		logger.reportLog("===============================");
		String timestamp = ServletLogger.reportTimestamp();
		logger.reportLog("Request received at " + timestamp);
		logger.reportLog("Begin request id: " + req.getSession().getId());
		logger.reportLog("Request headers:");
		Enumeration<String> headers = req.getHeaderNames();
		while (headers.hasMoreElements()) {
			String headerName = headers.nextElement();
			String headerValue = req.getHeader(headerName);
			logger.reportLog(headerName + "=" + headerValue);
		}
		// Parameters are logged as key=value, or as key={a,b} when there are several values, or as
		// just key= when there are none.
		Map<String,String[]> parameters = req.getParameterMap();
		if (parameters.isEmpty()) {
			logger.reportLog("Request parameters: no parameters");
		} else {
			logger.reportLog("Request parameters:");
			for (String key : parameters.keySet()) {
				String[] values = parameters.get(key);
				StringBuilder sb = new StringBuilder();
				sb.append(key);
				sb.append("=");
				if (values.length > 0) {
					if (values.length > 1) {
						sb.append("{");
						sb.append(values[0]);
						for (int i = 1; i < values.length; i++) {
							sb.append(",");
							sb.append(values[i]);
						}
						sb.append("}");
					} else {
						sb.append(values[0]);
					}
				}
				logger.reportLog(sb.toString());
			}
		}
		String contentType = req.getContentType();
		logger.reportLog("Request body: content-type " + contentType);
		if (input != null) {
			// The body is decoded with the platform default charset, and it is pretty-printed only
			// when the content type is XML.
			String inputString = new String(input);
			if (isXmlContentType(contentType)) {
				inputString = ServletLogger.prettyPrint(inputString);
			}
			logger.reportLog(inputString);
		}
		logger.reportLog("");
	}

	private static boolean isXmlContentType(String contentType) {
		if (contentType != null) {
			// Looks at the subtype after the slash. "text/xml; charset=utf-8" gives true, while
			// "application/soap+xml" gives false because its subtype starts with "soap".
			String[] splitContentType = contentType.split("\\/");
			if (splitContentType.length > 1 && splitContentType[1].startsWith("xml")) {
				return true;
			}
		}
		return false;
	}

	private static void logResponse(ServletLogger logger, String output, boolean format) {
		String timestamp1 = ServletLogger.reportTimestamp();
		logger.reportLog("Output Response generated at " + timestamp1);
		// SOAP callers pass true so the XML reply is pretty-printed; the REST path passes false.
		if (format) {
			output = ServletLogger.prettyPrint(output);
		}
		logger.reportLog(output);
		logger.reportLog("");
	}

	private void runSoap(HttpServletRequest req, HttpServletResponse response)
			throws IOException, ServletException {
		byte[] input = getInput(req);
		// The whole body is buffered first so that it can be parsed, logged and shown again if
		// parsing fails.
		InputStream inputStream = new ByteArrayInputStream(input);

		String methodName;
		SOAPEnvelopeParser envelope;
		try {
			envelope = new SOAPEnvelopeParser(inputStream);
			// Rewinds the byte stream to its start, where its default mark lies, after the parser
			// has consumed it.
			inputStream.reset();
			methodName = envelope.getMethodName();
		} catch (Exception e) {
			// On a parse failure no method name is known yet, so the logger is requested with null
			// in its place, and the raw headers and body are logged for diagnosis.
			ServletLogger logger = ServletLogger.getInstance("veltera.soap.log", "veltera.soap.log.folder", null, req.getSession().getId());
			if (logger != null) {
				logger.reportLog("======================================");
				String timestamp = ServletLogger.reportTimestamp();
				logger.reportLog(timestamp + ": velteRa SOAP Exception: the SOAP envelope seems incorrect: " + e.toString());
				String inputString = new String(input);
				logger.reportLog("Input Request");
				logger.reportLog("Request headers:");
				Enumeration<String> headers = req.getHeaderNames();
				while (headers.hasMoreElements()) {
					String headerName = headers.nextElement();
					String headerValue = req.getHeader(headerName);
					logger.reportLog(headerName + "=" + headerValue);
				}
				logger.reportLog("Request body:");
				logger.reportLog(ServletLogger.prettyPrint(inputString));
				logger.reportLog("======================================");
			}
			e.printStackTrace();
			// The fault envelope is sent as the error message of a 500 response, and nothing is
			// run.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, getFaultEnvelope("The SOAP envelope seems incorrect", e.toString()));
			return;
		}
		// The logger is fetched again, now with the method name, once parsing has succeeded.
		ServletLogger logger = ServletLogger.getInstance("veltera.soap.log", "veltera.soap.log.folder", methodName, req.getSession().getId());
		if (logger != null) {
			logRequest(logger, input, req);
        }

        String output = null;
		if (methodName != null && methodName.length() > 0) {
			try {
				// Only the method element's XML is handed to the program, re-encoded as UTF-8
				// bytes. The envelope is passed too, so go takes its parameters from it and wraps
				// the reply.
				output = go(methodName, new ByteArrayInputStream(envelope.getMethodXML().getBytes("UTF-8")), req, response,
						null, envelope);
			} catch (Throwable t) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				t.printStackTrace(pw);
				pw.close();
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				// Any failure from the call becomes a 500 fault whose code is the exception
				// message and whose reason is the full stack trace.
				output = getFaultEnvelope(t.getMessage(), sw.toString());
		        response.getWriter().println(output);
			}
		} else {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			output = getFaultEnvelope("Missing method to call", "The server wasn't able to find any method name in the SOAP envelope");
	        response.getWriter().println(output);
		}
		// Output is null when go wrote a redirect, an error status or a stream instead of a
		// message, so nothing is logged for those cases.
		if (logger != null && output != null) {
			logResponse(logger, output, true);
        }
	}

	private void runDefault(HttpServletRequest req , HttpServletResponse response, Charset charset)
			throws IOException, ServletException {
		String methodName = null;
		String requestURI = req.getRequestURI();
		String requestURIWithoutSessionId = requestURI;
		// The search is case-insensitive, and everything from ";jsessionid" on is dropped. For
		// example, /app/PROG.do;jsessionid=AB becomes /app/PROG.do.
		int idx = requestURI.toLowerCase().indexOf(";jsessionid");
		if (idx >= 0) {
			// remove ;jsessionid=XXXX if present
			requestURIWithoutSessionId = requestURI.substring(0, idx);
		}

		methodName = requestURIWithoutSessionId;
		int lastIndex = methodName.lastIndexOf('/');
		if (lastIndex >= 0) {
			methodName = methodName.substring(lastIndex + 1);
		}
		// Adding 1 turns a missing "(" into 0, so the test below means both that "(" is present
		// and that the segment ends in ")". For example, "run(MYPROG)" gives MYPROG.
		int openParenthesisPtr = methodName.indexOf('(') + 1;
		if (openParenthesisPtr > 0 && methodName.charAt(methodName.length() - 1) == ')') {
			// if URL contains ( ) after program name stays only what
			// there is in the parenthesis.
			methodName = methodName.substring(openParenthesisPtr, methodName.length() - 1);
		} else {
			// The program name is before the . (could be any extension)
			int dotPtr = methodName.indexOf('.');
			// For example, "PROG.do" gives "PROG". A leading dot (index 0) leaves the name
			// unchanged.
			if (dotPtr > 0) {
				methodName = methodName.substring(0, dotPtr);
			}
		}

		if (methodName.length() > 0) {
			// A "wsdl" parameter returns the stored <method>.wsdl file as an attachment instead of
			// running the program. When veltera.soap.wsdl.location is unset, nothing is written.
			if (req.getParameter("wsdl") != null) {
				String wsdlDocumentsPath = Config.getValue("veltera.soap.wsdl.location", (String)null);
				if (wsdlDocumentsPath != null) {
					File wsdl = new File (wsdlDocumentsPath, methodName + ".wsdl");
					if (wsdl.exists()) {
						FileInputStream fis = new FileInputStream(wsdlDocumentsPath + File.separator + methodName + ".wsdl");
					    response.setHeader("Content-Disposition", "attachment; filename=" + methodName + ".wsdl");
					    try {
					        int ch;
							while ((ch = fis.read()) != -1) {
					            response.getWriter().write(ch);
					        }
					    } finally {
					        if (fis != null) {
					        	fis.close();
					        }
				            response.getWriter().close();
					    }
					} else {
						response.sendError(HttpServletResponse.SC_NOT_FOUND, methodName + ".wsdl not found");
					}
				}
			} else {
				ServletLogger logger =
					ServletLogger.getInstance("veltera.rest.log", "veltera.rest.log.folder", methodName, req.getSession().getId());
				InputStream inputStream = null;
				if (logger != null) {
					String restContentType = req.getContentType();
					// Form bodies are not read here, so that the container or MultipartRequest in
					// go can still parse them from the request stream.
					boolean isForm = restContentType != null && (restContentType.startsWith("multipart/form-data")
							|| restContentType.startsWith("application/x-www-form-urlencoded"));
		            // Once the body has been read for logging the request stream is used up, so a
		            // byte stream over the same bytes is handed to go instead. Without a logger,
		            // inputStream stays null and go reads the request stream itself.
		            byte[] input = isForm ? null : getInput(req);
					logRequest(logger, input, req);
					if (input != null) {
						inputStream = new ByteArrayInputStream(input);
					}
				}

		        String output = null;
				try {
					output = go(methodName, inputStream, req, response, charset, null);
				} catch (Throwable t) {
					output = getError(t);
					// A 404 carrying the error text is sent only if the program has not already
					// committed the response.
					if (!response.isCommitted()) {
						response.sendError(HttpServletResponse.SC_NOT_FOUND, output);
					}
				}
				if (logger != null && output != null) {
					logResponse(logger, output, false);
		        }
			}
		} else {
			// Reached when the URI yields an empty name, for example when it ends with "/".
			throw new VelteraRuntimeException(102, requestURI);
		}
	}

	/**
	 * Find a directory where to put uploaded files.
	 * First the directory defined in veltera.http.upload.directory
	 * like for example:
	 * 
	 * veltera.http.upload.directory=/var/tmp
	 * 
	 * If the property is null or there is a problem with the directory
	 * taken from the property, take the property java.io.tmpdir.
	 * 
	 * If in any case the folder is undefined, take the current directory.
	 */
	private File getDir(String picDir) {
		File f = null;
		int[] errorCode = new int[1];
		if (picDir != null) {
			// Only the first path returned by BaseFile.getFullPaths is used, and the configured
			// directory is skipped unless it exists as a directory.
			picDir = BaseFile.getFullPaths(picDir, errorCode)[0];
			f = new File(picDir);
			if (!f.isDirectory() || !f.exists()) {
				// This directory doesn't exist ignore it
				f = null;
			}
		}
		// Try to use the default temp dir if any
		if (f == null) {
			String javaTempDir = System.getProperty("java.io.tmpdir");
			if (javaTempDir != null) {
				f = new File(javaTempDir);
				if (!f.isDirectory() || !f.exists()) {
					// This temp directory doesn't exist ignore it
					f = null;
				}
			}
		}
		// if there is no temp directory use current one
		if (f == null) {
			f = new File(".");
		}
		return f;
	}

	/**
	 * Runs the program; a SOAP request (envelope not null) gives it the values of the envelope's
	 * method element and its answer goes back in an envelope.
	 */
	private String go(String methodName, InputStream bis, HttpServletRequest request, HttpServletResponse response, Charset charset,
			SOAPEnvelopeParser envelope)
			throws IOException, CallOverflowException, VelteraRuntimeException {
		String va = null;
		// initialize the inHeaders
		Map<String,String> inHeaders = new HashMap<String,String>();
        Enumeration<String> headers = request.getHeaderNames();
        while (headers.hasMoreElements()) {
            String headerName = headers.nextElement();
            String headerValue = request.getHeader(headerName);
            inHeaders.put(headerName.toLowerCase(), headerValue);
        }

        Map mapVariables;
		// The parameter source depends on the call: envelope parameters for SOAP, uploads parsed
		// by MultipartRequest for multipart POST or PUT, the container map for other POST or PUT
		// bodies, and a mutable copy of the query parameters for every other method.
		if (envelope != null) {
			mapVariables = envelope.getParameters();
		} else if (request.getMethod().equals("POST") || request.getMethod().equals("PUT")) {
			String contenDype = request.getContentType();
	        if (contenDype != null && contenDype.startsWith("multipart/form-data")) {
				// The upload limit defaults to 1048576 bytes (1 MiB) when .http.upload.max_size is
				// unset.
				int maxSize = Config.getIntValue(".http.upload.max_size", 1048576);
				File picDir = getDir(Config.getValue(".http.upload.directory",(String)null));
				String pref = Config.getValue(".http.upload.prefix",(String)null);
				mapVariables = new MultipartRequest(request, maxSize, picDir, pref).getParameterMap();
			} else if (contenDype != null && contenDype.startsWith("application/x-www-form-urlencoded")) {
				mapVariables = request.getParameterMap();
			} else {
				mapVariables = request.getParameterMap();
			}
		} else {
			// Copied into a HashMap so that cookies can be added. Each cookie is stored as a
			// single String value, unlike the String arrays of request parameters.
			mapVariables = new HashMap<String,String[]>(request.getParameterMap());
			// .http.cookies_as_fields=true
			// the Cookies are inserted as fields if the property is set
			if (Config.getBooleanValue(".http.cookies_as_fields", false)) {
				Cookie[] cookies = request.getCookies();
				if (cookies != null) {
					for (int i = 0; i < cookies.length; i++) {
						mapVariables.put(cookies[i].getName(), cookies[i].getValue());
					}
				}
			}
		}
		
        // with stateless the End Environment will be called at the end
        boolean stateless = Config.getBooleanValue(".http.stateless", false);
        // if there is no inputStream take it from request
        if (bis == null) {
        	// Used when the caller passed no buffered body: REST without logging, or form posts.
        	bis = request.getInputStream();
        }
        HTTPHandler HTTPHandler = new HTTPHandler(mapVariables, bis, inHeaders, charset);
        HTTPHandler.setMethod(request.getMethod());
        HTTPHandler.setContentType(request.getContentType());
        HTTPHandler.setRequest(request);
        HTTPHandler.setResponse(response);
        HTTPHandler.setSession(request.getSession());
		String servletPrefix = Config.getValue(".http.servlet.prefix",(String)null);
		if (servletPrefix == null) {
			// With a prefix such as "web_", the name "PROG" is called as "web_PROG".
			methodName = new String(methodName);
		} else {
			methodName = servletPrefix.concat(methodName);
		}
        boolean isLogConsoleFactoryRemotelyRemoved = false;
        try {
        	RuntimeInfo.set(RuntimeEnvironmentType.J2EE);
        	try {
        		// The program is looked up by name and receives the HTTPHandler as its only
        		// argument, from which it reads input and to which it writes output.
        		VelteRa._call(methodName, new Object[]{HTTPHandler}, false, null, null);
        	} catch (StopRunException sre) {
            	// the run unit was already stopped, so it is not stopped again below
            	isLogConsoleFactoryRemotelyRemoved = true;
        	}
        	String mimeType = HTTPHandler.getOutputMimeType();
            int statusCode = HTTPHandler.getError();
            // Result precedence: a redirect first, then a non-zero status sent as an error with
            // the output message, then normal output.
            if (HTTPHandler.isRedirect()) {
                response.sendRedirect(HTTPHandler.getOutputMessage());
            } else if (statusCode != 0) { 
                response.sendError(statusCode, HTTPHandler.getOutputMessage());
            } else {
                // Since + binds tighter than ?:, "; charset=utf-8" is added only on the SOAP
                // branch: text/xml for the NAMESPACE1 envelope URI, application/soap+xml
                // otherwise. REST replies use the handler's MIME type as it is.
                response.setContentType(envelope == null ? mimeType
                        : (SOAPEnvelopeParser.NAMESPACE1.equals(envelope.getEnvelopeURI()) ? "text/xml" : "application/soap+xml")
                        + "; charset=utf-8");
                Map<Object,Object> outHeader = HTTPHandler.getOutHeader();
                if (outHeader != null) {
                    Iterator<Entry<Object, Object>> ii = outHeader.entrySet().iterator();
                    while (ii.hasNext()) {
                        Entry<Object,Object> e = ii.next();
                        response.addHeader(e.getKey().toString(), e.getValue().toString());
                    }
                }
                // A binary output stream takes priority over a text reader, and the reader over
                // the plain message. Only the message case sets va, so go returns null for the
                // other cases.
                InputStream bin = HTTPHandler.getOutputBinaryFile();
                if (bin != null) {
                    OutputStream out = response.getOutputStream();
                    int len;
                    byte[] bbuff = new byte[1024];
                    while ((len = bin.read(bbuff)) > 0) {
                        out.write(bbuff, 0, len);
                    }
                    bin.close();
                } else {
                    PrintWriter writer = response.getWriter();
                    Reader reader = HTTPHandler.getOutputTextFile();
                    if (reader != null) {
                        int len;
                        char[] buf = new char[512];
                        while ((len = reader.read(buf)) > 0) {
                            writer.write(buf, 0, len);
                        }
                        reader.close();
                    } else {
                        va = HTTPHandler.getOutputMessage();
                        if (envelope != null) {
                            // For SOAP the message becomes the Body of an envelope in the
                            // request's namespace.
                            va = getEnvelope(envelope.getEnvelopeURI(), va);
                        }
                        writer.println(va);
                    }
                }
            }
        } finally {
        	// The handler is removed even when the call throws. In stateless mode the run unit is
        	// then cancelled and stopped, and the thread's environment is destroyed after every
        	// request.
        	HTTPHandler.remove();
	        if (stateless) {
	        	if (!isLogConsoleFactoryRemotelyRemoved) {
	        		com.veltera.java.VelteRa.cancelAll();
	        		Factory.stopRun(0, false);
	        	}
	        	VelteraSystem.destroyAndFinalizeEnv(Thread.currentThread());
	        }
        }
        // Runs only when the call completed without throwing, and invalidates the session if the
        // program asked for it.
        if (HTTPHandler.isSessionInvalidated()) {
            request.getSession().invalidate();
        }
        return va;
	}

    private String getError(Throwable cause) {
        // Unwraps only one level of cause, so the nested exception's message and trace are
        // reported instead of the wrapper's.
        if (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        cause.printStackTrace(pw);
        String localizedMessage = cause.getLocalizedMessage();
        // An empty or missing message is replaced by the class name, so the text returned is never
        // blank.
        if (localizedMessage == null || localizedMessage.length() == 0) {
            localizedMessage = cause.getClass().getName() + " caught!";
        }
        return localizedMessage + "\n" + sw.toString();
    }
}
