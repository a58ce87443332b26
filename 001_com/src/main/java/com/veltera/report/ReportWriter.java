/*
 * Runs a report at run time: groups and their items are declared through addGroup and addVar, and
 * the page limits through the setters. initiate then binds the output file and the counters, each
 * GENERATE prints the control footings and headings a control break calls for before the detail,
 * and terminate prints the remaining footings and ends the report. Lines are built in the file's
 * buffer and written by flush. _lineCounter counts the lines written on the current page and
 * afterAdv holds the advance still pending. LINE and NEXT GROUP values pack an absolute line, a
 * PLUS flag or a NEXT PAGE flag into one int, which advance applies and lastLine predicts for page
 * fitting. Calls must come in order: declarations, initiate, generates, terminate.
 */
package com.veltera.report;

import com.veltera.io.CobolFile;
import com.veltera.io.CobolIOException;
import com.veltera.rts.CobValue;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RuntimeErrorsNumbers;

import java.util.Iterator;
import java.util.Vector;

public class ReportWriter implements RuntimeErrorsNumbers {
	/**
	 * The low 28 bits hold a line number or count. LINE_PLUS marks it relative (PLUS n) and
	 * LINE_PAGE marks NEXT PAGE, so PLUS 3 is LINE_PLUS|3.
	 */
	public static final int LINE_MASK  = 0x0FFFFFFF;
	public static final int LINE_PLUS  = 0x10000000;
	public static final int LINE_PAGE  = 0x20000000;
	
	private String name;
	private CobolFile file;
	private String fileName;
	private int fileOpt;

	private Vector<ICobolVar> controls   = new Vector<ICobolVar>();
	/**
	 * One row per control: [0] the control variable, [1] its value at the last GENERATE, [2]
	 * scratch space for its current value while footings print, [3] the footing item reset on that
	 * control, or null.
	 */
	private Object cntrlsVal[][];
	
	private ReportGroup reportHeading;
	private ReportGroup pageHeading;
	private Vector<ReportGroup> controlHeadings = new Vector<ReportGroup>();
	private Vector<ReportGroup> details = new Vector<ReportGroup>();
	private Vector<ReportGroup> controlFootings = new Vector<ReportGroup>();
	private ReportGroup finalControlFooting;
	private ReportGroup pageFooting;
	private ReportGroup reportFooting;
	/**
	 * Detail and control footing items in declaration order, filled by addVar and used to link SUM
	 * sources and GROUP INDICATE items.
	 */
	private Vector<ReportVariable> allDetailVar = new Vector<ReportVariable>();
	private Vector<ReportVariable> allControlFootingVar = new Vector<ReportVariable>();
	
	private ICobolVar finalControl;
	/**
	 * The group declared last; addVar attaches items to it.
	 */
	private ReportGroup lastVar;
	private ReportGroup lastDetail;
	private ReportGroup lastControlFooting;

	/**
	 * Record length: the size of the blank line and the limit passed to each write.
	 */
	final int lineLimit;

	private int pageSize;
	private int headingLine;
	private int firstDetailLine;
	private int lastDetailLine;
	private int footingLine;

	private ICobolVar line_counter;
	private ICobolVar page_counter;
	private ICobolVar print_switch;
	
	/**
	 * Lines still to advance before the buffered line is written, counted from _lineCounter;
	 * LINE-COUNTER shows their sum.
	 */
	private int afterAdv;
	private int colCounter;
	/**
	 * Lines written on the current page; 0 means nothing is written yet, which makes beforePrint
	 * start a page.
	 */
	private int _lineCounter;
	private int pageCounter;
	private byte blanks[];
	private ICobolVar buffer;
	/** no GENERATE yet: the first one prints every control heading and no footing */
	private boolean first;
	/** the page body is empty: a LINE NEXT PAGE of the group printed is already met */
	private boolean fresh;
	/** a NEXT GROUP NEXT PAGE was met: the next body group starts a new page */
	private boolean nextPage;
	
	private int lineCounter() {
		return _lineCounter;
	}
	private void lineCounterAdd(int adv) {
		_lineCounter += adv;
	}
	private void lineCounterInit() {
		_lineCounter = 0;
	}
	private void lineCounterReset() {
		_lineCounter = 0;
	}
	
