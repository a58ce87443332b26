/*
 * Compiles one COBOL program, which may be contained in another, and writes it out as a Java
 * class. start parses an optional header, the data division, an optional screen section, the
 * procedure division and whatever follows (END PROGRAM or the next program header). It then runs
 * checks and, when asked to, names the class and calls the generation phases, which come back to
 * doCode. doCode writes into progFile: either a .java or .sqlj file, or, for a contained program,
 * an in-memory buffer that the enclosing program splices into its own class. Class name, program
 * name, finalize code, lines and paragraphs are shared with the parent Pcc or the outermost
 * program, chosen through isNested and the enclosing-program link.
 */
package com.veltera.compiler;

import com.veltera.rts.Config;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * A Pcc for one program. The parent Pcc holds the options, the list of programs and the shared
 * class name, and it receives this program's MS and capitalize flags.
 */
public class CobolProgram extends Pcc {
	IdentificationDivision identification;
	EnvironmentDivision environment;
	java.io.PrintWriter progFile;                   // Il file che contiene i sorgenti java
	/**
	 * Filled only by doCode for a contained program; the enclosing program prints this buffer
	 * inside its own class body and then sets it to null.
	 */
	java.io.StringWriter progSW;                    // per i nested (il nested e' in memoria)
	private Use atProgramStart; 					// use al program-start
	private Use atProgramEnd; 						// use al program-end
	/**
	 * Its final value is the length of the $onCounters$ array that writeHeader emits, or no array
	 * at all when it stays 0.
	 */
	int onCount;							// Per il numero di istruzioni ON ...
	boolean foundEndProgram;						// Indica se la end-program e' stata letta
	boolean foundProgramId;							// Indica se la program-id e' stata letta
	private CobolProgram enclosingProgram; 				// Per i nested, se esiste, e' il program nel quale il pgm e' annidato
	/**
	 * Name of the generated field holding the last split inner class instance; the outer class
	 * forwards call, perform and the other entry methods to it.
	 */
	public static final String PROGRAM_FIELD_NAME = "$$theProgram$$";
	/**
	 * Put in front of a class name whose first character can't start a Java identifier, so 1PROG
	 * becomes $1PROG.
	 */
	public static final char NUM_PREFIX = '$';

	/**
	 * Reads -jjms from the parent and writes both optionMS and capitalizeNames back into it, so
	 * code reading the parent later sees the same values as this program.
	 */
	public CobolProgram(Pcc parent, IdentificationDivision identification, EnvironmentDivision environment) {
		super (parent);
		optionMS = parent.getOption("-jjms") != null;
		// Capitalizing is only ever on under -jjms; there the setting defaults to true when not
		// configured.
		capitalizeNames = optionMS && Config.getBooleanValue("veltera.compiler.jjms.capitalize_names", true);
		parent.capitalizeNames = capitalizeNames;
		parent.optionMS = optionMS;
		this.parent = parent;
		this.identification = identification;
		this.environment = environment;

		// The fixed variables are created first, then each is loaded through loadVariable, which
		// also refreshes the parent's object-reference flag.
		createFixedVars (true, this);

		//carico le variabili in thePCC
		for(VariableDeclaration tmpVar=fixedVars.getFirst();tmpVar!=null;tmpVar=fixedVars.getNext()) {
			loadVariable (tmpVar);
		}
	}

	/** Lo stato interno del compilatore.
	 * @return ll numero del prossimo statement ON 
	 * L'utente non dovrebbe mai avervi accesso*/
	int addOnStatement () { return ++onCount;}
	
	@Override
	boolean getSplitFlag () {
		return (enclosingProgram == null) && !isFunction() && parent.getSplitFlag();
	}

	/**
     * This method starts parsing the cobol program.
     *
     *@returns true if the compilation process complete without erors.
     */
	@Override
	boolean start() {
		// Parses and then generates code in the same call.
		return start(true);
	}

	@Override
	/*package*/ boolean start(boolean generateFlag) {
		tm.pushCurrentPcc (this);
		try {
			return _start(generateFlag);
		} finally {
			tm.popCurrentPcc();
		}
	}
		
	/**
	 * Returns false on any fatal error. Errors inside one division are caught locally, recorded in
	 * result and followed by skipping ahead to a known token, so the next division can still be
	 * parsed.
	 */
	private boolean _start(boolean generateFlag) {
		Token t;
		boolean result = true;
		try {
			try {
			     // Optional three-token header. 388 must be followed by 412, or
			     // UnexpectedTokenException is thrown. If the third token is not 10006, only error
			     // 188 at severity 3 is printed and that token is pushed back. DataDivision
			     // receives whatever token t holds last.
			     if ((t = tm.getToken()).getToknum() == 388) {
			     	if ((t = tm.getToken()).getToknum() != 412) 
			     		throw new UnexpectedTokenException(t, error);
			     	if (tm.getToken().getToknum() != 10006) {
			     		error.print(188, 3, t, "'.'");
			     		tm.ungetToken();				    			
			     	}    				
			     } else tm.ungetToken();	//Cosi` si forza la ricerca della data-division e della procedure-division
			     data = new DataDivision (this, tm, error, t);
			}
			catch (GeneralErrorException errex) {
			     // On a data-division error, parsing skips to token 653 or 707, the two tokens the
			     // code below looks for next.
			     result = false;
			        tm.skipTill (new int[] { 653, 707 } );
			}

			checkPost();
			
			if (environment != null) environment.check (this);   // viene *sempre* analizzato
			if (data != null) data.check ();

			// Token 707 starts the screen-section scan, after which loadVariablesScreenSec loads
			// the scanned items and computes their offsets. Any other token is pushed back. A
			// screen error skips to 653 and marks the result false.
			if ((t = tm.getToken()).getToknum() == 707) {
				if (data != null) {
				    try {
				        data.scanScreenSection (t);	//Analizza dal SCREEN in poi
						loadVariablesScreenSec ();	//Aggiunge alle variabili le variabili della screen section
				    }
				    catch (GeneralErrorException errex) {
				        result = false;
				        tm.skipTill (new int[] { 653 } );
				    }
				}
			} else
		     	tm.ungetToken();
			 
			// Under MS, constant variables are disabled in the preprocessor from here on, before
			// the procedure division is read.
			if (optionMS)
				tm.pp.disableConstVars();
						
			try {
				// If 653 is not next, the error is recorded, tokens are skipped up to 653 and that
				// token is read, so t still holds it when ProcedureDivision is built.
				if ((t = tm.getToken()).getToknum() != 653) {
					throw new ExpectedFoundException(t, error, "PROCEDURE");
				}
			}
			catch (GeneralErrorException errex) {
			    result = false;
			    tm.skipTill (new int[] { 653 } );
			    t = tm.getToken();
			}
			
			try {
				// When no contained programs exist, any severity-4 error counted so far makes the
				// compiler ignore further errors from here on.
				if (!parent.hasNested() && error.getErrorCount(4) > 0) 
					error.ignoreFurtherErrors();
				procedure = new ProcedureDivision (this, tm, error, t);
				// Varargs items of the linkage section are checked only once the procedure
				// division has been built, and only when a linkage section exists.
				if (data != null && data.linkSec != null) data.linkSec.checkVarargsItems();
			} 
			catch (GeneralErrorException errex) {
				result = false;
			}
			// END PROGRAM [name] [.] closes this program; a header right after it starts a program
			// contained in this one. Pcc reads the flags to place the programs that follow.
			try {
				t = tm.getToken();
				// After 424 and 655, an optional name token (10009 or 10001) and an optional 10006
				// are consumed, and each is pushed back when it is something else. 424 not
				// followed by 655 pushes both tokens back.
				if (t.getToknum() == 424) {
					if (tm.getToken().getToknum() == 655) {
						foundEndProgram = true;
						t = tm.getToken();
						if (t.getToknum() != 10009 && t.getToknum() != 10001)
							tm.ungetToken();
						if (tm.getToken().getToknum() != 10006)
							tm.ungetToken();
					} else {
						tm.ungetToken();
						tm.ungetToken();
					}
				} else {
					// Any other token is only inspected: 502, 523, 524 or 656 sets foundProgramId,
					// and the token is pushed back for the next program's parse.
					foundProgramId = t.getToknum() == 502 || t.getToknum() == 523
							|| t.getToknum() == 524 || t.getToknum() == 656;
					tm.ungetToken();
				}
			} catch (EndOfProgramException eop) {
				// the source ends with this program
			}
   	       	checkUsed();
		}
		catch (EndOfProgramException eopex) {
			// Running out of source before the trailing check is fatal: error 12 at severity 4
			// with the current line and file, then the end message, then false.
			error.print (12, 4, tm.getLineNumber(), 0, null, null, tm.getFileName());
			error.printEndMessage();
			return false;
		}
		catch (GeneralErrorException Ex) {
			return false;
		}
		
		try {
			// Both flags are set whenever parsing got this far; doCheck then runs only with a
			// procedure division, and an error there marks the result false.
			serviceBridgeActivated = isServiceBridgeActivated();
			easydbActivated = isEasyDBActivated();
			if (procedure != null)
				doCheck();
		} catch (GeneralErrorException gee) {
			result = false;
		}
		
		// setClassName runs first because generateCode takes the name from getClassName(). When
		// generating, the result becomes that of generateCode and setClassName together, and
		// generateCode itself consults the error state through printEndMessage.
		if (generateFlag) {
			boolean hasClassName = setClassName();
			result = generateCode() && hasClassName;
		}
		return result;		
	}

