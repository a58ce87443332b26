package com.veltera.compiler;

import com.veltera.compiler.bincode.BinaryCodeGenerator;
import com.veltera.compiler.bincode.BinaryCodeGeneratorException;
import com.veltera.compiler.bincode.BinaryCodeGeneratorFactory;
import com.veltera.compiler.bincode.Callable;
import com.veltera.compiler.bincode.NoJavaCompilerException;
import com.veltera.compiler.phases.Phases;
import com.veltera.compiler.phases.PhasesFactory;
import com.veltera.compiler.remote.OutputData;
import com.veltera.compiler.remote.PPFileOutput;
import com.veltera.compiler.remote.client.Client;
import com.veltera.interfaces.compiler.FileFinder;
import com.veltera.interfaces.compiler.IPccExtension6;
import com.veltera.interfaces.compiler.InvokeNotifier;
import com.veltera.interfaces.compiler.PreProcessorReaderProvider;
import com.veltera.interfaces.compiler.VerbNotifier;
import com.veltera.rpc.dualrpc.client.NotConnectedException;
import com.veltera.rts.Config;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static fields are shared by every compilation in the JVM; resetAllCounters restores them between
 * runs.
 */
@SuppressWarnings({"unchecked","unused"})
public class Pcc implements CobolToken, ErrorsNumbers, IPccExtension6 {
	private static String eisCheck;
	protected static String srcDirMain;
	protected static char hyphenRepl = '_';
	protected static char identifierSep = '$';
	private static Map<String, Call> easyLinkStubs = new HashMap<>();
	private static InvokeNotifier invokeNotifier;
	private static VerbNotifier verbNotifier;

	private Vector<CobolProgram> thePrograms = new Vector<>();
	private String path = "";
	protected TokenManager tm;
	protected Errors error;
	protected Pcc parent = null;
	DataDivision data;

	/**
	 * Writes incremental compiler info to <code>map</code>
	 * @param pcc Pcc main
	 * @param map Map
	 */
	private static void writeIncrFileInfos(Pcc pcc, Map<File, File[]> map) {
		// Entry layout read by needsToBeCompiled: index 0 is the class base name, and the rest are
		// the preprocessor files it depends on.
		Vector files = new Vector();
		String full_classname = pcc.getFullClassName();
		// Strips the package, e.g. "com.acme.Prog" becomes "Prog", so the path is resolved against
		// the output directory.
		int ext = full_classname.lastIndexOf('.');
		if (ext >= 0)
			full_classname = full_classname.substring(ext+1);
		files.add(new File(full_classname));
		
		Vector ppv = pcc.tm.pp.getAllPreProcessors();
		for (PreProcessor pp : (Vector<PreProcessor>)ppv) {
			files.add(new File(pp.getFileName()));
		}
		map.put(new File(pcc.getSourceFileName()), (File[]) files.toArray(new File[files.size()]));
	}
	