	public ReportWriter(int lineLimit) {
		this(lineLimit, 2);
	}
	/**
	 * blanks is a line of spaces used to clear the file buffer and any item memory after each
	 * write.
	 */
	public ReportWriter(int lineLimit, int fileOpt) {
		this.fileOpt = fileOpt;
		this.lineLimit   = lineLimit;
		blanks	 = new byte[lineLimit];
		for (int i=lineLimit-1; i>=0; i--) {
			blanks[i] = (byte)' ';
		}
	}
	
	public ReportWriter setPage(int pageSize) {
		this.pageSize = pageSize;
		return this;
	}
	
	public ReportWriter setHeading(int headingLine) {
		this.headingLine = headingLine;
		return this;
	}
	
	public ReportWriter setFirstDetail(int firstDetailLine) {
		this.firstDetailLine = firstDetailLine;
		return this;
	}
	
	public ReportWriter setLastDetail(int lastDetailLine) {
		this.lastDetailLine = lastDetailLine;
		return this;
	}
	
	public ReportWriter setFooting(int footingLine) {
		this.footingLine = footingLine;
		return this;
	}
	
	/**
	 * Controls are appended in call order and index 0 is the most major; findControlBreak returns
	 * the lowest changed index, so the call order decides which break is major.
	 */
	public ReportWriter setControl(ICobolVar control) {
		controls.add(control);
		return this;
	}

	public ReportWriter setFinalControl(ICobolVar control) {
		// The final control is inserted at index 0, so it is the most major whatever the call
		// order.
		controls.add(0,control);
		finalControl = control;
		return this;
	}
	
	public void setReportHeading(ReportGroup reportHeading,
								 int groupLine, int nextGroup) {
		this.reportHeading = reportHeading;
		lastVar = reportHeading;
		reportHeading.setGroupLine(groupLine);
		reportHeading.setNextGroup(nextGroup);
	}
	
	public void setPageHeading(ReportGroup pageHeading,
							   int groupLine, int nextGroup) {
		this.pageHeading = pageHeading;
		lastVar = pageHeading;
		pageHeading.setGroupLine(groupLine);
		pageHeading.setNextGroup(nextGroup);
	}
	
	public void setControlHeading(ReportGroup controlHeading,
								  int groupLine, int nextGroup,
								  ICobolVar control) {
		controlHeadings.add(controlHeading);
		lastVar = controlHeading;
		controlHeading.setGroupLine(groupLine);
		controlHeading.setNextGroup(nextGroup);
		controlHeading.setControl(control);
	}
	
	public void setDetail(ReportGroup detail,
							int groupLine, int nextGroup) {
		details.add(detail);
		lastVar = detail;
		lastDetail = detail;
		detail.setGroupLine(groupLine);
		detail.setNextGroup(nextGroup);
	}
				
	public void setControlFooting(ReportGroup controlFooting,
								  int groupLine, int nextGroup,
								  ICobolVar control) {
		controlFootings.add(controlFooting);
		lastVar = controlFooting;
		lastControlFooting = controlFooting;
		controlFooting.setGroupLine(groupLine);
		controlFooting.setNextGroup(nextGroup);
			
		// A footing with no control is kept as the final footing that terminate prints after the
		// other footings; addGroup passes null here only when no final control was set.
		if (control == null) {
			finalControlFooting = controlFooting;
		} else {
			controlFooting.setControl(control);
		}
	}
	
	public void setPageFooting(ReportGroup pageFooting,
							   int groupLine, int nextGroup) {
		this.pageFooting = pageFooting;
		lastVar = pageFooting;
		pageFooting.setGroupLine(groupLine);
		pageFooting.setNextGroup(nextGroup);
	}

	public void setReportFooting(ReportGroup reportFooting,
							     int groupLine, int nextGroup) {
		this.reportFooting = reportFooting;
		lastVar = reportFooting;
		reportFooting.setGroupLine(groupLine);
		reportFooting.setNextGroup(nextGroup);
	}
	
	/**
	 * A report group as the compiled program declares it: its TYPE (1 RH, 2 PH, 3 CH, 4 DE, 5 CF,
	 * 6 PF, 7 RF), LINE, NEXT GROUP and CONTROL (none for FINAL).
	 */
	public ReportGroup addGroup(int type, int groupLine, int nextGroup) {
		return addGroup(type, groupLine, nextGroup, null);
	}

