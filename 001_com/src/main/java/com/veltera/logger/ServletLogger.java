package com.veltera.logger;

import com.veltera.rts.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The log of the servlet bridge's SOAP and REST calls: when the setting named by logKey is true,
 * the requests and answers of a session are written to "<method>_<session>.log" (the setting's
 * name in place of a method not known) in the folder the setting folderKey names, else in the
 * temporary directory.
 */
public class ServletLogger {

	private final File file;

	private ServletLogger(File file) {
		this.file = file;
	}

	/** The log for the method and session; null when the log is not asked for. */
	public static ServletLogger getInstance(String logKey, String folderKey, String method, String sessionId) {
		if (!Config.getBooleanValue(logKey, false)) {
			return null;
		}
		String folder = Config.getValue(folderKey, System.getProperty("java.io.tmpdir"));
		return new ServletLogger(new File(folder, (method != null ? method : logKey) + "_" + sessionId + ".log"));
	}

	public synchronized void reportLog(String line) {
		try (FileWriter w = new FileWriter(file, true)) {
			w.write(line);
			w.write(System.lineSeparator());
		} catch (IOException e) {
			// a log that cannot be written does not stop the call
		}
	}

	public static String reportTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	/** XML text indented; other text as it is. */
	public static String prettyPrint(String text) {
		try {
			TransformerFactory f = TransformerFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer t = f.newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter out = new StringWriter();
			t.transform(new StreamSource(new StringReader(text)), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			return text;
		}
	}
}
