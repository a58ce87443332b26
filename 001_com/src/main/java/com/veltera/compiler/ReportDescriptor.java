/*
 * Parses one report description entry of the REPORT SECTION and produces the Java declarations and
 * setup code for its ReportWriter. The constructor reads the report name and builds a level-01
 * group named after the report that holds LINE-COUNTER, PAGE-COUNTER and PRINT-SWITCH. It then
 * parses the GLOBAL, PAGE, LINE and CONTROL clauses up to the period, followed by every level-01
 * report group after it. check must run after parsing: it resolves controls and groups, binds the
 * report to its file descriptor and validates the page regions. getCode writes field declarations
 * to its result and initialisation statements to the buffer it is passed.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.IReportDescriptor;

import java.util.List;
import java.util.Vector;

/**
 * REPORT DESCRIPTION:
 */
public class ReportDescriptor implements CobolToken, ErrorsNumbers, IReportDescriptor {
    private Pcc pc;
    private TokenManager tm;
    private Errors error;
    final Token reportName;
    final VariableName reportVar;
    final ReportSection repoSec;
    final VariableDeclaration vParent;
    final VariableDeclaration lineCnt;
    final VariableDeclaration pageCnt;
    final VariableDeclaration printSw;
    FileDescriptor fd;
    private boolean isGlobal;
    private boolean isControlsFinal;
    /**
     * Holds the control data names as VariableName objects, in declaration order. FINAL is not
     * stored in this list; it is recorded only by isControlsFinal.
     */
    private Vector controls = new Vector();
    final public int pageLimit;
    /**
     * A value of zero in lineLimit, heading, firstDetail or lastDetail means the clause was not
     * given. maxLen only grows, through setLen.
     */
    private int lineLimit, maxLen, heading, firstDetail, lastDetail;
    final int footing;
    private Vector<ReportGroup> reportGroups = new Vector<ReportGroup>();