	public ReportGroup addGroup(int type, int groupLine, int nextGroup, ICobolVar control) {
		ReportGroup p = new ReportGroup();
		// a FINAL heading or footing belongs to the final control, when the report has one
		if (control == null && (type == 3 || type == 5)) {
			control = finalControl;
		}
		switch (type) {
		case 1: setReportHeading(p, groupLine, nextGroup); break;
		case 2: setPageHeading(p, groupLine, nextGroup); break;
		case 3: setControlHeading(p, groupLine, nextGroup, control); break;
		case 4: setDetail(p, groupLine, nextGroup); break;
		case 5: setControlFooting(p, groupLine, nextGroup, control); break;
		case 6: setPageFooting(p, groupLine, nextGroup); break;
		// Any type other than 1 to 6 declares a report footing.
		default: setReportFooting(p, groupLine, nextGroup); break;
		}
		return p;
	}

	/**
	 * The item goes to the group declared last, so a group's items must follow its addGroup call;
	 * detail and footing items are also registered for sum linking.
	 */
	public void addVar(ReportVariable var) {
		lastVar.addVar(var);
		var.parent = lastVar;
		if (lastVar == lastDetail) {
			allDetailVar.add(var);
		} else if (lastVar == lastControlFooting) {
			allControlFootingVar.add(var);
		}
	}

	/**
	 * If anything was written, pageSize-lineCounter()+1 is passed to the write: for example,
	 * pageSize 60 after 45 lines gives 16. Then the page number increments and is mirrored into
	 * PAGE-COUNTER.
	 */
	private void newPage() throws CobolIOException {
		if (lineCounter() > 0) {
			file.writeAdvancing(2,
		            pageSize-lineCounter()+1,
		            false, 0, 1);
		}
		lineCounterReset();
		afterAdv = 0;
		pageCounter++;
		if (page_counter != null) {
			page_counter.set(pageCounter);
		}
	}
	
	private void bodyAdvance(int adv, boolean write) {
		// Body footings advance within the FOOTING line rather than the page size.
		advance(adv, write, footingLine);
	}
	
	private void advance(int adv, boolean write) {
		advance(adv, write, pageSize);
	}
	
	private void advance(int adv, boolean write, int limit) {
		if ((adv & LINE_PAGE) != 0 && fresh) {
			// the page was started for this group
			adv &= LINE_MASK;
		}
		// write is false for a group's first positioning, so the blank line left by the previous
		// flush is not written out.
		if (adv != 0) {
			if ((adv & LINE_PAGE) != 0) {
				if (write) {
					flush();
				}
				newPage();
				afterAdv = adv & LINE_MASK;
			} else if ((adv & LINE_PLUS) != 0) {
				int _adv = adv & LINE_MASK;
				// PLUS n is clamped to the limit: for example, at lineCounter 58, PLUS 5 with
				// limit 60 advances 2. Already past the limit, _adv goes negative and nothing
				// moves.
				if (limit > 0 &&_adv+lineCounter() > limit) {
					_adv = limit-lineCounter();
				}
				if (_adv >= 0) {
					if (write) {
						flush();
					}
					afterAdv += _adv;
				}
			} else if (adv > (lineCounter()+afterAdv)) {
				if (write) {
					flush();
				}
				afterAdv = adv-lineCounter();
			} else if (adv < (lineCounter()+afterAdv)) {
				if (write) {
					flush();
				}
				newPage();
				afterAdv = adv & LINE_MASK;
			}
		}
		if (line_counter != null) {
			line_counter.set(lineCounter()+afterAdv);
		}
	}

