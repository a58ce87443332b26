package com.veltera.compiler;

import com.veltera.interfaces.compiler.IPccExtension6;
import com.veltera.rts.Config;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

public class Pcc implements CobolToken, ErrorsNumbers, IPccExtension6 {

    private Vector<String> nestedFunctions = new Vector<>();
    private boolean findAllNestedFunctions = true;

    private VariableDeclarationList allLocalVariables = new VariableDeclarationList();
    private Stack<Map<String,VariableDeclaration>> localVariables = new Stack<>();
    VariableName functionReturning;
    
    protected String progName = "";
    protected TokenManager tm;
    protected OptionList options;
    /**
     * Static, so the JJ mode is shared by every Pcc instance.
     */
    private static boolean jjAndSqlj = false;
    
    protected Errors error;
    
    
    protected Pcc parent = null;
    // sqlj init
    private boolean hasSqlj = false;
    
    public VariableDeclarationList fixedVars = new VariableDeclarationList();
    private ArrayList<String> scriptList;
    // sqlj
    private String sqljIteratorDeclaration;
    private String sqljResultSetDeclaration;
    

    public Hashtable<String,String> sqljIterDecl;

    protected void createFixedVars(boolean globalVars, Pcc clss ) {
        VariableDeclaration reg, vdl; 
        Token tokName;
        tokName = new Token(10009, "RETURN-CODE", 0, 0, tm.getFileName());
        reg = VariableDeclaration.getPicDefaultNum(clss, tm, tokName, true);
        fixedVars.addItem(reg);
        reg.setUsed();
        
        tokName = new Token(10009, "RETURN-UNSIGNED", 0, 0, tm.getFileName());
        vdl = VariableDeclaration.getPicDefaultNum(clss, tm, tokName, false);
        fixedVars.addItem(vdl);
        // RETURN-UNSIGNED shares RETURN-CODE's storage through the redefine. It is not marked used
        // here.
        vdl.setRedefines(reg);
        
        tokName = new Token(10009, "TRANSACTION-STATUS", 0, 0, tm.getFileName());
        reg = VariableDeclaration.getPicX(clss, tm, tokName, 2, null);
        fixedVars.addItem(reg);
        reg.setUsed();
        
        tokName = new Token(10009, "EXCEPTION-OBJECT", 0, 0, tm.getFileName());
        reg = VariableDeclaration.getObject(clss, tokName, tm, "java.lang.Throwable", false);
        fixedVars.addItem(reg);
        reg.setUsed();

        if (clss.getOption("-clk0") != null) {
            //add declaration of lnk$null
            reg = VariableDeclaration.getPicX(clss,tm,LinkageSection.lnkNull, 1,null);
            fixedVars.addItem(reg);
            reg.setUsed();
        }

        if (clss.getOption("-cv") != null) {
            //add declaration of 'tally'
            reg = VariableDeclaration.getTallyRegistryDecl(clss, tm);
            fixedVars.addItem(reg);
            reg.setUsed();
            //add sort-return
            tokName = new Token(10009, "SORT-RETURN", 0, 0, tm.getFileName());
            reg = VariableDeclaration.getPicDefaultNum(clss, tm, tokName, true);
            fixedVars.addItem(reg);
            // Only the option-dependent registers honor globalVars. RETURN-CODE,
            // TRANSACTION-STATUS and EXCEPTION-OBJECT are never made global here.
            if (globalVars) {
                reg.setGlobal();
            }
            reg.setUsed();
            // sort-message
            tokName = new Token(10009, "SORT-MESSAGE", 0, 0, tm.getFileName());
            reg = VariableDeclaration.getPicX(clss,tm,tokName, 8,null);
            fixedVars.addItem(reg);
            if (globalVars) {
                reg.setGlobal();
            }
            reg.setUsed();
            // debug-item
            tokName = new Token(10009, "DEBUG-ITEM", 0, 0, tm.getFileName());
            // DEBUG-ITEM is 86 bytes long. The children below are attached through the parent
            // argument, not added to fixedVars, and their offsets must tile it exactly: LINE 0-5,
            // NAME 7-36, SUB-1 38-42, SUB-2 44-48, SUB-3 50-54, CONTENTS 56-85. Single-space
            // FILLERs sit at 6, 37, 43, 49 and 55, so 56 + 30 = 86.
            VariableDeclaration debugItem = VariableDeclaration.get(clss,tm, tokName,
                    86, 0, 0, 0, false, false, false,
                    false, false, null, null, null, null);
            fixedVars.addItem(debugItem);
            debugItem.setUsed();
            VariableDeclaration sub;
            Token filler = new Token(488, "FILLER", 0, 0, tm.getFileName());
            Token space = new Token(10001, "\" \"", 0, 0, tm.getFileName());
            VariableDeclaration fill; 
            
            tokName = new Token(10009, "DEBUG-LINE", 0, 0, tm.getFileName());
            sub = VariableDeclaration.get(clss,tm,tokName,
                    6, 0, 0, 0, false, false, false,
                    false, false, null, null, null, debugItem);
            sub.setUsed();
            fill = VariableDeclaration.get(clss,tm,filler,
                    1, 6, 0, 0, false, false, false,
                    false, false, null, null, space, debugItem);
            fill.isFiller = true;
            fill.setUsed();

            tokName = new Token(10009, "DEBUG-NAME", 0, 0, tm.getFileName());
            sub = VariableDeclaration.get(clss,tm,tokName,
                    30, 7, 0, 0, false, false, false,
                    false, false, null, null, null, debugItem);
            sub.setUsed();
            fill = VariableDeclaration.get(clss,tm,filler,
                    1, 37, 0, 0, false, false, false,
                    false, false, null, null, space, debugItem);
            fill.isFiller = true;
            fill.setUsed();

            tokName = new Token(10009, "DEBUG-SUB-1", 0, 0, tm.getFileName());
            // The three subscript fields are 5 bytes each, starting at 38, 44 and 50, with one
            // space FILLER after each.
            sub = VariableDeclaration.get(clss,tm,tokName,
                    5, 38, 4, 0, true, true, true,
                    true, false, null, null, null, debugItem);
            sub.setUsed();
            fill = VariableDeclaration.get(clss,tm,filler,
                    1, 43, 0, 0, false, false, false,
                    false, false, null, null, space, debugItem);
            fill.isFiller = true;
            fill.setUsed();

            tokName = new Token(10009, "DEBUG-SUB-2", 0, 0, tm.getFileName());
            sub = VariableDeclaration.get(clss,tm,tokName,
                    5, 44, 4, 0, true, true, true,
                    true, false, null, null, null, debugItem);
            sub.setUsed();
            fill = VariableDeclaration.get(clss,tm,filler,
                    1, 49, 0, 0, false, false, false,
                    false, false, null, null, space, debugItem);
            fill.isFiller = true;
            fill.setUsed();

            tokName = new Token(10009, "DEBUG-SUB-3", 0, 0, tm.getFileName());
            sub = VariableDeclaration.get(clss,tm,tokName,
                    5, 50, 4, 0, true, true, true,
                    true, false, null, null, null, debugItem);
            sub.setUsed();
            fill = VariableDeclaration.get(clss,tm,filler,
                    1, 55, 0, 0, false, false, false,
                    false, false, null, null, space, debugItem);
            fill.isFiller = true;
            fill.setUsed();

            tokName = new Token(10009, "DEBUG-CONTENTS", 0, 0, tm.getFileName());
            sub = VariableDeclaration.get(clss,tm,tokName,
                    30, 56, 0, 0, false, false, false,
                    false, false, null, null, null, debugItem);
            sub.setUsed();
        }
        if (clss.getOption("-cms") != null) {
            //add Microsoft special registers
            tokName = new Token(10009, "LIN", 0, 0, tm.getFileName());
            reg = VariableDeclaration.getPicDefaultNum(clss, tm, tokName, true);
            fixedVars.addItem(reg);
            if (globalVars) {
                reg.setGlobal();
            }
            reg.setUsed();

            tokName = new Token(10009, "COL", 0, 0, tm.getFileName());
            reg = VariableDeclaration.getPicDefaultNum(clss, tm, tokName, true);
            fixedVars.addItem(reg);
            if (globalVars) {
                reg.setGlobal();
            }
            reg.setUsed();
        }
        if (clss.getOption("-csdb2") != null) {
            // add SQL-INIT-FLAG
            tokName = new Token(10009, "SQL-INIT-FLAG", 0, 0,
                    tm.getFileName());
            reg = VariableDeclaration.getPicDefaultNum(clss, tm, tokName, true);
            fixedVars.addItem(reg);
            if (globalVars) {
                reg.setGlobal();
            }
            reg.setUsed();
        }
    }

    
    /**
     * Returns Java source text, with eol ending each generated line. The helpers copy the unscaled
     * value into 4-byte, 9-digit, scale-0 items: a signed binary one for _getVarNeg and a COMP-X
     * one for _getVarNotNeg.
     */
    static String getCallBridgeMethodsCode(){
        StringBuffer sb = new StringBuffer();
        sb.append("   final static private Object _getVarAlphanum(int len, CobolVar value) {");
        sb.append(eol);
        sb.append("      return Factory.getVarAlphanum(Factory.getMem(len),0,len,false,value, null,null,null,false,false);");
        sb.append(eol);
        sb.append("   }");
        sb.append(eol);
        sb.append("   final static private Object _getVarNeg(NumericVar value) {");
        sb.append(eol);
        sb.append("      NumericVar nv = Factory.getVarBinary(Factory.getMem(4),0,4,false,null, null,null,null,false,9,0,true,false,false,false);");
        sb.append(eol);
        sb.append("      nv.set(value.num().getUnscaledLong());");
        sb.append(eol);
        sb.append("      return nv;");
        sb.append(eol);
        sb.append("   }");
        sb.append(eol);
        sb.append("   final static private Object _getVarNotNeg(NumericVar value) {");
        sb.append(eol);
        sb.append("      NumericVar nv = Factory.getVarCompX(Factory.getMem(4),0,4,false,null, null,null,null,false,9,0,false,false,false);");
        sb.append(eol);
        sb.append("      nv.set(value.num().getUnscaledLong());");
        sb.append(eol);
        sb.append("      return nv;");
        sb.append(eol);
        sb.append("   }");
        sb.append(eol);
        return sb.toString();
    }
    /**
     * @see com.veltera.interfaces.compiler.IPccExtension6#getScriptFileNames()
     */
    @Override
    public String[] getScriptFileNames() { 
        // Returns null, not an empty array, when no script list exists.
        if (scriptList != null){
            return scriptList.toArray(new String[scriptList.size()]);
        }
        return null;
    }
    
    
    public void addIterator(String itDecl){
        // The iterator name is the last space-separated word before the first '(' once the
        // ForUpdate clause is removed. For example, "class It1 implements sqlj.runtime.ForUpdate
        // (int a)" gives "class It1(int a)", and the name is "It1". The input needs a '(' and a
        // space before the name, or substring throws.
        String plainDecl = itDecl.replace(" implements sqlj.runtime.ForUpdate ", "");
        int idb = plainDecl.indexOf('(');
        String tdecl = plainDecl.substring(0,idb);        
        int ii = tdecl.lastIndexOf(' ');
        String itName = tdecl.substring(ii).trim();
        
        // Only the first declaration of a name is appended to sqljIteratorDeclaration. A later,
        // longer one replaces just the map entry. Both fields must be set before this is called.
        if (!sqljIterDecl.containsKey(itName)) {
            sqljIteratorDeclaration += eol + itDecl;
            sqljIterDecl.put(itName, itDecl);
        } else {
            String oldTempl = (String)sqljIterDecl.get(itName);
            if (oldTempl.length() < itDecl.length()) {
                sqljIterDecl.replace(itName,itDecl);
            }
        }
    }

