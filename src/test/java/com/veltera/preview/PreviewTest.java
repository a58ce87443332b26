package com.veltera.preview;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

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
 * The print preview dialog on a spool of two pages, paged forward and back. It runs in a
 * JVM of its own on an Xvfb screen started here (skipped where there is no Xvfb).
 */
class PreviewTest {
	@TempDir
	Path dir;

	/**
	 * In the child JVM: a spool in preview mode with PreviewDialogSettings (title, scale, a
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
			st.setTitle("Menus preview");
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

	/**
	 * In the child JVM: a preview whose settings show the Print and Save buttons,
	 * print with no print dialog and stay open after it, save in a directory under a file name
	 * and close after it, and draw the printable area box in red. The printer is a print service
	 * of this JVM that draws the pages it gets. The user prints, then saves as the chooser offers.
	 */
	public static class Buttons {
		/** the showing window of the class, or (cls null) the file chooser of a dialog; null after 15 s */
		static java.awt.Container window(Class<?> cls) throws Exception {
			for (int i = 0; i < 150; i++, Thread.sleep(100))
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w.isShowing() && cls != null && cls.isInstance(w))
						return w;
					else if (w.isShowing() && cls == null && w instanceof javax.swing.JDialog
							&& ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JFileChooser)
						return (java.awt.Container) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
			return null;
		}

		public static void main(String[] args) throws Exception {
			java.util.concurrent.atomic.AtomicInteger inked = new java.util.concurrent.atomic.AtomicInteger(-1);
			javax.print.DocPrintJob job = (javax.print.DocPrintJob) java.lang.reflect.Proxy.newProxyInstance(
					Buttons.class.getClassLoader(), new Class<?>[] { javax.print.DocPrintJob.class }, (o, m, a) -> {
						if (m.getName().equals("print")) {
							java.awt.print.Pageable pg = (java.awt.print.Pageable) ((javax.print.Doc) a[0]).getPrintData();
							int n = 0;
							for (int i = 0; i < pg.getNumberOfPages(); i++) {
								BufferedImage im = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
								java.awt.Graphics g = im.getGraphics();
								g.setColor(java.awt.Color.white);
								g.fillRect(0, 0, 700, 900);
								pg.getPrintable(i).print(g, pg.getPageFormat(i), i);
								for (int x = 0; x < 700 * 900 && n <= i; x++)
									n += im.getRGB(x % 700, x / 700) != 0xffffffff ? 1 : 0;
							}
							inked.set(n);
						}
						return null;
					});
			javax.print.PrintService printer = (javax.print.PrintService) java.lang.reflect.Proxy.newProxyInstance(
					Buttons.class.getClassLoader(), new Class<?>[] { javax.print.PrintService.class }, (o, m, a) -> {
						switch (m.getName()) {
						case "getName": case "toString": return "TEST PRINTER";
						case "isDocFlavorSupported": case "isAttributeValueSupported": case "isAttributeCategorySupported": return true;
						case "equals": return o == a[0];
						case "hashCode": return 1;
						case "createPrintJob": return job;
						case "getAttributes": return new javax.print.attribute.HashPrintServiceAttributeSet();
						default: return null;
						}
					});
			javax.print.PrintServiceLookup.registerService(printer);
			SpoolPrinterList spl = SpoolPrinterList.get();
			spl.setServerSide(true);
			LocalSpoolPrinter p = spl.newSpoolPrinter(false, false, false, "test", false);
			System.out.println("printer chosen " + p.setPrinter("TEST PRINTER"));
			PreviewDialogSettings st = new PreviewDialogSettings();
			st.setShowPrintDialog(false);
			st.setCloseWindowAfterPrint(false);
			st.setSaveDefaultDirectory(args[0]);
			st.setSaveDefaultFilename("saved.pdf");
			st.setPrintableAreaBoxColor(java.awt.Color.red);
			p.setPreviewDialogSettings(st);
			p.setPreview(true);
			p.write("PREVIEW PAGE ONE\n\fPREVIEW PAGE TWO\n".getBytes());
			Thread spool = new Thread(() -> System.out.println("job ended " + (p.printAndClose() == null)));
			spool.start();
			Preview v = (Preview) window(Preview.class);
			java.util.Map<String, javax.swing.JButton> buttons = new java.util.LinkedHashMap<String, javax.swing.JButton>();
			SwingUtilities.invokeAndWait(() -> {
				for (java.awt.Component c : ((javax.swing.JPanel) v.getContentPane().getComponent(0)).getComponents())
					if (c instanceof javax.swing.JButton)
						buttons.put(((javax.swing.JButton) c).getText(), (javax.swing.JButton) c);
			});
			System.out.println("buttons " + buttons.keySet());
			// the box around the printable area of the page shown, in red
			int red = 0;
			for (int i = 0; i < 50 && red < 100; i++, Thread.sleep(100)) {
				BufferedImage shot = new Robot().createScreenCapture(v.getBounds());
				red = 0;
				for (int x = 0; x < shot.getWidth(); x++)
					for (int y = 0; y < shot.getHeight(); y++)
						red += (shot.getRGB(x, y) & 0xffffff) == 0xff0000 ? 1 : 0;
			}
			System.out.println("red box " + (red >= 100));
			for (int i = 0; i < 100 && inked.get() < 0; i++, Thread.sleep(100))
				if (i % 30 == 0)
					SwingUtilities.invokeLater(() -> buttons.get("Print").doClick());
			System.out.println("printed pages with ink " + inked.get() + " preview open " + v.isShowing());
			SwingUtilities.invokeLater(() -> buttons.get("Save").doClick());
			javax.swing.JFileChooser fc = (javax.swing.JFileChooser) window(null);
			System.out.println("save as " + fc.getSelectedFile());
			SwingUtilities.invokeLater(() -> fc.approveSelection());
			spool.join(20000);
			System.out.println("preview open " + v.isShowing());
			System.exit(0);
		}
	}

	/**
	 * The Print button prints the pages to the spool's printer, Save saves them as
	 * the spool's PDF where the settings say, the box is drawn in the settings' colour.
	 */
	@Test
	void previewPrintsSavesAndDrawsTheBoxAsItsSettingsSay() throws Exception {
		com.veltera.testutil.XDisplay x = new com.veltera.testutil.XDisplay(":95", 120);
		x.start();
		try {
			String out = x.run(dir.toFile(), Buttons.class.getName(), dir.toString());
			assertTrue(out.contains("printer chosen true\nbuttons [<, >, -, +, Print, Print setup, Save]\nred box true\n"
					+ "printed pages with ink 2 preview open true\nsave as " + dir.resolve("saved.pdf") + "\n"), out);
			assertTrue(out.contains("job ended true\npreview open false\n"), out);
			String text = com.veltera.testutil.PdfText.of(dir.resolve("saved.pdf"));
			assertTrue(text.matches("(?s)PREVIEW PAGE ONE\n\fPREVIEW PAGE TWO\n.*"), text);
		} finally {
			x.stop();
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
		ImageIO.write(new Robot().createScreenCapture(pv[0].getBounds()), "png", new File(args[0]));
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
		assertTrue(out.contains("Menus preview scale 0.5 menu Pages/Mark this page icon page 1 scale 0.625 handled 1"), out);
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
			// gone with its lock file before the next test's display (which may be the same) starts
			xvfb.destroy();
			xvfb.waitFor();
		}
	}
}