	public void initiate(CobolFile file, CobValue fileName,
						 CobValue lineCounter,
						 CobValue pageCounter) {
		initiate(file, fileName, lineCounter, pageCounter, null);
	}
	public void initiate(CobolFile file, CobValue fileName,
						 CobValue lineCounter,
						 CobValue pageCounter,
						 CobValue printSwitch) {
		// The first GENERATE must follow this call; the first, fresh and nextPage state is reset
		// here, and LINE-COUNTER, PAGE-COUNTER and PRINT-SWITCH start at 0, 1 and 0.
		this.file = file;
		this.fileName = fileName.toString();
		
		if (reportHeading != null) {
			reportHeading.init();
		}
		if (pageHeading != null) {
			pageHeading.init();
		}
		for (int i=0; i<controlHeadings.size();i++) {
			controlHeadings.elementAt(i).init();
		}
		for (int i=0; i<details.size();i++) {
			details.elementAt(i).init();
		}
		for (int i=0; i<controlFootings.size();i++) {
			controlFootings.elementAt(i).init();
		}
		if (pageFooting != null) {
			pageFooting.init();
		}
		if (reportFooting != null) {
			reportFooting.init();
		}

		if (lineCounter != null) {
			line_counter = lineCounter.ieval();
			line_counter.set(0);
		}		
		if (pageCounter != null) {
			this.page_counter = pageCounter.ieval();
			this.page_counter.set(1);
		}		
		if (printSwitch != null) {
			this.print_switch = printSwitch.ieval();
			this.print_switch.set(0);
		}		
		colCounter = 0;
		first = true;
		nextPage = false;
		lineCounterInit();
		this.pageCounter = 1;
		this.file.updateBuffer(blanks);
		
		if (controls.size() > 0) {
			// Snapshot of each control's value, which the first GENERATE's comparison with later
			// values relies on.
			cntrlsVal = new Object[controls.size()][4];
			new ControlsScanner() {
				boolean element(int i) {
					ICobolVar var;
					cntrlsVal[i][0] = var = controls.elementAt(i);
					byte arr[] = var.getBytes();
					cntrlsVal[i][1] = new byte[var.length()];
					System.arraycopy(arr, 0, cntrlsVal[i][1], 0, var.length());
					cntrlsVal[i][2] = new byte[var.length()];
					return true;
				}
			}.scan();
		}
		// Runs after cntrlsVal is built, because RESET ON links are stored in its fourth column.
		initiateSum();
	}

	private void lookForSource(CobValue src,
							   ReportVariable sVar) {
		boolean found = false;
		for (int j=0; j<allDetailVar.size(); j++) {
			ReportVariable var = allDetailVar.elementAt(j); 
			// Sources match by the identity of what ieval returns, not by value.
			if (var.source != null 
			&&    var.source.ieval() == src.ieval()) {
				ReportGroup[] upons;
				// With UPON, only detail items of the listed groups take part; without it, every
				// matching detail item does.
				if ((upons = sVar.getUpon()) != null) {
					for (int i=0; i<upons.length;i++) {
						if (upons[i] == var.parent) {
							found = true;
							var.setToSum(sVar);
						}
					}
				} else {
					found = true;
					var.setToSum(sVar);
				}
			}
		}
		// When no detail item has this source, each detail group, or each listed in UPON, gets the
		// sum through setSum; a group's items sit next to each other, so comparing parents visits
		// each group once.
		if (!found) {
			ReportGroup[] upons = sVar.getUpon();
			ReportGroup p = null;
			for (int j=0; j<allDetailVar.size(); j++) {
				ReportVariable var = allDetailVar.elementAt(j);
				if (p != var.parent) {
					p = var.parent;
					if (upons != null) {
						for (int i=0; i<upons.length;i++) {
							if (upons[i] == p) {
								p.setSum(sVar,src);
							}
						}
					} else {
						p.setSum(sVar,src);
					}
				}
			}
		}
		// Footings declared before sVar whose data is this source are linked too, which rolls a
		// minor total into a major one.
		for (int j=0; j<allControlFootingVar.size(); j++) {
			ReportVariable var = allControlFootingVar.elementAt(j);
			if (var == sVar) {
				// avoid autosubsum
				break;
			}
			if (var.data != null 
			&&    var.data.ieval() == src.ieval()) {
				ReportGroup[] upons;
				if ((upons = sVar.getUpon()) != null) {
					for (int i=0; i<upons.length;i++) {
						if (upons[i] == var.parent) {
							var.setToSum(sVar);
						}
					}
				} else {
					var.setToSum(sVar);
				}
			}
		}
	}
	
