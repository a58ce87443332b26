package com.veltera.rts.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.Date;

/**
 * Draws header and footer text built from placeholder tokens, with at most one left/right split
 * per line.
 */
public class AutoHeaderFooter {
	private Font font = new Font("default", Font.PLAIN, 12);
	private Color color = Color.black;

	private final String[] hdrFtr;
	private final String[] footer;
	private final int totPages;
	private final String reportName;
	Rectangle2D imgArea;
	private String timestamp;
	
	/**
	 * I params hdr, footer contengono l'array corrispondente all'header/footer.
	 * Se == null non viene stampato.
	 * Per ogni elemento dell' array header/footer:
	 * &&    - stampa &
	 * &D    - stampa la data con formato DateFormat.LONG
	 * &P    - stampa il numero totale di pagine
	 * &T    - stampa l'ora con formato DateFormat.MEDIUM
	 * &b    - il testo a sinistra di questo placeholder viene stampato allineato a sinistra,
	 * 			quello a destra viene stampato allineato a destra.
	 * &d    - stampa la data con formato DateFormat.SHORT
	 * &p    - stampa il numero di pagina
	 * &u    - stampa il nome del report
	 * &w    - ignorato
	 * &*    - qualsiasi altro carattere viene sostituito da '?'.
	 * Gli altri elementi vengono copiati come sono.
	 * @param hdr
	 * @param footer
	 * @param totPages
	 * @param reportName
	 * @param font
	 */
	public AutoHeaderFooter(String[] hdr, String[] footer, int totPages, String reportName, Font font) {
		this.hdrFtr = hdr;
		this.footer = footer;
		this.totPages = totPages;
		this.reportName = reportName;
		this.font = font != null ? font : new Font("default", Font.PLAIN, 12);
	}
	
	
	public void print(Graphics2D gp, PageFormat pf, int numPag) {
        gp.setFont(font);
        gp.setColor(color);
		FontMetrics fontMetrics = gp.getFontMetrics();
		// the area of this page's format: a turned page has its own
		imgArea = new Rectangle2D.Double(0,0, pf.getImageableWidth(), pf.getImageableHeight());
		double imgLeftX = 1, baseY;
		// The header baseline is placed one ascent down so its text starts at the top edge.
		baseY = fontMetrics.getAscent();
		double imgHeight = imgArea.getHeight();
		if (hdrFtr != null) {
			print(gp, hdrFtr, imgLeftX, baseY, numPag);
		}
	
		// The footer baseline is raised by the descent so descenders stay inside the printable
		// area.
		baseY = imgHeight - fontMetrics.getDescent();
		if (footer != null) {
			print(gp, footer, imgLeftX, baseY, numPag);
		}
	}

	/**
	 * Tokens are only recognized when an element is exactly two characters; longer elements are
	 * copied literally.
	 */
	private void print(Graphics2D gp, String[] hdrFtr, double leftX, double baseY, int numPag) {
		StringBuffer buf = new StringBuffer();
		boolean isLeftAlign = false;
		float imgLeftX = (float)imgArea.getX();
		float imgHeaderY = (float)imgArea.getY();
		float imgWidth = (float)imgArea.getWidth();
		for (int i = 0; i < hdrFtr.length; i++) {
			if (hdrFtr[i].length() == 2) {
				if (hdrFtr[i].charAt(0) == '&') {
					switch (hdrFtr[i].charAt(1)) {
					case 'D':
						buf.append(DateFormat.getDateInstance(DateFormat.LONG).format(new Date()));
						break;
					case 'd':
						buf.append(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()));
						break;
					case 'T':
						if (timestamp == null) {
							// The time is captured once, so every page of the report shows the
							// same time.
							timestamp = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date()); 
						}
						buf.append(timestamp);
						break;
					case 'w':
						break;
					case 'p':
						buf.append(numPag);
						break;
					case 'P':
						buf.append(totPages);
						break;
					case '&':
						buf.append('&');
						break;
					case 'b':
						// Only the first &b splits the line; any later ones are ignored.
						if (!isLeftAlign) {
							if (buf.length() > 0 ) {
								gp.drawString(buf.toString(), (int)(leftX - imgLeftX), (int)(baseY - imgHeaderY));
							}
							isLeftAlign = true;
							buf.delete(0, buf.length());
						}
						break;
					case 'u':
						if (reportName != null) {
							buf.append(reportName);
						}
						break;
					default:
						buf.append('?');
					}
				}
				else {
					buf.append(hdrFtr[i]);
				}
			}
			else {
				buf.append(hdrFtr[i]);
			}
		}
		if (buf.length() > 0) {
			if (isLeftAlign) {
				// After a split, the rest is right-aligned with a one-unit margin from the right
				// edge.
				leftX = imgWidth
						- gp.getFontMetrics().stringWidth(buf.toString()) - 1.0f;
			}
		}
		gp.drawString(buf.toString(), (int)(leftX - imgLeftX), (int)(baseY - imgHeaderY));
	}

}
