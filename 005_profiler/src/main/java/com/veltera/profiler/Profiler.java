/*
 * Measures the self time spent in named paragraphs by keeping a stack of active paragraphs.
 * enterPar charges time to the paragraph on top before pushing the new one, and exitPar charges
 * the popped paragraph and restarts timing of the one below it. A static block calibrates two
 * fixed overheads once with a throwaway profiler, and these are added to start stamps to offset
 * the cost of the timing calls. Live instances sit in a static id map so enableAll, disableAll,
 * flushAll and setAll act on all of them. doReport writes HTML, XML and/or text output, depending
 * on which targets are non-null.
 */
package com.veltera.profiler;

import com.veltera.coverage.Coverage;
import com.veltera.rts.RtsUtil;
import com.veltera.rts.RuntimeImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Profiler {

	/**
	 * Version identifier.
	 */
	public static final String ident =
		"$Id: Profiler.java 31103 2021-02-11 12:17:16Z devuser $";

	/**
	 * Version, human readable.
	 */
	public static final String rev = "$Revision: 31103 $";

	/**
	 * File names copied from the classpath folder "resources/", resolved relative to the Coverage
	 * class, into the HTML report's resources subdirectory; the generated pages refer to them by
	 * these names.
	 */
	private static final String[] resources = {
		"app.js",
		"clear.png",
		"clear.svg",
		"down.gif",
		"method.gif",
		"method_dbg.png",
		"program.gif",
		"program_dbg.png",
		"report.css",
		"report.gif",
		"sort.gif",
		"sort.js",
		"up.gif",
		"warn.gif",
	};
	
	/**
	 * Last id handed out; it is pre-incremented, so registered profilers start at 1, while the
	 * calibration profiler uses 0 and is never registered.
	 */
	private static int prog;
	/**
	 * Static methods lock on this map while iterating or updating it, but their isEmpty checks
	 * read it before taking the lock.
	 */
	private static final Map<Integer,Profiler> profilers = new HashMap<Integer,Profiler>();
		
	/**
	 * Keyed by "class:method" and filled lazily by getParagraph, so repeated lookups share one
	 * Paragraph whose count and accum grow across calls.
	 */
	private Map<String,Paragraph> paragraphMap;
	private Map<String,Program> programMap;

	/**
	 * Only the top paragraph has a running start stamp; those below hold start 0 until the top is
	 * popped and exitPar restarts them.
	 */
	private Stack<Paragraph> paragraphStack = new Stack<Paragraph>();
	
	/**
	 * Nanoseconds added to a paragraph's start stamp on entry and on re-enable; fixed once by the
	 * static block.
	 */
	private static final long overhead1;
	/**
	 * Nanoseconds added to the caller's start stamp when exitPar resumes it.
	 */
	private static final long overhead2;

    /**
     * Baseline for getElapsed; flushAll resets it after each report.
     */
    private long startTime = System.nanoTime();

	/**
	 * nanoTime at which disableAll stopped this profiler; enableAll and flushAll set it back to 0
	 * when enabled.
	 */
	private long disabledTime;
	/**
	 * Sum of all disabled spans, subtracted from wall time so elapsed only counts enabled periods.
	 */
	private long disabledTimeAccum;
	
	private File htmlDir;
	private File xmlFile;
	private File txtFile;
    
	private final int id;
	private boolean enabled = true;
	/**
	 * True when the trace level property is above 0; used only for the HTML warning and the XML
	 * logEnabled attribute.
	 */
	private final boolean logEnabled;

	static {
        // During this block overhead1 and overhead2 have not been assigned yet, so they read as 0
        // and the probe stamps below are raw nanoTime values.
        Profiler p = new Profiler(0, null, null, null, false);
        
		int PROBE_COUNT = 100000;

		// root stays on the stack for the whole probe, so each exitPar of first has a caller to
		// restart.
		Paragraph root = p.getParagraph("00","00");
		Paragraph first = p.getParagraph("AA","AA");
		Paragraph second = p.getParagraph("BB","BB");
		Paragraph third = p.getParagraph("CC","CC");

		p.enterPar(root);
		// Each iteration enters third twice with an empty body, enters second once around those
		// calls, and enters first once around second.
		for(int j=0; j<PROBE_COUNT; j++) {
			p.enterPar(first);
			p.enterPar(second);
			p.enterPar(third);
			p.exitPar();
			p.enterPar(third);
			p.exitPar();
			p.exitPar();
			p.exitPar();
		}
		p.exitPar();
		// Average self time of an empty paragraph entry; for example 4,000,000 ns accumulated over
		// 2 × 100000 entries gives 20 ns.
		overhead1 = third.accum / (PROBE_COUNT * 2);
		// Per-iteration difference between second's and first's self time; second's includes the
		// gaps around its two child calls.
		overhead2 = (second.accum - first.accum) / PROBE_COUNT;
	}

	private static RuntimeImpl rtn;
	/**
	 * Created lazily on first use, with no locking.
	 */
	static RuntimeImpl getRtn() {
		if(rtn == null) {
			rtn = new RuntimeImpl(); 
		}
		return rtn;
	}

	/**
	 * When both targets are null the HTML report defaults to "./hprofHtmlReport"; no text report
	 * is written by this overload.
	 */
	public static Profiler newProfiler(File htmlDir, File xmlFile) {
		if(htmlDir == null && xmlFile == null) {
			htmlDir = new File("./hprofHtmlReport");
		}
		return newProfiler(htmlDir, xmlFile, null);
	}

	public static Profiler newProfiler(
		File htmlDir, File xmlFile, File txtFile) 
	{
		// The id is incremented outside the lock, then the profiler is registered under it.
		Profiler p = new Profiler(++prog, htmlDir, xmlFile, txtFile,			
			getRtn().getProperty("veltera.tracelevel", 0) > 0);
		synchronized(profilers) {
			profilers.put(prog, p);
		}
		return p;
	}

	public static Profiler newProfiler() {
		// Default profiler writes only a text report to a fixed file in the working directory.
		Profiler p = new Profiler(++prog, null, null, new File("./veltera.hprof.txt"),
			getRtn().getProperty("veltera.tracelevel", 0) > 0);
		synchronized(profilers) {
			profilers.put(prog, p);
		}
		return p;
	}

	/**
	 * Returns null for an id never issued or already closed.
	 */
	public static Profiler getProfiler(int id) {
		synchronized(profilers) {
			return profilers.get(id);
		}
	}

	/**
	 * Returns 1 when no profiler exists, otherwise 0. For each disabled profiler it adds the
	 * disabled span to disabledTimeAccum, for example disabled at 5,000 and enabled at 8,000 ns
	 * adds 3,000, then restarts the top paragraph's stamp. peek on an empty stack throws
	 * EmptyStackException, which is swallowed so the profiler is still re-enabled.
	 */
	public static int enableAll() {
		if(profilers.isEmpty()) {
			return 1;
		}
		synchronized(profilers) {
			for(Profiler p : profilers.values()) {
				if(!p.enabled) {
					p.disabledTimeAccum += (System.nanoTime() - p.disabledTime);
					p.disabledTime = 0L;
					try {
						Paragraph par = p.paragraphStack.peek();
						par.start = overhead1 + System.nanoTime();
					} catch(Exception e) {}
					p.enabled = true;
				}
			}
		}
		return 0;
	}

	/**
	 * Charges the top paragraph up to the moment of disabling and zeroes its stamp; while
	 * disabled, enterPar and exitPar only push and pop without timing or counting. Returns 1 when
	 * no profiler exists, otherwise 0.
	 */
	public static int disableAll() {
		if(profilers.isEmpty()) {
			return 1;
		}
		synchronized(profilers) {
			for(Profiler p : profilers.values()) {
				if(p.enabled) {
					p.disabledTime = System.nanoTime();
					try {
						Paragraph par = p.paragraphStack.peek();
						par.accum += Math.max(0L, p.disabledTime - par.start);
						par.start = 0L;
					} catch(Exception e) {}
					p.enabled = false;
				}
			}
		}
		return 0;
	}

	/**
	 * For each profiler it unwinds the stack to close open timings, writes the report, resets
	 * counters and re-enters the saved stack. Returns 1 with no profilers, 2 if any report threw
	 * IOException, otherwise 0.
	 */
	public static int flushAll() {
		if(profilers.isEmpty()) {
			return 1;
		}
		int result = 0;
		synchronized(profilers) {
			for(Profiler p : profilers.values()) {
				// Copy of the active stack taken before unwinding; iterating it later goes from
				// bottom to top, so re-entry rebuilds the same nesting.
				Vector<Paragraph> tmp = new Vector<Paragraph>(p.paragraphStack);
				while(!p.paragraphStack.isEmpty()) {
					p.exitPar();
				}
				try {
					p.doReport();
				} catch(IOException e) {
					result = 2;
				}
			    p.startTime = System.nanoTime();
			    // A profiler still disabled gets its disabled span restarted from the new
			    // baseline.
			    p.disabledTime = p.enabled ? 0L : p.startTime;
			    p.disabledTimeAccum = 0L;
			    for(Paragraph par : p.paragraphMap.values()) {
				    par.count = 0;
				    par.accum = 0L;
				    par.start = 0L;
			    }
			    for(Program pgm : p.programMap.values()) {
				    pgm.count = 0;
			    }
			    // Re-entering makes each still-open paragraph's count 1 in the next period.
			    for(Paragraph par : tmp) {
			    	p.enterPar(par);
			    }
			    // Targets are cleared, so a later flush writes nothing unless setAll supplies new
			    // paths.
			    p.xmlFile = null;
			    p.htmlDir = null;
			    p.txtFile = null;
			}
		}
		return result;
	}

	/**
	 * Pairs type[i] with outputPath[i], matching case-insensitively; unknown types are ignored.
	 * Every profiler receives the same paths. Returns 1 with no profilers, otherwise 0.
	 */
	public static int setAll(String[] type, File[] outputPath) {
		if(profilers.isEmpty()) {
			return 1;
		}
		synchronized(profilers) {
			for(Profiler p : profilers.values()) {
				for(int i=0; i<type.length; i++) {
					if("xml".equalsIgnoreCase(type[i])) {
						p.xmlFile = outputPath[i];
					} else if("html".equalsIgnoreCase(type[i])) {
						p.htmlDir = outputPath[i];
					} else if("txt".equalsIgnoreCase(type[i])) {
						p.txtFile = outputPath[i];
					}
				}
			}
		}
		return 0;
	}

	private Profiler(int id, File htmlDir, File xmlFile, File txtFile, boolean logEnabled) {
		this.id = id;
		this.htmlDir = htmlDir;
		this.xmlFile = xmlFile;
		this.txtFile = txtFile;
		paragraphMap = new HashMap<String,Paragraph>();
		programMap = new HashMap<String,Program>();		
		this.logEnabled = logEnabled;
	}

    /**
     * The debug flag is taken only from the first call for a name; later calls return the existing
     * Program unchanged.
     */
    public final Program getProgram(String progName, boolean debug) {
        Program pgm = programMap.get(progName);
        if (pgm == null) {
            pgm = new Program(progName, debug);
    		programMap.put(progName, pgm);
        }
    	return pgm;
    }

    /**
     * When enabled it counts the entry, charges the caller's running time up to timeIn, pushes,
     * and stamps the new paragraph after the push so push cost is not charged. An empty stack
     * makes peek throw, which is ignored. When disabled it only pushes, keeping later exitPar
     * calls balanced.
     */
    public final void enterPar(Paragraph p) {
    	if(enabled) {
    		long timeIn = System.nanoTime();
    		p.count++;
    		try {
    			Paragraph pLast = paragraphStack.peek();
    			// max(0, …) guards against stamps pushed past timeIn by the overhead offset; for
    			// example start = t0 + 20 and timeIn = t0 + 15 gives −5, charged as 0.
    			pLast.accum += Math.max(0L, timeIn - pLast.start);
    			pLast.start = 0L;
    		} catch(Throwable e) { }
    		paragraphStack.push(p);
    		p.start = overhead1 + System.nanoTime();
    	} else {
    		paragraphStack.push(p);
    	}
    }

    /**
     * Pops and charges the paragraph, then restarts the new top with overhead2. If the popped
     * paragraph was the last one, peek throws after the charge has been made, and the exception is
     * ignored.
     */
    public final void exitPar() {
    	if(enabled) {
    		long timeIn = System.nanoTime();
    		try {
    			Paragraph p = paragraphStack.pop();
    			p.accum += Math.max(0L, timeIn - p.start);
    			p.start = 0L;
	    		Paragraph pLast = paragraphStack.peek();
	    		pLast.start = overhead2 + System.nanoTime();
    		} catch(Throwable e) { }
    	} else {
    		paragraphStack.pop();
    	}
    }

	private static final String blanks   = "                                     ";
	/**
	 * Pads text with spaces up to len, on the right when left is true, otherwise on the left; for
	 * example fmt("7",3,false) gives "  7". Text already len or longer is returned unchanged, and
	 * padding cannot be wider than the blanks string.
	 */
	static final String fmt(String text, int len, boolean left) {
		int sLen = text.length();
		if(sLen < len) {
			if (left) {
				text += blanks.substring(0,len-sLen);
			} else {
				text = blanks.substring(0,len-sLen) + text;
			}
		}
		return text;
	}

	/**
	 * Wall time since startTime minus completed disabled spans; a span still open while disabled
	 * is not subtracted.
	 */
	private long getElapsed(long currTime) {
		return currTime - startTime - disabledTimeAccum;
	}
	
	/**
	 * Each output runs only when its target is set. XML parser and transformer errors are printed
	 * and do not stop the text report, but an IOException from the HTML report skips the later
	 * outputs.
	 */
	public void doReport() throws IOException {
	    if(htmlDir != null) {
	    	createHtmlReport();
	    }
	    if(xmlFile != null) {
	        try {
	            createXmlReport();
	        } catch (ParserConfigurationException e) {
	            e.printStackTrace();
	        } catch (TransformerException e) {
	            e.printStackTrace();
	        }
	    }
	    if(txtFile != null) {
	    	createTextReport();
	    }
	}

	private void createHtmlReport() throws IOException {
		// If the directory cannot be created, nothing is written.
		if(!htmlDir.exists()) {
			if(!htmlDir.mkdirs()) {
				System.err.println("Cannot create '" + htmlDir + "'");
				return;
			}
		}
		File res = new File(htmlDir.getAbsolutePath() + "/resources");
		res.mkdir();
		for(String resourceName : resources) {
			InputStream in = Coverage.class.getResourceAsStream("resources/" + resourceName);
			OutputStream out = new FileOutputStream(new File(res.getAbsolutePath() + "/" + resourceName));
			byte[] buff = new byte[4096];
			// Copies each resource in 4096-byte chunks until read returns −1.
			for(int r=in.read(buff); r >= 0; r=in.read(buff)) {
				out.write(buff, 0, r);
			}
			in.close();
			out.close();
		}
		// One elapsed value is shared so both pages show the same figure.
		long elps = getElapsed(System.nanoTime());
		createHtmlReport(false, elps);
		createHtmlReport(true, elps);
	}

	private void warn(PrintStream out, String msg) {
		out.println("      <div><img src=\"resources/warn.gif\" style=\"position:relative;width:16;height:16;top:3\"></img>" + msg + "</div>");						
	}

	/**
	 * Writes indexpgm.html, aggregated per program, when pgmTable is true; otherwise it writes
	 * index.html with one row per paragraph. Each page links to the other.
	 */
	private void createHtmlReport(boolean pgmTable, long elps) throws IOException {
		String reportTitle = "velteRa Profile Report";
		String fileName = pgmTable ? "indexpgm.html" : "index.html";
        PrintStream out = new PrintStream(new File(htmlDir.getAbsolutePath() + "/" + fileName));
		out.println("<html>");
		out.println("  <head>");
		out.println("    <meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\" />");
		out.println("    <link rel=\"stylesheet\" href=\"resources/report.css\" type=\"text/css\" />");
		out.println("    <link rel=\"shortcut icon\" href=\"resources/report.gif\" type=\"image/gif\" />");
		out.println("    <title>" + reportTitle + "</title>");
		out.println("    <script type=\"text/javascript\" src=\"resources/sort.js\"></script>");
		out.println("    <script type=\"text/javascript\" src=\"resources/app.js\"></script>");
		out.println("   </head>");
		out.println("   <body onload=\"init()\">");
		out.println("      <h1>" + reportTitle + "</h1>");
		NumberFormat percFormat = NumberFormat.getPercentInstance();
		percFormat.setMinimumFractionDigits(2);
		percFormat.setRoundingMode(RoundingMode.HALF_DOWN);
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		out.println("      <p><b>Executed:</b> " + dateFormat.format(cal.getTime()) + "</p>");
		NumberFormat secFormat = NumberFormat.getNumberInstance();
		secFormat.setMaximumFractionDigits(3);
		secFormat.setRoundingMode(RoundingMode.HALF_DOWN);
		out.print("      <p><b>Elapsed:</b> " + secFormat.format(elps / 1000000000d) + "s;");									
		long eval = 0;
		List<Paragraph> paragraphList = getParagraphList();
		if(pgmTable) {
			// Builds one synthetic Paragraph per program, with accum summed over its paragraphs
			// and count taken from the Program entry registered under the paragraph's class name.
			Map<String,Paragraph> map = new HashMap<String,Paragraph>();
			for(Paragraph p : paragraphList) {
				Paragraph agg = map.get(p.progName);
				if(agg == null) {
					agg = new Paragraph(p.progName, p.progName);
					agg.count = programMap.get(p.progName).count;
					map.put(p.progName, agg);
				}
				agg.accum += p.accum;
			}
			paragraphList = new ArrayList<Paragraph>(map.values());
		}
		for(Paragraph p : paragraphList) {
			// eval is the total self time across rows and is the divisor for each row's
			// percentage.
			eval += p.accum;
		}
		out.print(" <b>Evaluated:</b> " + secFormat.format(eval / 1000000000d) + "s;");									
		out.print(" <b>Overhead1:</b> " + overhead1 + ";");
		out.println(" <b>Overhead2:</b> " + overhead2 + "</p>");
		if(logEnabled) {
			warn(out, "Warning: running with veltera.tracelevel > 0, this affects performances");												
		}
		for(Program pgm : programMap.values()) {
			if(pgm.count > 0 && pgm.debug) {
				warn(out, "Warning: some programs are compiled in debug mode, this affects performances");												
				break;
			}
		}
		out.println("      <p style=\"display:flex;flex-direction: row;align-items: center;\">");
		out.println("         <span>Search: </span>");	
		out.println("         <input type=\"text\" id=\"filter\" oninput=\"filter()\" placeholder=\"filter...\" style=\"margin-left:6px;padding-right:20px\">");
		out.println("         <img src=\"resources/clear.svg\" onclick=\"clearFilter()\" style=\"position:relative;left:-20px;width:20px;height:20px;padding-right:22px;cursor:pointer;top:-1px;\"></img>");
		out.println("      </p>");
		if(pgmTable) {
			out.println("      <p><a href=\"index.html\">View Paragraph table</a></p>");									
		} else {
			out.println("      <p><a href=\"indexpgm.html\">View Program table</a></p>");									
		}
		out.println("      <table class=\"coverage\" cellspacing=\"0\" id=\"coveragetable\">");					
		out.println("        <thead>");					
		out.println("          <tr>");								
		out.println("            <td class=\"sortable\" id=\"a\" onclick=\"toggleSort(this)\">Program</td>");
		if(!pgmTable) {						
			out.println("            <td class=\"sortable\" id=\"b\" onclick=\"toggleSort(this)\">Paragraph</td>");
		}
		out.println("            <td class=\"down sortable\" id=\"c\" onclick=\"toggleSort(this)\">Self %</td>");
		out.println("            <td class=\"sortable\" id=\"d\" onclick=\"toggleSort(this)\">Seconds</td>");
		out.println("            <td class=\"sortable\" id=\"e\" onclick=\"toggleSort(this)\">Count</td>");
		out.println("          </tr>");		
		out.println("        </thead>");																			
		out.println("        <tbody>");		
		List<Paragraph> paragraphs = new ArrayList<Paragraph>(paragraphList);
		// Column indices follow the table. In the paragraph table 0 is program, 1 is paragraph, 2
		// is self, 3 is seconds and 4 is count; the program table drops the paragraph column. Self
		// and seconds sort by accum descending, count ascending, and names alphabetically.
		class ParagraphComparator implements Comparator<Paragraph> {
			final int colIdx;
			ParagraphComparator(int colIdx) {
				this.colIdx = colIdx;
			}
			public int compare(Paragraph o1, Paragraph o2) {
				if(pgmTable) {
					switch(colIdx) {
					case 1:
					case 2: { // SELF
						long dl = o2.accum - o1.accum;
						return (dl > 0 ? 1 : (dl < 0 ? -1 : 0));
					}
					case 3: // COUNT
						return o1.count - o2.count;
					default: // program
						return o1.progName.compareTo(o2.progName);
					}
				}
				switch(colIdx) {
				case 1: // paragraph
					return o1.methName.compareTo(o2.methName);
				case 2:
				case 3: { // SELF
					long dl = o2.accum - o1.accum;
					return (dl > 0 ? 1 : (dl < 0 ? -1 : 0));
				}
				case 4: // COUNT
					return o1.count - o2.count;
				default: // program
					return o1.progName.compareTo(o2.progName);
				}
			}
		}								
		// Rows are printed in descending self-time order.
		Collections.sort(paragraphs, new ParagraphComparator(2));
		List<Paragraph> tmp = new ArrayList<Paragraph>(paragraphs);
		int numCols;
		int selfCol;
		if(pgmTable) {
			numCols = 4;
			selfCol = 1;
		} else {
			numCols = 5;
			selfCol = 2;
		}		
		// sortPos[row][col] is the row's rank when sorted by that column, written into each cell's
		// id after the column letter; for example a row ranked 4 by program and 0 by self gets ids
		// "a4" and "c0".
		int[][] sortPos = new int[tmp.size()][numCols];
		for(int i=0; i<sortPos.length; i++) {
			sortPos[i][selfCol] = i;
		}
		for(int colIdx=0; colIdx<numCols; colIdx++) {
			if(colIdx == selfCol) {
				continue;
			}
			// Collections.sort is stable, so the seconds column, which uses the same accum order,
			// gets the same ranks as self.
			Collections.sort(tmp, new ParagraphComparator(colIdx));
			for(int paragraphIdx=0; paragraphIdx<paragraphs.size(); paragraphIdx++) {
				for(int tmpIdx=0; tmpIdx<tmp.size(); tmpIdx++) {
					if(paragraphs.get(paragraphIdx) == tmp.get(tmpIdx)) {
						sortPos[paragraphIdx][colIdx] = tmpIdx;
						break;
					}
				}
			}
		}
		int parIdx = 0;						
		for(Paragraph p : paragraphs) {
			out.println("          <tr>");
			out.print("            <td id=\"a" + sortPos[parIdx][0] + "\">");
			if(pgmTable) {
				out.print("<a href=\"index.html?filter=" + p.progName + "\">");
			}
			String cls;
			// Names containing "::" get the method style, others the program style, with "_dbg"
			// appended for programs compiled in debug mode.
			if(p.progName.indexOf("::") >= 0) {
				cls = "el_method";
			} else {
				cls = "el_program";
			}
			Program pgm = programMap.get(p.progName);
			if(pgm != null && pgm.debug) {
				cls += "_dbg";
			}
			out.print("<span class=\"" + cls + "\">" + p.progName + "</span>");
			if(pgmTable) {
				out.print("</a>");
			}
			out.println("</td>");
			if(!pgmTable) {
				out.println("            <td id=\"b" + sortPos[parIdx][1] + "\">" + p.methName + "</td>");
			}
			out.println("            <td id=\"c" + sortPos[parIdx][selfCol] + "\" class=\"ctr2\">" + percFormat.format(p.accum / (double)eval) + "</td>");
			out.println("            <td id=\"d" + sortPos[parIdx][selfCol + 1] + "\" class=\"ctr2\">" + secFormat.format(p.accum / 1000000000d) + "</td>");
			out.println("            <td id=\"e" + sortPos[parIdx][selfCol + 2] + "\" class=\"ctr2\">" + p.count + "</td>");
			out.println("          </tr>");
			parIdx++;
		}						
		out.println("        </tbody>");		
		out.println("        <tfoot>");
		out.println("           <tr style=\"background-color:#e7e7e7\">");
		out.println("             <td colspan=\"2\"><span class=\"el_total\">Totals:</span></td>");						
		out.println("             <td class=\"ctr2\" id=\"totalPerc\"></td>");
		out.println("             <td class=\"ctr2\" id=\"totalSecs\"></td>");
		out.println("             <td />");
		out.println("           </tr>");
		out.println("        </tfoot>");	
		out.println("      </table>");
		if(pgmTable) {
			out.println("      <p><a href=\"index.html\">View Paragraph table</a></p>");									
		} else {
			out.println("      <p><a href=\"indexpgm.html\">View Program table</a></p>");									
		}
		out.println("   </body>");
		out.println("</html>");				
		out.close();
	}

	/**
	 * Builds a DOM with a session element carrying the timestamp in milliseconds and elapsed,
	 * overhead and evaluated values in nanoseconds. Programs with count 0 are skipped, and
	 * paragraphs appear in map order. The file is written with indentation.
	 */
	private void createXmlReport()throws ParserConfigurationException,
			TransformerException, IOException {
		DocumentBuilderFactory documentBuilderFactory = RtsUtil
				.newDocumentBuilderFactory();
		DocumentBuilder documentBuilder = null;
		documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document document = documentBuilder.newDocument();
		Element sessionElem = document.createElement("session");
		document.appendChild(sessionElem);
		sessionElem.setAttribute("executed", Long.toString(System.currentTimeMillis()));
		sessionElem.setAttribute("elapsed", Long.toString(getElapsed(System.nanoTime())));
		sessionElem.setAttribute("overhead1", Long.toString(overhead1));	
		sessionElem.setAttribute("overhead2", Long.toString(overhead2));	
		sessionElem.setAttribute("logEnabled", Boolean.toString(logEnabled));
		List<Paragraph> paragraphList = getParagraphList();
		long eval = 0;
		for(Paragraph p : paragraphList) {
			eval += p.accum;
		}
		// Evaluated time is floored at 1 ns.
		eval = Math.max(1, eval);
		sessionElem.setAttribute("evaluated", Long.toString(eval));
		for (Program pgm : programMap.values()) {
			if (pgm.count > 0) {
				Element pgmElem = document.createElement("program");
				pgmElem.setAttribute("name", pgm.name);
				pgmElem.setAttribute("count", Integer.toString(pgm.count));
				pgmElem.setAttribute("debug", Boolean.toString(pgm.debug));
				sessionElem.appendChild(pgmElem);
			}
		}
		for(Paragraph p : paragraphList) {
			Element parElem = document.createElement("paragraph");
			parElem.setAttribute("name", p.methName);
			parElem.setAttribute("programName", p.progName);
			parElem.setAttribute("accum", Long.toString(p.accum));
			parElem.setAttribute("count", Integer.toString(p.count));
			sessionElem.appendChild(parElem);
		}
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		try {
			// Not every TransformerFactory accepts this attribute, so failure is ignored and only
			// the INDENT property applies.
			transformerFactory.setAttribute("indent-number", new Integer(3));
		} catch (Exception e) {
			// attribute is optional; ignore if unsupported
		}
		javax.xml.transform.Transformer transformer = transformerFactory.newTransformer();
		Properties outProps = transformer.getOutputProperties();
	    outProps.setProperty(OutputKeys.INDENT, "yes");
	    transformer.setOutputProperties(outProps);
		DOMSource source = new DOMSource(document);
		FileOutputStream out = new FileOutputStream(xmlFile);
		StreamResult result = new StreamResult(new OutputStreamWriter(out));
		transformer.transform(source, result);
		out.close();
	}

	/**
	 * Writes a fixed-width table ordered by the Paragraph natural ordering, showing self percent,
	 * running cumulative percent, seconds, count and "program:paragraph".
	 */
	private void createTextReport() throws IOException {
	    PrintStream osstream = new PrintStream(txtFile);

		long totTime = 0;
		long accum = 0;
		long percInt;
		long percDec;
		String out;
		List<Paragraph> paragraphList = getParagraphList();
		for(Paragraph p : paragraphList) {
			// Negative accum is clamped to 0 in place, so the stored value changes too.
			if (p.accum < 0) {
				p.accum = 0;
			}
			totTime += p.accum;
		}
		// A floor of 1 keeps the divisions below from dividing by zero when nothing was timed.
		if(totTime == 0)
			totTime = 1;

		Collections.sort(paragraphList);

		out = "velteRa profile rev $Revision: 31103 $ created " + new Date();
		osstream.println(out);
		long elapsed = getElapsed(System.nanoTime());
		// Seconds with two decimals by integer arithmetic; for example 3,045,000,000 ns gives 3
		// and (304 % 100) = 4, printed as "3.04".
		percInt = elapsed / 1000000000;
		percDec = (elapsed / 10000000) % 100;
		if(percDec < 10) {
			osstream.println("elapsed   time = " + percInt + ".0" + percDec);
		} else {
			osstream.println("elapsed   time = " + percInt + "." + percDec);
		}
		percInt = totTime / 1000000000;
		percDec = (totTime / 10000000) % 100;
		if(percDec < 10) {
			osstream.println("evaluated time = " + percInt + ".0" + percDec);
		} else {
			osstream.println("evaluated time = " + percInt + "." + percDec);
		}
		osstream.println("overhead1=" + overhead1 + "; overhead2=" + overhead2);
		osstream.println("-------+-------+---------+-----------+-----------------");
		osstream.println("self % |accum %| seconds |   count   |program:paragraph");
		osstream.println("-------+-------+---------+-----------+-----------------");

		for(Paragraph p : paragraphList) {
			percInt = (p.accum * 100 / totTime);
			out = fmt("" + percInt,3,false);
			out += ".";
			// Hundredths of a percent; for example accum 1,234 of total 10,000 gives 12 and 1,234
			// % 100 = 34, so " 12.34%".
			percDec = (p.accum * 10000 / totTime) % 100;
			if(percDec < 10) {
				out += fmt("0" + percDec,2,false);
			} else {
				out += fmt("" + percDec,2,false);
			}
			out += "%|";
			accum += p.accum;
			percInt = (accum * 100 / totTime);
			out += fmt("" + percInt,3,false);
			out += ".";
			percDec = (accum * 10000 / totTime) % 100;
			if(percDec < 10) {
				out += fmt("0" + percDec,2,false);
			} else {
				out += fmt("" + percDec,2,false);
			}
			out += "%|";
			percInt = (p.accum / 1000000000);
			percDec = (p.accum / 10000000) % 100;
			out += fmt("" + percInt,6,false);
			if(percDec < 10) {
				// ".0" plus a digit is already three characters, so fmt leaves it unchanged.
				out += fmt(".0" + percDec, 2, false);
			} else {
				out += fmt("." + percDec, 2, false);
			}
			out += "|";
			out += fmt("" + p.count,11,false);
			out += "|";
			out += p.progName + ":" + p.methName;
			osstream.println(out);
		}
		osstream.close();
	}

	public int getId() {
		return id;
	}

	/**
	 * Removes this profiler from the registry so static calls no longer reach it; its collected
	 * data stays in the object.
	 */
	public void close() {
		synchronized(profilers) {
			profilers.remove(id);
		}
	}

    /**
     * The same class and method pair always returns the same Paragraph object.
     */
    public final Paragraph getParagraph(String className, String methodName)
    {
        String key = className + ":" + methodName;
        Paragraph paragraph = paragraphMap.get(key);
        if (paragraph == null) {
            paragraph = new Paragraph(className, methodName);
    		paragraphMap.put(key, paragraph);
        }
    	return paragraph;
    }
    
	/**
	 * Returns a new list holding only paragraphs entered at least once, so callers can sort or
	 * aggregate it without touching the map.
	 */
	private List<Paragraph> getParagraphList() {
		List<Paragraph> paragraphList = new ArrayList<Paragraph>();
		for (Paragraph p: paragraphMap.values()) {
			if(p.count > 0) {
				paragraphList.add(p);
			}
		}
		return paragraphList;
	}

    /**
     * Unwinds through exitPar, so each open paragraph is charged its time when profiling is
     * enabled.
     */
    public void exitAllParagraphs() {
        while(!paragraphStack.isEmpty()) {
        	exitPar();
        }
    }
}
