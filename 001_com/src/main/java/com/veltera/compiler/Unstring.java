/*
 * Parses one UNSTRING-style statement from the token stream and turns it into a line of Java
 * source. The constructor reads the parts in a fixed order: a source variable, an optional
 * delimiter list, at least one destination, an optional pointer, an optional tally, optional
 * handler blocks and an optional end token. Each part is checked as it is read. The parsed parts
 * are kept in fields that getCode, getDelimitersCode and getDestinationsCode later read back to
 * build a call on the source variable. hasNational is set to true by any national or PicG operand
 * and then stays true, and getCode uses it to choose between the plain and the byte form of that
 * call.
 */
package com.veltera.compiler;

import java.util.Enumeration;
import java.util.Vector;

public class Unstring extends Verb implements CobolToken, ErrorsNumbers
{
   VariableName source;
   /**
    * Holds literal Token entries and VariableName entries, mixed, in source order;
    * getDelimitersCode tells them apart with instanceof.
    */
   Vector delimiters;
   /**
    * Holds one UnstringDestVar per destination, in source order.
    */
   Vector destVar;
   VariableName ptr_var,tally_var;
   Block overflowBlock,notOverflowBlock;
   /**
    * Set only when token 399 follows the source; the per-destination clauses 400 and 382 are
    * rejected without it, and getCode emits the delimiter and receiver arrays only when it is set.
    */
   boolean delimited;
   private boolean hasNational;

