/*
 * Measures the self time of nested program paragraphs and writes it as HTML, XML and text reports.
 * Callers bracket each paragraph with enterPar and exitPar. A stack keeps the nesting, and only
 * the top entry's clock runs, so time spent in a nested paragraph is not charged to the one around
 * it. newProfiler first times a throwaway calibration profiler to derive two per-call overheads
 * that later offset start stamps. One shared instance, built by getSharedInstance, is driven by
 * static enableAll, disableAll, setAll and flushAll, which all lock on it. flushAll unwinds the
 * stack, reports, resets the counters and re-enters the saved stack.
 */
package com.veltera.profiler;

import com.veltera.rts.RtsUtil;
import com.veltera.rts.RuntimeImpl;

import java.io.ByteArrayOutputStream;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * enterPar, exitPar, getParagraph and getProgram synchronize on the instance, and the static
 * controls lock the same shared object. The report writers hold no lock of their own, so they rely
 * on being called from flushAll or after timing has stopped.
 */
public class Profiler {

    public static final String ident = "$Id: Profiler.java 40229 2025-06-24 15:57:54Z devuser $";
    /**
     * Printed in the header line of the text report.
     */
    public static final String rev = "$Revision: 40229 $";
   
    /**
     * Splits an inclusion or exclusion entry into its program regex and paragraph regex. In the
     * HTML table it also marks a program name that contains it with the method style.
     */
    public static final String SEP = "::";
  
    /**
     * Loaded from the class path under com/veltera/coverage/resources/ and copied into the
     * resources folder next to the HTML pages. The pages refer to these files by relative path.
     */
    private static final String[] resources = new String[] {
        "app.js",
        "clear.png",
        "clear.svg",
        "down.gif",
        "method.gif",
        "program.gif",
        "report.css",
        "report.gif",
        "sort.gif",
        "sort.js",
        "up.gif",
        "warn.gif" };

	/**
	 * Percent format with at least two fraction digits. Raising the minimum also lifts the maximum
	 * to two, so 0.123456 prints as 12.35% in the default locale's style.
	 */
	private static final NumberFormat percFormat = NumberFormat.getPercentInstance();
    static {
    	percFormat.setMinimumFractionDigits(2);
    	percFormat.setRoundingMode(RoundingMode.HALF_DOWN);    	
    }
	
    private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(
    		DateFormat.LONG, DateFormat.MEDIUM);
    /**
     * Seconds format with exactly three fraction digits. Nanoseconds are divided by 1e9 first, so
     * 1234567890 ns prints as 1.235.
     */
    private static final NumberFormat secFormat = NumberFormat.getNumberInstance();
    static {
    	secFormat.setMaximumFractionDigits(3);    	
    	secFormat.setMinimumFractionDigits(3);
    	secFormat.setRoundingMode(RoundingMode.HALF_DOWN); 
    }

    /**
     * Shared by all instances. Only the HTML report moves it to the current time, and
     * executionStarted formats whatever time it holds at that moment.
     */
    private static final Calendar calendar = Calendar.getInstance();

    private static Profiler sharedInstance;
    /**
     * Last id handed out by newProfiler. It is incremented only while holding the profilers lock,
     * so the first registered profiler gets id 1.
     */
    private static int prog;
    /**
     * Registry of profilers built by newProfiler, keyed by id. Every access locks the map itself.
     */
    private static final Map<Integer, Profiler> profilers = new HashMap<Integer, Profiler>();
    private static RuntimeImpl rtn;

    /**
     * Creates the runtime helper on first use. The newProfiler and getSharedInstance factories use
     * it only to read configuration properties with defaults.
     */
    static RuntimeImpl getRtn() {
        if (rtn == null) {
            rtn = new RuntimeImpl();
        }
        return rtn;
    }

    /**
     * Keyed by program name, a colon and the paragraph display name; see getParagraph.
     */
    private Map<String, Paragraph> paragraphMap;
    private Map<String, Program> programMap;
    /**
     * Current nesting of entered paragraphs. Only the top entry has a live start stamp; every
     * entry below it has its self time paused.
     */
    private Stack<Paragraph> paragraphStack = new Stack<Paragraph>();
    /**
     * Calibrated cost of entering a paragraph, in nanoseconds. It is added to the new paragraph's
     * start stamp, which takes that cost off the measured self time.
     */
    private final long overhead1;
    /**
     * Calibrated cost of returning to the enclosing paragraph. It is added to that paragraph's
     * restarted start stamp in exitPar.
     */
    private final long overhead2;
    private Map<String, byte[]> resourcesStream;
    /**
     * Baseline for the elapsed time in the reports. flushAll moves it forward.
     */
    private long startTime = System.nanoTime();
    private String executionStarted = dateFormat.format(calendar.getTime());
    /**
     * nanoTime at which profiling was last disabled. It is zero while enabled, and enableAll folds
     * the gap into disabledTimeAccum.
     */
    private long disabledTime;
    private long disabledTimeAccum;
    /**
     * A null destination means doReport skips that report. flushAll sets all three back to null.
     */
    private File htmlDir;
    private File xmlFile;
    private File txtFile;
    private boolean enabled = true;
    /**
     * Each row pairs a program-name pattern with a paragraph-name pattern. The field is null when
     * no valid entry was given.
     */
    private final Pattern[][] inclRegExp;
    private final Pattern[][] exclRegExp;

    /**
     * Orders report rows in descending order of one table column. Column numbers follow the layout
     * chosen in createHtmlReport, which varies with the program or paragraph table and the debug
     * column. Self % and Seconds both come from accum, so both compare accum. An accum difference
     * is reduced to its sign before it is returned, so a long never has to fit in an int. Column 0
     * and any unmapped index fall back to comparing program names, also in descending order.
     */
    private static class ParagraphComparator implements Comparator<Paragraph> {
        int colIdx;
        boolean pgmTable;
        boolean hasDebugPgm;

        ParagraphComparator(int colIdx, boolean pgmTable, boolean hasDebugPgm) {
            this.colIdx = colIdx;
            this.pgmTable = pgmTable;
            this.hasDebugPgm = hasDebugPgm;
        }

