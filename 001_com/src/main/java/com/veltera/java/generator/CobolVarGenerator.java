/*
 * Builds the runtime variable objects for a tree of CobolVarHelper descriptors, then wires in
 * their cross-references. generateVars() starts at the root helper. For a section, it gives each
 * top-level item its own buffer from Factory.getMem, or no buffer in linkage, or an overlay when
 * the item redefines another. For a non-section root, it wraps one buffer in a PicX and lays the
 * children over it. The two generateVars overloads share one switch on child.getType(): one builds
 * over a parent's variable, the other over a raw byte array. Only after every variable exists does
 * addAttributes walk the tree again, resolving names into depending, capacity, index and XML
 * settings on each variable.
 */
package com.veltera.java.generator;

import com.veltera.java.CobolVarHelper;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.Pic1;
import com.veltera.types.PicX;

import java.util.Enumeration;

/**
 * Concrete generator whose only state is the root helper held by the superclass. Each helper in
 * the tree receives its variable through setVariable during generation.
 */
public class CobolVarGenerator extends AbstractCobolVarGenerator {
	
	/**
	 * The helper given here becomes root: the tree that generateVars() builds and that
	 * addAttributes() resolves names against with root.get.
	 */
	public CobolVarGenerator(CobolVarHelper root) {
		super(root);
	}

    // creates the CobolVar type classes for the fields described in the section with this.root as root
    @Override
    public void generateVars() {
        // Entry point, and it must run before anything reads a helper's variable, because every
        // variable is set here. The external helper's get() runs before any lookup, and its return
        // value is not kept. That helper's getHelper is the fallback lookup for redefined names
        // below.
        root.getExternalHelper().get();
        // A section's top-level items are separate records, so each is handled on its own. A
        // non-section root is one record whose children all share its single buffer.
        if (root.isSection()) {
            // Read once outside the loop. In a linkage section, items that do not redefine another
            // get a null buffer instead of allocated memory.
            boolean linkage = root.isLinkage();
            CobolVarHelper child;
            for (Enumeration<?> en = root.childrenElements(); en.hasMoreElements(); ) {
                child = (CobolVarHelper) en.nextElement();
                // The offset is reset to 0 because each top-level item starts at the beginning of
                // its own buffer, or at the beginning of the variable it redefines.
                child.setOffset(0);
                CobolVarHelper parent = null;
                // The redefined name is looked up in the local tree first, then through the
                // external helper. If neither finds it, the item falls through to the linkage or
                // allocation branch and gets separate storage rather than an overlay. A found
                // parent must already hold its variable, because generateVars(parent, child) reads
                // it through parent.get(). So a redefining item needs its target to have been
                // generated earlier in this enumeration.
                if (child.getRedefines() != null && ((parent = root.getHelper(child.getRedefines())) != null || (parent = root.getExternalHelper().getHelper(child.getRedefines())) != null))
                    generateVars(parent, child);
                else if (linkage)
                    generateVars((byte[]) null, child, false);
                else {
                    // The buffer covers the whole table. For example, a 12-byte item with occurs 3
                    // gets 12 * 3 = 36 bytes; without an occurs clause it stays at 12.
                    int size = child.getSizeInBytes();
                    if (child.getOccurs() != null) {
                        size *= child.getOccurs().occurs;
                    }
                    // Each top-level item gets a distinct buffer, so items in a section never
                    // share storage unless one redefines another. external is false on this path.
                    generateVars(Factory.getMem(size), child, false);
                }
            }
            // Attributes are resolved in a second pass, not inside the loop above. addAttributes
            // looks up depending, capacity and XML items by name with root.get, and those names
            // may refer to any sibling, including ones that come later in the enumeration.
            for (Enumeration<?> en = root.childrenElements(); en.hasMoreElements(); )
                addAttributes((CobolVarHelper) en.nextElement());
        } else {
            CobolVarHelper parent = root;
            int size = parent.getSizeInBytes();
            // A non-section root gets one fresh buffer of its own size, wrapped in a PicX at
            // offset 0 with the root's dimensions, name, decimal-comma setting and justification.
            // Every child is then laid over this variable.
            root.setVariable(new PicX(Factory.getMem(size), 0, size, root.getSizeDimension(), root.getNumDimension(),
                    root.name, root.decimalPointIsComma, root.isJustified()));
            for (Enumeration<?> en = root.childrenElements(); en.hasMoreElements(); ) {
                // Reset on every pass, because the previous child may have switched parent to a
                // redefined item.
                parent = root;
                CobolVarHelper elem = (CobolVarHelper) en.nextElement();
                CobolVarHelper h = null;
                // Same two-step lookup as in the section branch. A child whose redefined name is
                // not found is placed under root like any other child.
                if (elem.getRedefines() != null && ((h = root.getHelper(elem.getRedefines())) != null || (h = root.getExternalHelper().getHelper(elem.getRedefines())) != null))
                    parent = h;
                // Every child, redefining or not, goes through the parent-variable overload, so no
                // child gets a buffer of its own on this path.
                generateVars(parent, elem);
            }
            // Unlike the section branch, the root itself gets attributes too, and addAttributes
            // recurses from it into all descendants.
            addAttributes(root);
        }
    }

