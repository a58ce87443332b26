package com.veltera.compiler;
import com.veltera.interfaces.compiler.IPccExtension6;
import com.veltera.rts.RtsUtil;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** This class defines a program to be compiled.
 */

public class Pcc implements CobolToken, ErrorsNumbers, IPccExtension6 {

	private Vector<CobolProgram> thePrograms = new Vector<CobolProgram>();
	private Vector<String> nestedFunctions = new Vector<String>();

	private CobolClass factoryPart;
	private CobolClass objectPart;
	private MyMethod[] myMethods = new MyMethod[0];
	private MyField[] myFields = new MyField[0];

	private File edmFile;

	/** Name of the class associated to the program being compiled.
	 */
	protected String className = "", progName = "";
	private String path = "", packageName;

	/** This field contains all informations about the
	 * identification division being compiled.
	 */
	protected IdentificationDivision gIdentification;
	/** This field contains all informations about the
	 * environment division being compiled.
	 */
	protected EnvironmentDivision gEnvironment;
	/** This field contains all informations about the
	 * procedure division being compiled.
	 */
	protected ProcedureDivision procedure;
	/** This field contains all informations about the
	 * calls being compiled.
	 */
	protected Hashtable calls = new Hashtable();
	/** This field contains all informations about the
	 * entrypoints being compiled.
	 */
	protected HashSet<Entry> entryPoints = new HashSet<Entry>();

	/** This field is used internally to manage the various
	 * tokens of the source being compiled.
	 */
	protected TokenManager tm;
	/** This field contains all options of the compilation.
	 */
	protected OptionList options;
	/** This field is the error manager.
	 */
	protected Errors error;
	/** This field specify the output directory where
	 * the source generated (java file) should be stored.
	 */
	protected String outDir;
	/** This field specify the output name (class name)
	 * for the source generated (java file).
	 */
	protected String outName;
	/** This field specify the file name for
	 * the source generated (java file).
	 */
	protected String fileName;

	/** In 'findMethods' the information of
	 * the PROCEDURE DIVISION is not necessary
	 */
	boolean findingMethods;

	/**
	 * This field maintains the list of referenced external pcc.
	 */
	protected Map<String, Pcc> referencedPccs;

	private long timestamp;

	private boolean generateCode;

