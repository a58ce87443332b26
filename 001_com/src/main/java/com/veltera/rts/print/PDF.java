/*
 * Renders a printable job into a PDF file with iText instead of sending it to a printer. doPrint
 * takes page size and margins from the request's media and printable area and builds a font mapper
 * from configured folders. It then applies metadata, JPEG quality, encryption and PDF/A settings
 * from an attribute table, and replays each requested page through the Printable onto a PDF
 * graphics context. All pages share one font mapper and one image map, and each page gets a size
 * that follows its own orientation.
 */
package com.veltera.rts.print;

import com.veltera.rts.OSValidator;
import com.veltera.rts.RtsUtil;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.MappedRandomAccessFile;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPrinterGraphics2D;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PageRanges;

public class PDF {
	public static final int PDFCRYPT_NO=0;
	public static final int PDFCRYPT_STD_40=1;
	public static final int PDFCRYPT_STD_128=2;
	public static final int PDFCRYPT_AES_128=3;
	public static final int PDFCRYPT_TYPE_MASK=0x07;
	public static final int PDFCRYPT_NO_METADATA=0x08;
	public static final int PDFCRYPT_EMBEDDED_FILES_ONLY=0x10;
	public static final int PDFCRYPT_MODE_MASK=0xFF;
	public static final int PDFCRYPT_ALLOW_PRINTING=0x100;
	public static final int PDFCRYPT_ALLOW_MODIFY_CONTENT=0x200;
	public static final int PDFCRYPT_ALLOW_COPY=0x400;
	public static final int PDFCRYPT_ALLOW_MODIFY_ANNOT=0x800;
	public static final int PDFCRYPT_ALLOW_FILL_IN=0x1000;
	public static final int PDFCRYPT_ALLOW_SCREENREADERS=0x2000;
	public static final int PDFCRYPT_ALLOW_ASSEMBLY=0x4000;
	public static final int PDFCRYPT_DEGRADED_PRINTING=0x8000;

	static {
		// Opens java.nio to MappedRandomAccessFile through RtsUtil.openModule; any Throwable,
		// including a missing class, is swallowed and class initialisation continues.
		try {
			Class nioBuff = Class.forName("java.nio.DirectByteBuffer");	
			// open java.nio to MappedRandomAccessFile
			RtsUtil.openModule(nioBuff, MappedRandomAccessFile.class, "java.nio");
		} catch ( Throwable e ) {}
	}
	
	/**
	 * PDF graphics context used for each page; the false passed to the superclass makes text come
	 * out as text rather than shapes, and it holds the image map shared by every page of one
	 * document.
	 */
	static class MyPdfPrinterGraphics2D extends PdfPrinterGraphics2D {
		MyPdfPrinterGraphics2D(PdfContentByte cb, 
						float width, float height, FontMapper fontMapper,
						boolean convertImagesToJPEG,
						float quality, PrinterJob pj) {
			super(cb, width, height, fontMapper, false, convertImagesToJPEG, quality, pj);						
		}
		public void drawString(String s, float x, float y) {
			super.drawString(RTL.checkRTL(s),x, y);
		}
		/** the images already put in the document, shared by the pages */
		private TreeMap<Image[],Image> imageMap;
		void setImageMap(TreeMap<Image[],Image> imageMap) {
			this.imageMap = imageMap;
		}
	}
	
