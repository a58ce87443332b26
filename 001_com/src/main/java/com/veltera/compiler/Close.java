/*
 * Compiles a close statement in one of three forms, picked by the first token after the keyword:
 * closing a window (814), closing a popup (641), or closing one or more files. The constructor
 * sets closeWindow or closePopup, or fills filesToClose with a FileToClose per file that holds its
 * mode flags. getCode reads the same flags, so it emits a GUI environment close call for the first
 * two forms and, for files, a try block per file with the close call, file status code and
 * declarative handling. Printer files also get a deferred-close path that prints the device file
 * first.
 */
package com.veltera.compiler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public  class  Close extends Verb implements CobolToken,ErrorsNumbers  { 
	/**
	 * Holds one file to close with the mode flags read after its name; all fields are final and
	 * set only by the constructor.
	 */
	static public class FileToClose {
		private final Select sel;
		private final boolean reel;
		private final boolean lock;
		private final boolean noRewind;
		public FileToClose(Select sel,boolean reel, boolean lock,boolean noRewind) {
			this.sel=sel;
			this.reel = reel;
			this.lock = lock;
			this.noRewind = noRewind;
		}
		public boolean isReel() {
			return reel;
		}
		public boolean isLock() {
			return lock;
		}
		public boolean isNoRewind() {
			return noRewind;
		}
		public Select getSel() {
			return sel;
		}
	}
  /**
   * Filled only in the file form; the constructor throws error 24 if it is still empty at the end
   * of that form.
   */
  private final List filesToClose;

  boolean closeWindow=false;
  boolean withNoDisplay=false;
  VariableName varName=null;
  boolean ishandle;
  boolean closePopup;
  
  /**
   * Field initializers run after the super constructor returns, so this reads pc from there; when
   * -whttp is given, both window and popup forms print warning 232.
   */
  private boolean httpUnsupportedLog = pc.getOption("-whttp") != null;

  public static final int HND_NO_HANDLE    = 0;	

  public Close(Token keyWord, Block parent, Pcc pc,
		       TokenManager tm, Errors error)
    throws GeneralErrorException,EndOfProgramException {
      super(keyWord, parent, pc, tm, error);
      filesToClose=new ArrayList();
      Token tmp=tm.getToken();
      int tokType=tmp.getToknum();

      if(tokType==814) {
          if (httpUnsupportedLog) {
              error.print(232, 2, tmp, "CLOSE");
          }
          closeWindow = true;
          Token var;
          // A variable here must be a window or sub-window handle, or error 96 is thrown; any
          // other token is pushed back, varName stays null and getCode emits close() with no
          // arguments.
          if((var=tm.getToken()).getToknum()==10009) {
              tm.ungetToken();
              varName=VariableName.get(tm,error,pc);
              ishandle = isHandle(varName);
              if(ishandle) {
                  tmp=tm.getToken();
                  int toknum = tmp.getToknum();
                  // Reads ahead for an optional 815, then 598, then 409; only the full run sets
                  // withNoDisplay, and otherwise every token read after the name is pushed back,
                  // e.g. 815 598 X gives three ungets and 598 X gives two.
                  boolean specifiesHandle = false;
                  if(toknum==815) {
                      tmp=tm.getToken();
                      toknum = tmp.getToknum();
                      specifiesHandle = true;
                  }
                  if(toknum==598) {
                      tmp=tm.getToken();
                      toknum = tmp.getToknum();
                      if(toknum==409) {
                          withNoDisplay=true;
                      }
                      else {
                          if (specifiesHandle) {
                              tm.ungetToken();
                          }
                          tm.ungetToken();
                          tm.ungetToken();
                      }
                  }
                  else {
                      if (specifiesHandle) {
                          tm.ungetToken();
                      }
                      tm.ungetToken();
                  }
              }
              else {
                  throw new GeneralErrorException(96,4,var,var.getWord(),error);
              }                             
          }
          // no handle: the token read belongs to what follows
          else tm.ungetToken();
      }
      else if (tokType==641) {
          if (httpUnsupportedLog) {
              error.print(232, 2, keyWord, keyWord.getWord());
          }
          closePopup = true;
          Token var = tm.getToken();
          int fromokType;
          // The popup form requires a variable, so the test on the next line always succeeds.
          if(var.getToknum()!=10009) {
              throw new UnexpectedTokenException(var, error);
          }
          if((fromokType=var.getToknum())==10009) {
              tm.ungetToken();
              varName=VariableName.get(tm,error,pc);
              if(varName == null){
                  throw new UnexpectedTokenException(var, error);
              }
              // After the name an optional 815 is skipped; a following 373 must be followed by a
              // literal or a variable, which is consumed but not stored, and any other token is
              // pushed back.
              var=tm.getToken();
              if(var.getToknum()==815) {
                  var=tm.getToken();
              }
              fromokType=var.getToknum();
              if(fromokType==373) {
                  var = tm.getToken();
                  fromokType=var.getToknum();
                  if(fromokType!=10001){
                      if(fromokType!=10009){
                          throw new UnexpectedTokenException(var, error);
                      }
                      tm.ungetToken();
                      VariableName.get(tm,error,pc);
                  }
              }    
              else tm.ungetToken();
          } 
      }
      else {								
   
          // Each file name must match a select known to pc (error 53) and must not be a sort file
          // (error 103).
          while(tokType==10009) {
              Select select;
              if((select=pc.getSelect(tmp.getWord()))==null) 
                  throw new GeneralErrorException(53,
                          4,
                          tmp,
                          tmp.getWord(),
                          error);
              if (select.isSort()) throw new GeneralErrorException(103,
                      4,
                      tmp,
                      tmp.getWord(),
                      error);        
               
              boolean reel = false, lock = false, noRewind = false;
              tmp=tm.getToken();
              tokType=tmp.getToknum();
              // optional close mode after the file name
              if (tokType==815 || tokType==677 || tokType==787 || tokType==598 || tokType==572) {
                  if (tokType==815) {
                      tmp=tm.getToken();
                      tokType=tmp.getToknum();
                  }
                  switch (tokType) {
                  case 572:
                      tmp=tm.getToken();
                      lock=true;
                      break;
                  case 598:
                      tmp=tm.getToken();
                      // Token 598 must be followed by 700, otherwise the error names REWIND as
                      // expected.
                      if (tmp.getToknum() != 700) {
                          throw new ExpectedFoundException(tmp, error,"REWIND");
                      }
                      tmp=tm.getToken();
                      noRewind=true;
                      break;
                  case 677:
                  case 787:
                      tmp=tm.getToken();
                      reel=true;
                      break;
                  }
              }

              filesToClose.add(new FileToClose(select, reel, lock, noRewind));
              tokType=tmp.getToknum();
          }
          // The token that stopped the loop is not a file name, so it goes back to the token
          // manager.
          tm.ungetToken();
          if (filesToClose.isEmpty()) {
              throw new GeneralErrorException(24, 4, keyWord, tmp.getWord(),error);
          }
      }
  } 
  public void check() throws GeneralErrorException {
  }
  public String getCode() { 
      StringBuffer sb=new StringBuffer(); 
      if(closeWindow) {
          sb.append(parent.getIndent()); 
          getCodeDebug(sb);
          sb.append("ScrFactory.getGUIEnviroment().close(");
          if ((varName != null)) {
            sb.append(varName.getCode());
            if (withNoDisplay) {
              sb.append(", true");
            }
          }
          sb.append(")");      
          sb.append(";" + eol);
      }
      else if(closePopup){
          sb.append(parent.getIndent()); 
          getCodeDebug(sb);
          sb.append("ScrFactory.getGUIEnviroment().closePopup("); 
          sb.append(varName.getCode());
          sb.append(")");
          sb.append(";" + eol);
      } else {
          boolean declarative;
          FileToClose ftc;
          
          // Any global declarative for input, output, I-O or extend makes every file in the
          // statement count as declarative, on top of a declarative registered for that select.
          boolean glDecl= pc.declInput!=null||
          pc.declOutput!=null||
          pc.declIO!=null||
          pc.declExtend!=null;
          
          getCodeDebug(sb);
          for(Iterator it = filesToClose.iterator(); it.hasNext(); ) {
              ftc = (FileToClose) it.next();
              Select sel = ftc.getSel();
              declarative = pc.getDeclarative(sel)!=null||glDecl;
              sb.append(parent.getIndent());
              // The try opening, the close call and the status and declarative code are built
              // apart because the printer branch emits them twice, inside the deferred callback
              // and in the normal path.
              StringBuffer header=new StringBuffer();
              header.append("try {");
              header.append(eol);
              header.append(parent.getIndent());

              StringBuffer call =new StringBuffer();
              call.append(sel.getName());
              // A reel close ignores the no-rewind flag; otherwise close gets CLOSE_NO_REWIND or
              // no argument.
              if(ftc.isReel()) call.append(".closeReel();");
              else {
                  call.append(".close(");
                  String sep = "";
                  if (ftc.isNoRewind()) {
                      call.append(sep);
                      call.append("CobolFile").append(".CLOSE_NO_REWIND");
                      sep = "|";
                  }
                  call.append(");");
              }
              call.append(eol);
              // The lock mode adds a setCloseLock call right after the close call.
              if(ftc.isLock()) {
                  call.append(parent.getIndent());
                  call.append(sel.getName());
                  call.append(".setCloseLock();");
                  call.append(eol);
              }
              StringBuffer end=new StringBuffer();
              Use.putFileStatus(  end,sel,parent.getIndent());
              Use.putDeclaratives(     end,  pc,  sel,parent.getIndent(),declarative);  
              if (sel.isPrinter()) {
                boolean is14 = pc.getOption("-sqlj") != null;
                // The emitted if runs the normal close only when the file is not a DeviceFile or
                // closeDeferred returns false; the callback handed to closeDeferred prints the
                // file and runs the status code, and ErrorBox shows any Throwable.
                sb.append(
                    "if(" + sel.getName() + " instanceof "
                    + "com.veltera.io.DeviceFile" + " == false || !(("
                    + "com.veltera.io.DeviceFile"
                    + ") ");
                sb.append(sel.getName()).append(").closeDeferred(");
                // With -sqlj the callback is an anonymous Runnable, otherwise a lambda; the extra
                // brace at the end closes the run method.
                if (is14) {
                  sb.append("new Runnable() { public void run() {");
                } else {
                  sb.append("() -> {");
                }
                sb.append(eol).append(parent.getIndent());
                sb.append("try {");
                sb.append(eol).append(parent.getIndent());
                sb.append(header);
                sb.append("((" + "com.veltera.io.DeviceFile" + ") ");
                sb.append(sel.getName()).append(").print(");
                if (ftc.isNoRewind()) {
                  sb.append("CobolFile").append(".CLOSE_NO_REWIND");
                }
                sb.append(");");
                sb.append(eol);
                sb.append(end);
                sb.append(parent.getIndent());
                // With -xms or -cp, ErrorBox is referred to by its com.veltera.rts_n package
                // prefix.
                String rts = 
                  (pc.getOption("-xms") != null ||
                   pc.getOption("-cp") != null) ? 
                  "com.veltera.rts_n." : "";
                sb.append("} catch(Throwable t) { " + rts + "ErrorBox.show(t); }");
                sb.append(eol);
                sb.append(parent.getIndent());
                if (is14) {
                  sb.append("}");
                }
                sb.append("})) {");
                sb.append(eol);
                sb.append(parent.getIndent());
                sb.append(header);
                sb.append(call);
                sb.append(end);
                sb.append(parent.getIndent());
                sb.append("}");
                sb.append(eol);    
              } else {
                sb.append(header);
                sb.append(call);
                sb.append(end);
              }
          }
      }
      getCodeDebugEnd(sb);
      return sb.toString();
  } 
  
  /**
   * Returns false for a null name or an unknown variable, and true only for a window or generic
   * handle.
   */
  boolean isWHandle(VariableName vName) throws GeneralErrorException{
    VariableDeclaration vdecl = null;
    if(vName == null) 
      return false;
    
    // WINDOW-HANDLE | generic HANDLE
    if( (vdecl = pc.getVar(vName)) != null &&
            (vdecl.isWindowHandle()||vdecl.isGenericHandle())) {

      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Tells the window form whether its variable is a window or sub-window handle; a null name or
   * unknown variable gives false.
   */
  boolean isHandle(VariableName vName) throws GeneralErrorException{
    VariableDeclaration vdecl = null;
    if(vName == null) 
      return false;
    
    // WINDOW-HANDLE | SUB-WINDOW-HANDLE
    if( (vdecl = pc.getVar(vName)) != null && 
            (vdecl.isWindowHandle() || vdecl.isSubWindowHandle())) {
      
      return true;
    }
    else {
      return false;
    }
  }
  
   
  
  
  /**
   * Same test that getCode uses to decide whether every file counts as declarative.
   */
  public boolean hasGlobalDecl() { 
      return pc.declInput!=null||
      pc.declOutput!=null||
      pc.declIO!=null||
      pc.declExtend!=null;
  } 
	
  /**
   * Returns the list itself rather than a copy, so callers see and can change the parsed files.
   */
  public List getFilesToClose() {
  	return filesToClose;
  }
    
}