	/**
	 * Returns false only when checkClassName throws. A function keeps its identification class
	 * name and only warns with error 42 if normalizing changes it: MY-FUNC becomes MY_FUNC, which
	 * no longer matches even ignoring case. A program starts from outName, turns '-' into '_',
	 * uppercases with Locale.US and warns 42 when that differs from the program name. A name such
	 * as 1-PAY becomes 1_PAY and then $1_PAY.
	 */
	boolean setClassName() {
		if (isFunction()) {
			setClassName(identification.getClassName());
			if (!getClassName().replace('-', '_').toUpperCase(Locale.US).equalsIgnoreCase(identification.getClassName()))
				error.print(42,2,identification.getProgramId(),identification.getClassName());
			return true;
		}
		//Recuperiamo il nome della classe
		try {
			setClassName(outName);
			//Mi assicuro che java possa usarlo come nome di classe
			String _name = getClassName().replace('-', '_').toUpperCase(Locale.US);
			if (identification!=null && identification.getProgramId() != null &&
				!_name.equalsIgnoreCase(identification.getProgramName()))
				//Nome cambiato
				error.print(42,2,identification.getProgramId(),identification.getProgramName());
		
			if (!Character.isJavaIdentifierStart(_name.charAt(0))) {
				//Lo modifichiamo per funzionare
				_name = NUM_PREFIX + _name;
			}
			// Set both before and after checkClassName, so the check sees the final name and the
			// stored name ends as _name. For the first top-level program each call also sets the
			// parent's class name.
			setClassName(_name);
			checkClassName(_name);	//forza il controllo dei nomi
			setClassName(_name);
			return true;
		} 
		catch (GeneralErrorException gee) {
			return false;
		}
	}	
	
	@Override
	boolean isFunction () {
		return (identification != null && identification.isFunction());
	}

	boolean generateCode() {
		// The no-argument and boolean forms both reuse the current class name. doCode calls
		// generateCode(true) for each contained program.
		return generateCode(getClassName(), false);
	}
	boolean generateCode(boolean overwrite) {
		return generateCode(getClassName(), overwrite);
	}
	boolean generateCode(String className, boolean overwrite) {
		// Generation runs when overwrite is set or printEndMessage returns false. A
		// GeneralErrorException from the phases is swallowed and reported as false.
		setClassName(className);
		if (overwrite || !error.printEndMessage()) {
			try {
				getPhases().generateSourceCode (this);
				return true;
			} catch (GeneralErrorException gee) {}
		}
		return false;
	}
	
	/**
	 * Same normalization as setClassName, without warnings or name checks: outName 9-ABC gives
	 * $9_ABC. outName must be non-empty, since its first character is read.
	 */
	protected String getCobolProgramName () {
		//Recuperiamo il nome della classe
		String _name = outName;
		_name = _name.replace ('-', '_').toUpperCase(Locale.US);
		
		if (!Character.isJavaIdentifierStart(_name.charAt (0))) {
			//Modifichiamolo per farlo funzionare
			_name = NUM_PREFIX + _name;
		}
		return _name;
	}	

	/** 
	     * Mantiene la lista di tutte le variabili globali 
	     * @param var <code>VariableDeclaration</code> della variabile da aggiungere.
	     */
 	@Override
	public void loadProgVariable (VariableDeclaration var) {
		// Routed through loadVariable, so the parent's object-reference flag stays in step here
		// too.
		loadVariable(var);
	}

 	/** 
	     * Mantiene la lista di tutte le variabili globali  e
	     * notifica alla classe padre l'esistenza di riferimenti
	     * ad oggetti.
	     * @param var <code>VariableDeclaration</code> della variabile da aggiungere.
	     */
	@Override
	public void loadVariable (VariableDeclaration var) {
		super.loadVariable(var);
		// After each load the parent's flag is overwritten with this program's current value, not
		// combined with what the parent had.
		if(parent != null) {
			parent.setHasObjectReferences(hasObjectReferences());
		}
	}
	/*
    * Mantiene la lista di tutte le variabili globali dichiarate nella
     * screen section.
    */
	protected void loadVariablesScreenSec () throws GeneralErrorException {
		// Does nothing without a data division or screen section. Each screen item is loaded
		// first, then its offset is computed from 0.
		if(data != null && data.screenSec != null) {
			VariableDeclaration tmpVar = data.screenSec.vars.getFirst();

			while(tmpVar!=null) {
				loadVariable(tmpVar);
				tmpVar.calcOffset(this, 0);
				tmpVar = data.screenSec.vars.getNext();
			}
		}
	}
	
	/**
	 * Da le select
	 * @return <code>SelectList</code> Lista di select.
	 */
	@Override
    public SelectList getSelectList () {
		// Null when the program has no environment division.
		return environment != null ? environment.getSelects () : null;
	}

	/**
	 * Restituisce la select relativa al file il cui nome e' passato nel parametro
	 * @param name <code>String</code> Nome del file.
	 * @return <code>Select</code> Relativa al file. Se non esiste la rende NULL.
	 */
	@Override
    public Select getSelect (String name) {
		// The file name is compared with equals, so case-sensitively, against each SELECT's
		// file-name word, and the first match wins.
		Select select = null;
		if (environment != null) {
			SelectList list = environment.getSelects ();
			if (list != null) {
				select = list.getFirst();
				while(select != null && !name.equals (select.fileName.getWord())) {
					select = list.getNext ();
				}
			}
		}
		// a GLOBAL file of an enclosing program is a contained program's own
		if (select == null && enclosingProgram != null && (select = enclosingProgram.getSelect (name)) != null
				&& (select.getFD () == null || !select.getFD ().isGlobal ()))
			select = null;
		return select;
	}

	@Override
	public FileDescriptor getFdByRecord (VariableDeclaration rec) {
		// Climbs the enclosing chain like getSelect, keeping an outer FD only when it is GLOBAL.
		FileDescriptor fd = super.getFdByRecord (rec);
		if (fd == null && enclosingProgram != null && (fd = enclosingProgram.getFdByRecord (rec)) != null
				&& !fd.isGlobal ())
			fd = null;
		return fd;
	}

	/**
	 * Restituisce la select del file con clausola LINAGE.
	 * Se ci sono piu' select con LINAGE mette un fatal.
	 * @param name <code>Token</code> Nome del file.
	 * @param error <code>Errors</code> Lo stato attuale dal ProcedureDivision sarebbe meglio...
	 * @return <code>Select</code> Relativa al file. Se non esiste la rende null e errore fatale se piu' di una.
	 */
	@Override
    public Select getLinageSelect (Token name, Errors error) throws GeneralErrorException {
		// Scans every SELECT. The first with LINAGE is kept and a second raises error 36 at
		// severity 4, reported on the given token. Returns null when none has LINAGE or there is
		// no environment division.
		Select select = null;
		if (environment != null) {
			SelectList list = environment.getSelects ();
			if (list != null) {
				Select aSelect = list.getFirst();
				while(aSelect != null) {
					if (aSelect.hasLinage ()) {
						if (select != null)
							throw new GeneralErrorException(36, 4, name, name.getWord(), error);
						select = aSelect;
					}
					aSelect = list.getNext ();
				}
			}
		}
		return select;
	}
	
	/**
	 * Restituisce gli alfabeti dichiarati negli SPECIAL-NAMES.
	 * @return <code>Alphabets[]</code> Gli alfabeti. Se non esistono rende null.
	 */
	@Override
    public Alphabet[] getAlphabets () {
 		EnvironmentDivision ed = null;
 		ConfigurationSection cs = null;
 		SpecialNames sn = null;
 
 		// Null unless environment division, configuration section and SPECIAL-NAMES all exist.
 		// writeLiterals emits two fields for each alphabet returned here.
 		if((ed = getEnvironmentDivision()) != null &&
 			(cs = ed.getConfigurationSection()) != null &&
 			(sn = cs.getSpecialNames()) != null) 
 			return sn.getAlphabets ();
		else
			return null;
	}

	/**
	 * Restituisce l'alfabeto dichiarato negli SPECIAL-NAMES con il nome dato.
	 * @param name <code>Token</code> Il simbolo.
	 * @return <code>Alphabet</code> L'alfabeto. Se non esiste rende null.
	 */
	@Override
    public Alphabet getAlphabet (Token name) {
 		EnvironmentDivision ed = null;
 		ConfigurationSection cs = null;
 		SpecialNames sn = null;
 
 		// Same null chain as getAlphabets, then the symbol is looked up in SPECIAL-NAMES.
 		if((ed = getEnvironmentDivision()) != null &&
 			(cs = ed.getConfigurationSection()) != null &&
 			(sn = cs.getSpecialNames()) != null) 
 			return sn.getAlphabet (name);
		return null;
	}
	