    // creates the CobolVar type classes for each field described in the section below the given rootvar, parent < child
    void generateVars(CobolVarHelper parent, CobolVarHelper child) {
        // The child's offset is relative to the variable built for parent, which parent.get() must
        // already return. That variable is passed to every factory call instead of a byte array,
        // so the new variable shares the parent's storage. For example, a child with offset 4 and
        // size 6 under a 20-byte group covers bytes 4 to 9 of that group.
        int offset = child.getOffset(), size = child.getSizeInBytes(), dec = child.getDecimals();
        Enumeration<?> en;
        CobolVar var = null;
        // Each type code maps to one factory call. Any code outside 1 to 31 reaches the default
        // branch and throws.
        switch (child.getType()) {
            case 1: {
                // Case 1 is built with a null value argument and is the only case that descends.
                // It recurses with this child as parent, so its children are placed inside its
                // storage.
                var = Factory.getVarAlphanum((CobolVar) parent.get(), offset, size, false, null, child.getSizeDimension(),
                        child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified());
                child.setVariable(var);
                for (en = child.childrenElements(); en.hasMoreElements(); )
                    generateVars(child, (CobolVarHelper) en.nextElement());
                break;
            }
            case 2: {
                var = Factory.getVarAlphanum((CobolVar) parent.get(), offset, size, false, (CobolVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified());
                child.setVariable(var);
                break;
            }
            case 3: {
                var = Factory.getVarNational((CobolVar) parent.get(), offset, size, false, (CobolVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified());
                child.setVariable(var);
                break;
            }
            case 4: {
                // the low nibble of opts selects the storage variant
                switch (child.opts & 0x0F) {
                    // Low nibble values 1, 4, 7 and 10 share getVarDisplay1, and 2 and 3 share
                    // getVarDisplayMF. Values 8 and 9 each have their own factory. Any other
                    // value, namely 0, 5, 6 and 11 to 15, goes to getVarDisplayAcu.
                    case 1:
                    case 4:
                    case 7:
                    case 10: {
                        // These display factories are the only ones here that receive the child's
                        // sign-separate and sign-leading flags. The other numeric cases pass false
                        // for both.
                        var = Factory.getVarDisplay1((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                                child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(),
                                dec, child.isSigned(), child.isSignSeparate(), child.isSignLeading());
                        break;
                    }
                    case 2:
                    case 3: {
                        var = Factory.getVarDisplayMF((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                                child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(),
                                dec, child.isSigned(), child.isSignSeparate(), child.isSignLeading());
                        break;
                    }
                    case 8: {
                        var = Factory.getVarDisplayMBP((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                                child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(),
                                dec, child.isSigned(), child.isSignSeparate(), child.isSignLeading());
                        break;
                    }
                    case 9: {
                        var = Factory.getVarDisplayRea((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                                child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(),
                                dec, child.isSigned(), child.isSignSeparate(), child.isSignLeading());
                        break;
                    }
                    default: {
                        var = Factory.getVarDisplayAcu((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                                child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(),
                                dec, child.isSigned(), child.isSignSeparate(), child.isSignLeading());
                        break;
                    }
                }
                // setVariable comes after the inner switch, so whichever nibble branch ran, its
                // variable is stored on the child.
                child.setVariable(var);
                break;
            }
            case 5: {
                // Length, decimals and signedness come from the child, but the two trailing sign
                // flags are fixed at false.
                var = Factory.getVarShortBinary((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(),
                        dec, child.isSigned(), false, false);
                child.setVariable(var);
                break;
            }
            case 6: {
                // Low nibble values 1 to 4 and 7 to 10 use the NoAcu factory. Values 0, 5, 6 and
                // 11 to 15 use the Acu one.
                switch (child.opts & 0x0F) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                    case 8:
                    case 9:
                    case 10: {
                        var = Factory.getVarDecimalStorageNoAcu((CobolVar) parent.get(), offset, size, false,
                                (NumericVar) child.getValue(), child.getSizeDimension(), child.getNumDimension(), child.name,
                                child.decimalPointIsComma, child.getLength(), dec, child.isSigned(), false, false);
                        break;
                    }
                    default:
                        var = Factory.getVarDecimalStorageAcu((CobolVar) parent.get(), offset, size, false,
                                (NumericVar) child.getValue(), child.getSizeDimension(), child.getNumDimension(), child.name,
                                child.decimalPointIsComma, child.getLength(), dec, child.isSigned(), false, false);
                        break;
                }
                child.setVariable(var);
                break;
            }
            case 7: {
                // The NoAcu factory takes a trailing integer in place of the two sign flags: 1 for
                // nibble values 1 to 4, 8 and 9; 3 for 7; and 5 for 10. Values 0, 5, 6 and 11 to
                // 15 go to getVarPackedAcu instead.
                switch (child.opts & 0x0F) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 8:
                    case 9:
                        var = Factory.getVarPackedNoAcu((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue()
                                , child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                                child.getLength(), dec, child.isSigned(), 1);
                        break;
                    case 7:
                        var = Factory.getVarPackedNoAcu((CobolVar) parent.get(), offset, size, false,
                                (NumericVar) child.getValue(), child.getSizeDimension(), child.getNumDimension(), child.name,
                                child.decimalPointIsComma, child.getLength(), dec, child.isSigned(), 3);
                        break;
                    case 10:
                        var = Factory.getVarPackedNoAcu((CobolVar) parent.get(), offset, size, false,
                                (NumericVar) child.getValue(), child.getSizeDimension(), child.getNumDimension(), child.name,
                                child.decimalPointIsComma, child.getLength(), dec, child.isSigned(), 5);
                        break;
                    default:
                        var = Factory.getVarPackedAcu((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                                child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                                child.getLength(), dec, child.isSigned(), false, false);
                        break;
                }
                child.setVariable(var);
                break;
            }
            case 8: {
                // Bit 0x40 of opts, which lies outside the low nibble tested by the nested
                // switches, is passed as the final flag. Case 9 passes it the same way.
                var = Factory.getVarBinary((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(),
                        dec, child.isSigned(), false, false, (child.opts & 0x40) != 0);
                child.setVariable(var);
                break;
            }
            case 9: {
                var = Factory.getVarNativeBinary((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(),
                        dec, child.isSigned(), false, false, (child.opts & 0x40) != 0);
                child.setVariable(var);
                break;
            }
            case 10: {
                // Signed is passed as false regardless of child.isSigned().
                var = Factory.getVarPackedUnsignedAcu((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(),
                        dec, false, false, false);
                child.setVariable(var);
                break;
            }
            case 11: {
                var = Factory.getVarOrderedPacked((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(),
                        dec, child.isSigned(), false, false);
                child.setVariable(var);
                break;
            }
            case 12: {
                // Length and decimals are passed as 0, and signed as false, instead of being taken
                // from the child. Case 13 does the same.
                var = Factory.getVarCompN((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                        0, 0, false, false, false);
                child.setVariable(var);
                break;
            }
            case 13: {
                var = Factory.getVarCompX((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                        0, 0, false, false, false);
                child.setVariable(var);
                break;
            }
            case 14: {
                var = Factory.getVarAlphaEdit((CobolVar) parent.get(), offset, size, false, (CobolVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getPicture());
                child.setVariable(var);
                break;
            }
            case 15: {
                var = Factory.getVarNumEdit((CobolVar) parent.get(), offset, size, false, (CobolVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getPicture());
                child.setVariable(var);
                break;
            }
            case 16: {
                // Size is passed as 0 rather than the child's byte size. Cases 17 and 27 do the
                // same.
                var = Factory.getVarXAnyLength((CobolVar) parent.get(), offset, 0, false, (CobolVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified());
                child.setVariable(var);
                break;
            }
            case 17: {
                var = Factory.getVarNAnyLength((CobolVar) parent.get(), offset, 0, false, (CobolVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified());
                child.setVariable(var);
                break;
            }
            case 18:
                // The size argument is fixed at 4 here and at 8 in case 19, whatever
                // getSizeInBytes reports.
                var = Factory.getVarFloat((CobolVar) parent.get(), offset, 4, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                        0, 0, false, false, false);
                child.setVariable(var);
                break;
            case 19:
                var = Factory.getVarDouble((CobolVar) parent.get(), offset, 8, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 0, 0,
                        false, false, false);
                child.setVariable(var);
                break;
            case 20:
                // Cases 20 to 22 pass fixed length values of 5, 10 and 18, with 0 decimals and
                // signed true. Cases 23 to 25 reuse those three lengths with getVarCompN but take
                // signedness from the child.
                var = Factory.getVarShort((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                        5, 0, true, false, false);
                child.setVariable(var);
                break;
            case 21:
                var = Factory.getVarInt((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                        10, 0, true, false, false);
                child.setVariable(var);
                break;
            case 22:
                var = Factory.getVarLong((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                        18, 0, true, false, false);
                child.setVariable(var);
                break;
            case 23:
                var = Factory.getVarCompN((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                        5, 0, child.isSigned(), false, false);
                child.setVariable(var);
                break;
            case 24:
                var = Factory.getVarCompN((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                        10, 0, child.isSigned(), false, false);
                child.setVariable(var);
                break;
            case 25:
                var = Factory.getVarCompN((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                        18, 0, child.isSigned(), false, false);
                child.setVariable(var);
                break;
            case 26:
                var = Factory.getVarGAlphanum((CobolVar) parent.get(), offset, size, false, (CobolVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified());
                child.setVariable(var);
                break;
            case 27:
                var = Factory.getVarGAnyLength((CobolVar) parent.get(), offset, 0, false, (CobolVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified());
                child.setVariable(var);
                break;
            case 28:
            case 29:
                // Cases 28 and 29 build the same kind of variable, with length 10, 0 decimals and
                // signed false.
                var = Factory.getVarObject((CobolVar) parent.get(), offset, size, false, (NumericVar) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 10, 0, false, false, false);
                child.setVariable(var);
                break;
            case 30: {
                var = Factory.getVarBoolean((CobolVar) parent.get(), offset, size, false, (Pic1) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma);
                child.setVariable(var);
                break;
            }
            case 31: {
                // Only this case passes a bit offset and a bit length, both read from the child.
                var = Factory.getVarBooleanBit((CobolVar) parent.get(), offset, size, false, (Pic1) child.getValue(),
                        child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                        child.getBitOffset(), child.getBitLength());
                child.setVariable(var);
                break;
            }
            default:
                // An unknown type code aborts generation with a RuntimeException whose message
                // includes the code.
                throw new RuntimeException("Internal error: generateVars(" + child.getType() + ")");
        }
        if (var != null) {
            // child.getValue() is applied as the initial value after construction. This includes
            // case 1, whose factory call received null as its value.
            var.setInitialValue((CobolVar) child.getValue());
        }
    }

    /**
     * Resolves the named references stored on field and on all its descendants into variables,
     * then pushes them into field's variable. It must run after generateVars for the same tree,
     * because field.get() is cast to CobolVar and root.get looks items up by name.
     */
    void addAttributes(CobolVarHelper field) {
        CobolVarHelper.OccursDynamic cod = field.getDynamicData();
        if (cod != null) {
            // A dynamic table either already holds a capacity variable, whose name is copied back,
            // or holds only a capacity name. In the second case, a standalone helper with the
            // field's opts declares the name as pic9Comp4 with 9 and 0, and that helper's result
            // becomes the capacity.
            if (cod.capacity != null)
                cod.capacityName = cod.capacity.getName();
            else if (cod.capacityName != null) {
                CobolVarHelper cvh = new CobolVarHelper("", field.opts);
                cvh.pic9Comp4(cod.capacityName, 9, 0);
                cod.capacity = cvh.get(cod.capacityName);
            }
        }
        CobolVarHelper.Occurs od = field.getOccurs();
        if (od != null) {
            // Index names become variables only while od.indexed is still null, so a second call
            // keeps the existing ones. Each name gets its own standalone helper rather than being
            // looked up in root.
            if (od.indexed == null && od.indexedName != null) {
                od.indexed = new ICobolVar[od.indexedName.length];
                for (int i = 0; i < od.indexed.length; i++) {
                    CobolVarHelper cvh = new CobolVarHelper("", field.opts);
                    cvh.pic9Comp4(od.indexedName[i], 9, 0);
                    od.indexed[i] = cvh.get(od.indexedName[i]);
                }
            }
            // The depending item is looked up by name in root only if it is not already resolved.
            // If the lookup yields null, no depending item is set further down.
            if (od.depOnName != null && od.depOn == null)
                od.depOn = root.get(od.depOnName);
        }
        CobolVarHelper.XmlAttrs xd = field.getXmlAttributes();
        if (xd != null) {
            // Each XML reference is resolved from root by its name only when its variable is still
            // missing, so repeated calls do not replace earlier results.
            if (xd.identifierName != null && xd.identifier == null)
                xd.identifier = root.get(xd.identifierName);
            if (xd.namespaceName != null && xd.namespace == null)
                xd.namespace = root.get(xd.namespaceName);
            if (xd.countName != null && xd.count == null)
                xd.count = root.get(xd.countName);
        }

        // From here on, the resolved references are applied to the variable that generateVars
        // stored on field.
        CobolVar var = (CobolVar) field.get();
        if (field.getRedefines() != null)
            var.setAsRedefines();
        // A dynamic table gets its capacity variable, upper limit and initialized flag. Otherwise
        // an item inside a dynamic table is only flagged, so at most one of the two settings
        // applies.
        if (cod != null)
            var.setDynamic((CobolVar) cod.capacity, cod.upperLimit, cod.initialized);
        else if (field.isInDynamic())
            var.setInDynamic();
        if (od != null && od.depOn != null) {
            // Numeric variables take the depending item through NumericVar. Every other variable
            // is cast to PicX for the same call.
            if (var instanceof NumericVar)
                ((NumericVar) var).setDepending((CobolVar) od.depOn);
            else
                ((PicX) var).setDepending((CobolVar) od.depOn);
        }
        // XML settings are applied only when an identifier was resolved. Count and namespace are
        // passed along even if they are still null.
        if (xd != null && xd.identifier != null) {
            var.setIdentifier((CobolVar) xd.identifier, false);
            var.setCount((CobolVar) xd.count);
            var.setNamespace((CobolVar) xd.namespace, false);
            var.setAttribute(xd.attribute);
            var.setProcessingInstruction(xd.processingInstr);
            var.setRaw(xd.raw);
            var.setBase64Binary(xd.b64Binary);
            var.setNullable(xd.nullable);
            var.setBoolean(xd.bool);
            var.setHexBinary(xd.hexBinary);
            var.setCDATA(xd.cdata);
        }
        // The recursion reaches every descendant, so one call on a top-level item or on the root
        // covers its whole subtree.
        if (field.childrenElements() != null)
            for (Enumeration<?> en = field.childrenElements(); en.hasMoreElements(); )
                addAttributes((CobolVarHelper) en.nextElement());
    }

	/**
	 * Counterpart of generateVars(parent, child) for top-level items. It uses the same type
	 * switch, but every factory receives the buffer mem and the external flag instead of a parent
	 * variable. generateVars() passes null here for linkage items and a fresh buffer otherwise,
	 * always with external false.
	 */
	void generateVars(byte[] mem, CobolVarHelper child, boolean external) {
		int offset = child.getOffset(), size = child.getSizeInBytes(), dec = child.getDecimals();
		Enumeration<?> en;
		CobolVar var = null;
		switch(child.getType()) {
		case 1:
			// A group built on mem recurses through the parent-variable overload, so its children
			// address the group's variable rather than mem directly.
			child.setVariable(var = Factory.getVarAlphanum(mem, offset, size, external, null,
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified()));
			for(en = child.childrenElements(); en.hasMoreElements(); )
				generateVars(child, (CobolVarHelper)en.nextElement());
			break;
		case 2:
			child.setVariable(var = Factory.getVarAlphanum(mem, offset, size, external, (CobolVar)child.getValue(),
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified()));
			break;
		case 3:
			child.setVariable(var = Factory.getVarNational(mem, offset, size, external, (CobolVar)child.getValue(),
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified()));
			break;
		case 4: {
			// the low nibble of opts selects the storage variant
			switch(child.opts & 0x0F) {
			// Same nibble-to-factory mapping as in the parent-variable overload: 1, 4, 7 and 10
			// use Display1; 2 and 3 use MF; 8 and 9 have their own factories; everything else uses
			// Acu.
			case 1:
			case 4:
			case 7:
			case 10:
				child.setVariable(var = Factory.getVarDisplay1(mem, offset, size, external, (NumericVar)child.getValue(), 
						child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
						child.getLength(), dec, child.isSigned(), child.isSignSeparate(), child.isSignLeading()));
				break;
			case 2:
			case 3:
				child.setVariable(var = Factory.getVarDisplayMF(mem, offset, size, external, (NumericVar)child.getValue(),
						child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
						child.getLength(), dec, child.isSigned(), child.isSignSeparate(), child.isSignLeading()));
				break;
			case 8:
				child.setVariable(var = Factory.getVarDisplayMBP(mem, offset, size, external, (NumericVar)child.getValue(), 
						child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
						child.getLength(), dec, child.isSigned(), child.isSignSeparate(), child.isSignLeading()));
				break;
			case 9:
				child.setVariable(var = Factory.getVarDisplayRea(mem, offset, size, external, (NumericVar)child.getValue(), 
						child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
						child.getLength(), dec, child.isSigned(), child.isSignSeparate(), child.isSignLeading()));
				break;
			default:
				child.setVariable(var = Factory.getVarDisplayAcu(mem, offset, size, external, (NumericVar)child.getValue(), 
						child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
						child.getLength(), dec, child.isSigned(), child.isSignSeparate(), child.isSignLeading()));
				break;
			}
			break;
		}
		case 5:
			// As in the other overload, both trailing sign flags are false here.
			child.setVariable(var = Factory.getVarShortBinary(mem, offset, size, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(), 
					dec, child.isSigned(), false, false));
			break;
		case 6: {
			// Nibble values 1 to 4 and 7 to 10 use the NoAcu factory, and all other values use the
			// Acu one, matching the parent-variable overload.
			switch(child.opts & 0x0F) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
				child.setVariable(var = Factory.getVarDecimalStorageNoAcu(mem, offset, size, external, (NumericVar)child.getValue(), 
						child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
						child.getLength(), dec, child.isSigned(), false, false));
				break;
			default:
				child.setVariable(var = Factory.getVarDecimalStorageAcu(mem, offset, size, external, (NumericVar)child.getValue(), 
						child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
						child.getLength(), dec, child.isSigned(), false, false));
				break;
			}
			break;
		}
		case 7: {
			switch(child.opts & 0x0F) {
			// Same trailing integers as the other overload: 1 for 1 to 4, 8 and 9; 3 for 7; 5 for
			// 10. All remaining nibble values use getVarPackedAcu.
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 9:
				child.setVariable(var = Factory.getVarPackedNoAcu(mem, offset, size, external, (NumericVar)child.getValue(), 
						child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
						child.getLength(), dec, child.isSigned(), 1));
				break;
			case 7:
				child.setVariable(var = Factory.getVarPackedNoAcu(mem, offset, size, external, (NumericVar)child.getValue(), 
						child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
						child.getLength(), dec, child.isSigned(), 3));
				break;
			case 10:
				child.setVariable(var = Factory.getVarPackedNoAcu(mem, offset, size, external, (NumericVar)child.getValue(), 
						child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
						child.getLength(), dec, child.isSigned(), 5));
				break;
			default:
				child.setVariable(var = Factory.getVarPackedAcu(mem, offset, size, external, (NumericVar)child.getValue(), 
						child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
						child.getLength(), dec, child.isSigned(), false, false));
				break;
			}
			break;
		} 
		case 8:
			// Bit 0x40 of opts again supplies the final flag, as it does for case 9.
			child.setVariable(var = Factory.getVarBinary(mem, offset, size, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(), 
					dec, child.isSigned(), false, false, (child.opts & 0x40) != 0));
			break;
		case 9:
			child.setVariable(var = Factory.getVarNativeBinary(mem, offset, size, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getLength(), 
					dec, child.isSigned(), false, false, (child.opts & 0x40) != 0));
			break;
		case 10:
			// Signed is fixed at false, whatever the child reports.
			child.setVariable(var = Factory.getVarPackedUnsignedAcu(mem, offset, size, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
					child.getLength(), dec, false, false, false));
			break;
		case 11:
			child.setVariable(var = Factory.getVarOrderedPacked(mem, offset, size, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
					child.getLength(), dec, child.isSigned(), false, false));
			break;
		case 12:
			child.setVariable(var = Factory.getVarCompN(mem, offset, size, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
					0, 0, false, false, false));
			break;
		case 13:
			child.setVariable(var = Factory.getVarCompX(mem, offset, size, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
					0, 0, false, false, false));
			break;
		case 14:
			child.setVariable(var = Factory.getVarAlphaEdit(mem, offset, size, external, (CobolVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getPicture()));
			break;
		case 15:
			child.setVariable(var = Factory.getVarNumEdit(mem, offset, size, external, (CobolVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.getPicture()));
			break;
		case 16:
			// Size is passed as 0 for this case, for case 17 and for case 27, instead of
			// getSizeInBytes.
			child.setVariable(var = Factory.getVarXAnyLength(mem, offset, 0, external, (CobolVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified()));
			break;
		case 17:
			child.setVariable(var = Factory.getVarNAnyLength(mem, offset, 0, external, (CobolVar)child.getValue(),
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified()));
			break;
		case 18:
			// Fixed sizes of 4 bytes here and 8 bytes in case 19, independent of getSizeInBytes,
			// as in the other overload.
			child.setVariable(var = Factory.getVarFloat(mem, offset, 4, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
					0, 0, false, false, false));
			break;
		case 19:
			child.setVariable(var = Factory.getVarDouble(mem, offset, 8, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
					0, 0, false, false, false));
			break;
		case 20:
			// Same fixed lengths as the other overload: 5, 10 and 18 with signed true for cases 20
			// to 22, and the same lengths with the child's signedness for cases 23 to 25.
			child.setVariable(var = Factory.getVarShort(mem, offset, size, external, (NumericVar)child.getValue(),
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
					5, 0, true, false, false));
			break;
		case 21:
			child.setVariable(var = Factory.getVarInt(mem, offset, size, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
					10, 0, true, false, false));
			break;
		case 22:
			child.setVariable(var = Factory.getVarLong(mem, offset, size, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
					18, 0, true, false, false));
			break;
		case 23:
			child.setVariable(var = Factory.getVarCompN(mem, offset, size, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
					5, 0, child.isSigned(), false, false));
			break;
		case 24:
			child.setVariable(var = Factory.getVarCompN(mem, offset, size, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
					10, 0, child.isSigned(), false, false));
			break;
		case 25:
			child.setVariable(var = Factory.getVarCompN(mem, offset, size, external, (NumericVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 
					18, 0, child.isSigned(), false, false));
			break;
		case 26:
			child.setVariable(var = Factory.getVarGAlphanum(mem, offset, size, external, (CobolVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified()));
			break;
		case 27:
			child.setVariable(var = Factory.getVarGAnyLength(mem, offset, 0, external, (CobolVar)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, child.isJustified()));
			break;
		case 28:
		case 29:
			child.setVariable(var = Factory.getVarObject(mem, offset, size, external, (NumericVar)child.getValue(),
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma, 10, 0, false, false, false));
			break;
		case 30:
			child.setVariable(var = Factory.getVarBoolean(mem, offset, size, external, (Pic1)child.getValue(), 
					child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma));
			break;
        case 31: {
            child.setVariable(var = Factory.getVarBooleanBit(mem, offset, size, external, (Pic1) child.getValue(),
                    child.getSizeDimension(), child.getNumDimension(), child.name, child.decimalPointIsComma,
                    child.getBitOffset(), child.getBitLength()));
            break;
        }
        default:
            // Unknown type codes throw here too, so both overloads accept exactly the same codes,
            // 1 to 31.
            throw new RuntimeException("Internal error: generateVars(" + child.getType() + ")");
        }
        if (var != null) {
            // The child's value is set as the initial value after construction, including for case
            // 1, whose factory call received null.
            var.setInitialValue((CobolVar) child.getValue());
        }
    }

}