    public void addResultSet(String itDecl){
        // Duplicates are detected by substring containment, so a declaration already contained in
        // the text is skipped. Each added line is indented by three spaces.
        if (!sqljResultSetDeclaration.contains(itDecl)){
            sqljResultSetDeclaration += eol + "   " + itDecl; 
        } 
    }
    
    public String getSqljResultSetDeclaration(){
        return sqljResultSetDeclaration;
    }
    
    /**
     * Returns true only when the text was appended. The exact string "qljIter$", and anything
     * already contained in the text, are never added.
     */
    public boolean addIterDeclaration(String decl) {
        if (decl.equals("qljIter$")) {
            return false;
        }
        if (!sqljIteratorDeclaration.contains(decl)) {
            sqljIteratorDeclaration += eol + decl;
            return true;
        }
        return false;
    }

    public boolean iterDeclContains(String decl) {
        return sqljIterDecl.containsKey(decl);
    }

    boolean hasSqlj(){
        return hasSqlj;
    }
    
    void setSqlj(){
        hasSqlj = true;
    }
    //
    // local variable handling
    //
    void pushLocalVariables() {
        // A new scope starts as a copy of the enclosing scope, so inner code sees outer names.
        // putLocalVariable then rejects reusing an outer name in an inner scope as ambiguous.
        Map<String,VariableDeclaration> locals = new HashMap<>();
        if (!localVariables.isEmpty()) {
            locals.putAll(localVariables.peek());
        }
        localVariables.push(locals);
    }
    
