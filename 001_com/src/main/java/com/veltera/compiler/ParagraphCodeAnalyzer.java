/*
 * Splits a paragraph's generated code into deferred methods when it holds too many statements. The
 * constructor flattens the paragraph's nested block tree into one verb list, block 0, where each
 * entry remembers its enclosing verb and branch index. analyze then cuts any block whose counted
 * verbs pass the limit into a new block, tagging the moved verbs with a new deferred method id. It
 * rescans after every cut until all blocks fit, and returns each block's method id, with 0 for the
 * paragraph's own block.
 */
package com.veltera.compiler;

import java.util.Vector;

public class ParagraphCodeAnalyzer {

	public static final int EXIT_PERFORM = -1;
	public static final int EXIT_PERFORM_CYCLE = -2;
	public static final int END_NEXT_SENTENCE = -3;
	public static final int EXIT_PARAGRAPH = -4;
	
	private int limit;
	/**
	 * Block 0 is the paragraph itself, and each cut appends one block, so indexes here match the
	 * returned id array.
	 */
	private Vector blocks = new Vector();
	/**
	 * Last id handed out; it grows by one per new block, so the first deferred method gets 1.
	 */
	private int deferredMethodId;
	private boolean debug;
	
	private ParagraphCodeAnalyzer(int limit, boolean debug, Block block) {
		
		// Paragraph.getCode only calls with a limit above zero; anything else is rejected here.
		if (limit <= 0) {
			throw new IllegalArgumentException("" + limit);
		}
		
		this.limit = limit;
		
		this.debug = debug;
		
		MyBlock block0 = new MyBlock(0);
		blocks.addElement(block0);
		init(block,block0,null,-1);
	}

	public static int[] analyze(int limit, boolean debug, Paragraph p) {
		
		ParagraphCodeAnalyzer pca = 
			new ParagraphCodeAnalyzer(limit,debug,p.getBlock());
		
		return pca.analyze();
	}

	/**
	 * Walks the blocks depth first, so each verb is followed by the verbs of its own branches.
	 * blockId is the branch index within the parent verb, or -1 at top level.
	 */
	void init(Block block, MyBlock block0, MyVerb parent, int blockId) {
		VerbList vl = block.getVerbs();
		NextSentence ns;
		NextSentenceBlock lastNsb = null;
		for (Verb v = vl.getFirst(); v != null; v = vl.getNext()) {
			if (v instanceof NextSentenceBlock) {
				// Only the first NextSentenceBlock of a run is kept; later ones are skipped until
				// an End clears lastNsb.
				if (lastNsb != null) {
					continue;
				}
				lastNsb = (NextSentenceBlock)v;
			} else {
				if (v instanceof NextSentenceBlock.End) {
					lastNsb = null;
				}
			}
			MyVerb mv = new MyVerb(v, parent, blockId);
			block0.verbs.addElement(mv);
			Block[] blocks = v.getNestedBlocks();
			int actualBlockId = 0;
			for (int i = 0; i < blocks.length; i++) {
				init(blocks[i],block0, mv, actualBlockId);
				// Empty branches do not advance the index, so only non-empty branches get distinct
				// ids.
				if (!blocks[i].isEmpty()) {
					actualBlockId++;
				}
			}
			if (v instanceof If) {
				ns = ((If)v).getNextSentence();
			} else if (v instanceof Search) {
				ns = ((Search)v).getNextSentence();
			} else {
				ns = null;
			}
			// The NEXT SENTENCE of an IF or SEARCH becomes a child of that verb, with a branch
			// index after its nested blocks.
			if (ns != null) {
				MyVerb mvns = new MyVerb(ns, mv, blocks.length);
				block0.verbs.addElement(mvns);
			}
		}
	}
	
	int[] analyze() {
		MyBlock myBlock;
		for (int i = 0; i < blocks.size(); i++) { 
			myBlock = (MyBlock)blocks.elementAt(i);
			if (!myBlock.ok) {
				if (analyze0(myBlock)) {
					// Restarts from block 0 after a cut, since the shrunk block or the new one may
					// still be over the limit.
					i = -1;
					continue;
				}
			}
		}
		int[] ids = new int[blocks.size()];
		for (int i = 0; i < blocks.size(); i++) {
			ids[i] = ((MyBlock)blocks.elementAt(i)).deferredMethodId;
		}
		return ids;
	}
	
