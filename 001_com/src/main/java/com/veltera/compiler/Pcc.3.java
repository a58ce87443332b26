package com.veltera.compiler;

import com.veltera.compiler.remote.RemoteBridgeFile;
import com.veltera.compiler.remote.RemoteFileFinder;
import com.veltera.compiler.remote.server.RemoteCompiler;
import com.veltera.interfaces.compiler.IPccExtension6;
import com.veltera.interfaces.runtime.IEasyDB;
import com.veltera.rts.Config;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Pcc implements CobolToken, ErrorsNumbers, IPccExtension6 {

	protected String progName = "";
	protected OptionList options;
	protected Errors error;
	protected String outName;
	protected String outDir;
	protected Pcc parent = null;
	private Vector<CobolProgram> thePrograms = new Vector<CobolProgram>();
	protected Vector<String> theEdbiis = new Vector<String>();
	protected static char hyphenRepl = '_';
	protected static char identifierSep = '$';
	protected HashSet<Entry> entryPoints = new HashSet<Entry>();
	protected String sourceDir;

	private String subsEasyDB;
	private ArrayList<String> scriptList;
	protected String fileName;
	
	private Hashtable easyDbNames, easyDbPrefix;

	@Override
	public String getServiceBridgeName() {
		// The first program's service bridge operation, when it declares one, replaces outName.
		String name = outName;
		if (!thePrograms.isEmpty()) {
			ProcedureDivision pd = thePrograms.elementAt(0).getProcedureDivision();
			if (pd != null) {
				String pdName = pd.getServiceBridgeOperation();
				if (pdName != null) {
					name = pdName;
				}
			}
		}
		return name;
	}

	public String getServiceBridgeSoapFileName(String pccFileName) {
		return getServiceBridgeFileName(Config.getValue(".compiler.servicebridge.soap.prefix", "soap").trim(), pccFileName, "cbl");
	}

	public String getServiceBridgeSoapBeanFileName(String pccFileName) {
		// Soap and rest bean files share the bean prefix and the ".bean" subdirectory, so for the
		// same name they resolve to the same path.
		return getServiceBridgeFileName(Config.getValue(".compiler.servicebridge.bean.prefix", "bean").trim(), pccFileName, "cbl", ".bean");
	}

	public String getServiceBridgeRestFileName(String pccFileName) {
		return getServiceBridgeFileName(Config.getValue(".compiler.servicebridge.rest.prefix", "rest").trim(), pccFileName, "cbl");
	}

	public String getServiceBridgeRestBeanFileName(String pccFileName) {
		return getServiceBridgeFileName(Config.getValue(".compiler.servicebridge.bean.prefix", "bean").trim(), pccFileName, "cbl", ".bean");
	}

	public String getServiceBridgeEjbFileName(String pccFileName) {
		return getServiceBridgeFileName(Config.getValue(".compiler.servicebridge.ejb.prefix", "ejb").trim(), pccFileName, "cbl");
	}

	private String getServiceBridgeFileName(String prefix, String pccFileName, String fileExt) {
		return getServiceBridgeFileName(prefix, pccFileName, fileExt, "");
	}

	private String getServiceBridgeFileName(String prefix, String pccFileName, String fileExt, String subdir) {
		String sd;
		// With a remote file finder, copy and work files stay in the source directory instead of
		// the servicebridge output directory.
		if (this.getFileFinder() instanceof RemoteFileFinder && ("cpy".equals(fileExt) || "wrk".equals(fileExt))) {
			sd = sourceDir;
		} else {
			sd = loadOutDir("servicebridge" + subdir, sourceDir, true);
		}
		// A non-empty output directory is joined without adding a separator. Otherwise the name
		// goes under sourceDir, with a separator only when sourceDir is non-empty and lacks one.
		// For example, "src", "soap" and "PROG" give "src/soapPROG.cbl" on Unix.
		if (sd.length() > 0) {
			return sd + prefix + pccFileName + "." + fileExt;
		} else {
			return sourceDir + (sourceDir.length() == 0 || sourceDir.endsWith(File.separator) ? "" : File.separator) + prefix + pccFileName + "." + fileExt;
		}
	}

	public String getServiceBridgeCopyFileName(String pccFileName) {
		return getServiceBridgeFileName("", pccFileName, "cpy", ".bean");
	}

	public String getServiceBridgeCopyFileNameWrk(String pccFileName) {
		return getServiceBridgeFileName("", pccFileName, "wrk", ".bean");
	}

	public String getWsdlFileName() {
		// For example, outDir "out" and outName "PROG" give "out/PROG.wsdl", and an empty outDir
		// gives "PROG.wsdl".
		return outDir + (outDir.length() == 0 || outDir.endsWith(File.separator) ? "" : File.separator) + outName + ".wsdl";
	}

	boolean isEasyDBActivated() throws GeneralErrorException {

		boolean result = Config.getBooleanValue(".compiler.easydb", false);
		if (result) {
			// test chiamata a checkLicense per verificare se la
			// licenza e` presente
			Throwable exceptionEasyLink = null;
			try {
				// The class is loaded by reflection, so a missing database bridge library shows up
				// here rather than when this class is loaded.
				Class edbIs = Class.forName("com.veltera.easydb.EdbiIs");
				Method checkLicense = edbIs.getDeclaredMethod("checkLicense", boolean.class);
				checkLicense.setAccessible(true);
				try {
					checkLicense.invoke(null, Boolean.FALSE);
				} catch (InvocationTargetException e) {
					// A failure inside checkLicense arrives wrapped. The cause is kept so the
					// message names the real problem.
					exceptionEasyLink = e.getCause();
				}
				
			} catch (Throwable e) {
				// Any other throwable, such as a missing class or method, is reported the same
				// way.
				exceptionEasyLink = e;
			}

			if (exceptionEasyLink != null) {
				// Line 1, column 0: the error belongs to the source file, not to a position in it.
				Token t = new Token(10001, "", 1, 0, 	getSourceFileName());
				throw new GeneralErrorException(61, 4,	t, "DataBase Bridge: " + exceptionEasyLink, error);
			}

		}
		return result;
	}

	boolean isServiceBridgeActivated() throws GeneralErrorException {

		boolean result = Config.getBooleanValue(".compiler.servicebridge", false);
		if (result) {
			// checkEIS runs only when the property is on. With it off, no check is made and false
			// is returned.
			Token t = new Token(10001, "", 1, 0, getSourceFileName());
			checkEIS(t, error, false);
		}
		return result;
	}

	/**
	 * hyphenRepl and identifierSep are static, so they are set to '_' and '$' for generation and
	 * restored in finally, even when generation throws.
	 */
	void makeEasyBridgeRoutines(DataDivision ddiv) {
		char o_sep = hyphenRepl;
		char s_sep = identifierSep;
		try {
			hyphenRepl = '_';
			identifierSep = '$';
			makeEasyBridgeRoutines0(ddiv);
		} finally {
			hyphenRepl = o_sep;
			identifierSep = s_sep;
		}
	}

	
	/**
	 * Runs the generator once per configured database kind, building an option list for each.
	 * Falls back to a generic run when no kind took any file.
	 */
	private void makeEasyBridgeRoutines0(DataDivision ddiv) {
		
		String standardOptions = getEdbiIsOptions();
		String postgresOptions = getEdbiIsOptionsPostgres();
		String mysqlOptions = getEdbiIsOptionsMysql();
		String oracletOptions = getEdbiIsOptionsOracle();
		String sqlserverOptions = getEdbiIsOptionsSqlserver();
		String informixOptions = getEdbiIsOptionsInformix();
		
		
		String xmlName = "", edbiName = "";
		String dbKind="";
		boolean foundActivated = false;
		boolean easyDBActivated;

		try {
			IEasyDB easydb = (IEasyDB) Class.forName("com.veltera.easydb.EasyDBImpl").newInstance();

			if (ddiv != null && ddiv.fileSec != null) {
				FileDescriptor fd = null;
				Enumeration keys = easyDbNames.keys();
				while (keys.hasMoreElements()) {

					dbKind = (String) keys.nextElement();
					easyDBActivated = Config.getBooleanValue(".compiler.easydb." + dbKind, false);
					
					String dbOptions = standardOptions;
					
					String prefixDb = Config.getValue(".compiler.easydb." + dbKind + ".prefix", (String) easyDbPrefix.get(dbKind));
					dbOptions += "-prefix=" + prefixDb + ";";
										
					if (dbKind.equals("postgres"))
						dbOptions += postgresOptions;
					else if (dbKind.equals("oracle"))
						dbOptions += oracletOptions;
					else if (dbKind.equals("mysql"))
						dbOptions += mysqlOptions;
					else if (dbKind.equals("sqlserver"))
						dbOptions += sqlserverOptions;
					else if (dbKind.equals("informix"))
						dbOptions += informixOptions;
					
					// The "generic" kind, or a light-cursor option that already carries this
					// kind's flag (for example "-dmlu;" when the kind maps to "-dm"), only loses
					// its trailing ';'. Otherwise the kind's flag is appended as the last option.
					if (dbKind.equals("generic") || (dbOptions.contains("-dml") && easyDbNames.get(dbKind).equals("-dm")) || (dbOptions.contains("-dsl") && easyDbNames.get(dbKind).equals("-ds")) || (dbOptions.contains("-dpl") && easyDbNames.get(dbKind).equals("-dp"))) {
						dbOptions = dbOptions.substring(0, dbOptions.length()-1);
					} else {
						dbOptions += easyDbNames.get(dbKind);
					}
					
					List argList = new ArrayList();
					// String.split drops trailing empty strings, so a final ';' adds no empty
					// argument.
					String []opts = dbOptions.split(";");					
					for (String s: opts)
						argList.add(s);

					//genero easydb in una sotdirectory della sourceDir
					String easyDbDir = loadOutDir("easydb", sourceDir, true);
					// The output directory is always the last argument.
					argList.add("-od=" + easyDbDir);

					File dir = new File(easyDbDir);
					if (dir != null && !dir.exists()) {
						// A failed mkdirs is only printed, and generation still runs.
						if (!dir.mkdirs())
							System.err.println("Cannot create '" + easyDbDir + "'");
					}
					
					// When the property for this kind is off, the loop body never runs, but the
					// options are still built and the output directory is still created.
					for (fd = (FileDescriptor) ddiv.fileSec.fdArray.getFirst(); easyDBActivated && fd != null; fd = (FileDescriptor) ddiv.fileSec.fdArray
							.getNext()) {
						// With .compiler.easydb.index_only true (the default), only files whose
						// organization is 531 are generated. Setting it to false takes every file.
						if (fd.sel.organization == 531 || !Config.getBooleanValue(".compiler.easydb.index_only", true)) {
							foundActivated = true;
							xmlName = fd.fileName.getWord() + ".xml";
							// The key is the kind plus the EFD name, so each file is generated
							// once per kind, even across repeated calls on this instance.
							if (!theEdbiis.contains(dbKind + fd.sel.getEfdName())) {
								theEdbiis.add(dbKind + fd.sel.getEfdName());
								String subs = easydb.runComp(fd.sel.getEfdCode(), (String[]) argList.toArray(new String[argList.size()]));
								subsEasyDB += subs;
								// The script list is taken only from the first generation. Later
								// runs add their routines but not their scripts.
								if (scriptList == null) {
									scriptList = new ArrayList<String>();
									scriptList.addAll(easydb.getScriptList());
								}
								// A nested unit also adds its generated routines, and its first
								// script list, to the parent.
								if (parent != null) {
									parent.subsEasyDB += subs;
									if (parent.scriptList == null) {
										parent.scriptList = new ArrayList<String>();
										parent.scriptList.addAll(easydb.getScriptList());
									}
								}
							}
						}
					}
				}

				// No kind took any file. Every file that passes the organization test is generated
				// with the generic prefix and the standard options only, whatever the per-kind
				// properties say.
				if (foundActivated == false) {
					
					String prefixDb = Config.getValue(".compiler.easydb.generic.prefix", (String) easyDbPrefix.get("generic"));
					String dbOptions = standardOptions + "-prefix=" + prefixDb + ";";
					
					List argList = new ArrayList();
					String []opts = dbOptions.split(";");					
					for (String s: opts)
						argList.add(s);

					//genero easydb in una sotdirectory della sourceDir
					String easyDbDir = loadOutDir("easydb", sourceDir, true);
					argList.add("-od=" + easyDbDir);

					File dir = new File(easyDbDir);
					if (dir != null && !dir.exists()) {
						if (!dir.mkdirs())
							System.err.println("Cannot create '" + easyDbDir + "'");
					}					
					
					//nessun file usa il database: uso prefix=generic
					for (fd = (FileDescriptor) ddiv.fileSec.fdArray.getFirst(); fd != null; fd = (FileDescriptor) ddiv.fileSec.fdArray
							.getNext()) {
						if (fd.sel.organization == 531 || !Config.getBooleanValue(".compiler.easydb.index_only", true)) {
							xmlName = fd.fileName.getWord() + ".xml";
							// dbKind here is the value left by the last pass of the loop above.
							if (!theEdbiis.contains(dbKind + fd.sel.getEfdName())) {
								theEdbiis.add(dbKind + fd.sel.getEfdName());
								String subs = easydb.runComp(fd.sel.getEfdCode(), (String[]) argList.toArray(new String[argList.size()]));
								subsEasyDB += subs;
								if (scriptList == null) {
									scriptList = new ArrayList<String>();
									scriptList.addAll(easydb.getScriptList());
								}
								if (parent != null) {
									parent.subsEasyDB += subs;
									if (parent.scriptList == null) {
										parent.scriptList = new ArrayList<String>();
										parent.scriptList.addAll(easydb.getScriptList());
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Any failure, including a missing EasyDBImpl class, is reported as error 61 with the
			// last file name reached. The remaining files are not processed and nothing is
			// rethrown.
			error.print(61, 2, 0, 0, "EdbiIs Failed", e, xmlName);
		} 

	}
	
	
	String getEdbiIsOptions() {
		// Every option ends with ';' so the caller can split the string into separate arguments.
		String opt = "-cc;-esst;-sl;";
		String prefix = "";

		if (Config.getBooleanValue(".compiler.easydb.defchar", false))
			opt += "-defChar;";
		if (Config.getBooleanValue(".compiler.easydb.isam_eof", false))
			opt += "-i;";
		if (Config.getValue(".compiler.easydb.julian_routines", null) != null) {
			String jcd, jdc;
			String julianString = Config.getValue(".compiler.easydb.julian_routines", "A;B");
			// The value must hold a ';'. The part before the first ';' goes to -jcd and the rest
			// goes to -jdc.
			if (!julianString.contains(";")) {
				error.print(61, 2, 0, 0, "Property .compiler.easydb.julian_routines malformed", null, julianString);
			} else {
				jcd = julianString.substring(0, julianString.indexOf(";"));
				opt += "-jcd=" + jcd;

				jdc = julianString.substring(julianString.indexOf(";")+1);
				opt += "-jdc=" + jdc + ";";
			}
		}
		if (Config.getIntValue(".compiler.easydb.max_char_len", 0) != 0)
			opt += "-maxCHARlen=" + Config.getIntValue(".compiler.easydb.max_char_len", 0) + ";";
		// 1 adds -n, and 2 adds -n and -t. Any other nonzero value is reported and adds nothing.
		if (Config.getIntValue(".compiler.easydb.test_not_numeric", 0) != 0){
			if (Config.getIntValue(".compiler.easydb.test_not_numeric", 0)==1) {
				opt += "-n;";
			} else if (Config.getIntValue(".compiler.easydb.test_not_numeric", 0) == 2) {
				opt += "-n;-t;";
			} else {
				error.print(61, 2, 0, 0, "Property .compiler.easydb.test_not_numeric malformed", null, "");
			}
		}
		if (Config.getBooleanValue(".compiler.easydb.duplicates_in_order", false))
			opt += "-pdo;";
		if (Config.getBooleanValue(".compiler.easydb.leading_zeros", false))
			opt += "-no;";
		if (Config.getBooleanValue(".compiler.easydb.not_null_columns", false))
			opt += "-nn;";
		if (Config.getBooleanValue(".compiler.easydb.high_values_as_max_val", false))
			opt += "-h;";
		if (Config.getBooleanValue(".compiler.easydb.unlock_all", false))
			opt += "-ua;";
		if (Config.getBooleanValue(".compiler.easydb.no_check", false))
			opt += "-nocheck;";
		if (Config.getBooleanValue(".compiler.easydb.entry_points", false))
			opt += "-entrypoints;";
		if (options.getOption("-ca") != null)
			opt += "-ca;";
		if (options.getOption("-dz") != null)
			opt += "-dz;";
		if (options.getOption("-dcd") != null)
			opt += "-dcd;";
        if (options.getOption("-csqq") != null)
			opt += "-csqq;";
		if (Config.getBooleanValue(".compiler.easydb.sql", false))
			opt += "-sql;";
		if (Config.getValue(".compiler.easydb.sql.output", null) != null)
			opt += "-os=" + Config.getValue(".compiler.easydb.sql.output", "") + ";";
		
		return opt;
	}
	
	String getEdbiIsOptionsMysql() {
		String opt ="";
		// 1 selects -dmlu and 2 selects -dmld. Other nonzero values are reported and add nothing.
		if (Config.getIntValue(".compiler.easydb.light_cursors", 0) != 0){
			if (Config.getIntValue(".compiler.easydb.light_cursors", 0) == 1) {
				opt += "-dmlu;";
			}else if (Config.getIntValue(".compiler.easydb.light_cursors", 0) == 2) {
				opt += "-dmld;";
			}else{
				error.print(61, 2, 0, 0, "Property .compiler.easydb.light_cursors malformed", null, "");
			}
		}

		if (Config.getValue(".compiler.easydb.mysql.oid_name", null) !=null){
			opt += "-dmoid="+ Config.getValue(".compiler.easydb.mysql.oid_name", "OID") +";";
		}
		if (Config.getBooleanValue(".compiler.easydb.mysql.hints", false))
			opt += "-mh;";

		
		return opt;
	}
	
	String getEdbiIsOptionsPostgres() {
		String opt = "-Pi;";

		if (Config.getIntValue(".compiler.easydb.light_cursors", 0) != 0) {
			if (Config.getIntValue(
					".compiler.easydb.light_cursors", 0) == 1) {
				opt += "-dplu;";
			} else if (Config.getIntValue(
					".compiler.easydb.light_cursors", 0) == 2) {
				opt += "-dpld;";
				// The postgres oid name is passed only together with light_cursors 2.
				if (Config.getValue(
						".compiler.easydb.postgres.oid_name", null) != null) {
					opt += "-dpoid="
							+ Config.getValue(
									".compiler.easydb.postgres.oid_name",
									"OID") + ";";
				}

			} else {
				error.print(61, 2, 0, 0,
						"Property .compiler.easydb.light_cursors malformed",
						null, "");
			}
		}
		return opt;
	}
	
	
	String getEdbiIsOptionsOracle() {
		String opt = "-ce;";
		
		if (Config.getIntValue(".compiler.easydb.oracle.hints", 0) != 0){
			if (Config.getIntValue(".compiler.easydb.oracle.hints", 0) == 1) {
				opt += "-oh;";
			}else if (Config.getIntValue(".compiler.easydb.oracle.hints", 0) == 2) {
				opt += "-oho;";
			}else{
				error.print(61, 2, 0, 0, "Property .compiler.easydb.oracle.hints malformed", null, "");
			}
		}
		if (Config.getIntValue(".compiler.easydb.oracle.index_storage_initial_value", 0) != 0){
			opt += "-Oii="+Config.getIntValue(".compiler.easydb.oracle.index_storage_initial_value", 0) +";";
		}
		if (Config.getIntValue(".compiler.easydb.oracle.table_storage_initial_value", 0) != 0){
			opt += "-Oit="+Config.getIntValue(".compiler.easydb.oracle.table_storage_initial_value", 0) +";";
		}
		if (Config.getIntValue(".compiler.easydb.oracle.index_storage_next_value", 0) != 0){
			opt += "-Oni="+Config.getIntValue(".compiler.easydb.oracle.index_storage_next_value", 0) +";";
		}
		if (Config.getIntValue(".compiler.easydb.oracle.table_storage_next_value", 0) != 0){
			opt += "-Ont="+Config.getIntValue(".compiler.easydb.oracle.table_storage_next_value", 0) +";";
		}
		if (Config.getIntValue(".compiler.easydb.oracle.index_storage_pctincrease_value", 0) != 0){
			opt += "-Opi="+Config.getIntValue(".compiler.easydb.oracle.index_storage_pctincrease_value", 0) +";";
		}
		if (Config.getIntValue(".compiler.easydb.oracle.table_storage_pctincrease_value", 0) != 0){
			opt += "-Opt="+Config.getIntValue(".compiler.easydb.oracle.table_storage_pctincrease_value", 0) +";";
		}
		if (Config.getValue(".compiler.easydb.oracle.tablespace_index_name", null) != null){
			opt += "-Oti="+Config.getValue(".compiler.easydb.oracle.tablespace_index_name", "") +";";
		}
		if (Config.getValue(".compiler.easydb.oracle.tablespace_name", null) != null){
			opt += "-Otn="+Config.getValue(".compiler.easydb.oracle.tablespace_name", "") +";";
		}

		// Unset or 0 adds -Ow, 2 adds -Owfl, and any other value adds no wait option.
		int wait = Config.getIntValue(".compiler.easydb.oracle.wait_for_lock", 0);
		if (wait == 0) {
			opt += "-Ow;";
		} else if (wait == 2) {
			opt += "-Owfl;";
		}
		
		return opt;
	}
	
	String getEdbiIsOptionsSqlserver() {
		String opt = "";

		if (Config.getIntValue(".compiler.easydb.light_cursors", 0) != 0) {
			if (Config.getIntValue(".compiler.easydb.light_cursors", 0) == 1) {
				opt += "-dslu;";
			} else if (Config.getIntValue(".compiler.easydb.light_cursors", 0) == 2) {
				opt += "-dsld;";
			} else {
				error.print(61, 2, 0, 0, "Property .compiler.easydb.light_cursors malformed", null, "");
			}
		}

		if (Config.getBooleanValue(".compiler.easydb.sqlserver.datetime_always", false))
			opt += "-sdt;";
		
		return opt;
	}
	
	String getEdbiIsOptionsInformix() {
		String opt = "";

		if (Config.getBooleanValue(".compiler.easydb.informix.dates_as_strings", false))
			opt += "-id;";
		
		return opt;
	}
	
	public void prepareCompileData(StandardPhases allPhases) {
		Map cd = allPhases.putCompileData(getSourceFileName());
		List names = new ArrayList();
		if (!thePrograms.isEmpty()) {
		    for (Iterator it = thePrograms.iterator(); it.hasNext();) {
		        CobolProgram cp = (CobolProgram) it.next();
		        names.add(cp.getProgName());
		    }
		} else {
		    names.add(progName);
		}
		cd.put("programName", names);
		// Easy linkage, entry points and service bridge generation are handled only when at least
		// one program was parsed.
		if (!thePrograms.isEmpty()) {
            boolean activated = isEasyLinkageActivated();
            cd.put("easyLinkageActivated", "" + activated);
            if (activated) {
                RemoteFileFinder rff = getFileFinder() instanceof RemoteFileFinder? (RemoteFileFinder) getFileFinder() : null;
                String easyLinkageFileName = getEasyLinkageFileName(getOutNameBase() + ".java",
                        true, sourceDir);
                if (rff != null) {
                    try {
                        // The remote name is the path after the source directory and its
                        // separator, so the file must lie under that directory.
                        rff.getCompileUnit().addBridgeFile(
                        	(RemoteBridgeFile) RemoteCompiler.createRemoteFile(easyLinkageFileName, easyLinkageFileName.substring(rff.getSourceDir().length() + 1), 2));
                    } catch (IOException e) {
                        // ignored
                    }
                }
                // getParent is null when the name has no directory part. Entry file names then get
                // no path.
                String easyLinkagePath = new File(easyLinkageFileName).getParent();
                cd.put("easyLinkageFileName", easyLinkageFileName);
                CobolProgram program = (CobolProgram) thePrograms.elementAt(0);
                // Entry points come only from the first program.
                Entry []epfs = program.getEntryPoints();
                if (epfs != null && epfs.length > 0) {

                    String linkPrefix = Config.getValue(".compiler.easylinkage.prefix",
                            "link").trim();
                    String []arr = new String[epfs.length];
                    for (int i = 0; i < epfs.length; i++) {
                        arr[i] = epfs[i].getName();
                        if (rff != null) {
                            String easyLinkEntryFileName = arr[i];
                            // A quoted name loses its first and last characters, so "\"ENTRY1\""
                            // with prefix "link" gives linkENTRY1.java. arr keeps the name as
                            // written.
                            if (easyLinkEntryFileName.startsWith("\"")) {
                                easyLinkEntryFileName = easyLinkEntryFileName.substring(1,
                                        easyLinkEntryFileName.length() - 1);
                            }
                            easyLinkEntryFileName = linkPrefix + easyLinkEntryFileName + ".java";
                            if (easyLinkagePath != null) {
                                easyLinkEntryFileName = easyLinkagePath + File.separator + easyLinkEntryFileName;
                            }
                            try {
                                rff.getCompileUnit().addBridgeFile(
                                	(RemoteBridgeFile) RemoteCompiler.createRemoteFile(easyLinkEntryFileName, easyLinkEntryFileName.substring(rff.getSourceDir().length() + 1), 2));
                            } catch (IOException e) {
                                // ignored
                            }
                        }
                    }
                    cd.put("entryPoints", arr);
                    cd.put("easyLinkageEntryPrefix", linkPrefix);
                } else {
                    // entryPoints is present even when there are none, as an empty array.
                    cd.put("entryPoints", new String[0]);
                }
            }
		    compileServiceBridgePrograms();
        }
	}

}
