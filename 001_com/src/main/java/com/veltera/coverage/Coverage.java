package com.veltera.coverage;

import com.veltera.rts.ICoverage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The coverage of a run: the paragraphs of the compiled programs (their upper-case methods, as
 * the profiler takes them) are counted each time they are entered, and the reports (XML, HTML)
 * tell for each program which paragraphs ran and how often. The programs' classes are changed
 * as they are loaded, through the agent's transformer or loadClass/transformBytes.
 */
public class Coverage implements ICoverage {
	/** the report resources shared with the profiler's report */
	private static final String[] resources = { "report.css", "program.gif", "method.gif" };
	private static final String[] libPackages = { "com.veltera.lib", "com.veltera.lib_n", "com.veltera.so",
			"com.veltera.son" };

	/** A paragraph of a program: its name, how often it was entered. */
	static final class Paragraph {
		final String program;
		final String name;
		long count;

		Paragraph(String program, String name) {
			this.program = program;
			this.name = name;
		}
	}

	/** every paragraph seen, by the number the instrumented code passes to hit */
	private static final List<Paragraph> paragraphs = new ArrayList<Paragraph>();
	/** the programs in the order they were seen, with their paragraphs */
	private static final Map<String, List<Paragraph>> programs = new LinkedHashMap<String, List<Paragraph>>();
	private static Coverage sharedInstance;

	private final String sessionName;
	private File htmlDir;
	private File xmlFile;
	private final Pattern incl;
	private final Pattern excl;
	private final boolean append;
	private final Map<String, File> sources = new LinkedHashMap<String, File>();
	private final int mode;
	private volatile boolean enabled;
	private long started;
	private ClassPool classPool;

	Coverage(String sessionName, File htmlDir, File xmlFile, String incl, String excl, String append,
			String sourceFiles, int mode) {
		this.sessionName = sessionName != null && sessionName.length() > 0 ? sessionName : "velteRa coverage";
		this.htmlDir = htmlDir;
		this.xmlFile = xmlFile;
		this.incl = pattern(incl);
		this.excl = pattern(excl);
		this.append = "true".equalsIgnoreCase(append) || "yes".equalsIgnoreCase(append);
		this.mode = mode;
		if (sourceFiles != null)
			for (String s : sourceFiles.split("[,;" + File.pathSeparator + "]"))
				if (s.trim().length() > 0)
					source(new File(s.trim()));
	}

	/** class names as a list of patterns separated by commas; none for null or empty */
	private static Pattern pattern(String list) {
		if (list == null || list.trim().length() == 0)
			return null;
		StringBuilder sb = new StringBuilder();
		for (String s : list.split(",")) {
			int sep = s.indexOf("::");
			if (sep >= 0)
				s = s.substring(0, sep);
			if (s.length() > 0)
				sb.append(sb.length() > 0 ? "|" : "").append("(?:").append(s).append(')');
		}
		return sb.length() > 0 ? Pattern.compile(sb.toString()) : null;
	}

	/** a COBOL source, or each source of a folder, for the program named as the file */
	private void source(File f) {
		File[] fs = f.isDirectory() ? f.listFiles() : new File[] { f };
		if (fs != null)
			for (File s : fs) {
				String n = s.getName();
				int dot = n.lastIndexOf('.');
				if (s.isFile())
					sources.put((dot > 0 ? n.substring(0, dot) : n).toUpperCase(), s);
			}
	}

	/* ---- the instances the callers reach ---------------------------------------------------- */

	/** the coverage of the agent (002): session, reports, classes included and excluded ... */
	public static synchronized Coverage getSharedInstance(String sessionName, File htmlDir, File xmlFile, String incl,
			String excl, String append, String sourceFiles, String classFiles) {
		if (sharedInstance == null) {
			sharedInstance = new Coverage(sessionName, htmlDir, xmlFile, incl, excl, append, sourceFiles, COVERAGE_FLAG);
			sharedInstance.classFiles(classFiles);
			sharedInstance.startSession();
		}
		return sharedInstance;
	}

	/** the coverage of the runtime: its data kept in the XML file named, mode COVERAGE_FLAG ... */
	public static synchronized Coverage getSharedInstance(String fileName, int mode) {
		if (sharedInstance == null) {
			sharedInstance = new Coverage(null, null, fileName != null ? new File(fileName) : null, null, null,
					"true", null, mode);
			sharedInstance.startSession();
		}
		return sharedInstance;
	}