        /**
         * Example: in the paragraph table with a debug column, the columns are Program 0, Debug 1,
         * Paragraph 2, Self % 3, Seconds 4 and Count 5. Index 3 therefore puts the paragraph with
         * the larger accum first.
         */
        public int compare(Paragraph p1, Paragraph p2) {
            long v;
            if (pgmTable) {
                if (hasDebugPgm) {
                    switch (colIdx) {
                    case 1:
                        return p2.debug - p1.debug;
                    case 2:
                    case 3:
                        v = p2.accum - p1.accum;
                        return v > 0 ? 1 : v < 0 ? -1 : 0;
                    case 4:
                        return p2.count - p1.count;
                    default:
                        return p2.progName.compareTo(p1.progName);
                    }
                }
                switch (colIdx) {
                case 1:
                case 2:
                    v = p2.accum - p1.accum;
                    return v > 0 ? 1 : v < 0 ? -1 : 0;
                case 3:
                    return p2.count - p1.count;
                default:
                    return p2.progName.compareTo(p1.progName);
                }
            }
			if (hasDebugPgm) {
				switch (colIdx) {
				case 1:
					return p2.debug - p1.debug;
				case 2:
					return p2.parDisplayName.compareTo(p1.parDisplayName);
				case 3:
				case 4:
					v = p2.accum - p1.accum;
					return v > 0 ? 1 : v < 0 ? -1 : 0;
				case 5:
					return p2.count - p1.count;
				default:
					return p2.progName.compareTo(p1.progName);
				}
			}
            switch (colIdx) {
            case 1:
                return p2.parDisplayName.compareTo(p1.parDisplayName);
            case 2:
            case 3:
                v = p2.accum - p1.accum;
                return v > 0 ? 1 : v < 0 ? -1 : 0;
            case 4:
                return p2.count - p1.count;
            default:
                return p2.progName.compareTo(p1.progName);
            }
        }
    }

    /**
     * Reads the enable switch, which defaults to true, and the trace level, which defaults to 0.
     * Logging counts as on only when the trace level is above zero, and no inclusion or exclusion
     * filters are applied.
     */
    public static Profiler newProfiler(File byParagraphHtmlDir, 
	                                   File xmlFile, 
									   File txtFile) {
        final String[] keys = {"veltera.profiler.enable",
							   "veltera.tracelevel" };
        Object[] defaults = new Object[] {Boolean.TRUE,
										  0};
        Object[] values = getRtn().getPropertiesSeparate( keys, defaults);
        return newProfiler(byParagraphHtmlDir,
						   xmlFile,
						   txtFile,
						   ((Boolean)values[0]).booleanValue(),
						   ((Integer)values[1]).intValue() > 0);
    }
    
    public static Profiler newProfiler(File byParagraphHtmlDir, 
	                                   File xmlFile, 
	                                   File txtFile,
	                                   boolean enabled,
	                                   boolean logEnabled) {
        return newProfiler(byParagraphHtmlDir,
        				   xmlFile,
        				   txtFile,
        				   enabled,
        				   logEnabled,
        				   null,
        				   null);
    }
	
    /**
     * Builds a profiler whose overheads come from a calibration run. It then registers the
     * profiler under a fresh id so that getProfiler(int) can find it.
     */
    public static Profiler newProfiler(File byParagraphHtmlDir, 
	                                   File xmlFile, 
	                                   File txtFile,
	                                   boolean enabled,
	                                   boolean logEnabled,
	                                   String inclusions,
	                                   String exclusions) {
		// Calibration profiler, always enabled and without logging
		Profiler profiler = new Profiler(null, null, null,
		                                 true,
		                                 false,
		                                 inclusions,
		                                 exclusions,
										 0L, 0L);
		int iterations = 100000;
		// These four entries exist only in the calibration profiler's own map and never show up in
		// the returned profiler's reports.
		Paragraph para0 = profiler.getParagraph("00", "00", "00");
		Paragraph parA = profiler.getParagraph("AA", "AA", "AA");
		Paragraph parB = profiler.getParagraph("BB", "BB", "BB");
		Paragraph parC = profiler.getParagraph("CC", "CC", "CC");
		
		profiler.enterPar( para0);
		// Each iteration enters A, then B, then C twice with nothing nested inside C, then leaves
		// B and A. B therefore resumes twice per iteration and A once.
		for ( int i = 0; i < iterations; i++ ) {
			profiler.enterPar( parA);
			profiler.enterPar( parB);
			profiler.enterPar( parC);
			profiler.exitPar();
			profiler.enterPar( parC);
			profiler.exitPar();
			profiler.exitPar();
			profiler.exitPar();
		}
		profiler.exitPar();
		
		// Nothing is nested inside C, so its self time is the bare enter-to-exit cost. Example: a
		// parC.accum of 6,000,000 ns over 2 × 100000 entries gives an ov1 of 30 ns.
		long ov1 = parC.accum / ((long)iterations * 2);
		// B is resumed once more per iteration than A, so the extra self time per iteration
		// estimates the cost of resuming after an exit.
		long ov2 = (parB.accum - parA.accum) / (long)iterations;
		Profiler p = new Profiler(
		        byParagraphHtmlDir,
		        xmlFile,
		        txtFile,
		        enabled,
		        logEnabled,
		        inclusions,
		        exclusions,
		        ov1,
		        ov2);
		// Locking the registry keeps the increment of prog and the insertion together, so two ids
		// are never the same.
		synchronized (profilers) {
			p.id = ++prog;
			profilers.put(p.id, p);
		}
		return p;
    }
    