	/**
	 * Parses one source unit and returns false on a fatal error or when errors are reported at the
	 * end. Each loop pass reads one program header; a CLASS-ID instead parses the whole class and
	 * leaves the loop.
	 */
	private boolean _start(boolean generate, PreProcessor lclPP) {
		// Container for the next program read. It starts at this, moves into a program that opened
		// without ending, and moves back out as END PROGRAM markers are consumed.
		Pcc prevPcc = this;
		@SuppressWarnings("unchecked")
		Vector<CobolProgram> programs = new Vector();
		boolean ok = true;
		try {
			Token tk;
			while (true) {
				try {
					tk = tm.getToken();
				} catch (EndOfProgramException ex) {
					// End of input is normal once at least one program was read; with none it
					// reaches the outer handler and reports error 12.
					if (programs.size() > 0) {
						break;
					}
					throw ex;
				}

				/*
				 * Check -exec=html e -wd2
				 */
				if ("html".equalsIgnoreCase(getOption("-exec="))) {
					checkEIS(new Token(10001, "-exec=html", 1, 0, tk.getFileName()), error, false);
				}
				if (getOption("-wd2") != null || getOption("-whttp") != null) {
					checkEIS(new Token(10001, "-wd2", 1, 0, tk.getFileName()), error, true);
				}

				try {
					// A first token other than 524 or 523 is pushed back for
					// IdentificationDivision to read. Otherwise 412 must follow; a missing 10006
					// after it only reports error 188 and pushes the token back so parsing
					// continues.
					if (tk.getToknum() != 524 && tk.getToknum() != 523) {
						tm.ungetToken();
					} else {
						tk = tm.getToken();
						if (tk.getToknum() != 412) {
							throw new UnexpectedTokenException(tk, error);
						}
						if (tm.getToken().getToknum() != 10006) {
							error.print(188, 3, tk, "'.'");
							tm.ungetToken();
						}
					}
					gIdentification = new IdentificationDivision(this, tm, error);
					if (gIdentification.getClassId() != null || gIdentification.isFunction()) {
						className = gIdentification.getClassName();
					}
				} catch (GeneralErrorException ex) {
					// After a bad identification division, skip to a token that can start a later
					// division so parsing can resume.
					tm.skipTill(new int[] { 460, 388, 707, 653 });
				}

				// Registered before the rest of the unit is parsed, under the class name just
				// taken from the identification division if any.
				referencedPccs.put(getFullClassName(), this);
				boolean eop = false;
				try {
					tk = tm.getToken();
				} catch (EndOfProgramException ex) {
					// A class may end right after its identification division; for a program, end
					// of input here is fatal.
					if (gIdentification != null && gIdentification.getClassId() != null) {
						eop = true;
					} else {
						throw ex;
					}
				}

				if (eop == false) {
					try {
						if (tk.getToknum() == 460) {
							tk = tm.getToken();
							if (tk.getToknum() != 412) {
								throw new UnexpectedTokenException(tk, error);
							}
							if (tm.getToken().getToknum() != 10006) {
								error.print(188, 3, tk, "'.'");
								tm.ungetToken();
							}
						} else {
							tm.ungetToken();
						}
						gEnvironment = new EnvironmentDivision(this, tm, error, tk);
					} catch (GeneralErrorException ex) {
						tm.skipTill(new int[] { 388, 707, 653 });
					}
				}

				// PROGRAM-ID and CLASS-ID are mutually exclusive, and one of them is required
				if (gIdentification != null
						&& (gIdentification.getProgramId() != null) == (gIdentification.getClassId() != null)) {
					error.print(86, 4, tm.getLineNumber(), 0, null, null, tm.getFileName());
					return false;
				}

				try {
					if (gIdentification != null) {
						gIdentification.doCheck();
					}
				} catch (GeneralErrorException ex) {
				}
				if (gIdentification != null && gIdentification.getClassId() != null) {
					className = gIdentification.getClassName();

					// -pt0 and -pt2 are rejected for classes and stop compilation.
					if (options.getOption("-pt0") != null || options.getOption("-pt2") != null) {
						error.print(116, 4, 0, 0, "-pt0/-pt2 used for OO programs", null, tm.getFileName());
						return false;
					}

					// FindAllMethods reads ahead through the tokens. The position and a clone of
					// the preprocessor constants are saved before it and restored after, so the
					// real parse restarts at the same place with the same constants.
					TokenManager.Marker marker = tm.getMarker();
					PreProcessor.ConstVars constVars = tm.pp.getConstVarsClone();
					tm.setMarker(marker);
					FindAllMethods fm = new FindAllMethods(this);
					tm.pp.setConstVars(constVars);
					tm.rewindToMarker(marker);
					myMethods = fm.getMyMethods();
					myFields = fm.getMyFields();

					// When only collecting methods, stop after the scan, with no checks or code.
					if (findingMethods) {
						return true;
					}

					// The first part may be FACTORY or OBJECT. A following 524 or 523 starts the
					// other part; any other token must close the class (see endClass).
					factoryPart = new CobolClass(this, null);
					ok = factoryPart.start();
					if (ok) {
						if (factoryPart.isFactory()) {
							Token tmp;
							try {
								tmp = tm.getToken();
							} catch (EndOfProgramException egop) {
								tmp = null;
							}
							if (tmp != null) {
								if ((tmp != null && tmp.getToknum() == 524) || tmp.getToknum() == 523) {
									tm.ungetToken();
									objectPart = new CobolClass(this, factoryPart);
									ok = objectPart.start();
								} else {
									endClass(tmp);
								}
							}
						} else {
							// The first part was the object part, so a second part, if present,
							// must be a factory or error 92 is printed. factoryPart is null when
							// passed below.
							objectPart = factoryPart;
							factoryPart = null;
							Token tmp;
							try {
								tmp = tm.getToken();
							} catch (EndOfProgramException egop) {
								tmp = null;
							}
							if (tmp != null) {
								if (tmp.getToknum() != 524 && tmp.getToknum() != 523) {
									endClass(tmp);
								} else {
									tm.ungetToken();
									factoryPart = new CobolClass(this, factoryPart);
									ok = factoryPart.start();
									if (ok && !factoryPart.isFactory()) {
										error.print(92, 4, tmp, "OBJECT");
									}
								}
							}
						}
					}
					if (ok) {
						try {
							doCheck();
						} catch (GeneralErrorException ex) {
							ok = false;
						}
						// check interfaces
						try {
							MyClass myClass = existsClass(className);
							gIdentification.checkInterface(myClass.getMethods(false));
						} catch (ClassNotFoundException e) {
						} catch (GeneralErrorException ex) {
						}

						if (ok && generate) {
							// The file name is outName without its extension, with '-' turned into
							// '_', e.g. "MY-PROG.java" gives "MY_PROG". A name starting with '.'
							// is error 38.
							fileName = outName;
							int ix;
							if ((ix = fileName.lastIndexOf('.')) > 0) {
								fileName = fileName.substring(0, ix);
							} else if (ix == 0) {
								throw new GeneralErrorException(38, 4, 0, 0, fileName, tm.getFileName(),
										null, error);
							}
							fileName = fileName.replace('-', '_');
							checkClassName(fileName);
							// A true result from printEndMessage counts as failure; code is
							// generated only when it returns false.
							if (!error.printEndMessage()) {
								try {
									doCode();
								} catch (GeneralErrorException ex) {
									return false;
								}
							} else {
								ok = false;
							}
						} else {
							error.printEndMessage();
						}
					} else {
						error.printEndMessage();
					}

					// Labels and divisions are paired by index: the factory, then its methods,
					// then the object and its methods.
					if (getOption("-ld") != null && lclPP != null && lclPP.lst != null) {
						ArrayList<String> labels = new ArrayList<String>();
						ArrayList<DataDivision> divisions = new ArrayList<DataDivision>();
						if (factoryPart != null) {
							labels.add("FACTORY.");
							divisions.add(factoryPart.getDataDivision());
							for (CobolMethod method : factoryPart.getAllMethods()) {
								labels.add("METHOD '" + method.getMethodDesc() + "'.");
								divisions.add(method.getDataDivision());
							}
						}
						if (objectPart != null) {
							labels.add("OBJECT.");
							divisions.add(objectPart.getDataDivision());
							for (CobolMethod method : objectPart.getAllMethods()) {
								labels.add("METHOD '" + method.getMethodDesc() + "'.");
								divisions.add(method.getDataDivision());
							}
						}

						lclPP.writeDataMap(labels.toArray(new String[labels.size()]),
								divisions.toArray(new DataDivision[divisions.size()]));
					}

					// Same order as the listing map; writeExtDataMap recognises these exact label
					// texts.
					if (edmFile != null) {
						ArrayList<String> labels = new ArrayList<String>();
						ArrayList<DataDivision> divisions = new ArrayList<DataDivision>();
						if (factoryPart != null) {
							labels.add("factory");
							divisions.add(factoryPart.getDataDivision());
							for (CobolMethod method : factoryPart.getAllMethods()) {
								labels.add("method " + method.getMethodDesc());
								divisions.add(method.getDataDivision());
							}
						}
						if (objectPart != null) {
							labels.add("object");
							divisions.add(objectPart.getDataDivision());
							for (CobolMethod method : objectPart.getAllMethods()) {
								labels.add("method " + method.getMethodDesc());
								divisions.add(method.getDataDivision());
							}
						}
						writeExtDataMap(labels.toArray(new String[labels.size()]),
								divisions.toArray(new DataDivision[divisions.size()]));
					}
					break;
				}

				// Functions keep their own class name. A non-function program takes its PROGRAM-ID
				// as outName only when an earlier non-function program was read in this unit, so
				// the first keeps the file's name.
				CobolProgram cp = new CobolProgram(this, gIdentification, gEnvironment);
				boolean found = false;
				if (cp.isFunction()) {
					className = gIdentification.getClassName();
				} else {
					if (gIdentification != null && gIdentification.getProgramId() != null) {
						boolean f = false;
						for (CobolProgram pr : programs) {
							if (!pr.isFunction()) {
								f = true;
								break;
							}
						}
						if (f) {
							cp.outName = gIdentification.getProgramId().getWord();
						}
					}
					// A non-function program is inserted before the first function in the
					// container's list, so programs precede functions; otherwise it is appended.
					for (int ix1 = 0; ix1 < prevPcc.thePrograms.size() && !found; ix1++) {
						if (prevPcc.thePrograms.elementAt(ix1).isFunction()) {
							prevPcc.thePrograms.add(ix1, cp);
							found = true;
						}
					}
				}
				if (!found) {
					prevPcc.thePrograms.addElement(cp);
				}
				if (cp.isFunction()) {
					nestedFunctions.addElement(cp.identification.getClassName());
				}
				programs.addElement(cp);
				if (prevPcc instanceof CobolProgram) {
					cp.setEnclosingProgram((CobolProgram) prevPcc);
				}
				// All nested programs share one map of referenced Pccs.
				cp.referencedPccs = referencedPccs;
				ok = cp.start(false);
				// After END PROGRAM, each further 424 655 pair closes one more enclosing level,
				// skipping an optional 10009 and any 10006 tokens. A 424 followed by anything else
				// is pushed back whole. Null means the outermost level, so the container returns
				// to this.
				if (cp.foundEndProgram) {
					prevPcc = cp.getEnclosingProgram();
					while (prevPcc instanceof CobolProgram) {
						try {
							tk = tm.getToken();
							if (tk.getToknum() == 424) {
								tk = tm.getToken();
								if (tk.getToknum() == 655) {
									prevPcc = ((CobolProgram) prevPcc).getEnclosingProgram();
									tk = tm.getToken();
									if (tk.getToknum() == 10009) {
										tk = tm.getToken();
									}
									while (tk.getToknum() == 10006) {
										tk = tm.getToken();
									}
									tm.ungetToken();
								} else {
									tm.ungetToken();
									tm.ungetToken();
									break;
								}
							} else {
								tm.ungetToken();
								break;
							}
						} catch (EndOfProgramException ex) {
							break;
						}
					}
					if (prevPcc == null) {
						prevPcc = this;
					}
				} else if (cp.foundProgramId) {
					prevPcc = cp;
				} else {
					break;
				}
			}
		} catch (EndOfProgramException ex) {
			error.print(12, 4, tm.getLineNumber(), 0, null, null, tm.getFileName());
			return false;
		} catch (GeneralErrorException ex) {
			error.printEndMessage();
			return false;
		} catch (StackOverflowError soe) {
			// Deep nesting can overflow the stack during parsing; the last token is re-read to
			// report error 166 at its position.
			try {
				tm.ungetToken();
				Token myToken = tm.getToken();
				error.print(166, 4, myToken.getFLN(), myToken.getOffset(), myToken.getWord(), null,
						myToken.getFileName());
			} catch (EndOfProgramException e) {
				error.print(166, 4, tm.getLineNumber(), 0, null, null, tm.getFileName());
			} catch (GeneralErrorException e) {
				error.print(166, 4, tm.getLineNumber(), 0, null, null, tm.getFileName());
			}
			error.printEndMessage();
			return false;
		}

		/*
		 * Programmi standard, procedura ad-hoc
		 */
		if (programs.size() > 0) {
			for (CobolProgram cobolProgram : programs) {
				// setClassName is called first, so it runs for every program even after an earlier
				// failure.
				ok = cobolProgram.setClassName() && ok;
				if (getOption("-ld") != null && lclPP != null && lclPP.lst != null) {
					lclPP.writeDataMap(new String[1], new DataDivision[] { cobolProgram.getDataDivision() });
				}
				if (edmFile != null) {
					writeExtDataMap(new String[] { "program" }, new DataDivision[] { cobolProgram.getDataDivision() });
				}
			}
		}
		if (!error.printEndMessage()) {
			if (generate && programs.size() > 0) {
				for (CobolProgram cobolProgram : programs) {
					// Only outermost programs are passed to generateCode here.
					if (cobolProgram.getEnclosingProgram() == null) {
						ok = cobolProgram.generateCode(cobolProgram.getClassName(), true) && ok;
					}
				}
			}
		} else {
			ok = false;
		}
		return ok;
	}