    //-------------------------------------------------------------------------
    public ReportDescriptor(ReportSection rs,Token curt,Pcc pc,TokenManager tm,Errors error)
    throws GeneralErrorException, EndOfProgramException {
        this.repoSec = rs;
        this.pc = pc;
        this.error = error;
        this.tm = tm;
        // The report name must be an identifier (ERR_17). It is pushed back so reportVar is parsed
        // from the same token.
        Token t = this.tm.getToken();
        if (t.getToknum() != TOK_NAMEID) {
            throw new GeneralErrorException(ERR_17, ERROR, t,
                    t.getWord(), this.error);
        }
        reportName = t;
        this.tm.ungetToken();
        reportVar = VariableName.get(this.tm, this.error);
        // The three counters below are built from tokens made here, with position 0,0 in the
        // current file. Each becomes a level-2 child of this group and is registered with pc, so
        // program code can refer to it.
        vParent = VariableDeclaration.getGroup01(this.pc, this.tm, reportName);
        vParent.setUsed();
        t = new Token(TOK_NAMEID, "LINE-COUNTER", 0, 0,
                this.tm.getFileName());
        lineCnt = VariableDeclaration.getPicDefaultNum(this.pc, this.tm, t, false);
        lineCnt.setUsed();
        lineCnt.level = 2;
        lineCnt.parent = vParent;
        vParent.addChild(lineCnt);
        this.pc.loadVariable(lineCnt);
        t = new Token(TOK_NAMEID, "PAGE-COUNTER", 0, 0,
                this.tm.getFileName());
        pageCnt = VariableDeclaration.getPicDefaultNum(this.pc, this.tm, t, false);
        pageCnt.setUsed();
        pageCnt.level = 2;
        pageCnt.parent = vParent;
        vParent.addChild(pageCnt);
        this.pc.loadVariable(pageCnt);
        t = new Token(TOK_NAMEID, "PRINT-SWITCH", 0, 0,
                this.tm.getFileName());
        printSw = VariableDeclaration.getPicDefaultNum(this.pc, this.tm, t, false);
        printSw.setUsed();
        printSw.level = 2;
        printSw.parent = vParent;
        vParent.addChild(printSw);
        this.pc.loadVariable(printSw);
        // These values go into locals because pageLimit and footing are final and can be assigned
        // only once, after the loop ends.
        int limit = 0, footing = 0;
        LOOP:
        while (true) {
            t = this.tm.getToken();
            switch (t.getToknum()) {
            case TOK_DOT:
                break LOOP;

            // Only the clauses listed here may appear before the period; any other token ends
            // parsing with an error.
            default:
                throw new UnexpectedTokenException(t, error);

            case TOK_GLOBAL:
                isGlobal = true;
                break;

            case TOK_PAGE:
                t = tm.getToken();
                if (t.getToknum() == TOK_LIMIT || t.getToknum() == TOK_LIMITS)
                    t = tm.getToken();
                if (t.getToknum() == TOK_IS || t.getToknum() == TOK_ARE)
                    t = tm.getToken();
                // Any integer literal is accepted, but it must be greater than zero (ERR_30). For
                // example, PAGE LIMIT IS 60 LINES sets limit to 60.
                if (!Token.isIntLit(t))
                    throw new GeneralErrorException(ERR_22, ERROR, t,
                            t.getWord(), error);
                limit = t.longValue();
                if (limit <= 0)
                    throw new GeneralErrorException(ERR_30, ERROR, t,
                            t.getWord(), error);
                // A LINE or LINES word after the number is swallowed. Any other token is pushed
                // back and read again by the sub-loop.
                t = tm.getToken();
                if (t.getToknum() != TOK_LINE && t.getToknum() != TOK_LINES)
                    tm.ungetToken();
                // Reads the page sub-clauses in any order and any number of times; a repeated
                // clause overwrites the earlier value. The loop stops at the first token that
                // starts no sub-clause.
                LOOP1:
                while (true) {
                    switch ((t = tm.getToken()).getToknum()) {
                    case TOK_DOT:
                        // The period is pushed back so the outer loop sees it and ends the entry.
                        tm.ungetToken();
                        break LOOP1;

                    case TOK_FIRST:
                        t = tm.getToken();
                        if (t.getToknum() != TOK_DETAIL)
                            throw new ExpectedFoundException(t, error, "DETAIL");
                        if ((t = tm.getToken()).getToknum() == TOK_IS)
                            t = tm.getToken();
                        if (!Token.isIntLit(t))
                            throw new GeneralErrorException(ERR_22, ERROR,
                                    t, t.getWord(), error);
                        // FIRST DETAIL, LAST DETAIL and FOOTING are not range-checked here; check
                        // orders them against each other and the page limit.
                        firstDetail = t.longValue();
                        break;

                    case TOK_FOOTING:
                        if ((t = tm.getToken()).getToknum() == TOK_IS)
                            t = tm.getToken();
                        if (!Token.isIntLit(t))
                            throw new GeneralErrorException(ERR_22, ERROR,
                                    t, t.getWord(), error);
                        footing = t.longValue();
                        break;

                    case TOK_HEADING:
                        if ((t = tm.getToken()).getToknum() == TOK_IS)
                            t = tm.getToken();
                        if (!Token.isIntLit(t))
                            throw new GeneralErrorException(ERR_22, ERROR,
                                    t, t.getWord(), error);
                        heading = t.longValue();
                        // HEADING must be at least 1, because zero is reserved to mean the clause
                        // is absent.
                        if (heading < 1)
                            throw new GeneralErrorException(ERR_30, ERROR, t,
                                    t.getWord(), error);
                        break;

                    case TOK_LAST:
                        t = tm.getToken();
                        if (t.getToknum() != TOK_DETAIL)
                            throw new ExpectedFoundException(t, error, "DETAIL");
                        if ((t = tm.getToken()).getToknum() == TOK_IS)
                            t = tm.getToken();
                        if (!Token.isIntLit(t))
                            throw new GeneralErrorException(ERR_22, ERROR,
                                    t, t.getWord(), error);
                        lastDetail = t.longValue();
                        break;

                    case TOK_LINE:
                        lineLimit();
                        break;

                    default:
                        tm.ungetToken();
                        break LOOP1;
                    }
                }
                break;

            case TOK_CONTROL:
            case TOK_CONTROLS:
                Token ctl = t;
                if ((t = tm.getToken()).getToknum() == TOK_ARE
                        || t.getToknum() == TOK_IS)
                    t = tm.getToken();
                if (t.getToknum() == TOK_FINAL)
                    isControlsFinal = true;
                else
                    tm.ungetToken();
                VariableName v;
                // Collects names until VariableName.get returns null, which ends the list at the
                // first token that is not a name.
                while ((v = VariableName.get(tm, error)) != null) {
                    controls.add(v);
                }
                // CONTROL with neither FINAL nor any names is rejected.
                if (!isControlsFinal && controls.size() == 0) {
                    throw new GeneralErrorException(ERR_29, ERROR,
                            ctl, ctl.getWord(), error);
                }
                break;

            case TOK_LINE:
                lineLimit();
                break;

            case TOK_IS:
                break;
            }
        }
        pageLimit = limit;
        this.footing = footing;
        ReportGroup r;
        // Parses a report group for each following level-01 entry, that is, each integer literal
        // equal to 1. The first token that does not start a group is pushed back for the caller.
        while (true) {
            t = tm.getToken();
            if (t.getToknum() != TOK_INT_LITERAL || t.longValue() != 1)
                break;
            r = new ReportGroup(this, t, this.pc, this.tm, this.error);
            reportGroups.add(r);
        }
        tm.ungetToken();
    }
    //-------------------------------------------------------------------------
    void lineLimit() throws EndOfProgramException, GeneralErrorException {
        Token t = tm.getToken();
        if (t.getToknum() == TOK_LIMIT || t.getToknum() == TOK_LIMITS)
            t = tm.getToken();
        if (t.getToknum() == TOK_IS || t.getToknum() == TOK_ARE)
            t = tm.getToken();
        if (!Token.isIntLit(t))
            throw new GeneralErrorException(ERR_22, ERROR, t,
                    t.getWord(), error);
        lineLimit = t.longValue();
        if (lineLimit <= 0)
            throw new GeneralErrorException(ERR_30, ERROR, t,
                    t.getWord(), error);
    }
    //-------------------------------------------------------------------------
    ReportGroup getDetail(Token t) throws GeneralErrorException {
        // Returns null when no group has this name. It raises ERR_182 when a group has the name
        // but its type is not 4.
        ReportGroup rg = getReportGroup(t);
        if (rg != null) {
            if (rg.type == 4)
                return rg;
            throw new GeneralErrorException(ERR_182, ERROR, t, t.getWord(),
                    error);
        }
        return null;
    }
    //-------------------------------------------------------------------------
    ReportGroup getReportGroup(Token t) {
        String s = t.getWord();
        ReportGroup rg;
        // The search runs from the last group to the first, so with duplicate names the most
        // recently declared group wins. Groups without a name are skipped.
        for (int i = reportGroups.size() - 1; i >= 0; i--) {
            rg = reportGroups.elementAt(i);
            if (rg.getName() != null
                    && s.equals(rg.getName().getWord()))
                return rg;
        }
        return null;
    }
    //-------------------------------------------------------------------------
    public void check() throws GeneralErrorException {
        // Control names are resolved only here, after the whole report is parsed, and each one is
        // marked used.
        for (int i = controls.size() - 1; i >= 0; i--) {
            VariableName v = (VariableName) controls.elementAt(i);
            v.check(pc);
            v.getVarDecl().setUsed();
        }
        for (int i = reportGroups.size() - 1; i >= 0; i--)
            reportGroups.elementAt(i).check();
        // The report must be named in some file's REPORT clause (ERR_51). That file then gets the
        // report record, sized by the widest line recorded through setLen so far.
        fd = pc.getFdByReport(reportName.getWord());
        if (fd == null)
            throw new GeneralErrorException(ERR_51, ERROR, reportName,
                    reportName.getWord(), error);
        fd.defineReportVar(reportName, maxLen);
        // When a clause is missing, each boundary takes the value of the next lower region, and
        // the boundaries must not decrease from heading to limit. For example, PAGE 60, HEADING 1,
        // FIRST DETAIL 5 and FOOTING 55 with no LAST DETAIL give fe=55, le=55, fd=5 and he=1,
        // which pass. FOOTING 70 would fail with ERR_30.
        if (pageLimit > 0) {
            int limit = pageLimit;
            int fe = footing > 0 ? footing : limit;
            int le = lastDetail > 0 ? lastDetail : fe;
            int fd = firstDetail > 0 ? firstDetail : le;
            int he = heading > 0 ? heading : fd;
            if (fe > limit) {
                throw new GeneralErrorException(ERR_30, ERROR, reportName,
                        "FOOTING " + fe, error);
            }
            if (le > fe) {
                throw new GeneralErrorException(ERR_30, ERROR, reportName,
                        "LAST DETAIL " + le, error);
            }
            if (fd > le) {
                throw new GeneralErrorException(ERR_30, ERROR, reportName,
                        "FIRST DETAIL " + fd, error);
            }
            if (he > fd) {
                throw new GeneralErrorException(ERR_30, ERROR, reportName,
                        "HEADING " + he, error);
            }
        }
    }
    //-------------------------------------------------------------------------
    public String getName() {
        // The generated ReportWriter field name is the report's code name with the prefix rw$
        // and '_' for '-', as ReportGroup names its groups.
        return "rw$" + reportName.getCode().replace('-', '_');
    }
    //-------------------------------------------------------------------------
    public Token getTokenName() {
        return reportName;
    }
    //-------------------------------------------------------------------------
    public String getCode(StringBuffer sbi) {
        StringBuffer sb = new StringBuffer();
        sb.append("/* isGlobal = " + isGlobal + " */"+eol);
        sb.append(tm.getCommentCode(reportName, "   "));
        sb.append("   ReportWriter ");
        sb.append(getName());
        sb.append(";");
        sb.append(eol);
        // Removes the link from each counter to vParent before generating code for it, so each
        // counter is generated with no parent.
        lineCnt.parent = null;
        sb.append(lineCnt.getCode(sbi));
        pageCnt.parent = null;
        sb.append(pageCnt.getCode(sbi));
        printSw.parent = null;
        sb.append(printSw.getCode(sbi));
        sbi.append(getName());
        sbi.append("=new ReportWriter (");
        // The line width is lineLimit only when it is set and smaller than the widest line. For
        // example, with maxLen 132, LINE LIMIT 80 gives 80, while LINE LIMIT 200 or no limit gives
        // 132.
        sbi.append(lineLimit > 0 && lineLimit < maxLen ? lineLimit : maxLen);
        sbi.append(");");
        sbi.append(eol);
        // Builds a single chained call statement. Controls are registered in declaration order
        // after FINAL, and each page setting is emitted only when it was given.
        if (pageLimit > 0 || controls.size() > 0 || isControlsFinal) {
            sbi.append(getName());
            // FINAL is the control at index 0: a literal, which never breaks
            if (isControlsFinal)
                sbi.append(".setFinalControl(Factory.getStrLiteral(\"\"))");
            for (int i = 0; i < controls.size(); i++) {
                sbi.append(".setControl(");
                sbi.append(((VariableName)controls.elementAt(i)).getCode());
                sbi.append(")");
            }
            if (pageLimit > 0) {
                sbi.append(".setPage(");
                sbi.append(pageLimit);
                sbi.append(")");
                if (heading > 0) {
                    sbi.append(".setHeading(");
                    sbi.append(heading);
                    sbi.append(")");
                }
                if (firstDetail > 0) {
                    sbi.append(".setFirstDetail(");
                    sbi.append(firstDetail);
                    sbi.append(")");
                }
                if (lastDetail > 0) {
                    sbi.append(".setLastDetail(");
                    sbi.append(lastDetail);
                    sbi.append(")");
                }
                if (footing > 0) {
                    sbi.append(".setFooting(");
                    sbi.append(footing);
                    sbi.append(")");
                }
            }
            sbi.append(";");
            sbi.append(eol);
        }
        ReportGroup rg;
        // Each group appends its own declarations to the result and its setup to sbi, after the
        // ReportWriter is created.
        for (int i = 0; i < reportGroups.size(); i++) {
            rg = reportGroups.elementAt(i);
            sb.append(rg.getCode(sbi));
        }
        return sb.toString();
    }
    //-------------------------------------------------------------------------
    void setLen(int len) {
        // Keeps the largest length passed in, so the final value is the widest line reported.
        // Smaller values leave it unchanged.
        if (len > maxLen)
            maxLen = len;
    }
    //-------------------------------------------------------------------------
    public int getLen() {
        return maxLen;
    }
    //-------------------------------------------------------------------------
    boolean isControl(VariableName v) {
        // Compares declarations by identity, so different qualified references to the same data
        // item count as the same control.
        VariableDeclaration vd = v.getVarDecl();
        for (int i = controls.size() - 1; i >= 0; i--) {
            if (((VariableName)controls.elementAt(i)).getVarDecl()==vd)
                return true;
        }
        return false;
    }
    //-------------------------------------------------------------------------
    public VariableDeclaration getLineCountVariable() {
        // Like the other counter getters, this detaches the counter from vParent before returning
        // it.
        lineCnt.parent = null;
        return lineCnt;
    }
    //-------------------------------------------------------------------------
    public VariableDeclaration getPageCountVariable() {
        pageCnt.parent = null;
        return pageCnt;
    }
    //-------------------------------------------------------------------------
    public VariableDeclaration getPrintSwitchVariable() {
        printSw.parent = null;
        return printSw;
    }
    //-------------------------------------------------------------------------
    public VariableDeclaration getVirtualParent() {
        return vParent;
    }
    //-------------------------------------------------------------------------
    public List<ReportGroup> getReportGroups() {
        return reportGroups;
    }
    //-------------------------------------------------------------------------
    public List getControls() {
        return controls;
    }
    //-------------------------------------------------------------------------
    public int getHeading() {
        return heading;
    }
    //-------------------------------------------------------------------------
    public int getFirstDetail() {
        return firstDetail;
    }
    //-------------------------------------------------------------------------
    public int getLastDetail() {
        return lastDetail;
    }
    //-------------------------------------------------------------------------
    public int getFooting() {
        return footing;
    }
    //-------------------------------------------------------------------------
    public FileDescriptor getFileDescriptor() {
        return fd;
    }
    //-------------------------------------------------------------------------
}