    /**
     * Creates the shared profiler on the first call only. Later calls return it and ignore their
     * arguments. The elapse_time property is in seconds, and 0 means no automatic stop. If the
     * Transformer cannot be built, the call returns null and leaves sharedInstance unset, so the
     * next call tries again. The profiler built by newProfiler up to that point stays in the
     * registry.
     */
    public static Profiler getSharedInstance(
            File byParagraphHtmlDir, 
    		File xmlFile, 
    		File txtFile,
    		String inclusions,
    		String exclusions) {
        if (sharedInstance == null){
            final String[] keys = {"veltera.profiler.enable",
                                   "veltera.tracelevel",
                                   "veltera.profiler.elapse_time"};
            Object[] defaults = new Object[] {Boolean.TRUE,
            								  0,
            								  0};
            Object[] values = getRtn().getPropertiesSeparate(keys, defaults);
            boolean enabled = (Boolean)values[0];
            boolean logEnabled = (Integer)values[1] > 0;
            long elapseTime = (Integer)values[2];	// In seconds
            Profiler profiler = newProfiler(byParagraphHtmlDir, xmlFile, txtFile,
            								enabled, logEnabled, inclusions, exclusions);
            try {            
            	profiler.setTransformer(new Transformer(inclusions, exclusions));
            } catch (Exception e) {
            	e.printStackTrace();
            	return null;
            }
            // After the delay, the task disables and flushes the shared profiler and then cancels
            // its own timer. Cancelling ends the timer's thread.
            if (elapseTime > 0L) {
            	// Create a timer with a task that disables the profiler and
            	// flushes the reports once the requested time has elapsed
            	final Timer timer = new Timer();
            	TimerTask disableTask = new TimerTask() {
            	    @Override
            	    public void run() {
            	    	Profiler.disableAll();
            	    	Profiler.flushAll();
            	    	timer.cancel();
            	    }
            	};
            	timer.schedule(disableTask, elapseTime * 1000L);
            }
            sharedInstance = profiler;
        }
        return sharedInstance;
    }

    /**
     * Returns null until getSharedInstance has succeeded.
     */
    public static Profiler getProfiler(){
        return sharedInstance;
    }

    /**
     * Returns null for an id that was never handed out or that close has removed.
     */
    public static Profiler getProfiler(int id) {
        synchronized (profilers) {
            return profilers.get(id);
        }
    }
    
    /**
     * Enable profiling. If it was executed before disableAll it doesn't
     * reinitialize anything
     * @return 0 if no error, 1 if the profiler is not initialized
     */
    public static int enableAll() {
    	if (sharedInstance == null){
    		return 1;
    	}
    	synchronized (sharedInstance) {
			Profiler profiler = sharedInstance;
			if (!profiler.enabled) {
				// Adds the disabled time period to the overall time accumulator
				profiler.disabledTimeAccum += System.nanoTime() - profiler.disabledTime;
				profiler.disabledTime = 0;
				try {
					// Restarts the top paragraph's clock from now plus overhead1, so the disabled
					// gap is not charged to it. peek on an empty Stack throws EmptyStackException,
					// which the catch swallows.
					profiler.paragraphStack.peek().start = 
							profiler.overhead1 + System.nanoTime();
				} catch (Exception e) {
					// Empty stack, ignore
				}
				profiler.enabled = true;
			}
		}
    	return 0;
    }
    
    /**
     * Disable profiling. To re-enable it with all initialized call enableAll
     * @return 0 if no error, 1 if the profiler is not initialized
     */
    public static int disableAll() {
    	if (sharedInstance == null){
    		return 1;
    	}
    	synchronized (sharedInstance) {
			Profiler profiler = sharedInstance;
			if (profiler.enabled) {
				// Saves the current time so that in enableAll we can add the disabled time period
				profiler.disabledTime = System.nanoTime();
				try {
					// The top paragraph's self time up to now is kept; enableAll restarts its clock.
					Paragraph par = profiler.paragraphStack.peek();
					if (!par.excluded) {
						// Charges the running paragraph up to the moment of disabling. The value
						// is clamped at zero because start already includes a calibrated overhead
						// and can lie slightly ahead of disabledTime.
						par.accum += Math.max(0L, profiler.disabledTime - par.start);
						par.start = 0L;
					}
				} catch (Exception e) {
					// Empty stack, ignore
				}
				profiler.enabled = false;						
			}
		}
    	return 0;
    }

    /**
     * Print the reports and reset the collected data.
     * @return 0 if no error, 1 if the profiler is not initialized, 2 if
     * 		   an IOException was thrown during report generation
     */
    public static int flushAll() {
    	if (sharedInstance == null){
    		return 1;
    	}
    	int ret = 0;
    	synchronized (sharedInstance) {
			Profiler profiler = sharedInstance;
			// The copy keeps bottom-to-top order, which lets the paragraphs be re-entered later in
			// their original nesting.
			Vector<Paragraph> paragraphStackBackup = new Vector<Paragraph>(profiler.paragraphStack);
			// Exits all paragraphs to have consistent info for the report
			while (!profiler.paragraphStack.isEmpty()) {
				// Unwinding charges the running paragraph its time up to now, so the report
				// includes the work in progress. While disabled, exitPar only pops.
				profiler.exitPar();
			}
			try {
				profiler.doReport();
			} catch (IOException e) {
				ret = 2;
			}
			// Sets all the initial values
			profiler.startTime = System.nanoTime();
			profiler.executionStarted = dateFormat.format(calendar.getTime());
			// While still disabled, the new period counts as disabled from the fresh start, so the
			// gap is subtracted once enableAll runs.
			if (!profiler.enabled) {
				profiler.disabledTime = profiler.startTime;
			} else {
				profiler.disabledTime = 0;
			}
			profiler.disabledTimeAccum = 0;
			// Only counters are cleared. The excluded flags set by enterPar stay as they were.
			for (Paragraph para : profiler.paragraphMap.values()) {
				para.count = 0;
				para.accum = 0;
				para.start = 0;
			}
			for (Iterator<Program> it = profiler.programMap.values().iterator(); 
					it.hasNext();) {
				it.next().count = 0;
			}
			// While enabled, enterPar counts each restored paragraph once, so after a flush every
			// paragraph still on the stack has a count of 1.
			for (Paragraph para : paragraphStackBackup) {
				profiler.enterPar(para);
			}
			// Reset also the report files
			profiler.xmlFile = null;
			profiler.htmlDir = null;
			profiler.txtFile = null;
		}
    	return ret;
    }
    
