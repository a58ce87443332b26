/*
 * Parses a STRING statement entirely in the constructor and turns it into one Java call on the
 * destination. Source items (literal tokens, variables, and figurative zero rewritten as a '0'
 * literal) collect in a group vector. Each delimiter phrase closes the group, storing it in src
 * and a matching Delim in delimiters, so the two vectors always stay the same length. After the
 * groups come the destination, an optional pointer and optional overflow blocks. getCode builds
 * the call from the parallel arrays made by getSourceCode.
 */
package com.veltera.compiler;

import java.util.Enumeration;
import java.util.Vector;

/*
 * This class translates a STRING statement.
 */
public class Strings
	extends Verb
	implements CobolToken, ErrorsNumbers 
{
    /**
     * Delimiter of one source group: delimSize alone means by size, otherwise exactly one of
     * delimTk or delimVn is set; isTrailing never comes with delimSize, since the constructor
     * throws on that.
     */
    public static class Delim {
        public Token delimTk;
        public VariableName delimVn;
        public boolean isTrailing;
        public boolean delimSize;
    }
	
	/**
	 * Item (TOKEN or VariableName) list
	 */
	Vector itemList = new Vector();

	/**
	 * Destination
	 */
	VariableName destination = null;
	
	/**
	 * Pointer
	 */
	VariableName pointer = null;

	/**
	 * Sources
	 */
	Vector src = new Vector();

	/**
	 * Delimiters
	 */
	Vector delimiters = new Vector();

	/**
	 * Overflow block
	 */
	Block overflowBlock;
	
	/**
	 * Not Overflow block
	 */
	Block notOverflowBlock;
	
	/**
	 * Copy of the destination's isNational flag; when true, getSourceCode turns figurative
	 * high-value tokens into national, non-ALL ones.
	 */
	boolean destNational;	
	/**
	 * Set once any source variable, delimiter variable or the destination is national or PIC G,
	 * and never reset; while false and option -b is given, getCode emits the Byte variant.
	 */
	private boolean hasNational;

	/**
	 * Main constructor
	 */
	public Strings(Token stmtTk, Block b, Pcc pcc, TokenManager tm, 
		Errors error)
		throws  GeneralErrorException, EndOfProgramException
	{
		super(stmtTk, b, pcc, tm, error);
		allowAllLitGen = false;

		Token tk = tm.getToken();
		int notFlag = 0;
		// i counts the tokens read in the current group; a non-item token at i == 0 means an empty
		// group and is rejected.
		for (int i = 0;; i ++) {
			if (tk.getToknum() == 10001) {
				itemList.addElement(tk);
			} else if (tk.getToknum() == 10009) {
				tm.ungetToken();
				VariableName vn = VariableName.get(tm, error, parent, pcc, true, false, true, true);
				// a DECLAREd Java String or number is read as a literal of its value
				boolean declared = Expression.declaredLiteral(vn) != null;
				// Object references are refused unless they are declared literals; a non-display
				// variable only gets a level 3 message and is still accepted.
				if (!declared && vn.isObjectReference())
					throw new GeneralErrorException(75, 4, tk, tk.getWord(), error);
				if(!vn.isUsageDisplay() && !declared)
					error.print(288, 3, tk, tk.getWord());
				setHasNational(vn);
				itemList.addElement(vn);
			} else if (tk.isFigurativeZero()) {
				String word = "'0'";
				Token newTk = cloneToken(tk, 10001, word);
				itemList.addElement(newTk);
			} else {
				if(i == 0)
					throw new UnexpectedTokenException(tk, error);
				Delim curDelim = new Delim();
				// Any token other than 399 ends the group with the default size delimiter and is
				// not consumed, so it is tested below as a possible 544.
				if(tk.getToknum() != 399) {
					// DELIMITED BY SIZE is default behaviour
					src.addElement(itemList);
					curDelim.delimSize = true;
					delimiters.addElement(curDelim);
				} else {
					// One 312 token after 399 is skipped, and a 778 token sets isTrailing before
					// the delimiter itself is read.
					Token delimiter = tm.getToken();
					if(delimiter.getToknum() == 312)
						delimiter = tm.getToken();
					if(delimiter.getToknum() == 778) {
						curDelim.isTrailing = true;
						delimiter = tm.getToken();
					}
					switch(delimiter.getToknum()) {
					case 730:
						if(curDelim.isTrailing)
							throw new UnexpectedTokenException(delimiter, error);
						src.addElement(itemList);
						curDelim.delimSize = true;
						delimiters.addElement(curDelim);
						break;
					// No break: a figurative zero is cloned to a '0' literal, and then every 10002
					// token goes through the literal case.
					case 10002:
						if(delimiter.isFigurativeZero()) {
							delimiter = cloneToken(delimiter, 10001, "'0'");
						}
					case 10001:
						src.addElement(itemList);
						if(curDelim.isTrailing) {
							// The limit counts the whole word; the '0' built above is 3 characters
							// long and passes, while any longer word fails.
							if(delimiter.getWord().length() > 3)
								throw new GeneralErrorException(69, 4, delimiter,
										delimiter.getWord(), error);
						}
						curDelim.delimTk = delimiter;
						delimiters.addElement(curDelim);
						break;
					case 10009:
						tm.ungetToken();
						// A delimiter variable must be display, and a trailing one may be at most
						// 1 long.
						VariableName delimVN = VariableName.get(tm, error, pcc);
						if(!delimVN.isUsageDisplay())
							throw new GeneralErrorException(68, 4,
									delimiter, delimiter.getWord(), error);
						if(curDelim.isTrailing) {
							if(delimVN.getVariableLength() > 1)
								throw new GeneralErrorException(69, 4, delimVN.getNameToken(),
										delimVN.getName(), error);
						}
						setHasNational(delimVN);
						src.addElement(itemList);
						curDelim.delimVn = delimVN;
						delimiters.addElement(curDelim);
						break;
					default:
						throw new UnexpectedTokenException(delimiter, error);
					}
					tk = tm.getToken();
				}
				// a new Vector, so the one just stored in src is kept as it is
				itemList = new Vector();
				// The groups end at 544, which must be followed by a variable (error 17
				// otherwise); that variable becomes the destination.
				if(tk.getToknum() == 544) {
					tk = tm.getToken();
					if(tk.getToknum() != 10009) 
						throw new GeneralErrorException(17, 4, tk, tk.getWord(), error);
					// get destination
					tm.ungetToken();
					destination = VariableName.get(tm, error, pcc, new GetVarOpts(this,1));
					// The destination must be display and not edited; a justified destination is
					// allowed only when option -ca or -cm is given.
					if (!destination.isUsageDisplay() || 
						destination.getVarDecl().isEdited() ||
						(destination.getVarDecl().isJustified() && 
						 ((pc.getOption("-ca") == null) && (pc.getOption("-cm") == null)))) {
						throw new GeneralErrorException(68, 4, tk, tk.getWord(), error);
					}
					setHasNational(destination);
					destNational = destination.getVarDecl().isNational; 
					tk = tm.getToken();
					// An 815 token must be followed by 640; the pointer after 640 must be an
					// integer variable, else error 46.
					if (tk.getToknum() == 815) {
						tk = tm.getToken();
						if (tk.getToknum() != 640)
							throw new ExpectedFoundException(tk, error, "'POINTER'");
					}
					if (tk.getToknum() == 640) {
						tk = tm.getToken();
						if(tk.getToknum() == 10009) {
							tm.ungetToken();
							pointer = VariableName.get(tm, error, pcc, new GetVarOpts(this,1));
							if (!pointer.getVarDecl().isInteger())
								throw new GeneralErrorException(46, 4, tk, tk.getWord(), error);
						} else
							throw new GeneralErrorException(17, 4, tk, tk.getWord(), error);
						tk = tm.getToken();
					}
					// An optional 600 marks the negated form and an optional 615 may follow; a 626
					// then parses a block, type 10 when negated and type 9 otherwise.
					if(tk.getToknum() == 600 ||
						tk.getToknum() == 615 ||
						tk.getToknum() == 626) {
						boolean onFlag = false;
						notFlag = 0;
						if(tk.getToknum() == 600) {
							notFlag = 1;
							tk = tm.getToken();
						}
						if(tk.getToknum() == 615) {
							onFlag = true;
							tk = tm.getToken();
						}
						if(tk.getToknum() == 626) {
							if(notFlag != 0)
								notOverflowBlock = new Block(parent, parent.parent, 
										this, pc, tm, error, parent.nesting + 1, 10);
							else
								overflowBlock = new Block(parent, parent.parent, 
										this, pc, tm, error, parent.nesting + 1, 9);
							
							tk = tm.getToken();
							// After a non-negated block, a following 600, an optional 615 and a
							// 626 read the negated block as well.
							if(notFlag == 0 && tk.getToknum() == 600) {
						 		tk = tm.getToken();
								if(tk.getToknum() == 615)
									tk = tm.getToken();
								if(tk.getToknum() == 626) {
									notOverflowBlock = new Block(parent, parent.parent, this, pc, tm, error, parent.nesting + 1);
								}
							} else
								tm.ungetToken();
						} else {
							// No 626 follows, so the current token and each consumed 600 and 615
							// are pushed back, leaving the stream where the phrase began.
							tm.ungetToken();
							if(notFlag != 0)
								tm.ungetToken();
							if(onFlag)
								tm.ungetToken();
						}
					} else
						tm.ungetToken();
					break;
				}
				// the current token starts the next group of sources
				i = -1;
				// continue raises i to 0 and skips the read at the loop end, so tk is handled as
				// the first item of the new group.
				continue;
			}
			tk = tm.getToken();
		}
		// A following 450 token is consumed and sets endStmt; any other token is pushed back.
		if(tm.getToken().getToknum() != 450)
			tm.ungetToken();
		else
			endStmt = true;
	}

	/**
	 * Empty: every check for this statement runs in the constructor, which throws on errors.
	 */
	public void check() 
		throws GeneralErrorException 
	{
		
	}

	/*
	 * A simple utility function
	 */
	static Token cloneToken(Token tk, int toknum, String word) {
			Token newTk = new Token(tk);
			newTk.setToknum(toknum);
			newTk.setWord(word);
			newTk.setAll(tk.isAll());
			return newTk;
	}
	
	/**
	 * Example with one group a, b delimited by size, no pointer, no blocks and neither -b nor
	 * -cudc: d.string(new CobolVar[] {a,b },new CobolVar[] {null,null },new boolean[] {false,false
	 * },null,false);
	 */
	public String getCode () 
	{
		StringBuffer sb = new StringBuffer();

		sb.append(parent.getIndent());
		getCodeDebug(sb);

		// With blocks, the call's result is the if condition: the overflow block runs on true with
		// the negated block as its else, and a lone negated block uses if(! so it runs on false.
		if (overflowBlock != null) {
			sb.append ("if(");
		} else
		if (notOverflowBlock != null) {
			sb.append ("if(!");
		}	

		sb.append(destination.getCode()).append(".string");
		if(!hasNational && pc.getOption("-b") != null)
   			sb.append("Byte");
		sb.append("(");
		sb.append(getSourceCode());	
	    if (pointer != null) {
	    	sb.append("," + pointer.getCode());
	    } else {
	    	sb.append(",null");
	    }
	    
		sb.append(",").append(pc.getOption("-cudc") != null).append(")");
		if(overflowBlock == null && notOverflowBlock == null) {
			sb.append(";");
		} else {
			sb.append(")");
			if (overflowBlock != null) {
				sb.append(overflowBlock.getCode());
			    if (notOverflowBlock != null) {
			    	sb.append(" else ");
			    	sb.append(notOverflowBlock.getCode());	
			    }
			} else 
			if (notOverflowBlock != null) {
		    	sb.append(notOverflowBlock.getCode());	
		    }
		}
		sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}

	/**
	 * Builds three parallel arrays with one entry per source item: the item, its group's delimiter
	 * (null for size, repeated for each item of the group) and its trailing flag; src and
	 * delimiters are walked in step.
	 */
	private String getSourceCode() {
		StringBuffer sb = new StringBuffer();
		StringBuffer sbd = new StringBuffer();
		StringBuffer sbt = new StringBuffer();
		sb.append("new CobolVar[] {");
		sbd.append("new CobolVar[] {");
		sbt.append("new boolean[] {");
		for (Enumeration e = src.elements(), ed = delimiters.elements(); e.hasMoreElements ();) {
			Vector el = (Vector) e.nextElement();
			Delim de = (Delim) ed.nextElement();
			for (Enumeration e1 = el.elements(); e1.hasMoreElements ();) {
				Object o = e1.nextElement ();
				if(o instanceof Token) {
					Token tk = (Token) o;
					// The stored token itself is changed, so the change persists across later
					// calls.
					if (destNational && tk.isFigurativeHighValue()) {
						tk.setAll(false);
						tk.setNational(true);
					}
				    sb.append (getCodeLiteral((Token)o));
				} else {
				    VariableName vn = (VariableName) o;
				    String lit = Expression.declaredLiteral(vn);
				    sb.append (lit != null ? lit : vn.getCode());
				    // In the Byte variant, a source that shares the destination's declaration is
				    // passed as a copy, unless it is any-length.
				    if(!hasNational && vn.getVarDecl() == destination.getVarDecl() 
				    && !vn.getVarDecl().isAnyLength() && pc.getOption("-b") != null)
				    	sb.append(".copy()");
				}
				if(de.delimSize) {
					sbd.append("null");
    			} else  if(de.delimTk != null) {
    				if (destNational && de.delimTk.isFigurativeHighValue()) {
    					de.delimTk.setAll(false);
    					de.delimTk.setNational(true);
    				}
					sbd.append (getCodeLiteral(de.delimTk));
				} else
					sbd.append(de.delimVn.getCode());
				sbt.append(de.isTrailing);
				// Each group holds at least one item, so a comma follows every entry except the
				// last one of the last group.
				if (e1.hasMoreElements() || e.hasMoreElements()) {
				    sb.append (",");
				    sbd.append(",");
				    sbt.append(",");
				}
			}
		}
		sb.append(" }").append(",");
		sbd.append(" }").append(",");
		sbt.append(" }");
		return sb.append(sbd).append(sbt).toString();
	}

	/**
	 * Returns the stored vector itself; each element is a group Vector of Token and VariableName
	 * items.
	 */
	public Vector getSources() {
		return src;
	}

	public Vector getDelimiters() {
		return delimiters;
	}

	public Block getOverflowBlock() {
	    return overflowBlock;
	}
	
	public Block getNotOverflowBlock() {
	    return notOverflowBlock;
	}
	
	public VariableName getDestination() {
	    return destination;
	}
	
	public VariableName getPointer() {
	    return pointer;
	}
	
	/**
	 * Sticky: it only checks while hasNational is false, and a missing declaration counts as not
	 * national.
	 */
	private void setHasNational(VariableName vn) {
		if(!hasNational) {
			VariableDeclaration decl = vn.getVarDecl();
			hasNational = decl != null && (decl.isNational() || decl.isPicG());
		}
	}
}