	/** the coverage of the profiler agent (005), through CoverageFactory */
	public static ICoverage getCoverageInstance(String sessionName, File htmlDir, File xmlFile, String incl,
			String excl, String append, String sourceFiles, String classFiles) {
		return getSharedInstance(sessionName, htmlDir, xmlFile, incl, excl, append, sourceFiles, classFiles);
	}

	public static Coverage getCoverage() {
		return sharedInstance;
	}

	/** C$COVERAGE SET: the COBOL source of each module; 0, or 1 without a coverage */
	public static int coverageSet(String[] modules, File[] sourceFiles) {
		Coverage c = sharedInstance;
		if (c == null || !c.isEnabled())
			return 1;
		c.set(modules, sourceFiles);
		return 0;
	}

	/** C$COVERAGE FLUSH: the reports now, then the counting goes on from zero; 0, 1 or 2 */
	public static int coverageFlush() {
		Coverage c = sharedInstance;
		if (c == null || !c.isEnabled())
			return 1;
		if (!c.shutdownAndPrintReports())
			return 2;
		try {
			c.startup(true);
		} catch (Exception e) {
			return 2;
		}
		return 0;
	}

	/** called by the instrumented paragraphs */
	public static void hit(int id) {
		Coverage c = sharedInstance;
		if (c != null && c.enabled) {
			Paragraph p = paragraphs.get(id);
			synchronized (p) {
				p.count++;
			}
		}
	}