	/**
	 * Restituisce l' alfabeto associato con la program collating sequence.
	 * @return l'alfabeto
	 */
	@Override
    public Alphabet getProgramCollatingSeq () {
 		EnvironmentDivision ed = null;
 		ConfigurationSection cs = null;
 		if((ed = getEnvironmentDivision()) != null &&
 			(cs = ed.getConfigurationSection()) != null) {
 			// Needs both a program collating sequence token in the configuration section and
 			// SPECIAL-NAMES to resolve that token as an alphabet; otherwise the result is null.
 			Token t = cs.getProgramCollatingSeq();
 			SpecialNames sn;
 			if(t != null && (sn = cs.getSpecialNames()) != null)
 			 	return sn.getAlphabet (t);
 		}
		return null;
	}

	
	/**
	 * Torna la dichiarazione di una variabile (se esiste) associata ad
	 * una classe. Se la variabile non esiste rende null
	 * @param name <code>VariableName</code> Il nome della variabile.
	 * @return <code>VariableDeclaration</code>. Null se non esiste; errore fatale se non e' associata ad una classe.
	 */
	public VariableDeclaration getObjectReference(VariableName name) throws GeneralErrorException {
		// Looked up with getAny(name, true). A missing item returns null, but a found item that
		// isn't an object reference raises error 75 at severity 4.
		VariableDeclaration vd = getAny(name, true);
		if(vd != null && !vd.isObjectReference()) {
			throw new GeneralErrorException(75, 4, name.getNameToken(), name.getNameToken().getWord(), error);
		}
		return vd;
	}

	protected void doCheck() throws GeneralErrorException {
		// getOutddProperty(true) runs first, then the screen section and every block are checked.
		// A missing procedure division raises error 73 at severity 4 only after those checks.
		getOutddProperty (true);
		if(data != null) {
			if (data.screenSec != null)
				data.screenSec.check ();
		}
		
		for(Block block = allBlocks.getFirst(); block != null; block = allBlocks.getNext()) block.check();
		
		if (procedure == null)
			throw new GeneralErrorException(73, 4, 0,0,getClassName(), tm.getFileName(), null, error);
	}	
   	