	private Printable prn;
	private Pageable pg;
	private PrinterJob pj;
	private String fileName;
	private int nPages;
	/**
	 * numPages is used only when the print request has no PageRanges; pages 1..numPages are then
	 * printed, or just page 1 when numPages is zero or negative.
	 */
	public PDF(Printable prn,Pageable pg,PrinterJob pj,String fileName,int numPages)
	{
		this.prn = prn;
		this.pg = pg;
		this.pj = pj;
		this.fileName = fileName;
		this.nPages = numPages;
	}
	public boolean doPrint(PrintRequestAttributeSet printRequest,AttrTable table,MediaSize mediaSize) throws IOException
	{
		MediaPrintableArea pa = (MediaPrintableArea)printRequest.get(MediaPrintableArea.class);
		Media pt = (Media)printRequest.get(Media.class);
		MediaSize ms = null;
		// Media size comes from the explicit argument first, then from a named media in the
		// request, and otherwise falls back to A4 converted from points to inches.
		if (mediaSize!=null)
			ms = mediaSize;
		else
		if (pt!=null && pt instanceof MediaSizeName)
			ms = MediaSize.getMediaSizeForName((MediaSizeName)pt); 
		else
			ms = new MediaSize(PageSize.A4.getWidth()/72f,PageSize.A4.getHeight()/72f,MediaSize.INCH);
		// All sizes below are in points (1/72 inch). Example: Letter 8.5 x 11 in gives 612 x 792;
		// a printable area at x 0.5 in and 7.5 in wide gives left 36 and right 612 - 540 - 36 =
		// 36.
		float paperWidth=ms.getX(MediaSize.INCH)*72f;
		float paperHeight=ms.getY(MediaSize.INCH)*72f;
		float leftMargin=pa.getX(MediaSize.INCH)*72f;
		float rightMargin=paperWidth-pa.getWidth(MediaSize.INCH)*72f-leftMargin;
		float topMargin=pa.getY(MediaSize.INCH)*72f;
		float bottomMargin=paperHeight-pa.getHeight(MediaSize.INCH)*72f-topMargin;
		PDFFontMapper mapper = new PDFFontMapper(table.get("FONT_DEFAULT"));
		FontFactory.registerDirectories();
		// Both lists use '|' as separator; a folder named in both is kept only in the embed set.
		Set<File>d = getFolders(table.get("FONT_FOLDER"));
		Set<File>e = getFolders(table.get("FONT_FOLDER_EMBED"));
		if (d!=null)
		{
			if (e!=null)
				d.removeAll(e); // avoid duplication
		}
		else
		if (e==null)
		{ // if not specified any font folder lets use the standard operating system paths
			if ( OSValidator.isMac() ) {
				e = getFolders("/Library/Fonts");
		    } else if ( OSValidator.isLinux() ) {
				e = getFolders("/usr/share/fonts");
		    } else if ( OSValidator.isWindows() ) {
				e = getFolders("C:\\Windows\\Fonts");
		    }
		}
		if (d!=null)
		{ // all system fonts are added but they are flagged as NOT EMBEDDED
			String fileEnc = Charset.defaultCharset().name();
			for (File p:d)
			{
				if (p.exists()&&p.isDirectory())
					insertDirectory(mapper, p);
			}
			// The non-embedded flag and default-charset encoding are set on every key mapped so
			// far, which is why the embed folders are inserted only after this loop.
			@SuppressWarnings("unchecked")
			Set<String> keys = mapper.getMapper().keySet();
			for (String key:keys)
			{
				DefaultFontMapper.BaseFontParameters par = mapper.getBaseFontParameters(key);
				if (par!=null)
				{
					par.embedded = false;
					par.encoding = fileEnc;
				}
			}
		}
		if (e!=null)
		{ // only these fonts are actually embedded
			for (File p:e)
			{
				if (p.exists()&&p.isDirectory())
					insertDirectory(mapper, p);
			}
		}
		// The initial page size follows the orientation of page index 0, and later pages get their
		// own size before each newPage. Landscape swaps the sides, so A4 595 x 842 becomes 842 x
		// 595.
		int pageOrientation=pg.getPageFormat(0).getOrientation();
		float pageWidth=paperWidth;
		float pageHeight=paperHeight;
		
		if (pageOrientation==PageFormat.LANDSCAPE||pageOrientation==PageFormat.REVERSE_LANDSCAPE)
		{
			pageWidth=paperHeight;
			pageHeight=paperWidth;
		}
		
		Document document = new Document(new Rectangle(pageWidth,pageHeight),leftMargin,rightMargin,topMargin,bottomMargin);
		PageRanges rangeTable = (PageRanges)printRequest.get(PageRanges.class);
		if (rangeTable==null)
			rangeTable = new PageRanges(1,(nPages>0?nPages:1));
		try {
			PdfWriter writer = PdfWriter.getInstance(document,new FileOutputStream(com.veltera.rts.File.get(fileName)));
		
			String att;
			if ((att = table.get("TITLE"))!=null)
				document.addTitle(att);
			if ((att = table.get("SUBJECT"))!=null)
				document.addSubject(att);
			if ((att = table.get("KEYWORDS"))!=null)
				document.addKeywords(att);
			if ((att = table.get("AUTHOR"))!=null)
				document.addAuthor(att);
			if ((att = table.get("EXPIRES"))!=null)
				document.addHeader("Expires", att);
			// Quality percentage clamped to 0..100; 0 or an unparseable value leaves images
			// unconverted, while 150 becomes 100 and is passed on as quality 1.0.
			int jpeg = 0;
			if ((att = table.get("JPEG"))!=null)
			{
				try {
					jpeg = Integer.parseInt(att);
					if (jpeg<0)
						jpeg = 0;
					else
					if (jpeg>100)
						jpeg = 100;
				} catch (NumberFormatException ignore) {}
			}
			// ENCRYPTION is a decimal bit mask of the PDFCRYPT_ constants; an unparseable value
			// acts as PDFCRYPT_NO.
			if ((att = table.get("ENCRYPTION"))!=null)
			{
				int mode = PDFCRYPT_NO;
				try {
					mode = Integer.parseInt(att);
				} catch (NumberFormatException nfe) {}
				if (mode!=PDFCRYPT_NO)
				{
					int encryptionType = PdfWriter.STANDARD_ENCRYPTION_40;
					switch (mode & PDFCRYPT_TYPE_MASK)
					{
						case PDFCRYPT_STD_40: 
									encryptionType = PdfWriter.STANDARD_ENCRYPTION_40; 
									break;
						case PDFCRYPT_STD_128:
									encryptionType = PdfWriter.STANDARD_ENCRYPTION_128;
									break;
						case PDFCRYPT_AES_128:
									encryptionType = PdfWriter.ENCRYPTION_AES_128;
									break;
						default:
									encryptionType = PdfWriter.STANDARD_ENCRYPTION_40;
									break;
					}
					// Encryption is applied unless the type bits are PDFCRYPT_NO; an unknown
					// type takes 40-bit RC4.
					if ((mode & PDFCRYPT_TYPE_MASK)!=PDFCRYPT_NO)
					{
						byte []uPass,oPass;
						String up,op;
						up = table.get("USER_PASSWORD");
						op = table.get("OWNER_PASSWORD");
						// Passwords are converted with the platform default charset; a missing one
						// is passed as null.
						uPass= up!=null?up.toString().getBytes():null;
						oPass= op!=null?op.toString().getBytes():null;
						if ((mode & PDFCRYPT_NO_METADATA) != 0)
							encryptionType |= PdfWriter.DO_NOT_ENCRYPT_METADATA;
						if ((mode & PDFCRYPT_EMBEDDED_FILES_ONLY) != 0)
							encryptionType |= PdfWriter.EMBEDDED_FILES_ONLY;
						int permissions = 0;
						// Example: mode 0x502 (1282) selects 128-bit standard encryption with
						// AllowPrinting, AllowDegradedPrinting and AllowCopy; ALLOW_PRINTING
						// always brings degraded printing along.
						if ((mode & PDFCRYPT_ALLOW_PRINTING) != 0)
							permissions |= PdfWriter.AllowPrinting | PdfWriter.AllowDegradedPrinting;
						if ((mode & PDFCRYPT_ALLOW_MODIFY_CONTENT) != 0)
							permissions |= PdfWriter.AllowModifyContents;
						if ((mode & PDFCRYPT_ALLOW_COPY) != 0)
							permissions |= PdfWriter.AllowCopy;
						if ((mode & PDFCRYPT_ALLOW_MODIFY_ANNOT) != 0)
							permissions |= PdfWriter.AllowModifyAnnotations;
						if ((mode & PDFCRYPT_ALLOW_FILL_IN) != 0)
							permissions |= PdfWriter.AllowFillIn;
						if ((mode & PDFCRYPT_ALLOW_SCREENREADERS) != 0)
							permissions |= PdfWriter.AllowScreenReaders;
						if ((mode & PDFCRYPT_ALLOW_ASSEMBLY) != 0)
							permissions |= PdfWriter.AllowAssembly;
						if ((mode & PDFCRYPT_DEGRADED_PRINTING) != 0)
							permissions |= PdfWriter.AllowDegradedPrinting;
						writer.setEncryption(uPass, oPass, permissions, encryptionType);
					}
				}
			}
			// The match is case-insensitive; any other value sets no conformance level but still
			// creates XMP metadata.
			if ((att = table.get("PDFA"))!=null)
			{
			    if ( "PDF/A-1A".equals(att.toUpperCase()) ) {
			        writer.setPDFXConformance(PdfWriter.PDFA1A);
			    } else if ( "PDF/A-1B".equals(att.toUpperCase()) ) {
			        writer.setPDFXConformance(PdfWriter.PDFA1B);
			    }
			    // add metadata
			    writer.createXmpMetadata();
			}
			// Encryption and conformance settings above must be made before the document opens,
			// because iText refuses them on an open document.
			document.open();
			
			// Shared by every page's graphics context, so entries stay for the whole document;
			// keys are ordered by PDF.compare.
			TreeMap<Image[],Image> imageMap = new TreeMap<Image[],Image>(new Comparator() {
				public int compare(Object o1, Object o2) {
					return PDF.compare((Image[])o1, (Image[])o2);
				}
			});

			// PageRanges.next(x) returns the next requested page above x, or -1 when none is left;
			// pages are 1-based here and become 0-based (page-1) for the Pageable and Printable.
			for (int page = rangeTable.next(-1);page>=0;page=rangeTable.next(page))
			{
				boolean overRideSize = false;
				int orientation = pg.getPageFormat(page-1).getOrientation();
				if (orientation==PageFormat.LANDSCAPE||orientation==PageFormat.REVERSE_LANDSCAPE)
				{
					overRideSize=true;
				}
				float width = overRideSize?paperHeight:paperWidth;
				float height = overRideSize?paperWidth:paperHeight;
				PdfContentByte cb = writer.getDirectContent();
				MyPdfPrinterGraphics2D g2d = null;
				if (jpeg>0)
					g2d = new MyPdfPrinterGraphics2D(cb, width, height, mapper, true, (float)jpeg/100f, pj);
				else
					g2d = new MyPdfPrinterGraphics2D(cb, width, height, mapper, false, 0f, pj);
				g2d.setImageMap(imageMap);
				try {
					prn.print(g2d,pg.getPageFormat(page-1), page-1);
				} catch (PrinterException pe) {
					// A page that fails to print still appears in the PDF, showing the exception
					// text at the origin.
					g2d.drawString(""+pe,0,0);
				}
				g2d.dispose();
				// The next page's size is set before newPage because iText applies setPageSize
				// only to the page that newPage starts.
				int next = rangeTable.next(page);
				if (next>=0)
				{
					boolean newOverRideSize = false;
					orientation = pg.getPageFormat(next-1).getOrientation();
					if (orientation==PageFormat.LANDSCAPE||orientation==PageFormat.REVERSE_LANDSCAPE)
					{
						newOverRideSize=true;
					}
					width = newOverRideSize?paperHeight:paperWidth;
					height = newOverRideSize?paperWidth:paperHeight;
					document.setPageSize(new Rectangle(width,height));
				}
				document.newPage();
			}
		} catch (DocumentException de) {
			throw new IOException(""+de);
		} finally {
			// Closing writes out the finished file; it runs even when printing throws, once open()
			// has been reached.
			if (document!=null && document.isOpen())
				document.close();
		}
		return true;
	}
	
