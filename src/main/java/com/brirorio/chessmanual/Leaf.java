/*
 * Holds one game-record property: a type name such as B, AB or LB and its bracketed values.
 * contents keeps every value in order, while content keeps a single one: the first from the
 * constructors, the latest from setContent, the last from setContentsList. print and toLeafString
 * write TYPE[v1][v2], and the static factories build move and label leaves from client input.
 */
package com.brirorio.chessmanual;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class Leaf {

    String type;

    String content;

    List<String> contents = new ArrayList<String>();

    public Leaf() {
    }

    public Leaf(String type, String content) {
        this();
        this.type = type;
        this.content = content;
        this.contents.add(content);
    }

    /**
     * Uses the given list itself, not a copy; an empty list makes get(0) throw.
     */
    public Leaf(String type, List<String> contents) {
        this();
        this.type = type;
        this.content = contents.get(0);
        this.contents = contents;
    }

    /**
     * With no values, content stays null and contents stays empty, which is how new Leaf("LB")
     * starts before setContent fills it.
     */
    public Leaf(String type, String ...contents) {
        this();
        this.type = type;
        if(contents.length>0){
            List<String> list = new ArrayList<String>();
            for(String c:contents){
                list.add(c);
            }
            this.content = list.get(0);
            this.contents = list;
        }
    }

    public void setType(String type){
        this.type = type;
    }

    /**
     * Both replaces the single value and appends it, so repeated calls grow the list.
     */
    public void setContent(String content){
        this.content = content;
        this.contents.add(content);
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    /**
     * Case-insensitive; a leaf whose type was never set throws NullPointerException here.
     */
    public boolean isType(String type) {
        return this.type.equalsIgnoreCase(type);
    }

    public List<String> getContentsList() {
        return contents;
    }
    
    public void setContentsList(List<String> contents) {
        this.contents = contents;
        if(contents.size()>0){
            this.content = contents.get(contents.size()-1);
        }
    }

    /**
     * Joins the values with no brackets or separators.
     */
    public String getContents() {
        String ctns = "";
        for (String ctn : contents) {
            ctns += ctn;
        }
        return ctns;
    }

    public boolean hasMultiContent() {
        if (contents.size() > 1) {
            return true;
        } else {
            return false;
        }
    }

    public void addContent(String content) {
        this.contents.add(content);
    }

    public int subContentNumber() {
        return contents.size();
    }

    public String getContent(int i) {
        return contents.get(i);
    }

    public void print(PrintStream out) {
        out.print(this.type);
        for (String s : contents) {
            out.print('[' + s + ']');
        }
    }

    public String toLeafString() {
        StringBuilder sb = new StringBuilder();
        //普通叶子
        sb.append(this.type);
        for (String s : contents) {
            sb.append('[' + s + ']');
        }
        return sb.toString();
    }

    /**
     * Converts a move to SGF letters. The row number counts from zero, as the client sends it, so
     * "D4" gives "de".
     */
    public static Leaf createStepLeaf(int color, String move) {
        // Black gives B, any other color gives W. Empty text or pass gives an empty value. Column
        // letters after i move down one, so k becomes j; a number that does not parse throws
        // NumberFormatException. A pair below aa or at or above zz in string order becomes empty.
        String type = color == Gostep.BLACK ? "B" : "W";

        if (move.isEmpty() || move.equalsIgnoreCase("pass")) {
            return new Leaf(type, "");
        }
        char char1 = move.toLowerCase().charAt(0);
        if (char1 > 'i') {
            char1--;
        }
        String letter1 = String.valueOf(char1);
        int shuzi = Integer.parseInt(move.substring(1));
        String letter2 = String.valueOf((char) ('a' + shuzi));
        String mv = letter1 + letter2;
        if (mv.compareTo("aa") < 0 || mv.compareTo("zz") >= 0) {
            mv = "";
        }
        return new Leaf(type, mv);
    }

    public static Leaf createLBLeaf(String ...lb) {
        return new Leaf("LB", lb);
    }

}