	/**
	 * Writes the whole class in a fixed order: header, storage classes, data, resources and
	 * literals, environment, alter targets, declarations, procedure, forwarding methods, contained
	 * programs, trailer and constant classes. When split, data and procedure code is spread over a
	 * chain of inner_N classes and the outer class forwards to the last one. progFile is closed at
	 * the end, then SQLJ output is compiled.
	 */
	public final void doCode() throws GeneralErrorException {
		// Under MS each program gets its own SQLCA, marked as declared when some preprocessor file
		// is named SQLCA, ignoring case. Otherwise the parent's SQLCA is shared.
		if(optionMS) {
			boolean found = false;
			Vector<PreProcessor> ppv = getTokenManager().getAllPreProcessors();
			for (PreProcessor pp: ppv) {
				if (new File(pp.getFileName()).getName().equalsIgnoreCase("SQLCA")) {
					found = true;
					break;
				}
			}
			sqlca = new SQLCA(true /* isProgramSQLCA*/, found /* isSqlcaDeclared*/, capitalizeNames);
		} else {
			sqlca = parent.sqlca;
		}
		String outDir = this.outDir;

		// Only the first top-level program waits for activation. If that wait fails with
		// ExceptionInInitializerError, writeClassEEA runs and the wait is retried with 1.
		if (!isNested()) { 
			try {
				Config.waitForActivation (5);
			} catch (ExceptionInInitializerError eiir) {
				writeClassEEA();
				Config.waitForActivation (1);
			}
		}
		// The enclosing program's doCode later prints progSW inside its own class body.
		if (enclosingProgram != null) {		//Se e' un nested program invece di generare un file lo scriviamo in memoria
			progSW = new java.io.StringWriter();
			progFile = new java.io.PrintWriter(progSW);
		} else {
			try {
				// The file name is outDir plus the class name, with a .sqlj extension under -sqlj
				// and .java otherwise. setProgName also passes it to the parent. An IOException
				// becomes error 39 at severity 4.
				if (getOption("-sqlj") != null) {
					setProgName(outDir+getClassName()+".sqlj");			
				} else {
					setProgName(outDir+getClassName()+".java");
				}
				progFile = PreProcessor.newPrintWriter(getProgName());
			} 
			catch (java.io.IOException ioex) {
				throw new GeneralErrorException(39, 4,0,0,getClassName(), tm.getFileName(), ioex, error);
			}
		}
		// The header opens the class declaration, so it must be written before any member.
		writeHeader();

		StringBuffer ptrsInitCode = new StringBuffer(), inittWS = new StringBuffer();
		int finalClassNo = 0;

		boolean doDebug = (getOption("-d") != null);
		boolean doDebugExt = (getOption("-dx") != null);

		boolean prev = tm.declareAllLit;
		// Forced on while the storage classes are written and restored right after them.
		tm.declareAllLit = true;

		boolean isFactory = isFunction();

		// Under MS the storage sections are produced by writeData instead. A function gets the
		// local-storage class but no newLocalStorage methods; writeHeader gives it a stack of
		// these objects instead.
		if (data != null && !optionMS) {
			if (data.lsSec != null) {
				progFile.print(getLocalStorageClassCode("private static ", LOCAL_STORAGE_CLASS_NAME, "LS"));
				if (!isFactory) {
					progFile.println("   public static Object s_newLocalStorage() { return new _my_loc_stg_(); }");
					progFile.println("   public Object newLocalStorage() { return s_newLocalStorage(); }");				
				}
			}

			boolean threadLocalWithFile = (data.fileSec != null && data.fileSec.hasThreadLocal());
			// A function never gets thread-local storage. With THREAD-LOCAL files the class also
			// implements Finalizable, and its myFinalize finalizes each thread-local file's
			// SELECT.
			if (!isFactory && data.hasThreadLocalStorage()) {
				// with THREAD-LOCAL files an inner class: their records and files are its own, the
				// program's items (a RELATIVE KEY) the program's
				progFile.print(threadLocalWithFile ? "   private class _my_thloc_stg_" : "   private static class _my_thloc_stg_");
				if(threadLocalWithFile) {
					progFile.print(" implements com.veltera.rts.Finalizable");					
				}
				progFile.println(" {");
				// constVarCode collects the code printed inside the storage class constructor;
				// localVarCode collects the member code printed after it.
				StringBuffer constVarCode = new StringBuffer();
				StringBuffer localVarCode = new StringBuffer();
				progFile.print(data.getCode(constVarCode, localVarCode, "TLS"));			    	
				if (threadLocalWithFile) {
					FileDescriptorList fdl = data.fileSec.getFileDescriptorList();
					for (FileDescriptor fd = fdl.getFirst(); fd != null; fd = fdl.getNext())
						if (fd.threadLocal) {
							progFile.print(fd.getCode(localVarCode));
							if (fd.getSelect() != null)
								progFile.print(fd.getSelect().getCode(constVarCode));
						}
				}
				progFile.println("      _my_thloc_stg_() {");
				progFile.print(constVarCode);
				progFile.println("      }");
				progFile.print(localVarCode);
				if(threadLocalWithFile) {
					progFile.println("      @Override");
					progFile.println("      public void myFinalize() {");
					FileDescriptorList fdl = data.fileSec.getFileDescriptorList();
					for (FileDescriptor fd = fdl.getFirst(); fd != null; fd = fdl.getNext()) {
						if (fd.threadLocal && fd.getSelect() != null) {
							progFile.println("         " + fd.getSelect().getBaseName() + ".finalize();");
						}
					}
					progFile.println("      }");
				}
				progFile.println("   }");
				progFile.println("   public static String s_threadLocalStorageName() { return " + getClassName() + ".class.getName(); }");
				progFile.println("   public Object newThreadLocalStorage() { return new _my_thloc_stg_(); }");
				progFile.print  ("   public static Object s_newThreadLocalStorage() { return new ");
				// With thread-local files the storage class is non-static and needs an enclosing
				// instance, so the static factory creates a new program object to build it.
				if (data != null && data.fileSec != null && data.fileSec.hasThreadLocal())
					progFile.print(getClassName() + "().newThreadLocalStorage()");
				else
					progFile.print("_my_thloc_stg_()");
				progFile.println("; }");
				progFile.println("   public String threadLocalStorageName() { return s_threadLocalStorageName(); }");
			}
		}

		tm.declareAllLit = prev;

		// A split program opens inner_0 here and passes 1 to writeData. The class stays open
		// through the data and environment code and is closed after the bean code.
		if (getSplitFlag()) {
			progFile.print("   public class inner_" + finalClassNo);
			if (doDebug) progFile.print(" implements VelteraDebugger");
			if (doDebugExt) progFile.print(", VelteraDebuggerExtension");
			progFile.println(" {");
			progFile.println("   public inner_" + finalClassNo + "() {}");
			++finalClassNo;
		}

		// Under MS resources come before the data, otherwise after it. Only a top-level program
		// writes resources and literal declarations.
		if (optionMS && enclosingProgram == null)
			writeResources(progFile, false);
			
		// tot is the next inner number after the data chunks. For example, 65000 data lines
		// starting from 1 open inner_1 and inner_2 along the way and inner_3 at the end, giving 4.
		int tot = writeData (ptrsInitCode, inittWS, finalClassNo, doDebug, doDebugExt);

		if (enclosingProgram == null) {
			if (!optionMS)
				writeResources(progFile, false);		
			String constLiteral = tm.declareAllLiterals (false);
			if(constLiteral.length() > 0) {
				progFile.println(constLiteral);
			}
		}

		// Passing null makes writeEnvironment print the environment code straight into progFile.
		writeEnvironment (ptrsInitCode, null);
		
		if (getSplitFlag()) {
			if (getSNEventObject() != null || (getSNEventSource() != null)) {
				writeBeanCode(progFile);
			}
			
			progFile.println("   }");
		}
		
		writeAlterTargets(progFile);

		// When not split, -1 and a null prefix are passed instead of the inner numbering.
		int nextInnerNumber = writeDeclaration (
			progFile, ptrsInitCode, inittWS, isFactory(), getSplitFlag() ? tot : -1, getSplitFlag() ? "inner_" : null
			, doDebug, doDebugExt);

		// Il tot e' il numero di prossimo inner da creare
		tot = writeProcedure (getSplitFlag() ? nextInnerNumber : -1);

		// A positive count means inner classes were written. The outer class holds an instance of
		// inner_(tot-1) and forwards its methods to it; tot 5 gives a field of type inner_4.
		if (tot > 0) {
			progFile.println("   private inner_" + (tot-1) + " " + PROGRAM_FIELD_NAME + " = new inner_" + (tot-1) + "();");
			
			progFile.println("   public Object call (Object[] arg) {");
			progFile.println("      return " + PROGRAM_FIELD_NAME + ".call(arg);");
			progFile.println("   }");
			progFile.println("   public void perform (int begin, int end) {");
			progFile.println("      " + PROGRAM_FIELD_NAME + ".perform(begin, end);");
			progFile.println("   }");
			// The declaratives forwarder exists only when the procedure division has declaratives,
			// and the entry-point methods only when entry points exist.
			if (procedure.dList.getItemNum() > 0) {
                progFile.println("   public void declaratives (int begin, int end) throws GotoException {");
                progFile.println("      " + PROGRAM_FIELD_NAME + ".declaratives(begin, end);");
                progFile.println("   }");
			}
			if (entryPoints.size() > 0) {
				progFile.println("   public Object call (int entrypoint, Object[] arg) {");
				progFile.println("      return " + PROGRAM_FIELD_NAME + ".call(entrypoint, arg);");
				progFile.println("   }");
				progFile.println("   public String[] getEntryPoints() {");
				progFile.println("      return " + PROGRAM_FIELD_NAME + ".getEntryPoints();");
				progFile.println("   }");
			}
			if (getSNEventObject() != null || (getSNEventSource() != null)) {
				progFile.println("   public void setEventObject(EventObject eo) {");
				progFile.println("      " + PROGRAM_FIELD_NAME + ".setEventObject(eo);");
				progFile.println("   }");
				progFile.println("   public EventObject getEventObject() {");
				progFile.println("      return " + PROGRAM_FIELD_NAME + ".getEventObject();");
				progFile.println("   }");
				progFile.println("   public void setEventSource(CobolGUIJavaBean jb) {");
				progFile.println("      " + PROGRAM_FIELD_NAME + ".setEventSource(jb);");
				progFile.println("   }");
				progFile.println("   public CobolGUIJavaBean getEventSource() {");
				progFile.println("      return " + PROGRAM_FIELD_NAME + ".getEventSource();");
				progFile.println("   }");
			}
			
			boolean flagCommon=(getOption("-pt2") != null);
			// -pt0 or -pt2 adds package-private perform and exit overloads taking an id, plus
			// declaratives and dexit ones when there are declaratives.
			if ((getOption("-pt0") != null) || flagCommon) {
				progFile.println("   void perform (int begin,int end,int id) {");
				progFile.println("      " + PROGRAM_FIELD_NAME + ".perform(begin,end,id);");
				progFile.println("   }");
				progFile.println("   void exit (int id) {");
				progFile.println("      " + PROGRAM_FIELD_NAME + ".exit(id);");
				progFile.println("   }");
				if (procedure.dList.getItemNum() > 0) {
                    progFile.println("   void declaratives (int begin,int end,int id) throws GotoException {");
                    progFile.println("      " + PROGRAM_FIELD_NAME + ".declaratives(begin,end,id);");
                    progFile.println("   }");
                    progFile.println("   void dexit (int id) {");
                    progFile.println("      " + PROGRAM_FIELD_NAME + ".dexit(id);");
                    progFile.println("   }");
                }
			}

			if(this instanceof CobolProgram) {
				// Each contained program is generated with overwrite set, so it is written
				// whatever printEndMessage returns. Its buffer is printed here, before this
				// class's trailer, and then released.
				if(!getCobolPrograms().isEmpty()) {
					Iterator<CobolProgram> it = getCobolPrograms().iterator();
					while(it.hasNext()) {
						CobolProgram np = it.next();
						np.generateCode(true);
						progFile.print(np.progSW);
						np.progSW=null;
					}
				}
			}
			
			writeTrailer(progFile);
	
			// When split, the outer class extends <name>_CONST. For a top-level program
			// writeLiterals fills its body and returns the number used by the intermediate class
			// emitted next.
			progFile.print("class " + getClassName()+"_CONST" + " extends " + getClassName()+"_CONST" +"_0");
			if (doDebug) progFile.print(" implements VelteraDebugger");
			if (doDebugExt) progFile.print(", VelteraDebuggerExtension");
			int lastnum = 0;
			if (enclosingProgram == null) {
				progFile.println(" {");
				lastnum = writeLiterals(progFile, false);
				progFile.println("}");
			}
			
			progFile.println("class " + getClassName()+"_CONST" + "_" + lastnum + "{");		//Aggiunta classe intermedia
			// -sddp adds $isDPC$, and -sdcs adds $CurrencySign$ unless isSdcsIgnored; both are
			// read from Factory when the class loads.
			if (options.getOption("-sddp") != null) {
			 	progFile.println("   public static final boolean $isDPC$ = Factory.isDPC();");
			}
			if (options.getOption("-sdcs") != null && !isSdcsIgnored()) {
			 	progFile.println("   public static final char $CurrencySign$ = Factory.getCS();");
			}
			progFile.println ("}");
		} else {
			// Without split inner classes, the contained programs, then the top-level literals,
			// then the trailer follow directly.
			if(this instanceof CobolProgram) {
				if(!getCobolPrograms().isEmpty()) {
					Iterator<CobolProgram> it = getCobolPrograms().iterator();
					while(it.hasNext()) {
						CobolProgram np = it.next();
						np.generateCode(true);
						progFile.print(np.progSW);
						np.progSW=null;
					}
				}
			}
			if (enclosingProgram == null) {
				writeLiterals (progFile, false);
			}
			writeTrailer(progFile);
		}

		progFile.close();		//Notare che non controllo eventuali errori

		// With -sqlj the .sqlj file is compiled, and both it and the .java of the same name are
		// deleted unless isSqljJJ.
		if (getOption("-sqlj") != null) {
			doSqljCompilation();
			if (!isSqljJJ()) {
				(new File(getProgName())).delete();
			 	(new File(getProgName().replace(".sqlj",".java"))).delete();
			}
		}
	}

	@Override
	void getConstants(VariableDeclarationList list) {
		// This program's constants come first, then those of each contained program, recursively
		// through their own contained programs.
		super.getConstants(list);
		for (CobolProgram np : getCobolPrograms()) {
			np.getConstants(list);
		}
	}

	@Override
	protected int writeLiterals(PrintWriter out, boolean numLitOnly) {
		// Alphabets go first, each preceded by its source comment and written as a static int[]
		// and a static byte[] under its unique names. The return value is the superclass's.
		Alphabet[] alphabets = getAlphabets();
		if (alphabets != null) {
			for (int i = 0; i < alphabets.length; i++) {
				out.print(tm.getCommentCode(alphabets[i].getName(), "   "));
				out.print("   static int[] ");
				out.print(alphabets[i].getDeclUnivoqueName());
				out.print(" = ");
				out.print(alphabets[i].getCode());
				out.print(";" + eol);
				out.print("   static byte[] ");
				out.print(alphabets[i].getDeclUnivoqueNameBytes());
				out.print(" = ");
				out.print(alphabets[i].getCodeBytes());
				out.println(";");
			}
		}
		return super.writeLiterals(out, numLitOnly);
	}
	