    void popLocalVariables() {
        localVariables.pop();
    }
    
    Collection<VariableDeclaration> getLocalVariables() {
        // Returns null rather than an empty collection when no scope is open.
        return !localVariables.isEmpty()? localVariables.peek().values() : null;
    }
    
    /**
     * Requires a scope pushed by pushLocalVariables; peek on an empty stack throws
     * EmptyStackException.
     */
    void putLocalVariable(VariableDeclaration decl) 
            throws GeneralErrorException
    {
        Map<String, VariableDeclaration> locals = localVariables.peek();
        String name = decl.getName();
        if (locals.containsKey(name)) {
            throw new AmbiguousException(decl.getNameToken(), this.error, null);
        }
        locals.put(name, decl);
        // Only the root Pcc decides about code generation. Declarations are collected in
        // allLocalVariables only while the root is not generating code.
        Pcc c = this;
        while(c.parent != null) {
            c = c.parent;
        }
        if (!c.getGenerateCode()) {
            allLocalVariables.addItem(decl);
        }
    }
    
    public VariableDeclarationList getAllLocalVariables() {
        return allLocalVariables;
    }
   

    void doSqljCompilation() 
            throws GeneralErrorException
    {
        // With no program name there is nothing to translate, so no process is started.
        if (getProgName()==null || getProgName().length() == 0) {
            return;
        }
        String sqljcmd = Config.getValue("veltera.compiler.sqlj", "sqlj");
        String sqljExtOption = Config.getValue("veltera.compiler.sqlj.options", "");
        // The JJ mode leaves compiling to a later step. Otherwise the sqlj tool compiles the
        // generated Java itself.
        sqljExtOption = isSqljJJ() ? sqljExtOption + " -compile=false" : sqljExtOption + " -compile=true";

        if (getOption("-od=") != null) {
            sqljExtOption = sqljExtOption + " -d=" + getOption("-od=");
        }

        String progFile = getProgName();
        // Runtime.exec(String) splits the command on whitespace, so the tool, options and file
        // name must each be free of embedded spaces.
        String comm = sqljcmd + " " + sqljExtOption + " " + progFile;
        try {
            Process p = Runtime.getRuntime().exec(comm);
            p.waitFor();
            if (p.exitValue() == 0) {
                if (options.getOption("-jc") != null  ) {
                    // After success with -jc, later steps work on the generated .java file instead
                    // of the .sqlj source.
                    progName = progName.replace(".sqlj", ".java");
                }
            } else {                
                Token t1 = new Token(10001,"",1,0,getProgName());
                // Only bytes already available after the process exits are read. The message shows
                // stderr first, then stdout.
                byte[] errSt = new byte[p.getErrorStream().available()];
                p.getErrorStream().read(errSt);
                String err = new String(errSt);
                byte[] inpSt = new byte[p.getInputStream().available()];
                p.getInputStream().read(inpSt);
                err += new String(inpSt);
                throw new GeneralErrorException(61,3,t1,comm + "--->" + err,error);
            }
        } catch (GeneralErrorException d) {
            throw d;
        } catch (Exception c) {
            Token t1 = new Token(10001,"",1,0,getProgName());
            throw new GeneralErrorException(61,3,t1,c.getMessage(),error);
        }
    }
    