	/** the agent's transformer: the classes included go through transformBytes */
	public ClassFileTransformer getTransformer() {
		return new ClassFileTransformer() {
			public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain pd,
					byte[] bytes) {
				if (className == null)
					return null;
				String name = className.replace('/', '.');
				if ((incl != null && !incl.matcher(name).matches()) || (excl != null && excl.matcher(name).matches()))
					return null;
				byte[] b = transformBytes(name, loader, bytes);
				return b == bytes ? null : b;
			}
		};
	}

	/* ---- ICoverage --------------------------------------------------------------------------- */

	public void startSession() {
		enabled = true;
		started = System.currentTimeMillis();
	}

	/** the resources of the HTML report, in the folder named */
	public void createResources(String name) throws IOException {
		File dir = new File(name, "resources");
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create '" + dir + "'");
		for (String r : resources) {
			InputStream in = Coverage.class.getClassLoader().getResourceAsStream("com/veltera/coverage/resources/" + r);
			if (in == null)
				continue;
			try {
				Files.write(new File(dir, r).toPath(), in.readAllBytes());
			} finally {
				in.close();
			}
		}
	}

	/** the class of a program, changed for coverage, defined by a loader below cl */
	public Class loadClass(final String name, String acufile, boolean resolve, final ClassLoader cl)
			throws ClassNotFoundException {
		InputStream in = cl.getResourceAsStream(name.replace('.', '/') + ".class");
		if (in == null)
			throw new ClassNotFoundException(name);
		final byte[] b;
		try {
			b = transformBytes(name, acufile, in.readAllBytes());
			in.close();
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
		Class c = new ClassLoader(cl) {
			{
				defineClass(name, b, 0, b.length);
			}

			protected Class<?> findClass(String n) throws ClassNotFoundException {
				throw new ClassNotFoundException(n);
			}
		}.loadClass(name);
		if (resolve)
			try {
				Class.forName(name, true, c.getClassLoader());
			} catch (ExceptionInInitializerError e) {
				throw new ClassNotFoundException(name, e);
			}
		return c;
	}

	/** counting again, from zero */
	public void startup(boolean isCtxFree) throws Exception {
		synchronized (paragraphs) {
			for (Paragraph p : paragraphs)
				p.count = 0;
		}
		startSession();
	}

	/** writes the reports; false when one could not be written */
	public boolean shutdownAndPrintReports() {
		try {
			Map<String, Long> before = earlier();
			if (xmlFile != null)
				writeXml(before);
			if (htmlDir != null)
				writeHtml(before);
			return true;
		} catch (Exception e) {
			System.err.println("coverage report: " + e);
			return false;
		}
	}

	public byte[] transformBytes(String name, String acufile, byte[] bytes) {
		return transformBytes(name, (ClassLoader) null, bytes);
	}

	/** the modules (programs) and the COBOL source of each; a null source drops it */
	public void set(String[] acufilenames, File[] cobolfiles) {
		for (int i = 0; i < acufilenames.length && i < cobolfiles.length; i++)
			if (cobolfiles[i] == null)
				sources.remove(acufilenames[i].toUpperCase());
			else
				sources.put(acufilenames[i].toUpperCase(), cobolfiles[i]);
	}

	public boolean isEnabled() {
		return enabled;
	}

	/* ---- instrumentation --------------------------------------------------------------------- */

	private synchronized byte[] transformBytes(String name, ClassLoader loader, byte[] bytes) {
		if (classPool == null) {
			classPool = new ClassPool(true);
			classPool.appendClassPath(new LoaderClassPath(Coverage.class.getClassLoader()));
		}
		LoaderClassPath lcp = loader != null ? new LoaderClassPath(loader) : null;
		if (lcp != null)
			classPool.appendClassPath(lcp);
		CtClass cc = null;
		try {
			cc = classPool.makeClass(new ByteArrayInputStream(bytes));
			if (!isProgram(cc))
				return bytes;
			String prog = programName(cc);
			for (CtMethod m : cc.getDeclaredMethods())
				if (isParagraph(m.getName()))
					m.insertBefore("com.veltera.coverage.Coverage.hit(" + register(prog, m.getName()).intValue() + ");");
			return cc.toBytecode();
		} catch (Throwable e) {
			System.err.println("coverage of " + name + ": " + e);
			return bytes;
		} finally {
			if (cc != null)
				cc.detach();
			if (lcp != null)
				classPool.removeClassPath(lcp);
		}
	}

	/** a compiled program: a VelteraClass out of the runtime's own routines */
	private static boolean isProgram(CtClass cc) throws NotFoundException {
		if (cc.isInterface() || !implementsIt(cc, "com.veltera.rts.VelteraClass"))
			return false;
		for (String p : libPackages)
			if (p.equals(cc.getPackageName()))
				return false;
		return true;
	}

	private static boolean implementsIt(CtClass cc, String name) throws NotFoundException {
		for (CtClass i : cc.getInterfaces())
			if (name.equals(i.getName()) || implementsIt(i, name))
				return true;
		CtClass sup = cc.getSuperclass();
		return sup != null && !"java.lang.Object".equals(sup.getName()) && implementsIt(sup, name);
	}

	private static String programName(CtClass cc) {
		String n = cc.getName();
		return n.substring(n.lastIndexOf('.') + 1);
	}

	/** the paragraphs and sections are the upper-case methods of the program */
	private static boolean isParagraph(String m) {
		if (m.startsWith("EXEC_SQL_DECLARE_CURSOR$$"))
			return false;
		boolean letter = false;
		for (int i = 0; i < m.length(); i++) {
			char c = m.charAt(i);
			if (Character.isLowerCase(c))
				return false;
			letter |= Character.isLetter(c);
		}
		return letter;
	}

	private static Integer register(String prog, String par) {
		synchronized (paragraphs) {
			List<Paragraph> l = programs.get(prog);
			if (l == null)
				programs.put(prog, l = new ArrayList<Paragraph>());
			for (Paragraph p : l)
				if (p.name.equals(par))
					return paragraphs.indexOf(p);
			Paragraph p = new Paragraph(prog, par);
			l.add(p);
			paragraphs.add(p);
			return paragraphs.size() - 1;
		}
	}

	/** the programs of the class files (or folders of them) listed: in the report though never run */
	private void classFiles(String list) {
		if (list == null)
			return;
		for (String s : list.split("[,;" + File.pathSeparator + "]")) {
			File f = new File(s.trim());
			File[] fs = f.isDirectory() ? f.listFiles((d, n) -> n.endsWith(".class")) : new File[] { f };
			if (fs == null)
				continue;
			for (File c : fs)
				try {
					transformBytes(c.getName(), (ClassLoader) null, Files.readAllBytes(c.toPath()));
				} catch (IOException e) {
					System.err.println("coverage of " + c + ": " + e);
				}
		}
	}

	/* ---- reports ----------------------------------------------------------------------------- */

	/** the line of the source where the paragraph starts: its name and a period, in area A */
	private static int sourceLine(List<String> src, String par) {
		if (src == null)
			return 0;
		String name = par.replace('_', '-');
		for (int i = 0; i < src.size(); i++) {
			String l = src.get(i);
			String t = l.length() > 7 ? l.substring(7).trim().toUpperCase() : "";
			if (t.startsWith(name) && t.length() > name.length()
					&& (t.charAt(name.length()) == '.' || t.startsWith(name + " SECTION")))
				return i + 1;
		}
		return 0;
	}

	private List<String> source(String prog) {
		File f = sources.get(prog.toUpperCase());
		try {
			return f != null && f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** the counts of an earlier report of the same file are added when appending */
	private Map<String, Long> earlier() throws Exception {
		Map<String, Long> m = new LinkedHashMap<String, Long>();
		if (!append || xmlFile == null || !xmlFile.isFile())
			return m;
		NodeList ps = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile)
				.getElementsByTagName("paragraph");
		for (int i = 0; i < ps.getLength(); i++) {
			Element e = (Element) ps.item(i);
			Element pg = (Element) e.getParentNode();
			m.put(pg.getAttribute("name") + "::" + e.getAttribute("name"), Long.valueOf(e.getAttribute("count")));
		}
		return m;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** the times the paragraph ran, with those of the earlier report appended to */
	private static long count(Paragraph p, Map<String, Long> before) {
		return p.count + before.getOrDefault(p.program + "::" + p.name, 0L);
	}

	private void writeXml(Map<String, Long> before) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(buf, false, "UTF-8");
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<coverage session=\"" + xml(sessionName) + "\" started=\"" + started + "\" mode=\"" + mode + "\">");
		synchronized (paragraphs) {
			for (Map.Entry<String, List<Paragraph>> e : programs.entrySet()) {
				List<String> src = source(e.getKey());
				int covered = 0;
				for (Paragraph p : e.getValue())
					if (count(p, before) > 0)
						covered++;
				File f = sources.get(e.getKey().toUpperCase());
				out.println("  <program name=\"" + xml(e.getKey()) + "\" paragraphs=\"" + e.getValue().size()
						+ "\" covered=\"" + covered + "\"" + (f != null ? " source=\"" + xml(f.getPath()) + "\"" : "")
						+ ">");
				for (Paragraph p : e.getValue()) {
					int line = sourceLine(src, p.name);
					out.println("    <paragraph name=\"" + xml(p.name) + "\" count=\""
							+ count(p, before) + "\""
							+ (line > 0 ? " line=\"" + line + "\"" : "") + "/>");
				}
				out.println("  </program>");
			}
		}
		out.println("</coverage>");
		out.flush();
		if (xmlFile.getAbsoluteFile().getParentFile() != null)
			xmlFile.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(xmlFile.toPath(), buf.toByteArray());
	}

	private void writeHtml(Map<String, Long> before) throws IOException {
		createResources(htmlDir.getPath());
		PrintStream out = new PrintStream(new FileOutputStream(new File(htmlDir, "index.html")), false, "UTF-8");
		try {
			out.println("<html><head><meta charset=\"UTF-8\"><title>" + xml(sessionName) + "</title>");
			out.println("<link rel=\"stylesheet\" href=\"resources/report.css\" type=\"text/css\"></head><body>");
			out.println("<h1>" + xml(sessionName) + "</h1>");
			out.println("<table class=\"coverage\"><thead><tr><td>Program / paragraph</td><td>Line</td>"
					+ "<td>Count</td><td>Covered</td></tr></thead><tbody>");
			int all = 0, allCovered = 0;
			synchronized (paragraphs) {
				for (Map.Entry<String, List<Paragraph>> e : programs.entrySet()) {
					int covered = 0;
					for (Paragraph p : e.getValue())
						if (count(p, before) > 0)
							covered++;
					all += e.getValue().size();
					allCovered += covered;
					out.println("<tr><td><span class=\"el_program\">" + xml(e.getKey()) + "</span></td><td></td><td></td>"
							+ "<td class=\"ctr2\">" + percent(covered, e.getValue().size()) + "</td></tr>");
					List<String> src = source(e.getKey());
					for (Paragraph p : e.getValue()) {
						int line = sourceLine(src, p.name);
						out.println("<tr><td><span class=\"el_method\">" + xml(p.name) + "</span></td><td class=\"ctr2\">"
								+ (line > 0 ? line : "") + "</td><td class=\"ctr2\">" + count(p, before)
								+ "</td><td class=\"ctr2\">" + (count(p, before) > 0 ? "yes" : "no") + "</td></tr>");
					}
				}
			}
			out.println("</tbody><tfoot><tr><td><span class=\"el_total\">Total</span></td><td></td><td></td>"
					+ "<td class=\"ctr2\">" + percent(allCovered, all) + "</td></tr></tfoot></table></body></html>");
		} finally {
			out.close();
		}
	}

	private static String percent(int covered, int all) {
		return covered + " of " + all + " (" + (all == 0 ? 0 : covered * 100 / all) + "%)";
	}
}