	/** Ritorna l'oggetto <code>IdentificationDivision</code> associato al corrente programma
	* COBOL. E' utile per ritornare il program-id eccetera. 
	* @return IdentificationDivision
	* */
	public IdentificationDivision getProgramIdentificationDivision () {
		return identification;
	}

	/**
	 * Writes the class declaration, its interfaces and the members before the data: fields,
	 * command-line and main methods for a top-level program, the parent accessor for a contained
	 * one, version code and finalize logic. A contained program gets no header comment or
	 * documentation.
	 */
	private void writeHeader () {
		boolean doDebug = (getOption("-d") != null);		
		if(enclosingProgram == null) { // non metto i commenti per i nested
			commonHeader (progFile);
			progFile.println(identification.getDoc());
		}
		progFile.print(tm.getCommentCode(identification.getProgramId(), ""));
		progFile.println ("public class " + getClassName());
		boolean isFactory = isFunction();
		// When split, the outer class extends the <name>_CONST class that doCode emits at the end.
		if(getSplitFlag()) {
			progFile.print(" extends " + getClassName() + "_CONST");			
		}
		progFile.println();

		// Without MS, or with gen_isclass_methods on, the full class interface is implemented, and
		// the version methods are written later.
		boolean generateVelteraClassMethods = !optionMS || Config.getBooleanValue("veltera.compiler.jjms.gen_isclass_methods", false);
		if (generateVelteraClassMethods) {
			progFile.println(" implements com.veltera.rts.VelteraClass");
		} else {
			progFile.println(" implements com.veltera.rts.VelteraClassJJMS");
		}

		// A function's generic type is its RETURNING item's type name, or NumericVar when there is
		// none.
		if (isFactory) {
			ProcedureDivision pd = getProcedureDivision();
			String returnType;
			if (pd != null && pd.getReturning() != null) {
				returnType = pd.getReturning().getType().getName();
			} else {
				returnType = "NumericVar";
			}
			progFile.println("           ,com.veltera.rts.VelteraFunction<"+returnType+">");
		} else {
			if (entryPoints.size() == 0) {
				progFile.println("           ,com.veltera.rts.VelteraCall");
			} else {
				progFile.println("           ,com.veltera.rts.WithEntryPoints");
			}
			progFile.println("           ,com.veltera.rts.Finalizable");
			// Program type 692 gives the resident interface; otherwise type 533 or option -zi
			// gives the initial one, so resident wins when both would apply.
			if (identification.getProgramType() == 692) {
				progFile.println("           ,com.veltera.rts.IsResident");
			} else if (identification.getProgramType() == 533 ||
				getOption("-zi") != null) {
				progFile.println("           ,com.veltera.rts.IsInitial");
			}
			// Only a contained program is marked nested, and only such a program can also be
			// marked COMMON.
			if(enclosingProgram != null) {
				progFile.println("           ,com.veltera.rts.IsNested");
				if(identification.isCommon()){
					progFile.println("           ,com.veltera.rts.IsCommon");
				}
			}
			if(getSNEventObject() != null || (getSNEventSource() != null)) {
				progFile.println("            ,BeanContainer");
			}
			if (data != null) {
				if (data.lsSec != null) {
					progFile.println("           ,com.veltera.rts.LocalStorageProvider");
				}
				if (data.hasThreadLocalStorage()) {
					progFile.println("           ,com.veltera.rts.ThreadLocalStorageProvider");
				}
			}
        }

		if (doDebug) progFile.println("           , VelteraDebugger");
		if (parent.getOption("-dx") != null) progFile.println("           , VelteraDebuggerExtension");
		progFile.println("{");
		
		// A function is a per-thread singleton: getInstance returns the ThreadLocal's instance,
		// created on first use in each thread.
		if (isFactory) {
			// metodo in singleton
			progFile.println("   private static final ThreadLocal<" + getClassName() + "> $instanceProvider$ = ThreadLocal.withInitial(() -> {");
			progFile.println("      return new " + getClassName() + "();");
			progFile.println("   });");
			progFile.println("   public static " + getClassName() + " getInstance() {");
			progFile.println("      return $instanceProvider$.get();");
			progFile.println("   }");
					
			if(data != null && data.lsSec != null) progFile.println("   private final java.util.Stack<_my_loc_stg_> $my_loc_stk$ = new java.util.Stack<_my_loc_stg_>();");
		}
		boolean generateCommandLineCode = !optionMS || Config.getBooleanValue("veltera.compiler.jjms.gen_cmdline_code", false);
		// Only a top-level program that isn't a function gets gArgs and the SQLJ context and
		// result-set fields. -csdb2 selects the DB2 result set, and -xsqljdb2 adds its row
		// buffers.
		if (enclosingProgram == null && !isFactory) {
			if (generateCommandLineCode) progFile.println("   String[] gArgs;");
			if (getOption("-sqlj") != null && hasSqlj()) {
				progFile.println("   DefaultContext ctx" + getClassName() + "  = null;");
				progFile.println("   Object obj;");
				progFile.println("   RuntimeImpl ri = new RuntimeImpl();");
				progFile.println("   boolean warnings = ri.getProperty(\".esql.warnings\", false);");
				progFile.println("   boolean automaticConnection = ri.getProperty(\".jdbc.auto_connect\", false);");
				progFile.println("   int errorFact = ri.getProperty(\".esql.error.negative\", false) ? -1 : 1;");
			}
			//Aggiunte le variabili per i cursori
			if (getOption("-sqlj") != null && getOption("-csdb2") != null && hasSqlj()) {
			    progFile.println("   DB2ResultSet rs = null;");
			    progFile.println(getSqljResultSetDeclaration());
			    if (getOption("-xsqljdb2") != null && hasSqlj()) {
			        progFile.println("   byte[] rowData;");
			        progFile.println("   int[] rowInfo;");
			        progFile.println("   int rowOffs[];");
			        progFile.println("   byte[] num = new byte[2];");
			        progFile.println("   int len, offs, colSqlType;");
			        progFile.println("   byte[] bytearr;");
			    }
		    }
			else {
				if (getOption("-sqlj") != null && hasSqlj()) {
					progFile.println("   ResultSet rs = null;");
					progFile.println(getSqljResultSetDeclaration());
				}
			}
		}
		if(generateObjectIds) {
			progFile.println("   private final java.util.Vector<CobolVar> $objectIds$ = new java.util.Vector<CobolVar>();");
		}
		
		// One slot per ON statement counted by addOnStatement.
		if(onCount > 0) {
			progFile.println("   int[] $onCounters$ = new int[" + onCount + "];");
		}
		if(procedure != null) {
			if (enclosingProgram == null) {
				if(generateCommandLineCode && !isFactory) {
					progFile.println("   public Object[] _setCommandLineArgs (String args[]) {");
					progFile.println("      Factory.get().gArgs = this.gArgs = args;");
					// With command_line_linkage on, the arguments are joined with single spaces
					// into the group. The length field holds min(2048, length) and the text field
					// the string: arguments A and BC give A BC with length 4. -xms together with
					// -xmsn allocates through getNotOptmzdMem.
					if(Config.getBooleanValue(".compiler.command_line_linkage", false)) {
						String assignString = "getMem";
						if((getOption("-xms") != null) && (getOption("-xmsn") != null)) {
							assignString = "getNotOptmzdMem";
						}
						// 2050 = 2 byte di lunghezza + 2048 di riga di comando
						progFile.println("      " + "PicX grp = Factory.getVarAlphanum(Factory."+assignString+"(2050),0,2050,false,null, null,null,null,false,false);");
						progFile.println("      " + "NumericVar cmdLineLen = Factory.getVarBinary(grp,0,2,false,null, null,null,null,false,4,0,false,false,false,false);");
						progFile.println("      " + "PicX cmdLine = Factory.getVarAlphanum(grp,2,2048,false,null, null,null,null,false,false);");
						progFile.println("      " + "String result = \"\";");
						progFile.println("      " + "if (args != null && args.length > 0)");
						progFile.println("         " + "for (int i = 0; ; ) {");
						progFile.println("            " + "result += args[i];");
						progFile.println("            " + "if (++i < args.length)");
						progFile.println("               " + "result += \" \";");
						progFile.println("            " + "else");
						progFile.println("               " + "break;");
						progFile.println("         " + "}");
						progFile.println("      " + "cmdLineLen.set(Math.min(2048, result.length()));");
						progFile.println("      " + "cmdLine.set(result);");
						progFile.println("      " + "return new Object[] { grp };");
					} else {
						// Otherwise the raw arguments become the linkage only when the procedure
						// division has CHAINING items, else null.
						int size = getProcedureDivision().getChaining().getItemNum();
						progFile.println("      return "+ ((size > 0) ? "args" : "null")+";");
					}
					progFile.println("   }");
				}

				// se l'opzione '-ccmf' e' settata, aggiungo al programma i metodi del bridge
				if(getOption("-ccmf") != null) {
					progFile.print(getCallBridgeMethodsCode());
				}
				EnvironmentDivision ed;
				// Under MS the source comments of the environment division and of its
				// configuration and input-output sections are copied here.
				if (optionMS && (ed = getEnvironmentDivision()) != null) {
					progFile.print(tm.getCommentCode(ed.getFirstToken(), ""));
					ConfigurationSection cs;
					if ((cs = ed.getConfigurationSection()) != null) {
						progFile.print(tm.getCommentCode(cs.getFirstToken(), ""));
					}
					InputOutputSection ios;
					if ((ios = ed.getInputOutputSection()) != null) {
						progFile.print(tm.getCommentCode(ios.getFirstToken(), ""));
					}
				}
				// The generated main loops: a NewRunUnitException replaces the program and
				// arguments and starts over, a StopRunException supplies the exit code, and any
				// other Throwable is logged, shown and gives 255. The version check runs only on
				// the first pass.
				if(!isFactory) {
					progFile.println("   public static void _preload() {");
					
					progFile.println("      Factory.preload();");
					progFile.println("   }");
					
					progFile.println("   public static void main (String args[]) {");
					progFile.println("      Object argv[] = args;");
					progFile.println("      int exitCode = 0;");
					progFile.println("      com.veltera.gui.ScreenUtility.getGuiFactory();");
					progFile.println("      com.veltera.rts.VelteraCall theProgram = new " + getClassName() + "();");
					if(generateCommandLineCode) {
						progFile.println("      Object[] linkage = ((" + getClassName() + ") theProgram)._setCommandLineArgs (args);");
					} else {
						progFile.println("      Factory.get().gArgs = args;");
				 		progFile.println("      Object[] linkage = null;");
				 	}

					// Logging code is generated unless MS is on and gen_log_code is off.
					boolean generateLogCode = !optionMS || Config.getBooleanValue("veltera.compiler.jjms.gen_log_code", false);
					if(generateLogCode) {
						progFile.println("   com.veltera.logger.Logger traceLog = com.veltera.logger.LoggerFactory.get(com.veltera.logger.LoggerFactory.TR_C_STACK);");
					}
					progFile.println("   for (boolean first = true; ; first = false) {");
					progFile.println("      try {");
					progFile.println("         if(first) {");
					progFile.println("            com.veltera.rts.Version.checkVersion ((com.veltera.rts.VelteraClass) theProgram);");
					progFile.println("         }");
					progFile.println("         _preload();");
					progFile.println("         theProgram=Factory.activeCallsPush(theProgram, argv);");
					if(generateLogCode) {
						progFile.println("         if(traceLog != null) {");
						progFile.println("            traceLog.info(\"ENTER PROGRAM '" + getClassName() + "' {\");");
						progFile.println("         }");
					}
					// The SQL trace calls on entry and exit are generated only when the parent's
					// program has EXEC SQL.
					if(parent.getCobolProgram() != null && parent.getCobolProgram().hasExecSql()) {
						progFile.println("         if(Factory.esqlTrace) {");
						progFile.println("            Factory.esqlHandlerStatementTracer.enterProgram(\"" + getClassName() + "\");");
						progFile.println("         }");
					}
					progFile.println("         exitCode = ((CobolVar) theProgram.call(linkage)).toint();");
					progFile.println("      } catch(NewRunUnitException sre) { ");
					progFile.println("         Factory.activeCallsPop();");
					progFile.println("         theProgram = sre.call;");
					progFile.println("         linkage = argv = sre.argv;");
					progFile.println("         continue;");
					progFile.println("      } catch(StopRunException sre) { ");
					progFile.println("         exitCode = sre.getExitCode();");
					progFile.println("      } catch(Throwable ex) { ");
					if(generateLogCode) {
						// log the exception to the stack log file
						progFile.println("         com.veltera.logger.Logger $errLog = com.veltera.logger.LoggerFactory.getCurrLog();");
						progFile.println("         if($errLog != null) {");
						progFile.println("            java.io.StringWriter $sw = new java.io.StringWriter();");
						progFile.println("            java.io.PrintWriter $pw = new java.io.PrintWriter($sw);");
						progFile.println("            ex.printStackTrace($pw);");
						progFile.println("            $errLog.info($sw.toString());");
						progFile.println("         }");
					}
					if (doDebug) progFile.println("         Debugger.unexpectedException(ex);");
					progFile.println("         ErrorBox.show(ex);");
					progFile.println("         exitCode = 255;");
					if(generateLogCode) {
						progFile.println("      } finally {");
						progFile.println("         if(traceLog != null) {");
						progFile.println("            traceLog.info(\"EXIT PROGRAM '" + getClassName() + "' }\");");
						progFile.println("         }");
					}
					if(parent.getCobolProgram() != null && parent.getCobolProgram().hasExecSql()) {
						progFile.println("         if(Factory.esqlTrace) {");
						progFile.println("            Factory.esqlHandlerStatementTracer.exitProgram(\"" + getClassName() + "\");");
						progFile.println("         }");
					}
					progFile.println("      }");
					progFile.println("      Factory.stopRun(exitCode);");
					// With -d the process ends through Debugger.exit instead of System.exit.
					if (doDebug) progFile.println("      Debugger.exit(exitCode);");
					else progFile.println("      System.exit(exitCode);");
					progFile.println("      }");
					progFile.println("   }");
				}
			} else {
				// A contained program's class is printed inside the enclosing one, so Outer.this
				// reaches the enclosing program's instance.
				progFile.println("   public Object getParentObject() {");
				progFile.println("      return " + enclosingProgram.getClassName() + ".this;");
				progFile.println("   }");
			}
			
		    if(generateVelteraClassMethods) {
		    	String s[] = getVersionCode(doDebug);
		    	for (int i = 0; i < s.length; i++) {
		    		progFile.println(s[i]);
		    	}
			}

			// Compile-flag checks, the class UID and SortAbort are written only for a top-level
			// program. The UID also requires a non-function and, under MS, gen_class_uid;
			// SortAbort requires a SORT and -cv.
			if (enclosingProgram == null) { // no per i nested
				compFlagsCheck (progFile);
				if(!isFactory) {
					if (!optionMS || Config.getBooleanValue("veltera.compiler.jjms.gen_class_uid", false))
						writeClassUID (progFile);
				}
				if (getHasSort() && getOption("-cv") != null) {
					progFile.println("/** Added by velteRa compiler. */");
					progFile.println("   private static class SortAbort extends RuntimeException {}");
				}
			}
			if (!isFactory) {
				// The atProgramStart field exists only when a USE AT PROGRAM START was registered.
				if (atProgramStart != null) {
					progFile.println("/** Added by velteRa compiler. */");
					progFile.println("   private boolean atProgramStart = true;");
				}
				progFile.println("/** Added by velteRa compiler. */");
				// atProgramEnd makes the end logic run at most once: the finalize method declared
				// below clears it before running end declaratives and programFinalize.
				progFile.println("   private boolean atProgramEnd = true;");
				
				progFile.println("   private void programFinalize() {");
				// Split programs finalize through the last inner instance; others inline the
				// collected finalize code.
				if (getSplitFlag())
					progFile.println("   " + PROGRAM_FIELD_NAME + ".myFinalize();");
				else
					progFile.println(getFinalizeCode());
				progFile.println("   }");
				
				declareFinalize(progFile, "   ");
				progFile.println ("      if (atProgramEnd) {");
				progFile.println("         atProgramEnd = false;");
				if (atProgramEnd != null) {
					progFile.println ("         try {");
					if (doDebug) progFile.println(ProcedureDivision.getDebugEnterCode(this, tm.getFileName()));
					// USE AT PROGRAM END runs its declaratives from its paragraph to the last
					// paragraph of its section. A GotoException continues with perform from the
					// target paragraph up to the paragraph count, and programFinalize runs in
					// finally either way.
					progFile.println("            declaratives(" + atProgramEnd.parag.getIdNumber()+ "," + atProgramEnd.parag.getLastParagraphInSameSection().getIdNumber() + ");");
					progFile.println("         } catch (GotoException e) {");
					progFile.println("            perform (e.parNum, " + procedure.getParCount() + ");");
					progFile.println("         } finally {");
					progFile.println("            programFinalize ();");
					if (doDebug) progFile.println("      " + ProcedureDivision.getDebugExitCode());
					progFile.println("         }");
				} else {
					progFile.println("         programFinalize();");
				}
				progFile.println ("      }");
				progFile.println ("   }");
			}
		}
		
	} //End writeHeader
	
