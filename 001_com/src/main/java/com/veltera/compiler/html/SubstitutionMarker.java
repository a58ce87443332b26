package com.veltera.compiler.html;

import com.veltera.compiler.CobolToken;
import com.veltera.compiler.Errors;
import com.veltera.compiler.ErrorsNumbers;
import com.veltera.compiler.GeneralErrorException;
import com.veltera.compiler.GetVarOpts;
import com.veltera.compiler.Pcc;
import com.veltera.compiler.Token;
import com.veltera.compiler.VariableDeclaration;
import com.veltera.compiler.VariableName;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This class keeps a marker <code>$name(index,index,...)</code><p>
 * When a marker is entered its indexes are parsed recursively as markers.
 * So we keep: 
 * <ul>
 * <li> The name.
 * <li> The entered optional indexes, entered as comma separated integers
 *      or names.
 * </ul>
 */
public class SubstitutionMarker implements CobolToken, ErrorsNumbers{
	/**
	 * The name or string of integers.
	 */
	private StringBuffer value;

	/**
	 * The array of indexes.
	 */
	private ArrayList indexes;

	/**
	 * The variable name.
	 */
	private final VariableName varName; 

	/** The key word token. */
	private final Token keyWord;

	/** Used to check if it is an integer. */
	private boolean isInteger;

	/**
	 * The next char position.
	 */
	private final int nextCharPos;

	/**
	 * Constructs a new marker.
	 * @param keyWord      The key word token.
	 * @param value        The substitution expression.
	 * @param nextCharPos  The index in the substitution expression in which the parsing should start.
	 */
	SubstitutionMarker(Token keyWord, String value, int nextCharPos) {
		// The name is accumulated here; digits-only names are kept as literal integers rather than
		// variable references.
		this.value = new StringBuffer();
		int i = nextCharPos;
		char c = 0;
		int length = value.length();
		isInteger = true;


		// 1. Parse name.
		for(; i < length && isValidChar(c = value.charAt(i)); i++) {
			this.value.append(c);
			// Stays true only while every character seen is a digit; an empty name also leaves it
			// true, so such a marker is treated as an integer.
			isInteger &= Character.isDigit(c);
		} 
		// Integers never take indexes, so "12(3)" stops after "12".
		if(i < length && ! isInteger) {
			// May be a set of indexes?
			int startIndex = i;
			// Blanks (any char up to space) between the name and "(" are skipped.
			for(; i < length && (c = value.charAt(i)) <= ' '; i++) ;	
			// Indexes start only when "(" is followed directly by a name character; otherwise the
			// parenthesis is left as ordinary text.
			if(c == '(' && ++i < length && isValidChar(value.charAt(i))) {
				// We are on a set of indexes.
				indexes = new ArrayList();
				while (true) {
					// Each index is parsed recursively as its own marker, so indexes may
					// themselves be indexed names.
					SubstitutionMarker index = new SubstitutionMarker(keyWord, value, i);
					indexes.add(index);
					// Save last keyword position so that the next scanning 
					// will start from there. 
					// Following syntax errors should not be considered errors.
					i = index.nextCharPos;
					for(; i < length 
						&& ((c = value.charAt(i)) <= ' ' || c == ',' || c == ';'); i++) ;
					// An unclosed list running to the end of the text still keeps the indexes read
					// so far.
					if(i >= length) {
						break;
					}
					if(c == ')') {
						i++;
						break;
					}
					if(!isValidChar(c)) {
						// On an unexpected character the position rewinds to the end of the last
						// index, leaving that character for the caller.
						i = index.nextCharPos;
						break;
					}
				}
			}
			else {
				//	go back to the end of the name
				i = startIndex;
			}
		}

		// 2. Save the next char/non blank position
		// Note: No checks are made at this point.
		this.nextCharPos = i;

		// 3. Get hold of the variable name
		this.keyWord = keyWord;
		// Token type 10009 with the name upper cased is what the dictionary lookup uses; the
		// keyword's position is reused for error reporting.
		varName = new VariableName(
			new Token(10009,
				this.value.toString().toUpperCase(), // Upper to get hold from dictionary.
				this.keyWord.getFLN(), 
				this.keyWord.getOffset(),
				this.keyWord.getFileName()));
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(value);
		if(indexes != null) {
			sb.append('(');
			// The loop has no end condition because indexes is only created after at least one
			// index was added.
			for(int i = 0; ; i++) {
				sb.append(indexes.get(i).toString());
				if(i < (indexes.size() - 1)) sb.append(',');
				else break;
			}
			sb.append(')');
		}
		return sb.toString();
	}
	
	/**
	 * Returns if a character is valid.
	 * @param c  The character
	 * @return   <code>true</code> if a character is valid else <code>false</code>.
	 */
	public static boolean isValidChar(char c) {
		return Character.isLetter(c) 
			|| Character.isDigit(c) 
			|| c == '-';
	}
		
	/**
	 * Returns a marker if valid or <code>null</code> if invalid.
	 * @param keyWord      The key word token.
	 * @param pcc          The compiler context.
	 * @param value        The value.
	 * @param nextCharPos  The next char position.
	 * @return  The marker.
	 */
	public static SubstitutionMarker get(
		Token keyWord, Pcc pcc, String value, int nextCharPos) {
		SubstitutionMarker marker =
			new SubstitutionMarker(keyWord, value, nextCharPos);
		// Integer markers and undeclared names are rejected here, so callers treat the text as
		// plain output instead.
		if(marker.isInteger || ! marker.varName.isDeclared(pcc)) {
			marker = null;
		}
		return marker;
	}
	/**
	 * @return Returns the nextCharPos.
	 */
	public int getNextCharPos() {
		return nextCharPos;
	}
	
