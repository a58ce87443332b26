package com.veltera.compiler;
import com.veltera.compiler.phases.Phases;
import com.veltera.compiler.remote.RemoteBridgeFile;
import com.veltera.compiler.remote.RemoteFileFinder;
import com.veltera.compiler.remote.server.RemoteCompiler;
import com.veltera.interfaces.compiler.FileFinder;
import com.veltera.interfaces.compiler.IPccExtension6;
import com.veltera.interfaces.compiler.PreProcessorReaderProvider;
import com.veltera.interfaces.compiler.ReferencedPccNotifier;
import com.veltera.rts.Config;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Compilation unit for one COBOL source file; the static run methods drive preprocessing, parsing,
 * code generation and listing/error files, and also compile referenced classes and generated
 * bridge programs.
 */
public class Pcc implements CobolToken, ErrorsNumbers, IPccExtension6 {
	protected TokenManager tm;
	private Vector<CobolProgram> thePrograms = new Vector<CobolProgram>();
	protected Vector<DataDivision> theDatas = new Vector<DataDivision>();
	private final Phases phases;
	protected boolean easydbActivated;
	protected String className = "";
	protected String progName = "";
	protected HashSet<Entry> entryPoints = new HashSet<Entry>();
	protected String sourceDir;
	protected String outDir;
	protected OptionList options;
	protected Errors error;
	protected Map<String, Pcc> referencedPccs;
	private static ReferencedPccNotifier referencedPccNotifier;
	private File edmFile;
	boolean findingMethods;
	private LinkedList externalExecLines;
	private String subsEasyDB;
	boolean optionMS;

	/**
	 * Sentinel stored in referencedPccs and compared by identity, so it is skipped wherever
	 * referenced units are compiled or scheduled for removal.
	 */
	static final Pcc CLASS_NOT_FOUND = new Pcc();
	static int MAX_PARAGRAPHS = 300;
	static int MAX_CONSTANTS = 1000;
	protected static String srcDirMain;
	protected static char hyphenRepl = '_';
	protected static char identifierSep = '$';