	/**
	 * With an inittWS buffer the environment code is appended there with a line end; with null, as
	 * doCode passes, it is printed directly.
	 */
	private void writeEnvironment (StringBuffer ptrsInitCode, StringBuffer inittWS) throws GeneralErrorException {
		if (environment != null) {
			if (inittWS != null) {
				inittWS.append (environment.getCode(ptrsInitCode) + eol);
			} else {
				progFile.println (environment.getCode(ptrsInitCode));
			}
		}
	}
	
	/**
	 * Returns the next inner-class number. Under MS, items go to MSVariableGenerator section by
	 * section and the number comes back unchanged. Otherwise fixed variables are printed first,
	 * then the data code, chunked into inner classes when split.
	 */
	private int writeData (StringBuffer ptrsInitCode, StringBuffer inittWS, int finalClassNo, boolean doDebug, boolean doDebugExt) throws GeneralErrorException {
		if (optionMS) {
			MSVariableGenerator generator = new MSVariableGenerator(parent);

			// map links each group item to the list of its children's entries. The key null always
			// maps to the list of the section being built, so addChildren can move items to that
			// section's top level.
			HashMap<VariableDeclaration, Vector<MSVariableGenerator.Vd>> map = new HashMap<VariableDeclaration, Vector<MSVariableGenerator.Vd>>();
			Vector<MSVariableGenerator.Vd> vd = new Vector<MSVariableGenerator.Vd>();
			map.put(null, vd);
			for (VariableDeclaration var = fixedVars.getFirst(); var != null; var = fixedVars.getNext()) {
				addVar(map, vd, var);
			}

			EnvironmentDivision ed;
			ConfigurationSection cs;
			SpecialNames sn;
			if ((ed = parent.getEnvironmentDivision()) != null && 
				(cs = ed.getConfigurationSection()) != null && 
				(sn = cs.getSpecialNames()) != null && sn.hasSwitches()) {
				Switch[] switches = sn.getSwitches();
				// Switch slots 0 to 26 are read, and empty ones are skipped.
				for (int i = 0; i <= 26; i ++) {
					if(switches[i] != null){
						addVar(map, vd, switches[i].var);
					}
				}
			}
			
			if(data != null) {
				FileSection fs = data.getFileSection();
				if (fs != null) {
					FileDescriptorList fdl = fs.getFileDescriptorList();
					FileDescriptor fdi = fdl.getFirst();
					while (fdi != null) {
						// File records go to working storage unless their FD is THREAD-LOCAL;
						// those join the thread-local section instead.
						if (!fdi.threadLocal) {
							addVar(map, vd, fdi.getVirtualParent());
						}
						fdi = fdl.getNext();
					}
				}
				
				WorkingStorageSection ws = data.getWorkingStorageSection();
				if (ws != null) {
					VariableDeclarationList vtmp = ws.getVariableDeclarationList();
					for (VariableDeclaration var = vtmp.getFirst(); var != null; var = vtmp.getNext()) {
						addVar(map, vd, var);
					}
				}
				
				progFile.println(generator.generateVars(MSVariableGenerator.Type.WORKING_STORAGE_SECTION, vd));
				
				LinkageSection ls = data.getLinkageSection();
				if (ls != null) {
					Vector<MSVariableGenerator.Vd> vdTmp = new Vector<MSVariableGenerator.Vd>();
					// Rebinding null before each section makes top-level relocations land in that
					// section's own list.
					map.put(null, vdTmp);
					
					VariableDeclarationList vtmp = ls.getVariableDeclarationList();
					for (VariableDeclaration var = vtmp.getFirst(); var != null; var = vtmp.getNext()) {
						addVar(map, vdTmp, var);
					}
					
					progFile.println(generator.generateVars(MSVariableGenerator.Type.LINKAGE_SECTION, vdTmp));
				}

				LocalStorageSection lss = data.getLocalStorageSection();
				if (lss != null) {
					Vector<MSVariableGenerator.Vd> vdTmp = new Vector<MSVariableGenerator.Vd>();
					map.put(null, vdTmp);
					
					VariableDeclarationList vtmp = lss.getVariableDeclarationList();
					for (VariableDeclaration var = vtmp.getFirst(); var != null; var = vtmp.getNext()) {
						addVar(map, vdTmp, var);
					}
					
					progFile.println(generator.generateVars(MSVariableGenerator.Type.LOCAL_STORAGE_SECTION, vdTmp));
				}

				ThreadLocalStorageSection tlss = data.getThreadLocalStorageSection();
				if (tlss != null) {
					Vector<MSVariableGenerator.Vd> vdTmp = new Vector<MSVariableGenerator.Vd>();
					map.put(null, vdTmp);
					
					// Thread-local file records precede the section's own items; without a file
					// section only the items are added.
					if (fs != null) {
						FileDescriptorList fdl = fs.getFileDescriptorList();
						FileDescriptor fdi = fdl.getFirst();
						while (fdi != null) {
							if (fdi.threadLocal) {
								addVar(map, vdTmp, fdi.getVirtualParent());
							}
							fdi = fdl.getNext();
						}

						VariableDeclarationList vtmp = tlss.getVariableDeclarationList();
						for (VariableDeclaration var = vtmp.getFirst(); var != null; var = vtmp.getNext()) {
							addVar(map, vdTmp, var);
						}
					} else {
						VariableDeclarationList vtmp = tlss.getVariableDeclarationList();
						for (VariableDeclaration var = vtmp.getFirst(); var != null; var = vtmp.getNext()) {
							addVar(map, vdTmp, var);
						}
					}
					
					progFile.println(generator.generateVars(MSVariableGenerator.Type.THREAD_LOCAL_STORAGE_SECTION, vdTmp));
				}
				
				ScreenSection ss = data.getScreenSection();
				// A screen list is generated when the screen section has items or when useScreen
				// is set; in the second case it can be empty.
				if (ss != null && ss.vars.getItemNum() > 0 || useScreen) {
					Vector<MSVariableGenerator.Vd> vdTmp = new Vector<MSVariableGenerator.Vd>();
					map.put(null, vdTmp);
					
					if (ss != null) {
						VariableDeclarationList vtmp = ss.getVariableDeclarationList();
						for (VariableDeclaration var = vtmp.getFirst(); var != null; var = vtmp.getNext()) {
							addVar(map, vdTmp, var);
						}
					}
					
					progFile.println(generator.generateVars(MSVariableGenerator.Type.SCREEN_SECTION, vdTmp));
				}
				
				ReportSection rs = data.getReportSection();
				if (rs != null) {
					progFile.print(rs.getCode(ptrsInitCode));
				}

				// The storage factories pass generator.getOptions() to the section helper, naming
				// the section type as a string.
				if (lss != null) {
					progFile.println("   public static Object s_newLocalStorage() {");
					progFile.println("      return new LocalStorageSection(CobolVarHelper.getSectionHelper(" + 
							"\"" + MSVariableGenerator.Type.LOCAL_STORAGE_SECTION + "\", " + generator.getOptions() + "));");
					progFile.println("   }");
					progFile.println("   public Object newLocalStorage() {");
					progFile.println("      return s_newLocalStorage();");
					progFile.println("   }");
				}

				if (tlss != null) {
					progFile.println("   public static String s_threadLocalStorageName() {");
					progFile.println("      return " + getClassName() + ".class.getName();");
					progFile.println("   }");
					progFile.println("   public Object newThreadLocalStorage() {");
					progFile.println("      return new ThreadLocalStorageSection(CobolVarHelper.getSectionHelper(" + 
						"\"" + MSVariableGenerator.Type.THREAD_LOCAL_STORAGE_SECTION + "\", " + generator.getOptions() + "));");
					progFile.println("   }");
					progFile.println("   public static Object s_newThreadLocalStorage() {");
					progFile.print  ("      return new ");
					// With thread-local files the static factory again goes through a new program
					// instance; otherwise it builds a section with a null helper.
					if (fs != null && fs.hasThreadLocal())
						progFile.print(getClassName() + "().newThreadLocalStorage()");
					else
						progFile.print("ThreadLocalStorageSection(null)");
					progFile.println(";");
					progFile.println("   }");
					progFile.println("   public String threadLocalStorageName() {");
					progFile.println("      return s_threadLocalStorageName();");
					progFile.println("   }");
				}
				// optionMS is off only while getBridgesCode runs and is switched back on right
				// after it.
				optionMS = false;
				data.getBridgesCode();
				optionMS = true;
			} else {
				// Without a data division only fixed variables and switches are generated, as
				// working storage.
				progFile.println(generator.generateVars(MSVariableGenerator.Type.WORKING_STORAGE_SECTION, vd));
			}

			// Classes the generator marks for removal are handed to the parent's phases, which
			// must be StandardPhases for the cast to succeed.
			String[][] a = generator.getClassToBeRemoved().
					toArray(new String[generator.getClassToBeRemoved().size()][]);
			((StandardPhases)parent.getPhases()).getClassToBeRemoved().add(a);
			
			return finalClassNo;
		}
		
		//Scrivo le fixed prima di tutto nel programma
		VariableDeclaration varDecl = fixedVars.getFirst ();
		// Fixed variables come first; each gets the inittWS buffer passed in, which is null on the
		// split path from doCode.
		while (varDecl != null) {
			progFile.println(varDecl.getCode (inittWS));
			varDecl = fixedVars.getNext ();
		}
		
		if (data != null) {
			// The data code is read back line by line, and a new inner class extending the
			// previous one opens after every 30000 lines. The initialization code then goes into
			// one more inner class opened after the loop, which stays open for the caller to
			// close.
			if (getSplitFlag()) {
				StringBuffer ptrSb = new StringBuffer();
				StringBuffer inittWSb = new StringBuffer();
				ptrSb.append(data.getCode (ptrsInitCode, inittWSb,null));
				LineNumberReader lnr = new LineNumberReader(new StringReader(ptrSb.toString()));
				String line = null;
				try {
					line = lnr.readLine();
				} catch (java.io.IOException ioe) {
				}
				int count = 0;
				// ogni 30000 righe si apre una nuova classe inner
				while (line != null) {
					if ((count > 0) && (count % 30000 == 0)) {
						progFile.println("   }");
						progFile.print("   public class inner_" + finalClassNo);
						progFile.print(" extends inner_" + (finalClassNo - 1));
						if (doDebug) progFile.print(" implements VelteraDebugger");
						if (doDebugExt) progFile.print(", VelteraDebuggerExtension");
						progFile.println(" {");
						progFile.println("   public inner_" + finalClassNo + "() {}");
						++finalClassNo;
					}
					progFile.println(line);
					try {
						line = lnr.readLine();
					} catch (java.io.IOException ioe) {
					}
					++count;
				}
				progFile.println("   }");		//Chiudiamo la classe upper
				progFile.print("   public class inner_" + finalClassNo);
				progFile.print(" extends inner_" + (finalClassNo - 1));
				if (doDebug) progFile.print(" implements VelteraDebugger");
				if (doDebugExt) progFile.print(", VelteraDebuggerExtension");
				progFile.println(" {");
			    progFile.println("   public inner_" + finalClassNo + "() {}");
			    ++finalClassNo;
			    progFile.print(inittWSb.toString());
			} else {
				progFile.println(data.getCode(ptrsInitCode, null));
			}
		}
		
		// Each called program token gets a public field holding a new instance of its call class.
		if (calls.size() > 0) {
			Enumeration e = calls.elements();
			Token t;
			while (e.hasMoreElements()) {
				t = (Token) e.nextElement();
				progFile.println ("public   " + Call.getClassName(t) + " " + Call.getObjName(t) + " = new " + Call.getClassName (t) + "();");
			}
        }
		return finalClassNo;
	}
	
