package com.veltera.compiler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** This class is used to parse the ALTER verb. It allows to change 
 * dynamically the paragraph to which a GO TO is pointing. 
 * The GO TO then jumps to the target held in its variable "alterVarName",
 * which is set by the ALTER.  */
public class Alter extends Verb implements CobolToken, ErrorsNumbers {
	/**
	 * Holds one AlterElement per "name TO name" pair, in source order; code generation emits the
	 * assignments in this same order.
	 */
	private final List alterElements;
	/** Parses a new ALTER statement. <br>
	 * A warning is issued for every ALTER, which is accepted only in a
	 * COBOL program.<br>
	 * Every pair of procedure names (ALTER name TO [PROCEED TO] name)
	 * is collected in a list for the later check and code generation.
	 * @param k the ALTER token
	 * @param p the parent procedure
	 * @param pcc the pcc manager to use
	 * @param tm the token manager to use
	 * @param error the errors manager to use
	 * @throws GeneralErrorException when ALTER is not used in a COBOL program
	 * or when the new target is missing.
	 * @throws EndOfProgramException 
	 */
	public Alter (Token k,Block p,Pcc pcc , TokenManager tm,Errors error)
		throws GeneralErrorException, EndOfProgramException {
		super (k, p, pcc, tm, error);
		if (pc instanceof CobolProgram == false) 
			throw new GeneralErrorException(194, 4, keyWord, null, error);
		error.print(194, 1, k, null);
		alterElements = new ArrayList();
		LabelName pDo; 
		// The loop ends when no further procedure name follows, so an ALTER with no pair at all
		// produces an empty list and generates no assignments.
		while ((pDo = LabelName.get (parent, tm, error, pc)) != null) {
			// optional TO
			if (tm.getToken ().getToknum () != 775) tm.ungetToken ();
			// optional PROCEED [TO]
			if (tm.getToken ().getToknum () == 652) {
				// After PROCEED the TO is optional as well, so a non-TO token is pushed back
				// before the target name is read.
				if (tm.getToken ().getToknum () != 775) tm.ungetToken ();
			}
			else tm.ungetToken ();
			LabelName p0 = LabelName.get (parent, tm, error, pc);
			// A source name without a target is an error, reported with the source name so the
			// message shows which pair is incomplete.
			if (p0 == null)
				throw new GeneralErrorException(144, 4, keyWord, pDo.toString(), error);
			alterElements.add (new AlterElement(pDo, p0));
		}
	}

	/** This function checks all the ALTER elements.<br>
	 * Every altered paragraph must contain only one verb, and that verb
	 * must be a GOTO without DEPENDING. That GOTO is then set to use
	 * a variable target.
	 * @throws GeneralErrorException when an ALTER points to something that
	 * cannot be altered.
	 */
	public void check () throws GeneralErrorException {
		Iterator it = alterElements.iterator();
		while (it.hasNext()){
			AlterElement element = (AlterElement)it.next();			
			LabelName thingToAlter = element.getThingToAlter();
			LabelName newTarget = element.getNewTarget();
			
			thingToAlter.check();
			newTarget.check();
			// Both names are checked first, so the paragraph is resolved before its verbs are
			// inspected.
			VerbList verbList = thingToAlter.getParagraph().getBlock().getVerbs();
			// The altered paragraph must hold exactly one verb; a paragraph with no verbs or with
			// two verbs is rejected with error 315.
			if (verbList.getItemNum() != 1) 
				throw new GeneralErrorException(315, 4, keyWord,
						thingToAlter.getParagraph().getName(), error);			
			Verb firstVerb = verbList.getFirst();
			if (!(firstVerb instanceof Goto))
				throw new GeneralErrorException(315, 4, keyWord,
						thingToAlter.getParagraph().getName(), error);	
			Goto myGoto = (Goto)firstVerb;
			// Stored before the DEPENDING test; getCode reads theGoto, so check must run before
			// getCode or the element has no Goto.
			element.theGoto = myGoto;
			if (myGoto.getDepending() != null)
				throw new GeneralErrorException(315, 4, keyWord,
						thingToAlter.getParagraph().getName(), error);		
			// From here the GOTO jumps through its variable, which the code of this ALTER assigns.
			myGoto.setVariableTarget();
			
		}
	}

	/**Generates the code needed for the ALTER. It translates the ALTER into
	 * an assignment of the "alterVarName" variable of the altered GOTO.
	 * @return the code to be inserted.
	 */
	public String getCode ()	{
		StringBuffer f = new StringBuffer ();
		boolean debug = tm.getOptionList ().getOption ("-d") != null;
		f.append (parent.getIndent ());
		getCodeDebug (f);
	    Iterator it = alterElements.iterator();
        while (it.hasNext()){
            AlterElement element = (AlterElement)it.next();         	
            f.append(eol);
            f.append(parent.getIndent());
            f.append (element.theGoto.getAlterVarName());
            f.append("=");
            // The assignment uses the numeric paragraph id of the new target, not its name.
            f.append(element.newTarget.getParIdNumber());
            f.append(";");
        }
		f.append (eol);
		getCodeDebugEnd (f);
		return f.toString ();
	}
	
	public List getAlterElements() {
		return alterElements;
	}
	
	public static class AlterElement{
		private final LabelName thingToAlter;
		private final LabelName newTarget;
		private Goto theGoto;
		
		public AlterElement(LabelName thingToAlter,LabelName newTarget) {
			this.thingToAlter = thingToAlter;
			this.newTarget = newTarget;
		}
		public LabelName getThingToAlter() {
			return thingToAlter;
		}
		public LabelName getNewTarget() {
			return newTarget;
		}
	}
}
