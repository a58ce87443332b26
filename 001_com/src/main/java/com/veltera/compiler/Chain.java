/*
 * Compiles a statement that chains to another program into Java source. The constructor reads the
 * tokens: a program name given either as a literal token or as a variable, an optional list of
 * arguments, an optional exception clause and an optional closing token. getCode then emits one
 * Factory.chainProgram call with the name and an argument array. It wraps that call in a try/catch
 * for CallOverflowException when an exception block was parsed or the token manager does not
 * propagate.
 */
package com.veltera.compiler;

import com.veltera.rts.CallOverflowException;

public class  Chain extends Verb implements CobolToken,ErrorsNumbers  { 
  /**
   * Exactly one of nameToken and nameVar is set by the constructor, and getCode and getCodeDebug
   * pick the form to emit by testing nameToken for null.
   */
  private Token nameToken; 
  private VariableName nameVar; 
  private VerbList usings;
  private BlockException onException;
  private boolean debug;
  
  public Chain(Token keyWord, Block parent, Pcc pc,
		       TokenManager tm, Errors error)
    throws GeneralErrorException,EndOfProgramException {
    super(keyWord, parent, pc, tm, error);
    usings=new VerbList();
    debug=tm.getOptionList().getOption("-d")!=null;
    Token tok=tm.getToken();
    int tokType=tok.getToknum();
    // The token is pushed back so VariableName.get can parse the whole name starting from it.
    if(tokType==10009) {
      tm.ungetToken();
      nameVar=VariableName.get(tm,error,pc);
    }
    else if(tokType==10001) nameToken=tok;
    else throw new UnexpectedTokenException(tok,error);

    // getUsing consumes the token that ends the list and returns it, so tok already holds the next
    // token to test.
    tok=tm.getToken();
    if(tok.getToknum()==804) {
        tok=getUsing(keyWord, parent, pc, tm, error, usings);
    }
    // Token 615 is an optional lead-in and must then be followed by 474 or 626, otherwise
    // ExpectedFoundException is thrown; with none of the three the token is pushed back.
    if(tok.getToknum()==615 || tok.getToknum()==474 || 
       tok.getToknum()==626) {
      if(tok.getToknum()==615)
        tok=tm.getToken();
      // The block is built one nesting level deeper and tied to CallOverflowException, the type
      // getCode catches.
      if(tok.getToknum()==474 || 
         tok.getToknum()==626) 
        onException=new BlockException(parent, 
                                       parent.parent, 
                                       this, pc, tm, error, parent.nesting+1,
                                       MyClass.getInstance(CallOverflowException.class));
      else throw new ExpectedFoundException(tok,error,"EXCEPTION");
    }
    else tm.ungetToken();
    // Token 428 only sets endStmt; any other token is left for the enclosing parser.
    tok=tm.getToken();
    if(tok.getToknum()==428) {
      endStmt=true;
    }
    else tm.ungetToken();
  }

  /**
   * Parses arguments for as long as the next token is one of five kinds, pushing each back so a
   * Using can read it in full, and returns the first token that is not one of them, already
   * consumed. The one-element arrays let every Using read and update the optional flag and the
   * last mode seen by earlier items, e.g. two variables then 428 give two Usings and return 428.
   */
  static Token getUsing(Token keyWord, Block parent, Pcc pc,
          TokenManager tm, Errors error, VerbList usings) throws GeneralErrorException,
      EndOfProgramException {
    int[] lastBy=new int[1];
    boolean[] optional=new boolean[1];
    Token tok;
      
    while((tok=tm.getToken()).getToknum()==10009 || 
          tok.getToknum()==10001 ||
          tok.getToknum()==10002 || 
          tok.getToknum()==10017  || tok.getToknum()==614 ) {
      tm.ungetToken();
      usings.addItem(new Using(keyWord, parent, pc,  tm, error, optional, lastBy));
    }
    return tok;
  }
  
  public void check() throws GeneralErrorException {
  }

  protected void getCodeDebug(StringBuffer sb) { 
      super.getCodeDebug(sb);
      if (debug) {
          sb.append("Debugger.").append("isVelteraDebugger").append("(");
          if (nameToken != null) {
              sb.append("\"" + nameToken.getCode().toUpperCase() + "\"");
          } else {
              // Without a literal name the debugger check gets the variable's trimmed string value
              // at run time.
              sb.append(nameVar.getCode()).append(".toString().trim()");
          }
          sb.append(");").append(eol).append(parent.getIndent());
      }
  }
  
  public String getCode() { 
      String indent = parent.getIndent();
      StringBuffer sb=new StringBuffer(); 
      sb.append(parent.getIndent());
      getCodeDebug(sb);
      // The same test is repeated after the call, so the try brace is always closed.
      if (onException != null || !tm.isPropagate()) {
          sb.append("try {"); 
          sb.append(eol); 
          indent += "   ";
      }
      sb.append("Factory.chainProgram ("); 
      if(nameToken!=null) {
          sb.append("\"")
              .append(nameToken.getCode())
              .append("\", ");
      }
      else {
          sb.append(nameVar.getCode())
              .append(".toString().trim()")
              .append(", ");
      }
      // The array is typed CobolVar[] only when every Using reports velteRaVar, and Object[] as
      // soon as one does not; an empty list passes null instead.
      if(usings.getItemNum()>0) {
      	  Using u;
      	  boolean allByCobolVar=true;
      	  for(u=(Using)usings.getFirst();u!=null;u=(Using)usings.getNext()) {
      	      if (!u.velteRaVar()) {
      	          allByCobolVar=false;
      	          break;
      	      }
      	  }
      	  if (allByCobolVar) {
      	      sb.append("new CobolVar[] {");
      	  } else {
      	      sb.append("new Object[] {");
      	  }
          u=(Using)usings.getFirst();
          // getItemNum is above zero here, so getFirst is not null and commas go only between
          // items.
          while(true) {
              sb.append(u.getCode());
              if((u=(Using)usings.getNext())==null) break;
              sb.append(",");
          }
          sb.append("}");
      }
      else sb.append("null");
      sb.append(");");
      sb.append(eol);
      if(onException!=null || !tm.isPropagate()) {
          sb.append(parent.getIndent());
          sb.append("} catch (").append("CallOverflowException").append(" ")
          .append(parent.getExceptName())
          .append(")");
          // With no exception block but no propagation, the empty catch body makes the overflow
          // have no effect.
          if(onException!=null)  sb.append(onException.getCode());
          else sb.append("{ }");
          sb.append(eol);
      }
      getCodeDebugEnd(sb);
      return sb.toString();
  } 
}
