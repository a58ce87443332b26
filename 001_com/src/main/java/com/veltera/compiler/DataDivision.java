package com.veltera.compiler;

import org.w3c.dom.Element;

/**
 * The DATA DIVISION: its sections, read in the order they appear up to the SCREEN SECTION or the
 * PROCEDURE DIVISION, which are left to the caller.
 */
public class DataDivision implements CobolToken, ErrorsNumbers {
	Pcc pc;
	TokenManager tm;
	Errors error;
	Token firstToken;
	FileSection fileSec;
	WorkingStorageSection wsSec;
	LocalStorageSection lsSec;
	ThreadLocalStorageSection tlsSec;
	LinkageSection linkSec;
	ReportSection repoSec;
	ScreenSection screenSec;

	/** A THREAD-LOCAL-STORAGE SECTION or a THREAD-LOCAL file: the thread's storage object. */
	boolean hasThreadLocalStorage() {
		return tlsSec != null || fileSec != null && fileSec.hasThreadLocal();
	}

	public DataDivision(CobolProgram pc, TokenManager tm, Errors error, Token t)
			throws GeneralErrorException, EndOfProgramException {
		init(pc, tm, error, t);
	}

	/** The data division of the FACTORY or OBJECT part of a class. */
	public DataDivision(CobolClass pc, TokenManager tm, Errors error, Token t)
			throws GeneralErrorException, EndOfProgramException {
		init(pc, tm, error, t);
	}

	/** A method's data division; its parameters, when given, form the linkage section. */
	public DataDivision(CobolMethod pc, TokenManager tm, Errors error, Token t,
			LinkageSection methodSignature, VariableDeclaration methodSignatureRet)
			throws GeneralErrorException, EndOfProgramException {
		linkSec = methodSignature;
		init(pc, tm, error, t);
	}

	private void init(Pcc pc, TokenManager tm, Errors error, Token t)
			throws GeneralErrorException, EndOfProgramException {
		this.pc = pc;
		this.tm = tm;
		this.error = error;
		this.firstToken = t;
		while (true) {
			t = tm.getToken();
			switch (t.getToknum()) {
			case TOK_FILE:
				if (fileSec != null)
					throw new UnexpectedTokenException(t, error);
				fileSec = new FileSection();
				fileSec.parse(pc, tm, error, t);
				break;
			case TOK_WORKING_STORAGE:
				if (wsSec != null)
					throw new UnexpectedTokenException(t, error);
				wsSec = new WorkingStorageSection();
				wsSec.parse(pc, tm, error, t);
				break;
			case TOK_LOCAL_STORAGE:
				if (lsSec != null)
					throw new UnexpectedTokenException(t, error);
				lsSec = new LocalStorageSection();
				lsSec.parse(pc, tm, error, t);
				break;
			case TOK_THREAD_LOCAL_STORAGE:
				if (tlsSec != null)
					throw new UnexpectedTokenException(t, error);
				tlsSec = new ThreadLocalStorageSection();
				tlsSec.parse(pc, tm, error, t);
				break;
			case TOK_LINKAGE:
				if (linkSec == null)
					linkSec = new LinkageSection();
				linkSec.parse(pc, tm, error, t);
				break;
			case TOK_REPORT:
				repoSec = new ReportSection();
				repoSec.parse(pc, tm, error, t);
				break;
			default:
				tm.ungetToken();
				return;
			}
		}
	}

	/** Reads the SCREEN SECTION; t is its SCREEN word. */
	public void scanScreenSection(Token t) throws GeneralErrorException, EndOfProgramException {
		screenSec = new ScreenSection();
		screenSec.parse(pc, tm, error, t);
	}

	public void check() throws GeneralErrorException {
		DataSection[] s = { fileSec, wsSec, lsSec, tlsSec, linkSec, repoSec };
		for (int i = 0; i < s.length; i++)
			if (s[i] != null)
				s[i].check();
	}

	/** The fields of the program's data, file section first. */
	public String getCode(StringBuffer ptrsInit, StringBuffer init) {
		return getCode(ptrsInit, init, null);
	}

	/**
	 * The fields of the data. section "LS" gives the local-storage items alone, "TLS" the
	 * thread-local ones, null all the others.
	 */
	public String getCode(StringBuffer ptrsInit, StringBuffer init, String section) {
		StringBuffer sb = new StringBuffer();
		if ("LS".equals(section)) {
			if (lsSec != null)
				lsSec.getCode(sb, null);
		} else if ("TLS".equals(section)) {
			if (tlsSec != null)
				tlsSec.getCode(sb, null);
		} else {
			if (fileSec != null)
				fileSec.getCode(sb, init);
			// statements run once the fields exist (OCCURS DEPENDING ON objects) go with the
			// pointer initializations, in the instance initializer after the fields
			if (wsSec != null)
				wsSec.getCode(sb, ptrsInit);
			if (linkSec != null)
				linkSec.getCode(sb, ptrsInit);
			if (repoSec != null)
				sb.append(repoSec.getCode(ptrsInit));
			if (screenSec != null)
				screenSec.getCode(sb, ptrsInit);
		}
		return sb.toString();
	}

	/** Bridges for service programs are not generated for data divisions. */
	public void getBridgesCode() {
	}

	/** Adds to the data map one element per section with its level 01/77 items. */
	public void writeExtDataMap(Element program) {
		DataSection[] s = { fileSec, wsSec, lsSec, tlsSec, linkSec };
		String[] n = { "file", "working-storage", "local-storage", "thread-local-storage",
				"linkage" };
		for (int i = 0; i < s.length; i++) {
			if (s[i] == null)
				continue;
			Element sec = program.getOwnerDocument().createElement(n[i]);
			program.appendChild(sec);
			VariableDeclarationList l = s[i].getVariableDeclarationList();
			for (int j = 0; j < l.getItemNum(); j++) {
				VariableDeclaration vd = l.elementAt(j);
				Element item = program.getOwnerDocument().createElement("item");
				item.setAttribute("name", vd.getName());
				item.setAttribute("level", String.valueOf(vd.getLevel()));
				item.setAttribute("length", String.valueOf(vd.getPhysicLen()));
				sec.appendChild(item);
			}
		}
	}

	public FileSection getFileSection() {
		return fileSec;
	}

	public WorkingStorageSection getWorkingStorageSection() {
		return wsSec;
	}

	public LocalStorageSection getLocalStorageSection() {
		return lsSec;
	}

	public ThreadLocalStorageSection getThreadLocalStorageSection() {
		return tlsSec;
	}

	public LinkageSection getLinkageSection() {
		return linkSec;
	}

	public ReportSection getReportSection() {
		return repoSec;
	}

	public ScreenSection getScreenSection() {
		return screenSec;
	}
}