   public Unstring(Token k, Block p, Pcc pcc, 
     TokenManager tm, Errors error) throws GeneralErrorException,EndOfProgramException 
   {
      super(k, p, pcc, tm, error);
      delimiters = new Vector();
      destVar = new Vector();
      allowAllLitGen=false;
      Token nx;
      int t = 0;
      nx=tm.getToken();
      // The statement must start with a token of kind 10009, the kind that begins a variable name,
      // or error 17 is raised; the token is pushed back so that VariableName.get reads the whole
      // name.
      if(nx.getToknum() != 10009)  {
        throw new GeneralErrorException(17, 4,nx,nx.getWord(),error);
      }
      tm.ungetToken();                                              
      source = VariableName.get(tm, error,pc);
      // A numeric source without a sub value is rejected with error 66, unless the "-cm" option is
      // set and the source is edited. For example, a numeric edited source passes with -cm, while
      // a numeric non-edited source fails with or without it.
      if (source.getVarDecl().isNumeric() && !source.hasSubValue() &&
    	    (pc.getOption("-cm") == null || !source.getVarDecl().isEdited()))
    	  throw new GeneralErrorException(66,4, 
                  nx,nx.getWord(),error);
      setHasNational(source);
      nx=tm.getToken();
      if(nx.getToknum() == 399) {
          delimited=true;
          nx=tm.getToken();
          // An optional token 312 is skipped.
          if(nx.getToknum() == 312) nx=tm.getToken();
          // A figurative zero is replaced by a synthetic kind-10001 literal '0', so it takes the
          // literal path below; a high value is marked national when the source is national.
          if(nx.isFigurativeZero()) {
            nx = cloneToken(nx,10001,"'0'");
          } else if(nx.isFigurativeHighValue() && source.getVarDecl().isNational) {
        	  nx.setNational(true);
          }
          if(nx.getToknum() == 10001) {
            delimiters.addElement(nx);
          } else if(nx.getToknum() != 10009) {
              throw new UnexpectedTokenException(nx,error);
          } else {
              tm.ungetToken();                                              
              VariableName tmpvar = VariableName.get(tm, error,pc);
              //maybe a good thing would be a check if tmpvar is a constant without indexes
              if (tmpvar.getVarDecl().isNumeric() && !tmpvar.hasSubValue()) {
            	  if(pc.getOption("-ca")==null) throw new GeneralErrorException(66,4, 
                          nx,nx.getWord(),error);
            	  if (!tmpvar.getVarDecl().isUsageDisplay())
            		  throw new GeneralErrorException(68,4, 
                              nx,nx.getWord(),error);
              }
              setHasNational(tmpvar);
              delimiters.addElement(tmpvar);
          }
          nx=tm.getToken();
          // Each 619 token adds one more delimiter; unlike the first one, a numeric variable here
          // is always rejected with error 66.
          while(nx.getToknum() == 619) {
              Token delim = tm.getToken();
              if(delim.getToknum() == 10001) {
                delimiters.addElement(delim);
              } else if(delim.getToknum() != 10009) {
                  throw new UnexpectedTokenException(delim,error);
              } else {
                  tm.ungetToken();                                              
                  VariableName tmpvar = VariableName.get(tm, error,pc);
                  //maybe a good thing would be a check if tmpvar is a constant without indexes
                  if (tmpvar.getVarDecl().isNumeric())
                	  throw new GeneralErrorException(66,4, 
                              delim,delim.getWord(),error);
                  setHasNational(tmpvar);
                  delimiters.addElement(tmpvar);
              }
              nx=tm.getToken();
          }
      } 
      // After the delimiter clause, or right after the source when there is none, token 544 must
      // follow.
      if(nx.getToknum() != 544)  {
          throw new ExpectedFoundException(nx,error,"'INTO'");
      }
      nx=tm.getToken();
      // The loop reads destinations until a token that cannot start a variable name; that token is
      // left in nx for the pointer, tally and handler checks below.
      do {
          UnstringDestVar ud = new UnstringDestVar();
          if(nx.getToknum() != 10009)  {
              break;
          }
          tm.ungetToken();                                              
          VariableName tmpvar = VariableName.get(tm, error,pc,new GetVarOpts(this,1));                                              
          // Without "-cm", a destination must have display usage and not be edited, or error 68 is
          // raised.
          if(pc.getOption("-cm")==null && (!tmpvar.getVarDecl().isUsageDisplay()||tmpvar.getVarDecl().isEdited()))  {
            throw new GeneralErrorException(68,4, 
                    nx,nx.getWord(),error);
          }
          setHasNational(tmpvar);
          ud.destVar = tmpvar;        
          destVar.addElement(ud);
          nx=tm.getToken();
          // Token 400 attaches a delimiter receiver to the destination just read; an optional 528
          // is skipped, and a numeric receiver gets error 66.
          if(nx.getToknum() == 400)  {
              //add delimiter destination
              if(!delimited)   throw new UnexpectedTokenException(nx,error);
              nx=tm.getToken();
              if(nx.getToknum() == 528) nx=tm.getToken();
              if(nx.getToknum() != 10009)  {
                  throw new GeneralErrorException(17, 4,nx,nx.getWord(),error);
              }
              tm.ungetToken();                                              
              VariableName tmpvar2 = VariableName.get(tm, error,pc,new GetVarOpts(this,1));                                              
              if(tmpvar2.getVarDecl().isNumeric()) {
                throw new GeneralErrorException(66,4, 
                        nx,nx.getWord(),error);
              }            
              setHasNational(tmpvar2);
              ud.delimDestVar = tmpvar2;
              nx=tm.getToken();
          }
          // Token 382 attaches a counter that must be an integer (error 46); the check on
          // delimited runs after the next token is read, so an error reports that token.
          if(nx.getToknum() == 382)  {
              nx=tm.getToken();
              if(!delimited)   throw new UnexpectedTokenException(nx,error);
              if(nx.getToknum() == 528) nx=tm.getToken();
              if(nx.getToknum() != 10009)  {
                  throw new GeneralErrorException(17, 4,nx,nx.getWord(),error);
              }
              tm.ungetToken();                                              
              VariableName tmpvar3 = VariableName.get(tm, error,pc,new GetVarOpts(this,1));                                              
              if(!tmpvar3.getVarDecl().isInteger()) {
                  throw new GeneralErrorException(46,4, //count
                          nx,nx.getWord(),error);
              }
              setHasNational(tmpvar3);
              ud.counter = tmpvar3;   
              nx=tm.getToken();
          }
          t++;
      } while(true);
      // t counts the destinations parsed; zero means no variable followed 544.
      if(t==0) {
          throw new GeneralErrorException(17, 4,nx,nx.getWord(),error);
      }
      // Token 815 is accepted only as a prefix to 640.
      if(nx.getToknum()==815) {
          nx=tm.getToken();
          if(nx.getToknum() != 640)  {
            throw new ExpectedFoundException(nx,error,"'POINTER'");
          } 
      }
      // The pointer variable must be an integer, or error 46 is raised.
      if(nx.getToknum() == 640) {
          nx=tm.getToken();
          if(nx.getToknum() != 10009)  {
              throw new GeneralErrorException(17, 4,nx,nx.getWord(),error);
          }
          tm.ungetToken();                                              
          ptr_var = VariableName.get(tm, error,pc,new GetVarOpts(this,1));                                              
          //not_integer=46
          if(!ptr_var.getVarDecl().isInteger()) {
              throw new GeneralErrorException(46,4,   //pointer
                      nx,nx.getWord(),error);
          }
          nx=tm.getToken();
      }
      // The tally clause takes an optional 528 and an integer variable.
      if(nx.getToknum() == 759)  {
          nx=tm.getToken();
          if(nx.getToknum() == 528) nx=tm.getToken();
          if(nx.getToknum() != 10009)  {
              throw new GeneralErrorException(17, 4,nx,nx.getWord(),error);
          }
          tm.ungetToken();                                              
          tally_var = VariableName.get(tm, error,pc,new GetVarOpts(this,1));                                              
          if(!tally_var.getVarDecl().isInteger()) {
              throw new GeneralErrorException(46,4,   //tally
                      nx,nx.getWord(),error);
          }
          nx=tm.getToken();
      }
      // A handler is an optional 600, then an optional 615, then a required 626. A leading 600
      // makes the block notOverflowBlock; otherwise it becomes overflowBlock, and a following 600
      // [615] 626 opens notOverflowBlock.
      if(nx.getToknum() == 615 || nx.getToknum() == 600 || nx.getToknum() == 626)  {
          boolean t1=false,t2=false;
          if(nx.getToknum() == 600) { t1=true; nx=tm.getToken();}
          if(nx.getToknum() == 615 ) { t2=true; nx=tm.getToken();}
          if(nx.getToknum() == 626)  {
              if(t1)
                  notOverflowBlock = new Block(p,p.parent,this,pc,tm,error,p.nesting+1,10);
              else
                  overflowBlock = new Block(p,p.parent,this,pc,tm,error,p.nesting+1,9);
              nx = tm.getToken();
              if(!t1 && nx.getToknum() == 600) {
                  nx = tm.getToken();
                  if(nx.getToknum() == 615 ) nx=tm.getToken();
                  if(nx.getToknum() == 626)  {
                      notOverflowBlock = new Block(p,p.parent,this,pc,tm,error,p.nesting+1);
                  }
              } else { // solo overflow
                  // Reached both after a not-overflow-first block and when no 600 follows an
                  // overflow block; the extra token is returned to the stream.
                  tm.ungetToken();
              }
          } else {
              // No 626 was found, so the current token and each consumed 600 or 615 are pushed
              // back. For the tokens 600 615 X, three tokens are pushed back.
              tm.ungetToken();                                              
              if(t1)   tm.ungetToken();                                              
              if(t2)   tm.ungetToken();                                              
          }
      } else {
          tm.ungetToken();
      }
      nx = tm.getToken();
      // An optional token 454 ends the statement and sets endStmt.
      if(nx.getToknum() == 454)  {
         endStmt=true;
      } else {
        tm.ungetToken();                                              
      }
   }

/*===========================================================================
 *=== check ===
 *===========================================================================*/
    public void check() throws GeneralErrorException 
    {
    }
    
/*===========================================================================
 *=== getCode ===
 *===========================================================================*/
    public String getCode() 
    {
     StringBuffer sb = new StringBuffer();

     sb.append(parent.getIndent());
     getCodeDebug(sb);
     // With a handler block, the call result becomes an if condition; with only notOverflowBlock,
     // the condition is negated.
     if(overflowBlock != null) {
         sb.append("if(");
     } else if(notOverflowBlock != null) {
         sb.append("if(!");
     }
     sb.append(source.getCode());
     sb.append(".unstring");
     // The "Byte" variant is chosen only when no operand was national or PicG and the "-b" option
     // is present.
     if (!hasNational && pc.getOption("-b") != null)
    	 sb.append("Byte");
     sb.append("(");
     
     // The argument order is: delimiter values and their ALL flags (only when delimited),
     // destinations, then receivers and counters (only when delimited), pointer, tally, and a
     // -cudc flag.
     if(delimited) {
         sb.append(getDelimitersCode());
         sb.append("," + eol + parent.getIndent());
     }
     
     sb.append(getDestinationsCode());
     
     sb.append("," + eol + parent.getIndent());
     sb.append(ptr_var==null ? "null" : ptr_var.getCode());
     sb.append(" , ");
     sb.append(tally_var==null ? "null" : tally_var.getCode());
     // Emits the literal true or false, depending on whether the "-cudc" option was given.
     sb.append(","+(pc.getOption("-cudc")!=null));
     sb.append(")");
     if(overflowBlock == null && notOverflowBlock == null) {
         sb.append(";");
     } else {
         sb.append(")");
         // When both blocks exist they form an if/else; the closing ")" above ends the condition.
         if(overflowBlock != null) {
             sb.append(overflowBlock.getCode());
             if(notOverflowBlock != null) {
                 sb.append(" else ");
                 sb.append(notOverflowBlock.getCode());
             }
         } else {
             if(notOverflowBlock != null) {
                 sb.append(notOverflowBlock.getCode());
             }
         }
     }
     sb.append(eol);
     getCodeDebugEnd(sb);
     return sb.toString();
   }


