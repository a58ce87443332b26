/*
 * Builds runtime variable objects from a tree of CobolVarHelper descriptions and stores each one
 * in its helper through setVariable. The entry point is generateVars() on the inherited root. For
 * a section root, each top-level item gets its own block from Factory.getMem, or no memory for
 * linkage items. For any other root, one block is allocated, wrapped in a PicX, and the children
 * are built over it. Both generateVars overloads dispatch on h.getType(): the Memory form builds
 * on raw storage, the CobolVarHelper form builds on the parent helper's variable, and group items
 * (type 1) recurse through the helper form. Only after every variable exists does addAttributes
 * walk the same tree, resolving names to variables and setting the redefines, dynamic, depending
 * and XML settings.
 */
package com.veltera.java.generator_n;

import com.veltera.java.CobolVarHelper;
import com.veltera.java.generator.AbstractCobolVarGenerator;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.Pic1;
import com.veltera.types_n.PicX;

import java.util.Enumeration;

/**
 * Works only through the inherited root helper: every variable it creates is stored back into the
 * helper that describes it rather than returned.
 */
public class CobolVarGenerator extends AbstractCobolVarGenerator {

	public CobolVarGenerator(CobolVarHelper h) {
		super(h);
	}

	public void generateVars() {
		root.getExternalHelper().get();
		// A section root acts only as a container: its children become independent top-level
		// items, and the root itself gets no variable here, unlike in the else branch.
		if (root.isSection()) {
			boolean isLinkage = root.isLinkage();
			for (Enumeration e = root.childrenElements(); e.hasMoreElements();) {
				CobolVarHelper el = (CobolVarHelper) e.nextElement();
				// Each top-level item in a section starts at offset 0, because it sits at the
				// start of its own memory block or is built over the variable it redefines.
				el.setOffset(0);
				CobolVarHelper redVarH;
				// The assignments inside the condition try root first and fall back to the
				// external helper, so a redefined name known to both resolves to root's helper. If
				// neither knows the name, the item is built as though it had no redefines target
				// and gets fresh storage.
				if (el.getRedefines() != null
						&& ((redVarH = root.getHelper(el.getRedefines())) != null 
						|| (redVarH = root.getExternalHelper()
								.getHelper(el.getRedefines())) != null))
					generateVars(redVarH, el);
				else {
					// Linkage items are built with a null Memory and so get no storage of their
					// own from this generator, though their type and attributes are set up the
					// same way.
					if (isLinkage)
						generateVars((Memory) null, el, false);
					else {
						// The block covers every occurrence of a table: an item of 10 bytes with
						// occurs 5 gets 10 * 5 = 50 bytes, and without occurs it gets just
						// getSizeInBytes().
						int size = el.getSizeInBytes();
						if (el.getOccurs() != null)
							size *= el.getOccurs().occurs;
						generateVars(Factory.getMem(size), el, false);
					}
				}
			}
			// Attributes are added in a second pass, after every top-level variable exists,
			// because addAttributes resolves depending-on and XML names through root.get and may
			// refer to items that come later in the enumeration.
			for (Enumeration e = root.childrenElements(); e.hasMoreElements();) {
				addAttributes((CobolVarHelper) e.nextElement());
			}
		} else {
			// For a non-section root, one block of root's size holds the whole record. Root
			// becomes a PicX over that block at root's own offset, and its children are built as
			// views on that PicX.
			int offset = root.getOffset();
			int size;
			size = root.getSizeInBytes();
			Memory mem = Factory.getMem(size);
			root.setVariable(new PicX(mem, offset, size, root
					.getSizeDimension(), root.getNumDimension(), root.name,
					root.decimalPointIsComma, root.isJustified()));
			for (Enumeration e = root.childrenElements(); e.hasMoreElements();) {
				// pel starts as root for each child and switches to the redefined helper only when
				// the name resolves, so a redefining child is built over what it redefines instead
				// of over root. Children keep their own offsets here, unlike the section branch,
				// which resets them to 0.
				CobolVarHelper pel = root;
				CobolVarHelper el = (CobolVarHelper) e.nextElement();
				CobolVarHelper redVarH;
				if (el.getRedefines() != null
						&& ((redVarH = root.getHelper(el.getRedefines())) != null 
						|| (redVarH = root.getExternalHelper().getHelper(el.getRedefines())) != null)) {
					pel = redVarH;
				}
				generateVars(pel, el);
			}
			// One call covers the whole record, because addAttributes recurses through every child
			// of root.
			addAttributes(root);
		}
	}

