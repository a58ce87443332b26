package com.veltera.compiler;

import com.veltera.rts.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

public class SMAPGenerator {

	/**
	 * The same literal is repeated in copyConstantPool and writeSDE, and that is how an existing
	 * constant pool entry is matched.
	 */
	static final String nameSDE = "isCOBOLSourceDebugExtension7"; //String constant for the velteRaSourceDebugExtension7 attribute
	static class SmapCopy {
		int		lineStart;
		int		lineEnd;
		short	fileIndex;
		byte	copyDeep;
		String	fileName;
	}
	/**
	 * One mapping from a Java line to a COBOL line in a numbered source file, built from one
	 * marker; an entry whose COBOL number is missing or not positive fails isOk and is never
	 * stored.
	 */
	static class SmapLine
	{
		final int javaLine;
		final int cobolLine;
		final int fileIndex;
		SmapLine(int pJavaLine, String pCobolLine, int pFileIdx) {
			fileIndex = pFileIdx;
			javaLine = pJavaLine + 1; //Source Map File lines are 1 based...we are 0-based.
			int theLine = 0;
			try {
				theLine = Integer.parseInt(pCobolLine);
			} catch (NumberFormatException e) {
				theLine = 0; //This actually is an error but we will ignore
			}
			cobolLine = theLine;
		}
		boolean isOk() {
			return cobolLine > 0;
		}
		@Override
		public String toString() {
			return "java=" + javaLine + ",cobol=" + cobolLine + ",file=\"" + fileIndex + "\"";
		}
	}
	
	/**
	 * Substitution table indexed by an unsigned byte value: writeFile and buildDebugResourceFile
	 * replace every embedded byte b with scramble[b & 255].
	 */
	private static byte scramble[] = new byte[] {
		75,(byte)168,62,51,44,81,46,(byte)133,114,0,(byte)200,(byte)139,(byte)240,(byte)175,106,47,64,40,
		(byte)170,(byte)213,16,91,(byte)238,14,27,50,19,84,37,(byte)157,(byte)137,56,(byte)233,
		(byte)196,(byte)225,(byte)251,1,8,(byte)198,(byte)171,105,66,94,(byte)148,90,(byte)159,82,13,59,(byte)164,87,
		(byte)197,55,35,(byte)176,18,(byte)239,60,(byte)189,93,(byte)226,95,(byte)167,86,96,69,11,(byte)180,
		(byte)228,(byte)140,(byte)130,(byte)232,101,4,72,(byte)230,(byte)199,(byte)143,(byte)131,125,(byte)153,42,38,80,111,(byte)182,112,
		71,(byte)221,41,63,(byte)242,2,26,(byte)248,54,(byte)214,39,(byte)173,(byte)203,123,
		(byte)160,(byte)147,61,(byte)149,52,3,36,(byte)132,121,(byte)141,70,89,118,24,(byte)158,32,(byte)205,
		(byte)177,113,21,(byte)215,73,(byte)206,(byte)252,102,117,49,(byte)165,68,124,
		57,(byte)142,(byte)145,(byte)216,(byte)243,31,(byte)202,(byte)222,(byte)207,65,(byte)194,
		108,(byte)235,34,(byte)187,76,(byte)255,(byte)146,(byte)209,(byte)190,(byte)178,(byte)136,(byte)254,(byte)210,(byte)208,
		83,126,(byte)231,(byte)191,(byte)220,110,22,58,9,(byte)183,(byte)156,(byte)211,
		(byte)201,67,(byte)241,20,(byte)184,(byte)247,(byte)154,(byte)234,122,(byte)144,
		115,(byte)181,5,(byte)166,(byte)219,17,(byte)169,(byte)174,(byte)128,(byte)212,(byte)152,
		30,(byte)172,(byte)245,15,(byte)135,12,(byte)138,(byte)162,109,(byte)246,(byte)155,(byte)237,
		33,77,7,(byte)224,116,(byte)192,79,(byte)185,98,(byte)161,(byte)186,
		48,119,97,88,(byte)150,10,92,107,
		100,(byte)229,(byte)236,23,74,78,(byte)193,53,(byte)218,29,43,45,(byte)253,(byte)204,
		(byte)134,104,6,25,(byte)217,(byte)188,(byte)195,(byte)179,(byte)244,(byte)250,(byte)227,127,85,28,(byte)129,
		120,(byte)223,(byte)249,103,(byte)151,(byte)163,99
	};
	/**
	 * Base path without extension: the constructor reads name + ".java" and install rewrites name
	 * + ".class".
	 */
	private String name;
	/**
	 * SmapLine entries in the order their markers appear in the source; makeSmap merges
	 * neighbouring entries into runs, so this order matters.
	 */
	private Vector lines;
	/**
	 * Original class bytes and their read cursor, used by read1, read2, read4 and copy.
	 */
	private byte[] origClass;
	private int origPos;
	/**
	 * Output buffer and write cursor; install sizes the buffer with room for the added pool entry
	 * and attribute header.
	 */
	private byte[] newClass;
	private int newPos;
	/**
	 * Pool index of the attribute name, either found by copyConstantPool or given to a newly
	 * appended entry; copyAttrs compares attribute name indices against it.
	 */
	private int sdeIndex;
	/**
	 * Filled from the C marker; when it is null, makeSmap writes a zero count instead.
	 */
	private CopyBookDesc[] copyFiles;
	private String encoding;
	private String[] sourceFileNames;
	private String sourceFileName;
	private String[] copyResources;
	/**
	 * Set by the N marker; together with an existing file list it makes buildDebugResourceFile
	 * split that list into files.
	 */
	private boolean debugReplSrc;
	/**
	 * Set by a valid line marker or by a C, E, F, N or S marker, but not by M; it decides whether
	 * makeSmap writes the compiler property entries.
	 */
	private boolean ok;
	private static final String tmpdir = System.getProperty("java.io.tmpdir");

