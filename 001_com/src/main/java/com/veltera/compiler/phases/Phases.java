/*
 * Declares two steps over a Pcc: source generation, which may throw, and binary generation, which
 * returns an int.
 */
package com.veltera.compiler.phases;

import com.veltera.compiler.GeneralErrorException;
import com.veltera.compiler.Pcc;

public interface Phases {

	void generateSourceCode(Pcc pcc)
		throws GeneralErrorException;

	int generateBinaryCode(Pcc pcc);

}