    /**
     * Sets all the requested file reports properties
     * @param reportTypes The array of report file types, valid ones are xml, html, txt.
     * 		  The reports names and order matches with the files names.
     * @param files The array of files for each report file type
     * @return 0 if no error, 1 if the profiler is not initialized
     * @see #enableAll()
     * @see #disableAll() 
     */
    public static int setAll(String[] reportTypes, File[] files) {
    	// files must have at least as many entries as reportTypes, because the arrays are paired
    	// by index. Unknown type names are skipped, and a null file turns that report off.
    	if (sharedInstance == null){
    		return 1;
    	}
    	synchronized (sharedInstance) {
			Profiler profiler = sharedInstance;
			for (int i = 0; i < reportTypes.length; i++) {
				if ("xml".equalsIgnoreCase(reportTypes[i])) {
					profiler.xmlFile = files[i];
				} else if ("html".equalsIgnoreCase(reportTypes[i])) {
					profiler.htmlDir = files[i];
				} else if ("txt".equalsIgnoreCase(reportTypes[i])) {
					profiler.txtFile = files[i];
				}
			}
		}
    	return 0;
    }
    
    private Profiler( File byParagraphHtmlDir, 
                      File xmlFile, 
                      File txtFile,
                      boolean enabled,
                      boolean logEnabled,
                      String inclusions_,
                      String exclusions_,
                      long ov1,
                      long ov2) {
        // The overheads are fixed here. Only newProfiler calls this constructor: first with zeros
        // for the calibration run, then with the measured values.
        super();
        this.enabled = enabled;
        htmlDir = byParagraphHtmlDir ;
        this.xmlFile = xmlFile;
        this.txtFile = txtFile;
        this.overhead1 = ov1;
        this.overhead2 = ov2;
        paragraphMap = new HashMap<String, Paragraph>();
        programMap = new HashMap<String, Program>();
        this.logEnabled = logEnabled;
        
        ArrayList<Pattern[]> inclList = new ArrayList<Pattern[]>();
        String inclusionsStr = "";
        if (inclusions_ != null && inclusions_.length() > 0) {
            inclusionsStr = inclusions_;
        }
        // Entries are comma separated, each written as programRegex::paragraphRegex. An empty or
        // null string splits into one empty entry, which fails the separator test, so the pattern
        // table stays null. An invalid regex makes Pattern.compile throw, and that exception
        // propagates out of newProfiler.
        String[] inclusions = inclusionsStr.split(",");
        for (int i = 0; i < inclusions.length; i++) {
            String str = inclusions[i];
            int sep = str.indexOf(SEP);
            // An entry is kept only when at least one character comes before the separator and at
            // least two come after it. With sep at 1, "A::BC" passes because 1 < 5 − 2 − 1, while
            // "A::B" is dropped.
            if (sep > 0 && sep < (str.length() - SEP.length() - 1)) {
                inclList.add(new Pattern[] {
                        Pattern.compile(str.substring(0, sep)),
                        Pattern.compile(str.substring(sep + SEP.length()))
                });
                	
            }
        }
        if (!inclList.isEmpty()) {
            inclRegExp = new Pattern[inclList.size()][2];
            for (int i = 0; i < inclList.size(); i++) {
                inclRegExp[i] = inclList.get(i);
            }
        } else {
			inclRegExp = null;
		}

        ArrayList<Pattern[]> exclList = new ArrayList<Pattern[]>();
        String exclusionsStr = "";
        if (exclusions_ != null && exclusions_.length() > 0) {
            exclusionsStr = exclusions_;
        }
        // Parsed by the same rules as the inclusions.
        String[] exclusions = exclusionsStr.split(",");
        for (int i = 0; i < exclusions.length; i++) {
            String str = exclusions[i];
            int sep = str.indexOf(SEP);
            if (sep > 0 && sep < (str.length() - SEP.length() - 1)) {
                exclList.add(new Pattern[] {
                        Pattern.compile(str.substring(0, sep)),
                        Pattern.compile(str.substring(sep + SEP.length()))
                });
            }
        }
        if (!exclList.isEmpty()) {
            exclRegExp = new Pattern[exclList.size()][2];
            for (int i = 0; i < exclList.size(); i++) {
                exclRegExp[i] = exclList.get(i);
            }
        } else {
			exclRegExp = null;
		}
    }

    /**
     * Returns the existing entry for the name. The debug flag from the first call is kept, and
     * later calls' flags are ignored.
     */
    public final synchronized Program getProgram(String progName, boolean debug) {
        Program pgm = programMap.get(progName);
        if (pgm == null) {
            pgm = new Program(progName, debug);
            programMap.put(progName, pgm);
        }
        return pgm;
    }

    /**
     * Both patterns must match the whole name, not just a part of it. When inclusions exist, at
     * least one pair must match. After that, any matching exclusion pair rejects the paragraph.
     * Example: with inclusions "PAY.*::CALC.*", paragraph CALCTAX of program PAYROLL is kept
     * unless an exclusion pair also matches it.
     */
    private boolean matches(Paragraph par) {
        boolean incl = true;
        if (inclRegExp != null && inclRegExp.length > 0) {
            incl = false;
            for (int i = 0; i < inclRegExp.length; i++) {
                if (inclRegExp[i][0].matcher(par.progName).matches()
                        && inclRegExp[i][1].matcher(par.parName).matches()) {
                    incl = true;
                    break;
                }
            }
        }
        if (incl && exclRegExp != null && exclRegExp.length > 0) {
            for (int i = 0; i < exclRegExp.length; i++) {
                if (exclRegExp[i][0].matcher(par.progName).matches()
                        && exclRegExp[i][1].matcher(par.parName).matches()) {
                    return false;
                }
            }
            return incl;
        }
        return incl;
    }

