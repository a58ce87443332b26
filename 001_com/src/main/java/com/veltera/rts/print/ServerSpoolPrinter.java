/*
 * A server-side spool printer on top of SpoolPrinter. It turns separate RGBA int components into
 * Color objects before delegating, and it resolves integer font handles through UserHandles into
 * server fonts. It converts bitmap coordinates into points and queues bitmap commands. It also
 * runs a printer selection dialog that can replace the current printer and the print attribute
 * set. The constructor stores events before it calls init().
 */
package com.veltera.rts.print;

import com.veltera.gui.Events;
import com.veltera.gui.FontAttribute;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.FontCmp;
import com.veltera.rts.FileImage;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts.UserHandles;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

public class ServerSpoolPrinter extends SpoolPrinter implements
		RuntimeErrorsNumbers, SpoolPrinterInterface {

	public ServerSpoolPrinter(GuiFactory gf, Events events) {
		super(gf);
		this.events = events;
		init();
	}

	public void setGraphPen(int type, double width, int r, int g, int b, int a) {
		// The Color constructor rejects components outside 0 to 255 with an
		// IllegalArgumentException.
		super.setGraphPen(type, width, new Color(r, g, b, a));
	}

	public void setGraphPenPt(int type, double width, int r, int g, int b, int a) {
		super.setGraphPenPt(type, width, new Color(r, g, b, a));
	}

	public void setGraphBrush(int type, int r, int g, int b, int a) {
		super.setGraphBrush(type, new Color(r, g, b, a));
	}

	public void setBoxShade(int r, int g, int b, int a) {
		super.setBoxShade(new Color(r, g, b, a));
	}

	public Point getPageLayout(Hashtable paramsTbl) {
		return super.getPageLayout(paramsTbl);
	}

	public void setFont(Hashtable attrs) {
		super.setFont(attrs);
	}

	public void setFont(Font font) {
		super.setFont(font);
	}

	/**
	 * Returns the server-side font for the given attributes.
	 * 
	 * @param paramsTbl
	 *            font attributes
	 * 
	 * @return the font matching the attributes
	 */
	protected Font getFont(Map paramsTbl) {
		return ScreenUtility.getServerFont(paramsTbl);
	}

	protected Font getFont(int handle) {
		return getFont(handle, false);
	}

	/**
	 * A handle that does not resolve to a FontCmp gives null, or an exception carrying the handle
	 * number when errors is true. With errors set, the method also throws when the resolved font's
	 * family differs from the requested one, ignoring case. For example, a request for family "X"
	 * that the server resolves to family "Y" throws with the message "X".
	 */
	public Font getFont(int handle, boolean errors) {
		Object fontCmp = UserHandles.getId(handle);
		Font f = null;
		if (fontCmp instanceof FontCmp) {
			Map attrJ = FontAttribute.convertToTextAttributes(((FontCmp) fontCmp).getAttrs());

			if (errors) {
				String family = (String) attrJ.get(TextAttribute.FAMILY);
				f = getFont(attrJ);

				if (f == null || !f.getFamily().equalsIgnoreCase(family)) {
					throw new IllegalArgumentException(family);
				}
			} else {
				f = getFont(attrJ);
			}
		} else {

			if (errors) {
				throw new IllegalArgumentException("" + handle);
			}
		}

		return f;
	}

	public void printBitmap(int handle, double x, double y, int typeX,
			double width, double height, int typeY) {
		// A handle of 0 queues nothing.
		if (handle != 0) {
			boolean cellsX = false;
			boolean cellsY = false;
			// typeX chooses the units of x and y: 1 means character cells, 2 means inches, 3 means
			// centimetres and 4 means points. For example, x = 1.5 inches becomes 108 points, and
			// 2 cm becomes about 56.69 points, because the factor is 72 / 2.54.
			switch (typeX) {
			case 1:
				cellsX = true;
				break;
			case 2:
				// inches to points
				x *= 72.0;
				y *= 72.0;
				break;
			case 3:
				// centimeters to points
				x *= 28.34645652770996;
				y *= 28.34645652770996;
				break;
			case 4:
				break;
			default:
				System.err.println("printBitmap:Type " + typeX
						+ " not supported!");
				break;
			}
			// typeY applies the same units to width and height. An unsupported type only prints a
			// warning when both sizes are nonzero, so a zero size passes without a message.
			switch (typeY) {
			case 1:
				cellsY = true;
				break;
			case 2:
				height *= 72.0;
				width *= 72.0;
				break;
			case 3:
				height *= 28.34645652770996;
				width *= 28.34645652770996;
				break;
			case 4:
				break;
			default:
				if (height != 0 && width != 0)
					System.err.println("printBitmap:Type " + typeY
							+ " not supported!");
				break;
			}
			// the picture of an image handle is kept with the spool, which prints it after
			// P$DRAWBITMAP has freed the handle
			Object img = UserHandles.getId(handle);
			if (img instanceof FileImage)
				addCommand(new PrintBitmap(gf, cmdList.locHandles, ((FileImage) img).getNativeImage(),
						x, y, cellsX, width, height, cellsY));
			else
				addCommand(new PrintBitmapSrv(gf, handle, x, y, cellsX, width,
						height, cellsY));
		}
	}

	public boolean isServerSide() throws IOException {
		return true;
	}

	/**
	 * Asks the user to choose a printer and updates the print properties.
	 * 
	 * @return <code>true</code> if the user has chosen a printer.
	 */
	public boolean setup() throws IOException {
		boolean rc = false;
		// An empty or missing service list is reported as an IOException before any dialog
		// appears.
		if (services == null || services.length == 0)
			throw new IOException("no print service");
		if (services != null) {
			MyPrintService defService = null;
			MyPrintService services_[] = new MyPrintService[services.length];
			PrintService dsDefservice = getCurrPrintService();
			PrintService tmp = null;
			if (services.length > 0) {
				// The wrappers keep the same indices as services, so the dialog's choice can be
				// mapped back to the real PrintService. The entry equal to the current service is
				// preselected.
				for (int i = services.length - 1; i >= 0; i--) {
					services_[i] = new MyPrintService(services[i]);
					if (services[i].equals(dsDefservice)) {
						defService = services_[i];
					}
				}
			}
			MyPrintService service = (MyPrintService) ScreenUtility
					.getGuiFactory().serverPrintDialog(null, 0, 0, services_,
					defService, null, aset);

			if (service != null) {
				int index_printer = -1;
				// The loop scans backwards, so if equal wrappers appear the lowest index wins.
				for (int i = services_.length - 1; i >= 0; i--) {
					if (services_[i].equals(service)) {
						index_printer = i;
					}
				}
				if (index_printer >= 0) {
					tmp = services[index_printer];
				}
				if (tmp != null) {
					setting.currentPrinter = tmp;
				}
				PrintRequestAttributeSet attr = service.getPrintAttributes();
				// aset is replaced only when the chosen service returns attributes. Otherwise the
				// previous set stays in place.
				if (attr != null)
					aset = attr;

				rc = true;
			}
		}
		return rc;
	}

	public double[] setup(double x, double y, double paperWidth,
			double paperHeight) throws IOException {
		// This overload ignores its arguments and always returns an empty array.
		return new double[0];
	}

}
