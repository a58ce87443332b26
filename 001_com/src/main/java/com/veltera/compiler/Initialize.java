/*
 * Parses a COBOL INITIALIZE statement into the fields of Initialize and later emits the Java
 * statements that carry it out. The parsing constructor fills the destination list, the FILLER
 * flag, the VALUE categories (valueCats, allToValue), the replacing map (repCats) and the default
 * flag; the SIZE form fills anyLengthSizeTk or anyLengthSizeVn instead. The other constructor
 * takes a ready destination list with every phrase switched on. getCode picks a generator: setSize
 * calls for the SIZE form, one runtime initialize call per item when pc.optionMS is set, or code
 * expanded item by item through the recursive getCode, getInitCode and getDefaultInitializeCode.
 * Those helpers share the canUseOffHlp field, which getCode sets per destination before they run.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.IDataSection;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class Initialize extends Verb implements CobolToken, ErrorsNumbers {
	/**
	 * Category keys stored in valueCats and repCats; their int values 1 to 6 are the cases getCode
	 * switches on when it maps a category to the matching CobolVar constant.
	 */
	public static final Integer T_ALPHABETIC = new Integer(1);
	public static final Integer T_ALPHANUMERIC = new Integer(2);
	public static final Integer T_ALPHANUMERIC_EDITED = new Integer(3);
	public static final Integer T_NUMERIC = new Integer(4);
	public static final Integer T_NUMERIC_EDITED = new Integer(5);
	public static final Integer T_BOOLEAN = new Integer(6);
	
	private VariableNameList destList = new VariableNameList();
	private boolean withFiller;
	// any length size
	private Token anyLengthSizeTk;
	/**
	 * Set by withSize instead of anyLengthSizeTk when the size is given by an integer data item;
	 * getCode uses getCodeWithSize when either one is non-null.
	 */
	private VariableName anyLengthSizeVn;
	// default
	private boolean toDefault;
	/**
	 * Categories named before VALUE, kept in parse order, which is also their order in the
	 * generated MS arrays.
	 */
	private Set valueCats = new LinkedHashSet();
	private boolean allToValue;
	/**
	 * Maps each category of the replacing phrase to its replacement, either a literal Token or a
	 * VariableName; initializeRepr rejects duplicates, and insertion order fixes the generated
	 * order.
	 */
	private Map repCats = new LinkedHashMap();
	/**
	 * True when neither VALUE nor a replacing phrase was given; it enables the one-call setSpace
	 * shortcut for groups and the default branch of getInitCode.
	 */
	private boolean defaultInitialize;
	/**
	 * Also suppresses the debug code that getCode writes around the statement.
	 */
	private boolean fromAllocate; // built from a given destination list
	/**
	 * Set per destination by the non-MS branch of getCode; when true, indexed items with loop
	 * indexes are addressed through OffsetHelper and offsNC with 0-based loops.
	 */
	private boolean canUseOffHlp;
	
	/**
	 * Turns on every phrase: all categories to their VALUE, everything else to default, FILLER
	 * items included.
	 */
	public Initialize(Token this_verb, Block parent, Pcc pc,
			TokenManager tm, Errors error, VariableNameList _destList) {
		super(this_verb, parent, pc, tm, error);
		this.allToValue = true;
		this.toDefault = true;
		this.withFiller = true;
		this.fromAllocate = true;
		this.destList = _destList;
	}

	/*
	 * Parses the destination items followed by the optional FILLER or SIZE,
	 * VALUE, category replacement and DEFAULT phrases.
	 */
	public Initialize(Token this_verb, Block parent, Pcc pc,
			TokenManager tm, Errors error) throws GeneralErrorException,
			EndOfProgramException {
		super(this_verb, parent, pc, tm, error);
	
		Token tk = tm.getToken();
		// The -dx option decides the second argument passed to setUsedAll for each destination.
		final boolean isJava = (pc.getOption("-dx") != null);
		// Get variable names
		int n = 0;
		// Reads destinations while the current token is 10009; VariableName.get consumes the item
		// and the loop fetches the next lookahead. An item containing renames gives error 59, and
		// no item at all gives error 17.
		while (tk.getToknum() == 10009) {
			tm.ungetToken();
			VariableName vn = VariableName.get(tm, error, pc, new GetVarOpts(this,1,true));
			vn.getVarDecl().setUsedAll(true, !isJava);
			if (vn.getVarDecl().containsRenames()) {
				throw new GeneralErrorException(59, 4, tk,tk.getWord(),error);	
			}
			destList.addItem(vn);
			tk = tm.getToken();
			n++;
		}
		if (n == 0) {// Expected a variable name
			throw new GeneralErrorException(17, 4, tk,tk.getWord(),error);	
		}
		// WITH FILLER / SIZE
		switch (tk.getToknum()) {
		// Token 488 alone, or after 815, sets withFiller; 730, alone or after 815, hands the rest
		// to withSize and ends parsing, so no VALUE or default phrase can follow a SIZE. Any other
		// token leaves withFiller false and is parsed as the start of the VALUE phrase.
		case 488:
			withFiller = true;
			tk = tm.getToken();
			break;
		case 730:
			withSize();
			return;
		case 815:
			tk = tm.getToken();
			switch (tk.getToknum()) {
			case 488:
				withFiller = true;
				tk = tm.getToken();
				break;
			case 730:
				withSize();
				return;
			default:
				throw new ExpectedFoundException(tk, error, "'FILLER'");
			}
			break;
		}
		// Records the FILLER choice on each destination's declaration.
		if (withFiller) {
			VariableName vn = destList.getFirst();
			for(; vn != null; vn = destList.getNext()) {
				vn.getVarDecl().setInitializedWithFiller();
			}
		}
		// all categories or a list of categories
		if (tk.getToknum() == 262) {
			allToValue = true;
		} else { // Category(es)
			// Each matching token adds its category and the for step reads the next one; the first
			// non-category token leaves the loop unconsumed, so tk is still the token after the
			// list. A 10009 token counts only when its word is BOOLEAN; otherwise it falls through
			// to default.
			categories: for(;; tk = tm.getToken()) {
				switch (tk.getToknum()) {
				case 269:
					valueCats.add(T_ALPHANUMERIC); break;
				case 270:
					valueCats.add(T_ALPHANUMERIC_EDITED); break;
				case 266:
					valueCats.add(T_ALPHABETIC); break;
				case 605:
					valueCats.add(T_NUMERIC); break;
				case 606:
					valueCats.add(T_NUMERIC_EDITED); break;
				case 10009:
					if ("BOOLEAN".equals(tk.getWord())) {
						valueCats.add(T_BOOLEAN); break;
					}
				default:
					break categories;
				}
			}
		}
		// TO VALUE
		if (!valueCats.isEmpty() || allToValue) {
			// After 262, tk is still that token and must be skipped; after a category list tk
			// already holds the next token. Then 805 is required, optionally preceded by 775.
			if (allToValue) {
				tk = tm.getToken();
			}
			if (tk.getToknum() == 775) {
				tk = tm.getToken();
				if (tk.getToknum() != 805) {
					throw new ExpectedFoundException(tk, error, "'VALUE'");
				}
			} else if (tk.getToknum() != 805) {
				throw new ExpectedFoundException(tk, error, "'VALUE'");
			}
			tk = tm.getToken();
		}
		// Token 397 sets toDefault, 685 starts the replacing list, 764 may precede either, and 775
		// must be followed by 397. On exit tk is one token past what was consumed.
		switch (tk.getToknum()) {
		case 397:
			toDefault = true;
			tk = tm.getToken();
			break;
		case 685:
			tk = initializeRepr(tm.getToken());
			break;
		case 764:
			tk = tm.getToken();
			if (tk.getToknum() == 685) {
				tk = initializeRepr(tm.getToken());
				break;
			}
			if (tk.getToknum() == 775) {
				tk = tm.getToken();
				if (tk.getToknum() != 397) {
					throw new ExpectedFoundException(tk, error, "'DEFAULT'");
				}
				toDefault = true;
			} else if (tk.getToknum() != 397) {
				throw new UnexpectedTokenException(tk, error);
			} else {
				toDefault = true;
			}
			tk = tm.getToken();
			break;
		case 775: 
			tk = tm.getToken();
			if (tk.getToknum() != 397) {
				throw new ExpectedFoundException(tk, error, "'DEFAULT'");
			}
			toDefault = true;
			tk = tm.getToken();
			break;
		default:
			break;
		}
		// A default phrase may also follow the replacing list, so it is checked again here. These
		// branches consume their last token without reading another, while the default case and
		// the else branch push back the unconsumed lookahead, leaving the token manager on the
		// first token after the statement.
		if (!toDefault) {
			switch (tk.getToknum()) {
			case 397:
				toDefault = true;
				break;
			case 764:
				tk = tm.getToken();
				if (tk.getToknum() == 775) {
					tk = tm.getToken();
					if (tk.getToknum() != 397) {
						throw new ExpectedFoundException(tk, error, "'DEFAULT'");
					}
					toDefault = true;
				} else if (tk.getToknum() == 397) {
					toDefault = true;
				} else {
					throw new UnexpectedTokenException(tk, error);
				}
				break;
			case 775: 
				tk = tm.getToken();
				if (tk.getToknum() != 397) {
					throw new ExpectedFoundException(tk, error, "'DEFAULT'");
				}
				toDefault = true;
				break;
			default:
				tm.ungetToken();
			}
		} else {
			tm.ungetToken();
		}
		// Example: with no phrase after the destinations, or with only 397, this is true; any
		// VALUE category or replacing entry makes it false.
		defaultInitialize = !allToValue && valueCats.isEmpty() && repCats.isEmpty();
	}

	/**
	 * Requires every destination to be any length (error 256 otherwise), then reads the size: a
	 * 10001 token only when isNull holds, after which it is set to zero; a 10002 token; or an
	 * integer data item (error 46 otherwise). Any other 10001 token or a 10017 token gives error
	 * 22.
	 */
	private void withSize() throws GeneralErrorException, EndOfProgramException {
		VariableName vn = destList.getFirst();
		for(; vn != null; vn = destList.getNext()) {
			if (!vn.getVarDecl().isAnyLength()) {
				throw new GeneralErrorException(256, 4, 
						vn.getNameToken(), vn.getName(), error);
			}
		}
		// Get the size
		Token tk = tm.getToken();
		switch (tk.getToknum()) {
		case 10001:
			if (tk.isNull()) {
				tk.setZero();
				anyLengthSizeTk = tk;
				return;
			}
			break;
		case 10002:
			anyLengthSizeTk = tk;
			return;
		case 10009:
			tm.ungetToken();
			anyLengthSizeVn = VariableName.get(tm, error, pc);
			if (!anyLengthSizeVn.isInteger()) {
				throw new GeneralErrorException(46, 4, 
						anyLengthSizeVn.getNameToken(), anyLengthSizeVn.getName(), error);
			}
			return;
		case 10017:
			break;
		default:
			throw new UnexpectedTokenException(tk, error);
		}
		throw new GeneralErrorException(22, 4, 
				tk,tk.getWord(),error);		
	}
	
	/**
	 * Parses one or more category BY value pairs into repCats and returns the first token that is
	 * not a category, which the constructor keeps parsing. An empty list is an unexpected token,
	 * and a category already in the map gives error 63; BOOLEAN is not accepted here. A 388 token
	 * may precede the required 312.
	 */
	private Token initializeRepr(Token tk) throws GeneralErrorException, EndOfProgramException {
		int n = 0;
		for(;; tk = tm.getToken()) {
			Integer cat;
			switch (tk.getToknum()) {
			case 605: // numeric
				if (repCats.containsKey(cat = T_NUMERIC)) {
					throw new GeneralErrorException(63, 4, 
							tk,tk.getWord(),error);					
				}
				break;
			case 606:// numeric edited
				if (repCats.containsKey(cat = T_NUMERIC_EDITED)) {
					throw new GeneralErrorException(63, 4, 
							tk,tk.getWord(),error);					
				}
				break;
			case 266:// alphabetic
				if (repCats.containsKey(cat = T_ALPHABETIC)) {
					throw new GeneralErrorException(63, 4, 
							tk,tk.getWord(),error);					
				}
				break;
			case 269:// alphanumeric
				if (repCats.containsKey(cat = T_ALPHANUMERIC)) {
					throw new GeneralErrorException(63, 4, 
							tk,tk.getWord(),error);					
				}
				break;
			case 270:// alphanumeric-edited
				if (repCats.containsKey(cat = T_ALPHANUMERIC_EDITED)) {
					throw new GeneralErrorException(63, 4, 
							tk,tk.getWord(),error);					
				}
				break;
			default:
				if (n == 0) {
					throw new UnexpectedTokenException(tk, error);
				}
				return tk;
			}
			Token btk = tm.getToken();
			if (btk.getToknum() == 388) {
				btk = tm.getToken();
			}
			if (btk.getToknum() != 312) {
				throw new ExpectedFoundException(btk, error, "'BY'");
			}
			VariableName vn;
			Token vtk = tm.getToken();
			switch(vtk.getToknum()) {
			// A 10017 value is allowed only for categories 605 and 606; it then falls through to
			// be stored like the 10001 and 10002 literals.
			case 10017:
				if (illegalInitialize(tk.getToknum(),vtk.getToknum())) {
					throw new GeneralErrorException(59, 4, 
							tk,tk.getWord(),error);
				}
			case 10001:
			case 10002:
				repCats.put(cat, vtk); break;
			// A data item is checked against the category token; for example, a numeric item that
			// is neither integer nor edited cannot replace category 269, giving error 59.
			case 10009:
				tm.ungetToken();
				vn = VariableName.get(tm, error, pc);
				if (illegalInitialize(tk.getToknum(),vn.getVarDecl())) {
					throw new GeneralErrorException(59, 4, 
							tk,tk.getWord(),error);
				}
				repCats.put(cat, vn); break;
			default:				
				throw new GeneralErrorException(17, 4, 
						vtk,vtk.getWord(),error);
			}
			n++;
		}
	}

	/**
	 * Tells whether the item given after BY cannot be used to replace
	 * the items of the given category.
	 */
	private boolean illegalInitialize(int type, VariableDeclaration vd) {
		// Example: a numeric non-integer, non-edited item is illegal for 266, 269 and 270 but
		// allowed for 605 and 606; a non-numeric edited item is illegal only for 605 and 606.
		return (vd.isNumeric() && !vd.isInteger() && !vd.isEdited() && !isNumeric(type))
				|| (!vd.isNumeric() && vd.isEdited() && isNumeric(type));
	}
	/**
	 * Literal form: a 10017 token is illegal unless the category is 605 or 606.
	 */
	private boolean illegalInitialize(int type, int tk) {
		return !isNumeric(type) && tk == 10017;
	}
	private boolean isNumeric(int type) {
		return type == 605 || type == 606;
	}
	
	public void check() throws GeneralErrorException {
	}
	
	/**
	 * Writes the caller's indent once, then the statements, then eol; each generator adds indents
	 * only before later lines. Unless fromAllocate is set, the inherited debug begin and end code
	 * wraps the output.
	 */
	public String getCode() {
		StringBuffer buff = new StringBuffer();
		buff.append(parent.getIndent());
		if (!fromAllocate) {
			// Debug code
			getCodeDebug(buff);
		}
		if (anyLengthSizeTk == null && anyLengthSizeVn == null) {
			getCode(buff);
		} else {
			getCodeWithSize(buff);
		}
		buff.append(eol);
		if (!fromAllocate) {
			// End of debug code
			getCodeDebugEnd(buff);
		}
		return buff.toString();
	}
	
	/**
	 * Emits one setSize call per destination, cast to IPicAnyLength; a size given by a data item
	 * is converted with toint(). Later calls start on a new indented line because getCode wrote
	 * the first line's indent.
	 */
	private void getCodeWithSize(StringBuffer buff) {
		{
			boolean first = true;
			VariableName vn = destList.getFirst();
			for(; vn != null; vn = destList.getNext()) {
				if (first) {
					first = false;
				} else {
					buff.append(eol);
					buff.append(parent.getIndent());
				}
				// Cast to IPicAnyLength
				buff.append("((com.veltera.rts.IPicAnyLength) ");
				// Name
				buff.append(vn.getCode());
				// Append setSize
				buff.append(").setSize(");
				// Size
				if (anyLengthSizeTk != null) {
					buff.append(anyLengthSizeTk.getCode());
				} else {
					buff.append(anyLengthSizeVn.getCode()).append(".toint()");
				}
				// Semicolon
				buff.append(");");
			}
		}
	}

	/**
	 * Generates the non-SIZE code for each destination in list order. The first matching branch
	 * wins, so dynamic groups and items with a sub value never reach the MS or expanded forms.
	 */
	private void getCode(StringBuffer buff) {
		Enumeration e = destList.elements();
		for(; e.hasMoreElements();) {
			VariableName vn = (VariableName)e.nextElement();
			VariableDeclaration vd = vn.getVarDecl();
			VariableDeclaration[] children = getValidChildren(vd);
			// A dynamic group with valid children is initialized entirely at run time, with null
			// category and value arrays and FILLER off.
			if (vd.isInDynamic() && !vn.hasSubValue() && children.length > 0) {
				buff.append(vn.getCode());
				buff.append(".initialize(null,null,false);");
				buff.append(eol);
			} else if (vn.hasSubValue()) {
				Object o;
				if ((o = repCats.get(T_ALPHANUMERIC)) != null) {	
					if (o instanceof Token) {
						buff.append(getCodeLiteral((Token) o));
					} else {
						buff.append(((VariableName) o).getCode());
					}
					buff.append(".moveTo(");
					buff.append(vn.getCode());
					buff.append(");");
					buff.append(eol);
				} else if (toDefault || !allToValue && valueCats.isEmpty() && repCats.isEmpty()) {
					buff.append(vn.getCode());
					buff.append(".setSpace();");
					buff.append(eol);
				}
			} else if (pc.optionMS) {
				buff.append(vn.getCode());
				StringBuffer cats = new StringBuffer();
				StringBuffer vals = new StringBuffer();
				// All to value
				if (allToValue) {
					cats.append("CobolVar.ALL_TO_VALUE");
					vals.append("null");
					// Separators are added only when another entry follows, so both arrays always
					// end up with the same number of entries.
					if (!repCats.isEmpty() || toDefault) {
						cats.append(", ");
						vals.append(", ");
					}
				} else if (!valueCats.isEmpty()) {
					// Categories set to value
					for(Iterator it = valueCats.iterator(); it.hasNext();) {
						switch (((Integer)it.next()).intValue()) {
						case 1: cats.append("CobolVar.ALPHABETIC"); break;
						case 2: cats.append("CobolVar.ALPHANUMERIC"); break;
						case 3: cats.append("CobolVar.ALPHANUMERIC_EDITED"); break;
						case 4: cats.append("CobolVar.NUMERIC"); break;
						case 5: cats.append("CobolVar.NUMERIC_EDITED"); break;
						case 6: cats.append("CobolVar.BOOLEAN"); break;
						}
						vals.append("null");
						if (it.hasNext()) {
							cats.append(", ");
							vals.append(", ");
						}
					}
					if (!repCats.isEmpty() || toDefault) {
						cats.append(", ");
						vals.append(", ");
					}
				}
				// Categories with a replacing value
				if (!repCats.isEmpty()) {
					for(Iterator it = repCats.keySet().iterator(); it.hasNext();) {
						
						Integer i;
						switch ((i=(Integer)it.next()).intValue()) {
						case 1: cats.append("CobolVar.ALPHABETIC"); break;
						case 2: cats.append("CobolVar.ALPHANUMERIC"); break;
						case 3: cats.append("CobolVar.ALPHANUMERIC_EDITED"); break;
						case 4: cats.append("CobolVar.NUMERIC"); break;
						case 5: cats.append("CobolVar.NUMERIC_EDITED"); break;
						case 6: cats.append("CobolVar.BOOLEAN"); break;
						}
						// Get replacing value
						Object o;
						if ((o = repCats.get(i)) instanceof Token) {
							vals.append(getCodeLiteral((Token) o));
						} else {
							vals.append(((VariableName) o).getCode());
						}
						if (it.hasNext()) {
							cats.append(", ");
							vals.append(", ");
						}
					}
					if (toDefault) {
						cats.append(", ");
						vals.append(", ");
					}
				} 
				if (toDefault) {
					cats.append("CobolVar.TO_DEFAULT");
					vals.append("null");
				} 
				buff.append(".initialize(");
				if (cats.length() > 0) {					
					buff.append(eol).append(parent.getIndent()).append("   ");		
					buff.append("new int[] { ");
					buff.append(cats);
					buff.append(" },");
					buff.append(eol).append(parent.getIndent()).append("   ");		
					buff.append("new CobolVar[] { ");
					buff.append(vals);
					buff.append(" },");
					buff.append(eol).append(parent.getIndent()).append("   ");		
					buff.append(withFiller);
				} else if (withFiller) {
					buff.append("null, null, true");
				}
				buff.append(");");
				buff.append(eol);
			} else { // Non MS
				ArrayList indexes = new ArrayList();
				// Must be set before any helper below runs, because they read it to choose between
				// atNC and offsNC.
				canUseOffHlp = (!vd.isWithAnyLength() && !vd.isAnyLength());
				if (vn.hasIndexes()) {
					// Subscripts are evaluated once into a uniquely named int array, each made
					// 0-based by subtracting 1 when the item has a variable offset. The indexes
					// list holds element expressions such as initIdx$7[0] for the helpers to put
					// into generated addresses.
					String idxName = "initIdx$"+getUniqueId();
					buff.append("int[] ").append(idxName).append(" = new int[] { ");
					int i = 0;
					for(Enumeration en = vn.getIndexes().elements(); en.hasMoreElements(); i++) {
						if (vd.hasVariableOffset()) {
							buff.append("(");
						}
						buff.append(((Subscript)en.nextElement()).getCode());
						if (vd.hasVariableOffset()) {
							buff.append("-1)");
						}
						indexes.add(idxName+"["+i+"]");
						if (en.hasMoreElements()) {
							buff.append(", ");
						}
					}
					buff.append("};");
					buff.append(eol);
					buff.append(parent.getIndent());
					// Without a variable offset, a standalone atNC call with the whole array is
					// emitted for the item.
					if (!vd.hasVariableOffset()) {
						// at
						getUnivoqueName(vd, buff);
						buff.append(".atNC(");
						buff.append(idxName);
						buff.append(");");
						buff.append(eol);
						buff.append(parent.getIndent());
					}
				}
				// An item with no valid children is initialized directly; a group is expanded
				// child by child at depth 0, and children producing no code are skipped. The first
				// child's code relies on the indent that is already written.
				if (children.length == 0) {
					getInitCode(vd,buff,indexes,vn.hasIndexes());
				} else {
					for(int i = 0; i < children.length; i++) {	
						String code;
						if ((code = getCode(children[i], 0, indexes, vn.hasIndexes())).length() > 0) {
							if (i > 0) {
								buff.append(parent.getIndent());
							}
							buff.append(code);
						}
					}
				}
			}
			// Indent for the next destination, whose statement starts on the line after this one's
			// eol.
			if (e.hasMoreElements()) {
				buff.append(parent.getIndent());
			}
		}
	}
	
	/**
	 * True only when the item and every valid descendant pass canBeOptimized0, so the whole
	 * subtree can be set to spaces in one call.
	 */
	private boolean canBeOptimized(VariableDeclaration vd, boolean ginit) {
		if (!canBeOptimized0(vd, ginit)) {
			return false;
		}
		VariableDeclaration children[] = getValidChildren(vd);
		for (int i = 0; i < children.length; i++) {
			if (!canBeOptimized(children[i], ginit)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Rejects numeric, Pic1, any-length, dynamic and PicG items, FILLER items when FILLER was not
	 * requested, and any item whose national flag differs from ginit. For example, with ginit
	 * false a national item fails because the XOR is true.
	 */
	private boolean canBeOptimized0(VariableDeclaration vd, boolean ginit) {
		return !vd.isNumeric() && 
			!vd.isPic1() &&
			!vd.isAnyLength() &&
			!vd.isDynamic() &&
			!(ginit ^ vd.isNational()) &&
			!vd.isPicG() &&
			(withFiller || !vd.isFiller());
	}
	
	// ====================================================================
	private String getCode(VariableDeclaration vd, int ind, ArrayList indexes,
			boolean withOffset) {
		// Returns the code for one item and its subtree, indented by ind levels of three spaces,
		// or an empty string when nothing was generated, so a loop with an empty body is dropped
		// along with it.
		StringBuffer buff = new StringBuffer();
		String indent = "";

		boolean b = false;
		int i;
		for(i=0;i<ind;i++) {
			indent += "   ";
		}
		buff.append(indent);
		// A dynamic item is handed to dynInitialize with the current indexes and always counts as
		// generated.
		if (vd.isDynamic()) {
			// Dynamic! Transform code
			b = true;
			getDynVarCode(vd, buff, indexes);
		} else {
			VariableDeclaration[] children = getValidChildren(vd);
			// Skips redefining items, levels above 49, and childless FILLER items when FILLER was
			// not requested.
			if (vd.redefines == null && vd.getLevel() <= 49 && (children.length > 0 || withFiller || !vd.isFiller())) {
				// group usage national
				boolean ginit = vd.isGroupUsageNational();
				// Optimize
				boolean optimize = defaultInitialize && canBeOptimized0(vd, ginit);
				if (optimize) {
					for (i=0;i<children.length;i++) {
						if (!canBeOptimized(children[i], ginit)) {
							optimize = false;
							break;
						}
					}
				}
				// An OCCURS item is wrapped in a loop whose index name, i followed by ind, is
				// appended to a copy of indexes. For OCCURS 3 the loop runs i0=0;i0<3 when the
				// item has a variable offset, or when withOffset is false and canUseOffHlp is
				// true, which is where the address helpers use offsNC for this item. Otherwise it
				// runs i0=1;i0<=3, where they use atNC.
				if (vd.getOccurs() > 0) {
					String idx_name = "i"+ind;
					buff.append(indent).append("for(int ").append(idx_name).append(
					        (vd.hasVariableOffset() || (!withOffset && canUseOffHlp)) ? "=0;" : "=1;");
							buff.append(idx_name).append(
									vd.hasVariableOffset() || (!withOffset && canUseOffHlp) ? "<" : "<=");
									buff.append(vd.getOccurs()).append(";").
							append(idx_name).append("++) {").append(eol);
					ArrayList ndx = new ArrayList();
					ndx.addAll(indexes);
					ndx.add(idx_name);
					if (optimize) {
						b = true;
						getDefaultInitializeCode(vd, buff, ndx, true, ginit, withOffset);
					} else if (children.length == 0) {
						buff.append(parent.getIndent());
						for(i=0;i<ind+1;i++) {
							buff.append("   ");
						}
						b |= getInitCode(vd,buff,ndx,withOffset);
					} else {
						for(i=0;i<children.length;i++) {	
							String code;
							if ((code = getCode(children[i], ind+1, ndx, withOffset)).length() > 0) {
								b = true;
								buff.append(code);
							}
						}
					}
					buff.append(parent.getIndent());
					for(i=0;i<ind-1;i++) {
						buff.append("   ");
					}
					buff.append("}");
					buff.append(eol);
				} else {
					if (optimize) {
						b = true;
						getDefaultInitializeCode(vd, buff, indexes, true, ginit, withOffset);
					} else if (children.length == 0 || optimize) {
						b |= getInitCode(vd, buff, indexes, withOffset);
					} else {
						for(i=0;i<children.length;i++) {	
							String code;
							if ((code = getCode(children[i], ind+1, indexes, withOffset)).length() > 0) {
								b = true;
								buff.append(code);
							}
						}
					}
				}
			}
		}
		return b ? buff.toString() : "";
	}
	
	/**
	 * Collects the direct children whose level is 49 or less, in getChildren order.
	 */
	private VariableDeclaration[] getValidChildren(VariableDeclaration vd) {
		Vector v_ch = new Vector();
		for(Enumeration en = vd.getChildren().elements(); en.hasMoreElements();) {
			VariableDeclaration ch;
			if ((ch = (VariableDeclaration)en.nextElement()).level <= 49) {
				v_ch.addElement(ch);
			}
		}
		VariableDeclaration children[] = new VariableDeclaration[v_ch.size()];
		v_ch.toArray(children);
		return children;
	}

	/**
	 * @return true if code was generated
	 */
	private boolean getInitCode(VariableDeclaration vd, StringBuffer buff, 
			ArrayList indexes, boolean withOffset) {
		// Tries, in order, the item's own VALUE when VALUE selects its category and it has one,
		// then a replacement for its category, then default initialization when a default or no
		// phrase was given. Returns false, writing nothing, when none of these applies.
		boolean b = true;
		Integer cat = varDeclToCategory(vd);
		if ((allToValue || valueCats.contains(cat)) && vd.value != null) {
			if (!vd.isNumeric() && vd.isEdited()) {
				// the VALUE of an alphanumeric-edited item is stored as written, not edited again
				buff.append("Factory.setAsIs(");
				getVarCode(vd,buff,true,indexes,withOffset);
				buff.append(", ").append(getCodeLiteral(vd.value)).append(", null, null);");
			} else {
				// Value
				buff.append(getCodeLiteral(vd.value));
				buff.append(".moveTo(");
				getVarCode(vd,buff,true,indexes,withOffset);
				buff.append(");");
			}
			buff.append(eol);
		} else {
			// Replacing value
			Object o;
			if ((o = repCats.get(cat)) != null) {	
				if (o instanceof Token) {
					buff.append(getCodeLiteral((Token) o));
				} else {
					buff.append( ((VariableName) o).getCode());
				}
				buff.append(".moveTo(");
				getVarCode(vd,buff,true,indexes,withOffset);
				buff.append(");");
				buff.append(eol);
			} else {
				if (toDefault || defaultInitialize) {
					getDefaultInitializeCode(vd, buff, indexes, false, false, withOffset);
				} else {
					b = false;
				}
			}
		}
		return b;
	}
	
	/**
	 * Emits a default initialization of one item. When addressing uses atNC, an item passing
	 * canBeOptimized0, or a caller asking for atNC, is set to spaces; otherwise
	 * atDefaultInitialize or defaultInitialize is called. With offsNC and OffsetHelper,
	 * defaultInitialize is always used. One index is passed as an int, several as an int array.
	 */
	private void getDefaultInitializeCode(VariableDeclaration vd, 
			StringBuffer buff, ArrayList indexes, boolean useAtNC, 
			boolean groupOpt, boolean withOffset) {
		// at
		getUnivoqueName(vd, buff);
		if (!vd.hasVariableOffset() && (withOffset || !canUseOffHlp || indexes.size() <= 0)) {
			if (useAtNC || canBeOptimized0(vd, groupOpt)) {
				useAtNC = true;
			}
			if (indexes.size() > 0) {
				if (indexes.size() > 1) {
					if (useAtNC) {
						buff.append(".atNC");
					} else {
						buff.append(".atDefaultInitialize");
					}
					buff.append("(new int[] {").append(indexes.get(0));
					for(int i = 1; i < indexes.size(); i++) {
						buff.append(","+indexes.get(i));
					}
					buff.append("})");
				} else {
					if (useAtNC) {
						buff.append(".atNC");
					} else {
						buff.append(".atDefaultInitialize");
					}
					buff.append("(").append(indexes.get(0)).append(")");
				}
				if (useAtNC) {
					buff.append(".setSpace()");
				}
				buff.append(";");
			} else {
				if (useAtNC) {
					buff.append(".setSpace();");
				} else {
					buff.append(".defaultInitialize();");
				}
			}
		} else {
			buff.append(".offsNC("+new OffsetHelper(vd,
					(String[])indexes.toArray(new String[indexes.size()]))+")");
			buff.append(".defaultInitialize();");
		}
		buff.append(eol);
	}
	
	/**
	 * Emits an item's address for moveTo or setAsIs: an optional cast to PicNumEdit, NumericVar,
	 * PicN or PicX by category, then the qualified name with atNC or offsNC. A Java cast binds
	 * looser than a method call, so the cast applies to the value returned by atNC or offsNC; here
	 * atNC always gets an int array.
	 */
	private void getVarCode(VariableDeclaration vd, StringBuffer buff,
			boolean cast, ArrayList indexes, boolean withOffset) {
		if ((indexes.size() > 0 || vd.hasVariableOffset()) && cast) {
			buff.append("(");
			if (vd.isNumeric()) {
				if (vd.isEdited()) {
					buff.append("PicNumEdit");
				} else {
					buff.append("NumericVar");
				}
			} else {
				if (vd.isNational()) {
					buff.append("PicN");
				} else {
					buff.append("PicX");
				}
			}
			buff.append(")");
		}
		getUnivoqueName(vd, buff);
		if (!vd.hasVariableOffset() && (withOffset || !canUseOffHlp || indexes.size() <= 0)) {
			if (indexes.size() > 0) {
				buff.append(".atNC(new int[] {").append(indexes.get(0));
				for(int i = 1; i < indexes.size(); i++) {
					buff.append(","+indexes.get(i));
				}
				buff.append("})");
			}
		} else {
			buff.append(".offsNC("+new OffsetHelper(vd,
					(String[])indexes.toArray(new String[indexes.size()]))+")");
		}		
	}
	
	/**
	 * Prefixes the name with its holder, but only for objects whose class is exactly
	 * VariableDeclaration. Thread-local and local storage prefixes are omitted under pc.optionMS;
	 * an item whose pc is a CobolMethod gets this., and one whose pc is a CobolClass gets the
	 * root's full class name, followed by this. unless pc is a factory.
	 */
	private void getUnivoqueName(VariableDeclaration vd, StringBuffer buff) {
		if (vd.getClass() == VariableDeclaration.class) {
			IDataSection section = vd.getParentSection();
			if (section instanceof ThreadLocalStorageSection ||
					section instanceof FileDescriptor &&
					((FileDescriptor)section).threadLocal) {
				if (!pc.optionMS) {
					buff.append("$my_thloc_stg$.");
				}
			} else if (section instanceof LocalStorageSection) {
				if (!pc.optionMS) {
					buff.append("$my_loc_stg$.");
				}
			} else if (vd.pc instanceof CobolMethod) {
				buff.append("this.");
			} else if (vd.pc instanceof CobolClass) {
				Pcc root = pc.getRoot();
				String className = root.getFullClassName();
				buff.append(className + ".");
				if (!pc.isFactory()) {
					buff.append("this.");
				}
			}
		}
		buff.append(vd.getUnivoqueName());
	}
		
	/**
	 * Emits dynInitialize with the current indexes as an int array, or null when there are none.
	 */
	private void getDynVarCode(VariableDeclaration vd, StringBuffer buff,
			ArrayList indexes) {
		getUnivoqueName(vd, buff);
		buff.append(".dynInitialize(");
		if (indexes.size() > 0) {
			buff.append("new int[] {").append(indexes.get(0));
			for(int i = 1; i < indexes.size(); i++) {
				buff.append(","+indexes.get(i));
			}
			buff.append("}");
		} else {
			buff.append("null");
		}
		buff.append(");");
		buff.append(eol);
	}
	
	/**
	 * Maps an item to the key used by valueCats and repCats: numeric items to NUMERIC or
	 * NUMERIC_EDITED; others to ALPHANUMERIC_EDITED if edited, then ALPHABETIC, then BOOLEAN for
	 * Pic1, else ALPHANUMERIC.
	 */
	private Integer varDeclToCategory(VariableDeclaration vd) {
		if (vd.isNumeric()) {
			if (vd.isEdited) {
				return T_NUMERIC_EDITED;
			}
			return T_NUMERIC;
		} else {
			if (vd.isEdited) {
				return T_ALPHANUMERIC_EDITED;
			}
			if (vd.isAlphabetic()) {
				return T_ALPHABETIC;
			} else if (vd.isPic1()) {
				return T_BOOLEAN;
			}
			return T_ALPHANUMERIC;
		}
	}
}