	// builds the variable of h on top of the storage of the parent variable
	void generateVars(CobolVarHelper mem, CobolVarHelper h) {
		// The offset and size come straight from the helper and are passed with mem.get() as the
		// base. False is passed where the Memory overload passes its section flag.
		int off = h.getOffset();
		int size = h.getSizeInBytes();
		// scale feeds only the first display case; the other cases call h.getDecimals() again.
		int scale = h.getDecimals();
		CobolVar var = null;
		// Each case stores the new variable in h and also keeps it in var for the initial-value
		// step at the end. A type code with no case reaches default and throws.
		switch (h.getType()) {
		case 1:
			// Group items are built with a null value, and they are the only case that recurses:
			// each child receives h itself as its parent, so the recursive call takes its base
			// from h.get().
			h.setVariable(var = Factory.getVarAlphanum((CobolVar) mem.get(),
					off, size, false, null, h.getSizeDimension(), h
							.getNumDimension(), h.name,
					h.decimalPointIsComma, h.isJustified()));
			for (Enumeration e = h.childrenElements(); e.hasMoreElements();) {
				CobolVarHelper el = (CobolVarHelper) e.nextElement();
				generateVars(h, el);
			}
			break;
		case 2:
			h.setVariable(var = Factory.getVarAlphanum((CobolVar) mem.get(),
					off, size, false, (CobolVar) h.getValue(), h
							.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, h.isJustified()));
			break;
		case 3:
			h.setVariable(var = Factory.getVarNational((CobolVar) mem.get(),
					off, size, false, (CobolVar) h.getValue(), h
							.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, h.isJustified()));
			break;
		case 4:
			// the low four bits of opts select the implementation
			switch (h.opts & 0xf) {
			// Example: opts 0x47 has low bits 7, so it lands here and builds a Display1 item,
			// while bit 0x40 is ignored by this switch. Codes 2 and 3, 8 and 9 pick their own
			// implementations, and any other value, including 0, falls to the Acu default.
			case 1:
			case 4:
			case 7:
			case 10:
				h.setVariable(var = Factory.getVarDisplay1((CobolVar) mem
						.get(), off, size, false,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
								.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), scale, h.isSigned(), h.isSignSeparate(), h.isSignLeading()));
				break;
			case 2:
			case 3:
				h.setVariable(var = Factory.getVarDisplayMF((CobolVar) mem
						.get(), off, size, false, (NumericVar) h.getValue(), h
						.getSizeDimension(), h.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), h.getDecimals(), h.isSigned(), h.isSignSeparate(), h.isSignLeading()));
				break;
			case 8:
				h.setVariable(var = Factory.getVarDisplayMBP((CobolVar) mem
						.get(), off, size, false, (NumericVar) h.getValue(), h
						.getSizeDimension(), h.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), h.getDecimals(), h.isSigned(), h.isSignSeparate(), h.isSignLeading()));
				break;
			case 9:
				h.setVariable(var = Factory.getVarDisplayRea((CobolVar) mem
						.get(), off, size, false, (NumericVar) h.getValue(), h
						.getSizeDimension(), h.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), h.getDecimals(), h.isSigned(), h.isSignSeparate(), h.isSignLeading()));
				break;
			default:
				h.setVariable(var = Factory.getVarDisplayAcu((CobolVar) mem
						.get(), off, size, false, (NumericVar) h.getValue(), h
						.getSizeDimension(), h.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), h.getDecimals(), h.isSigned(), h.isSignSeparate(), h.isSignLeading()));
			}
			break;
		case 5: // binary
			// The last two flags are passed as constant false, whereas the display cases pass the
			// sign-separate and sign-leading settings from h.
			h.setVariable(var = Factory.getVarShortBinary((CobolVar) mem.get(),
					off, size, false, (NumericVar) h.getValue(), h
							.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, h.getLength(),
					h.getDecimals(), h.isSigned(), false, false));
			break;
		case 6:
			// Low bits 1 to 4 and 7 to 10 share the NoAcu implementation; 0, 5, 6 and 11 to 15 go
			// to the Acu default.
			switch (h.opts & 0xf) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
				h.setVariable(var = Factory.getVarDecimalStorageNoAcu(
						(CobolVar) mem.get(), off, size, false,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
								.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), h.getDecimals(),
						h.isSigned(), false, false));
				break;
			default:
				h.setVariable(var = Factory.getVarDecimalStorageAcu(
						(CobolVar) mem.get(), off, size, false,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
								.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), h.getDecimals(),
						h.isSigned(), false, false));
				break;
			}
			break;
		case 7:
			// Low bits choose NoAcu with a trailing argument of 1, 3 or 5: 7 gives 3, 10 gives 5,
			// and 1 to 4, 8 and 9 give 1. The values 0, 5, 6 and 11 to 15 use the Acu
			// implementation instead.
			switch (h.opts & 0xf) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 9:
				h.setVariable(var = Factory.getVarPackedNoAcu((CobolVar) mem
						.get(), off, size, false, (NumericVar) h.getValue(), h
						.getSizeDimension(), h.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), h.getDecimals(),
						h.isSigned(), 1));
				break;
			case 7:
				h.setVariable(var = Factory.getVarPackedNoAcu((CobolVar) mem
						.get(), off, size, false, (NumericVar) h.getValue(), h
						.getSizeDimension(), h.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), h.getDecimals(),
						h.isSigned(), 3));
				break;
			case 10:
				h.setVariable(var = Factory.getVarPackedNoAcu((CobolVar) mem
						.get(), off, size, false, (NumericVar) h.getValue(), h
						.getSizeDimension(), h.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), h.getDecimals(),
						h.isSigned(), 5));
				break;
			default:
				h.setVariable(var = Factory.getVarPackedAcu((CobolVar) mem
						.get(), off, size, false, (NumericVar) h.getValue(), h
						.getSizeDimension(), h.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), h.getDecimals(),
						h.isSigned(), false, false));
			}
			break;
		case 10:
			// Unlike the other packed cases, the signed flag is a constant false rather than
			// h.isSigned().
			h.setVariable(var = Factory.getVarPackedUnsignedAcu((CobolVar) mem
					.get(), off, size, false, (NumericVar) h.getValue(), h
					.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, h.getLength(), h.getDecimals(),
					false, false, false));
			break;
		case 11:
			h.setVariable(var = Factory.getVarOrderedPacked((CobolVar) mem
					.get(), off, size, false, (NumericVar) h.getValue(), h
					.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, h.getLength(),
					h.getDecimals(), h.isSigned(), false, false));
			break;
		case 8:
		case 9:
			// Types 8 and 9 share a case and split on the code again. Both take opts bit 0x40 as
			// their last flag, so opts 0x47 gives true and opts 0x07 gives false.
			if (h.getType() == 8)
				h.setVariable(var = Factory.getVarBinary((CobolVar) mem.get(),
						off, size, false, (NumericVar) h.getValue(), h
								.getSizeDimension(), h.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), h
								.getDecimals(), h.isSigned(), false, false,
						(h.opts & 0x40) != 0));
			else
				h.setVariable(var = Factory.getVarNativeBinary((CobolVar) mem
						.get(), off, size, false, (NumericVar) h.getValue(), h
						.getSizeDimension(), h.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), h
								.getDecimals(), h.isSigned(), false, false,
						(h.opts & 0x40) != 0));
			break;
		case 13:
			// Passes 0 for length and scale and false for the sign, ignoring h.getLength() and
			// h.getDecimals(); type 12 below does the same with getVarCompN.
			h.setVariable(var = Factory.getVarCompX((CobolVar) mem.get(), off,
					size, false, (NumericVar) h.getValue(), h
							.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, 0, 0, false, false,
					false));
			break;
		case 12:
			h.setVariable(var = Factory.getVarCompN((CobolVar) mem.get(), off,
					size, false, (NumericVar) h.getValue(), h
							.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, 0, 0, false, false,
					false));
			break;
		case 18:
			// The size argument is a constant 4 here and 8 for type 19, whatever getSizeInBytes()
			// returned.
			h.setVariable(var = Factory.getVarFloat((CobolVar) mem.get(), off, 4, false,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name, h.decimalPointIsComma,
					0, 0, false, false, false));
			break;
		case 19:
			h.setVariable(var = Factory.getVarDouble((CobolVar) mem.get(), off, 8, false,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name, h.decimalPointIsComma,
					0, 0, false, false, false));
			break;
		case 20:
			// Types 20 to 22 pass the fixed values 5, 10 and 18 where other cases pass
			// h.getLength(), and they are always signed, regardless of h.isSigned().
			h.setVariable(var = Factory.getVarShort((CobolVar) mem.get(), off, size,
					false, (NumericVar) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name, h.decimalPointIsComma,
					5, 0, true, false, false));
			break;
		case 21:
			h.setVariable(var = Factory.getVarInt((CobolVar) mem.get(), off, size, false,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name, h.decimalPointIsComma,
					10, 0, true, false, false));
			break;
		case 22:
			h.setVariable(var = Factory.getVarLong((CobolVar) mem.get(), off, size, false,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name, h.decimalPointIsComma,
					18, 0, true, false, false));
			break;
		case 23:
			// Types 23 to 25 reuse getVarCompN with the fixed values 5, 10 and 18 in the length
			// position, but unlike types 20 to 22 they keep h's own sign.
			h.setVariable(var = Factory.getVarCompN((CobolVar) mem.get(), off,
					size, false, (NumericVar) h.getValue(), h
							.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, 5, 0, h.isSigned(), false,
					false));
			break;
		case 24:
			h.setVariable(var = Factory.getVarCompN((CobolVar) mem.get(), off,
					size, false, (NumericVar) h.getValue(), h
							.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, 10, 0, h.isSigned(), false,
					false));
			break;
		case 25:
			h.setVariable(var = Factory.getVarCompN((CobolVar) mem.get(), off,
					size, false, (NumericVar) h.getValue(), h
							.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, 18, 0, h.isSigned(), false,
					false));
			break;
		case 28:
			// Passes fixed 10 and 0 in the length and scale positions, with the sign flag false.
			h.setVariable(var = Factory.getVarObject((CobolVar) mem.get(), off,
					size, false, (NumericVar) h.getValue(), h
					.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, 10, 0, false, false, false));
			break;
		case 29:
			// Bit 0x100 of opts picks a signed native binary with 18 in the length position and
			// its last flag set. Without that bit, the item becomes an unsigned CompN with 13 in
			// that position.
			if ((h.opts & 0x100) != 0)
				h.setVariable(var = Factory.getVarNativeBinary((CobolVar) mem.get(), off, size, false,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
								.getNumDimension(), h.name, h.decimalPointIsComma, 18, 0, true, false, false, true));
			else
				h.setVariable(var = Factory.getVarCompN((CobolVar) mem.get(), off, size, false,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma, 13, 0, false, false, false));
			break;
		case 30:
			// The boolean types take their initial value as a Pic1 rather than a NumericVar; the
			// bit form also passes h's bit offset and bit length.
			h.setVariable(var = Factory.getVarBoolean((CobolVar) mem.get(), off, size,
					false, (Pic1) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name, h.decimalPointIsComma));
			break;
		case 31:
			h.setVariable(var = Factory.getVarBooleanBit((CobolVar) mem.get(),
					off, size, false, (Pic1) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name, h.decimalPointIsComma,
							h.getBitOffset(), h.getBitLength()));
			break;
		case 16:
			// The any-length types 16, 17 and 27 are created with size 0, whatever size the helper
			// reports.
			h.setVariable(var = Factory.getVarXAnyLength((CobolVar) mem.get(), off, 0,
					false, (CobolVar) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name, h.decimalPointIsComma, h.isJustified()));
			break;
		case 17:
			h.setVariable(var = Factory.getVarNAnyLength((CobolVar) mem.get(), off,
					0, false, (CobolVar) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name, h.decimalPointIsComma,
					h.isJustified()));
			break;
		case 14:
			// The edited types carry h.getPicture() in place of length, scale and sign.
			h.setVariable(var = Factory.getVarAlphaEdit((CobolVar) mem.get(),
					off, size, false, (CobolVar) h.getValue(), h
							.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, h.getPicture()));
			break;
		case 15:
			h.setVariable(var = Factory.getVarNumEdit((CobolVar) mem.get(), off,
					size, false, (CobolVar) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name, h.decimalPointIsComma,
					h.getPicture()));
			break;
		case 26:
			h.setVariable(var = Factory.getVarGAlphanum((CobolVar) mem.get(),
					off, size, false, (CobolVar) h.getValue(), h
							.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, h.isJustified()));
			break;
		case 27:
			h.setVariable(var = Factory.getVarGAnyLength((CobolVar) mem.get(),
					off, 0, false, (CobolVar) h.getValue(), h.getSizeDimension(),
					h.getNumDimension(), h.name, h.decimalPointIsComma,
					h.isJustified()));
			break;
		default:
			// This is reached only when h.getType() has no case above; the message carries the
			// unmatched code.
			throw new RuntimeException("Internal error: generateVars("
					+ h.getType() + ")");
		}
		// The value from h is passed again after construction through setInitialValue, including
		// for groups, which were constructed with a null value.
		if (var != null) {
			var.setInitialValue((CobolVar)h.getValue());
		}
	}

	// builds the variable of h on the given memory (null for linkage items)
	void generateVars(Memory mem, CobolVarHelper h, boolean section) {
		// Same dispatch as the helper overload, but on raw memory. section is forwarded to every
		// factory call, and both calls in generateVars() pass false.
		int off = h.getOffset();
		int size = h.getSizeInBytes();
		int scale = h.getDecimals();
		CobolVar var = null;
		switch (h.getType()) {
		case 1:
			// The group itself sits on mem, but its children go through the helper overload, so
			// they are built on this group's variable rather than directly on mem.
			h.setVariable(var = Factory.getVarAlphanum(mem, off, size, section, null,
					h.getSizeDimension(), h.getNumDimension(), h.name, h.decimalPointIsComma,
					h.isJustified()));
			for (Enumeration e = h.childrenElements(); e.hasMoreElements();) {
				CobolVarHelper el = (CobolVarHelper) e.nextElement();
				generateVars(h, el);
			}
			break;
		case 2:
			h.setVariable(var = Factory.getVarAlphanum(mem, off, size, section,
					(CobolVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma,
					h.isJustified()));
			break;
		case 3:
			h.setVariable(var = Factory.getVarNational(mem, off, size, section,
					(CobolVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma,
					h.isJustified()));
			break;
		case 4:
			// the low four bits of opts select the implementation
			switch (h.opts & 0xf) {
			// Same low-bit mapping as the helper overload: 1, 4, 7 and 10 give Display1; 2 and 3
			// give MF; 8 gives MBP; 9 gives Rea; anything else gives Acu.
			case 1:
			case 4:
			case 7:
			case 10:
				h.setVariable(var = Factory.getVarDisplay1(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name,
						h.decimalPointIsComma, h.getLength(), scale, h.isSigned(), h.isSignSeparate(), h.isSignLeading()));
				break;
			case 2:
			case 3:
				h.setVariable(var = Factory.getVarDisplayMF(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma,
						h.getLength(), h.getDecimals(), h.isSigned(), h.isSignSeparate(), h.isSignLeading()));
				break;
			case 8:
				h.setVariable(var = Factory.getVarDisplayMBP(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma,
						h.getLength(), h.getDecimals(), h.isSigned(), h.isSignSeparate(), h.isSignLeading()));
				break;
			case 9:
				h.setVariable(var = Factory.getVarDisplayRea(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma,
						h.getLength(), h.getDecimals(), h.isSigned(), h.isSignSeparate(), h.isSignLeading()));
				break;
			default:
				h.setVariable(var = Factory.getVarDisplayAcu(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma,
						h.getLength(), h.getDecimals(), h.isSigned(), h.isSignSeparate(), h.isSignLeading()));
			}
			break;
		case 5: // binary
			h.setVariable(var = Factory.getVarShortBinary(mem, off, size, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma,
					h.getLength(), h.getDecimals(), h.isSigned(), false, false));
			break;
		case 6:
			// Same split as the helper overload: low bits 1 to 4 and 7 to 10 give NoAcu,
			// everything else gives Acu.
			switch (h.opts & 0xf) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
				h.setVariable(var = Factory.getVarDecimalStorageNoAcu(mem, off, size,
						section, (NumericVar) h.getValue(), h.getSizeDimension(),
						h.getNumDimension(), h.name, h.decimalPointIsComma,
						h.getLength(), h.getDecimals(), h.isSigned(), false, false));
				break;
			default:
				h.setVariable(var = Factory.getVarDecimalStorageAcu(mem, off, size,
						section, (NumericVar) h.getValue(), h.getSizeDimension(),
						h.getNumDimension(), h.name, h.decimalPointIsComma,
						h.getLength(), h.getDecimals(), h.isSigned(), false, false));
				break;
			}
			break;
		case 7:
			// Same trailing arguments as the helper overload: 1 for low bits 1 to 4, 8 and 9; 3
			// for 7; 5 for 10; any other value uses the Acu implementation.
			switch (h.opts & 0xf) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 9:
				h.setVariable(var = Factory.getVarPackedNoAcu(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma, h
						.getLength(), h.getDecimals(), h.isSigned(), 1));
				break;
			case 7:
				h.setVariable(var = Factory.getVarPackedNoAcu(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma, h
						.getLength(), h.getDecimals(), h.isSigned(), 3));
				break;
			case 10:
				h.setVariable(var = Factory.getVarPackedNoAcu(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma,
						h.getLength(), h.getDecimals(), h.isSigned(), 5));
				break;
			default:
				h.setVariable(var = Factory.getVarPackedAcu(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma,
						h.getLength(), h.getDecimals(), h.isSigned(), false, false));
			}
			break;
		case 10:
			h.setVariable(var = Factory.getVarPackedUnsignedAcu(mem, off, size, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma, h
					.getLength(), h.getDecimals(), false, false, false));
			break;
		case 11:
			h.setVariable(var = Factory.getVarOrderedPacked(mem, off, size, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma,
					h.getLength(), h.getDecimals(), h.isSigned(), false, false));
			break;
		case 8:
		case 9:
			// As in the helper overload, opts bit 0x40 becomes the last flag for both binary
			// forms.
			if (h.getType() == 8)
				h.setVariable(var = Factory.getVarBinary(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma,
						h.getLength(), h.getDecimals(), h.isSigned(), false,
						false, (h.opts & 0x40) != 0));
			else
				h.setVariable(var = Factory.getVarNativeBinary(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma,
						h.getLength(), h.getDecimals(), h.isSigned(), false,
						false, (h.opts & 0x40) != 0));
			break;
		case 13:
			h.setVariable(var = Factory.getVarCompX(mem, off, size, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name,
					h.decimalPointIsComma, 0, 0, false, false,
					false));
			break;
		case 12:
			h.setVariable(var = Factory.getVarCompN(mem, off, size, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name,
					h.decimalPointIsComma, 0, 0, false, false,
					false));
			break;
		case 18:
			// Float and double ignore the helper size here too and use 4 and 8 bytes.
			h.setVariable(var = Factory.getVarFloat(mem, off, 4, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma, 0,
					0, false, false, false));
			break;
		case 19:
			h.setVariable(var = Factory.getVarDouble(mem, off, 8, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma, 0,
					0, false, false, false));
			break;
		case 20:
			h.setVariable(var = Factory.getVarShort(mem, off, size, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma, 5,
					0, true, false, false));
			break;
		case 21:
			h.setVariable(var = Factory.getVarInt(mem, off, size, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma, 10,
					0, true, false, false));
			break;
		case 22:
			h.setVariable(var = Factory.getVarLong(mem, off, size, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma, 18,
					0, true, false, false));
			break;
		case 23:
			h.setVariable(var = Factory.getVarCompN(mem, off, size, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma, 5,
					0, h.isSigned(), false, false));
			break;
		case 24:
			h.setVariable(var = Factory.getVarCompN(mem, off, size, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma, 10,
					0, h.isSigned(), false, false));
			break;
		case 25:
			h.setVariable(var = Factory.getVarCompN(mem, off, size, section,
					(NumericVar) h.getValue(), h.getSizeDimension(), h
							.getNumDimension(), h.name,
					h.decimalPointIsComma, 18, 0, h.isSigned(), false,
					false));
			break;
		case 28:
			h.setVariable(var = Factory.getVarObject(mem, off, size, section,
					(NumericVar) h.getValue(), h
					.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, 10, 0, false, false, false));
			break;
		case 29:
			// Bit 0x100 again chooses between a signed native binary and an unsigned CompN, with
			// 18 or 13 in the length position.
			if ((h.opts & 0x100) != 0)
				h.setVariable(var = Factory.getVarNativeBinary(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma, 18, 0, true, false, false, true));
			else
				h.setVariable(var = Factory.getVarCompN(mem, off, size, section,
						(NumericVar) h.getValue(), h.getSizeDimension(), h
						.getNumDimension(), h.name, h.decimalPointIsComma, 13, 0, false, false, false));
			break;
		case 30:
			h.setVariable(var = Factory.getVarBoolean(mem, off, size, section,
					(Pic1) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma));
			break;
		case 31:
			h.setVariable(var = Factory.getVarBooleanBit(mem, off, size, section,
					(Pic1) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma, h
					.getBitOffset(), h.getBitLength()));
			break;
		case 16:
			// The size is 0 for each of the any-length types in this overload as well.
			h.setVariable(var = Factory.getVarXAnyLength(mem, off, 0, section,
					(CobolVar) h.getValue(),
					h.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, h.isJustified()));
			break;
		case 17:
			h.setVariable(var = Factory.getVarNAnyLength(mem, off, 0, section,
					(CobolVar) h.getValue(),
					h.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, h.isJustified()));
			break;
		case 14:
			h.setVariable(var = Factory.getVarAlphaEdit(mem, off, size, section,
					(CobolVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma,
					h.getPicture()));
			break;
		case 15:
			h.setVariable(var = Factory.getVarNumEdit(mem, off, size, section,
					(CobolVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma,
					h.getPicture()));
			break;
		case 26:
			h.setVariable(var = Factory.getVarGAlphanum(mem, off, size, section,
					(CobolVar) h.getValue(), h.getSizeDimension(), h
					.getNumDimension(), h.name, h.decimalPointIsComma,
					h.isJustified()));
			break;
		case 27:
			h.setVariable(var = Factory.getVarGAnyLength(mem, off, 0, section,
					(CobolVar) h.getValue(),
					h.getSizeDimension(), h.getNumDimension(), h.name,
					h.decimalPointIsComma, h.isJustified()));
			break;
		default:
			throw new RuntimeException("Internal error: generateVars("
					+ h.getType() + ")");
		}
		// As in the other overload, the initial value is taken from h once more after the variable
		// is stored.
		if (var != null) {
			var.setInitialValue((CobolVar)h.getValue());
		}
	}

	/**
	 * Resolves the names recorded on h into variables, pushes the results into h's variable, and
	 * then recurses into the children. Each resolution fills only fields that are still null, so a
	 * second call does not replace variables that were already resolved.
	 */
	void addAttributes(CobolVarHelper h) {
		final CobolVarHelper.OccursDynamic dyn = h.getDynamicData();
		if (dyn != null) {
			// When the capacity variable already exists, only its name is copied back, which keeps
			// capacityName in step with the variable.
			if (dyn.capacity != null)
				dyn.capacityName = dyn.capacity.getName();
			else if (dyn.capacityName != null) {
				// A missing capacity variable is created in a standalone helper with an empty name
				// and h's opts, declared with pic9Comp4 using 9 and 0, and fetched back by name,
				// so it lives outside root's tree.
				CobolVarHelper ch = new CobolVarHelper("", h.opts);
				ch.pic9Comp4(dyn.capacityName, 9, 0);
				dyn.capacity = ch.get(dyn.capacityName);
			}
		}
		final CobolVarHelper.Occurs occ = h.getOccurs();
		if (occ != null) {
			if (occ.indexed == null && occ.indexedName != null) {
				// One standalone variable is created per index name, built the same way as the
				// capacity, in the order of indexedName: two names fill indexed[0] and indexed[1].
				occ.indexed = new ICobolVar[occ.indexedName.length];
				for (int i = 0; i < occ.indexed.length; i++) {
					CobolVarHelper ch = new CobolVarHelper("", h.opts);
					ch.pic9Comp4(occ.indexedName[i], 9, 0);
					occ.indexed[i] = ch.get(occ.indexedName[i]);
				}
			}
			// The depending-on name is looked up in root, and only while depOn is still unset.
			if (occ.depOnName != null && occ.depOn == null)
				occ.depOn = root.get(occ.depOnName);
		}
		final CobolVarHelper.XmlAttrs xml = h.getXmlAttributes();
		if (xml != null) {
			// Each XML reference name is resolved through root only while its variable is still
			// null.
			if (xml.identifierName != null && xml.identifier == null)
				xml.identifier = root.get(xml.identifierName);
			if (xml.namespaceName != null && xml.namespace == null)
				xml.namespace = root.get(xml.namespaceName);
			if (xml.countName != null && xml.count == null)
				xml.count = root.get(xml.countName);
		}

		// h must already have a variable by this point, which generateVars() ensures by building
		// everything first; the cast requires it to be a CobolVar.
		CobolVar var = (CobolVar) h.get();
		// Every item with a redefines name is marked, even when the name did not resolve and the
		// item got its own memory.
		if (h.getRedefines() != null)
			var.setAsRedefines();
		// An item with its own dynamic data receives the capacity, the upper limit and the
		// initialized flag; otherwise an item inside a dynamic one is only flagged, so the two
		// settings never both apply to one variable.
		if (dyn != null) {
			var.setDynamic((CobolVar)dyn.capacity, dyn.upperLimit,
					dyn.initialized);
		} else if (h.isInDynamic()) {
			var.setInDynamic();
		}
		// Numeric items take the depending-on variable through NumericVar, and all others are cast
		// to PicX. A non-numeric item with a depending-on must therefore be a PicX, or the cast
		// throws ClassCastException.
		if (occ != null && occ.depOn != null) {
			if (var instanceof NumericVar)
				((NumericVar)var).setDepending((CobolVar)occ.depOn);
			else
				((PicX)var).setDepending((CobolVar)occ.depOn);
		}
		// XML settings are applied only once the identifier has resolved. The count and namespace
		// are passed as found and may still be null.
		if (xml != null && xml.identifier != null) {
			var.setIdentifier((CobolVar)xml.identifier, false);
			var.setCount((CobolVar)xml.count);
			var.setNamespace((CobolVar)xml.namespace, false);
			var.setAttribute(xml.attribute);
			var.setRaw(xml.raw);
			var.setBase64Binary(xml.b64Binary);
			var.setNullable(xml.nullable);
			var.setBoolean(xml.bool);
			var.setHexBinary(xml.hexBinary);
			var.setCDATA(xml.cdata);
		}

		// The recursion reaches grandchildren too, so a single call on a top-level item covers its
		// whole subtree.
		if (h.childrenElements() != null) {
			Enumeration e = h.childrenElements();
			while (e.hasMoreElements())
				addAttributes((CobolVarHelper) e.nextElement());
		}
	}
}
