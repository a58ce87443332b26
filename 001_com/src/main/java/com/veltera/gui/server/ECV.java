/*
 * Adapts either a fixed ICobolVar or an Evaluator to CobValue. ieval() returns the evaluator's
 * result when an evaluator was given and the stored variable otherwise. Every conversion and query
 * goes through ieval(), so an evaluator-backed instance is evaluated again on each call. eval()
 * always returns the stored variable cast to CobolVar, whether or not there is an evaluator.
 */
package com.veltera.gui.server;

import com.veltera.rts.CobValue;
import com.veltera.rts.ICobolVar;
import com.veltera.types.CobolVar;

/**
 * CobValue backed either by a fixed variable or by an Evaluator
 */
public class ECV implements CobValue {

    private ICobolVar value;

    private Evaluator evaluator;

    /**
     * Leaves both sources null; intCopy fills in the value afterward.
     */
    public ECV() {
    }

    public ECV(Evaluator evaluator) {
        this.evaluator = evaluator;
    }

    public ECV(ICobolVar value) {
        this.value = value;
    }

    public CobolVar eval() {
        return (CobolVar) value;
    }

    public ICobolVar ieval() {
        return (evaluator != null) ? evaluator.eval() : eval();
    }

    public String toString() {
        return ieval().toString();
    }

    public boolean toboolean() {
        return ieval().toboolean();
    }

    public short toshort() {
        return ieval().toshort();
    }

    public byte tobyte() {
        return ieval().tobyte();
    }

    public int toint() {
        return ieval().toint();
    }

    public char tochar() {
        return ieval().tochar();
    }

    public long tolong() {
        return ieval().tolong();
    }

    public float tofloat() {
        return ieval().tofloat();
    }

    public double todouble() {
        return ieval().todouble();
    }

    public boolean isFinal() {
        return ieval().isFinal();
    }

    public boolean isDecimalPointComma() {
        return ieval().isDecimalPointComma();
    }

    /**
     * Snapshot: the copy holds intICopy of the current value and no evaluator, so later
     * evaluations do not change it.
     */
    public ECV intCopy() {
        ECV ecv = new ECV();
        ecv.value = ieval().intICopy();
        return ecv;
    }

    public void moveToTable(String source, int[] strOffset, int[] srcLen, int slen) {
        ieval().moveToTable(source, strOffset, srcLen, slen);
    }

    public boolean isJustified() {
        return ieval().isJustified();
    }

}
