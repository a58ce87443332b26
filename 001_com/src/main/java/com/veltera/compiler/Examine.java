/*
 * Parses an EXAMINE statement with TALLYING or REPLACING and generates one call to the source
 * variable's examine method. The constructor reads the source, a mode (one of the E_ constants), a
 * target and, where present, a replacement, and zeroLiteral turns a figurative ZERO into the
 * literal '0'. getCode passes the target, replacement, mode number and tallying flag, and wraps
 * the call in TALLY.set when tallying.
 */
package com.veltera.compiler;

public class Examine extends Verb implements CobolToken, ErrorsNumbers
{

 private VariableName source;
 private boolean tallying;
 private boolean replacing;
 /**
  * Mode numbers are passed unchanged into the generated examine call.
  */
 final static int E_ALL   = 1;
 final static int E_LEADING     = 2;
 final static int E_FIRST     = 3;
 final static int E_UNTIL_FIRST  = 4;
 private int type;
 private Token target;
 private Token replace;
 private boolean hasNational;

 public Examine(Token t, Block block, Pcc pcc, TokenManager tm, Errors error) 
  throws GeneralErrorException, EndOfProgramException
 {
  super(t,block,pcc,tm,error);
  Token t1=tm.getToken();
  if (t1.getToknum()!=10009 && t1.getToknum()!=10009)
  { throw new GeneralErrorException(17, 4, t1, t1.getWord(), error); }
   
  tm.ungetToken();
  source = VariableName.get(tm,error, pc);
  // Only usage-display sources are accepted; any other source fails with error 68.
  if (!source.getVarDecl().isUsageDisplay())
  { throw new GeneralErrorException(68, 4, t1, t1.getWord(), error); }
  setHasNational(source);
  Token token=tm.getToken();
  switch (token.getToknum())
     {
   case 685:
   replacing = true;
   // A replacing EXAMINE may not use a set/get property as its source.
   if (source.isSetGetProperty()) {
   	throw new GeneralErrorException(68, 4, source.getNameToken(), source.getName(), error);
   }
   break;
   case 759:
   tallying = true;
   break;
   default:
   throw new UnexpectedTokenException(token,error);
     }

     token=tm.getToken();

     switch (token.getToknum()) {
  case 558:
   type = E_LEADING;
  break;
  case 491:
  // FIRST on its own is rejected when tallying; UNTIL FIRST is accepted for both forms.
  if (tallying) throw new UnexpectedTokenException(token, error);
   type = E_FIRST;
  break;
  case 793:
  	Token t2 = tm.getToken();
   if (t2.getToknum() == 491)
   type = E_UNTIL_FIRST;
  else throw new ExpectedFoundException(t2, error, "FIRST");
  break;
   case TOK_ZERO:
   case 10002:
   // A figurative ZERO becomes the literal '0' and, with no break, falls into the next case, which
   // requires the ALL flag.
   if (token.isFigurativeZero())
   token = cloneToken(token, 10001, "'0'");
  case 10001:
  if (!token.isAll()) throw new UnexpectedTokenException(token, error);
  type = E_ALL;
  // ALL is cleared and the token is pushed back, so the target read below picks it up.
  token.setAll(false);
      tm.ungetToken();
  break;
  default:
  throw new UnexpectedTokenException(token,error);
     }



     // After ZERO is converted, the target must be token 10001 or 10002, or error 97 is raised.
     target = zeroLiteral(tm.getToken());
     if (target.getToknum()!=10001 && target.getToknum()!=10002)
     { throw new GeneralErrorException(97, 4, target, target.getWord(), error); }

  if (tallying) {
  // TALLYING may be followed by REPLACING BY and a replacement, which makes both flags true.
  token = tm.getToken();
  if (token.getToknum() == 685) {
 token = tm.getToken();
 if (token.getToknum() != 312) throw new ExpectedFoundException(token, error, "BY");
 replacing = true;
 replace = zeroLiteral(tm.getToken());
 if (replace.getToknum()!=10001 && replace.getToknum()!=10002)
   { throw new GeneralErrorException(97, 4, replace, replace.getWord(), error); }
  }
  else tm.ungetToken();
  }
  else {
  token = tm.getToken();
  // For REPLACING the BY token is optional; the token after it is the replacement.
  if (token.getToknum() == 312) token = tm.getToken();
  token = zeroLiteral(token);
  if (token.getToknum()!=10001 && token.getToknum()!=10002)
  { throw new GeneralErrorException(97, 4, token, token.getWord(), error); }
 
   replace = token;
  }
 }
 public void check() throws GeneralErrorException
 {
 }
 
 /**
  * Copies the token with a new number and word but keeps its ALL flag; zeroLiteral clears that
  * flag afterwards.
  */
 static Token cloneToken(Token token, int toknum, String word) {
     Token replace = new Token(token);
     replace.setToknum(toknum);
     replace.setWord(word);
     replace.setAll(token.isAll());
     return replace;
  }
 
 /** The figurative ZERO (the scanner's TOK_ZERO) as the literal '0'. */
 private static Token zeroLiteral(Token token) {
  if (!token.isFigurativeZero()) return token;
  Token zero = cloneToken(token, 10001, "'0'");
  zero.setAll(false);
  return zero;
 }

 /**
  * For example, tallying with mode E_ALL and no replacement yields
  * TALLY.set(<source>.examine(<target> , 1)); under option -b with a non-national source, examine
  * becomes examineByte.
  */
 public String getCode()
 {
  StringBuffer buf = new StringBuffer();
  buf.append(parent.getIndent());
  getCodeDebug(buf);
  if (tallying) buf.append("TALLY.set(");
  buf.append(source.getCode());
  buf.append(".examine");
  if (!hasNational && pc.getOption("-b") != null)
   buf.append("Byte");
  buf.append("(");
  buf.append(getCodeLiteral(target));
  buf.append(" , ");
  if (replacing) {
   buf.append(getCodeLiteral(replace));
   buf.append(" , ");
   buf.append(type);
   buf.append(" , ");
   buf.append(tallying);
  }
  else buf.append(type);
  buf.append(")");
  if (tallying) buf.append(")");
  buf.append(";");
  buf.append(eol);
  getCodeDebugEnd(buf);
  return buf.toString();
 }

  private void setHasNational(VariableName name)
  {
  	// Once true, the flag stays true; a missing declaration counts as not national.
  	if (!hasNational) {
	 VariableDeclaration v = name.getVarDecl();
	 hasNational = (v != null && (v.isNational() || v.isPicG()));
	}
 }  

}