	/**
	 * For each footing item, SUM sources are linked and the RESET ON control is found; a later
	 * item reset on the same control replaces an earlier one in column 3.
	 */
	private void initiateSum() {
		CobValue[] src;
		for (int i=0; i<allControlFootingVar.size(); i++) {	
			ReportVariable sVar = allControlFootingVar.elementAt(i);
			if ((src = sVar.getSum()) != null) {
				for (int j=0; j<src.length;j++) {
					lookForSource(src[j], sVar);
				}
			}
			if (sVar.reset != null) {
				for (int j=0; j<cntrlsVal.length;j++) {
					if (sVar.reset == cntrlsVal[j][0]) {
						cntrlsVal[j][3] = sVar;
					}
				}
			}
		}
	}
    
	private void pageStart() {
		// fresh stays false while headings print, so their NEXT PAGE flags are honoured; it turns
		// true only once the page is ready for the body.
		fresh = false;
		afterAdv = 0;
		if (headingLine > 0) {
			afterAdv += headingLine-1;
		}
		if (pageCounter == 1 && reportHeading != null) {
			print(reportHeading);
		}		
		if (pageHeading != null) {
			print(pageHeading);
		}		
		if (firstDetailLine != 0) {
			afterAdv = firstDetailLine-lineCounter()-1;
		}
		// a GROUP INDICATE item prints again on a new page
		for (int i=allDetailVar.size()-1; i>=0; i--) {
			allDetailVar.elementAt(i).ctrlBreak();
		}
		fresh = true;
		nextPage = false;
	}

	/** The line a body group ends on, or MAX_VALUE when it has to start a new page. */
	private int lastLine(ReportGroup p) {
		int l = lineAfter(lineCounter()+afterAdv, p.getGroupLine());
		for (Iterator<ReportVariable> scan = p.iterator();scan.hasNext();) {
			l = lineAfter(l, scan.next().line);
		}
		return l;
	}

	private int lineAfter(int l, int adv) {
		if (adv == 0 || l == Integer.MAX_VALUE) {
			return l;
		} else if ((adv & LINE_PAGE) != 0 && !fresh) {
			return Integer.MAX_VALUE;
		} else if ((adv & LINE_PLUS) != 0) {
			return l + (adv & LINE_MASK);
		}
		return (adv & LINE_MASK) > l ? adv & LINE_MASK : Integer.MAX_VALUE;
	}

	/**
	 * A body group that would end past limit (LAST DETAIL for headings and details, FOOTING for
	 * footings), or follows a NEXT GROUP NEXT PAGE, starts a new page: the page footing, then the
	 * page heading. A limit below 0: a page heading or footing, never fitted.
	 */
	private void fit(ReportGroup p, int limit) {
		// A fresh page is never refitted, so a group too tall for an empty page prints rather than
		// looping over page breaks.
		if (limit >= 0 && (nextPage || (limit > 0 && !fresh && lastLine(p) > limit))) {
			printPageFooting();
			pageStart();
		}
	}

	/** The first body group of a page whose first LINE is relative (PLUS n) starts on FIRST DETAIL. */
	private void firstDetail(ReportGroup p) {
		int adv = p.getGroupLine();
		Iterator<ReportVariable> scan = p.iterator();
		if (adv == 0 && scan.hasNext()) {
			adv = scan.next().line;
		}
		// below 0 when n goes past FIRST DETAIL: the PLUS n that follows brings it back
		if (fresh && firstDetailLine > lineCounter() && (adv & LINE_PLUS) != 0) {
			afterAdv = firstDetailLine-lineCounter()-(adv & LINE_MASK);
		}
	}

	private int footingLimit() {
		return footingLine > 0 ? footingLine : pageSize;
	}

	private int detailLimit() {
		// With neither LAST DETAIL nor FOOTING set, detail groups fit within the page size.
		return lastDetailLine > 0 ? lastDetailLine : footingLimit();
	}
	
	private void flush() throws CobolIOException {
		if (lineCounter() == 0) {
			lineCounterAdd(1);
			afterAdv--;
		}
		if (buffer != null) {
			// The last item seen with its own memory supplies the line's bytes instead of the
			// buffer the file already holds.
			file.updateBuffer(buffer.getBytes());
		}
		file.writeAdvancing(1, afterAdv, false, lineLimit,
		                    fileOpt);
		lineCounterAdd(afterAdv);
		afterAdv = 0;
		file.updateBuffer(blanks);
		if (buffer != null) {
			buffer.set(blanks);
		}
	}