    /**
     * Every call pushes exactly once, whatever the state, so that exitPar's pops stay paired with
     * the pushes. Timing and counting happen only while enabled and for paragraphs that pass the
     * filters.
     */
    public final synchronized void enterPar(Paragraph paragraph) {
        if (enabled) {
            if (!paragraph.excluded) {
                // A failed match is remembered in excluded, so the patterns are tested only until
                // a paragraph first fails. An excluded paragraph never counts, and the enclosing
                // paragraph is not paused for it.
                if (matches(paragraph)) {
                    long currentTime = System.nanoTime();
                    paragraph.count++;
                    try {
                        Paragraph enclosing = paragraphStack.peek();
                        // Pauses the enclosing paragraph by charging it up to now. The value is
                        // clamped at zero because its start may include an overhead that lies
                        // ahead of the clock. On an empty stack, peek throws and there is nothing
                        // to pause.
                        enclosing.accum += Math.max(0,
                                currentTime - enclosing.start);
                        enclosing.start = 0;
                    } catch (Throwable t) {
                        // dropped, only in case of empty stack
                    }
                    paragraphStack.push(paragraph);
                    // The clock is read again after the push, so the bookkeeping above is not
                    // charged to the new paragraph.
                    paragraph.start = overhead1 + System.nanoTime();
                } else {
                    paragraph.excluded = true;
                    paragraphStack.push(paragraph);
                }
            } else {
        		paragraphStack.push(paragraph);
            }
        } else {
            paragraphStack.push(paragraph);
        }
    }

    /**
     * While enabled, an exit on an empty stack is swallowed. While disabled, pop throws
     * EmptyStackException to the caller. On exit, the enclosing paragraph's clock restarts with
     * overhead2. Leaving the outermost paragraph makes peek throw, and that is caught.
     */
    public final synchronized void exitPar() {
		if (enabled) {
	        long currentTime = System.nanoTime();
	        try {
	            Paragraph exiting = paragraphStack.pop();
	            if (!exiting.excluded) {
	                exiting.accum += Math.max(0, currentTime - exiting.start);
	                exiting.start = 0;
	                paragraphStack.peek().start = overhead2 + System.nanoTime();
	            }
	        } catch (Throwable t) {
	            // dropped, only in case of empty stack
	        }
        } else {
        	paragraphStack.pop();
        }
    }

    /**
     * Padding source for fmt. A requested width must not exceed its length, and the widths used
     * here are at most 11.
     */
    private static final String blanks = "                                     ";

    /**
     * Pads with blanks to the given width and never truncates a longer string. Example: fmt("7",
     * 3, false) returns "  7".
     */
    static final String fmt(String s, int size, boolean leftJustified) {
        size -= s.length();
        if (size > 0) {
            if (leftJustified) {
                s += blanks.substring(0, size);
            } else {
                s = blanks.substring(0, size) + s;
            }
        }
        return s;
    }

    /**
     * Subtracts only the disabled periods that enableAll has already closed. A period that is
     * still open is not subtracted.
     */
    private long getElapsed(long currTime) {
        return currTime - startTime - disabledTimeAccum;
    }

