/*
 * Parses the entries of a repository paragraph one by one until a token that starts no entry, and
 * sorts them into class, function and property lists. Classes must resolve at once and are
 * registered with pc. A function name that does not resolve to a function class has its error
 * stored, and check() raises that error only if pc does not know the name as a nested function.
 * Properties are only recorded.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.IRepository;
import com.veltera.rts.VelteraFunction;

import java.util.ArrayList;

//REPOSITORY ecc.
public class Repository implements CobolToken, ErrorsNumbers,IRepository {

    TokenManager tm;
    Errors error;
    /**
     * Class entries, which are also registered with pc through loadVariable.
     */
    VariableDeclarationList allClasses = new VariableDeclarationList();
    /**
     * Property entries, each with efdType set to 0 and not registered with pc.
     */
    VariableDeclarationList allProperties = new VariableDeclarationList();
    VariableDeclarationList allFunctions = new VariableDeclarationList();
    private Token firstToken;
    /**
     * Deferred function errors as {class name, ClassNotFoundException or GeneralErrorInfo, token};
     * null until the first one is stored.
     */
    private ArrayList<Object[]> checkNestedFunc;
    private Pcc pc;

    public Repository(Pcc pc, TokenManager tm, Errors error, Token start) 
    	throws GeneralErrorException,EndOfProgramException
    {
        Token t;

        this.pc = pc;
        this.firstToken = start;
        this.error = error;
        this.tm = tm;
        t = tm.getToken();
        // The paragraph header must be closed by token 10006 before the first entry.
        if(t.getToknum()!=10006)
     		throw new UnexpectedTokenException(t,error);

        while(true) 
        {

            t = tm.getToken();
            if(t.getToknum()==10006)
                break;

            switch(t.getToknum()) {
            case 325:
            case 542:
                t = tm.getToken();
                if(t.getToknum()!=10009)
                	throw new SyntaxErrorException(t,t.getWord(),error);
                // Each entry has the form name [token 280 literal]; when the literal is present,
                // its code replaces the name as the Java class name.
                Token tname = t;
                String classname;
                // controllo se c'e' "AS stringa" 
                t = tm.getToken();
                if(t.getToknum()==280)
                {
                    t=tm.getToken();
                    if(t.getToknum()!=10001)
                    	throw new SyntaxErrorException(t,t.getWord(),error);
                    classname= t.getCode();
                }
                else 
                {
                    classname = tname.getWord();
                    tm.ungetToken();
                }
                // These two runtime classes additionally go through Pcc.checkEIS.
                if("com.veltera.rts.HTTPClient".equals(classname) ||
                        "com.veltera.rts.HTTPHandler".equals(classname))
                {
                	Pcc.checkEIS(t, error, false);
                }                
                try
                {
                    // A class that cannot be found fails at once with MissingClassException.
                    pc.existsClass(classname);
                }
                catch(ClassNotFoundException e)
                {
                	throw new MissingClassException(e,t,error);
                }
                VariableDeclaration vd = VariableDeclaration.getObject(pc,tname,tm,classname,true);
                pc.loadVariable(vd);
                allClasses.addItem(vd);
                break;
            case 10009:
                // An identifier other than FUNCTION ends the paragraph and is pushed back so the
                // caller reads it.
                if(!"FUNCTION".equals(t.getWord()))
                {
                    tm.ungetToken();
                    return;
                }
                t = tm.getToken();
                if(t.getToknum()!=10009)
                	throw new SyntaxErrorException(t,t.getWord(),error);
                tname = t;
                Token terr;
                // controllo se c'e' "AS stringa" 
                t = tm.getToken();
                if(t.getToknum()==280)
                {
                     t=tm.getToken();
                     if(t.getToknum()!=10001)
                     	throw new SyntaxErrorException(t,t.getWord(),error);
                     classname=t.getCode();
                     terr = t;
                }
                else 
                {
                    classname=tname.getWord();
                    tm.ungetToken();
                    terr = tname;
                }
                Object ei = null;
                try{
                    MyClass mc = pc.existsClass(classname);
                    if(mc.isFunction()) {
                    	// A resolved function class is recorded under the name returned by
                    	// MyClass.getName().
                    	classname = mc.getName();
                    } else {
                    	ei = new GeneralErrorInfo(75,
                    			4, terr, terr.getWord() +
                    			" does not implement " +
                    			VelteraFunction.class.getName(),
                    			error);
                    }
                }catch(ClassNotFoundException e){
                	ei = e;
                }
                // A function that is missing or not an VelteraFunction is not rejected yet; it may
                // be a nested function defined later in the source, so the error is stored and
                // decided in check().
                if(ei != null) {
	                if(checkNestedFunc == null) {
	                	checkNestedFunc = new ArrayList<Object[]>();
	                }
	                checkNestedFunc.add(new Object[]{classname, ei, t});
                }
                // The variable is created even while an error is pending, but function entries are
                // not passed to pc.loadVariable.
                vd = VariableDeclaration.getObject(pc,tname,tm,classname,true);
                allFunctions.addItem(vd);
                break;
            case 659:
                t = tm.getToken();
                if(t.getToknum()!=10009)
                	throw new SyntaxErrorException(t,t.getWord(),error);
                tname = t;
                // controllo se c'e' "AS stringa" 
                t = tm.getToken();
                if(t.getToknum()==280)
                {
                     t=tm.getToken();
                     if(t.getToknum()!=10001)
                     	throw new SyntaxErrorException(t,t.getWord(),error);
                     classname = t.getCode();
                }
                else 
                {
                    classname=tname.getWord();
                    tm.ungetToken();
                }
                vd = VariableDeclaration.getObject(pc,tname,tm,classname,true);
                vd.efdType = 0;
                allProperties.addItem(vd);
                break;
            default:
                // Any unrecognised token ends parsing and is pushed back.
                tm.ungetToken();
                return;
            }
       }
   	}
    /**
     * Throws for the first deferred function that pc.findNestedFunction does not know: a stored
     * exception becomes MissingClassException, a stored GeneralErrorInfo becomes
     * GeneralErrorException; does nothing when no error was stored.
     */
    public void check()  
    	throws GeneralErrorException
    {
        if(checkNestedFunc != null) {
        	for(Object[] fchk:checkNestedFunc) {
        		if(!pc.findNestedFunction((String)fchk[0])) {
        			if(fchk[1] instanceof Exception) {
        				throw new MissingClassException((Exception)fchk[1],(Token)fchk[2],error);
        			} else {
        				throw new GeneralErrorException(
        						(GeneralErrorInfo)fchk[1]);
        			}
        		}
        	}
        }
    }

    @Override
    public VariableDeclarationList getAllClasses() {
        return allClasses;
    }

    @Override
    public Token getFirstToken() {
        return firstToken;
    }

    public VariableDeclarationList getAllProperties()
    {
        return allProperties;
    }

    public VariableDeclarationList getAllFunctions()
    {
        return allFunctions;
    }
}