	private void print(ReportGroup p) {
		// A limit of -1 skips fitting; used for report and page headings and footings.
		print(p, true, -1);
	}

	/** the group just given to print was suppressed by its declaratives (PRINT-SWITCH 1) */
	private boolean suppressed() {
		return print_switch != null && print_switch.toint() == 1;
	}

	/**
	 * A control heading or detail: its NEXT GROUP NEXT PAGE, as a footing's, gives the page footing
	 * and heading; a group its declaratives suppressed (PRINT-SWITCH 1) moves no page
	 */
	private void printBody(ReportGroup p, int limit) {
		boolean page = (p.nextGroup & LINE_PAGE) != 0;
		// With NEXT GROUP NEXT PAGE, NEXT GROUP is not applied here; the last line is flushed and
		// nextPage makes the next body group start a page.
		print(p, !page, limit);
		if (page && !suppressed()) {
			flush();
			nextPage = true;
		}
	}
	
	/** p, fitted within limit (fit) */
	private void print(ReportGroup p, boolean resetAdv, int limit) {
		if (print_switch != null) {
			printNew(p, resetAdv, limit);
		} else {
			fit(p, limit);
			printOld(p, resetAdv);
		}
	}
	
	/**
	 * Items are evaluated first and the declaratives run next. Fitting, positioning and output
	 * happen only if the print switch is still 0.
	 */
	private void printNew(ReportGroup p, boolean resetAdv, int limit) {
		ReportVariable var;
		boolean write = false;
		// Sums and items are evaluated before the declaratives run, so the declaratives see the
		// values about to print.
		p.evalSums();
		for (Iterator<ReportVariable> scan = p.iterator();scan.hasNext();) { 
			var = scan.next();
			var.evalBefore();
		}
		print_switch.set(0);
		p.declaratives();
		// the declaratives may suppress the group by setting the print switch to 1
		if (print_switch.toint() == 1) {
			return;
		}
		fit(p, limit);
		// the switch is this group's, whatever the page footing's and heading's declaratives set
		print_switch.set(0);
		firstDetail(p);
		if (p.getGroupLine() > 0) {
			advance(p.getGroupLine(), write);
			write = true;
		}
		// Only items that carry their own memory replace the line content flushed at each move.
		buffer = null;
		for (Iterator<ReportVariable> scan = p.iterator();scan.hasNext();) { 
			var = scan.next();
			advance(var.line, write);
			if (var.memory != null) {
				buffer = var.memory;
			}
			var.evalAfter();
			write = true;
		}
		fresh = false;
		// A NEXT PAGE advance has already flushed before its new page; any other NEXT GROUP leaves
		// the group's last line for this flush.
		if (resetAdv) {
			advance(p.nextGroup, true);
			if ((p.nextGroup & LINE_PAGE) == 0) {
				flush();
			}
		}
	}
	/**
	 * Fitting has already happened in print; here each item is evaluated as it is positioned, with
	 * no declaratives.
	 */
	private void printOld(ReportGroup p, boolean resetAdv) {
		ReportVariable var;
		boolean write = false;
		firstDetail(p);
		if (p.getGroupLine() > 0) {
			advance(p.getGroupLine(), write);
			write = true;
		}
		buffer = null;
		for (Iterator<ReportVariable> scan = p.iterator();scan.hasNext();) { 
			var = scan.next();
			advance(var.line, write);
			if (var.memory != null) {
				buffer = var.memory;
			}
			var.eval();
			write = true;
		}
		fresh = false;
		if (resetAdv) {
			advance(p.nextGroup, true);
			if ((p.nextGroup & LINE_PAGE) == 0) {
				flush();
			}
		}
	}
	
