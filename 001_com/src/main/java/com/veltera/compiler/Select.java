/*
 * Parses one SELECT entry of a COBOL file-control paragraph from the token stream, validates it,
 * and generates the Java source that builds the matching runtime file object. The public
 * constructor reads tokens clause by clause into the fields, with assign() handling ASSIGN, and
 * then calls checks() to reject clauses that clash with the organization. check(Pcc) runs later:
 * it binds the entry to the FileDescriptor with the same file name, resolves referenced variables
 * and the collating alphabet, and reports duplicate keys. The code generators and XML table
 * writers dereference fd, so they need check() to have found it first. getCode picks the sort, XML
 * or ordinary file generator; each returns the field declaration and appends the construction
 * statement to the caller's cFiles buffer.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.ISelectExtension;
import com.veltera.interfaces.compiler.IToken;
import com.veltera.interfaces.compiler.IVariableName;
import com.veltera.rts.Config;

import java.io.File;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class Select
	implements CobolToken, ErrorsNumbers, ISelectExtension
{

	private Pcc			pc;
	private TokenManager		tm;

	private Token			device;
	private Token			opSysName;
	private VariableName		opSysNameVar;
	private Token			memLengthTk;
	private VariableName		memLengthVar;
	private EfdParser		efdExtraInfo;
	private StringList		efdKeysParts;
	private String			efdName;


	/**
	 * Defaults to 719, which the generators treat as sequential; the constructor may change it to
	 * 679 (relative) or 531 (indexed), and assign() resets it to 719 for some devices.
	 */
	int organization = 719;
	/**
	 * Defaults to 719; the ACCESS MODE clause accepts only 416, 666 or 719, and getCodeFile maps
	 * 416 to dynamic access, 666 to random access and anything else to sequential access.
	 */
	int accessMode = 719;
	boolean isPrinter;
	Token isPrinterTok = null;
	VariableName useGiving;
	private Token paddingChar;
	private VariableName paddingCharVar;
	boolean writeSimple = false;
	
	private Errors error;

	/**
	 * The constructor can override this from options: -fm and -ci give 580, -cm gives 0. A value
	 * of 0 is resolved per device by getLockMode(int).
	 */
	private int			lockMode	= 290; // auto
	private boolean				isLockSet;	
	private boolean			recordDelimiterStd1;
	private int			reserveArea	= 0;
	private boolean				optional;

	private boolean		line;
	private boolean				flsu;
	private boolean				massUpdate;
	private boolean				rollback;
	private boolean				multipleRecords;
	private boolean				explicitBinary;		// BINARY specified

	private boolean trailingSpaces = false;

	private FileDescriptor		fd;
	private VariableName		fileStatus;
	private VariableName		fileStatus2;
	private Token				collating;
	private Alphabet			alphabet;
	private Key					recordKey;
	private KeyList				altKeys;
	private boolean				isExternal;
	private Token				classToken;
	private VariableName		classVar;
	private VariableName 		addressVar;
	private Select				sameRecordAreaOf;
	/**
	 * Selects that named this one through setSameRecordArea; null until the first such call, which
	 * is what hasSameRecordArea tests.
	 */
	private Vector				masterRecordAreaFor;
	/**
	 * Token that opened the entry; getCode turns it into a source comment placed before the
	 * generated code.
	 */
	private final Token		keyWord;
	private boolean				compression;
	private boolean				encryption;
	/**
	 * Stays 1 unless a compression control clause gives an integer, which the parser limits to
	 * 0..100.
	 */
	private int					comprCntrlValue	= 1;
	
	void setExternal(final boolean value)	{ isExternal = value; }
	final Token					fileName;
	VariableName				relativeKey;

	private boolean				sort		= false;
	private boolean				assignExt;

	boolean hasBefore;
	
	//XML
	private boolean xmlLineFeed = true;
	private boolean xml;
	private Token xmlDocTypeTk;
	private VariableName xmlDocTypeVn;
	private boolean xmlCheckValidityI;
	private boolean xmlCheckValidityO;

	@Override
	public boolean isSort() {
		return sort;
	}

	public boolean isXml() {
		return xml;
	}
	
	@Override
	public boolean isLine() {
		return line;
	}
	
	/**
	 * A printer file accepts OPEN I-O only under -cm, and a line-sequential file is refused when
	 * flsu (set by checks() from -flsu) is on. For example, a LINE file compiled with -flsu
	 * returns false whatever the printer test gives.
	 */
	boolean allowsOpenIO()
	{
		return (!isPrinter || pc.options.getOption("-cm") != null)
				&& (!line || !flsu);
	}

	boolean allowsDelete()
	{
		return !isPrinter && !line;
	}

	/**
	 * Needs a FileDescriptor whose name matches the SELECT file name; without one, error 51 is
	 * thrown and no other check runs. Because fd is assigned here, this must run before getCode,
	 * getEfdName or the EFD/EFC writers.
	 */
	void check(final Pcc c) throws GeneralErrorException
	{
		if (c.data != null && c.data.fileSec != null
				&& (fd = c.data.fileSec.getFD(fileName.getWord())) != null)
		{
			// Finalize code is queued only for storage the program owns: not EXTERNAL files, not
			// method bodies, and not thread-local FDs.
			if (!isExternal && !(c instanceof CobolMethod) && !fd.threadLocal)
			{
				c.addFinalizeCode("   " + getName() + ".finalize();" + eol);
			}
			// Overrides any sort flag set while ASSIGN was parsed, so the generators then follow
			// the FD.
			sort = fd.isSort();
			if (addressVar != null)
			{
				addressVar.check(c);
			}
			if (xmlDocTypeVn != null)
			{
				xmlDocTypeVn.check(c);
			}
			if (classVar != null)
			{
				classVar.check(c);
			}
			if (opSysNameVar != null)
			{
				// When the ASSIGN name variable is not declared anywhere, a 256-byte PIC X item
				// named after the token is created, registered as fixed and marked used, so the
				// check on the next line can resolve it.
				if (c.getAny(opSysNameVar, true, true) == null)
				{
					final Token tk = new Token(opSysName);
					tk.setFLN(0);
					tk.setOffset(0);
					final VariableDeclaration var = VariableDeclaration.getPicX(
							c, tm, tk, 256, null);
					c.fixedVars.addItem(var);
					c.loadVariable(var);
					var.setUsed();
				}
				opSysNameVar.check(c);
				// A LENGTH clause after the name variable is accepted only for XML files whose
				// name item is a pointer or a handle; otherwise error 29 names the LENGTH token.
				if (memLengthTk != null)
				{
					if (!xml
							|| (!opSysNameVar.getVarDecl().isPointer() && !opSysNameVar
									.getVarDecl().isHandle()))
					{
						throw new GeneralErrorException(
								29, 4, memLengthTk,
								memLengthTk.getWord(), error);
					}
				}
				if (memLengthVar != null)
				{
					memLengthVar.check(c);
				}
			}
			// A relative file may omit RELATIVE KEY only with sequential access; when the key is
			// present it must resolve to an integer item, or error 56 names it.
			if (organization == 679)
			{
				if (relativeKey == null)
				{
					if (accessMode != 719)
					{
						throw new GeneralErrorException(
								57, 4,
								fileName, fileName.getWord(), error);
					}
				}
				else
				{
					relativeKey.check(c);
					if (!relativeKey.getVarDecl().isInteger())
					{
						throw new GeneralErrorException(56, 4,
								fileName, relativeKey.getName(), error);
					}
				}
			}
			if (paddingCharVar != null)
			{
				paddingCharVar.check(c);
			}
			if (fileStatus != null)
			{
				fileStatus.check(c);
				final VariableDeclaration v = fileStatus.getVarDecl();
				// XML files need a signed, non-edited numeric status item. Other files need a
				// two-byte, non-edited item, and a numeric one is accepted only under -cv.
				if (xml)
				{
					if (!v.isNumeric() || v.isEdited() || !v.isSigned())
					{
						throw new GeneralErrorException(
								284, 4,
								fileStatus.name, fileStatus.name.getWord(),
								error);
					}
				}
				else if (((v.isNumeric() && (tm.getOptionList().getOption("-cv") == null)) || v
						.isEdited() || v.physicLen != 2))
				{
					throw new GeneralErrorException(52, 4,
							fileStatus.name, fileStatus.name.getWord(), error);
				}
			}
			if (fileStatus2 != null)
			{
				fileStatus2.check(c);
			}
			if (recordKey != null)
			{
				// Key segments are checked against the FD's virtual parent record, the same area
				// the generated constructors receive.
				recordKey.check(c,fd.getVirtualParent());
				if (altKeys != null)
				{
					for (Key k = altKeys.getFirst(); k != null; k = altKeys
							.getNext())
					{
						k.check(c,fd.getVirtualParent());
					}
				}
			}
			// A LINAGE clause turns the file into a printer even if ASSIGN did not, which changes
			// the factory chosen in getCodeFile, allowsOpenIO and hasLockSupport.
			if (fd.hasLinage())
			{
				isPrinter = true;
			}
			if (collating != null)
			{
				// The alphabet is looked up through environment division, configuration section
				// and special names; a missing link anywhere leaves alphabet null, and error 25 is
				// then raised.
				final EnvironmentDivision s = c.getEnvironmentDivision();
				if (s != null)
				{
					final ConfigurationSection cs = s
							.getConfigurationSection();
					if (cs != null)
					{
						final SpecialNames sn = cs.getSpecialNames();
						if (sn != null)
						{
							alphabet = sn.getAlphabet(collating);
						}
					}
				}
				if (alphabet == null)
				{
					throw new GeneralErrorException(25,
							4, fileName, "ALPHABET "
									+ collating.getWord(), error);
				}
			}
			// checkAltKeys may also reorder altKeys under -cko or -crko before it looks for two
			// keys with identical segments.
			final Key duplicate = checkAltKeys();
			if (duplicate != null)
			{
				throw new GeneralErrorException(
						210,
						2, fileName, duplicate.keyName.getName(), error);
			}
		}
		else
		{
			throw new GeneralErrorException(51,
					4, fileName, fileName.getWord(), error);
		}
	}

	@Override
	public VariableDeclaration[] getPrimaryKey()
	{
		// Null when no RECORD KEY clause was parsed, which checks() permits only for sequential
		// and relative files.
		if (recordKey != null)
		{
			return recordKey.getVars();
		}
		else
		{
			return null;
		}
	}

	VariableDeclaration[] getKeyByOffset(final int offset)
	{
		VariableDeclaration k[];
		// Only the offset of the first segment is compared; the record key is tried before the
		// alternate keys, which are tried in list order, and keys with no segment array or a null
		// first segment are skipped.
		if (recordKey != null
				&& (k = recordKey.getVars()) != null
				&& k[0] != null
				&& k[0].getOffset() == offset)
		{
			return k;
		}

		if (altKeys != null)
		{
			for (Key key = altKeys.getFirst(); key != null; key = altKeys
					.getNext())
			{
				VariableDeclaration kk[];
				if ((kk = key.getVars()) != null
						&& kk[0] != null
						&& kk[0].getOffset() == offset)
				{
					return kk;
				}
			}
		}
		return null;
	}

	VariableDeclaration[] getKeyByName(final String name)
	{
		// Names are compared case-insensitively, record key first, then alternate keys in list
		// order; the first match wins.
		if (recordKey != null && name.equalsIgnoreCase(recordKey.keyName.name.getWord()))
		{
			return recordKey.getVars();
		}

		if (altKeys != null)
		{
			for (Key k = altKeys.getFirst(); k != null; k = altKeys.getNext())
			{
				if (name.equalsIgnoreCase(k.keyName.name.getWord()))
				{
					return k.getVars();
				}
			}
		}
		return null;
	}

	String getKeysPartsByName(final String name)
	{
		String p = null;
		// efdKeysParts is rebuilt by each getEfdCode call, so the result reflects the key parts
		// gathered by the latest call; the list's own spelling is returned.
		for (p = efdKeysParts.getFirst(); p != null; p = efdKeysParts.getNext())
		{
			if (name.equalsIgnoreCase(p))
			{
				return p;
			}
		}
		return null;
	}

	public String getEfdCobTrigger()
	{
		// Null when the ASSIGN clause carried no XFD, EFC or EFD extra information.
		return efdExtraInfo != null ? efdExtraInfo.getCobtrigger() : null;
	}

	public String getEfdName()
	{
		// Computed once and cached. Sources in order: the FD's own name, then the ASSIGN variable
		// name, then the literal's code, then the file name; hyphens and dots become underscores
		// and the text is lower-cased. For example, variable CUST-FILE.DAT gives cust_file_dat.
		// File.getName then keeps only the last path component.
		if (efdName == null)
		{
			efdName = fd.getEfdName();
			if (opSysNameVar != null && efdName == null)
			{
				// A variable path gives no fixed table name, so a level-2 message 119 is printed
				// when the FD supplies none.
				error.print(119, 2, fd.fileName,
						"SELECT");
			}
			if (efdName == null)
			{
				if (opSysNameVar != null)
				{
					efdName = opSysNameVar.getName().replace('-', '_').replace(
							'.', '_').toLowerCase(Locale.US);
				}
				else
				{
					if (opSysName != null)
					{
						efdName = opSysName.getCode().replace('-', '_')
								.replace('.', '_').toLowerCase(Locale.US);
					}
					else
					{
						efdName = fd.fileName.getCode().replace('-', '_')
								.replace('.', '_').toLowerCase(Locale.US);
					}
				}
			}
			efdName = new File(efdName).getName();
		}
		return efdName;
	}

	@Override
	public String getName()
	{
		String pre = "";
		// Thread-local FDs keep the file field in the per-thread storage object, so references to
		// it need that prefix; getBaseName gives the bare field name used in declarations.
		if (fd != null && fd.threadLocal)
		{
			pre += "$my_thloc_stg$.";
		}
		return pre + getBaseName();
	}

	String getBaseName()
	{
		// For example, file CUST-IN becomes file$CUST, then Pcc.hyphenRepl, then IN, giving a Java
		// identifier.
		return "file$"+fileName.getWord().replace('-', Pcc.hyphenRepl);
	}

	@Override
	public String getMemBufName()
		{ return getBaseName() + "$0"; }

	/**
	 * Writes the unique names of the key segments separated by commas; the loop body runs before
	 * the bound test, so the key must have at least one segment.
	 */
	private void addKey(final StringBuffer sb, final Key k)
	{
		final VariableDeclaration vars[] = k.getVars();
		for (int i = 0;; i++)
		{
			sb.append(vars[i].getUnivoqueName());
			if (i >= vars.length - 1)
			{
				break;
			}
			sb.append(",");
		}
	}

	private static void addToVec(final Vector vec, final VariableDeclaration v)
	{
		// Flattens a key item into the items to list. An item with no children, or whose children
		// are all level 88 or 78, is added itself; any other group is replaced by a recursive
		// visit of each child. For example, a group holding two elementary fields and an 88
		// condition contributes the two fields and, as a childless entry, the condition too.
		boolean add = false;
		if (v != null && v.children.getItemNum() > 0)
		{
			add = true;
			int numCond = 0;
			for (VariableDeclaration cv = v.children.getFirst(); cv != null; cv = v.children
					.getNext())
			{
				if (cv.level == 88 || cv.level == 78)
				{
					numCond++;
				}
			}
			if (v.children.getItemNum() == numCond)
			{
				add = false;
			}
		}
		if (v != null)
		{
			if (!add)
			{
				vec.addElement(v);
			}
			else
			{
				for (VariableDeclaration cv = v.children.getFirst(); cv != null; cv = v.children
						.getNext())
				{
					addToVec(vec, cv);
				}
			}
		}
	}

	VariableDeclaration[] getAllKeyFields()
	{
		// Only indexed files (531) yield fields; any other organization returns an empty array
		// rather than null. Items shared by several keys appear once per key.
		VariableDeclaration allKeys[] = new VariableDeclaration[0];
		if (organization == 531)
		{
			final Vector vec = new Vector();
			final VariableDeclaration rk[] = recordKey.getVars();
			for (int i = 0; i < rk.length; i++)
			{
				addToVec(vec, rk[i]);
			}
			if (altKeys != null)
			{
				for (Key k = altKeys.getFirst(); k != null; k = altKeys
						.getNext())
				{
					final VariableDeclaration ak[] = k.getVars();
					for (int i = 0; i < ak.length; i++)
					{
						addToVec(vec, ak[i]);
					}
				}
			}

			allKeys = new VariableDeclaration[vec.size()];
			for (int i = 0; i < allKeys.length; i++)
			{
				allKeys[i] = (VariableDeclaration) vec.elementAt(i);
			}
		}
		return allKeys;
	}

	/**
	 * Writes one key element of the EFD table: segment count and duplicates flag, then hints whose
	 * index equals idx (1 is the record key, alternates count up from 2), then one segment per key
	 * part, then each part's own code.
	 */
	private void addEfdKey(final StringBuffer sb, final Key k, final int idx,
			final String eol2) throws GeneralErrorException
	{
		final VariableDeclaration vars[] = k.getVars();
		boolean ok = true;
		final Vector hv = fd.getHints();

		sb.append(" <key segCount='");
		sb.append(vars.length);
		sb.append("' duplicate='");
		sb.append(k.duplicates);
		sb.append("'>");
		sb.append(eol2);

		if (hv != null)
		{
			for (Enumeration e = hv.elements(); e.hasMoreElements();)
			{
				final EfdHint hint = (EfdHint) e.nextElement();
				if (idx == hint.getIdx())
				{
					sb.append(" <hint ");
					if (hint.getString() != null)
					{
						sb.append("string='");
						sb.append(hint.getString());
					}
					else
					{
						sb.append("idx='");
						sb.append(hint.getNumber());
					}
					sb.append("'/>");
					sb.append(eol2);
				}
			}
		}

		for (int i = 0; i < vars.length; i++)
		{
			sb.append("  <segment offset='");
			sb.append(vars[i].getOffset());
			sb.append("' size='");
			sb.append(vars[i].getPhysicLen());
			sb.append("'/>");
			sb.append(eol2);
		}
		for (int i = 0; i < vars.length; i++)
		{
			// getEfdKeyCode also records part names in efdKeysParts; every part is visited even
			// after one fails.
			if (!vars[i].getEfdKeyCode(sb, eol2, vars, efdKeysParts))
			{
				ok = false;
			}
		}

		if (!ok)
		{
			// When easyDB is active a bad key stops compilation with error 245; otherwise a
			// visible error part is written into the XML instead.
			if (pc.isEasyDBActivated())
			{
				throw new GeneralErrorException(245, 4,
						fileName, fileName.getWord(), error);
			}
			else
			{
				sb.append("<part name='!!!!Error in FD'/>" + eol2);
			}
		}
		sb.append(" </key>");
		sb.append(eol2);
	}

	/**
	 * Same layout as addEfdKey but without hints or efdKeysParts bookkeeping, and failure only
	 * writes an error part, never throws.
	 */
	private void addEfcKey(final StringBuffer sb, final Key k,
			final String eol2)
	{
		final VariableDeclaration vars[] = k.getVars();
		boolean ok = true;

		sb.append(" <key segCount='");
		sb.append(vars.length);
		sb.append("' duplicate='");
		sb.append(k.duplicates);
		sb.append("'>");
		sb.append(eol2);


		for (int i = 0; i < vars.length; i++)
		{
			sb.append("  <segment offset='");
			sb.append(vars[i].getOffset());
			sb.append("' size='");
			sb.append(vars[i].getPhysicLen());
			sb.append("'/>");
			sb.append(eol2);
		}
		for (int i = 0; i < vars.length; i++)
		{
			if (!vars[i].getEfcKeyCode(sb, eol2, true))
			{
				ok = false;
			}
		}

		if (!ok)
		{
			sb.append("<part name='!!!!Error in FD'/>" + eol2);
		}
		sb.append(" </key>");
		sb.append(eol2);
	}

	@Override
	public boolean hasLinage()
		{ return fd != null && fd.hasLinage(); }

	public String getCode(final StringBuffer cFiles)
	{
		String code = null;
		// FD sort files take precedence over the XML flag; only non-sort, non-XML entries reach
		// the general file generator.
		if (fd.isSort())
		{
			code = getCodeSort(cFiles);
		}
		else if (xml)
		{
			code = getCodeXml(cFiles);
		}
		else
		{
			code = getCodeFile(cFiles);
		}

		if (keyWord != null)
		{
			code = tm.getCommentCode(keyWord, "   ") + code;
		}
		return code;
	}

	/**
	 * Returns just the declaration; the construction, appended to cFiles, passes the file name,
	 * the path (variable code or literal), the FD record area, the minimum record length and, when
	 * sort is set, the file status or null.
	 */
	public String getCodeSort(final StringBuffer cFiles)
	{
		final StringBuffer sb = new StringBuffer();
		sb.append("/* [SELECT] */" + eol);
		sb.append("   CobolSort ");
		final String baseName = getBaseName();
		sb.append(baseName);
		sb.append(";");
		sb.append(eol);
		cFiles.append(baseName);
		cFiles.append("=Factory.getSort (");
		cFiles.append("\"");
		cFiles.append(fileName.getWord());
		cFiles.append("\",");
		if (opSysNameVar != null)
		{
			cFiles.append(opSysNameVar.getCode());
		}
		else
		{
			cFiles.append(tm.getCodeLiteral(opSysName));
		}
		cFiles.append(",");
		// Under optionMS the record area is referenced by its plain unique name; otherwise by its
		// declaration name, as in getCodeFile and getCodeXml.
		if (pc.optionMS)
		{
			cFiles.append(fd.getVirtualParent().getUnivoqueName());
		}
		else
		{
			cFiles.append(fd.getVirtualParent().getDeclUnivoqueName());
		}
		cFiles.append(",");
		cFiles.append(fd.recordMin);
		if (sort)
		{
			cFiles.append(",");
			if (fileStatus != null)
			{
				cFiles.append(fileStatus.getCode());				
			}
			else
			{
				cFiles.append("null");				
			}
		}
		cFiles.append(")");
		// An optional collating alphabet is chained onto the constructed sort object as a further
		// call.
		if (alphabet != null)
		{
			cFiles.append(".collatingSequence (");
			cFiles.append(alphabet.getDeclUnivoqueNameBytes());
			cFiles.append(")");
		}
		cFiles.append(";");
		cFiles.append(eol);
		return sb.toString();
	}

	public String getEfdCode() throws GeneralErrorException {
		final StringBuffer sb = new StringBuffer();
		// Extra ASSIGN information may contribute an XML comment placed before the table element.
		if (efdExtraInfo != null && efdExtraInfo.getComment() != null) {
			sb.append(efdExtraInfo.getXmlComment() + eol);
		}
		sb.append("<table name='");
		sb.append(getEfdName());
		sb.append("' type='");
		// Table type follows organization: 531 gives idx, 679 gives rel, anything else seq.
		switch (organization) {
		case 531:
			sb.append("idx");
			break;
		case 679:
			sb.append("rel");
			break;
		default:
			sb.append("seq");
			break;
		}
		final int maxRecLen = fd.getMaxRecLen();
		sb.append("' maxRecLen='");
		sb.append(maxRecLen);
		sb.append("' minRecLen='");
		// minRecLen: with -crv and a fixed-length FD, the FD computes it from maxRecLen; otherwise
		// a recordMin of 0 means the maximum is used. For example, maxRecLen 120 and recordMin 0
		// give minRecLen 120, while recordMin 40 gives 40.
		if (!fd.isVarying() && tm.getOptionList().getOption("-crv") != null)
			sb.append(fd.getMinRecLen(maxRecLen));
		else if (fd.recordMin == 0)
			sb.append(maxRecLen);
		else
			sb.append(fd.recordMin);
		
		// The temporary attribute comes from the extra information when that marks the table
		// temporary, otherwise from the FD if it defines a type.
		if (efdExtraInfo != null && efdExtraInfo.isTemporary()) {
			sb.append("' temporary='" + efdExtraInfo.getTemporaryType());
		} else if (fd != null && fd.getEfdTemporaryType() != null) {
			sb.append("' temporary='" + fd.getEfdTemporaryType() );
		}
		// keyCount counts the record key plus each alternate key; for example, two alternate keys
		// give 3. The record key is written first with hint index 1.
		if (organization == 531) {
			sb.append("' keyCount='");
			if (altKeys != null) {
				sb.append("" + (altKeys.getItemNum() + 1));
			} else {
				sb.append("1");
			}

			sb.append("'>");
			sb.append(eol);
			int idx = 1;

			// Reset per call so the part names collected by addEfdKey belong to this table only.
			efdKeysParts = new StringList();
			addEfdKey(sb, recordKey, idx, eol);

			if (altKeys != null) {
				for (Key k = altKeys.getFirst(); k != null; k = altKeys.getNext()) {
					idx++;
					addEfdKey(sb, k, idx, eol);
				}
			}

		} else {
			sb.append("'>");
		}

		// The FD appends the field descriptions before the element is closed.
		fd.getEfdCode(sb, eol, "");

		sb.append("</table>");
		sb.append(eol);
		return sb.toString();

	}

	public String getEfcCode() {
		final StringBuffer sb = new StringBuffer();
		if (efdExtraInfo != null && efdExtraInfo.getComment() != null) {
			sb.append(efdExtraInfo.getXmlComment() + eol);
		}
		sb.append("<table name='");
		sb.append(getEfdName());
		final int maxRecLen = fd.getMaxRecLen();
		sb.append("' maxRecLen='");
		sb.append(maxRecLen);
		sb.append("' minRecLen='");
		if (!fd.isVarying() && tm.getOptionList().getOption("-crv") != null)
			sb.append(fd.getMinRecLen(maxRecLen));
		else if (fd.recordMin == 0)
			sb.append(maxRecLen);
		else
			sb.append(fd.recordMin);
		sb.append("'");
		// At most one dataConvention attribute is written, taken from the first present option in
		// the order -dca, -dcd, -dcm, -dcmi.
		if(pc.options.getOption("-dca") != null)
			sb.append(" dataConvention=\"-dca\"");
		else if(pc.options.getOption("-dcd") != null)
			sb.append(" dataConvention=\"-dcd\"");
		else if(pc.options.getOption("-dcm") != null)
			sb.append(" dataConvention=\"-dcm\"");
		else if(pc.options.getOption("-dcmi") != null)
			sb.append(" dataConvention=\"-dcmi\"");

		sb.append(">");
		sb.append(eol);
		// Unlike the EFD table, no keyCount attribute or hint index is written; keys follow in
		// record-key-first order.
		if (organization == 531) {
			addEfcKey(sb, recordKey, eol);
			if (altKeys != null) {
				for (Key k = altKeys.getFirst(); k != null; k = altKeys
						.getNext()) {
					addEfcKey(sb, k, eol);
				}
			}
		}
		fd.getEfcCode(sb, eol, "");
		sb.append("</table>");
		sb.append(eol);
		return sb.toString();

	}

	public String getCodeXml(final StringBuffer cFiles) {
		final StringBuffer sb = new StringBuffer();
		sb.append("/* [SELECT] */" + eol);
		sb.append("   ");
		// In factory code the field is static, as in getCodeFile.
		if (pc.isFactory())
		{
			sb.append("static ");
		}
		sb.append("XmlFile ");
		final String baseName = getBaseName();
		sb.append(baseName);
		sb.append(";");
		sb.append(eol);
		cFiles.append(baseName);
		cFiles.append("=");
		cFiles.append("Factory.getFileXml");
		cFiles.append(" (");
		cFiles.append("\"");
		cFiles.append(fileName.getWord());
		cFiles.append("\",");
		if (pc.optionMS)
		{
			cFiles.append(fd.getFirstRecord().getUnivoqueName());
		}
		else
		{
			cFiles.append(fd.getFirstRecord().getDeclUnivoqueName());
		}
		cFiles.append(",");
		// The XML buffer is either the ADDRESS variable, or a memory slice of the name item cut to
		// the length item: a PicX over its address under -cp, otherwise sub(1, length) of the
		// bytes the pointer holds; taken at each OPEN and CLOSE, once the program gave it.
		if (addressVar != null)
		{
			// Each buffer argument is wrapped in a lambda so the value is read when the runtime
			// asks for it rather than when the object is built.
			cFiles.append("() -> ");
			cFiles.append(addressVar.getCode());
		}
		else if (memLengthVar != null)
		{
			cFiles.append("() -> ");
			// The -cp form builds the slice from the pointer's address; the other form casts the
			// held object to a byte array and takes the first length bytes.
			if (pc.getOption("-cp") != null) {
				cFiles.append("new PicX(");
				cFiles.append(opSysNameVar.getCode());
				cFiles.append(".getAddress(), ");
				cFiles.append(memLengthVar.getCode());
				cFiles.append(".toint())");
			} else{
				cFiles.append("new PicX((byte[]) ");
				cFiles.append(opSysNameVar.getCode());
				cFiles.append(".getId(), false).sub(1, ");
				cFiles.append(memLengthVar.getCode());
				cFiles.append(".toint())");
			}
		}
		else
		{
			cFiles.append("null");
		}
		cFiles.append(",");
		// False only when assign() found token 600 followed by LINE at the start of ASSIGN.
		cFiles.append(xmlLineFeed);
		cFiles.append(",");
		// A literal document type takes precedence over a variable one; null means none was given.
		if (xmlDocTypeTk != null)
		{
			cFiles.append(tm.getCodeLiteral(xmlDocTypeTk));
		}
		else if (xmlDocTypeVn != null)
		{
			cFiles.append(xmlDocTypeVn.getCode());
		}
		else
		{		
			cFiles.append("null");
		}
		cFiles.append(");");
		cFiles.append(eol);
		return sb.toString();
	}

	public String getCodeFile(final StringBuffer cFiles)
	{
		final StringBuffer sb = new StringBuffer();
		sb.append("/* [SELECT] */" + eol);
		if (pc.isFactory())
		{
			sb.append("   static CobolFile ");
		}
		else
		{
			sb.append("   CobolFile ");
		}
		final String baseName = getBaseName();
		sb.append(baseName);
		sb.append(";");
		sb.append(eol);
		cFiles.append(baseName);
		cFiles.append("=");
		// Factory method selection: a CLASS clause gives the generic factory; otherwise relative
		// and indexed have their own; a sequential printer depends on -cm; then an ADDRESS buffer,
		// then line sequential (flsu or 8-bit), then plain sequential.
		if (classToken != null || classVar != null)
		{
			cFiles.append("Factory.getFileGeneric");
		}
		else
		{
			if (organization == 679)
			{
				cFiles.append("Factory.getFileRelative");
			}
			else if (organization == 531)
			{
				cFiles.append("Factory.getFileIndexed");
			}
			else
			{
				if (isPrinter)
				{
					if (tm.getOptionList().getOption("-cm") != null)
					{
						cFiles.append("Factory.getFilePrinterMF");
					}
					else
					{
						cFiles.append("Factory.getFilePrinter");
					}
				}
				else
				{
					if (addressVar != null)
					{
						cFiles.append("Factory.getFileString");	
					}
					else
					{
						if(line)
						{
							if(flsu)
							{
								cFiles.append("Factory.getFileLineSeq");
							}
							else
							{
								cFiles.append("Factory.getFileLineSeq8bit");
							}
						}
						else
						{
							cFiles.append("Factory.getFileSequential");
						}
					}
				}
			}
		}
		// EXTERNAL files use the same factory name with an Ext suffix, for example
		// Factory.getFileIndexedExt.
		if (isExternal)
		{
			cFiles.append("Ext");
		}

		cFiles.append(" (");
		cFiles.append("\"");
		cFiles.append(fileName.getWord());
		cFiles.append("\",");
		cFiles.append(fd.getMaxRecLen());
		cFiles.append(",");
		// the record area all the records share, as a sort file's
		if (pc.optionMS)
		{
			cFiles.append(fd.getVirtualParent().getUnivoqueName());
		}
		else
		{
			cFiles.append(fd.getVirtualParent().getDeclUnivoqueName());
		}
		cFiles.append(",");
		cFiles.append(fd.recordMin);
		if (sort)
		{
			cFiles.append(",");
			if (fileStatus != null)
			{
				cFiles.append(fileStatus.getCode());
			}
			else
			{
				cFiles.append("null");
			}
		}
		cFiles.append(",");
		cFiles.append(optional);
		
		// String files pass the buffer and whether the file is line sequential.
		if (addressVar != null)
		{
			cFiles.append(",");
			cFiles.append(addressVar.getCode());
			cFiles.append(",");
			if(line)
			{
				cFiles.append("true");
			}
			else
			{
				cFiles.append("false");
			}
		}
		
		// Relative and indexed files get an access constant; generic files get sequential access
		// joined by bitwise OR with the organization constant that follows.
		if (organization == 679
				|| organization == 531)
		{
			if (accessMode == 416)
			{
				cFiles.append(",CobolFile.ACCESS_DYNAMIC");
			}
			else if (accessMode == 666)
			{
				cFiles.append(",CobolFile.ACCESS_RANDOM");
			}
			else
			{
				cFiles.append(",CobolFile.ACCESS_SEQUENTIAL");
			}
		}
		else if (classToken != null || classVar != null)
		{
			cFiles.append(",CobolFile.ACCESS_SEQUENTIAL");
		}
		if (classToken != null || classVar != null)
		{
			if (organization == 679)
			{
				cFiles.append("|CobolFile.ORG_RELATIVE");
			}
			else if (organization == 531)
			{
				cFiles.append("|CobolFile.ORG_INDEXED");
			}
			else
			{
				if(line)
				{
					cFiles.append("|CobolFile.ORG_LINE_SEQUENTIAL");
				}
				else
				{
					cFiles.append("|CobolFile.ORG_SEQUENTIAL");
				}
			}
			cFiles.append(",");
			if (classVar != null)
			{
				cFiles.append(classVar.getCode());
			}
			else
			{
				cFiles.append(tm.getCodeLiteral(classToken));
			}
		}
		cFiles.append(")");
		// Each key becomes a .key call with its segments and duplicates flag, record key first, so
		// the runtime sees keys in the same order as the EFD table.
		if (organization == 531)
		{
			cFiles.append(".key(new CobolVar[] {");
			addKey(cFiles, recordKey);
			cFiles.append("},");
			cFiles.append(recordKey.duplicates);
			cFiles.append(")");

			if (altKeys != null)
			{
				for (Key k = altKeys.getFirst(); k != null; k = altKeys
						.getNext())
				{
					cFiles.append(".key(new CobolVar[] {");
					addKey(cFiles, k);
					cFiles.append("},");
					cFiles.append(k.duplicates);
					cFiles.append(")");
				}
			}
			
			if (alphabet != null)
			{
				cFiles.append(".collatingSequence (");
				cFiles.append(alphabet.getDeclUnivoqueNameBytes());
				cFiles.append(")");
			}
		}
		else if (organization == 679
				&& relativeKey != null)
		{
			cFiles.append(".relativeKey (");
			// For thread-local files the relative key is generated without its class prefix, and
			// the flag is restored immediately so other references to that item are unaffected.
			if (fd.threadLocal)
			{
				relativeKey.getVarDecl().noCobolClassPfx = true;
				cFiles.append(relativeKey.getCode());
				relativeKey.getVarDecl().noCobolClassPfx = false;
			}
			else
			{
				cFiles.append(relativeKey.getCode());
			}
			cFiles.append(")");
		}

		if(fd.hasLinage())
		{
			cFiles.append(".");
			fd.getLinageCode(cFiles);
		}
		if (assignExt)
		{
			cFiles.append(".setAssignExt(true)");
		}
		final Alphabet csAlphabet = fd.getCodeSet();
		if (csAlphabet != null)
		{
			cFiles.append(".setCodeSet(");
			cFiles.append(csAlphabet.getDeclUnivoqueNameBytes());
			cFiles.append(")");
		}
		cFiles.append(";");
		cFiles.append(eol);
		
		// Compression and trailing-space settings are emitted as separate statements after the
		// construction statement, on the field itself.
		if (isCompressed())
		{
			cFiles.append(baseName);
			cFiles.append(".setCompressionFactor(" + getCompressionFactor()
					+ ");");
			cFiles.append(eol);
		}

		// The field is cast to the line-sequential class matching flsu, the same choice made for
		// the factory.
		if (trailingSpaces && !isPrinter)
		{
			if(flsu)
			{
				cFiles.append("((LineSeqFile)");
			}
			else
			{
				cFiles.append("((LineSequentialDFile)");
			}
			cFiles.append(baseName);
			cFiles.append(").setTrailingSpaces();");
			cFiles.append(eol);
		}
		return sb.toString();
	}

	/**
	 * Writes the parsed clauses as source comments only; the lock mode label uses 580 manual, 475
	 * exclusive, 290 automatic, and anything else, such as the 0 set by -cm, prints as NULL.
	 */
	public String getCodeDebug()
	{
		final StringBuffer sb = new StringBuffer();
		sb.append("/* [SELECT] */" + eol);
		sb.append("/* fileName = [" + fileName.getWord() + "] */" + eol);
		sb.append("/* optional = " + optional + " */" + eol);
		if (device != null)
		{
			sb.append("/* device = [" + device.getWord() + "] */" + eol);
		}
		if (opSysName != null)
		{
			if (opSysNameVar == null)
			{
				sb.append("/* opSysNam = [" + opSysName.getWord() + "] */"
						+ eol);
			}
			else
			{
				sb.append("/* opSysNam */" + eol + opSysNameVar.getCode());
			}
		}
		sb
				.append("/* organization = "
						+ (organization == 531 ? "INDEXED */"
								: ((organization == 679) ? "RELATIVE */"
										: "SEQUENTIAL */")) + eol);
		sb
				.append("/* access mode = "
						+ (accessMode == 666 ? "RANDOM */"
								: ((accessMode == 416) ? "DYNAMIC */"
										: "SEQUENTIAL */")) + eol);
		if (relativeKey != null)
		{
			sb.append("/* relativeKey */" + eol + relativeKey.getCode());
		}
		if (recordKey != null)
		{
			sb.append("/* recordKey */" + eol + recordKey.getCode());
		}
		if (altKeys != null)
		{
			for (Key k = altKeys.getFirst(); k != null; k = altKeys.getNext())
			{
				sb.append("/* altKey */" + eol + k.getCode());
			}
		}
		if (paddingChar != null)
		{
			if (paddingCharVar == null)
			{
				sb
						.append("/* paddingChar = [" + paddingChar.getWord()
								+ "] */" + eol);
			}
			else
				sb.append("/* paddingCharVar */" + eol
						+ paddingCharVar.getCode());
		}
		if (reserveArea > 0)
		{
			sb.append("/* reserveArea = " + reserveArea + " */" + eol);
		}
		if (fileStatus != null)
		{
			sb.append("/* fileStatus */" + eol + fileStatus.getCode());
		}
		if (collating != null)
		{
			sb.append("/* collating = " + collating.getWord() + " */" + eol);
		}
		sb.append("/* lock mode = "
				+ (lockMode == 580 ? "MANUAL */"
						: ((lockMode == 475) ? "EXCLUSIVE */"
								: ((lockMode == 290) ? "AUTOMATIC */"
										: "NULL */"))) + eol);
		sb.append("/* multipleRecords = " + multipleRecords + " */" + eol);
		sb.append("/* mass-update = " + massUpdate + " */" + eol);
		sb.append("/* rollback = " + rollback + " */" + eol);

		return sb.toString();
	}


	@Override
	public VariableDeclaration getFirstRecord()
		{ return fd.getFirstRecord(); }

	@Override
	public FileDescriptor getFD()
		{ return fd; }

	/**
	 * Builds an entry with fixed SELECT and file name tokens; pc, tm and error stay null, so
	 * parsing and code generation are not available on it.
	 */
	Select()
	{
		keyWord = new Token(714, "SELECT", 0, 0, "");
		fileName = new Token(10009, "dummy", 0, 0, "");
	}

	/**
	 * The token manager must be positioned just after SELECT: the first unget and re-read capture
	 * that keyword token. Parsing stops at token 10006, the ASSIGN clause is mandatory, and
	 * checks() runs at the end.
	 */
	public Select(final Pcc pcc, final TokenManager tkm, final Errors errs)
			throws GeneralErrorException, EndOfProgramException
	{
		Token token;
		Token tok;
		boolean flsOption = false;
		tm = tkm;
		error = errs;
		pc = pcc;
		// True when -fl is absent; the lock clause copies it into multipleRecords when rollback is
		// requested.
		flsOption = tm.getOptionList().getOption("-fl") == null;

		if (tm.getOptionList().getOption("-fm") != null)
		{
			lockMode = 580;
		}
		else if (tm.getOptionList().getOption("-cm") != null)
		{
			lockMode = 0; // MF lock by default
		}
		else if (tm.getOptionList().getOption("-ci") != null)
		{
			lockMode = 580;
			multipleRecords = true;
		}

		tm.ungetToken();
		keyWord = tm.getToken();
		token = tm.getToken();
		// Token 600 must be followed by the OPTIONAL token, and that form leaves optional false; a
		// bare OPTIONAL token sets it.
		if (token.getToknum() == 600)
		{
			tok = tm.getToken();
			if (tok.getToknum() != 618)
			{
				throw new ExpectedFoundException(tok, error, "OPTIONAL");
			}
			token = tm.getToken();
		}
		else if (token.getToknum() == 618)
		{
			optional = true;
			token = tm.getToken();
		}
		// The file name must be a name token; error 17 otherwise.
		if (token.getToknum() != 10009)
		{
			throw new GeneralErrorException(17,
					4, token, token.getWord(), error);
		}
		fileName = token;
		boolean ASSIGN = false;

		for (token = tm.getToken(); token.getToknum() != 10006; token = tm
				.getToken())
		{
			switch (token.getToknum())
			{
				// Sets explicitBinary and skips the following token without looking at it; this
				// later stops -cfl from making the file line sequential.
				case 301:
					explicitBinary = true;
					tm.getToken();
					break;
					
				case 283:
					ASSIGN = true;
					assign();
					break;

				case 630: // padding character
					// Up to two noise tokens (323, then 547) are skipped before the value, which
					// is kept as a literal or parsed as a variable reference.
					tok = tm.getToken();
					if (tok.getToknum() == 323)
					{
						tok = tm.getToken();
					}
					if (tok.getToknum() == 547)
					{
						tok = tm.getToken();
					}
					paddingChar = tok;
					if (tok.getToknum() == 10001)
					{
						// literal padding character
					}
					else if (tok.getToknum() == 10009)
					{
						tm.ungetToken();
						paddingCharVar = VariableName.get(tm, error);
					}
					else
					{
						throw new GeneralErrorException(
								21, 4,
								tok, tok.getWord(), error);
					}
					break;

				case 257: // access mode
					tok = tm.getToken();
					if (tok.getToknum() == 589)
					{
						tok = tm.getToken();
					}
					if (tok.getToknum() == 547)
					{
						tok = tm.getToken();
					}
					switch (tok.getToknum())
					{
						case 416:
						case 666:
						case 719:
							accessMode = tok.getToknum();
							break;

						default:
							throw new SyntaxErrorException(tok, tok.getWord(),
									error);
					} // switch (tok.getToknum())
					break;

				case 672:
				case 674:
					tok = tm.getToken();
					// Token 400 followed by an optional 547 and then 742 only sets
					// recordDelimiterStd1; any other follower starts a record key definition.
					if (tok.getToknum() == 400)
					{
						Token tok2 = tm.getToken();
						if (tok2.getToknum() == 547)
						{
							tok2 = tm.getToken();
						}
						if (tok2.getToknum() != 742)
						{
							throw new UnexpectedTokenException(tok2, error);
						}
						recordDelimiterStd1 = true;
						break;
					}
					if (tok.getToknum() == 553)
					{
						tok = tm.getToken();
					}
					if (tok.getToknum() == 547)
					{
						tok = tm.getToken();
					}
					// The token before the key name is pushed back so the Key constructor reads
					// the name itself; a second record key is rejected with error 175.
					tm.ungetToken();
					if (recordKey != null)
					{
						throw new GeneralErrorException(
								175,
								4, tok, tok.getWord(), error);
					}
					recordKey = new Key(tm, error, true);
					break;

				case 273: // alternate key
					tok = tm.getToken();
					if (tok.getToknum() == 672)
					{
						tok = tm.getToken();
					}
					if (tok.getToknum() == 553)
					{
						tok = tm.getToken();
					}
					if (tok.getToknum() == 547)
					{
						tok = tm.getToken();
					}
					tm.ungetToken();
					if (altKeys == null)
					{
						altKeys = new KeyList();
					}
					altKeys.addItem(new Key(tm, error, false));
					break;

				case 679: // relative key, or organization when no key follows
					tok = tm.getToken();
					// A following 553, 547 or name token means a relative key is declared;
					// otherwise the token is pushed back and the clause is read as the
					// organization.
					if (tok.getToknum() == 553
							|| tok.getToknum() == 547
							|| tok.getToknum() == 10009)
					{
						if (tok.getToknum() == 553)
						{
							tok = tm.getToken();
						}
						if (tok.getToknum() == 547)
						{
							tok = tm.getToken();
						}
						tm.ungetToken();
						relativeKey = VariableName.get(tm, error);
						if (relativeKey == null)
						{
							throw new GeneralErrorException(24,
									4, tok, tok.getWord(),
									error);
						}
						break;
					}
					tm.ungetToken();
					// fall through
				case 531:
				case 719:
					// Uses the outer clause token, so 679, 531 and 719 each become the
					// organization value directly.
					organization = token.getToknum();
					break;

				case 325: // class
					// Only one CLASS clause is allowed, whether it gives a literal or a variable.
					if (classToken != null || classVar != null)
					{
						throw new GeneralErrorException(92, 4, token,
								token.getWord(), error);
					}
					tok = tm.getToken();
					if (tok.getToknum() == 547)
					{
						tok = tm.getToken();
					}
					if (tok.getToknum() == 10001)
					{
						classToken = tok;
					}
					else if (tok.getToknum() == 10009)
					{
						tm.ungetToken();
						classVar = VariableName.get(tm, error);
					}
					else
					{
						throw new GeneralErrorException(21, 4, tok,
								tok.getWord(), error);
					}
					break;

				case 572: // lock mode
					// Any LOCK clause clears multipleRecords first, undoing the -ci default, so
					// only the clause's own wording can set it again.
					isLockSet = true;
					multipleRecords = false;	
					tok = tm.getToken();
					if (tok.getToknum() == 589)
					{
						tok = tm.getToken();
					}
					if (tok.getToknum() == 547)
					{
						tok = tm.getToken();
					}
					switch (tok.getToknum())
					{
				    case 290:
				    case 580:
				        lockMode = tok.getToknum();
						Token tok2 = tm.getToken();
						if (tok2.getToknum() == 815)
						{
							tok2 = tm.getToken();
						}

						// Token 703 right after the mode (with an optional 815) means rollback;
						// multipleRecords then follows flsOption, so it is true unless -fl was
						// given.
						if (tok2.getToknum() == 703)
						{
							rollback = true;
							multipleRecords = flsOption;
							break;
						}

						if (tok2.getToknum() == 572)
						{
							tok2 = tm.getToken();
						}
						// After 615, token 593 turns on multipleRecords and also flsOption, so a
						// later rollback keeps multipleRecords true even under -fl.
						if (tok2.getToknum() == 615)
						{
							Token tok3 = tm.getToken();
							if (tok3.getToknum() == 593)
							{
							    multipleRecords = true;
							    flsOption = true;
								tok3 = tm.getToken();
							}
							if (tok3.getToknum() == 672
									|| tok3.getToknum() == 674)
							{
								Token tok4 = tm.getToken();
								if (tok4.getToknum() == 815)
								{
									tok4 = tm.getToken();
									if (tok4.getToknum() != 703)
									{
										throw new UnexpectedTokenException(
												tok4, error);
									}
									rollback = true;
									multipleRecords = flsOption;
								}
								else if (tok4.getToknum() == 703)
								{
									rollback = true;
									multipleRecords = flsOption;
								}
								else
								{
									tm.ungetToken();
								}
							}
							else if(multipleRecords)
							{
								// With multiple records already on, the key tokens are optional
								// and the token read is returned to the stream.
								tm.ungetToken();								
							}
							else
							{
								throw new UnexpectedTokenException(tok3, error);
							}
						}
						else
						{
							tm.ungetToken();
						}
						break;

					case 475:
						lockMode = tok.getToknum();
						tok2 = tm.getToken();
						if (tok2.getToknum() == 815)
						{
							tok2 = tm.getToken();
						}
						// Exclusive mode accepts only an optional 581 after an optional 815, which
						// sets massUpdate.
						if (tok2.getToknum() == 581)
						{
							massUpdate = true;
						}
						else
						{
							tm.ungetToken();
						}
						break;

					default:
						throw new SyntaxErrorException(tok, tok.getWord(),
								error);
					} // switch (tok.getToknum())
					break;

				case 690: // reserve area
					Token copyTok = tm.getToken();
					// The reserve count must be an integer literal; a trailing 278 or 279 is
					// consumed.
					if (Token.isIntLit(copyTok))
					{
						reserveArea = Integer.parseInt(copyTok.getWord());
						tok = tm.getToken();
						if (tok.getToknum() != 278
								&& tok.getToknum() != 279)
						{
							tm.ungetToken();
						}
					}
					else
					{
						throw new GeneralErrorException(22,
								4, copyTok, copyTok.getWord(),
								error);
					}
					break;

				case 567:
					line = true;
					break;

				// Token 621 undoes a line setting and may be followed by 547 and 672, each
				// consumed only when present.
				case 621:
					line = false;
					tok = tm.getToken();
					if (tok.getToknum() != 547)
					{
						tm.ungetToken();
					}
					tok = tm.getToken();
					if (tok.getToknum() != 672)
					{
						tm.ungetToken();
					}
					break;

				// Token 734 reports error 11 unless ASSIGN already marked the entry as sort, but
				// parsing continues; 734 and 484 must be followed by 744, then all three read the
				// status item.
				case 734:
					if (!sort)
					{
						error.print(11, 4, token, token.getWord());
					}
					// fall through
				case 484:
					tok = tm.getToken();
					if (tok.getToknum() != 744)
					{
						throw new SyntaxErrorException(tok, tok.getWord(),
								error);
					}
					// fall through
				case 744: // file status
					tok = tm.getToken();
					if (tok.getToknum() != 547)
					{
						tm.ungetToken();
					}
					fileStatus = VariableName.get(tm, error);
					if (fileStatus == null)
					{
						throw new SyntaxErrorException(tok, tok.getWord(),
								error);
					}
					// Under -cv a second name directly after the status item is taken as a
					// secondary status.
					if (tm.getOptionList().getOption("-cv") != null)
					{
						tok = tm.getToken();
						if (tok.getToknum() == 10009)
						{
							tm.ungetToken();
							fileStatus2 = VariableName.get(tm, error);
							if (fileStatus2 == null)
							{
								throw new SyntaxErrorException(tok, tok
										.getWord(), error);
							}
						}
						else
						{
							tm.ungetToken();
						}
					}
					break;

				case 335:
					tok = tm.getToken();
					if (tok.getToknum() != 718)
					{
						throw new SyntaxErrorException(tok, tok.getWord(),
								error);
					}
					// fall through
				case 718: // collating sequence
					tok = tm.getToken();
					if (tok.getToknum() == 547)
					{
						tok = tm.getToken();
					}
					collating = tok;
					if (tok.getToknum() != 10009)
					{
						throw new SyntaxErrorException(tok, tok.getWord(),
								error);
					}
					break;

				case 354: // compression control value
					tok = tm.getToken();
					if (tok.getToknum() == 373)
					{
						tok = tm.getToken();
					}
					if (tok.getToknum() == 805)
					{
						tok = tm.getToken();
					}
					if (tok.getToknum() == 547)
					{
						tok = tm.getToken();
					}
					// The literal is parsed as an int; a value over 100, under 0 or too large for
					// an int all end in error 30. For example, 150 parses but fails the range
					// test.
					if (!Token.isIntLit(tok))
					{
						throw new GeneralErrorException(22,
								4, tok, tok.getWord(), error);
					}
					try 
					{
						comprCntrlValue = Integer.parseInt(tok.getWord());
						if (comprCntrlValue < 0 || comprCntrlValue > 100)
						{
							throw new NumberFormatException();
						}
					}
					catch (final NumberFormatException exc)
					{
						throw new GeneralErrorException(
								30, 4, tok,
								tok.getWord(), error);
					}
					break;

				case 815: // compression / encryption
					tok = tm.getToken();
					// Compression and encryption may appear in either order, each optionally
					// followed by the other.
					if (tok.getToknum() == 354)
					{
						compression = true;
						tok = tm.getToken();
						if (tok.getToknum() == 423)
						{
							encryption = true;
						}
						else
						{
							tm.ungetToken();
						}
					}
					else if (tok.getToknum() == 423)
					{
						encryption = true;
						tok = tm.getToken();
						if (tok.getToknum() == 354)
						{
							compression = true;
						}
						else
						{
							tm.ungetToken();
						}
					}
					else
					{
						throw new UnexpectedTokenException(tok, error);
					}
					break;

				case 820: // XML
					xml = true;
					tok = tm.getToken();
					boolean docTypeSet = false;
					// XML may be followed by DOCUMENT-TYPE or CHECK, both seen as name tokens;
					// docTypeSet records which one matched.
					if(tok.getToknum() == 10009 && ((docTypeSet = "DOCUMENT-TYPE".equals(tok.getWord())) || "CHECK".equals(tok.getWord()))) {
						if (docTypeSet) {
							Token tok3 = tm.getToken();
							if(tok3.getToknum() == 547) {
								tok3 = tm.getToken();
							}
							// Token 614 leaves no document type; otherwise an optional 480 is
							// skipped and a name or literal is required, error 21 for anything
							// else.
							if(tok3.getToknum() != 614) {
								if(tok3.getToknum() == 480) {
									tok3 = tm.getToken();
								}
								if(tok3.getToknum() == 10009) {
									tm.ungetToken();
									xmlDocTypeVn = VariableName.get(tm, error);
									if (xmlDocTypeVn == null) {
										final Token tok4 = tm.getToken();
										throw new GeneralErrorException(
												24, 4, tok4, tok4.getWord(),
														error);							
									}
								}
								else if(tok3.getToknum() == 10001) {
									xmlDocTypeTk = tok3;
								}
								else
								{
									throw new GeneralErrorException(
											21, 4,
											tok3, tok3.getWord(), error);
								}
							}
							xmlCheckValidity(tm.getToken());
						} else {
							xmlCheckValidity(tok);
						}
					} else {
						tm.ungetToken();
					}
					
					break;

				default:
					throw new UnexpectedTokenException(token, error);

			} // switch
		} // for

		// Error 18 is reported on the SELECT keyword when no ASSIGN clause appeared.
		if (!ASSIGN)
		{
			throw new GeneralErrorException(18,
					4, keyWord, "ASSIGN", error);
		}
		// Under -cfl an unsorted sequential file without BINARY becomes line sequential; this runs
		// before the trailing-space test so that test sees the result.
		if (organization == 719 && !sort && !explicitBinary && tm.getOptionList().getOption("-cfl") != null) {
			line = true;
		}
		
		// Trailing spaces are kept for line files assigned to device tokens 536, 537 or 625, or to
		// one of the four listed names.
		if (line && device != null && (device.getToknum() == 536 
				|| device.getToknum() == 537 || device.getToknum() == 625)) {
			trailingSpaces = true;
		} else if (line && opSysName != null && (opSysName.getWord().equals("CARD-PUNCH")
				|| opSysName.getWord().equals("CARD-READER") || opSysName.getWord().equals("CASSETTE")
				|| opSysName.getWord().equals("MAGNETIC-TAPE"))) {
			trailingSpaces = true;
		}
		checks();
	}
	
	/**
	 * Reads repeated CHECK [VALIDITY] 536/625 phrases, each of 536 and 625 accepted once; a CHECK
	 * after both are set is rejected. The token following the last phrase is pushed back.
	 */
	private void xmlCheckValidity(Token tok) throws GeneralErrorException, EndOfProgramException { 
		while (tok.getToknum() == 10009 && "CHECK".equals(tok.getWord())) {
			if(xmlCheckValidityI && xmlCheckValidityO) {
				throw new UnexpectedTokenException(tok, error);
			}
			final Token tok2 = tm.getToken();
			if(tok2.getToknum() == 10009 && "VALIDITY".equals(tok2.getWord())) {
				tok = tm.getToken();
			} else {
				tok = tok2;
			}
			// A token other than 536 or 625 after CHECK sets nothing and is consumed without an
			// error.
			if(tok.getToknum() == 536) {
				if(xmlCheckValidityI) {
					throw new UnexpectedTokenException(tok, error);
				}
				xmlCheckValidityI = true;
			} else if(tok.getToknum() == 625) {
				if(xmlCheckValidityO) {
					throw new UnexpectedTokenException(tok, error);
				}
				xmlCheckValidityO = true;
			}
			tok = tm.getToken();
		}
		tm.ungetToken();
	}

	private void assign() throws GeneralErrorException, EndOfProgramException
	{
		// Called with ASSIGN already read; token 775 is skipped when present.
		Token tok = tm.getToken();
		if (tok.getToknum() == 775)
		{
			tok = tm.getToken();
		}

		// Under -cax a name given as the path makes the assignment external, unless token 416
		// turned that off.
		boolean mfVariable = tm.getOptionList().getOption("-cax") != null;

		if (tok.getToknum() == 480)
		{
			assignExt = true;
			tok = tm.getToken();
		}
		else if (tok.getToknum() == 416)
		{
			mfVariable = false;
			tok = tm.getToken();
		}
		else
		{
			// Token 600 must be followed by LINE, optionally by 260; this form only clears
			// xmlLineFeed.
			if (tok.getToknum() == 600)
			{
				xmlLineFeed = false;
				tok = tm.getToken();
				if(tok.getToknum() != 567) {
					throw new ExpectedFoundException(tok, error, "LINE");
				}
				tok = tm.getToken();
				if (tok.getToknum() == 260)
				{
					tok = tm.getToken();
				}
			}
		}

		switch (tok.getToknum())
		{
			case 259: // address
				// The address form takes a variable, after an optional 611; error 24 is raised
				// when none can be parsed.
				device = tok;
				tok = tm.getToken();
				if (tok.getToknum() == 611)
				{
					tok = tm.getToken();
				}
				tm.ungetToken();
				addressVar = VariableName.get(tm, error);
				if (addressVar == null)
				{
					tok = tm.getToken();
					throw new GeneralErrorException(24,
							4, tok, tok.getWord(), error);
				}
				tok = tm.getToken();				
				break;

			case 368:
				throw new GeneralErrorException(19, 4, tok, tok.getWord(),
						error);
				
			// Tokens 409 and 554 force sequential line organization and then record the device
			// like the tokens that follow.
			case 409:
			case 554:
				organization = 719;
				line = true;
				// fall through
			case 407:
			case 408:
			case 536:
			case 537:
			case 625:
			case 666:
				device = tok;
				tok = tm.getToken();
				break;

			// LINE must be followed by ADVANCING, which marks the file as a printer.
			case 567:
				tok = tm.getToken();
				if (tok.getToknum() == 260)
				{
					device = tok;
					tok = tm.getToken();
					isPrinter = true;
				}
				else
				{
					throw new ExpectedFoundException(tok, error, "ADVANCING");
				}
				break;

			// These tokens mark the entry as sort without storing a device.
			case 583:
			case 734:
			case 735:
			case 736:
				tok = tm.getToken();
				sort = true;
				break;

			case 646:
			case 647:
			case 648:
				device = tok;
				tok = tm.getToken();
				isPrinter = true;
				break;

			// A name token spelled "ADDRESS OF" must be followed by the buffer variable; other
			// name tokens fall through to the path handling below.
			case 10009:
				if("ADDRESS OF".equals(tok.getWord()))
				{
					final Token v = tm.getToken();
					if(v.getToknum() == 10009)
					{
						tm.ungetToken();
						addressVar = VariableName.get(tm, error);
						if (addressVar == null)
						{
							throw new GeneralErrorException(24,
									4, v, "", error);							
						}
						tok = tm.getToken();
						break;
					}
					else
					{
						throw new GeneralErrorException(24,
								4, v, "", error);						
					}
				}
				break;

			default:
				break;
		}

		/* Esamino l'OS NAME. */
		if (tok.getToknum() == 10001)
		{
			// A literal path is kept as is.
			opSysName = tok;
			tok = tm.getToken();
		}
		else if (tok.getToknum() == 10009)
		{
			if (mfVariable)
			{
				assignExt = true;
			}
			// -csl turns a name into a quoted literal with hyphens replaced by underscores, before
			// the external test is reached.
			if (tm.getOptionList().getOption("-csl") != null)
			{
				opSysName = new Token(tok);
				opSysName.setWord("'" + tok.getWord().replace('-', '_') + "'");
				opSysName.setToknum(10001);
			}
			else if (assignExt)
			{
				if (tm.getOptionList().getOption("-cv") != null)
				{
					// Under -cv only the text after the last hyphen is kept, underscores counting
					// as hyphens. For example, DD_CUST-IN gives 'IN'; a name ending in a hyphen
					// raises error 144.
					String mfVar = tok.getWord().replace('_', '-');
					final int idx = mfVar.lastIndexOf('-');
					if (idx >= 0)
					{
						if (idx + 1 >= mfVar.length())
						{
							throw new GeneralErrorException(144,
									4, tok, tok.getWord(), error);
						}
						mfVar = mfVar.substring(idx + 1, mfVar.length());
					}
					opSysName = new Token(tok);
					opSysName.setWord("'" + mfVar + "'");
					opSysName.setToknum(10001);
				}
				else
				{
					opSysName = new Token(tok);
					opSysName.setWord("'" + tok.getWord().replace('-', '_')
							+ "'");
					opSysName.setToknum(10001);
				}
			}
			else
			{
				opSysName = tok;
				tm.ungetToken();
				opSysNameVar = VariableName.get(tm, error);
			}
			tok = tm.getToken();
			// A LENGTH phrase is only honoured with a variable path; the path literal then becomes
			// the quoted file name, and getPathCode returns that literal.
			if (tok.isLength() && opSysNameVar != null)
			{				
				memLengthTk = tok;
				tok = tm.getToken();
				if (tok.getToknum() == 547)
				{
					tok = tm.getToken();
				}
				if (tok.getToknum() != 10009)
				{
					throw new GeneralErrorException(24,
							4, tok, tok.getWord(), error);
				}
				tm.ungetToken();
				memLengthVar = VariableName.get(tm, error);
				tm.getToken();
				opSysName = new Token(fileName);
				opSysName.setWord("'" + fileName.getWord() + "'");
				opSysName.setToknum(10001);
			}
		}
		else
		{
			// An external assignment needs a path; without one the path defaults to the quoted
			// file name.
			if (assignExt)
			{
				throw new GeneralErrorException(24,
						4, tok, tok.getWord(), error);
			}
			opSysName = new Token(fileName);
			opSysName.setWord("'" + fileName.getWord() + "'");
			opSysName.setToknum(10001);
		}

		// easyDB
		if ( tm.getOptionList().getOption("-efd") != null 
			|| tm.getOptionList().getOption("-efc") != null
			|| tm.getOptionList().getOption("-efa") != null
			|| tm.getOptionList().getOption("-efo=") != null
			|| Config.getBooleanValue(".compiler.easydb", false)
		) {
			TokenList epl = null;
			boolean parseClauses = tm.getOptionList().getOption("-efc") != null;
			// The first extra-information block found, in the order XFD, EFC, EFD, is removed from
			// the token manager and parsed; only -efc asks the parser to read clauses.
			if ((epl = tm.delExtraInfo("XFD")) != null
					|| (epl = tm.delExtraInfo("EFC")) != null
					|| (epl = tm.delExtraInfo("EFD")) != null) {
				efdExtraInfo = new EfdParser(epl, parseClauses,
						error);
			}
		}
		// Each branch above ends having read one token past the clause; it is pushed back for the
		// main loop.
		tm.ungetToken();
	}

	private void checks() throws GeneralErrorException
	{
		// Enforces the rules per organization: sequential rejects keys, non-sequential access,
		// mass update, rollback and collating unless sorted; relative needs a key for
		// non-sequential access; indexed needs a record key.
		switch (organization)
		{
			case 719:
				if (recordKey != null || relativeKey != null
						|| altKeys != null
						|| accessMode != 719 || massUpdate
						|| rollback
						|| (collating != null && !isSort()))
				{
					throw new ClauseClashException(fileName, error,
							"ORGANIZATION");
				}
				// flsu is set only for sequential files, so relative and indexed files keep it
				// false.
				flsu = tm.getOptionList().getOption("-flsu") != null;
				break;

			case 679:
				if (relativeKey == null && accessMode != 719)
				{
					throw new GeneralErrorException(
							25, 4,
							fileName, "RELATIVE KEY", error);
				}
				if (recordKey != null || altKeys != null || paddingChar != null
						|| addressVar != null || massUpdate || rollback|| line
						|| collating != null)
				{
					throw new ClauseClashException(fileName, error,
							"ORGANIZATION");
				}
				break;

			case 531:
				if (recordKey == null)
				{
					throw new GeneralErrorException(25,
							4, fileName, "RECORD KEY", error);
				}
				if (relativeKey != null || line || addressVar != null  || paddingChar != null)
				{
					throw new ClauseClashException(fileName, error,
							"ORGANIZATION");
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * Returns the first alternate key whose segments match another key's offsets and lengths, or
	 * null. checks() allows alternate keys only on indexed files, which must have a record key, so
	 * recordKey is present here.
	 */
	private Key checkAltKeys()
	{
		if (altKeys != null)
		{
			final int numAltKeys = altKeys.getItemNum();
			final VariableDeclaration[][] keys = new VariableDeclaration[numAltKeys + 1][];
			// -cko rebuilds altKeys ordered by first-segment offset, smallest first; on equal
			// offsets the earlier key wins because the test is strict.
			if (tm.getOptionList().getOption("-cko") != null)
			{
				final KeyList newAk = new KeyList();
				while (!altKeys.isEmpty())
				{
					int idx = 0;
					Key lower = altKeys.getFirst();
					for (Key k = altKeys.getFirst(); k != null; k = altKeys
							.getNext())
					{
						if (k.getVars()[0].getOffset() < lower.getVars()[0]
								.getOffset())
						{
							lower = k;
							idx = altKeys.getCurrentIndex();
						}
					}
					newAk.addItem(lower);
					altKeys.getAt(idx);
					altKeys.deleteCurrent();
				}
				altKeys = newAk;
			}
			// -crko orders the same way but breaks equal first offsets on the first later segment
			// that differs; keys equal on all compared segments keep their order.
			if (tm.getOptionList().getOption("-crko") != null)
			{
				int idx;
				final KeyList newAk = new KeyList();
				while (!altKeys.isEmpty())
				{
					Key lower = altKeys.getFirst();
					idx = altKeys.getCurrentIndex();
					for (Key k = altKeys.getFirst(); k != null; k = altKeys
							.getNext())
					{
						if (k.getVars()[0].getOffset() < lower.getVars()[0]
								.getOffset())
						{
							lower = k;
							idx = altKeys.getCurrentIndex();
						}
						else
						{
							if (k.getVars()[0].getOffset() == lower.getVars()[0]
									.getOffset())
							{
								for (int i = 1; i < k.getVars().length; i++)
								{
									if (lower.getVars().length > i)
									{
										if (k.getVars()[i].getOffset() != lower
												.getVars()[i].getOffset())
										{
											if (k.getVars()[i].getOffset() < lower
													.getVars()[i].getOffset())
											{
												lower = k;
												idx = altKeys.getCurrentIndex();
											}
											break;
										}
									}
								}
							}
						}
					}
					newAk.addItem(lower);
					altKeys.getAt(idx);
					altKeys.deleteCurrent();
				}
				altKeys = newAk;
			}

			for (int i = 0; i < numAltKeys; i++)
			{
				keys[i] = altKeys.getAt(i).getVars();
			}
			// The record key goes last, so the outer loop starting there compares it with every
			// alternate key before alternates are compared with each other.
			keys[numAltKeys] = recordKey.getVars();
			for (int i = numAltKeys; i > 0; i--)
			{
				final VariableDeclaration key1[] = keys[i];
				for (int j = 0; j < i; j++)
				{
					final VariableDeclaration key2[] = keys[j];
					if (key1.length == key2.length)
					{
						int k;
						for (k = 0; k < key1.length; k++)
						{
							if (key1[k].getOffset() != key2[k].getOffset()
									|| key1[k].getPhysicLen() != key2[k]
											.getPhysicLen())
							{
								break;
							}
						}
						// All segments matched: the key at lower index j is returned, which is
						// always an alternate. For example, record key at offset 0 length 10 and
						// alternate 0 with the same segment return alternate 0.
						if (k == key1.length)
						{
							return altKeys.getAt(j);
						}
					}
				}
			}
		}
		return null;
	}

	public void setOpSysName(final Token opSysName)
	{
		// A literal path and a variable path are exclusive; setting one clears the other.
		this.opSysName = opSysName;
		opSysNameVar = null;
	}

	public void setOpSysNameVar(final VariableName opSysNameVar)
	{
		this.opSysNameVar = opSysNameVar;
		// The token mirrors the variable's name so getters and getEfdName still find a token.
		opSysName = opSysNameVar.name;
	}
	
	public String getPathCode()
	{
		// With a LENGTH phrase the variable is a memory buffer, so the quoted file name literal is
		// returned instead.
		if (opSysNameVar != null && memLengthTk == null)
		{
			return opSysNameVar.getCode();
		}
		return tm.getCodeLiteral(opSysName);
	}

	@Override
	public int getLockMode()
	{
		return lockMode;
	}
	
	@Override
	public int getLockMode(int devType)
	{
		int ret = lockMode;
		
		// Mode 0 (set by -cm) is decided per device: 536 gives manual (580), any other device
		// exclusive (475).
		if(lockMode == 0)
		{
			if(devType == 536)
			{
				ret = 580;
			}
			else
			{
				ret = 475;
			}
		}
		return ret;
	}

	@Override
	public boolean getMassUpdate()
	{
		return massUpdate;
	}
	
	@Override
	public boolean getMultipleRecords()
	{
		return multipleRecords;
	}
	
	public void setMultipleRecords(boolean mr)
	{
		multipleRecords = mr;
	}
	
	@Override
	public boolean isWithRollback()
	{
		return rollback;
	}
	
	@Override
	public boolean isEncrypted()
	{
		return encryption;  
	}
	
	@Override
	public boolean isCompressed()
	{
		return compression;
	}
	
	@Override
	public VariableName getFileStatus()
	{
		return fileStatus;
	}
	
	@Override
	public boolean hasLockSupport()
	{
		// Generic, relative and indexed files support locks; sequential files do unless they are
		// printers, ADDRESS buffers, or line files under flsu.
		if(classToken != null || classVar != null)
		{
			return true;
		}
		if (organization == 679)
		{
			return true;
		}
		else if (organization == 531)
		{
			return true;
		}
		else
		{
			if (isPrinter)
			{
				return false;
			}
			if (addressVar != null)
			{
				return false;
			}
			if(line)
			{
				if(flsu)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				return true;
			}
		}
	}
	
	// same record area
	void setSameRecordArea(final Select sRec)
	{
		// Links both ways: this entry points at sRec, and sRec's list gains this entry, so
		// hasSameRecordArea is true for both.
		sameRecordAreaOf = sRec;
		if (sRec.masterRecordAreaFor == null)
		{
			sRec.masterRecordAreaFor = new Vector();
		}
		sRec.masterRecordAreaFor.addElement(this);
	}
	
	@Override
	public Select getSameRecordArea() 
	{
		return sameRecordAreaOf;
	}
	
	@Override
	public Vector getMasterRecordAreaFor()
	{
		return masterRecordAreaFor;
	}
	
	@Override
	public boolean hasSameRecordArea()
	{
		return masterRecordAreaFor != null || sameRecordAreaOf != null;
	}

	//  Interface ISelectExtension
	
	@Override
	public VariableName getOpSysNameVar()
	{
		return opSysNameVar;
	}	
	
	@Override
	public Token getOpSysName()
	{
		return opSysName;
	}	

	@Override
	public boolean isOptional() 
	{
		return optional;
	}

	@Override
	public boolean isFlsu() 
	{
		return flsu;
	}

	@Override
	public boolean isMassUpdate() 
	{
		return massUpdate;
	}

	/**
	 * True only when a LOCK clause was parsed, not when an option set lockMode.
	 */
	@Override
	public boolean isLockSet() 
	{
		return isLockSet;
	}

	@Override
	public boolean isRollback() 
	{
		return rollback;
	}

	@Override
	public boolean isMultipleRecords() 
	{
		return multipleRecords;
	}

	@Override
	public Alphabet getAlphabet() 
	{
		return alphabet;
	}

	@Override
	public Key getRecordKey()
	{
		return recordKey;
	}

	@Override
	public KeyList getAltKeys() 
	{
		return altKeys;
	}

	@Override
	public boolean isExternal() 
	{
		return isExternal;
	}

	@Override
	public Token getClassToken() 
	{
		return classToken;
	}

	@Override
	public VariableName getClassVar() 
	{
		return classVar;
	}

	@Override
	public VariableName getAddressVar() 
	{
		return addressVar;
	}

	@Override
	public Token getFileName()
	{
		return fileName;
	}

	@Override
	public VariableName getRelativeKey() 
	{
		return relativeKey;
	}

	@Override
	public int getOrganization()
	{
		return organization;
	}

	@Override
	public int getAccessMode()
	{
		return accessMode;
	}

	@Override
	public boolean isPrinter()
	{
		return isPrinter;
	}

	@Override
	public boolean isAssignExt() 
	{
		return assignExt;
	}

	@Override
	public VariableName getUseGiving() 
	{
		return useGiving;
	}

	@Override
	public Token getKeyWord() 
	{
		return keyWord;
	}
	
 	@Override
	public Token getDevice() 
 	{
 		return device;
 	}

 	@Override
	public Token getCollating()
 	{
 		return collating;
 	}
 	
 	/**
 	 * 1 unless a compression control value was given; getCodeFile emits it only when compression
 	 * is on.
 	 */
 	@Override
	public int getCompressionFactor()
 	{
 		return comprCntrlValue;
 	}

 	@Override
	public IToken getPaddingChar() 
 	{
 		return paddingChar;
 	}

 	@Override
	public IVariableName getPaddingCharVar() 
 	{
 		return paddingCharVar;
 	}

	/**
	 * True only for the delimiter form of the 672/674 clause.
	 */
	@Override
	public boolean isRecordDelimiterStd1()
 	{
 		return recordDelimiterStd1;
 	}
	
	/**
	 * 0 when no RESERVE clause was given; getCodeDebug prints it only when positive.
	 */
	@Override
	public int getReserveArea()
	{
		return reserveArea;
	}
}
