/*
 * Holds one sequence of Steps, the nodes inside one pair of parentheses of a game record, where
 * each Step may own further Prograss branches. addStep links each added step back through its
 * parent field and can first check the move against the stones rebuilt by Gostep.fromPrograss. The
 * print methods write the sequence as parenthesised, semicolon-separated text, either flat,
 * indented by nesting level and filtered, or expanded into one output line per full path. Static
 * factories build a sequence from record text via ChessmanualParser, from a match bean and JSON
 * moves, from start-of-game details, or from a stored match.
 */
package com.brirorio.chessmanual;

import com.brirorio.chessmanual.parser.ChessmanualParser;
import com.brirorio.chessmanual.parser.ParseException;
import com.brirorio.chessmanual.playing.Playing;
import com.brirorio.database.Database;
import com.brirorio.match.MatchBean;
import com.brirorio.match.MatchDAO;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

public class Prograss {

    List<Step> steplist = new ArrayList<Step>();

    public Prograss() {
    }

    /**
     * @return the steplist
     */
    public List<Step> getStepList() {
        return steplist;
    }

    public Playing.MoveMessage addStep(Step step) {
        return addStep(step, false);
    }

    /**
     * The stone list is rebuilt before the step is added, so the check sees only earlier moves,
     * first branches included. With checking on, a step without a move is always added, and a move
     * is added only if Playing.canMoveto allows it; the message is returned either way so callers
     * can tell when a move was refused. Without checking, every step is added.
     */
    public Playing.MoveMessage addStep(Step step, boolean legal_judge) {
        List<Gostep> list = Gostep.fromPrograss(this);
        Gostep gostep = step.getGoStep();
        if (legal_judge) {
            if (gostep == null) {
                steplist.add(step);
                step.parent = this;
                return new Playing.MoveMessage(true, "棋局信息步");
            }
            Playing.MoveMessage msg = Playing.canMoveto(list, gostep.X, gostep.Y, gostep.C);
            if (msg.isCan()) {
                steplist.add(step);
                step.parent = this;
            }
            return msg;
        } else {
            steplist.add(step);
            step.parent = this;
            return new Playing.MoveMessage(true, "不判断合法性");
        }
    }

    public Step getLastStep() {
        if (steplist.size() == 0) {
            return null;
        }
        return steplist.get(steplist.size() - 1);
    }

    public void removeLastStep() {
        if (steplist.size() == 0) {
            return;
        }
        steplist.remove(steplist.size() - 1);
    }

    /**
     * Appends the steps as given, without setting parent or checking moves.
     */
    public void addStepList(List<Step> list) {
        for (Step step : list) {
            steplist.add(step);
        }
    }

    public int size() {
        return steplist.size();
    }

    public Step getStep(int i) {
        return steplist.get(i);
    }

    public void print(PrintStream out) {
        out.print("(");
        for (Step stp : steplist) {
            out.print(";");
            stp.print(out);
        }
        out.print(")");
    }

    public void print(PrintStream out, PrintFilter filter) {
        this.print(out, filter, 0);
    }

    /**
     * Nested sequences start on a new line; level tabs indent the brackets and level+1 tabs indent
     * the steps, so level 1 gives CRLF, tab, (, CRLF, two tabs, the steps, CRLF, tab, ).
     */
    public void print(PrintStream out, PrintFilter filter, int level) {
        if (level > 0) {
            out.print("\r\n");
        }

        for (int i = 0; i < level; i++) {
            out.print('\t');
        }
        out.print("(");

        out.print("\r\n");
        for (int i = 0; i <= level; i++) {
            out.print('\t');
        }
        for (Step stp : steplist) {
            out.print(";");
            stp.print(out, filter, level);
        }

        out.print("\r\n");
        for (int i = 0; i < level; i++) {
            out.print('\t');
        }
        out.print(")");
    }

    /**
     * result is the path text so far; each step receives it extended by the steps already written
     * here, and the text it returns is added after a semicolon. The whole path is printed as one
     * line only when no step here has a sub-progress, so lines come out only from sequences
     * without branches.
     */
    public void printAsMultiPrograss(PrintStream out, String result, PrintFilter filter) {
        boolean hasSubPrograss = false;
        String innerResult = "";

        for (Step stp : steplist) {
            innerResult += ";";
            innerResult += stp.printAsMultiStep(out, result + innerResult, filter);
            if (stp.getPrograssNumber() > 0) {
                hasSubPrograss = true;
            }
        }

        if (!hasSubPrograss) {
            out.println(result + innerResult);
        }
    }

    public int getNumber(String type) {
        int number = 0;
        for (Step stp : steplist) {
            number += stp.getMainNumber(type);
        }
        return number;
    }

    /**
     * Counts of B plus W, each summed over the steps by Step.getMainNumber.
     */
    public int getStepNumber(){
        return this.getNumber("B")+this.getNumber("W");
    }

    /**
     * Fingerprint of the flattened stone list, so two records with the same stones in the same
     * order give the same string.
     */
    public String getMD5String() throws NoSuchAlgorithmException{
        return Gostep.makeManualMD5String(Gostep.fromPrograss(this));
    }

    /**
     * The match bean becomes the first step and the JSON moves follow, all added without checks.
     */
    public static Prograss fromMatchJSON(MatchBean mb, JSONArray jsonArray) {
        Step step = Step.fromMatchBean(mb);
        List<Step> list = Step.fromJSONArray(jsonArray);
        Prograss prs = new Prograss();
        prs.addStep(step);
        prs.addStepList(list);
        return prs;
    }

    public static Prograss fromString(String chessmanual) throws ParseException {
        ChessmanualParser parser = new ChessmanualParser(chessmanual);
        return parser.start_parser();
    }

    public static Prograss createStartPrograss(int bsize, String tie, String matchname, String bname, String bdan, String wname, String wdan) {
        Step step = Step.createStartStep(bsize, tie, matchname, bname, bdan, wname, wdan);
        Prograss prograss = new Prograss();
        prograss.addStep(step);
        return prograss;
    }

    /**
     * Uses the flat print, decoded with the platform default charset.
     */
    public String toString() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(baos);
        this.print(out);
        out.flush();
        return baos.toString();
    }

    /**
     * Sets a property on the first step only; an empty sequence is left unchanged.
     */
    public void setLeaf(String type, String content) {
        if (steplist.size() > 0) {
            Step step = this.steplist.get(0);
            step.setLeaf(type, content);
        }
    }


    public static final int SGF = 1;
    public static final int STEP = 2;
        
    /**
     * Returns null when no record text is stored for the id; parse errors propagate.
     */
    public static Prograss getPrograssFromMatch(int id) throws ParseException{
        String chess = MatchDAO.getChessManualString(id);
        if(chess==null){
            return null;
        }
        return Prograss.fromString(chess);
    }
    
    public static void main(String argv[]) throws ParseException{
        // Turns on direct database connection before the lookup, then prints how many stones the
        // stored record flattens to.
        Database.DirectConnect = true;
        Prograss prs=Prograss.getPrograssFromMatch(61317);
        ArrayList<Gostep> list=Gostep.fromPrograss(prs);        
        System.out.println("Step:"+list.size());
    }
    
}
