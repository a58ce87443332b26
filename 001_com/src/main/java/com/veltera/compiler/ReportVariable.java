/*
 * Parses one report entry and any deeper-level entries after it, records its clauses, then emits
 * both the Java declarations for its storage and a chained addVar call that builds the runtime
 * report variable. The constructor consumes the entry's tokens and drops each recognised clause
 * from the stream, so only the picture-style tokens remain to be reparsed as an ordinary
 * VariableDeclaration. check() must run after parsing and before getCode(), since it creates the
 * per-line memory buffers and attaches the parsed variable to the nearest one. Children share
 * their parent's ReportGroup, whose column moves forward as each entry is placed.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.IReportVariable;

import java.util.List;
import java.util.Vector;

public class ReportVariable implements CobolToken, ErrorsNumbers, IReportVariable {
	private Pcc pc;
	private TokenManager tm;
	private Errors error;
	private final ReportDescriptor rd;
	private final ReportGroup group;
	private final ReportVariable parent;
	
	//dati della entry
	private Token name;
	private int level;	//livello
	/**
	 * Packed line value: the low bits hold the number, 0x10000000 is added for the relative form
	 * and 0x20000000 for the next-page form; zero means the entry has no line clause.
	 */
	private int line;
	private int column;
	private int offset;
	private boolean groupIndicate;
	private VariableName source;
	private boolean sumReset;
	private VariableName reset;
	
	//dati generati
	private VariableDeclaration cobvar;
	/**
	 * VariableName operands of the SUM clause, in source order; the parser rejects a SUM clause
	 * with none, so it is never empty once SUM was seen.
	 */
	private Vector sum = new Vector();
	/**
	 * ReportGroup objects named after token 797 in a SUM clause; each was checked to exist and to
	 * have type 4.
	 */
	private Vector upon = new Vector();
	private Vector children = new Vector();
	private VariableDeclaration memory;	//in caso di memory devo creare un var esterno
	/**
	 * Shared by all instances; numbers the generated mem$line$ buffers so each name differs until
	 * resetCounters() sets it back to zero.
	 */
	private static int cnt; 

	/*
	 * Costruisce una var di report
	 */
	public ReportVariable(ReportDescriptor rd,ReportGroup rg,Pcc pc,TokenManager tm,Errors err) 
		throws GeneralErrorException, EndOfProgramException
	{
		this(rd,rg,pc,tm,err,null);
	}
	public ReportVariable(ReportDescriptor rd,
						 ReportGroup group,
						 Pcc pc,
						 TokenManager tm,
						 Errors err, ReportVariable parent) 
		throws GeneralErrorException, EndOfProgramException
	{	
		Token t=null;
		TokenManager.Marker begin,here;
		// Both markers start at the level token: begin lets the whole entry be rewound or dropped
		// later, while here is reset before each clause.
		begin = tm.getMarker();
		here = tm.getMarker();
		boolean partialCobvar=false;
		this.rd = rd;
		this.group = group;
		this.pc = pc;
		this.error = err;
		this.tm = tm;
		this.parent = parent;
		
		//parte 1: il nome -----------------------------------------------------
		tm.setMarker(begin);
		t=tm.getToken();
		if(t.getToknum()!=10002)										//livello 
			throw new GeneralErrorException(27,
				4,t,t.getWord(),error);	
		// The numeric level is kept before the token's word is overwritten, and decides below
		// which following entries become children.
		level = t.longValue();
		t.setWord("77");				//livello non utile (usato solo per il nesting)
		t = tm.getToken();		//opzionale: nome
		if(t.getToknum()!=10009)
			tm.ungetToken();
		else 
			name = t;
		
		//parte 2: gli attributi -----------------------------------------------
		do {
			// a clause's tokens, its keyword too, are dropped from the stream from here
			tm.setMarker(here);
			t = tm.getToken();
			// Token 10006 closes the entry's clause list.
			if(t.getToknum()==10006)
				break;
			switch(t.getToknum())
			{
				case 338:
					t = tm.getToken();
					if(t.getToknum() == 604)
						t = tm.getToken();
					if(t.getToknum() == 547)
						t = tm.getToken();
					if(!Token.isIntLit(t))
						throw new GeneralErrorException(22,4,t,t.getWord(),error);
					// Optional tokens 604 and 547 before the integer are skipped; for example a
					// value of 10 sets column to 10.
					column = t.longValue();
					here.removeUntilHere();
					break;
				case 567:
					t = tm.getToken();
					if(t.getToknum() == 604)
						t = tm.getToken();
					if(t.getToknum() == 547)
						t = tm.getToken();	
					if(t.getToknum()==597)
					{
						Token tp = tm.getToken();
						if(tp.getToknum() != 631)
							throw new ExpectedFoundException(tp,error,"PAGE");
						// The next-page form with no number is stored as 0x20000001.
						line = 0x20000001;
					}
					else 
					{
						boolean isPlus = false;
						if(t.getToknum() == 639)
						{
							isPlus = true;
							t = tm.getToken();
						}
						if(!Token.isIntLit(t))
							throw new GeneralErrorException(22,4,t,t.getWord(),error);
						line = t.longValue();
						// Zero is accepted only in the relative form; for example relative 2
						// becomes 0x10000002, while an absolute 0 fails with error 183.
						if(line<0)
							throw new GeneralErrorException(183,4,t,t.getWord(),error);
						if(line==0 && !isPlus)
							throw new GeneralErrorException(183,4,t,t.getWord(),error);
						if(isPlus)
							line += 0x10000000;
						else
						{
							t = tm.getToken();
							switch(t.getToknum())
							{
							// Token 615 must be followed by NEXT and then falls through to the
							// PAGE check; for example absolute 3 with the next-page suffix becomes
							// 0x20000003.
							case 615:
								Token t2 = tm.getToken();
								if(t2.getToknum() != 597)
									throw new ExpectedFoundException(t2,error,"NEXT");
								//then...
							case 597:
								Token t3 = tm.getToken();
								if(t3.getToknum() != 631)
									throw new ExpectedFoundException(t3,error,"PAGE");
								line += 0x20000000;
								break;
							default:
								// Any other token is pushed back so the loop reads it as the next
								// clause.
								tm.ungetToken();
							}
						}
					}
					here.removeUntilHere();
					break;
				//parole chiave da ignorare nella descrizione dell'entry	
				case 409:
				// These tokens, like the picture tokens below, are not removed and stay in the
				// stream for the reparse from begin.
				case 799:
					break;
				//le picture: se c'e' uno di questi token
				case 304:
				case 323:
				case 547:
				case 549:
				case 550:
				case 558:
				case 635:
				case 636:
				case 702:
				case 717:
				case 726:
				case 778:
				case 805:
				case 812:
				case 10001:
				case 10002:
				case 10017:
				case 10023:
					// Any of these tokens means the entry carries its own data description, which
					// is reparsed from begin once the loop ends.
					partialCobvar=true;
					break;
				default:
					if("SOURCE".equals(t.getWord()))
					{
						t = tm.getToken();
						if(t.getToknum() == 547)
							t = tm.getToken();
						// LINE-COUNTER and PAGE-COUNTER are read as names qualified by the
						// report's own variable; any other source must be a single variable with
						// no operator, else error 17 or 44.
						if(!"LINE-COUNTER".equals(t.getWord()) && !"PAGE-COUNTER".equals(t.getWord())) 
						{
							tm.ungetToken();
							int flag[]={0};
							Expression ex = new Expression(flag,t,null,pc,tm,error,false,false);
							Token kw = ex.keyWord;
							if(ex.isVoid())
								throw new GeneralErrorException(17,
									4,kw,kw.getWord(),error);
							if(flag[0]!=0)
								throw new GeneralErrorException(44,
									4,kw,kw.getWord(),error);
							if(ex.hasOperator || ex.firstVar == null)
								throw new GeneralErrorException(17,
									4,kw,kw.getWord(),error);
							source = ex.firstVar;
						}
						else
						{
							tm.ungetToken();
							source = VariableName.get(tm,error);
							source.setOf(rd.reportVar);
							source.check(pc);
						}
						here.removeUntilHere();
						break;
					}
					if("GROUP".equals(t.getWord()))
					{
						t = tm.getToken();
						if("INDICATE".equals(t.getWord()))
							;
						else
							tm.ungetToken();
						// The word after GROUP is consumed only when it is INDICATE.
						groupIndicate = true;
						here.removeUntilHere();
						break;
					}
					if("SUM".equals(t.getWord()))
					{
						// SUM is accepted only in a group of type 5; otherwise error 186.
						if(group.type!=5)
							throw new GeneralErrorException(186,4,t,t.getWord(),error);
						
						//parte prima della prima clausole RESET/UPON
						do{
							// Consecutive identifiers become sum operands; the first
							// non-identifier ends the list and is then tested for 797 and 691.
							t = tm.getToken(); 
							if(t.getToknum() == 10009)
							{
								tm.ungetToken();
								VariableName vn = VariableName.get(tm,error,pc);
								if(vn==null)
									throw new SyntaxErrorException(t,t.getWord(),error);
								sum.add(vn);
							}
							else
								break;
						}while(true);
						if(sum.size()==0)
							throw new SyntaxErrorException(t,t.getWord(),error);
							
						//ora uno tra UPON/RESET
						if(t.getToknum()==797)
						{
							do{
								t = tm.getToken();
								if(t.getToknum()==10009)
								{
									// Each identifier must name an existing report group (error
									// 181) of type 4 (error 182).
									ReportGroup rg = rd.getReportGroup(t);
									if(rg==null)
										throw new GeneralErrorException(181,4,t,t.getWord(),error);
									if(rg.type!=4)
										throw new GeneralErrorException(182,4,t,t.getWord(),error);
									upon.add(rg);
								}
								else break;
							}while(true);
						}
						
						//ora RESET
						if(t.getToknum()==691)
						{
							// sumReset is set even for the TOK_FINAL form, where reset stays null
							// and getCode emits setReset (null).
							sumReset = true;
							t = tm.getToken();
							if(t.getToknum() == 615)
								t = tm.getToken();
							if(t.getToknum() == 10009)
							{
								tm.ungetToken();
								reset = VariableName.get(tm,error,pc);
								if(reset==null)
									throw new SyntaxErrorException(t,t.getWord(),error);
							}
							else if(t.getToknum()==TOK_FINAL)
							{
								//final
							}
							else
								throw new SyntaxErrorException(t,t.getWord(),error);
						}
						else
							tm.ungetToken();

						here.removeUntilHere();
						break;
					}
					// errore
					throw new UnexpectedTokenException(t,error);
			}
		}while(true);
		
		// A true return from setLine or setColumn on the shared group is reported as error 183 or
		// 184, naming the entry or, when it is unnamed, the report.
		if(line!=0)
			if(group.setLine(line))
				throw new GeneralErrorException(183,4,name!=null?name:rd.reportName,""+line,error);
		if(column!=0)
			if(group.setColumn(column))
				throw new GeneralErrorException(184,4,name!=null?name:rd.reportName,""+column,error);	
		if(partialCobvar)
		{
			// Rewinding to begin reparses the level token, which now reads 77, together with the
			// tokens left in place, as a normal declaration that is then registered with pc.
			tm.rewindToMarker(begin);
			cobvar = new VariableDeclaration(pc,tm,error,null);
			cobvar.setUsed();	//gli vengono cmq assegnati parent appena piu' in la' ed ovviamente potrebbe avere redefine etc.
			pc.loadVariable(cobvar);
			// The offset is zero-based; for example column 10 and a length of 5 give offset 9 and
			// move the group column to 15, where the next entry without a column starts.
			if(column!=0)
				offset = column-1;
			else
				offset = group.getColumn()-1;
			group.setColumn(offset + 1 + cobvar.globalLen());
		}
		else
		{
			// Without a data description the rest of the entry's tokens are dropped entirely.
			begin.removeUntilHere();
			if(column>0)
			{
				group.setColumn(column);
			}
		}
		//simulo un singolo token e ver if children -----------------------------------
		do
		{
			t = tm.getToken();
			// Only a level token deeper than this entry starts a child; the first other token ends
			// the loop and is pushed back for the caller.
			if(t.getToknum()==10002 && t.longValue()>level) 
			{
				tm.ungetToken();
				children.add(new ReportVariable(rd, group, pc, tm, error, this));
			}
			else
				break;
		}while(true);
		tm.ungetToken();
	}
	
	public static void resetCounters()
	{
		cnt = 0;
	}
	
	/**
	 * Validates the referenced names; a reset item must be a control of the report (error 185).
	 * The buffer is created before cobvar gets its parent, and children are checked last so that
	 * their getMemoryVar() can reach this entry's buffer.
	 */
	public void check() 
		throws GeneralErrorException
	{
		if(source!=null)
			source.check(pc);
		for(int i=sum.size()-1;i>=0;--i)
			((VariableName)sum.elementAt(i)).check(pc);
		for(int i=upon.size()-1;i>=0;--i)
			((ReportGroup)upon.elementAt(i)).check();
		if(reset!=null)	
		{
			reset.check(pc);
			if(!rd.isControl(reset))
				throw new GeneralErrorException(185,4,reset.name,reset.name.getWord(),error);
		}
		// Each entry with a line clause gets its own X buffer of the report's length, named
		// mem$line$ plus the shared counter, for example mem$line$0 for the first one.
		if(line!=0)
		{
			Token t = new Token(name!=null?name:rd.reportName);
			t.setWord("mem$line$"+(cnt++));
			memory = VariableDeclaration.getPicX(pc,tm,t,rd.getLen(),null);
			memory.setAccessedByAddress();
			memory.setUsed();
		}
		if(cobvar!=null)
		{
			// getMemoryVar() picks this entry's buffer, else the nearest ancestor's, else the
			// report's vParent; the level is set one below that variable's level.
			cobvar.parent = getMemoryVar();	//set final memory var
			cobvar.level = cobvar.parent.level+1;
		}
		for(int i=children.size()-1;i>=0;--i)
			((ReportVariable)children.elementAt(i)).check();
	}
	/**
	 * Returns the Java declarations (comment, memory buffer, named cobvar) and appends to sb one
	 * statement of the form rd.addVar ((new ReportVariable (level, ...)).setX (...)...); followed
	 * by the children's statements in source order.
	 */
	public String getCode(StringBuffer sb)	
	{
		StringBuffer ret = new StringBuffer();
		if(name!=null)
			ret.append(tm.getCommentCode(name,"   "));
		if(memory!=null)
			ret.append(memory.getCode(sb));
		// A named entry is passed by its declared variable; an unnamed one with a description is
		// passed inline as buffer name, offset, length and factory arguments.
		if(name!=null && cobvar!=null)
		{
			cobvar.setOffset(offset);
			ret.append(cobvar.getCode(sb));
			sb.append(rd.getName());
			sb.append(".addVar ((new ReportVariable (");
			sb.append(level);
			sb.append(",");
			sb.append(cobvar.getUnivoqueName());
		}
		else
		{
			sb.append(rd.getName());
			sb.append(".addVar ((new ReportVariable (");	//HACK mmm.. sono in 2
			sb.append(level);
			if(cobvar!=null)
			{
				StringBuffer tmp = new StringBuffer();
				sb.append(",");
				tmp.append(getMemoryVar().getUnivoqueName());
				tmp.append(",");
				tmp.append(offset);
				tmp.append(",");
				tmp.append(cobvar.globalLen());
				cobvar.fillArguments(tmp,false);	//parte da partialCobvar (cioe' non da picture)
				cobvar.getFactoryInvoke(tmp,sb);
			}
		}
		sb.append("))");
		if(source!=null)
		{
				sb.append(".setSource (");
				printVariableName(sb, source);
				sb.append(")");	
		}
		if(line!=0)
		{
				sb.append(".setLine (0x");
				// The packed line is printed in hex, so relative 2 appears as 0x10000002.
				sb.append(Integer.toHexString(line));
				if(memory!=null)
				{
						sb.append(",");
						sb.append(memory.getUnivoqueName());
				}
				sb.append(")");	
		}
		if(column!=0)
		{
			sb.append(".setColumn (0x");
			sb.append(Integer.toHexString(column));
			sb.append(")");	
		}
		if(groupIndicate)
		{
			sb.append(".setGroupIndicate ()");	
		}		
		
		if(sum.size()>0)
		{
				sb.append(".setSum(new CobValue[] {");
				// The loop assumes a non-empty list, which the parser guarantees for sum; upon is
				// tested for size first.
				for(int i=0;;)
				{
					// a subscripted item is taken at each GENERATE, as a SOURCE is
					printVariableName(sb, (VariableName)sum.elementAt(i));
					if(++i==sum.size())
						break;
					sb.append(",");
				}
				if(upon.size()>0)
				{
					sb.append("}, new ReportGroup[] {");
					for(int i=0;;)
					{
						sb.append(((ReportGroup)upon.elementAt(i)).getUnivoqueName());
						if(++i==upon.size())
							break;
						sb.append(",");
					}
					sb.append("})");
				}
				else
					sb.append("}, null)");
		}
		if(sumReset)
		{
			sb.append(".setReset (");
			if(reset==null)
				sb.append("null");
			else
				sb.append(reset.getCode());
			sb.append(")");		
		}
		sb.append(");");
		sb.append(eol);	
		
		for(int i=0;i<children.size();++i)
		{
			ret.append(((ReportVariable)children.elementAt(i)).getCode(sb));
		}
		return ret.toString();
	}
	/**
	 * Walks up the parent chain; buffers exist only after check() has created them.
	 */
	@Override
	public VariableDeclaration getMemoryVar() 
	{
		if(memory!=null)
			return memory;
		if(parent!=null)
			return parent.getMemoryVar();
		return rd.vParent;
	}
	/*
	 * gestione SOURCE
	 */
	private void printVariableName(StringBuffer sb, VariableName vn)
	{
		// Complex references are wrapped in an anonymous ECV whose ieval() evaluates the
		// expression on each call instead of once when the statement runs; simple names are
		// emitted directly.
		if(vn.hasSubValue() || vn.hasVariableIndex() || vn.isFunction() || vn.isMethod())
		{
	    	sb.append("new ECV() { public ICobolVar ieval() { return ");
	    	sb.append(vn.getCode());
	    	sb.append("; } }");
		}
		else
			sb.append(vn.getCode());
	}

	@Override
	public VariableDeclaration getCobVar()
	{
		return cobvar;
	}

	@Override
	public List getChildren()
	{
		return children;
	}

	@Override
	public List getUpon()
	{
		return upon;
	}

	@Override
	public Token getName()
	{
		return name;
	}

	@Override
	public VariableName getSource()
	{
		return source;
	}

	@Override
	public int getLine()
	{
		return line;
	}

	@Override
	public int getColumn()
	{
		return column;
	}

	@Override
	public VariableDeclaration getMemory()
	{
		return memory;
	}

	@Override
	public boolean getGroupIndicate()
	{
		return groupIndicate;
	}

	@Override
	public boolean getSumReset()
	{
		return sumReset;
	}

	@Override
	public VariableName getReset()
	{
		return reset;
	}

	@Override
	public int getLevel()
	{
		return level;
	}

	@Override
	public int getOffset()
	{
		return offset;
	}
	@Override
	public List getSum()
	{
		return sum;
	}
}
