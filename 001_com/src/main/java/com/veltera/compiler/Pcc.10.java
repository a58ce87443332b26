package com.veltera.compiler;
import com.veltera.compiler.phases.Phases;
import com.veltera.interfaces.compiler.FileFinder;
import com.veltera.interfaces.compiler.IPccExtension6;
import com.veltera.interfaces.compiler.ReferencedPccNotifier;
import com.veltera.rts.Config;
import com.veltera.rts.RtsUtil;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class Pcc implements CobolToken, ErrorsNumbers, IPccExtension6 {

  private static final byte[] configKeyFirst = { 105, 115, 99, 111, 98, 
                                                          111, 108,
                                                          46, 108, 105, 99,
                                                          105, 110, 102, 111 };
  private static final  byte[] configKeySecond = { 105, 115, 99, 111, 98, 
                                                          111, 108,
                                                          46, 101, 120, 112, 
                                                          105, 114, 101, 100 };

  static private String eisCheck=null;

  protected static String srcDirMain;

  private static Map<String, Call> easyLinkStubs = new HashMap<String, Call>();

  private static ReferencedPccNotifier referencedPccNotifier;


  protected OptionList        options;
  protected TokenManager      tm;
  protected IdentificationDivision gIdentification;

  @Override
  public Entry[] getEntryPoints() {
    Entry [] entrys = new Entry[entryPoints.size()];
    entryPoints.toArray(entrys);
    return entrys;
  }

  protected HashSet<Entry> entryPoints = new HashSet<Entry>();

  @Override
  public Token getFirstToken() {return null;}
  @Override
  public Token getLastToken() {return null;}

  public void putSession(Object key, Object value) {
    Pcc root = getRoot();
    if (root.session == null) root.session = new Hashtable();
    root.session.put(key,value);
  }

  public Object getSession(Object key) {
    Pcc root = getRoot();
    if (root.session == null) root.session = new Hashtable();
    return root.session.get(key);
  }

  private Hashtable session;

  public void addImport(String imp) {
    Pcc root = getRoot();
    if (root.imports == null) root.imports = new HashSet();
    root.imports.add(imp);
  }

  private HashSet imports;

  private Hashtable selAndDecl = new Hashtable();

  public boolean putDeclarative(Select fi, String decl) {

    if (selAndDecl.get(fi) == null) {
      selAndDecl.put(fi,decl);
      return true;
    }
    else {
      return false; // file con piu' DECLARATIVE !!!
    }
  }

  public String getDeclarative(Select fi) {
    return (String)selAndDecl.get(fi);
  }

  private Hashtable snFuncNames = new Hashtable();

  public void putSNFunc(String snName, String funcName) {
    if (parent != null) parent.putSNFunc(snName,funcName);
    else snFuncNames.put(snName, funcName);
  }

  @Override
  public String getSNFunc(String snName) {
    if (parent != null) return parent.getSNFunc(snName);
    else return (String)snFuncNames.get(snName);
  }

  private boolean hasSort;

  public void setHasSort() {
    if (parent != null) parent.setHasSort();
    else hasSort = true;
  }

  public boolean getHasSort() {
    if (parent != null) return parent.getHasSort();
    else return hasSort;
  }

  private final Phases phases;

  public Phases getPhases() {
    return phases;
  }

  protected String            outDir;
  protected String            outName;
  private   int               progClass;
  private   VariableDeclarationList 
                              counters = new VariableDeclarationList();
  
  /**
   * Tokens grouped by their normalized name, so we can check how many
   * with the same name exist and make the generated names unique.
   */
  private Hashtable           serviceBridgeElkNames = new Hashtable();
  private Hashtable           serviceBridgeNames = new Hashtable();
  protected HashSet<String>   finalizeCode = new HashSet<String>();
  protected StringBuffer      inlineDeclarationCode = new StringBuffer();

  String                      declInput;
  String                      declOutput;
  String                      declIO;
  String                      declExtend;
  String                      declTransaction;
  private ArrayList<UseForDebugging> useForDebugging
    = new ArrayList<>();

  boolean                     optionMS;

  protected Pcc parent = null;

  public File getGeneratedSourceDirectory() {
    return new File(outDir).getAbsoluteFile();
  }
  
  @Override
  public TokenManager getTokenManager() {
    return tm;
  }
  
  @Override
  public OptionList getOptions() {
    return options;
  }

  public String getDeclInput() {
    return declInput;
  }

  public String getDeclOutput() {
    return declOutput;
  }

  public String getDeclIO() {
    return declIO;
  }

  public String getDeclExtend() {
    return declExtend;
  }

  public String getDeclTransaction() {
    return declTransaction;
  }

  @Override
  public Pcc getParent() {
    return parent;
  }

  int getNewProgClass() {
    if (parent != null) return parent.getNewProgClass();
    else return ++progClass;
  }

  /**
   * Return true if the compiler must generate the java source code.
   */
  protected boolean getGenerateCode() {
    return generateCode;
  }
  protected void setGenerateCode(boolean flag) {
    this.generateCode = flag;
  }
  private boolean generateCode;
  


  void addFinalizeCode(String code) {
    if (parent != null) parent.addFinalizeCode(code);
    else finalizeCode.add(code);
  }

  void addInlineDeclarationCode(String code) {
    inlineDeclarationCode.append(code);
  }

  Use getAtProgramStart() { return null; }
  Use getAtProgramEnd() { return null; }
  
  String getFinalizeCode() {
    if (parent != null) return parent.getFinalizeCode();
    else return getFinalizeCode(finalizeCode);
  }

  protected String getFinalizeCode(HashSet<String> fCode) {
    StringBuffer ret = new StringBuffer();
    for(String str: fCode) {
      ret.append(str);
    }
    return ret.toString();
  }  
  

  /**
   * Checks the EIS state once and reports a failure as an error,
   * or as a warning when requested.
   */
  static void checkEIS(Token token, Errors errors, boolean warning)
          throws GeneralErrorException {
    // The outcome is cached in a static field, so the checks run only once per loaded class. An
    // empty string means they passed; any Throwable is kept as text and reported on every later
    // call.
    if (eisCheck == null) {
      try {
        getDate(ctxs[0].data, ctxs[0].mask);
        Config.checkEdition(6);
        eisCheck = "";
      }
      catch(Throwable t) {
        eisCheck = "EIS: " + t;
      }
    }
    if (eisCheck.length() > 0) {
      // Without the warning flag the cached failure is thrown as error 61 with severity 4. With
      // it, it is printed with severity 2 and compilation goes on.
      if (!warning) throw new GeneralErrorException(61, 4,
                                                token, eisCheck, errors);
      errors.print(61, 2, token, eisCheck);
    }
  }

  /**
   * With flag true, any Throwable from getDate becomes false. With flag false, the failure
   * propagates, so that branch never returns false.
   */
  private static boolean checkJJMS(boolean flag) {
    if (flag) {
      try {
        getDate(ctxs[3].data, ctxs[3].mask);
        return true;
      } catch (Throwable t) {
        return false;
      }
    } else {
      getDate(ctxs[3].data, ctxs[3].mask);
      return true;
    }
  }

  void writeClassEEA() {
    // Each check runs only when the property named by that context's data is already set. Failures
    // of either check are deliberately swallowed here.
    String bLine = Config.getProperty(RtsUtil.newUTFString(ctxs[0].data), null);
    if (bLine != null) {
      try
      {
        getDate(ctxs[0].data, ctxs[0].mask);
      }
      catch(Throwable t) {
      }
      try { Config.checkEdition(6); } catch (java.lang.ExceptionInInitializerError s) { }
    }
    bLine = Config.getProperty(RtsUtil.newUTFString(ctxs[2].data), null);
    if (bLine != null) {
      try
      {
        getDate(ctxs[2].data, ctxs[2].mask);
      }
      catch(Throwable t) {
      }
      try { Config.checkEdition(7); } catch (java.lang.ExceptionInInitializerError s) { }
    }
  }
  /**
   * Writes a static byte array literal: the class name hash as 8 hex digits, then two 8-character
   * values from getDate, comma separated, passed through encode. A missing value falls back to
   * "19700101".
   */
  void writeClassUID(PrintWriter pwClass) {
    pwClass.print("   private static byte[] $classUID$ = new byte[] {");
    try
    {
      String className = this.getClassName();
      String hexClassName =
        Integer.toHexString(className.hashCode());
      int    hexIntLen    = hexClassName.length();
      StringBuffer clear  = new StringBuffer();
      // Left-pads the hash to 8 hex digits, e.g. "1a2b" becomes "00001a2b". A negative hashCode
      // already yields 8 digits, so nothing is added.
      for(int i = 0; i < 8-hexIntLen; ++i) {
        clear.append('0');
      }
      clear.append(hexClassName);
      clear.append(",");
      String date = null;
      try
      {
        date = getDate(ctxs[0].data, ctxs[0].mask);
      }
      catch(Throwable t) {
      }
      // A failure leaves date null here, so the fallback text is used instead of aborting the
      // literal.
      clear.append(date == null ? "19700101" : date);
      try
      {
        date = getDate(ctxs[1].data, ctxs[1].mask);
      }
      catch(Throwable t) {
        date = null; 
      }
      clear.append(",");
      clear.append(date == null ? "19700101" : date);
      byte [] arrOfByte =
        encode(clear.toString().getBytes("UTF-8"));
      for(int i = 0; i < arrOfByte.length; ++i) {
        if (i > 0)  pwClass.print(",");
        // Starts a new indented line before every 16th byte, so the literal wraps at 16 values per
        // line.
        if ((i % 16) == 0)  {
          pwClass.println();
          pwClass.print("   ");
        }
        pwClass.print(arrOfByte[i]);
      }
    } catch (Exception s) {
      s.printStackTrace();
    }
    pwClass.println(" };");
  }

  // every byte becomes two bytes: 112 plus the high nibble, 112 plus the low nibble
  private static byte [] encode(byte[] arr) {
    byte [] ret = new byte [arr.length*2];
    int i1 = 0;
    byte i2 = 0;
    int iret = 0;
    byte s1 = 112;
    byte s2 = 112;
    while(i1 < arr.length)
    {
      i2 = arr[i1];
      // Example: byte 74 (0x4A) becomes 116 (112+4) and 122 (112+10). The mask and unsigned shift
      // keep negative bytes in range 112..127.
      ret[iret]   = ((byte)(s1 + ((i2 & 240) >>> 4)));
      ret[iret+1] = ((byte)(s2 + (i2 & 15)));
      ++i1;
      iret += 2;
    }
    return ret;
  }

  /**
   * Loads the given context, then returns the last 8 characters of the property named by
   * configKeyFirst. The previous values of both properties are restored in finally, even when
   * loading or substring fails.
   */
  private static String getDate(byte[] arryop, byte[] paramVara)
  {
    String sfind1 = RtsUtil.newUTFString(configKeyFirst);
    String sfind2 = RtsUtil.newUTFString(configKeySecond);
    String olds1 = Config.getProperty(sfind1, null);
    String olds2 = Config.getProperty(sfind2, null);
    try
    {
      Config.loadContext(arryop, paramVara);
      String lineo = Config.getProperty(sfind1, null);
      return lineo.substring(lineo.length() - 8);
    } finally {
      Config.setProperty(sfind1,olds1);
      Config.setProperty(sfind2,olds2);
    }
  }

  /**
   * Returns 0 both for a match at index 0 and for no match. Indexes follow the HashSet iteration
   * order of entryPoints.
   */
  protected int getNumEntry(String name) {
    Entry [] entrys = getEntryPoints();
    int i=0;
    for (int j=0;j<entrys.length;j++) {
      if (entrys[j].getName().equalsIgnoreCase(name)) {
        i=j;
        break;
      }
    }
    return i;
  }

  /**
   * Adds the token to the tokenlist of its normalized name
   */
  public void addServiceBridgeElkNames(String name,Token tok) {
    name = name.replace('-','_');
    name = name.toLowerCase();
    if (serviceBridgeElkNames.containsKey(name)) {
      ((TokenList)serviceBridgeElkNames.get(name)).addItem(tok);
    } else {
      TokenList tl = new TokenList();
      tl.addItem(tok);
      serviceBridgeElkNames.put(name,tl);
    }
  }
  /**
   * Checks if the name is unique in the tokenlist tree
   */
  public boolean isUniqueElkName(String name) {
    boolean ret = true;
    name = name.replace('-','_');
    name = name.toLowerCase();
    if (serviceBridgeElkNames.containsKey(name)) {
      TokenList tl = (TokenList)serviceBridgeElkNames.get(name);
      if (tl.getItemNum() > 1) ret = false;
    }
    return ret;
  }
  /**
   * Return the appended "__n" to the token to make it unique
   * in the tokenlist tree
   */
  public String getNumElkName(String name,Token tok) {
    String ret = "";
    name = name.replace('-','_');
    name = name.toLowerCase();
    if (serviceBridgeElkNames.containsKey(name)) {
      TokenList tl = (TokenList)serviceBridgeElkNames.get(name);
      Token tmptok = tl.getFirst();
      int n = 0;
      while (tmptok != null) {
        n++;
        if (tmptok == tok && n > 1) {
          ret = "__"+(n-2);
        }
        tmptok = tl.getNext();
      }
    }
    return ret;
  }

  /**
   * Adds the token to the tokenlist of its normalized word
   */
  public void addServiceBridgeNames(Token tok) {
    String name = tok.getWord().replace('-','_').toLowerCase();
    if (serviceBridgeNames.containsKey(name)) {
      ((TokenList)serviceBridgeNames.get(name)).addItem(tok);
    } else {
      TokenList tl = new TokenList();
      tl.addItem(tok);
      serviceBridgeNames.put(name,tl);
    }
  }
  /**
   * Checks if the name is unique in the tokenlist tree
   */
  public boolean isUniqueName(String name) {
    boolean ret = true;
    name = name.replace('-','_').toLowerCase();
    if (serviceBridgeNames.containsKey(name)) {
      TokenList tl = (TokenList)serviceBridgeNames.get(name);
      if (tl.getItemNum() > 1) ret = false;
    }
    return ret;
  }
  /**
   * Return the appended "__n" to the token to make it unique
   * in the tokenlist tree
   */
  public String getNumName(Token tok) {
    String ret = "";
    String name = tok.getWord().replace('-','_').toLowerCase();
    if (serviceBridgeNames.containsKey(name)) {
      TokenList tl = (TokenList)serviceBridgeNames.get(name);
      Token tmptok = tl.getFirst();
      int n = 0;
      while (tmptok != null) {
        n++;
        if (tmptok == tok && n > 1) {
          ret = "__"+(n-2);
        }
        tmptok = tl.getNext();
      }
    }
    return ret;
  }

  @Override
  public String getSourceFileName() {
    return tm.pp.getFileName();
  }
  public FileFinder getFileFinder() {
    return tm.pp.getFileFinder();
  }

  public boolean isInterface() {
    return gIdentification != null && gIdentification.isInterface();
  }
  boolean isInterfaceChild() {
    return parent != null && parent.isInterface();
  }
  public static ReferencedPccNotifier getReferencedPccNotifier() {
    return referencedPccNotifier;
  }

  public static void setReferencedPccNotifier(ReferencedPccNotifier notifier) {
    referencedPccNotifier = notifier;
  }
  /**
   * Only working-storage items are loaded; a missing data division or working-storage section adds
   * nothing.
   */
  static void loadFields(Vector<MyField> fields, DataDivision dataDivision, boolean isStatic) {
    loadFields(fields, dataDivision, isStatic, false);
  }
  static void loadFields(
          Vector<MyField> fields, DataDivision dataDivision, boolean isStatic, boolean includePrivate)
          {
    if (dataDivision == null || dataDivision.getWorkingStorageSection()== null) {
      return;
    }
    VariableDeclarationList vdl = dataDivision.
            getWorkingStorageSection().getVariableDeclarationList();
    for (VariableDeclaration vd = vdl.getFirst();vd != null;vd = vdl.getNext()) {
      int modifier = vd.getModifier();
      // Private items are skipped unless includePrivate is set, but properties are always
      // included.
      if (includePrivate || !Modifier.isPrivate(modifier) || vd.isProperty()) {
        try {
          if (isStatic) {
            modifier |= Modifier.STATIC;
          }
          fields.addElement(new MyField(vd, modifier));
        } catch (ClassNotFoundException ex) {}
      }
    }
  }

  public void addCounters(VariableDeclaration vd) {
    counters.addItem(vd);
  }

  /**
   * Every pending counter whose count-in name matches case-insensitively is rebound to vd and
   * dropped from the list, and vd is marked used.
   */
  public void mergeCounters(VariableDeclaration vd) {
    String name = vd.getName();
    for (VariableDeclaration v = counters.getFirst();v != null;v = counters.getNext()) {
      VariableName vn = v.getCountIn();
      if (vn != null) {
        if (vn.getName().equalsIgnoreCase(name)) {
          v.setCountIn(new VariableName(vd));
          v.setIsCountVar(false);
          counters.deleteCurrent();
          vd.setUsed();
        }
      }
    }
  }

  public void loadCounters() {
    for (VariableDeclaration vd = counters.getFirst();vd != null;vd = counters.getNext()) {
      VariableName sub = vd.getCountIn();
      if (sub != null) {
        VariableDeclaration vdi = sub.getVarDecl();
        if (vdi != null) loadVariable(vdi);
      }
    }
  }

  //calcolo il path del file generated
  public static String loadOutDir(String dirBase, String outdir, boolean rootDir)
  {
  	// Without the root flag and with keep_structure off, the directory is returned as given: null
  	// maps to srcDirMain, empty to "./". No separator is appended and nothing is created.
  	if (!rootDir && 
       !Config.getBooleanProperty(".compiler.generate.keep_structure", false))
  	{
  		if (outdir == null) return srcDirMain;
  		if (outdir.length() == 0) return "." + File.separator;
  		return outdir;
  	}
  	String userOutDir = outdir;
  	if(rootDir)
  	{
  		// user option value has precedence
  		userOutDir = Config.getProperty(".compiler.generate.root_dir", outdir);
  	}
  	else if (userOutDir == null)
  	{
  		userOutDir = srcDirMain;
  	}
  	else if (userOutDir.length() == 0)
  	{
  		userOutDir = "." + File.separator;
  	}
  	if ( (userOutDir != null)
  			&& (userOutDir.length() > 0)
  			&& !(userOutDir.endsWith(File.separator)))
  	{
  		//aggiungo il terminatore(/) se non presente
  		userOutDir += File.separator;
  	}
  	else if(userOutDir == null)
  	{
  		userOutDir = "";
  	}
  	// For easydb, a configured output property replaces the whole computed path rather than being
  	// appended to it.
  	if (dirBase.equals("easydb"))
  	{
  		if (Config.getProperty(".compiler.easydb.output", null) != null) {
  			userOutDir = Config.getProperty(".compiler.easydb.output", null);
  		} else userOutDir = userOutDir + "easydb";
  	} 
  	else if (dirBase.equals("servicebridge")) userOutDir = userOutDir + "servicebridge";
  	else if (dirBase.equals("servicebridge.bean")) userOutDir = userOutDir + "bean";
  	else if (dirBase.equals("easylinkage")) userOutDir = userOutDir + "easylinkage";
  	File tobase = new File(userOutDir);
  	if ( tobase !=  null)
  	{
  		// A failure to create the directory is only printed; the path is still returned.
  		if (!tobase.exists() && !tobase.mkdirs())
  		{
  			System.err.println("Cannot create '" + userOutDir + "'");
  		}
  	}
  	return userOutDir + File.separator;
  }

  public String getOutNameBase() {
    // Example: "my-prog" becomes "MY_PROG".
    return outName.toUpperCase().replace("-","_");
  }
  
  /**
   * The key is name, a comma, the number of USING items, then the stub signature. The text before
   * the first comma therefore identifies the name.
   */
  public void setCallEasyStub(Call c) {
    String key = c.getName()+","+c.getUsings().getItemNum()+
        c.getStubSignature();
    easyLinkStubs.put(key, c);
  }
  
  /**
   * easyLinkStubs is static and shared by all instances. It is cleared at the end, so each run
   * only sees stubs registered since the last one.
   */
  void makeEasyLinkageStubRoutines() {
    Map<String, Call> calls = new HashMap<String, Call>();
    Map<String, String> allCode = new HashMap<String, String>();
    for (Map.Entry<String, Call> entry : easyLinkStubs.entrySet()) {
      Call c = entry.getValue();
      String key = entry.getKey();
      // Keyed by name only, so of several stubs with one name, the last iterated is kept.
      calls.put(c.getName(), c);
      String partialKey = key.substring(0, key.indexOf(","));
      // true when another stub has the same name but a different signature
      boolean hasOverloads = false;
      for (String key1 : easyLinkStubs.keySet()) {
        if (partialKey.equals(key1.substring(0, key1.indexOf(","))) && 
          !key1.equals(key)) {
          hasOverloads = true;
          break;
        }
      }
      for (Map.Entry<String, String> entry1 
          : c.getCallStubCode(hasOverloads).entrySet()) {
        allCode.put(entry1.getKey(), c.getName() + entry1.getValue());
      }
    }
    
    // Calls whose name matches a generated code key are dropped; the remaining ones fill their
    // stub code from allCode.
    for (String key : allCode.keySet()) {
      if (calls.containsKey(key)) calls.remove(key);
    }
    for (Map.Entry<String, Call> entry : calls.entrySet()) {
      Call c = entry.getValue();
      String key = entry.getKey();
      c.getCallFillingStubCode(allCode);
    }
    
    easyLinkStubs.clear();    
  }  
  
  static String declareFinalize(String prefix) {
    StringBuffer data = new StringBuffer();
    declareFinalize(data, prefix);
    return data.toString();
  }
  
  /**
   * The generated myFinalize body is left open; the caller must append its code and the closing
   * brace.
   */
  static void declareFinalize(StringBuffer pwClass, String prefix) {
    pwClass.append(prefix).append("@Override").append(eol);
    pwClass.append(prefix).append("@SuppressWarnings({ \"deprecation\", \"removal\" })").append(eol);
    pwClass.append(prefix).append("public void finalize() {").append(eol);
    pwClass.append(prefix).append("   // method declared for backward compatibility, " +
                                  "the finalization code is written in the 'myFinalize'" + 
                                  " method").append(eol);
    pwClass.append(prefix).append("}").append(eol);
    pwClass.append(prefix).append("@Override").append(eol);
    pwClass.append(prefix).append("public void myFinalize() {").append(eol);
  }
  
	static void declareFinalize(PrintWriter pwClass, String prefix) {
	  pwClass.print(declareFinalize(prefix)); 
	}
	
  void getLocalStorageCode(StringBuffer sb) {
    sb.append("   final ");
    // A method's local data class prefix takes precedence; otherwise functions peek their own
    // stack and programs use Factory. Example for a program without MS option: "final _my_loc_stg_
    // $my_loc_stg$ = (_my_loc_stg_) Factory.peekCallLocalStorage();".
    String l = this instanceof CobolMethod ? 
        ((CobolMethod)this).getLocalDataClass() : null;
    if ( l != null) {
      sb.append(l);
    }
    String localStorageClass = optionMS ? "LocalStorageSection" : 
                 "_my_loc_stg_";
    String localStorageName = optionMS ? "$lss$" : "$my_loc_stg$";
    sb.append(localStorageClass);
    sb.append(" ");
    sb.append(localStorageName);
    sb.append(" = (");
    if ( l != null) {
      sb.append(l);
    }
    sb.append(localStorageClass);
    sb.append(") ");
    if ( l != null) {
      sb.append("Factory.peekMethodLocalStorage();");
    }
    else if (isFunction()) {
      sb.append("$my_loc_stk$");
      sb.append(".peek();");
    } else {
      sb.append("Factory.peekCallLocalStorage();");
    }
    sb.append(eol);
  }
  
  void getThreadLocalStorageCode(StringBuffer sb) {
    sb.append("   final ");
    String l = this instanceof CobolMethod ? 
        ((CobolMethod)this).getLocalDataClass() : null;
    if ( l != null) {
      sb.append(l);
    } 
    String localStorageClass = optionMS ? "ThreadLocalStorageSection" : 
                 "_my_thloc_stg_";
    String localStorageName = optionMS ? "$tlss$" : "$my_thloc_stg$";
    sb.append(localStorageClass);
    sb.append(" ");
    sb.append(localStorageName);
    sb.append(" = (");
    if ( l != null) {
      sb.append(l);
    } 
    sb.append(localStorageClass);
    sb.append(") Factory.");
    if ( l != null) {
      sb.append("peekMethodThreadLocalStorage();");
    }
    else {
      sb.append("peekCallThreadLocalStorage();");
    }
    sb.append(eol);
  }

  /**
   * Integer.MAX_VALUE stands for all paragraphs. A specific number is rejected when it or an
   * all-paragraphs entry is already present; an all-paragraphs entry is rejected when any entry
   * exists. Returns true only when the entry is added.
   */
  public boolean addUseForDebugging(Paragraph useForDebugSection, int debuggedParagraphNumber) {
    boolean res = false;
    if (debuggedParagraphNumber != Integer.MAX_VALUE) {
      int size = useForDebugging.size();
      for (int i = 0; i < size; i++) {
        int x = useForDebugging.get(i).debuggedParagraphNumber;
        if (x == debuggedParagraphNumber || x == Integer.MAX_VALUE) {
          res = true;
          break;
        }
      }
    } else {
      res = !useForDebugging.isEmpty();
    }
    if (!res) {
      useForDebugging.add(new UseForDebugging(useForDebugSection, debuggedParagraphNumber));
      return true;
    }
    return false;
  }

  
  public int getUseForDebuggingCount() {
    return useForDebugging.size();
  }

  public int getDebuggedParagraphNumber(int idx) {
    return useForDebugging.get(idx).debuggedParagraphNumber;
  }
  
  public Paragraph getUseForDebugSection(int idx) {
    return useForDebugging.get(idx).useForDebugSection;
  }
  
  private final static class UseForDebugging {
    final int debuggedParagraphNumber;
    final Paragraph useForDebugSection;
    UseForDebugging(Paragraph useForDebugSection, int debuggedParagraphNumber) {
      this.debuggedParagraphNumber = debuggedParagraphNumber;
      this.useForDebugSection = useForDebugSection;
    }
  }
}
