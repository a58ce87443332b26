/*
 * Variant of Exit whose kind is chosen from the enclosing block. It is 2 at nesting 0 when both
 * the block and its parent are empty, and 0 otherwise. Unless it is an exit paragraph, it skips
 * tokens up to the one numbered 10006 and generates no code; an exit paragraph uses Exit's code.
 */
package com.veltera.compiler;

public class Note extends Exit implements CobolToken, ErrorsNumbers{

 public Note(Token exitToken, Block father, Pcc pcc, TokenManager tm, Errors errors)
    throws GeneralErrorException, EndOfProgramException {
    super(getType(father), exitToken, father, pcc, tm, errors);
    if (!isExitParagraph()) {
      // skip the note text up to the terminating token
      Token tk;
      while ((tk = tm.getToken()).getToknum() != 10006) ;
      // Pushes the terminating token back, so that the next reader sees it.
      tm.ungetToken();
    }
 }

 private static int getType(Block b){
	 if (b.nesting == 0 && b.isEmpty() && b.parent.isEmpty())
		 return 2;
	 else
		 return 0;
 }

 public void check () throws GeneralErrorException{
 }

  public String getCode(){
	  if (isExitParagraph())
		  return super.getCode();
	  else 
		  return "";
  }
}
