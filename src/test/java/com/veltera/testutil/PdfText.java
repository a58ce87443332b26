package com.veltera.testutil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Assumptions;

/** The text of a PDF as pdftotext lays it out, runs of blanks made one; skips without pdftotext. */
public class PdfText {
	public static String of(Path pdf) throws Exception {
		Process p;
		try {
			p = new ProcessBuilder("pdftotext", "-layout", pdf.toString(), "-").redirectErrorStream(true).start();
		} catch (IOException e) {
			Assumptions.assumeTrue(false, "pdftotext is not installed");
			return null;
		}
		String s = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), s);
		return s.replaceAll("[ \\t]+", " ");
	}
}
