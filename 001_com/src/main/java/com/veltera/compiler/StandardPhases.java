package com.veltera.compiler;

import com.veltera.compiler.phases.Phases;
import com.veltera.rts.RuntimeProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The back end of the compiler: each program writes its Java source, and the sources of all the
 * files of a run are recorded to be compiled together into classes at the end
 * (Pcc.generateBinaryCode).
 */
public class StandardPhases implements Phases {

	/** For each source file compiled, what its compilation produced. */
	private final List<Map> compileDatas = new ArrayList<Map>();
	/** Directories and class names whose old classes are removed before javac runs. */
	private final List<String[][]> classToBeRemoved = new ArrayList<String[][]>();

	public StandardPhases(OptionList options) {
	}

	public void generateSourceCode(Pcc pcc) throws GeneralErrorException {
		if (pcc instanceof CobolProgram) {
			((CobolProgram) pcc).doCode();
		} else {
			pcc.doCodeForClass();
		}
	}

	/** Records the Java sources of the program, compiled when every file has been read. */
	public int generateBinaryCode(Pcc pcc) {
		pcc.prepareCompileData(this);
		return 0;
	}

	/** A new record for a source file; the compiler fills in what it produced. */
	public Map putCompileData(String sourceFileName) {
		Map m = new HashMap();
		m.put("sourceFileName", sourceFileName);
		compileDatas.add(m);
		return m;
	}

	public List<Map> getCompileDatas() {
		return compileDatas;
	}

	public List<String[][]> getClassToBeRemoved() {
		return classToBeRemoved;
	}

	/** Prints the name, version and copyright of the product. */
	public static void copyright() {
		System.out.println(RuntimeProperties.getFullVersionNumber() + " (compiler)");
		System.out.println(RuntimeProperties.getProductCopyright());
	}
}