    boolean isSqljJJ() {
        return jjAndSqlj;
    }    
 
    public CobolProgram getEnclosingProgram() {
        return null;
    }

    Token[] getXmlSchema() {
        EnvironmentDivision dd = getEnvironmentDivision();
        ConfigurationSection cd = null;
        // Returns null if the environment division, configuration section or special names
        // paragraph is absent.
        if (dd != null 
         && (cd = dd.getConfigurationSection()) != null) { 
            SpecialNames sn = cd.getSpecialNames();
             if (sn != null) {
                 return sn.xmlSchema;
             }
        }
        return null;
    }
    
    Object[] getXmlSchemaFile() {
        EnvironmentDivision dd = getEnvironmentDivision();
        ConfigurationSection cd = null;
        if (dd != null 
         && (cd = dd.getConfigurationSection()) != null) { 
            SpecialNames sn = cd.getSpecialNames();
             if (sn != null) {
                 return sn.xmlSchemaFile;
             }
        }
        return null;
    }

    /**
     * The first call scans the rest of the source once and caches every nested program id in
     * nestedFunctions. Later calls only search that cache, because the finally block clears
     * findAllNestedFunctions even when the scan fails early.
     */
    boolean findNestedFunction(String funcName) {
        boolean found = false;
        for (String known : nestedFunctions) {
            if (known.equals(funcName)) {
                // found previously
                return true;
            }
        }
        // The token position and findConcat are saved here and restored in finally, so the caller
        // resumes at the same token whether or not a match was found.
        if (findAllNestedFunctions) {
            TokenManager.Marker marker = tm.getMarker();
            boolean fc = tm.findConcat;
            tm.findConcat = false;
            tm.setMarker(marker);
            try {
                // scans the rest of the source until an exception ends the loop
                for (;;) {
                    if (tm.getToken().getToknum() == 502) {
                        DocGen.getCode(tm.delExtraInfo("DOC"));
                        Token tok = tm.getToken();
                        if (tok.getToknum() == 10006) {
                            String[] progId = new String[1];
                            IdentificationDivision.preclassId(tm, error,
                                                              progId);
                            if (progId[0] != null) {
                                nestedFunctions.addElement(progId[0]);
                                // The scan does not stop on a match. It goes on so that all
                                // remaining ids are cached for later calls.
                                if (funcName.equals(progId[0])) {
                                    found = true;
                                }
                            }
                        }
                    }
                }        
            } catch (GeneralErrorException g1) {
                // do nothing
            } catch (EndOfProgramException e) {
                // do nothing
            } finally {
                tm.findConcat = fc;
                findAllNestedFunctions = false;
                tm.rewindToMarker(marker);
            }
        }
        return found;
    }

    /**
     * Linear scan over the repository functions with a case-sensitive name match. Returns false
     * when there is no repository.
     */
    public boolean isUserDefinedFunction(String funName) {
        Repository r = getRepository();
        if (r != null) {
            VariableDeclarationList fl= r.getAllFunctions();
            VariableDeclaration vd = fl.getFirst();
            while (vd != null) {
                if (vd.getName().equals(funName)) { 
                    return true;
                }
                vd = fl.getNext();
            }
        }
        return false;
    }

    public VariableName getFunctionReturning() {
        return functionReturning;
    }


}