	/**
	 * 
	 * @param fromFile File
	 * @param toFiles File[]
	 * @param path String
	 * @return boolean
	 */
	private static boolean needsToBeCompiled(File fromFile, File[] toFiles, String path) {
		// No recorded entry means the source was never compiled incrementally, so it must be
		// built.
		if (toFiles == null) {
			return true;
		}
		// check if class has been removed
		File clazz = new File(path + toFiles[0].getPath() + ".class");
		if (!clazz.exists())
			return true;
		// check time stamps
		long cobol_last_modified = fromFile.lastModified();
		long java_class_last_modified = clazz.lastModified();
		// Only a strictly newer source forces a rebuild; equal timestamps count as up to date.
		if (cobol_last_modified- java_class_last_modified > 0L)
			return true;
		// Starts at 1 because index 0 is the class, not a dependency. A missing file reports
		// lastModified 0 and so never triggers a rebuild.
		for (int i = 1; i < toFiles.length; i++) {
			long last_modified = toFiles[i].lastModified();
			if (last_modified - java_class_last_modified > 0L) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Builds the local path of a file returned by the remote compiler,
	 * relative to <code>outdir</code>.
	 * @param outdir the output directory
	 * @param name the file path returned by the remote compiler
	 * @return the local path, or <code>null</code> if it is not located under <code>outdir</code>
	 */
	private static String remoteOutputPath(String outdir, String name) {
		// Returns the unnormalised target, but only after its canonical form has been checked
		// against outdir.
		String target = outdir + File.separator + new File(name).getPath();
		try {
			String base = new File(outdir).getCanonicalPath();
			String full = new File(target).getCanonicalPath();
			// The trailing separator stops a sibling such as "/out2" matching base "/out". For
			// example, name "../x" under "/tmp/out" resolves to "/tmp/x" and yields null.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (full.startsWith(prefix)) {
				return target;
			}
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Generate the binary code for the java sources
	 * produced by the compilation phases.
	 * 
	 * @param list the current option list
	 * @param errors the errors instance
	 * @param phases the current set of phases to execute
	 * @param srcDir String source dir
	 * 
	 * @return the first non-zero exit status of the invoked javac. 0 is okay.
	 */
	public static int generateBinaryCode(OptionList list, Errors errors,
			Phases phases, String srcDir) {
		int exit = 0;

		boolean isHacked = Config.getBooleanValue(Config.getExpiredFileSuffix(),true);
		if (isHacked) {
			return 0;
		}

		// Report messages on system.out?
		boolean reportMessages = list.getOption("-verbose") != null;

		//remove all old classes from the given directories
		StandardPhases sp = (StandardPhases)phases;
		// Stale classes are removed before any javac batch runs, so no batch sees old class files.
		for (String[][] remoDirs : sp.getClassToBeRemoved()) {
			removeClasses(remoDirs, reportMessages);
		}
		HashSet<String> programList = new HashSet<String>();
		List<List<String>> listList = new ArrayList<List<String>>();
		List<String> list_k = new ArrayList<String>();
		listList.add(list_k);
		// Sources are split into javac batches of at most about 50,000,000 bytes in total. A file
		// that alone exceeds this still gets its own batch.
		long MAX=50000000;
		long sum_k = 0;

		for (Map ph : sp.getCompileDatas()) {
			List<String> ll = (List<String>)ph.get("programName");
			for (String s : ll) {
				File ff = new File(s);
				// When the very first file exceeds MAX, this leaves an empty leading batch, which
				// is why empty batches are skipped below.
				if (sum_k+ff.length()>MAX) {
					list_k = new ArrayList<String>();
					listList.add(list_k);
					sum_k = 0;
				}
				sum_k += ff.length();
				// Only program sources go into programList; easy-linkage files are excluded, so
				// SMAP generation never runs for them.
				programList.add(s);
				list_k.add(s);
			}
			if ("true".equals(ph.get("easyLinkageActivated"))) {
				String e = (String)ph.get("easyLinkageFileName");
				File ee = new File(e);
				if (sum_k+ee.length()>MAX) {
					list_k = new ArrayList<String>();
					listList.add(list_k);
					sum_k = 0;
				}
				sum_k += ee.length();
				list_k.add(e);
				// One extra source per entry point, named prefix + entry + ".java" in the
				// easy-linkage file's directory.
				String[] entryp = (String[])ph.get("entryPoints");
				String prefix = (String)ph.get("easyLinkageEntryPrefix");
				String prog_name;
				String dirName = ee.getParent();
				for (int i = 0; i < entryp.length; i++) {
					prog_name = entryp[i];
					// A quoted entry such as "\"PROG\"" becomes "PROG".
					if (prog_name.startsWith("\"")) {
						// remove " "
						prog_name = prog_name.substring(1, prog_name.length() -1);
					}
					String fileName = prefix + prog_name + ".java";
					if (dirName != null)
						fileName = dirName + File.separator + fileName;
					File ff = new File(fileName);
					if (sum_k+ff.length()>MAX) {
						list_k = new ArrayList<String>();
						listList.add(list_k);
						sum_k = 0;
					}
					sum_k += ff.length();
					list_k.add(fileName);
				}
			}
		}
		BinaryCodeGenerator cgenerator = BinaryCodeGeneratorFactory
				.create(list);

		for (List<String> l : listList) {
			
			if (l.isEmpty()) 
				continue;
			Callable callable = cgenerator.getCompilationTask(l.toArray(new String[l.size()]));
			try {
				int local_exit = ((Integer) (callable.call())).intValue();
				// Keeps the first non-zero javac status. Later batches still run, but they don't
				// overwrite it.
				if (exit == 0) {
					exit = local_exit;
				}
			} catch (NoJavaCompilerException e) {
				errors.print(267,4,0,0,null,null,null);
			}
			catch (BinaryCodeGeneratorException bgce) {
				Exception e = null;
				if (bgce.getCause() != null && bgce.getCause() instanceof Exception)
					e = (Exception)bgce.getCause();
				else
					e = bgce;
				errors.print(61,2, 0, 0, bgce.getMessage(), e,null);
			}	
			catch (Exception e) {
				e.printStackTrace();
				errors.print(61,2,0,0,
					"Compilation Failed",e,null);
			}
			// Check SMAP option?
	        for (String name : l) {
				File velteraSrc = new File(name);
				// Assumes every name ends in ".java".
				String clName = name.substring(0, name.length() - 5); // strip ".java"
	    		File clazz = new File(clName + ".class"); 
		        if (velteraSrc.exists()) {
	    			// SMAP generation needs -g or -d, plus a class newer than its source. It runs
	    			// before the source is deleted below.
	    			if ((list.getOption("-g") != null || list.getOption("-d") != null)
	    			&& clazz.exists() && clazz.lastModified() > velteraSrc.lastModified()
	    			&& programList.contains(name)) {
	    				try {
	    					new SMAPGenerator(clName);
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    					System.err.println("XX--> " + clazz.getPath() + ": SMAP generation failed");
	    				}
	    			}
	    			
	    			if (list.getOption("-jj") == null) { // keep the java source only with -jj
	    				velteraSrc.delete();
	    			}
				}
			}
		}
		
		
		return exit;
	}

	/**
	 * Execute a remote compilation of the given list of source files. Output
	 * files (i.e. translated, error, listing, etc...) will be copied on the
	 * local file system under the relative directory.
	 * 
	 * @param sourcefiles
	 *            array of Strings containing the names of the source files to be
	 *            compiled,
	 * @param list
	 *            the option list
	 * @param outDir
	 *            the output directory
	 * @param phases
	 *            the current set of phases to execute 
	 * @return true if the files were actually sent to the server
	 */
	private static boolean executeRemoteCompilation(String[] sourcefiles,
			OptionList list, String outDir, Phases phases, boolean exitOnError) {
		// Go remote compilation ?
		String rmt_host = Config.getValue("veltera.remotecompiler.host", (String)null);
		String preProcList = Config.getValue("veltera.remotecompiler.preprocnames", (String)null);
		String translatedDir = Config.getValue("veltera.remotecompiler.translateddir", (String)null);

		PPFileOutput[] outfiles = null;
		// Returns true whenever a remote host is configured, even if the server returned no files.
		if (rmt_host != null) {
		    outfiles = executeRemoteCompilation(rmt_host, preProcList, translatedDir, sourcefiles, list);
			if (outfiles != null && outfiles.length > 0) {
				// from now on run the locally generated java files:
				if (outDir == null) {
					outDir = "." + File.separator; // default -od.
				}

				for (int i = 0; i < outfiles.length; i++) {
					String outfdirname = new File(outfiles[i].getSourceFileName()).getParent();
					if (outfdirname == null) {
						outfdirname = ".";
					}
					// translateddir overrides the directory of the original source for every
					// returned file.
					if (translatedDir != null) {
						outfdirname = translatedDir;
					}
					String translated_file;
					if (outfiles[i].getTranslatedFile() != null) {
						translated_file = outfiles[i].getTranslatedFile().getPath();
					} else {
						translated_file = outfiles[i].getSourceFileName();
					}
					String ccfname = new File(translated_file).getName();
					try {
						Errors errors = new Errors(list.getOption("-xmsgfmt="));
						errors.setVerbose(list.getOption("-verbose") != null);
						// Each file gets a cloned option list and its own Errors, so one run
						// cannot change options seen by the next.
						run(outfdirname + File.separator + ccfname, outDir, (OptionList) list.clone(), phases, errors, null, true);
					} catch (ErrorInCompilationException e) {
						if (exitOnError)
							System.exit(e.exitStatus);
					}
				}

				//
				// Invoke the Java compiler on the java files just emitted
				// previously.
				//
				if (list.getOption("-jj") == null
						|| list.getOption("-jc") != null) {
					Errors errors = new Errors(list.getOption("-xmsgfmt="));
					errors.setVerbose(list.getOption("-verbose") != null);

					generateBinaryCode(list, errors, phases, outDir);
				}
			} 
			return true;
		}
		return false;
	}

	/**
	 * Executes the given files on a remote compiler
	 * 
	 * @param sourcefiles
	 *            array of Strings containing the names of the source files to be
	 *            compiled, 
	 * @param list
	 *            the option list
	 * @return the output files
	 */
	public static PPFileOutput[] executeRemoteCompilation(String rmt_host, String preProcList, String translatedDir,
			String[] sourcefiles, OptionList list) {

	    PPFileOutput[] outfiles = null;
		// Port defaults to 11999 when the property is unset.
		int port = Config.getIntValue(".remotecompiler.port", 11999);
		Client client = new Client(rmt_host, port);
		client.setCompileOnServer(Config.getBooleanValue(".remotecompiler.compileonserver", false));
		client.setCreateErrorFile(Config.getBooleanValue(".remotecompiler.createerrorfiles", false));
		client.setCreateListingFile(Config.getBooleanValue(".remotecompiler.createlistingfiles", false));
		client.setShowMessagesOnSysErr(true);
		client.setSourceFiles(sourcefiles);
		client.setOptionList(list);
		String preprocnames[];
		// Unset or empty means all preprocessors. Otherwise a comma list such as "a,b" gives
		// {"a","b"}, while any ALL or NONE token replaces the whole list, e.g. "a,ALL" gives
		// {"ALL"}.
		if (preProcList == null || preProcList.length() <= 0) {
			preprocnames = new String[] { "ALL" };
		} else {
			// parse for all
			StringTokenizer tok = new StringTokenizer(preProcList, ",");
			preprocnames = new String[tok.countTokens()];
			int cnt = 0;

			while (tok.hasMoreTokens()) {
				String po = (String) tok.nextToken();
				if (po.equalsIgnoreCase("ALL")) {
					preprocnames = new String[] { po };
					break;
				} else if (po.equalsIgnoreCase("NONE")) {
					preprocnames = new String[] { po };
					// NONE forces compilation on the server whatever the compileonserver property
					// says.
					client.setCompileOnServer(true);
					break;
				} else {
				    preprocnames[cnt++] = po;
				}
			}
		}

		client.setPreprocessorNames(preprocnames);

		// Connect to remote server:
		OutputData output = null;
		// Any connect or compile failure leaves output null, so the method returns null.
		try {
			client.connect();
			client.compile();
			output = client.getOutput();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.disconnect();
			} catch (NotConnectedException nce) {
			}
		}
		if (output != null) {
            /* display standard out and standard error */
            String out;
            if ((out = output.getStdOut()) != null && out.length() > 0) {
                System.out.println(out);
            }
            if ((out = output.getStdErr()) != null && out.length() > 0) {
                System.err.println(output.getStdErr());
            }

			// A non-zero remote exit code writes no files and returns null.
			if (output.getExitCode() == 0) { // success
				if (output.getPreProcessorFilesOutput() != null) {

					int i, j = 0;
					PPFileOutput[] pfiles = output.getPreProcessorFilesOutput();
					// Files compiled on the server are still written locally below, but null is
					// returned so the caller does not translate them again.
					if (client.getCompileOnServer()) {
						// compiled on server: nothing returned.
					} else {
						outfiles = pfiles;
					}

					for (i = 0; i < pfiles.length; i++) {
						String parent = new File(
								pfiles[i].getSourceFileName()).getParent();
						if (parent == null) {
							parent = ".";
						}
						String outdir;

						if (pfiles[i].getTranslatedFile() != null) {
							outdir = parent;
							if (translatedDir != null) {
								outdir = translatedDir;
							}
							
							writeFile(pfiles[i].getTranslatedFile().getContent(), outdir
									+ File.separator
									+ new File(pfiles[i].getTranslatedFile().getPath()).getName());
						}
						if (pfiles[i].getErrorFile() != null) {
							// Error and listing files go to -eo= and -lo= when given, otherwise
							// next to the source.
							outdir = list.getOption("-eo=");
							if (outdir == null) {
								outdir = parent;
							}
							writeFile(pfiles[i].getErrorFile().getContent(), outdir
									+ File.separator
									+ new File(pfiles[i].getErrorFile().getPath()).getName());
						}
						if (pfiles[i].getListingFile() != null) {
							outdir = list.getOption("-lo=");
							if (outdir == null) {
								outdir = parent;
							}
							String target = remoteOutputPath(outdir, pfiles[i].getListingFile().getPath());
							if (target != null) {
								writeFile(
									pfiles[i].getListingFile().getContent(), target);
							}
						}
						// Java, class and server-side listing and error files exist only when
						// compiled on the server.
						if (client.getCompileOnServer()) {
							if (pfiles[i].getJavaFile() != null) {
								outdir = list.getOption("-od=");
								if (outdir == null) {
									outdir = parent;
								}
								String target = remoteOutputPath(outdir, pfiles[i].getJavaFile().getPath());
								if (target != null) {
									writeFile(pfiles[i].getJavaFile()
											.getContent(), target);
								}
							}
							if (pfiles[i].getVelteraListingFile() != null) {
								outdir = list.getOption("-lo=");
								if (outdir == null) {
									outdir = parent;
								}
								String target = remoteOutputPath(outdir, pfiles[i].getVelteraListingFile().getPath());
								if (target != null) {
									writeFile(
										pfiles[i].getVelteraListingFile()
											.getContent(), target);
								}
							}
							if (pfiles[i].getVelteraErrorFile() != null) {
								outdir = list.getOption("-eo=");
								if (outdir == null) {
									outdir = parent;
								}
								String target = remoteOutputPath(outdir, pfiles[i].getVelteraErrorFile().getPath());
								if (target != null) {
									writeFile(
											pfiles[i].getVelteraErrorFile()
													.getContent(), target);
								}
							}
							if (pfiles[i].getClassFiles() != null) {
								for (j = 0; j < pfiles[i].getClassFiles().length; j++) {
									outdir = list.getOption("-od=");
									if (outdir == null) {
										outdir = parent;
									}
									String target = remoteOutputPath(outdir, pfiles[i].getClassFiles()[j].getPath());
									if (target != null) {
										writeFile(
												pfiles[i].getClassFiles()[j].getContent(),
												target);
									}
								}
							}
						}
					}
					
				}				
			}
		}

		return outfiles;
	}

	/**
	 * @return Returns the repository.
	 */
	@Override
	public Repository getRepository() {
		if (getEnvironmentDivision() != null) {
			if (getEnvironmentDivision().getConfigurationSection() != null) {
				return getEnvironmentDivision().getConfigurationSection().repository;
			}
		}
		return null;
	}
	@Override
	public DataDivision getDataDivision() {
		return data;
	}
	
	public static InvokeNotifier getInvokeNotifier() {
		return invokeNotifier;
	}
	public static void setInvokeNotifier(InvokeNotifier invokeNotifier) {
		Pcc.invokeNotifier = invokeNotifier;
	}

	public static VerbNotifier getVerbNotifier() {
		return verbNotifier;
	}
	
	public static void setVerbNotifier(VerbNotifier verbNotifier) {
		Pcc.verbNotifier = verbNotifier;
	}
	

	public static Pcc analyze(String filename, OptionList opts, Class errclass, Reader reader) {
		return analyze(filename, opts, errclass, reader, null);
	}
	
	public static Pcc analyze(String filename, OptionList opts, Class errclass, Reader reader, 
			FileFinder fileFinder) {
		Pcc pcc = run(filename, null, opts, null, errclass, reader, false, fileFinder);
		return pcc;
	}
	
	public static Pcc analyze(String filename, OptionList opts, Errors errors, Reader reader, 
			FileFinder fileFinder, PreProcessorReaderProvider preProcessorReaderProvider) {
		Pcc pcc = null;
		try {
			// Errors ending the compile still yield the partially built Pcc carried by the
			// exception.
			pcc = run(filename, (String) null, opts, (String) null, errors, reader, false, fileFinder,preProcessorReaderProvider);
		} catch (ErrorInCompilationException e) {
			pcc = e.pcc;
		}
		return pcc;
	}

	public static Pcc run(String filename, String destdir, OptionList opts,
			String link_file, Class errclass) {
		return run(filename, destdir, opts, link_file, errclass, null, true);
	}

	/**
	 * Run compilation
	 * @param filename the file to compile
	 * @param destdir the destination directory
	 * @param opts the compilation options
	 * @param link_file if not <code>null</code>, the value of the
	 * .compiler.javac property during this run
	 * @param errclass Errors class, if <code>null</code> standard Errors
	 * class will be used
	 * @param reader the reader instance to read data from
	 * @param reportErrorsIfRemoteCompilation passed on to the compilation run
	 * @return instance of Pcc
	 */
	public static Pcc run(String filename, String destdir, OptionList opts,
			String link_file, Class errclass, Reader reader, boolean reportErrorsIfRemoteCompilation) {
		return run(filename, destdir,opts, link_file, errclass, reader, reportErrorsIfRemoteCompilation, null);
	}
	
	public static Pcc run(String filename, String destdir, OptionList opts, 
			String link_file, Class errclass, Reader reader, boolean reportErrorsIfRemoteCompilation, 
			FileFinder fileFinder) {
		Errors errors;
		if (errclass != null) {
		    try {
			    // Falls back to the standard Errors class if errclass cannot be instantiated.
			    errors = (Errors) errclass.newInstance();
		    } catch (Exception e) {
		        errors = new Errors(opts.getOption("-xmsgfmt="));
		    }
		} else {
			errors = new Errors(opts.getOption("-xmsgfmt="));
		}
		Pcc pcc;
		try {
			pcc = run(filename,destdir,opts,link_file,errors,reader,reportErrorsIfRemoteCompilation, fileFinder, null);
		} catch (ErrorInCompilationException e) {
			pcc = e.pcc;
		}
		return pcc;
	}

	public static Pcc run(String filename, String destdir,
			OptionList opts, String link_file, Errors errors, Reader reader,
			boolean reportErrorsIfRemoteCompilation) throws ErrorInCompilationException {
		return run(filename, destdir,opts, link_file, errors, reader,reportErrorsIfRemoteCompilation, null, null);
	}
	
	public static Pcc run(String filename, String destdir,
			OptionList opts, String link_file, Errors errors, Reader reader,
			boolean reportErrorsIfRemoteCompilation, FileFinder fileFinder, PreProcessorReaderProvider preProcessorReaderProvider) 
		throws ErrorInCompilationException {
		boolean changedDotCompilerDotJavac = false;
		String old_compiler_value = null;
		// The .compiler.javac override lasts only for this run. The finally block restores the old
		// value, or unsets it if there was none, even when compilation throws.
		if (link_file != null) {
			String old_thread_name = Config.tagCurrentThread();
			old_compiler_value = Config.getValue(".compiler.javac", (String)null);
			Config.setValue(".compiler.javac", link_file);
			changedDotCompilerDotJavac = true;
			// Restores the thread name that tagCurrentThread returned.
			Thread.currentThread().setName(old_thread_name);
		}
		Pcc pcc = null;
		try {
			Phases phases = PhasesFactory.create(opts);
			pcc = run(filename, destdir, opts, phases, errors, reader, reportErrorsIfRemoteCompilation, fileFinder, preProcessorReaderProvider, null,false,false);
		} finally {
			if (changedDotCompilerDotJavac) {
				// reset the old value
				String old_thread_name = Config.tagCurrentThread();
				if (old_compiler_value != null) {
					Config.setValue(".compiler.javac", old_compiler_value);
				} else {
					Config.unsetProperty(".compiler.javac");
				}
				Thread.currentThread().setName(old_thread_name);
			}
		}
		return pcc;
	}

	

	/**
	 * Reset the class counters for the parser.
	 */
	public static final void resetAllCounters() {
		Accept.resetCounters();
		Block.resetCounters();
		NextSentenceBlock.resetCounters();
		Paragraph.resetCounters();
		Perform.resetCounters();
		ReportVariable.resetCounters();
		VariableDeclaration.resetCounters();
		Verb.resetCounters();
		
		Declare.resetCounters();
		
		// Clears the caches and resets the separators so the next compilation in this JVM starts
		// from fresh static state.
		eisCheck = null;
		MyClass.myclassCache.clear();
		
		srcDirMain = null;
		easyLinkStubs = new HashMap<>();
		hyphenRepl = '-';
		identifierSep = '$';
	}

	String[] getOutddProperty() {
		return getOutddProperty(false);
	}
	
	String[] getOutddProperty(boolean explain_alert) {
		// Format is "name [size [L|R]]". For example, "OUT 80 R" gives {"\"OUT\"", "80", "false"},
		// and NOOUTDD or an unset property gives {null, "0", "true"}.
		String outDDProp = Config.getValue(".compiler.outdd", "NOOUTDD"); 
		String outDDName = null;		
		int size = 0;
		boolean left = true;
		String[] toks = outDDProp.split("\\s+");		
		String errMess = null;
		if (toks.length > 0 && !"NOOUTDD".equalsIgnoreCase(toks[0])) {
			outDDName = "\"" + Pcc.escapeString(toks[0].trim()) + "\"";
			if (toks.length > 1) {
				String ssize = toks[1].trim();
				try {
				    // A non-numeric size becomes -1 and raises alert 242 only when explain_alert
				    // is set.
				    size = Integer.parseInt(ssize);
				} catch (NumberFormatException nfe) {
				    size = -1;
				}
				if (explain_alert && size < 0) {
				    errMess = "Size is " + ssize;
				}
			}
			if (toks.length > 2) {
				String align = toks[2].trim().toUpperCase();
				if (explain_alert && !"L".equals(align) && !"R".equals(align)) {
				    if (errMess != null) {
				        errMess += ", Format is " + align;
				    } else {
				        errMess = "Format is " + align;
				    }
				}
				// Any alignment other than R, including an invalid one, means left.
				left = "R".equalsIgnoreCase(align) ? false : true;
			}
			if (errMess != null) {
			    error.print(242, 2, 1, 1, errMess, null, null);
			}
		}
		return new String[] { outDDName, Integer.toString(size), Boolean.toString(left) };
	}
	
	static String getInddProperty() {
		String inDDProp = Config.getValue(".compiler.indd", "NOINDD"); 
		String inDDName = null;		
		// Returns null when unset or NOINDD, compared case-insensitively.
		if (!"NOINDD".equalsIgnoreCase(inDDProp)) {
			inDDName = "\"" + Pcc.escapeString(inDDProp.trim()) + "\"";
		}
		return inDDName;
	}

	static String getEasyLinkageFileName(String filename) {
		return getEasyLinkageFileName(filename, true, "");
	}

	static String getEasyLinkageFileName(String filename, boolean addPrefix, TokenManager tm) {
		// The outdir is without File.separator at the end 
		String out_dir = "";
		// Uses the directory of the token manager's file, without a trailing separator, e.g.
		// "src/prog.cbl" gives "src". A name without a separator gives "".
		if (tm != null) {
			if (tm.getFileName().contains(File.separator))
				out_dir = tm.getFileName().substring(0,tm.getFileName().lastIndexOf(File.separator));
		}
		return getEasyLinkageFileName(filename, addPrefix, out_dir);
	}
	
	static String getEasyLinkageFileName(String filename, boolean addPrefix, String out_dir) {
		// Returns null when easy linkage is off.
		if (Config.getBooleanValue(".compiler.easylinkage", false)) {
			File f = new File(loadOutDir("easylinkage", out_dir, true) + File.separator + filename);
			String fn = "";
			if (addPrefix) {
				fn = Config.getValue(".compiler.easylinkage.prefix", "link").trim();
			}
			// The prefix (default "link") goes before the file name, e.g. "X.java" becomes
			// "<dir>/linkX.java".
			return f.getParent() != null ? (f.getParent() + File.separator + fn + f.getName()) : fn + filename;
		} else {
			return null;
		}
	}

	boolean isEasyLinkageActivated() {
		// Needs a first program with a data division. Mode 1, 3 or a true boolean enables it, and
		// mode 2 always disables it.
		if (!thePrograms.isEmpty() && 
				thePrograms.elementAt(0).getDataDivision() != null && 
				(Config.getIntValue(".compiler.easylinkage", 0)==1 
						|| Config.getBooleanValue(".compiler.easylinkage", false)
						|| Config.getIntValue(".compiler.easylinkage", 0)==3) &&
				Config.getIntValue(".compiler.easylinkage", 0)!=2) {
			return true;
		} else {
			return false;
		}
	}

	boolean isEasyLinkageStubActivated() {
		// Stubs are produced only for modes 2 and 3.
		if (!thePrograms.isEmpty() && 
				thePrograms.elementAt(0).getDataDivision() != null && 
				(Config.getIntValue(".compiler.easylinkage", 0)==2
						|| Config.getIntValue(".compiler.easylinkage", 0)==3)) {
			return true;
		} else {
			return false;
		}
	}

	boolean isEasyCallStub() {
		if (Config.getIntValue(".compiler.easylinkage", 0)==2
				|| Config.getIntValue(".compiler.easylinkage", 0)==3) {
			return true;
		} else {
			return false;
		}
	}
}