    /**
     * An IOException from the HTML report stops the XML and text reports. XML parser and
     * transformer errors are printed and swallowed instead.
     */
    public void doReport() throws IOException {
    	if (htmlDir != null) {
    		createHtmlReport();
    	}
    	if (xmlFile != null) {
	        try {
				createXmlReport();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
    	}
    	if (txtFile != null) {
    		createTextReport();
    	}
    }
    
    /**
     * Loads all the report resources into memory from the class path.
     */
    public void loadResources() {
    	resourcesStream = new HashMap<String, byte[]>();
    	for (String resource : resources) {
    		try {
	    		InputStream inputStream = getClass().getClassLoader()
	    				.getResourceAsStream("com/veltera/coverage/resources/" + resource);
	    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    		byte[] buffer = new byte[4096];
	    		int bytesRead = inputStream.read(buffer);
	    		while (bytesRead >= 0) {
	    			outputStream.write(buffer, 0, bytesRead);
	    			bytesRead = inputStream.read(buffer);
	    		}
	    		inputStream.close();
	    		outputStream.close();
	    		resourcesStream.put(resource, outputStream.toByteArray());
	    	} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

    /**
     * Returns without writing anything if the folder can neither be found nor created. The result
     * of mkdir is ignored because the resources folder may already exist. Elapsed time is taken
     * once, so the paragraph page and the program page show the same value.
     */
    private void createHtmlReport() throws IOException {
        if (!htmlDir.exists() && !htmlDir.mkdirs()) {
            System.err.println("Cannot create '" + htmlDir + "'");
            return;
        }
        File resFolder = new File(htmlDir.getAbsolutePath() + "/resources");
		resFolder.mkdir();
		if (resourcesStream == null) {
			loadResources();
		}
		for (String resource : resourcesStream.keySet()) {
			try {
				OutputStream outputStream = new FileOutputStream(new File(
						resFolder.getAbsolutePath() + "/" + resource));
				outputStream.write(resourcesStream.get(resource));
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        long currTime = System.nanoTime();
        long elapsed = getElapsed(currTime);
        createHtmlReport(false, elapsed);
        createHtmlReport(true, elapsed);
    }
    
    private void warn(PrintStream out, String message) {
    	out.println(
			"      <div>"
			+ "<img src=\"resources/warn.gif\" style=\"position:relative;width:16;height:16;top:3\"></img>"
			+ message	
			+ "</div>"
    	);
    }

    /**
     * Writes index.html or indexpgm.html. The Debug column appears only when some program with a
     * positive count is marked debug. Every program name of a counted paragraph must already have
     * a Program entry from getProgram, because both branches below dereference the programMap
     * lookup.
     */
    private void createHtmlReport(boolean byProgram, long elapsed)
            throws IOException {
        boolean hasDebug = false;
        for (Iterator<Program> itP = programMap.values().iterator(); itP
                .hasNext();) {
            Program pgm = itP.next();
            if (pgm.count > 0 && pgm.debug) {
                hasDebug = true;
                break;
            }
        }
		String title = "velteRa Profile Report";
		String iniPgFile = byProgram ? "indexpgm.html" : "index.html";
        PrintStream out = new PrintStream(new File(htmlDir.getAbsolutePath()
                + "/" + iniPgFile));
        out.println( "<html>");
        out.println("  <head>");
        out.println("    <meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\" />");	        
        out.println("    <link rel=\"stylesheet\" href=\"resources/report.css\" type=\"text/css\" />");
        out.println("    <link rel=\"shortcut icon\" href=\"resources/report.gif\" type=\"image/gif\" />");
        out.println("    <title>" + title + "</title>");
        out.println("    <script type=\"text/javascript\" src=\"resources/sort.js\"></script>");
        out.println("    <script type=\"text/javascript\" src=\"resources/app.js\"></script>");
        out.println("   </head>");
        out.println("   <body onload=\"init()\">");
        out.println("      <h1>" + title + "</h1>");
        calendar.setTimeInMillis(System.currentTimeMillis());
        out.println("      <p><b>Execution started:</b> " + executionStarted
                + "</p>");
        out.println("      <p><b>Execution terminated:</b> "
                + dateFormat.format(calendar.getTime()) + "</p>");
        out.print("      <p><b>Elapsed:</b> " + secFormat.format(elapsed / 1000000000d)
                + "s;");
        long evaluated = 0;
        List<Paragraph> list = getParagraphList();
        // Folds the paragraphs into one synthetic row per program. The row sums their accum and
        // takes its count and debug flag from the Program entry.
        if (byProgram) {
            Map<String, Paragraph> mapPgm = new HashMap<String, Paragraph>();
            for (Iterator<Paragraph> itPar = list.iterator(); itPar.hasNext();) {
                Paragraph par = itPar.next();
                Paragraph pgmPar = mapPgm.get(par.progName);
                if (pgmPar == null) {
                    pgmPar = new Paragraph(par.progName, par.progName,
                            par.progName);
                    Program pgm = programMap.get(par.progName);
                    pgmPar.count = pgm.count;
                    pgmPar.debug = pgm.debug ? 1 : 0;
                    mapPgm.put(par.progName, pgmPar);
                }
                pgmPar.accum += par.accum;
            }
            list = new ArrayList<Paragraph>(mapPgm.values());
        } else {
            for (Iterator<Paragraph> itPar = list.iterator(); itPar.hasNext();) {
                Paragraph par = itPar.next();
                Program pgm = programMap.get(par.progName);
                // Copies the program's debug flag onto each paragraph for the Debug column and the
                // comparator.
                par.debug = pgm.debug ? 1 : 0;
            }
        }
        // Evaluated is the sum of the shown rows' self times. Self % divides by it, so the
        // percentages of the rows add up to 100.
        for (Iterator<Paragraph> itPar = list.iterator(); itPar.hasNext();) {
            Paragraph par = itPar.next();
            evaluated += par.accum;
        }
        out.print(" <b>Evaluated:</b> "
                + secFormat.format(evaluated / 1000000000d) + "s;");
        out.print(" <b>Overhead1:</b> " + overhead1 + ";");
        out.println(" <b>Overhead2:</b> " + overhead2 + "</p>");
        if (logEnabled) {
        	warn(out, "Warning: running with veltera.tracelevel > 0, this affects performances");
        }
        if (hasDebug) {
        	warn(out, "Warning: some programs are compiled in debug mode, this affects performances");        	
        }
        // Write the HTML for the search functionality
		out.println("      <p style=\"display:flex;flex-direction: row;align-items: center;\">");
		out.println("         <span>Search: </span>");
		out.println("         <input type=\"text\" id=\"filter\" oninput=\"filter()\" placeholder=\"filter...\" style=\"margin-left:6px;padding-right:20px\">");
		out.println("         <img src=\"resources/clear.svg\" onclick=\"clearFilter()\" style=\"position:relative;left:-20px;width:20px;height:20px;padding-right:22px;cursor:pointer;top:-1px;\"></img>");
		out.println("      </p>");
		if (byProgram) {
            out
                    .println("      <p><a href=\"index.html\">View Paragraph table</a></p>");
        } else {
            out
                    .println("      <p><a href=\"indexpgm.html\">View Program table</a></p>");
        }
        out.println("      <table class=\"coverage\" cellspacing=\"0\" id=\"coveragetable\">");
        out.println("        <thead>"); 
        out.println("          <tr>");
        out.println("            <td class=\"sortable\" id=\"a\" onclick=\"toggleSort(this)\">Program</td>");
        if (hasDebug) {
            out.println("            <td class=\"sortable\" id=\"b\" onclick=\"toggleSort(this)\">"
                            + "Debug</td>");
        }
        if (!byProgram) {
            out.println("            <td class=\"sortable\" id=\"c\" onclick=\"toggleSort(this)\">"
                            + "Paragraph</td>");
        }
        out.println("            <td class=\"down sortable\" id=\"d\" onclick=\"toggleSort(this)\">Self %</td>");
        out.println("            <td class=\"sortable\" id=\"e\" onclick=\"toggleSort(this)\">Seconds</td>");
        out.println("            <td class=\"sortable\" id=\"f\" onclick=\"toggleSort(this)\">Count</td>");
        out.println("          </tr>");
        out.println("        </thead>");
        out.println("        <tbody>");

        // Column indexes: Program is 0; Debug follows it when present; Paragraph comes next in the
        // paragraph table.
        int progCol = 0;
        int parCol = (hasDebug ? 2 : 1);
		int sortables;
		if (byProgram) {
			if (hasDebug) {
				sortables = 5;
			} else {
				sortables = 4;
			}
		} else {
			if (hasDebug) {
				sortables = 6;			
			} else {
				sortables = 5;
			}
		}
		// The last three columns are always Self %, Seconds and Count, so sortables − 3 is the
		// Self % column. Example: the program table without Debug has 4 columns, so Self % is
		// index 1. Rows are written in Self % order.
		int sortedCol = sortables - 3;
		List<Paragraph> sortedList;
		sortedList = new ArrayList<Paragraph>(list);
		Collections.sort(sortedList, 
				new ParagraphComparator(sortedCol, byProgram, hasDebug));
		List<Paragraph> sortableList = new ArrayList<Paragraph>(sortedList);
		// For each row, the position of the row when sorted by each column
		int[][] rowsKeys = new int[sortableList.size()][sortables];
		for (int i = 0; i < rowsKeys.length; i++) {
			rowsKeys[i][sortedCol] = i;
		}
		for (int j = 0; j < sortables; j++) {
			if (j == sortedCol) {
				continue;
			}
			Collections.sort(
					sortableList, 
					new ParagraphComparator(j, byProgram, hasDebug));
			for (int i = 0; i < sortedList.size(); i++) {
				for (int k = 0; k < sortableList.size(); k++) {
					if (sortedList.get(i) == sortableList.get(k)) {
						rowsKeys[i][j] = k;
						break;
					}
				}
			}
		}
		int nRow = 0;
		Paragraph para;
		for (Iterator<Paragraph> itPar = sortedList.iterator(); itPar
				.hasNext();) {
            para = itPar.next();

            out.println("          <tr>");
            // Each cell id is the column letter followed by that row's rank for the column.
            out.print("            <td id=\"a"
                    + rowsKeys[nRow][progCol] + "\">");
            if (byProgram) {
                out.print("<a href=\"index.html?filter=" + para.progName + "\">");
            }
            String keyClass;
            if (para.progName.indexOf(SEP) >= 0) {
            	keyClass = "el_method";
            } else {
            	keyClass = "el_program";
            }
            out.print("<span class=\"" + keyClass + "\">" + para.progName + "</span>");
            if (byProgram) {
                out.print("</a>");
            }
            out.println("</td>");
            if (hasDebug) {
                out.println("            <td id=\"b"
                        + rowsKeys[nRow][progCol + 1]
                        + "\" class=\"ctr2\">" + (para.debug != 0 ? "Yes" : "No")
                        + "</td>");
            }
            if (!byProgram) {
                out.println("            <td id=\"c" + rowsKeys[nRow][parCol]
                        + "\">" + para.parDisplayName + "</td>");
            }
            out.println("            <td id=\"d" + rowsKeys[nRow][sortedCol]
                    + "\" class=\"ctr2\">"
                    + percFormat.format(
                    		(double) para.accum / evaluated) + "</td>");
            out.println("            <td id=\"e"
                    + rowsKeys[nRow][sortedCol + 1]
                    + "\" class=\"ctr2\">"
                    + secFormat.format(para.accum / 1000000000d)
                    + "</td>");
            out.println("            <td id=\"f"
                    + rowsKeys[nRow][sortedCol + 2]
                    + "\" class=\"ctr2\">" + para.count + "</td>");
			out.println("          </tr>");
			nRow++;
		}
		// Totals row
		out.println("        </tbody>");
		out.println("        <tfoot>");
		out.println("           <tr style=\"background-color:#e7e7e7\">");
		String colSpanStr;
		// The Totals label spans the name columns so that the empty cells line up under Self % and
		// Seconds. Example: the paragraph table with Debug spans 3.
		if (byProgram) {
			if (hasDebug) {
				colSpanStr = " colspan=\"2\"";
			} else {
				colSpanStr = "";
			}
		} else {
			if (hasDebug) {
				colSpanStr = " colspan=\"3\"";
			} else {
				colSpanStr = " colspan=\"2\"";
			}
		}	
		out.println("             <td" + colSpanStr + "><span class=\"el_total\">Totals:</span></td>");
		out.println("             <td class=\"ctr2\" id=\"totalPerc\"></td>");
		out.println("             <td class=\"ctr2\" id=\"totalSecs\"></td>");
		out.println("             <td />");
		out.println("           </tr>");
		out.println("        </tfoot>");
        out.println("      </table>");
        if (byProgram) {
            out
                    .println("      <p><a href=\"index.html\">View Paragraph table</a></p>");
        } else {
            out
                    .println("      <p><a href=\"indexpgm.html\">View Program table</a></p>");
        }
        out.println("   </body>");
        out.println("</html>");
        out.close();
    }

    /**
     * Lists every program with a positive count and every counted paragraph. The evaluated
     * attribute is clamped to at least 1.
     */
    private void createXmlReport() throws ParserConfigurationException,
            TransformerException, IOException {
        DocumentBuilderFactory factory = RtsUtil.newDocumentBuilderFactory();
        Document doc = factory.newDocumentBuilder().newDocument();
        Element session = doc.createElement("session");
        doc.appendChild(session);
        session.setAttribute("executed", Long.toString(System
                .currentTimeMillis()));
        session.setAttribute("elapsed", Long.toString(getElapsed(System
                .nanoTime())));
        session.setAttribute("overhead1", Long.toString(overhead1));
        session.setAttribute("overhead2", Long.toString(overhead2));
        session.setAttribute("logEnabled", Boolean.toString(logEnabled));
        List<Paragraph> list = getParagraphList();
        long evaluated = 0;
        for (Iterator<Paragraph> itPar = list.iterator(); itPar.hasNext();) {
            Paragraph par = itPar.next();
            evaluated += par.accum;
        }
        session.setAttribute("evaluated", Long.toString(Math.max(1, evaluated)));
        Element elem;
        for (Iterator<Program> itPgm = programMap.values().iterator(); itPgm.hasNext();) {
            Program pgm = itPgm.next();
            if (pgm.count > 0) {
                elem = doc.createElement("program");
                elem.setAttribute("name", pgm.name);
                elem.setAttribute("count", Integer.toString(pgm.count));
                elem.setAttribute("debug", Boolean.toString(pgm.debug));
                session.appendChild(elem);
            }
        }
        for (Iterator<Paragraph> itPar = list.iterator(); itPar.hasNext();) {
            Paragraph par = itPar.next();
            elem = doc.createElement("paragraph");
            elem.setAttribute("name", par.parDisplayName);
            elem.setAttribute("programName", par.progName);
            elem.setAttribute("accum", Long.toString(par.accum));
            elem.setAttribute("count", Integer.toString(par.count));
            session.appendChild(elem);
        }
        //Use a Transformer for output
        TransformerFactory tFactory = TransformerFactory.newInstance();
        try {
        	// Some TransformerFactory implementations reject this attribute with an exception, and
        	// the indentation request is then simply dropped.
        	tFactory.setAttribute("indent-number", new Integer(3));
        } catch (Exception e) {}
        javax.xml.transform.Transformer transformer = tFactory.newTransformer();
        Properties properties = transformer.getOutputProperties();
        properties.setProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperties(properties);        
        DOMSource source = new DOMSource(doc);
        FileOutputStream fos = new FileOutputStream(xmlFile);
        // OutputStreamWriter uses the platform's default charset.
        transformer.transform(source, new StreamResult(new OutputStreamWriter(fos)));
        fos.close();
    }

    /**
     * Truncates seconds to hundredths, which is not the same as rounding them. Example: 1234567890
     * ns prints as 1.23 because hun is 123 % 100 = 23.
     */
    private void createTextReport() throws IOException {
    	PrintStream out = new PrintStream(txtFile);
        long evaluated = 0;
        long accum = 0;
        List<Paragraph> list = getParagraphList();
        for (Iterator<Paragraph> itPar = list.iterator(); itPar.hasNext();) {
            Paragraph par = itPar.next();
            // Negative accum values are clamped to zero in the stored paragraph itself. Evaluated
            // is then forced to at least 1 so the divisions below cannot divide by zero.
            if (par.accum < 0) {
                par.accum = 0;
            }
            evaluated += par.accum;
        }
        if (evaluated == 0) {
            evaluated = 1;
        }
        // Uses the natural ordering of Paragraph, and the running accum % column follows that
        // order.
        Collections.sort(list);

        out.println("velteRa profile rev " + rev + " created " + new Date());
        long currTime = System.nanoTime();
        long elapsed = getElapsed(currTime);
        long sec = elapsed / 1000000000;
        long hun = elapsed / 10000000 % 100;
        if (hun < 10) {
            out.println("elapsed   time = " + (sec) + ".0" + hun);
        } else {
            out.println("elapsed   time = " + (sec) + "." + hun);
        }
        sec = evaluated / 1000000000;
        hun = evaluated / 10000000 % 100;
        if (hun < 10) {
            out.println("evaluated time = " + (sec) + ".0" + hun);
        } else {
            out.println("evaluated time = " + (sec) + "." + hun);
        }
        out.println("overhead1=" + overhead1 + "; overhead2=" + overhead2);
		out.println("-------+-------+---------+-----------+-----------------");
		out.println("self % |accum %| seconds |   count   |program:paragraph");
		out.println("-------+-------+---------+-----------+-----------------");
        for (Iterator<Paragraph> itPar = list.iterator(); itPar.hasNext();) {
            Paragraph par = itPar.next();
            // Integer percent to two decimals. Example: accum 1234567 over evaluated 10000000
            // gives 12 and then 1234 % 100 = 34, printed as " 12.34%".
            long perc = (par.accum * 100) / evaluated;
            String s = fmt("" + perc, 3, false) + ".";
            perc = (par.accum * 10000) / evaluated % 100;
            if (perc < 10) {
                s += fmt("0" + perc, 2, false);
            } else {
                s += fmt("" + perc, 2, false);
            }
            s += "%|";
            accum += par.accum;
            perc = (accum * 100) / evaluated;
            s += fmt("" + perc, 3, false) + ".";
            perc = (accum * 10000) / evaluated % 100;
            if (perc < 10) {
                s += fmt("0" + perc, 2, false);
            } else {
                s += fmt("" + perc, 2, false);
            }
            s += "%|";
            sec = par.accum / 1000000000;
            hun = par.accum / 10000000 % 100;
            s += fmt("" + sec, 6, false);
            if (hun < 10) {
                s += fmt(".0" + hun, 2, false);
            } else {
                s += fmt("." + hun, 2, false);
            }
            s += "|" + fmt("" + par.count, 11, false) + "|" + par.progName
                    + ":" + par.parDisplayName;
            out.println(s);
        }
        out.close();
    }

    /**
     * The key ignores parName. Two paragraphs of one program with the same display name share an
     * entry, and the entry keeps the first parName.
     */
    public final synchronized Paragraph getParagraph(String progName, String parName,
            String parNameDSP) {
        String key = progName + ":" + parNameDSP;
        Paragraph p = paragraphMap.get(key);
        if (p == null) {
            p = new Paragraph(progName, parName, parNameDSP);
            paragraphMap.put(key, p);
        }
        return p;
    }

    /**
     * Only paragraphs entered at least once since the last reset are listed. The list is new, so
     * sorting it leaves the map untouched.
     */
    private List<Paragraph> getParagraphList() {
        List<Paragraph> list = new ArrayList<Paragraph>();
        for (Iterator<Paragraph> itPar = paragraphMap.values().iterator(); itPar
                .hasNext();) {
            Paragraph par = itPar.next();
            if (par.count > 0) {
                list.add(par);
            }
        }
        return list;
    }
    
    /**
     * Each exitPar charges the paragraph being left and restarts its parent. Calling exitPar until
     * the stack is empty therefore closes every open measurement.
     */
    public void exitAllParagraphs() {
        while (!paragraphStack.isEmpty()) {
            exitPar();
        }
    }
    
    /**
     * Any IOException from the reports is swallowed.
     */
    public void shutdownAndPrintReports() {
        exitAllParagraphs();
        try {
            doReport();
        } catch (IOException e) {}
    }
    
    /**
     * Only adds a warning to the HTML pages and an attribute to the XML report. It does not change
     * timing.
     */
    private final boolean logEnabled;
    /**
     * Holds the profiler package's own Transformer type, not the XML one. getSharedInstance sets
     * it from the inclusion and exclusion strings.
     */
    private Transformer transformer;
    /**
     * Stays 0 for profilers that were never registered, such as the calibration run.
     */
    private int id;

    public int getId() {
        return id;
    }

    /**
     * Only removes this profiler from the registry. It writes no report and does not clear
     * sharedInstance.
     */
    public void close() {
        synchronized (profilers) {
            profilers.remove(id);
        }
    }
    
    public Transformer getTransformer() {
    	return transformer;
    }
    
    public void setTransformer(Transformer transformer) {
    	this.transformer = transformer;
    }
}