	/**
	 * Checks for validity the name.
	 * @param pcc     The compiler context.
	 * @param errors  The errors collecting objects.
	 */
	public void check(
		Pcc pcc, Errors errors)
		throws GeneralErrorException {
		// Integer markers need no dictionary check.
		if(!isInteger) {
			varName.check(pcc, false, true, GetVarOpts.NO_OPTS);
			VariableDeclaration vd = varName.getVarDecl();
			if(indexes == null) {
				// An unindexed reference to a table item is an error.
				if(vd.getDimension() != 0) {
					throw new GeneralErrorException(
						41,
						4, keyWord, this.value.toString(), errors); 
				}
			}
			else {
				int dimensionEntered = indexes.size();
				// Example: a two-dimensional item written as "$t(1)" fails because 1 differs from
				// 2.
				if(vd.getDimension() != dimensionEntered) {
					// The number of indexes must match the declaration.
					throw new GeneralErrorException(
						189,
						4, keyWord, this.value.toString(), errors);					
				}
				// Items with a variable offset cannot be indexed from a marker.
				if(vd.hasVariableOffset()) {
					throw new GeneralErrorException(
						19,
						4, keyWord, 
						" -cod1:" + this.value.toString(), errors);					
				}
				// Syntax check the indexes.
				for(int i = 0; i < dimensionEntered; i++) {
					((SubstitutionMarker)(indexes.get(i))).check(pcc, errors);
				}
			}			
		}
	}
	/**
	 * Generates the code for this substitution marker so that
	 * we have anything that need to be printed as a string.<br>
	 * Note: See also {@link #getCodeAsInt()}
	 * @return The java string code.
	 */
	public String getCode() {
		return getCode(false);
	}
	/**
	 * Generates the code for this substitution marker so that
	 * we have anything that need to be evaluated as an integer expression.<br>
	 * Note: See also {@link #getCode()}
	 * @return The java code.
	 */
	public String getCodeAsInt() {
		return getCode(true);
	}
	/**
	 * Generates the code for this substitution marker so that
	 * we have anything that need to be printed or evaluated. <p>
	 * When the integer flag is <code>true</code> then we return
	 * the java code to be evaluated, else the java code to be printed.
	 * @param intOrString  The integer flag.
	 * @return  The java code.
	 */
	private String getCode(boolean intOrString) {
		StringBuffer sb = new StringBuffer();
		if(isInteger) {
			sb.append(value);
		}
		else {
			VariableDeclaration vd = varName.getVarDecl();
			// Constants with a value are inlined as a literal (quoted when printed) instead of
			// reading the variable at run time.
			if(vd.isConstant() && vd.getValueToken() != null) {
				if(!intOrString) sb.append("\"");
				sb.append(vd.getValueToken().getCode());
				if(!intOrString) sb.append("\"");		
			}
			else {
				sb.append(vd.getUnivoqueName());	
				if(indexes != null) {
					int dimensionEntered = indexes.size();
					// Object references use Java array indexing, one bracket pair per index.
					if(vd.isObjectReference()) {
						for(int i = 0; i < dimensionEntered; i++) {
							SubstitutionMarker index = (SubstitutionMarker)(indexes.get(i));
							sb.append("[");
							sb.append(index.getCodeAsInt());
							sb.append("]");				
						}
					}
					else {
						// Get .at or .atEdit.
						if(vd.isEdited() && vd.isNumeric()) {
							sb.append(".atEdit");
						}
						else {
							sb.append(".at");
						}
						// At array or for each index.
						if (dimensionEntered != 1) {
							sb.append(" (new int[] {");
							// Safe to loop without an end test since dimensionEntered is at least
							// one here.
							for (int i = 0;; ++i) {
								SubstitutionMarker index = (SubstitutionMarker)(indexes.get(i));
								sb.append(index.getCodeAsInt());
								if (i + 1 >= dimensionEntered) {
									break;
								}
								sb.append(",");
							} 
							sb.append("})");
						}
						else {
							// arrays with one "index" is optimized
							SubstitutionMarker index = (SubstitutionMarker)(indexes.get(0));
							sb.append(" (");
							sb.append(index.getCodeAsInt());
							sb.append(" )");				
						}
					}
				}
				// Indexes need an int while printed output needs a trimmed string.
				if(intOrString) {
					sb.append(".toint()");
				}
				else {
					sb.append(".toString().trim()");
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Reads one line from standard input and prints the parsed marker and the stop position under
	 * a column ruler.
	 */
	public static void main(String[] args) throws Exception{
		Token keyWord = new Token(10009,"dummy", 1, 1, "System.in");
		BufferedReader br = 
		   new BufferedReader(new InputStreamReader(System.in));
		String line = br.readLine();
		SubstitutionMarker marker = new SubstitutionMarker(keyWord, line, 0);
		System.out.println(line);
		System.out.println("0----5----0----5----0----5----0----5----0----5----");
		System.out.println(marker);
		System.out.println(marker.nextCharPos);
	}
}