	private void compileServiceBridgePrograms() {
		if (!thePrograms.isEmpty()) {
			CobolProgram cp = thePrograms.elementAt(0);
			if (cp.serviceBridgeActivated) {
				Entry[] entriesBridge = cp.getEntryPoints();
				String serviceBridgeTypeConfig = Config.getValue(
						".compiler.servicebridge.type", "SOAP");
				int numEls = 1;
				if ((serviceBridgeTypeConfig.equalsIgnoreCase("REST") && Config
						.getValue(".compiler.servicebridge.bean", "")
						.equalsIgnoreCase("rest"))
						|| (serviceBridgeTypeConfig.equalsIgnoreCase("SOAP") && Config
								.getValue(".compiler.servicebridge.bean", "")
								.equalsIgnoreCase("soap")))
					numEls++;
				// One slot group for the top-level bridge plus one per entry point; numEls is 2
				// only when the bean setting matches the bridge type. Example: 3 entries, SOAP
				// with bean "soap" gives 3*2+2 = 8 slots.
				String[] sbPrograms = new String[entriesBridge.length * numEls
						+ numEls];
				String name = getServiceBridgeName();
				int index = 0;
				if (serviceBridgeTypeConfig.equalsIgnoreCase("SOAP")) {
					sbPrograms[index] = getServiceBridgeSoapFileName(name)
							+ ",servicebridge";
					if (Config.getValue(".compiler.servicebridge.bean", "")
							.equalsIgnoreCase("soap")) {
						index++;
						sbPrograms[index] = getServiceBridgeSoapBeanFileName(name)
								+ ",servicebridge.bean";
					}
				} else if (serviceBridgeTypeConfig.equalsIgnoreCase("REST")) {
					sbPrograms[index] = getServiceBridgeRestFileName(name)
							+ ",servicebridge";
					if (Config.getValue(".compiler.servicebridge.bean", "")
							.equalsIgnoreCase("rest")) {
						index++;
						sbPrograms[index] = getServiceBridgeRestBeanFileName(name)
								+ ",servicebridge.bean";
					}
				} else if (serviceBridgeTypeConfig.equalsIgnoreCase("EJB")) {
					sbPrograms[index] = getServiceBridgeEjbFileName(name)
							+ ",servicebridge";
				}
				// Moves past the last slot written for the top-level bridge, so entry-point files
				// start in the next free slot.
				index++;
				for (int i = 0; i < entriesBridge.length; i++) {
					name = entriesBridge[i].getServiceBridgeValueName();
					if (serviceBridgeTypeConfig.equalsIgnoreCase("SOAP")) {
						sbPrograms[index] = getServiceBridgeSoapFileName(name)
								+ ",servicebridge";
						if (Config.getValue(".compiler.servicebridge.bean", "")
								.equalsIgnoreCase("soap")) {
							index++;
							sbPrograms[index] = getServiceBridgeSoapBeanFileName(name)
									+ ",servicebridge.bean";
						}
					} else if (serviceBridgeTypeConfig
							.equalsIgnoreCase("REST")) {
						sbPrograms[index] = getServiceBridgeRestFileName(name)
								+ ",servicebridge";
						if (Config.getValue(".compiler.servicebridge.bean", "")
								.equalsIgnoreCase("rest")) {
							index++;
							sbPrograms[index] = getServiceBridgeRestBeanFileName(name)
									+ ",servicebridge.bean";
						}
					} else if (serviceBridgeTypeConfig.equalsIgnoreCase("EJB")) {
						sbPrograms[index] = getServiceBridgeEjbFileName(name)
								+ ",servicebridge";
					}
					index++;
				}
				// Options are changed on a clone so the bridge compilations do not alter the
				// options of the current unit.
				OptionList optionListClone = (OptionList) options.clone();
				optionListClone.restoreProperties();
				optionListClone.addOption("#st");
				optionListClone.addOption("#sa");
				optionListClone.addOption("#smat");
				optionListClone.addOption("#xoldsmat");
				optionListClone.addOption("#sf");
				optionListClone.addOption("#ef");
				optionListClone.addOption("#eo=");
				optionListClone.addOption("#lf");
				optionListClone.addOption("#lo=");
				optionListClone.addOption("-st");
				FileFinder ff = getFileFinder();
				RemoteFileFinder rff = ff instanceof RemoteFileFinder ? (RemoteFileFinder) ff
						: null;
				for (int i = 0; i < sbPrograms.length; i++) {
					// Each slot holds "path,category"; the category picks the output and source
					// directories through loadOutDir.
					String[] spPair = sbPrograms[i].split(",");
					String thisOutDir, thisSrcDir;
					if (rff != null) {
						thisOutDir = outDir;
						thisSrcDir = rff.getSourceDir();
						try {
							rff.getCompileUnit().addBridgeFile(
									(RemoteBridgeFile) RemoteCompiler
											.createRemoteFile(spPair[0],
													spPair[0].substring(rff
															.getSourceDir()
															.length() + 1),
													3));
						} catch (IOException ioe) {
						}
					} else {
						thisOutDir = loadOutDir(spPair[1], outDir, false);
						thisSrcDir = loadOutDir(spPair[1], sourceDir, true);
					}
					try {
						if (thisSrcDir.length() > 0) {
							optionListClone.addOption("#sp=");
							optionListClone.addOption("-sp=" + thisSrcDir);
						}
						// Bridge files that were not generated on disk are skipped without any
						// message.
						if ((new File(spPair[0])).exists()) {
							run(spPair[0], thisOutDir, optionListClone, phases,
									error, null, true, ff);
						}
					} catch (ErrorInCompilationException e) {
						// Reports the wrapped cause when there is one, so the message shows the
						// underlying failure.
						Exception ex;
						if (e.getCause() != null
								&& e.getCause() instanceof Exception) {
							ex = (Exception) e.getCause();
						} else {
							ex = e;
						}
						error.print(61, 2, 0, 0, e.getMessage(), ex,
								spPair[0]);
					} catch (Exception e) {
						if (sbPrograms[i] != null) {
							error.print(61, 2, 0, 0,
									"Compilation Failed", e, spPair[0]);
						} else {
							error.print(61, 2, 0, 0,
									"Compilation Failed", e, "");
						}
					}
				}
			}
		}
	}

	@Override
	public String[] getEasyDBProgramsNames() {
		if (subsEasyDB.length() == 0) {
			return new String[0];
		}
		// subsEasyDB is a list where each name ends with '!'; the last character is dropped before
		// splitting, e.g. "A!B!" gives {"A","B"}.
		return subsEasyDB.substring(0, subsEasyDB.length() - 1).split("!");
	}

