package com.veltera.web;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

/**
 * The fields of a multipart/form-data request: a field is its text, an uploaded file is saved in
 * the upload directory (its name after the prefix) and the field is the saved file's path. A
 * file larger than maxSize is refused.
 */
public class MultipartRequest {

	private final Map<String, String[]> parameters = new HashMap<String, String[]>();

	public MultipartRequest(HttpServletRequest request, int maxSize, File dir, String prefix) throws IOException {
		try {
			for (Part part : request.getParts()) {
				String value;
				String fileName = part.getSubmittedFileName();
				if (fileName != null) {
					if (part.getSize() > maxSize) {
						throw new IOException(fileName + ": more than " + maxSize + " bytes");
					}
					File f = new File(dir, (prefix != null ? prefix : "") + new File(fileName).getName());
					try (InputStream in = part.getInputStream()) {
						Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					value = f.getPath();
				} else {
					try (InputStream in = part.getInputStream()) {
						value = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					}
				}
				String[] old = parameters.get(part.getName());
				String[] values = new String[old == null ? 1 : old.length + 1];
				if (old != null) {
					System.arraycopy(old, 0, values, 0, old.length);
				}
				values[values.length - 1] = value;
				parameters.put(part.getName(), values);
			}
		} catch (ServletException e) {
			throw new IOException(e);
		}
	}

	public Map<String, String[]> getParameterMap() {
		return parameters;
	}
}