   /**
    * Builds up to three parallel arrays with one slot per destination, and writes "null" where a
    * clause is absent. For example, with destinations a and b where only b has a counter c, the
    * output is the array { a,b }, then the receiver array { null,null }, then the counter array {
    * null,c }.
    */
   private String getDestinationsCode() {
       StringBuffer dest = new StringBuffer();
       StringBuffer delim = new StringBuffer();
       StringBuffer count = new StringBuffer();

       dest.append("new CobolVar[] { ");
       if(delimited) {
           delim.append("new CobolVar[] { ");
           count.append("new NumericVar[] { ");
       }
       
       for(Enumeration e = destVar.elements();e.hasMoreElements();) {
           UnstringDestVar ud = (UnstringDestVar)e.nextElement();
           dest.append(ud.destVar.getCode());
           if(delimited) {
               delim.append( (ud.delimDestVar==null ? "null" : ud.delimDestVar.getCode()) );
               count.append( (ud.counter==null ?  "null" : ud.counter.getCode()) );
           }
           if(e.hasMoreElements()) { 
               dest.append(",");
               if(delimited) { 
                   delim.append(",");
                   count.append(",");
               }
           }
       }
       dest.append(" } ");
       if(delimited) { 
           delim.append(" } ");
           count.append(" } ");
       }

       if(delimited) {
           dest.append("," + eol + parent.getIndent()).
                append(delim.toString()).append("," + eol + parent.getIndent()).
                append(count.toString());
       }

       return dest.toString();
   }