	private void addVar(HashMap<VariableDeclaration, Vector<MSVariableGenerator.Vd>> map,
			Vector<MSVariableGenerator.Vd> vd, VariableDeclaration var) {
		// Appends the item's entry to the given list, then builds its subtree.
		MSVariableGenerator.Vd v = new MSVariableGenerator.Vd(var);
		vd.addElement(v);
		addChildren(map, v, var);
	}

	@Override
	public void addLine(StatementDesc sd) {
		// Always adds the line to the main program. 
		CobolProgram p = getEnclosingProgram();
		// In a chain of contained programs the call climbs one enclosing program at a time until
		// the outermost one stores the line.
		if(p != null) {
			p.addLine(sd);
		} else {
			super.addLine(sd);
		}
	}

	@Override
	public void addParagraph(ParagraphDesc pd) {
		// Always adds the paragraph to the main program. 
		CobolProgram p = getEnclosingProgram();
		// Climbs the enclosing chain in the same way as addLine.
		if(p != null) {
			p.addParagraph(pd);
		} else {
			super.addParagraph(pd);
		}
	}

	/**
	 * Builds the entry tree for one item and registers its children's list under the item. Levels
	 * 78 and 66 go to the current section's top list and are not descended into. Levels 1 to 49
	 * and 88 stay under their parent unless the child's name comes from another source file. Then
	 * the child is placed beside the nearest ancestor from that file, or at top level when its
	 * file index is 0. Other levels are skipped.
	 */
	private void addChildren(HashMap<VariableDeclaration, Vector<MSVariableGenerator.Vd>> map, MSVariableGenerator.Vd v, VariableDeclaration var) {
		if (var.children != null) {
			v.children = new Vector<MSVariableGenerator.Vd>();
			map.put(var, v.children);

			VariableDeclaration child = var.children.getFirst();
			while (child != null) {
				if (child.level == 78 || child.level == 66) {
					MSVariableGenerator.Vd vc = new MSVariableGenerator.Vd(child);
					map.get(null).addElement(vc);
				} else if ((child.level >= 1 && child.level <= 49) || child.level == 88) {
					MSVariableGenerator.Vd vc = new MSVariableGenerator.Vd(child);
					int childFile = child.getNameToken().getFileIndex();
					boolean add = true;
					if (childFile != var.getNameToken().getFileIndex()) {
						VariableDeclaration parent = var.getParent();
						while (parent != null) {
							if (parent.getNameToken().getFileIndex() == childFile) {
								// The list under the ancestor's parent is the one holding that
								// ancestor, so the child becomes its sibling; with no grandparent
								// this is the top list.
								map.get(parent.getParent()).addElement(vc);
								add = false;
								break;
							} else {
								parent = parent.getParent();
							}
						}
						if (add && childFile == 0) {
							map.get(null).addElement(vc);
							add = false;
						}
					}
					if (add) {
						v.children.addElement(vc);
						// Reassigned for each child added, so it reflects the last one: a 05 child
						// followed by an 88 child leaves it false.
						v.hasRealChildren = (child.level != 88);
					}
					// Recursion follows the child wherever its entry was placed.
					addChildren(map, vc, child);
				}
				child = var.children.getNext();
			}
		}
	}


