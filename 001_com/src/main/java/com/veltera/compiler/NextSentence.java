/*
 * Generates the Java jump that ends the current sentence. The code is wrapped in if (true) so that
 * statements after it do not become unreachable, which the Java compiler rejects. The jump is a
 * call to a deferred method when one was set, or a return of
 * ParagraphCodeAnalyzer.END_NEXT_SENTENCE when the code being generated lies outside the method
 * that holds the label, or otherwise a break to the label of the block.
 */
package com.veltera.compiler;

public class NextSentence extends Verb implements CobolToken, ErrorsNumbers{
	private NextSentenceBlock nextSentenceBlock;
	private String deferredMethodName;
	private boolean exitFromDeferredMethod;
	
	public NextSentence(Token token, Block parent, Pcc pcc, TokenManager tm, Errors errors){
		super(token, parent, pcc, tm, errors);
		// The target block is taken from the parent once, at construction, and getCode reads its
		// label method id.
		nextSentenceBlock = parent.getNextSentenceBlock(token);
	}
	
	@Override
	public void check() throws GeneralErrorException {	
	}

	@Override
	public String getCode() {
		StringBuffer code = new StringBuffer();
		
		getCodeDebug(code);
		code.append(eol).append(parent.getIndent()).append("   ");
		code.append("if (true) ");
		// -sns=: out of the method holding the sentence's label, the method's call breaks out of it
		// (Block.appendVerbs)
		setExitFromDeferredMethod(Block.generatingId != nextSentenceBlock.getLabelMethodId());
		// A deferred method name, set before getCode, takes precedence over both the return and
		// the break.
		String deferredName = getDeferredMethodName();
		if (deferredName != null) {
			code.append("return " + deferredName + "(true)");
		} else {
			if (exitFromDeferredMethod) {
				code.append("return " + ParagraphCodeAnalyzer.END_NEXT_SENTENCE);
			} else {
				code.append("break ");
				code.append(nextSentenceBlock.getName());
			}
		}
		code.append(";");
		code.append(eol);
		getCodeDebugEnd(code);
		
		return code.toString();
	}
	
	public NextSentenceBlock getNextSentenceBlock(){
		return nextSentenceBlock;
	}

	public String getDeferredMethodName() {
		return deferredMethodName;
	}

	public void setDeferredMethodName(String deferredMethodName) {
		this.deferredMethodName = deferredMethodName;
	}

	public boolean isExitFromDeferredMethod() {
		return exitFromDeferredMethod;
	}

	public void setExitFromDeferredMethod(boolean exitFromDeferredMethod) {
		this.exitFromDeferredMethod = exitFromDeferredMethod;
	}
}