	public static void main(String args[])
	throws IOException
	{
		// Each argument is a base path handled on its own; an IOException on one argument
		// propagates and stops the rest.
		if(args.length < 1) {
			System.err.println("Usage: <command> <input java file> ");
		} else {
			for(int i = 0; i < args.length; i++) {
				new SMAPGenerator(args[i]);
			}
		}
	}

	public SMAPGenerator(String smapFileName)
			throws	IOException
	{
		name = smapFileName;
		lines = new Vector();
		LineNumberReader r = new LineNumberReader(new InputStreamReader(
				new FileInputStream(name + ".java"),System.getProperty("file.encoding")));
		// A marker is '/', '*', '!', '#' followed by a kind character; the chained reads leave i
		// on whichever character ended the match.
		int i = r.read();
		while(i >= 0)
		{
			if(i == '/' && (i = r.read()) == '*' && 
				(i = r.read()) == '!' && (i = r.read()) == '#' && (i= r.read()) != -1)
			{
				String javaLine = "";
				String fileName = "";
				List<CopyBookDesc> cbDescList;
				// Digits mean a line mapping and letters mean metadata; any other kind character
				// falls to default and is ignored.
				switch (i) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':	
					while(i >= '0' && i <= '9')
					{
						javaLine += (char)i;
						i = r.read();
					}
					if(i == ',')
					{
						while((i = r.read()) >= '0' && i <= '9')
							fileName += (char)i;
					}
					if(i >= 0)
					{
						//Find command (ignoring leading white spaces)
						findCommand(r);
						// The file index is required: with no comma and digits, fileName stays
						// empty, Integer.parseInt throws NumberFormatException, and the
						// constructor ends.
						SmapLine smapLine = new SmapLine(r.getLineNumber(), javaLine, Integer.parseInt(fileName));
						if (smapLine.isOk()) {
							lines.addElement(smapLine);
							ok = true;
						}
					}
					break;
					
				// Entries have the form parent,line,name,parentIndex,nestLevel; and repeat until
				// '*'. The text before the first comma becomes the parent name.
				case 'C':	//custom sdw: copy book
					cbDescList = new ArrayList();
					String copyBookName;
					String parentName = null;
					int parentLineNumber = 0;
					String index;
					short parentIndex = 0;
					short nestLevel = 0;
					// The numeric variables live outside the loop, so a field that fails to parse
					// keeps the previous entry's value, or 0 for the first entry.
					MAIN:
					while ((i = r.read()) >= 0 && i != '*') {
						copyBookName = "";
						while (true) {
							if (i == ',') {
								 parentName = copyBookName;
								 String lineNumber = "";
								 while((i = r.read()) != ',') {
									 if (i < 0) {
										 // End of input inside an entry abandons that entry;
										 // entries completed before it are still stored below.
										 break MAIN;
									 }
									 lineNumber += (char) i;
								 }
								 try {
									 parentLineNumber = Integer.parseInt(lineNumber);
								 } catch (NumberFormatException e) {
									 //This actually is an error but we will ignore
								 }
								 copyBookName = "";
								 while((i = r.read()) != ',') {
									 if (i < 0) {
										 break MAIN;
									 }
									 copyBookName += (char) i;
								 }
								 index = "";
								 while((i = r.read()) != ',') {
									 if (i < 0) {
										 break MAIN;
									 }
									 index += (char) i;
								 }
								 try {
									 parentIndex = Short.parseShort(index);
								 } catch (NumberFormatException e) {
									 //This actually is an error but we will ignore
								 }
								 index = "";
								 while((i = r.read()) != ';') {
									 if (i < 0) {
										 break MAIN;
									 }
									 index += (char) i;
								 }
								 try {
									 nestLevel = Short.parseShort(index);
								 } catch (NumberFormatException e) {
									 //This actually is an error but we will ignore
								 }
								 cbDescList.add(new CopyBookDesc(copyBookName, parentName, parentLineNumber, parentIndex, nestLevel));
								 break;
							}
							copyBookName += (char) i;
							if ((i = r.read()) < 0) {
								break MAIN;
							}
						}
					}
					copyFiles = cbDescList.toArray(new CopyBookDesc[cbDescList.size()]);
					ok = true;
					break;
					
				// Semicolon-terminated paths up to '*'; makeSmap later reads each file and embeds
				// its bytes.
				case 'E':	//custom sdw: externals
					List<String> eList = new ArrayList<String>();
					String name;
					MAIN:
					while ((i = r.read()) >= 0 && i != '*') {
						name = "";
						while (true) {
							if (i == ';') {
								eList.add(name);
								break;
							}
							name += (char) i;
							if ((i = r.read()) < 0) {
								break MAIN;
							}
						}
					}
					copyResources = eList.toArray(new String[eList.size()]);
					ok = true;
					break;

				// The text up to '*' is taken verbatim, including spaces, and later names the
				// charset of the debug resource block.
				case 'F':	//custom sdw: Encoding
					String enc = "";
					while ((i = r.read()) >= 0 && i != '*') {
						enc += (char) i;
					}
					encoding = enc;
					ok = true;
					break;
					
				// Unlike the other metadata markers this does not set ok; the value is only used
				// to find the replaced-source file list.
				case 'M':	//custom sdw: source file name
					String sourcename = "";
					while ((i = r.read()) >= 0 && i != '*') {
						sourcename += (char) i;
					}
					sourceFileName = sourcename;
					break;	
					
				// Only the one character right after N is examined: '1' enables the mode and
				// anything else disables it.
				case 'N':	//custom sdw: replaced source
					i = r.read();
					debugReplSrc = i=='1';
					ok = true;
					break;
					
				// Same list syntax as E; a non-null result also makes makeSmap append the debug
				// resource block.
				case 'S': // custom sdw: source file names
					List<String> sList = new ArrayList<String>();
					String fname;
					MAINS:
					while ((i = r.read()) >= 0 && i != '*') {
						fname = "";
						while (true) {
							if (i == ';') {
								sList.add(fname);
								break;
							}
							fname += (char) i;
							if ((i = r.read()) < 0) {
								break MAINS;
							}
						}
					}
					sourceFileNames = sList.toArray(new String[sList.size()]);
					ok = true;
					break;

				default:
					break;
				}
			}
			// After a failed match, i holds the character that broke it, and that character is
			// skipped here; the guard stops reading once end of input is reached.
			if (i >= 0) {
				i = r.read();
			}
		}
		r.close();
		