	/**
	 * Returns the next inner number from the procedure code, or nestNo unchanged when there is no
	 * procedure division; doCode passes -1 when not split.
	 */
	private int writeProcedure (int nestNo) {
		if (procedure != null) {
			StringBuffer dum = new StringBuffer();
			nestNo = procedure.getCode (dum, nestNo);

			progFile.println(dum);
		}
		
		return nestNo;
	}
	
	@Override
	public void setProgName (String progName) {
		super.setProgName(progName);
		// Only the first top-level program passes its output name up to the parent.
		if (!isNested())
			parent.setProgName(progName);
	}
	
	boolean isNested () {
		 // A program counts as nested when it has an enclosing program or isn't the first in the
		 // parent's list, so a second top-level program counts as nested too.
		 return (enclosingProgram != null || parent.getCobolPrograms().elementAt(0) != this);
	}

	@Override
	protected void setClassName(String className) {
		super.setClassName(className);
		if (!isNested())
			parent.setClassName(className);
	}
	
	@Override
	void addFinalizeCode(String told) {
		// Nested programs keep finalize code in their own list, rendered by getFinalizeCode below;
		// the first top-level program uses the superclass storage.
		if (isNested())
			finalizeCode.add(told);
		else
			super.addFinalizeCode(told);
	}

	@Override
	String getFinalizeCode() {
		if (isNested())
			return getFinalizeCode(finalizeCode);
		else
			return super.getFinalizeCode();
	}

	@Override
	public String getInheritsClass() {
		// A program inherits from nothing; implemented interfaces, class checks and SPECIAL-NAMES
		// classes come from the parent.
		return null;
	}

	@Override
	public String[] getImplementsClass() {
		return parent.getImplementsClass();
	}

	@Override
	public boolean isThisClass(String rep) {
		return parent.isThisClass(rep);
	}

	@Override
	public EnvironmentDivision getEnvironmentDivision() {
		return environment;
	}

	@Override
	public SpecialNamesClass getSpecialNamesClass(String name) {
		return parent.getSpecialNamesClass(name);
	}
	
	boolean setAtProgramStart (Use atProgramStart) {
		// Only the first USE AT PROGRAM START is kept; a second call returns false and leaves the
		// first in place.
		if (this.atProgramStart != null)
			return false;
		this.atProgramStart = atProgramStart;
		return true;
	}

	@Override
	Use getAtProgramStart () { return atProgramStart;}
	@Override
	Use getAtProgramEnd () { return atProgramEnd;}

	boolean setAtProgramEnd(Use atProgramEnd) { 
		// Only the first USE AT PROGRAM END is kept; a second call returns false and leaves the
		// first in place.
		if (this.atProgramEnd != null)
			return false;
		this.atProgramEnd = atProgramEnd;
		return true;
	}

	void setEnclosingProgram (CobolProgram np) {
		// Setting it makes getSplitFlag false, sends doCode's output to memory, routes lines,
		// paragraphs, SELECT and FD lookups outward and adds the nested interface.
		enclosingProgram = np;
	}
	
	@Override
	public CobolProgram getEnclosingProgram () { return enclosingProgram; }
	
	/**
	 * The timestamp is shared with the parent rather than kept per program.
	 */
	@Override
	protected long getTimestamp () { return parent.getTimestamp(); }
}