	/**
	 * Fixed on first call, so every later call on this Pcc returns the same value; zero means not
	 * yet set.
	 */
	protected long getTimestamp() {
		if (timestamp == 0) {
			timestamp = System.currentTimeMillis();
		}
		return timestamp;
	}

	/**
	 * Writes the data map as XML to edmFile. "program" makes a root element; "factory" makes a
	 * class root with a factory child; "object" goes under the existing class or a new one; a
	 * "method" goes under the last factory or object. Each division writes into the element just
	 * created. Exceptions are printed, not thrown.
	 */
	private final void writeExtDataMap(String[] labels, DataDivision[] divisions) {
		try {
			Document myDoc = RtsUtil.newDocumentBuilderFactory().newDocumentBuilder().newDocument();
			Element program = null;
			Element isClass = null;
			Element section = null;
			for (int i = 0; i < labels.length; i++) {
				if ("program".equals(labels[i])) {
					program = myDoc.createElement("program");
					program.setAttribute("name", getClassName());
					myDoc.appendChild(program);
				} else if ("factory".equals(labels[i])) {
					isClass = myDoc.createElement("class");
					isClass.setAttribute("name", getClassName());
					myDoc.appendChild(isClass);
					section = program = myDoc.createElement("factory");
					isClass.appendChild(program);
				} else if ("object".equals(labels[i])) {
					section = program = myDoc.createElement("object");
					if (isClass == null) {
						isClass = myDoc.createElement("class");
						isClass.setAttribute("name", getClassName());
						myDoc.appendChild(isClass);
					}
					isClass.appendChild(program);
				} else if (labels[i].startsWith("method ")) {
					program = myDoc.createElement("method");
					program.setAttribute("description", labels[i].substring(7));
					section.appendChild(program);
				}
				divisions[i].writeExtDataMap(program);
			}
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			DOMSource source = new DOMSource(myDoc);
			StreamResult result = new StreamResult(edmFile);
			tf.setOutputProperty(OutputKeys.INDENT, "yes");
			tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// Indent width of three spaces, honoured by the Apache-based JDK transformer.
			tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
			tf.transform(source, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void endClass(Token tmp) throws GeneralErrorException {
		boolean eop;
		eop = false;
		// The class must end with 424 followed by 325, or by 542 for an interface; anything else,
		// including end of input, throws.
		if (tmp != null && tmp.getToknum() == 424) {
			try {
				tmp = tm.getToken();
			} catch (EndOfProgramException egop) {
				tmp = null;
			}
			boolean isInterface = gIdentification.isInterface();
			eop = tmp != null
					&& ((tmp.getToknum() == 325 && !isInterface) || (tmp.getToknum() == 542 && isInterface));
		}
		if (!eop) {
			throw new ExpectedFoundException(tmp, error, "IDENTIFICATION DIVISION");
		}
	}

	private void doCheck() throws GeneralErrorException {
		// Runs before any program or class part is checked.
		getOutddProperty(true);
		for (CobolProgram cp : thePrograms) {
			cp.doCheck();
		}
		if (factoryPart != null) {
			factoryPart.doCheck();
		}
		if (objectPart != null) {
			objectPart.doCheck();
		}
	}

	protected void checkClassName(String s) throws GeneralErrorException {
		char[] ch = s.toCharArray();
        for (char c : ch) {
			// Every character must be valid inside a Java identifier, otherwise error 38.
			if (!Character.isJavaIdentifierPart(c)) {
				throw new GeneralErrorException(38, 4, 0, 0, s, tm.getFileName(), null, error);
			}
		}
	}

	/**
	 * Generates the source file for the class.
	 */
	public void doCodeForClass() throws GeneralErrorException {
		PrintWriter writer;

		// get only the filename (to separate package from filename)
		path = outDir;
		int ix;
		// "a.b.Cls" splits into package "a.b" and class "Cls"; a name starting with '.' is not
		// split.
		if ((ix = className.lastIndexOf('.')) > 0) {
			packageName = className.substring(0, ix);
			className = className.substring(ix + 1, className.length());
		}
		// A class name that differs from the file name is only a warning (282 for interfaces, 281
		// otherwise).
		if (!className.equals(fileName)) {
			error.print(isInterface() ? 282 : 281, 2, gIdentification.getClassId(), className);
		}

		try {
			if (getOption("-sqlj") != null) {
				progName = path + className + ".sqlj";
			} else {
				progName = path + className + ".java";
			}
			writer = PreProcessor.newPrintWriter(progName);
		} catch (IOException ex) {
			throw new GeneralErrorException(39, 4, 0, 0, className, tm.getFileName(), ex, error);
		}
		commonHeader(writer);

		writer.println(gIdentification.getDoc());
		writer.print(tm.getCommentCode(gIdentification.getClassId(), ""));
		boolean interface_ = gIdentification.isInterface();
		boolean debug = getOption("-d") != null;
		if (interface_) { // interface structure
			writer.print("public interface " + getClassName());
			if (gIdentification.getImplements() != null) {
				writer.print(" extends " + gIdentification.getImplements());
			}
			writer.println(" {");
		} else { // class structure
			writer.print("public class " + getClassName() + " ");
			if (getInheritsClass() != null) {
				writer.print("extends " + getInheritsClass() + " ");
			}
			writer.print("implements com.veltera.rts.VelteraClass");
			if (gIdentification.getImplements() != null) {
				writer.print("," + gIdentification.getImplements());
			}
			if (debug) // if need debugger
			{
				writer.print(",VelteraDebugger");
			}
			if (getOption("-dx") != null) {
				writer.print(",VelteraDebuggerExtension");
			}
			writer.println(" {");

			String[] s = getVersionCode(debug);
			for (int ii = 0; ii < s.length; ii++) {
				writer.println(s[ii]);
			}

			compFlagsCheck(writer);
			if (getHasSort() && getOption("-cv") != null) {
				writer.println("/** Added by velteRa compiler. */");
				writer.println("   private static class SortAbort extends RuntimeException {}");
			}
			// Factory object ids are static; object ids are per instance.
			if (factoryPart != null && factoryPart.generateObjectIds) {
				writer.println(
						"   private static final java.util.Vector<CobolVar> $st_objectIds$ = new java.util.Vector<CobolVar>();");
			}
			if (objectPart != null && objectPart.generateObjectIds) {
				writer.println(
						"   private final java.util.Vector<CobolVar> $objectIds$ = new java.util.Vector<CobolVar>();");
			}
			if (getOption("-ccmf") != null) {
				writer.print(getCallBridgeMethodsCode());
			}
		}

		writeResources(writer, true);
		String s = tm.declareAllLiterals(true);
		if (s.length() > 0) {
			writer.println(s);
		}
		if (factoryPart != null) {
			factoryPart.doCode(writer);
		}
		if (objectPart != null) {
			objectPart.doCode(writer);
		}
		if (interface_) {
			// no data fields for interfaces!
			writeLiterals(writer, true);
		} else {
			// These constants are written only when the split flag is set, each also needing its
			// own option.
			if (getSplitFlag()) {
				if (options.getOption("-sddp") != null) {
					writer.println("   public static final boolean $isDPC$ = Factory.isDPC();");
				}
				if (options.getOption("-sdcs") != null && !isSdcsIgnored()) {
					writer.println("   public static final char $CurrencySign$ = Factory.getCS();");
				}
			}
			writeLiterals(writer, true);
			if (factoryPart != null) {
				factoryPart.writeLiterals(writer, true);
			}
			if (factoryPart != null) {
				factoryPart.doCodeUnnamed(writer);
			}
			if (objectPart != null) {
				objectPart.doCodeUnnamed(writer);
			}
		}

		writeTrailer(writer);
		writer.close();
	}

	private void doCode() throws GeneralErrorException {
		if (!thePrograms.isEmpty()) {
			for (CobolProgram cp : thePrograms) {
				getPhases().generateSourceCode(cp);
			}
		} else {
			getPhases().generateSourceCode(this);
		}
	}

	/**
	 * Runs the named class's static main with no arguments; returns -1 on any exception, including
	 * one thrown by main, and 0 otherwise.
	 */
	public static int doExecute(String classToExec) {
		try {
			Class<?> msc = Class.forName(classToExec);
			Method m = msc.getMethod("main", new Class[] { String[].class });
			m.invoke(null, new Object[] { new String[0] });
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Retrieves a paragraph with the specified name.
	 *
	 * @param name
	 *            paragraph to retrieve.
	 * @param parent
	 *            current paragraph.
	 * @return paragraph or null.
	 */
	public Paragraph getDeclParagraph(String name, Paragraph parent) {
		return getParagraph(name, parent, true);
	}

	public Paragraph getParagraph(String name, Paragraph parent) {
		return getParagraph(name, parent, false);
	}

	public Paragraph getParagraph(String parName, String secName, boolean allSections) {
		return (procedure != null ? procedure.getParagraph(parName, secName, allSections) : null);
	}

	public Paragraph getParagraphById(int parId, boolean allSections) {
		return (procedure != null ? procedure.getParagraphById(parId, allSections) : null);
	}

	public Paragraph getParagraph(String name, Paragraph parent, boolean allSections) {
		return (procedure != null ? procedure.getParagraph(name, parent, allSections) : null);
	}

	/*
	 * Entry Point
	 */
	public boolean setEntryPoint(Entry ep) {
		// Returns false when an equal entry is already present.
		return entryPoints.add(ep);
	}

	/*
	 * Call Points
	 */
	public void setCall(Token program) {
		// Keys are upper-cased, so lookups ignore case; a repeated name replaces the earlier
		// token.
		calls.put(program.getWord().toUpperCase(), program);
	}

	public boolean existsCall(Token program) {
		return calls.containsKey(program.getWord().toUpperCase());
	}

	boolean isFunction() {
		// False until an identification division has been parsed.
		return gIdentification != null && gIdentification.isFunction();
	}

}
