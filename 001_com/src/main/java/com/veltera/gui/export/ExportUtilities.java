package com.veltera.gui.export;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Drives an Excel export: it picks the target file and exporter class, then runs the export on a
 * worker thread behind a modal progress dialog.
 */
public class ExportUtilities {
	/**
	 * Export the data object to an excel file.
	 * @param exportToFileSelected if true will be displayed a dialog to select the export file
	 * @param component the control to be exported
	 * @param fileName the file name
	 * @param fileExt the file extension
	 * @param baseName the base name of the file, the final name will built appending the extension.
	 * @param xlsExportClass the exporter class used for xls files
	 * @param xlsxExportClass the exporter class used for xlsx files
	 * @param controlName the control name shown in the progress dialog
	 * @param dataProvider the data to be exported
	 * @param opendFile if true the exported file is opened
	 * @param iconImage the icon of the progress dialog
	 */
	public static void exportExcel(final boolean exportToFileSelected,
			final Component component,
			final String fileName,
			final String fileExt,
			final String baseName,
			final String xlsExportClass,
			final String xlsxExportClass,
			final String controlName,
			ExportDataProvider dataProvider,
			final boolean opendFile,
			final Image iconImage
			){
		try {
			File df;
			// An explicit fileName takes precedence over baseName plus the extension.
			if (fileName != null && fileName.length() > 0) {
				df = new File(fileName);
			} else if ("xlsx".equalsIgnoreCase(fileExt)) {
				df = new File(baseName + ".xlsx");
			} else {
				df = new File(baseName + ".xls");
			}
			File dir = df.getParentFile();
			if (dir == null) {
				dir = new File(".");
			}
			String[] descriptions;
			String[] extensions;
			String initialExt;
			if ("xlsx".equalsIgnoreCase(fileExt)) {
				descriptions = new String[] { "Excel Workbook (*.xlsx)"};
				extensions = new String[] { "xlsx"};
				initialExt = "xlsx";
			} else if ("xls".equalsIgnoreCase(fileExt)) {
				descriptions = new String[] { "Excel 97 - Excel 2003 Workbook (*.xls)" };
				extensions = new String[] { "xls" };
				initialExt = "xls";
			} else {//default
				descriptions = new String[] { "Excel Workbook (*.xlsx)", 
						"Excel 97 - Excel 2003 Workbook (*.xls)" };
				extensions = new String[] { "xlsx", "xls" };
				initialExt = null;
			}
			String filePath = null;
			if (!exportToFileSelected) {
				filePath = df.getPath();
			} else {
				filePath = ExportFileChooser.openSaveDialog(df.getPath(),
						extensions, descriptions, initialExt, true);
			}

			if (filePath != null) {
				String ext = null;
				// The suffix match ignores case, but the extension list order decides which one
				// wins.
				for (int i = 0; i < extensions.length && ext == null; i++) {
					if (filePath.toLowerCase().endsWith("." + extensions[i])) {
						ext = extensions[i];
					}
				}
				// A path without a known extension gets the first offered extension; a trailing
				// dot is not doubled, so "out." becomes "out.xlsx".
				if (ext == null) {// Verify if a correct extension was set.
					ext = extensions[0];
					if (filePath.endsWith(".")) {
						filePath = filePath + ext;
					} else {
						filePath = filePath + "." + ext;
					}
				}
				// 1 -exporter class
				String exporterClass;
				if ("xlsx".equalsIgnoreCase(ext)) {
					exporterClass = xlsxExportClass;
				} else {
					exporterClass = xlsExportClass;
				}
				// create instance of exporter
				final Exporter exporter = (Exporter)Class.forName(exporterClass).newInstance();
				
				exporter.setOutputFile(filePath);
				exporter.setDataProvider(dataProvider);
				final String fp = filePath;
				class ExportMonitorDialog extends JDialog implements ExportMonitor {
					private static final long serialVersionUID = 1L;
					JLabel label;
					JProgressBar progress;
					/**
					 * The dialog is modal, so setVisible in the caller blocks until disposeDelayed
					 * runs after done or error.
					 */
					ExportMonitorDialog(JDialog owner, String filePath) {
						super(owner, "Export", true);
						init(owner, filePath);
					}
					ExportMonitorDialog(JFrame owner, String filePath) {
						super(owner, "Export", true);
						init(owner, filePath);
					}
					void init(Window owner, String filePath) {
						// The user cannot close the dialog; it closes only through done or error.
						setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
						Container cp = getContentPane();
						cp.setLayout(new BorderLayout());
						label = new JLabel("Export " + controlName+ " content to '" + filePath+ "'.");
						cp.add(label, BorderLayout.NORTH);
						progress = new JProgressBar(0, 0, 10);
						progress.setPreferredSize(new Dimension(300, 25));
						progress.setStringPainted(true);
						cp.add(progress, BorderLayout.CENTER);
						pack();
						setLocationRelativeTo(owner);
					}
					public void worked(int percent) {
						progress.setValue(percent);
					}
					void error(String msg) {
						label.setText(msg);
						pack();
						disposeDelayed();
					}
					/**
					 * The 500 ms pause keeps the final message visible before the dialog closes.
					 */
					void disposeDelayed() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException ex) {
						}
						this.dispose();
					}
					public void done() {
						label.setText("Export completed.");
						disposeDelayed();
					}
				}
				ExportMonitorDialog d = null;
				Container c = component.getParent();
				// The nearest enclosing JFrame or JDialog becomes the owner. If there is none, d
				// stays null and the next call throws, which the outer catch only prints.
				while (c != null && d == null) {
					if (c instanceof JFrame) {
						d = new ExportMonitorDialog((JFrame)c, fp);
					} else if (c instanceof JDialog) {
						d = new ExportMonitorDialog((JDialog)c, fp);
					}
					c = c.getParent();
				}
				final ExportMonitorDialog monitorDialog = d;
				monitorDialog.setIconImage(iconImage);
				exporter.setMonitor(monitorDialog, 10);
				// The export must start before setVisible, because the modal dialog blocks this
				// thread until the worker finishes.
				Thread exportProcess = new Thread() {
					public void run() {
						try {
							exporter.export();
						} catch (Exception e) {
							e.printStackTrace();
							if (monitorDialog != null) {
								monitorDialog.error(e.toString());
							}
						}
					}
				};
				exportProcess.start();
				monitorDialog.setVisible(true);
			}
			// Opening the file happens after the modal dialog returns, so the export has already
			// ended by then, whether it finished or failed.
			if (opendFile && filePath != null){
				Desktop.getDesktop().open(new File(filePath));
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	
}