	/**
	 * Makes at most one cut per call and returns true if it did; returns false once the block
	 * fits.
	 */
	boolean analyze0(MyBlock myBlock){
		int count = 0;
		MyVerb mv, mv0;
		NextSentenceBlock nsBlock = null;
		int nsStart = 0;
		for (int i = 0; i < myBlock.verbs.size(); i++, count++) {
			mv = (MyVerb)myBlock.verbs.elementAt(i);
			if (mv.verb instanceof Entry) {
				// An ENTRY restarts counting: -1 becomes 0 with the loop's increment.
				count = -1;
				continue;
			}
			if (mv.verb instanceof NextSentenceBlock) {
				// NEXT SENTENCE markers, and CONTINUE outside debug mode, are not counted toward
				// the limit.
				count--;
				if (nsBlock != null) {
					continue;
				}
				nsBlock = (NextSentenceBlock)mv.verb;
				nsStart = i;
			} else {
				if (mv.verb instanceof NextSentenceBlock.End) {
					nsBlock = null;
					count--;
				} else {
					if (!debug && mv.verb instanceof Continue) {
						count--;
					}
				}
			}
			mv0 = mv.parent;
			int verbBlockId = mv.blockId;
			// The cut fires on the verb after limit counted ones. With limit 3 and top-level A B C
			// D E, D reaches count 3, so D and E move to block 1 and A B C stay.
			if (count == limit) {
				deferredMethodId++;
				if (mv0 != null) {
					MyBlock block = new MyBlock(deferredMethodId);
					// For a nested verb, the contiguous neighbours in the same branch of the same
					// parent are gathered backwards, then forwards.
					for (int j = i - 1; j >= 0; j--) {
						mv0 = (MyVerb)myBlock.verbs.elementAt(j);
						if (!mv0.isDescendantOf(mv.parent, verbBlockId)) {
							break;
						}
						block.verbs.add(0, mv0);
						mv0.verb.setDeferredMethodId(deferredMethodId);
						myBlock.verbs.removeElementAt(j);
						i--;
					}
					// Only this branch's verbs move, for an EVALUATE too: it writes the statements
					// of each WHEN once, in their own branch, so its WHEN OTHER stays its else.
					for (int j = i; j < myBlock.verbs.size(); j++) {
						mv0 = (MyVerb)myBlock.verbs.elementAt(j);
						if (!mv0.isDescendantOf(mv.parent, verbBlockId)) {
							break;
						}
						block.verbs.addElement(mv0);
						mv0.verb.setDeferredMethodId(deferredMethodId);
						myBlock.verbs.removeElementAt(j);
						j--;
					}
					// Verbs that sat directly in the cut branch become top level in the new block,
					// so a later cut there treats them as such.
					MyVerb splitParent = mv.parent;
					for (int j = 0; j < block.verbs.size(); j++) {
						mv0 = (MyVerb)block.verbs.elementAt(j);
						if (mv0.parent == splitParent) {
							mv0.parent = null;
						}
					}
					blocks.addElement(block);
					// These flags use raw list sizes; a block left unmarked is scanned again after
					// the restart.
					if (myBlock.verbs.size() <= limit) {
						myBlock.ok = true;
					}
					if (block.verbs.size() <= limit) {
						block.ok = true;
					}
					return true;
				} else {
					// A top-level verb: everything from here to the end moves out, so the
					// remaining block is within limit by construction. From the start of a
					// sentence with NEXT SENTENCE, unless it starts the block.
					if (nsBlock != null && nsStart > 0) {
						i = nsStart;
					}
					MyBlock block = new MyBlock(deferredMethodId);
					for (int j = i; j < myBlock.verbs.size(); j++) {
						mv0 = (MyVerb)myBlock.verbs.elementAt(j);
						block.verbs.addElement(mv0);
						mv0.verb.setDeferredMethodId(deferredMethodId);
						myBlock.verbs.removeElementAt(j);
						j--;						
					}
					blocks.addElement(block);
					myBlock.ok = true;
					if (block.verbs.size() <= limit) {
						block.ok = true;
					}
					if (nsBlock != null && nsStart == 0) {
						// the sentence is cut: its end starts a method of its own, so the
						// paragraph's method holds its label around the calls (Block.appendVerbs)
						MyBlock end = new MyBlock(++deferredMethodId);
						int e = 0;
						// Finds the End of the open sentence; it and every verb after it move into
						// the extra block.
						while (e < block.verbs.size()
								&& ((MyVerb)block.verbs.elementAt(e)).verb != nsBlock.getEnd()) {
							e++;
						}
						while (e < block.verbs.size()) {
							mv0 = (MyVerb)block.verbs.remove(e);
							end.verbs.addElement(mv0);
							mv0.verb.setDeferredMethodId(deferredMethodId);
						}
						blocks.addElement(end);
						block.ok = block.verbs.size() <= limit;
						end.ok = end.verbs.size() <= limit;
					}
					return true;
				}
			}
		}
		myBlock.ok = true;
		return false;
	}
	
	private class MyVerb {
		private Verb verb;
		private MyVerb parent;
		private int blockId;
		
		private MyVerb(Verb verb, MyVerb parent, int blockId) {
			this.verb = verb;
			this.parent = parent; 
			this.blockId = blockId;
		}
		
		public String toString() {
			if (verb.getKeyWord() != null) {
				return verb.getKeyWord().getFLN()+": "+verb.getKeyWord().getWord()+" ["+verb.getDeferredMethodId()+"]";
			} else {
				return verb.getClass().getName() + " [" + verb.getDeferredMethodId() + "]";
			}
		}

		/**
		 * True when this verb lies anywhere under the given verb. A blockId of -1 accepts any
		 * branch; otherwise the branch taken directly under that verb must match.
		 */
		boolean isDescendantOf(MyVerb verb, int blockId) {
			if (parent == null) {
				return false;
			}
			if (parent == verb) {
				return blockId == -1 || blockId == this.blockId; 
			}
			return parent.isDescendantOf(verb, blockId); 
		}
	}
	
	private class MyBlock {
		private Vector verbs = new Vector();
		private boolean ok;
		private int deferredMethodId;
		
		MyBlock(int deferredMethodId) {
			this.deferredMethodId = deferredMethodId;
		}
	}
	
	/**
	 * Verb count per block, in the same order as the array analyze returns.
	 */
	public int[] getBlockSizes() {
		int[] sizes = new int[blocks.size()];
		for (int i = 0; i < blocks.size(); i++) {
			sizes[i] = ((MyBlock)blocks.elementAt(i)).verbs.size();
		}
		return sizes;
	}
}