	private static boolean differs(ICobolVar var, byte[] bytes) {
		byte[] vBytes = var.getBytes();
		// Only the saved length is compared, from the last byte back.
		for (int i=bytes.length-1; i>=0; i--) {
			if (vBytes[i] != bytes[i]) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * For example, with controls [final, region, branch] and only region changed, this returns 1
	 * and every detail item's ctrlBreak runs; with nothing changed it returns -1.
	 */
	private int findControlBreak() {
		int brk = new ControlsScanner() {
			boolean element(int i) {
				if (differs((ICobolVar)cntrlsVal[i][0],
						    (byte[])cntrlsVal[i][1])) {
					return false;
				} else {
					return true;
				}
			}
		}.revScan();
		if (brk != -1) {
			for (int i=allDetailVar.size()-1; i>=0; i--) {
				allDetailVar.elementAt(i).ctrlBreak();
			}
		}
		return brk;
	}

	private int printControlHeading() {
		int brk = findControlBreak();
		printControlHeading(brk);
		return brk;
	}
	
	/** The headings of the controls from brk down, the major first, each where it fits. */
	private void printControlHeading(int brk) {
		// cntrlsVal is null when the report has no controls, even when the first GENERATE passes
		// 0.
		if (brk != -1 && cntrlsVal != null) {
			for (int i=brk; i<cntrlsVal.length; i++) {
				for (int j=0; j<controlHeadings.size(); j++) {
					ReportGroup p = controlHeadings.elementAt(j);
					if (p.control == cntrlsVal[i][0]) {
						printBody(p, detailLimit());
					}
				}
			}
		}
	}
	
	private int updateControls() {
		int brk = findControlBreak();
		updateControls(brk);
		return brk;
	}
	
	private void updateControls(int brk) {
		// Controls from brk down take the current values; more major ones did not change.
		if (brk != -1) {
			new ControlsScanner() {
				boolean element(int i) {
					ICobolVar var;
					var = (ICobolVar)cntrlsVal[i][0];
					byte arr[] = var.getBytes();
					System.arraycopy(arr, 0, cntrlsVal[i][1], 0,
									 ((byte[])cntrlsVal[i][1]).length);
					return true;
				}
			}.scan(brk);
		}
	}

	private int printControlFooting() {
		int brk = findControlBreak();
		printControlFooting(brk);
		return brk;
	}
	
	private void printControlFooting(int brk) {
		if (brk != -1) {

			// save local controls on second buffer and copy
			// local prev controls to local
			new ControlsScanner() {
				boolean element(int i) {
					ICobolVar var;
					var = (ICobolVar)cntrlsVal[i][0];
					byte arr[] = var.getBytes();
					System.arraycopy(arr, 0, cntrlsVal[i][2], 0, var.length());
					var.set((byte[])cntrlsVal[i][1]);
					return true;
				}
			}.scan(brk);
			
			final int[] maxNextGroup = new int[] { 0 };
			new ControlsScanner() {
				boolean element(int i) {
					ReportGroup p;
					// scan runs from the last index down, so minor footings print before major
					// ones.
					for (int j=0; j<controlFootings.size(); j++) {
						p = controlFootings.elementAt(j);
						if (p.control == cntrlsVal[i][0]) {
							print(p, false, footingLimit());
							// a footing its declaratives suppressed gives no NEXT GROUP
							if (p.nextGroup > maxNextGroup[0] && !suppressed()) {
								maxNextGroup[0] = p.nextGroup;
							}
							flush();
						}
					}						
					return true;
				}
			}.scan(brk);
			if ((maxNextGroup[0] & LINE_PAGE) != 0) {
				// the page footing and the page heading come with the next body group
				nextPage = true;
			} else if (maxNextGroup[0] > 0) {
				bodyAdvance(maxNextGroup[0], false);
				flush();
			}
			
			// restore local controls
			new ControlsScanner() {
				boolean element(int i) {
					ICobolVar var;
					var = (ICobolVar)cntrlsVal[i][0];
					var.set((byte[])cntrlsVal[i][2]);	
					return true;
				}
			}.scan(brk);
			
			// reset sums
			for (int i=brk; i<cntrlsVal.length; i++) {
				if (cntrlsVal[i][3] != null) {
					((ReportVariable)cntrlsVal[i][3]).resetSum();
				}
			}
		}
	}
	
	private void printReportFooting() {
		if (pageFooting != null) {
			print(pageFooting);
		}
		
		if (reportFooting != null) {
			print(reportFooting);
		}
		// After the report footing the page is closed, so its counters show the next page.
		newPage();
	}
	private void printPageFooting() {
		if (pageFooting != null) {
			print(pageFooting);
		}
		newPage();
	}
	
	/**
	 * Runs the page start, control footings and control headings before a detail, each body group
	 * where it fits. Returns the control break index for afterPrint, or -1 when no control changed.
	 */
	private int beforePrint() {
		if (file == null) {
			// Error 29 is raised when no initiate is active, including after terminate.
			throw new VelteraRuntimeException(29,"");
		}
		if (lineCounter() == 0) {
			pageStart();
		}
		// The first GENERATE has no earlier values to compare: it prints no footing and every
		// heading, FINAL's first.
		int breakAt = first ? 0 : printControlFooting();
		first = false;
		printControlHeading(breakAt);
		return breakAt;
	}	

	private void afterPrint(int breakAt) {
		// The new control values become the baseline for the next GENERATE's comparison.
		updateControls(breakAt);
		line_counter.set(lineCounter());
		page_counter.set(pageCounter);
	}
	
	public void generate(ReportGroup detail) {
		int breakAt = beforePrint();
		printBody(detail, detailLimit());
		afterPrint(breakAt);
	}
	
	public void generate(ReportGroup detail, int fileOpt) {
		this.fileOpt = fileOpt;
		generate(detail);
	}

	/**
	 * A GENERATE naming the report: the first detail group's sums and items are evaluated but no
	 * detail line is written; footings and headings from the break still print.
	 */
	public void generate() {
		if (file == null) {
			throw new VelteraRuntimeException(29,"");
		}
		if (details.size() == 0) {
			return;
		}
		ReportGroup p = details.elementAt(0);
		ReportVariable var;
		int breakAt = beforePrint();
		p.evalSums();
		for (Iterator<ReportVariable> scan = p.iterator();scan.hasNext();) { 
			var = scan.next();
			var.eval();
		}
		// Whatever eval left in the file buffer is cleared, so no stray detail text reaches the
		// next write.
		file.updateBuffer(blanks);
		afterPrint(breakAt);
	}
	
	public void generate(int fileOpt) {
		this.fileOpt = fileOpt;
		generate();
	}
	
	/**
	 * Every control's footing prints, minor first down to index 0, before the final footing and
	 * the page and report footings; file is then cleared, so further GENERATE or TERMINATE calls
	 * raise error 29.
	 */
	public void terminate() {
		if (file == null) {
			throw new VelteraRuntimeException(29,"");
		}
		
		if (cntrlsVal != null) {
			new ControlsScanner() {
				boolean element(int i) {
					ReportGroup p;
					for (int j=0; j<controlFootings.size(); j++) {
						p = controlFootings.elementAt(j);
						if (p.control == cntrlsVal[i][0]) {
							print(p, false, footingLimit());
							flush();
						}
					}
					return true;
				}
			}.scan();			
		}
		// Set only when no final control exists, so the final footing is printed once either way.
		if (finalControlFooting != null) {
			print(finalControlFooting, false, footingLimit());
			flush();
		}
		printReportFooting();
		line_counter.set(lineCounter());
		page_counter.set(pageCounter);
		file = null;
	}
	
	private abstract class ControlsScanner {

		static final int NO_CTRL = -1;
		static final int INVALID = -2;
		abstract boolean element(int i);
		
		int scan() {
			return scan(0);
		}
		/**
		 * Visits indexes from last down to from; returns the index where element returned false,
		 * from-1 when it never did, or NO_CTRL without controls.
		 */
		int scan(int from) {
			int i = NO_CTRL;
			if (cntrlsVal != null) {
				for (i=cntrlsVal.length-1; i >= from; i--) {
					if (!element(i)) {
						break;
					}
				}
			}
			return i;
		}
		/**
		 * Visits from index 0 up and returns the first index where element returned false, or
		 * NO_CTRL when none did.
		 */
		int revScan() {
			int i = NO_CTRL;
			if (cntrlsVal != null) {
				for (i=0; i< cntrlsVal.length; i++) {
					if (!element(i)) {
						break;
					}
				}
				if (i == cntrlsVal.length) {
					i = NO_CTRL;
				}
			}
			return i;
		}
	}
}