	/**
	 * Splits a '|'-separated folder list into an ordered set without duplicates; null or blank
	 * input gives null, and empty segments such as in "a||b" are skipped.
	 */
	private static Set<File> getFolders(String list)
	{
		if (list==null)
			return null;
		String trim = list.trim();
		if (trim.length()==0)
			return null;
		LinkedHashSet<File>al = new LinkedHashSet<File>();
		StringTokenizer st = new StringTokenizer(trim,"|");
		while (st.hasMoreTokens())
			al.add(new File(st.nextToken()));
		return al;
	}
	
	/**
	 * Adds the folder and then, depth-first, every subfolder; listFiles gives null when a folder
	 * can't be read, and that folder's children are then skipped.
	 */
	private static void insertDirectory(PDFFontMapper mapper, File folder)
	{
		mapper.insertDirectory(folder.getAbsolutePath());
		File [] f = folder.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}			
		});
		if (f!=null)
		for (File next:f)
		{
			insertDirectory(mapper, next);
		}
	}
	
	/**
	 * Orders image pairs by the hash of slot 0 with null first, then by slot 1 in the same way, so
	 * [null, b] sorts before [a, b]. Slot 1 is read only when both slot 0 entries are non-null
	 * with equal hashes, and two pairs with null slot 0 compare equal and share one TreeMap entry.
	 */
	private static int compare(Image []o1,Image []o2)
	{
		if (o1[0]!=null)
		{
			if (o2[0]!=null)
			{
				int d=o1[0].hashCode()-o2[0].hashCode();
				if (d==0)
				{
					if (o1[1]!=null)
					{
						if (o2[1]!=null)
						{
							return o1[1].hashCode()-o2[1].hashCode();
						}
						return 1;
					}
					if (o2[1]!=null)
					{
						return -1;
					}
					return 0;
				}
				return d;
			}
			return 1;
		}
		if (o2[0]!=null)
			return -1;
		return 0;
	}
}