   /**
    * Make a synthetic copy of the Token 
    */
   static Token cloneToken(Token k,int toknum,String word) 
   {
        // After copying k, this sets the kind and word to the given values and copies the ALL flag
        // explicitly.
        Token nt = new Token(k);
        nt.setToknum(toknum);
        nt.setWord(word);
        nt.setAll(k.isAll());
        return nt;
   }

    
   /**
    * Emits two parallel arrays: the delimiter values and one boolean ALL flag for each value, in
    * the same order.
    */
   private String getDelimitersCode() {
       StringBuffer sbStr = new StringBuffer();
       StringBuffer sbAll = new StringBuffer();

       sbStr.append("new CobolVar[] { ");
       sbAll.append("new boolean[] { ");
       
       for(Enumeration e = delimiters.elements();e.hasMoreElements();) {
           CobolToken nl = (CobolToken)e.nextElement();
           if (nl instanceof Token) 
           {
           	Token k = (Token) nl;
		      sbAll.append(k.isAll());
              //the ALL flag is passed separately
			  if(k.isAll()) k.setAll(false);
           	  sbStr.append(getCodeLiteral(k));
	       }
           else 
           {
           	VariableName name = (VariableName)nl;
		    // For a variable delimiter, the ALL flag is read from its name token.
		    sbAll.append(name.getNameToken().isAll());
		    sbStr.append(name.getCode());
           }
           if(e.hasMoreElements()) { 
               sbStr.append(",");
               sbAll.append(",");
           }

           
       }
       sbStr.append(" } ");
       sbAll.append(" } ");
       sbStr.append("," + eol + parent.getIndent());
       sbStr.append(sbAll.toString());
	   return sbStr.toString();
   }
   
   /**
    * Each field stays null unless its clause was parsed; only destVar is always set.
    */
   public class UnstringDestVar {
       VariableName destVar = null,delimDestVar = null,counter = null;
       
       public VariableName getDestVar() {
           return destVar;
       }
       public VariableName getDelimDestVar() {
           return delimDestVar;
       }
       public VariableName getCounter() {
           return counter;
       }
       
   }

    /**
     * @return Returns the overflowBlock.
     */
    public Block getOverflowBlock() {
        return overflowBlock;
    }
    /**
     * @return Returns the notOverflowBlock.
     */
    public Block getNotOverflowBlock() {
        return notOverflowBlock;
    }
    /**
     * @return Returns the ptr_var.
     */
    public VariableName getPtrVar() {
        return ptr_var;
    }
    /**
     * @return Returns the tally_var.
     */
    public VariableName getTallyVar() {
        return tally_var;
    }
    /**
     * @return a vector of UnstringDestVar.
     */
    public Vector getDestVars() {
        return destVar;
    }
    /**
     * @return a vector of Token or VariableName.
     */
    public Vector getDelimiters() {
        return delimiters;
    }
    /**
     * @return Returns the source.
     */
    public VariableName getSource() {
        return source;
    }
    /**
     * @return Returns the delimited.
     */
    public boolean isDelimited() {
        return delimited;
    }
    /**
     * Once hasNational is true it is never recomputed; a name with no declaration counts as not
     * national.
     */
    private void setHasNational(VariableName name) {
        if (!hasNational) {
    	VariableDeclaration decl = name.getVarDecl();
    	hasNational = decl != null && 
    					(decl.isNational() || decl.isPicG());
        }
    }
}
