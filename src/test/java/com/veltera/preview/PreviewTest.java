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

	/**
	 * Job 6, the child JVM: a spool in preview mode with PreviewDialogSettings (title, scale, a
	 * menu whose item fires action code 7 to the spool's PreviewEventsImpl); the user zooms in,
	 * pages forward and picks the menu item, then closes the preview, which ends the job.
	 */
	public static class Menus {
		public static void main(String[] args) throws Exception {
			SpoolPrinterList spl = SpoolPrinterList.get();
			spl.setServerSide(true);
			PreviewEventsImpl events = new PreviewEventsImpl();
			int[] handled = new int[1];
			events.addEventHandler(7, () -> handled[0]++);
			LocalSpoolPrinter p = spl.newSpoolPrinter(false, false, false, "test", false, events);
			PreviewDialogSettings st = new PreviewDialogSettings();
			st.setTitle("Job 6 preview");
			st.setScale(50);
			st.addMenu("pages", "Pages", null, 0);
			st.addMenu("pages/mark", "Mark this page", new javax.swing.ImageIcon(new BufferedImage(16, 16,
					BufferedImage.TYPE_INT_RGB)), 7);
			p.setPreviewDialogSettings(st);
			p.setPreview(true);
			p.write("PREVIEW PAGE ONE\n\fPREVIEW PAGE TWO\n".getBytes());
			Thread job = new Thread(() -> System.out.println("printed " + (p.printAndClose() == null)));
			job.start();
			Preview pv = null;
			for (int i = 0; i < 100 && pv == null; i++) {
				Thread.sleep(100);
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof Preview && w.isShowing())
						pv = (Preview) w;
			}
			Preview v = pv;
			StringBuilder seen = new StringBuilder();
			SwingUtilities.invokeAndWait(() -> {
				seen.append(v.getTitle()).append(" scale ").append(v.getScale());
				javax.swing.JMenu m = v.getJMenuBar().getMenu(0);
				seen.append(" menu ").append(m.getText()).append('/').append(m.getItem(0).getText())
						.append(m.getItem(0).getIcon() != null ? " icon" : "");
				for (java.awt.Component c : ((javax.swing.JPanel) v.getContentPane().getComponent(0)).getComponents())
					if (c instanceof javax.swing.JButton && "+>".contains(((javax.swing.JButton) c).getText()))
						((javax.swing.JButton) c).doClick();
				m.getItem(0).doClick();
				seen.append(" page ").append(v.getPage()).append(" scale ").append(v.getScale());
			});
			Thread.sleep(500);
			ImageIO.write(new Robot().createScreenCapture(v.getBounds()), "png", new File(args[0]));
			SwingUtilities.invokeAndWait(() -> v.dispose());
			job.join(10000);
			System.out.println(seen + " handled " + handled[0]);
			System.exit(0);
		}
	}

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

	/** runs main (of cls) in a child JVM on an Xvfb screen of its own; what it printed */
	private String child(Class<?> cls, Path png) throws Exception {
		assumeTrue(new File("/usr/bin/Xvfb").canExecute(), "no Xvfb");
		int display = 25;
		Process xvfb = new ProcessBuilder("/usr/bin/Xvfb", ":" + display, "-screen", "0", "1024x900x24", "-nolisten", "tcp")
				.redirectErrorStream(true).redirectOutput(dir.resolve("xvfb.log").toFile()).start();
		try {
			for (int i = 0; i < 50 && !new File("/tmp/.X11-unix/X" + display).exists(); i++)
				Thread.sleep(100);
			ProcessBuilder pb = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp",
					System.getProperty("java.class.path"), cls.getName(), png.toString());
			pb.environment().put("DISPLAY", ":" + display);
			pb.redirectErrorStream(true);
			Process child = pb.start();
			String out = new String(child.getInputStream().readAllBytes());
			assertEquals(0, child.waitFor(), out);
			return out;
		} finally {
			xvfb.destroy();
			xvfb.waitFor();
		}
	}

	@Test
	void previewDrawnThroughItsSettingsMenuZoomAndPages() throws Exception {
		Path png = dir.resolve("menus.png");
		String out = child(Menus.class, png);
		assertTrue(out.contains("Job 6 preview scale 0.5 menu Pages/Mark this page icon page 1 scale 0.625 handled 1"), out);
		assertTrue(out.contains("printed true"), out);
		assertTrue(ImageIO.read(png.toFile()).getWidth() > 200);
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