		// The class file is touched only after the whole source is parsed, so an exception during
		// parsing leaves it unchanged.
		byte[] smap = makeSmap();
		install(smap);
	}
	
	// Skips to the start of the next statement, stepping over a leading "try"
	private void findCommand(LineNumberReader r) throws IOException {
		 // The loop body is empty and all the work is in the condition. It stops at an identifier
		 // start other than a standalone "try", at ';' or '=', or at end of input; the caller only
		 // uses the reader's line number afterwards.
		 int i;
		 while ((!Character.isJavaIdentifierStart((char)(i=r.read()))
				 || i == 't' && r.read()=='r' && r.read()=='y' && !Character.isJavaIdentifierPart((char)(i=r.read())))
				 && i != ';' && i != '=' && i >= 0) {
		 }
	}
	/**
	 * Builds the attribute body: a 4-byte length, a deflated block of tables, and, when source
	 * names are known, a second deflated block appended with no length prefix.
	 */
	private byte[] makeSmap()
			throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		ByteArrayOutputStream sdeStream = new ByteArrayOutputStream();
		DataOutputStream dos2 = new DataOutputStream(new DeflaterOutputStream(sdeStream));
		// With no lines the loop does not run, and the record count written is 0.
		int lastSmapLineIndex = lines.size() - 1;
		int cobolStart = -1;
		int javaStart = -1;
		short runLength = 1;
		int lastSmapLineFileIndex = -1;
		ByteArrayOutputStream tmpBAOS = new ByteArrayOutputStream();
		DataOutputStream tmp = new DataOutputStream(tmpBAOS);
		int smapLineCount = 0;
		for(int i = 0; i <= lastSmapLineIndex; i++)
		{
			SmapLine smapLine = (SmapLine)lines.elementAt(i);
			// A run continues while the COBOL and Java lines both rise by one in the same file.
			// Example: (java 10, cobol 5), (11, 6), (12, 7), (20, 30), all in file 0, give the
			// records (5, 0, 3, 10) and (30, 0, 1, 20).
			if(smapLine.cobolLine != cobolStart + runLength || smapLine.javaLine != javaStart + runLength || smapLine.fileIndex != lastSmapLineFileIndex)
			{
				// Stored entries always have a positive COBOL line, so this is false only for the
				// first entry, when no run is open yet.
				if(cobolStart > 0)
				{
					makeLine(tmp, cobolStart, (short)lastSmapLineFileIndex, runLength, javaStart);
					smapLineCount++;
				}
				lastSmapLineFileIndex = smapLine.fileIndex;
				cobolStart = smapLine.cobolLine;
				javaStart = smapLine.javaLine;
				runLength = 1;
			}
			else
			{
				runLength++;
			}
			// The last entry closes the open run here, because no later entry would reach the
			// write above.
			if(i == lastSmapLineIndex)
			{
				makeLine(tmp, cobolStart, (short)smapLine.fileIndex, runLength, javaStart);
				smapLineCount++;
			}
		}

		// Records are buffered because their count is known only after the loop and must come
		// before them.
		tmp.close();
		dos2.writeInt(smapLineCount);
		dos2.write(tmpBAOS.toByteArray());

		// Each copybook record holds parent name, parent line, name, parent index and index.
		if (copyFiles != null) {
			dos2.writeInt(copyFiles.length);
			for (CopyBookDesc cbDesc : copyFiles) {
	 			dos2.writeUTF(cbDesc.getParentName());
	 			dos2.writeInt(cbDesc.getParentLineNumber());
				dos2.writeUTF(cbDesc.getName());
				dos2.writeShort(cbDesc.getParentIndex());
				dos2.writeShort(cbDesc.getIndex());
			}
		} else {
			dos2.writeInt(0);
		}
		if (sourceFileNames != null) {
			dos2.writeInt(sourceFileNames.length);
			for (String name : sourceFileNames) {
				dos2.writeUTF(name);
			}
		} else {
			dos2.writeInt(0);
		}
		if (copyResources != null) {
			ByteArrayOutputStream resBAOS = new ByteArrayOutputStream();
			DataOutputStream res = new DataOutputStream(resBAOS);
			int resCount = 0;
			for (String er : copyResources) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(er);
					// available() is used as the whole file size. If a file cannot be read, it is
					// skipped without a record, and the count written below leaves it out.
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer);
					// The record keeps only the lowercased base name, with no directory.
					res.writeUTF(new File(er).getName().toLowerCase());
					res.writeInt(buffer.length);
					res.write(buffer);
					resCount++;
				} catch (IOException e) {
				} finally {
					if (fis != null) {
						fis.close();
					}
				}
			}
			res.close();
			dos2.writeInt(resCount);
			dos2.write(resBAOS.toByteArray());
		} else {
			dos2.writeInt(0);
		}

		dos2.writeLong(System.currentTimeMillis());
		// The flag tells the reader whether a property list follows.
		if (ok) {
			dos2.writeBoolean(true);
			ArrayList<String> info = new ArrayList<String>();
			Properties props = Config.e();
			Enumeration<?> pellist = props.propertyNames();
			boolean isReplUsed = false;
			String replSource = null;
			String key;
			while (pellist.hasMoreElements()) {
				key = (String) pellist.nextElement();
				// Every key with this prefix is copied as key=value; the two preprocessor keys
				// only record that replacement is in use.
				if (key.startsWith("veltera.compiler.const.")) {
					info.add(key+"="+props.getProperty(key));
				} else if (key.equals("veltera.compiler.debug.replaced_source")) {
					replSource = key+"="+props.getProperty(key);
				} else if (key.equals("veltera.compiler.regexp")
						|| key.equals("veltera.compiler.custompreproc")
				) {
					isReplUsed = true;
				}
			}
			// The replaced-source setting is kept only when a regexp or custom preprocessor key
			// exists; if neither exists, an explicit value of 0 is stored.
			if (isReplUsed) {
				if (replSource != null) {
					info.add(replSource);
				}
			} else {
				info.add("veltera.compiler.debug.replaced_source=0");
			}
			dos2.writeInt(info.size());
			for (String s : info) {
				dos2.writeUTF(s);
			}
		} else {
			dos2.writeBoolean(false);
		}
		// Closing dos2 finishes the deflater, so the compressed bytes read below are complete.
		dos2.close();
		byte res[] = sdeStream.toByteArray();
		dos.writeInt(res.length);
		dos.write(res);

		if (sourceFileNames != null) {
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			DataOutputStream dos3 = new DataOutputStream(new DeflaterOutputStream(baos2));
			buildDebugResourceFile(dos3);
			dos3.close();
			dos.write(baos2.toByteArray());
		}
		dos.close();
		return baos.toByteArray();
	}

	/**
	 * Looks for "<tmpdir>/<base name of the M marker value>.filelist"; it returns null if no M
	 * marker was seen or no such file exists.
	 */
	private File getReplFileList() throws IOException {
		if (sourceFileName != null) {
			File fFList = new File(tmpdir+File.separator+new File(sourceFileName).getName()+".filelist");
			if (fFList.exists()) {
				return fFList;
			}
		}
		return null;
	}

	/**
	 * Writes the encoding name, then name/length/bytes triples, and ends with an empty name as the
	 * terminator.
	 */
	private void buildDebugResourceFile(DataOutputStream dos) throws IOException {
		String encname = encoding != null ? encoding : System.getProperty("file.encoding");
		dos.writeUTF(encname);
		File fFList;
		class ReplFile {
			ByteArrayOutputStream baos;
			PrintStream ps;
			String name;
		}
		if (debugReplSrc && (fFList = getReplFileList()) != null) {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(fFList), encname));
			Stack<ReplFile> stack = new Stack<ReplFile>();
			String line = r.readLine();
			ReplFile rf = null;
			while (line != null) {
				// Start markers nest. The name is the text after the prefix minus its last two
				// characters, and the stack keeps each enclosing file so its lines resume once the
				// inner file closes.
				if (line.startsWith("      *>>((file: ")) {
					rf = new ReplFile();
					rf.baos = new ByteArrayOutputStream();
					rf.ps = new PrintStream(rf.baos, false, encname);
					rf.name = line.substring("      *>>((file: ".length(), line.length()-2);
					stack.push(rf);
				} else if (line.startsWith("      *<<((file: ")) {
					rf.ps.close();
					stack.pop();
					byte[] buffer = rf.baos.toByteArray();
					for (int i = 0; i < buffer.length; i++) {
						buffer[i] = scramble[buffer[i] & 255];
					}
					dos.writeUTF(rf.name);
					dos.writeInt(buffer.length);
					dos.write(buffer);
					rf = stack.isEmpty() ? null : stack.peek();
				} else {
					// The file list must open a block before any content line; each line goes only
					// to the innermost open file.
					rf.ps.println(line);
				}
				line = r.readLine();
			}
			r.close();
			fFList.delete();
		} else {
			// A TreeMap keyed by File sorts the entries by path and keeps one entry for each
			// distinct path.
			Map<File, String> nameMap = new TreeMap<File, String>();
			for (String s : sourceFileNames) {
				nameMap.put(new File(s), s);
			}
			for (File f : nameMap.keySet()) {
				dos.writeUTF(nameMap.get(f));
				writeFile(f, true, dos);
			}
		}
		dos.writeUTF("");
	}

	/**
	 * A missing file falls back to PreProcessor.getDefFileContents when embedded is true, else to
	 * an empty body; either way a length and the substituted bytes are written.
	 */
	private void writeFile(File f, boolean embedded, DataOutputStream dos) throws IOException {
		byte[] buffer;
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
		} else {
			byte[] tmp;
			if (embedded && (tmp = PreProcessor.getDefFileContents(f.getPath())) != null) {
				buffer = tmp;
			} else {
				buffer = new byte[0];
			}
		}
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = scramble[buffer[i] & 255];
		}
		dos.writeInt(buffer.length);
		dos.write(buffer);
	}

	/**
	 * Each record is 12 bytes: COBOL start, file index, run length and Java start.
	 */
	private void makeLine(DataOutputStream tmp, int cobolStart, short cobolFileIdx, short runLength, int javaStart)
			throws IOException
	{
		tmp.writeInt(cobolStart);
		tmp.writeShort(cobolFileIdx);
		tmp.writeShort(runLength);
		tmp.writeInt(javaStart);
	}

	private void install(byte smap[])
			throws IOException
	{
		File classFile = new File(name + ".class");
		if(!classFile.exists())
			throw new FileNotFoundException("File not found: " + classFile);
		FileInputStream fis = new FileInputStream(classFile);
		origClass = new byte[(int)classFile.length()];
		int len = origClass.length;
		if(fis.read(origClass, 0, len) != len)
		{
			fis.close();
			throw new IOException("Wrong length: " + len);
		}
		fis.close();
		// Extra room: the new pool entry takes 1 + 2 + 28 = 31 bytes and the attribute header 2 +
		// 4 = 6 bytes, both within the 100 spare bytes.
		newClass = new byte[origClass.length + smap.length + 100];
		newPos = 0;
		origPos = 0;
		copy(8); // magic number and version
		int constantPoolPos = newPos;
		int constantPoolCount = read2();
		write2(constantPoolCount);
		sdeIndex = copyConstantPool(constantPoolCount);
		if(sdeIndex < 0)
		{
			writeSDE();
			// The new entry takes the first free index, the old count. Example: a count of 120
			// covers indices 1 to 119, so the entry gets 120 and the count is patched to 121.
			sdeIndex = constantPoolCount;
			constantPoolCount++;
			randomAccessWrite2(constantPoolPos, constantPoolCount);
		}
		copy(6); // access, this, and super 
		int interfaceCount = read2();
		write2(interfaceCount);
		copy(interfaceCount * 2);
		copyMembers(); // fields
		copyMembers(); // methods
		int attrCountPos = newPos;
		int attrCount = read2();
		write2(attrCount);
		// copyAttrs does not write an attribute whose name index is sdeIndex, so the count is
		// increased and patched only when none was found.
		boolean sdeAttrPresent = copyAttrs(attrCount); 
		if(!sdeAttrPresent)
		{
			attrCount++;
			randomAccessWrite2(attrCountPos, attrCount);
		}
		writeAttrForSDE(sdeIndex, smap);
		// Writing to a temporary file first means the original is deleted only after the new bytes
		// are on disk.
		File tmpFile = new File(name + ".class.tmp");
		FileOutputStream os = new FileOutputStream(tmpFile);
		os.write(newClass, 0, newPos);
		os.close();
		if(!classFile.delete())
			throw new IOException("Delete failed: " + classFile.getPath());
		if(!tmpFile.renameTo(classFile))
			throw new IOException("RenameTo failed: " + classFile.getPath());
		else
			return;
	}

	/**
	 * Copies pool entries 1 to count-1 verbatim by tag size; Long and Double (tags 5 and 6) take
	 * two slots, hence the extra i++. Tag 17 and unknown tags throw.
	 */
	int copyConstantPool(int constantPoolCount)
			throws IOException
	{
		int sdeIndex = -1;
		for(int i = 1; i < constantPoolCount; i++)
		{
			int tag = read1();
			write1(tag);
			switch(tag)
			{
			case 7: // '\007'
				copy(2);
				break;

			case 9: // '\t'
			case 10: // '\n'
			case 11: // '\013'
				copy(4);
				break;

			case 8: // '\b'
				copy(2);
				break;

			case 3: // '\003'
				copy(4);
				break;

			case 4: // '\004'
				copy(4);
				break;

			case 5: // '\005'
				copy(8);
				i++;
				break;

			case 6: // '\006'
				copy(8);
				i++;
				break;

			case 12: // '\f'
				copy(4);
				break;

			case 1: // '\001'
			{
				int len = read2();
				write2(len);
				// readUTF8String does not move origPos, so copy(len) below still copies the string
				// bytes.
				String name = readUTF8String(len);
				if("isCOBOLSourceDebugExtension7".equals(name))
				{
					sdeIndex = i;
				}
				copy(len);
				break;
			}

			case 15: // '\017'
				copy(3);
				break;

			case 17: // '\021'
			default:
				throw new IOException("Unexpected tag: " + tag);

			case 16: // '\020'
				copy(2);
				break;

			case 18: // '\022'
				copy(4);
				break;
			}
		}

		return sdeIndex;
	}

	private void copy(int len)
	{
		for(; len > 0; len--)
			newClass[newPos++] = origClass[origPos++];

	}

	private int read1()
	{
		return origClass[origPos++] & 255;
	}

	private int read2()
	{
		// Big-endian, as the class file format requires.
		return (read1() << 8) + read1();
	}

	private int read4()
	{
		return (read2() << 16) + read2();
	}

	private void write1(int b)
	{
		newClass[newPos++] = (byte)b;
	}

	private void write2(int s)
	{
		write1(s >> 8);
		write1(s & 255);
	}

	private void write4(int i)
	{
		write2(i >> 16);
		write2(i & '\uFFFF');
	}

	private String readUTF8String(int len)
			throws UnsupportedEncodingException
	{
		String s = new String(origClass,origPos,len,"UTF-8");
		return s;
	}

	private void writeSDE()
	{
		// Appends a tag-1 (UTF-8) entry after the copied pool; each char is written as one byte,
		// which is enough for this ASCII name.
		write1(1);
		write2("isCOBOLSourceDebugExtension7".length());
		for(int i = 0; i < "isCOBOLSourceDebugExtension7".length(); i++)
			write1("isCOBOLSourceDebugExtension7".charAt(i));

	}

	private void randomAccessWrite2(int i, int val)
	{
		// Patches a 2-byte count at an earlier offset and then restores the write cursor.
		int oldpos = newPos;
		newPos = i;
		write2(val);
		newPos = oldpos;
	}

	private void copyMembers()
	{
		// Per member it copies 6 bytes of access flags, name index and descriptor index, then the
		// member's attributes.
		int count = read2();
		write2(count);
		for(int i = 0; i < count; i++)
		{
			copy(6);
			int attrCount = read2();
			write2(attrCount);
			copyAttrs(attrCount);
		}

	}

	private boolean copyAttrs(int count)
	{
		boolean sdePresent = false;
		for(int i = 0; i < count; i++)
		{
			int index = read2();
			if(index == sdeIndex)
			{
				sdePresent = true;
			} else
			{
				write2(index);
				int len = read4();
				write4(len);
				copy(len);
			}
		}

		return sdePresent;
	}

	void writeAttrForSDE(int sdeIndex, byte smap[])
	{
		// Attribute layout: name index, 4-byte length, then the body built by makeSmap.
		write2(sdeIndex);
		write4(smap.length);
		for(int i = 0; i < smap.length; i++)
			write1(smap[i]);

	}
}
