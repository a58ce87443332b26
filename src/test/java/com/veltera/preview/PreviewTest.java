package com.veltera.preview;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.rts.print.LocalSpoolPrinter;
import com.veltera.rts.print.SpoolPrinterList;

/**
 * Job 4: the print preview dialog on a spool of two pages, paged forward and back. It runs in a
 * JVM of its own on an Xvfb screen started here (skipped where there is no Xvfb).
 */
class PreviewTest {
	@TempDir
	Path dir;

	/** The program of the child JVM: spools two pages, opens the preview, pages, tells what it saw. */
	public static void main(String[] args) throws Exception {
		SpoolPrinterList spl = SpoolPrinterList.get();
		spl.setServerSide(true);
		LocalSpoolPrinter p = spl.newSpoolPrinter(false, false, false, "test", false);
		p.write("PREVIEW PAGE ONE\n\fPREVIEW PAGE TWO\n".getBytes());
		p.flush();
		Preview[] pv = new Preview[1];
		int[] noSuchPage = new int[1];
		StringBuilder seen = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			pv[0] = new Preview(null, p, p);
			pv[0].addPreviewListener(e -> noSuchPage[0]++);
			pv[0].setVisible(true);
		});
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> {
			seen.append(pv[0].getPage());
			pv[0].previousPage();
			seen.append(pv[0].getPage());
			pv[0].nextPage();
			seen.append(pv[0].getPage());
		});
		Thread.sleep(500);
		Rectangle r = pv[0].getBounds();
		BufferedImage shot = new Robot().createScreenCapture(r);
		ImageIO.write(shot, "png", new File(args[0]));
		SwingUtilities.invokeAndWait(() -> {
			pv[0].nextPage();
			seen.append(pv[0].getPage());
			pv[0].previousPage();
			seen.append(pv[0].getPage());
		});
		System.out.println("pages " + p.getNumberOfPages() + " seen " + seen + " noSuchPage " + noSuchPage[0]);
		System.exit(0);
	}

	@Test
	void previewOpensOnASpoolAndPagesForwardAndBack() throws Exception {
		assumeTrue(new File("/usr/bin/Xvfb").canExecute(), "no Xvfb");
		int display = 90 + (int) (ProcessHandle.current().pid() % 9);
		Process xvfb = new ProcessBuilder("/usr/bin/Xvfb", ":" + display, "-screen", "0", "1024x900x24", "-nolisten", "tcp")
				.redirectErrorStream(true).redirectOutput(dir.resolve("xvfb.log").toFile()).start();
		try {
			for (int i = 0; i < 50 && !new File("/tmp/.X11-unix/X" + display).exists(); i++)
				Thread.sleep(100);
			Path png = dir.resolve("preview.png");
			ProcessBuilder pb = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp",
					System.getProperty("java.class.path"), PreviewTest.class.getName(), png.toString());
			pb.environment().put("DISPLAY", ":" + display);
			pb.redirectErrorStream(true);
			Process child = pb.start();
			String out = new String(child.getInputStream().readAllBytes());
			assertEquals(0, child.waitFor(), out);
			// page 1 shown; back from it: no such page; forward to 2; forward from 2: no such page; back to 1
			assertTrue(out.contains("pages 2 seen 00110 noSuchPage 2"), out);
			BufferedImage shot = ImageIO.read(png.toFile());
			assertTrue(shot.getWidth() > 300 && shot.getHeight() > 300);
		} finally {
			xvfb.destroy();
		}
	}
}