	public static Pcc run(String fName, String outDir, OptionList optionList,
			Phases phases, Errors error, Reader source, boolean cobolCompilable) throws ErrorInCompilationException {
		return run(fName, outDir, optionList, phases, error, source, cobolCompilable, null);
	}
	
	public static Pcc run(String fName, String outDir,
			OptionList optionList, Phases phases, Errors error, Reader source,
			boolean cobolCompilable, FileFinder fileFinder) throws ErrorInCompilationException {
		return run(fName, outDir, optionList, phases, error, source,
				cobolCompilable, fileFinder, null, null, false, false);
	}

	private static Pcc run(String fName, String outDir,
			OptionList optionList, Phases phases, Errors error, Reader source,
			boolean cobolCompilable, FileFinder fileFinder, PreProcessorReaderProvider prov,
			Map<String,Pcc> referencedPccs, boolean findingMethods, boolean dependency) 
					throws ErrorInCompilationException {
		/*
		 * If the -jjms option has been provided, try to check if we can launch
		 * the JJMS (a message is printed only when an error occurs).
		 */
		if (optionList.getOption("-jjms") != null) {
			try {
				checkJJMS(false);
			} catch (Throwable th) {
				String msg = th.toString();
				error.print(61, 4, 0, 0, "JJMS: "
						+ msg.substring(msg.indexOf('M')), null, fName);
				// A failed JJMS check ends the run with null instead of an exception.
				return null;
			}
		}

		// 0 means success; any other value is a failure code
		int endCode = 0;
		// Keeps the previous thread name, which the finally block restores on every exit path.
		final String currentThreadName = Config.tagCurrentThread();

		if (cobolCompilable) {
			// These limits are static, so the values read here apply to every unit compiled
			// afterwards.
			MAX_PARAGRAPHS = Config.getIntValue(".compiler.max_paragraphs", 300);
			MAX_CONSTANTS = Config.getIntValue(".compiler.max_constants", 1000);
		}
		final boolean onlyListing = optionList.getOption("-lfo") != null
				|| optionList.getOption("-po") != null;

		Pcc result = null;
		PreProcessor preproc = null;
		try {
			File listFile = null;
			String listFileName = null;
			String outListingFileName = null;
			File edmFile = null;
			String genSrcDir, name, currentOutDir, xmlName;
			// Splits the path into a directory with its trailing separator and a base name, e.g.
			// "/src/prog.cbl" gives "/src/" and "prog".
			int k = fName.lastIndexOf(File.separator);
			if (k >= 0) {
				genSrcDir = fName.substring(0, k+1);
				name = fName.substring(k+1,fName.length());
			} else {
				genSrcDir = "";
				name = fName;
			}
			// Only the first run in the process sets this; nested runs for referenced or generated
			// programs keep it.
			if (srcDirMain == null) {
				srcDirMain = genSrcDir;
			}
			if (outDir == null || outDir.equals("")) {
				currentOutDir = genSrcDir;
			} else {
				currentOutDir = outDir;
			}
			k = name.lastIndexOf('.');
			// k > 0 keeps a name that only starts with a dot unchanged.
			if (k > 0) {
				name = name.substring(0, k);
			}

			// prepare listing files
			String loPar = optionList.getOption("-lo=");
			if (loPar != null || onlyListing 
					|| optionList.getOption("-ld") != null
					|| optionList.getOption("-la") != null
					|| optionList.getOption("-lf") != null
					) {
				if (loPar == null) { // /source/file.list
					listFileName = genSrcDir + name + ".list";
				} else { // /dir/file.list
					if (loPar.endsWith(File.separator)) {
						listFileName = loPar + name + ".list";
					} else {
						listFileName = loPar + File.separator + name + ".list";
					}
				}
				// Stops the process with exit code 5 rather than let the listing overwrite the
				// source file.
				if (listFileName.length() == 0 || listFileName.equals(fName)) {
					System.err.println(Errors.errorDesc.get(new Integer(116))+"-lo=");
					System.exit(5);
				}
				listFile = new File(listFileName);
				outListingFileName = listFileName;
			}

			// prepare xml files
			String xmpar = null;
			if ((xmpar = optionList.getOption("-edo=")) != null
					|| optionList.getOption("-edm") != null) {
				if (xmpar == null) { // /source/file.xml
					xmlName = genSrcDir + name + ".xml";
				} else { // /dir/file.xml
					if (xmpar.endsWith(File.separator)) {
						xmlName = xmpar + name + ".xml";
					} else {
						xmlName = xmpar + File.separator + name + ".xml";
					}
				}
				if (xmlName.length() == 0 || xmlName.equals(fName)) {
					System.err.println(Errors.errorDesc.get(new Integer(116))+"-edo=");
					System.exit(5);
				}
				edmFile = new File(xmlName);
			}
			// An expired configuration still lets the source be parsed and checked, but no code is
			// generated.
			if (Config.getBooleanValue(Config.getExpiredFileSuffix(), true)) {
				System.err.println(Config.getExpiredMessage()+"!\n");
				cobolCompilable = false;
			}
			if (source == null) {
				if (optionList.getOption("-verbose") != null) {
					System.out.println("I --> " + fName);
				}
				if (outListingFileName != null) {
					System.out.println("List: " + outListingFileName);
				}
			}
			/*
			 * Maximum number of errors
			 */
			int esme;
			try {
				// A missing or non-numeric value leaves the error limit at 0.
				esme = Integer.parseInt(optionList.getOption("-esme="));
			} catch(NullPointerException|NumberFormatException e) {
				/* no option or wrong param */
				esme = 0;
			}
			error.setMaxErrors(esme);
			hyphenRepl = optionList.getHyphenReplacingChar();
			// identifierSep is static, so this change remains for later runs in the same process.
			if (hyphenRepl != '_') {
				identifierSep = 'd';
			}
			preproc = new PreProcessor(fName, currentOutDir,
					optionList, error, fileFinder, prov);
			preproc.setFormat();
			Hashtable externalExecs = null;
			// without compiler generation, the compilation is stopped after
			// syntax analysis
			Reader preprocessedReader = source;
			LinkedList externalExecLines = null;
			try {
				externalExecs = checkExec(optionList);
			} catch (Exception e) {
				error.print(146, 4, 0, 0, e
						.getMessage(), null, fName);
			}
			if (externalExecs != null) {
				ExecHandlerIntf[] execs = new ExecHandlerIntf[externalExecs
						.size()];
				Enumeration enume = externalExecs.elements();
				int x = 0;
				while (enume.hasMoreElements()) {
					execs[x] = (ExecHandlerIntf) enume.nextElement();
					x++;
				}
				// The exec chain needs a reader, so the file is opened here when no source was
				// supplied.
				if (preprocessedReader == null) {
					try {
						preprocessedReader = new FileReader(fName);
					} catch (FileNotFoundException e) {
						error.print(10, 4, 0, 0, null, null, fName);
						return result;
					}
				}
				externalExecLines = new LinkedList();
				preprocessedReader = new PreProcsChain(execs, optionList,
						externalExecLines).init(preprocessedReader);
			}
			if (preproc.start(preprocessedReader, listFile)) {
				try {
					TokenManager tm = new TokenManager(preproc, optionList,
							error);
					result = new Pcc(name, genSrcDir, currentOutDir,
							tm, optionList, error, phases);
					tm.syntaxChecking = !cobolCompilable;
					result.edmFile = edmFile;
					// The same map is passed to every nested run, so each referenced class is
					// resolved only once per top-level compilation.
					if (referencedPccs == null) {
						referencedPccs = new HashMap<String, Pcc>();
					}
					result.referencedPccs = referencedPccs;
					result.findingMethods = findingMethods;
					if (externalExecLines != null) {
						result.externalExecLines = externalExecLines;
					}
					result.setGenerateCode(cobolCompilable);
					// initExec can turn off code generation even when it was requested.
					cobolCompilable &= result.initExec(externalExecs,
							cobolCompilable);
					if (onlyListing) {
						cobolCompilable = false;
						error.ignoreFurtherErrors();
					}
					if (!result.start(cobolCompilable, preproc)) {
						endCode = 2;
					}
				} catch (ErrorDirective e) {
					error.print(112, 4, e.tk.getFLN(), e.tk
							.getOffset(), e.tk.getWord(), null, e.tk
							.getFileName());
					endCode = -1;
				}
			} else {
				endCode = 1;
			}   			

			// Method-lookup runs stop after parsing, with no code generation or error file; the
			// finally block still runs.
			if (findingMethods) {
				return result;
			}

			//Ottengo tutti i messaggi
			Vector allMsg=error.getAllMessages();

			if (result != null && cobolCompilable) {
				int xc = 0;
				List<Pcc> pccToCompile = new ArrayList<Pcc>();
				List<String> genClassList = new ArrayList<String>();
				if (endCode == 0) {
					genClassList.add(result.progName);
				}
				// Units are collected first because the nested runs below add entries to the same
				// map. The flag is cleared so a later pass does not compile them again.
				for (Pcc pcc : result.referencedPccs.values()) {
					if (pcc != CLASS_NOT_FOUND && pcc.findingMethods) {
						pcc.findingMethods = false;
						pccToCompile.add(pcc);
					}
				}
				if (!pccToCompile.isEmpty()) {
					for (Pcc pcc : pccToCompile) {
						OptionList ol = (OptionList) optionList.clone();
						ol.addOption("#jc");
						ol.addOption("-jj");
						String dir = outDir != null ? outDir : currentOutDir;
						if (referencedPccNotifier != null) {
							String d = referencedPccNotifier.getOutputDir(pcc);
							if (d != null) {
							dir = d;
							}
						}
						try {
							error.saveErrors();
							Pcc subPcc = run(pcc.getSourceFileName(), dir, ol,
									phases, error, null, true, pcc.getFileFinder(),
									pcc.tm.pp.getReaderProvider(), result.referencedPccs, false, true);
							if (subPcc != null) {
								genClassList.add(subPcc.progName);
							}
							if (subPcc != null && (optionList.getOption("-jj") == null
									|| optionList.getOption("-jc") != null)) {
								phases.generateBinaryCode(subPcc);
							}
						} catch (ErrorInCompilationException e) {
							endCode = 3;
							xc = 3;
							break;
						}
					}
				}
				// xc is set only when a referenced compilation throws; classes generated so far in
				// this pass are then deleted.
				if (xc != 0) {
					for (String className : genClassList) {
						(new File(className)).delete();
					}
				}
			}
			if (result != null) {
				if (!result.optionMS
						&& (optionList.getOption("-jj") == null 
								|| optionList.getOption("-jc") != null)) {
					List classList = ((StandardPhases) phases)
							.getClassToBeRemoved();
					for (Pcc pcc : referencedPccs.values()) {
						if (pcc != CLASS_NOT_FOUND //
								&& (pcc != result || endCode == 0)) {
							classList.add(new String[][] { { currentOutDir, pcc.className } });
						}
					}
				}
			}
			if (endCode == 0 && !onlyListing && cobolCompilable) {				
				if (!result.thePrograms.isEmpty()
						&& ((CobolProgram) result.thePrograms.elementAt(0)).easydbActivated 
						&& result.thePrograms.elementAt(0).getDataDivision() != null) {
					if (result.thePrograms.size() > 1) {
						CobolProgram pt = null;
						// Data divisions of all programs and their nested programs are processed
						// from last to first, and the first program's division is handled last.
						for (int i = result.thePrograms.size() - 1; i >= 0; i--) {
							pt = (CobolProgram) result.thePrograms.elementAt(i);
							result.makeEasyBridgeRoutines(pt.getDataDivision());
							if (pt.getCobolPrograms().size() > 1) {
								for (int x = pt.getCobolPrograms().size() - 1; x >= 0; x--) {
									result
									.makeEasyBridgeRoutines(((CobolProgram) pt
											.getCobolPrograms().elementAt(x))
											.getDataDivision());
								}
							}
						}
					}
					result.makeEasyBridgeRoutines(((CobolProgram) result.thePrograms
							.elementAt(0)).getDataDivision());
				} else if (!result.theDatas.isEmpty() && Config.getBooleanValue(
						".compiler.easydb", false)) {
					if (result.thePrograms.size() > 1) {
						CobolProgram pt = null;
						for (int i = result.thePrograms.size() - 1; i >= 0; i--) {
							pt = (CobolProgram) result.thePrograms.elementAt(i);
							result.makeEasyBridgeRoutines(pt.getDataDivision());
							if (pt.getCobolPrograms().size() > 1) {
								for (int x = pt.getCobolPrograms().size() - 1; x >= 0; x--) {
									result
									.makeEasyBridgeRoutines(((CobolProgram) pt
											.getCobolPrograms().elementAt(x))
											.getDataDivision());
								}
							}
						}
					}
					for (int i = result.theDatas.size() - 1; i >= 0; i--) {
						DataDivision dta = (DataDivision) result.theDatas.elementAt(i);
						result.makeEasyBridgeRoutines(dta);
					}
				}
				if (result.isEasyLinkageStubActivated()) {
					result.makeEasyLinkageStubRoutines();
				}
			}

			/*
			 * Check if we have to continue with Java compilation...
			 */
			if (optionList.getOption("-jj") != null
					&& optionList.getOption("-jc") == null) {
				if (endCode == 0 && cobolCompilable) {
					result.compileServiceBridgePrograms();
					String[] easyDBPrograms = result.getEasyDBProgramsNames();
					String odir = loadOutDir("easydb", outDir, false);
					// Falls back to the main output directory when no EasyDB-specific directory is
					// set.
					if (odir.length() == 0) {
						odir = outDir;
					}
					for (int i = 0; i < easyDBPrograms.length; i++) {
						// Options are restored before each program so options added for the
						// previous one do not add up; each program also gets its own error
						// counter.
						optionList.restoreProperties();
						optionList.addOption("#ef");
						optionList.addOption("#st");
						optionList.addOption("#eo=");
						optionList.addOption("#lf");
						optionList.addOption("#lo=");
						optionList.addOption("#cp");
						error = new Errors(optionList.getOption("-xmsgfmt="));
						error.setVerbose(optionList.getOption("-verbose") != null);
						run(easyDBPrograms[i], odir, (OptionList) optionList
								.clone(), phases, error, null, true, result.getFileFinder());
					}
				}
			} else if (!onlyListing) {
				if (endCode == 0) {
					endCode = phases.generateBinaryCode(result);
				} else if (referencedPccs != null) {
					for (Pcc pcc: referencedPccs.values()) {
						if (pcc.progName != null && pcc.progName.length() > 0) {
							phases.generateBinaryCode(pcc);
						}
					}
				}
			}
			if (endCode != 0) {
				if (!onlyListing) {
					System.err.println("X --> " + fName + ": compilation failed");
					// Every failure code is turned into 4 unless only a listing was requested, so
					// the exception below carries 4.
					endCode = 4;
				}
				if (result != null && optionList.getOption("-edc") != null) {
					removeClasses(currentOutDir, result.className,
							optionList.getOption("-verbose") != null);
				}
			}

			// prepare error files
			String postFileName = null;
			String loPar2=null;
			// && binds tighter than ||, so -ef writes an error file even for listing-only runs;
			// -eo= is read only when a listing-only run was not requested.
			if (!onlyListing
					&& (loPar2 = optionList.getOption("-eo=")) != null
					|| optionList.getOption("-ef") != null) {
				if (loPar2 == null) { // /source/file.err
					postFileName = genSrcDir + name + ".err";
				} else { // /dir/file.err
					if (loPar2.endsWith(File.separator)) {
						postFileName = loPar2 + name + ".err";
					} else {
						postFileName = loPar2 + File.separator + name + ".err";
					}
				}
				if (postFileName.length() == 0 || postFileName.equals(fName)) {
					System.err.println(Errors.errorDesc.get(new Integer(116))+"-lo=");
					System.exit(5);
				}
				File f = new File(postFileName);
				// Any old error file is always removed; a new one is written only when errors were
				// counted.
				f.delete();
				if (error.getTotalErrorCount() > 0) {
					try {
						OutputStreamWriter postFileWr = PreProcessor.newOutputStreamWriter(f);					
						postFileWr.write("I --> " + fName + eol);
						for (int n = 0; n < allMsg.size(); n++)
							postFileWr.write(allMsg.elementAt(n) + eol);
						postFileWr.close();
					} catch (Exception e) {
						System.err.println(e);
					}
				}
			}
			// Thrown only after the error file is written, so the file exists when the caller sees
			// the failure.
			if (endCode != 0) {
				throw new ErrorInCompilationException(result, endCode);
			}
			return result;
		} catch (ErrorLimitReachedException e) {
			// Reaching the error limit ends the compilation with code -1.
			throw new ErrorInCompilationException(result, -1);
		} finally {
			// Runs on every exit, including early returns, so sources and listings are closed and
			// options restored.
			if (preproc != null) {
				preproc.closeSource();
				preproc.closeListing();
			}
			optionList.restoreProperties();
			Thread.currentThread().setName(currentThreadName);
		}
	}
}
