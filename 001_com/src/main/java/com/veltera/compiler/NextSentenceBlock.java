package com.veltera.compiler;

/**
 * Opens a labelled Java block named uniquely per compilation so NEXT SENTENCE can break out of it;
 * End closes it.
 */
public class NextSentenceBlock extends Verb implements CobolToken{
	public static class End extends Verb implements CobolToken, ErrorsNumbers{
		private String name;

		public End(String name, Token token, Block parent, Pcc pcc, TokenManager tm, Errors errors){
			super(token, parent, pcc, tm, errors);
			this.name = name;
		}
		
		@Override
		public void check() throws GeneralErrorException {
		}

		@Override
		public String getCode() {
			StringBuffer code = new StringBuffer();

			// the label closes where it is open (in the paragraph's method before this method's
			// call when the sentence is cut, Block.appendVerbs)
			if (getParent().getParent().getActNextSentence() != null)
				code.append(parent.getIndent()).append("} // ").append(name).append(" {end}").append(eol);
			else
				code.append("/* next sentence " + name + " {end} */" + eol);
			// Clears the grandparent's current next-sentence target once the block closes.
			getParent().getParent().setActNextSentence(null);

			return code.toString();
		}
	}

	private final String NAME_PREFIX = "$NextSentence$";
	/**
	 * Names come from a static counter shared by all instances; resetCounters restarts it at 0,
	 * giving $NextSentence$0, $NextSentence$1 and so on.
	 */
	private String name = NAME_PREFIX + prog++;
	private End end;
	private static int prog;
	private boolean alreadyPrinted;
	
	public NextSentenceBlock(Token token, Block parent, Pcc pcc, TokenManager tm, Errors errors){
		super(token, parent, pcc, tm, errors);
		end = new End(name, token, parent, pcc, tm, errors);
	}
	@Override
	public void check() throws GeneralErrorException {
	}
	
	public End getEnd() {
		return end;
	}
	
	public static void resetCounters(){
		prog = 0;
	}
	
	public String getName() {
		return name;
	}

	@Override
	public String getCode() {
		// The block opens once; later calls only emit a marker comment.
		if (alreadyPrinted)
			return "/* next sentence " + name + " */" + eol;

		StringBuffer code = new StringBuffer();

		// The label is emitted only when start and end lie in the same deferred method, since a
		// Java label cannot span methods, or in the paragraph's method, which closes it before
		// the call of the method of the end (Block.appendVerbs).
		if (getLabelMethodId() == getDeferredMethodId()) {
			code.append(getLabelCode());
			getParent().getParent().setActNextSentence(this);
		} else {
			code.append("/* next sentence {start} " + name + " */" + eol);
		}
		alreadyPrinted = true;

		return code.toString();
	}

	/**
	 * The method (-sns=) holding the label: that of the sentence's start and end, else the
	 * paragraph's.
	 */
	int getLabelMethodId() {
		return getEnd().getDeferredMethodId() == getDeferredMethodId() ? getDeferredMethodId() : 0;
	}

	/** Opens the label of the sentence. */
	String getLabelCode() {
		return parent.getIndent() + name + ": {" + eol;
	}
}
