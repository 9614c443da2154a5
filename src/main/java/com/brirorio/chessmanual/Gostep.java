/*
 * Represents one stone on a go board as a color code plus zero-based column X and row Y, together
 * with a comment, a list of board labels and a reset-number flag. Stones are built from numeric
 * coordinates, from letter or letter-and-number text, or in bulk from a Prograss tree by
 * fromPrograss. fromPrograss reads the setup stones of the first step as fixed, then the moves of
 * each step, descending only into the first sub-progress of a step. A negative color code marks a
 * fixed stone; getC strips that sign, so compare, the equals family and toStartingStep treat fixed
 * and played stones of one color alike. Stone lists can be turned into compact pair strings and an
 * MD5 fingerprint, and labels are mirrored or swapped together with their stone.
 */
package com.brirorio.chessmanual;

import com.brirorio.util.Tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Gostep {

    /**
     * Color code: BLACK, WHITE, or their negation once setFixed has marked the stone; read it
     * through getC to get the plain color.
     */
    public int C;

    /**
     * Zero-based column; a negative value, as left by a failed parse, makes isPass true.
     */
    public int X;

    public int Y;

    public String Comment;

    /**
     * Labels attached to this move; every constructor starts it as an empty list, and the mirror
     * and swap methods skip it when it has been set to null.
     */
    public List<Letter> LB;

    /**
     * Read through isRN and isResetNumber, written through setRN and setResetNumber; fromPrograss
     * skips RN leaves and leaves it false.
     */
    public boolean ResetNumber;

    public static final int BLACK = 1;

    public static final int WHITE = 2;

    public static final int EMPTY = 0;

    /**
     * The default is a black stone at 0,0, which is not a pass.
     */
    public Gostep() {
        this.C = BLACK;
        this.X = 0;
        this.Y = 0;
        this.Comment = "";
        this.LB = new ArrayList<Letter>();
    }

    public Gostep(int Color, int X, int Y) {
        this.C = Color;
        this.X = X;
        this.Y = Y;
        this.Comment = "";
        this.LB = new ArrayList<Letter>();
    }

    public Gostep(String via, String loc) {
        this(via, loc, false);
    }

    public Gostep(int C, String loc, boolean isgnugo) {
        this.C = C;
        loc = loc.toUpperCase();
        try {
            char X = loc.charAt(0);
            this.X = X - 'A';
            if (isgnugo) {//消除坐标里的I
                if (X > 'I') {
                    this.X--;
                }
            }
            char Y = loc.charAt(1);
            if (Character.isLetter(Y)) {
                this.Y = Y - 'A';
                if (isgnugo) {//消除坐标里的I
                    if (Y > 'I') {
                        this.Y--;
                    }
                }
            } else {
                // Digits are not shifted to a zero base here, so D4 gives Y 4.
                this.Y = Integer.parseInt(loc.substring(1));
            }
        } catch (Exception e) {
            this.X = -1;
            this.Y = -1;
        }
        this.Comment = "";
        this.LB = new ArrayList<Letter>();
    }

    /**
     * B in either letter case selects BLACK; every other tag, unknown ones included, selects
     * WHITE.
     */
    public Gostep(String via, String loc, boolean isgnugo) {
        this(via.equalsIgnoreCase("B") ? BLACK : WHITE, loc, isgnugo);
    }

    public int getX() {
        return X;
    }

    public int getY() {
        return Y;
    }

    public String getComment() {
        return Comment;
    }

    public List<Letter> getLB() {
        return LB;
    }

    public boolean isRN() {
        return ResetNumber;
    }

    public boolean isBlack() {
        if (this.C == Gostep.BLACK) {
            return true;
        }
        return false;
    }

    public boolean isWhite() {
        if (this.C == Gostep.WHITE) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors the column inside a board of the given size, so X 3 becomes 15 on size 19, and
     * applies the same mirror to every label so they stay on their stones.
     */
    public void inverseX(int boeardSize) {
        X = boeardSize - 1 - X;
        if (this.LB != null) {
            for (Letter lt : LB) {
                lt.inverseX(boeardSize);
            }
        }
    }

    public void inverseY(int boeardSize) {
        Y = boeardSize - 1 - Y;
        if (this.LB != null) {
            for (Letter lt : LB) {
                lt.inverseY(boeardSize);
            }
        }
    }

    /**
     * Transposes the stone across the main diagonal, labels included; combined with inverseX or
     * inverseY this gives the quarter turns.
     */
    public void swapXY() {
        int t = X;
        X = Y;
        Y = t;
        if (this.LB != null) {
            for (Letter lt : LB) {
                lt.swapXY();
            }
        }
    }

    /**
     * Plain color with the fixed mark removed, so -1 and 1 both give BLACK.
     */
    public int getC() {
        if (C < 0) {
            return -C;
        }
        return C;
    }

    public boolean isFixed() {
        if (C < 0) {
            return true;
        }
        return false;
    }

    /**
     * Negates a positive color only once; calling it again, or on EMPTY (0), changes nothing.
     */
    public void setFixed() {

        if (C > 0) {
            C = -C;
        }
    }

    /**
     * Any negative coordinate counts as a pass, which is where empty or unparsable coordinate text
     * ends up.
     */
    public boolean isPass() {
        if (X >= 0 && Y >= 0) {
            return false;
        }
        return true;
    }

    public boolean isResetNumber() {
        return ResetNumber;
    }

    public void setResetNumber(boolean resetNumber) {
        ResetNumber = resetNumber;
    }

    public static int getBlack() {
        return BLACK;
    }

    public static int getWhite() {
        return WHITE;
    }

    public static int getEmpty() {
        return EMPTY;
    }

    public void setX(int x) {
        this.X = x;
    }

    public void setY(int y) {
        this.Y = y;
    }

    public void setC(int C) {
        this.C = C;
    }

    /**
     * Appends rather than replaces: after a first text, a second call joins them with CRLF, so
     * setting a then b gives a, CRLF, b.
     */
    public void setComment(String Comment) {
        if (!this.Comment.equals("")) {
            this.Comment += "\r\n";
        }
        this.Comment += Comment;
    }

    /**
     * Keeps the given list object, so later changes to it show up in this stone.
     */
    public void setLB(List<Letter> LB) {
        this.LB = LB;
    }

    public void setRN(boolean rn) {
        ResetNumber = rn;
    }

    /**
     * Writes B when C is exactly BLACK and W otherwise, then the lowercase coordinate pair, so
     * black at 3,15 gives B[dp].
     */
    public String toString() {
        String str = "";
        if (this.C == BLACK) {
            str = "B";
        } else {
            str = "W";
        }
        str += '[';
        str += (char) ('a' + X);
        str += (char) ('a' + Y);
        str += ']';

        return str;
    }

    /*
     * 判断X和Y是否在正确范围
     * @para boardsize
     * @return false=X或Y有一个超出了boardsize。 true=都在[0,boardsize)内
     */
    private boolean validate(int boardsize) {
        if (this.X >= 0 && this.X < boardsize && this.Y >= 0 && this.Y < boardsize) {
            return true;
        }
        return false;
    }

    /**
     * Same plain color, and either the same coordinates or both stones off the board for this
     * size, so two passes match each other whatever their stored values.
     */
    public boolean equals(Gostep go, int boardsize) {
        if (this.getC() == go.getC()
                && ((X == go.X && Y == go.Y)
                || (!this.validate(boardsize) && !go.validate(boardsize)))) {
            return true;
        }
        return false;
    }

    /**
     * Matches when this stone is go turned a quarter turn: this X equals go.Y and this Y is size-1
     * minus go.X, so on size 19 go at 3,5 matches this at 5,15; off-board stones match as in
     * equals.
     */
    public boolean equals_rotleft(Gostep go, int boardsize) {
        if (this.getC() == go.getC()
                && ((X == go.Y && Y + go.X == boardsize - 1)
                || (!this.validate(boardsize) && !go.validate(boardsize)))) {
            return true;
        }
        return false;
    }

    /**
     * The opposite quarter turn: on size 19, go at 3,5 matches this at 13,3.
     */
    public boolean equals_rotright(Gostep go, int boardsize) {
        if (this.getC() == go.getC()
                && ((Y == go.X && X + go.Y == boardsize - 1)
                || (!this.validate(boardsize) && !go.validate(boardsize)))) {
            return true;
        }
        return false;
    }

    /**
     * Point mirror through the centre: on size 19, go at 3,5 matches this at 15,13.
     */
    public boolean equals_rot180(Gostep go, int boardsize) {
        if (this.getC() == go.getC()
                && ((X + go.X == boardsize - 1 && Y + go.Y == boardsize - 1)
                || (!this.validate(boardsize) && !go.validate(boardsize)))) {
            return true;
        }
        return false;
    }

    /*
     * 不判断坐标范围，依次按颜色、X、Y比较
     * return 第一个不相等项的差值，全部相等时为0
     */
    public int compare(Gostep go) {
        int r = 0;
        // Color is taken through getC, so a fixed stone sorts among the played stones of its
        // color.
        if ((r = this.getC() - go.getC()) != 0) {
            return r;
        }
        if ((r = this.X - go.X) != 0) {
            return r;
        }
        if ((r = this.Y - go.Y) != 0) {
            return r;
        }
        return 0;
    }

    /**
     * Reads two characters per stone: an uppercase first character means black with both letters
     * measured from A, otherwise white measured from a, so DDpd gives black 3,3 and white 15,3. An
     * odd length makes the last charAt(index + 1) throw StringIndexOutOfBoundsException.
     */
    public static ArrayList<Gostep> fromStartingForm(String step) {
        ArrayList<Gostep> list = new ArrayList<Gostep>();
        char X, Y;
        for (int index = 0; index < step.length(); index++, index++) {
            X = step.charAt(index);
            Y = step.charAt(index + 1);
            if (Character.isUpperCase(X)) {
                list.add(new Gostep(Gostep.BLACK, X - 'A', Y - 'A'));
            } else {
                list.add(new Gostep(Gostep.WHITE, X - 'a', Y - 'a'));
            }
        }
        return list;
    }

    public String getLetterListString() {
        return Letter.toString(this.getLB());
    }

    /**
     * Inverse of fromStartingForm over [start, end). The color is taken without the fixed mark, so
     * a fixed black stone is written in uppercase, as black.
     */
    public static String toStartingStep(List<Gostep> list, int start, int end) {
        StringBuilder sb = new StringBuilder();
        Gostep g;
        for (int index = start; index < end; index++) {
            g = list.get(index);
            // X and Y share one case because fromStartingForm picks the offset for both from the
            // case of the first character.
            sb.append((char) ((g.getC() == Gostep.BLACK ? 'A' : 'a') + g.X));
            sb.append((char) ((g.getC() == Gostep.BLACK ? 'A' : 'a') + g.Y));
        }
        return sb.toString();
    }

    /**
     * Builds a flat stone list: fixed AB stones then fixed AW stones from the first step, then,
     * for each step, its B or W moves in leaf order, with C and LB leaves attached to the latest
     * move of the same step. After a step's leaves, that step's first sub-progress is flattened
     * recursively, its own setup stones included, and appended before the next step. An empty
     * progress returns an empty list before getStep(0) is reached.
     */
    public static ArrayList<Gostep> fromPrograss(Prograss prs) {
        ArrayList<Gostep> list = new ArrayList<Gostep>();
        if (prs.size() == 0) {
            return list;
        }
        Step stp = prs.getStep(0);
        Leaf leaf = stp.getLeaf("AB");
        if (leaf != null) {
            for (String ab : leaf.contents) {
                Gostep gostep = new Gostep("B", ab);
                gostep.setFixed();
                list.add(gostep);
            }
        }
        leaf = stp.getLeaf("AW");
        if (leaf != null) {
            for (String aw : leaf.contents) {
                Gostep gostep = new Gostep("W", aw);
                gostep.setFixed();
                list.add(gostep);
            }
        }
        for (Step stp2 : prs.steplist) {
            // Reset for each step, so a C or LB leaf in a step with no move, or placed before its
            // move, is dropped.
            Gostep gostep = null;
            for (Leaf lf : stp2.leaflist) {
                if (lf.isType("RN")) {
                    //PASS
                } else if (lf.isType("B") || lf.isType("W")) {
                    // The move text goes through the letter-only rule, so an empty value becomes a
                    // pass at -1,-1.
                    gostep = new Gostep(lf.type, lf.content);
                    list.add(gostep);
                } else if (lf.isType("C")) {
                    if (gostep != null) {
                        gostep.setComment(lf.content);
                    }
                } else if (lf.isType("LB")) {
                    if (gostep != null) {
                        List<Letter> LB = gostep.getLB();
                        // Auto labels get a letter from their position: the letter advances for
                        // every entry, explicit or not, so a third entry that is Auto becomes c.
                        char letter = 'a';
                        for (String content : lf.contents) {
                            Letter lt = new Letter(content);
                            if (lt.Letter.equals("Auto")) {
                                lt.Letter = String.valueOf(letter);
                            }
                            letter++;
                            LB.add(lt);
                        }
                    }
                }
            }
            //只取第一个分支
            if (stp2.prograsslist.size() > 0) {
                Prograss sub_prs = stp2.prograsslist.get(0);
                list.addAll(Gostep.fromPrograss(sub_prs));
            }
        }
        return list;
    }

    /**
     * Fingerprints a stone list as text with one color letter, two uppercase coordinate letters
     * and a dash per stone, so black at 3,3 gives BDD-, then takes MD5 over the string's
     * default-charset bytes and renders it with Tools.toHexString. The letter is B only when C
     * equals BLACK exactly.
     */
    public static String makeManualMD5String(List<Gostep> list) throws NoSuchAlgorithmException {
        StringBuilder str = new StringBuilder();
        for (Gostep g : list) {
            str.append(g.C == Gostep.BLACK ? 'B' : 'W');
            str.append((char) ('A' + g.X));
            str.append((char) ('A' + g.Y));
            str.append('-');
        }
        MessageDigest alga = MessageDigest.getInstance("MD5");
        byte[] encryptPasswdinDatabase = alga.digest(str.toString().getBytes());
        return Tools.toHexString(encryptPasswdinDatabase);

    }

    /**
     * A board label: a text mark at column x, row y, whose coordinates follow the stone's mirror
     * and swap methods.
     */
    public static class Letter {

        /**
         * Label text, or the placeholder Auto until a caller assigns a letter by position.
         */
        String Letter;

        int x;

        int y;

        public Letter(String letter, int x, int y) {
            this.Letter = letter;
            this.x = x;
            this.y = y;
        }

        /**
         * Parses label text after upper-casing. With a colon, the one character after it becomes
         * the label (dd:x gives X at 3,3, and dd:xy keeps only X) and the first two characters are
         * read as coordinate letters; with nothing after the colon, or no colon at all, the label
         * is Auto. Without a colon, a coordinate outside A to Z stays -1. Text shorter than two
         * characters makes charAt throw.
         */
        public Letter(String content) {
            content = content.toUpperCase();
            int p = content.indexOf(":");
            if (p > -1) {
                if (p + 1 == content.length()) {
                    this.Letter = "Auto";
                }//SGF中有些LB标签如：[AA:],冒号后面可能没有字母
                else {
                    this.Letter = content.substring(p + 1, p + 2);
                }
                this.x = content.charAt(0) - 'A';
                this.y = content.charAt(1) - 'A';
            } else {
                this.Letter = "Auto";
                this.x = -1;
                this.y = -1;

                char lt1 = content.charAt(0);
                char lt2 = content.charAt(1);
                if (lt1 >= 'A' && lt1 <= 'Z') {
                    this.x = lt1 - 'A';
                }
                if (lt2 >= 'A' && lt2 <= 'Z') {
                    this.y = lt2 - 'A';
                }
            }
        }

        public String getLetter() {
            return Letter;
        }

        public void setLetter(String letter) {
            Letter = letter;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public void inverseX(int boeardSize) {
            this.x = boeardSize - 1 - x;
        }

        public void inverseY(int boeardSize) {
            this.y = boeardSize - 1 - y;
        }

        public void swapXY() {
            int t = this.x;
            this.x = this.y;
            this.y = t;
        }

        /**
         * Lowercase coordinates, a colon and the label, so 3,3 with X gives dd:X; this is the form
         * transform(Leaf) writes back.
         */
        public String toString() {
            return String.valueOf((char) (x + 'a'))
                    + String.valueOf((char) (y + 'a'))
                    + ":"
                    + String.valueOf(Letter);
        }

        /**
         * Only LB leaves yield labels; any other type gives an empty list. Auto labels are
         * lettered a, b, c by position, as in fromPrograss.
         */
        public static List<Letter> fromLeaf(Leaf leaf) {
            List<Gostep.Letter> LB = new ArrayList<Gostep.Letter>();
            if (leaf.isType("LB")) {
                char letter = 'a';

                for (String content : leaf.contents) {
                    Letter lt = new Letter(content);
                    if (lt.Letter.equals("Auto")) {
                        lt.Letter = String.valueOf(letter);
                    }
                    letter++;
                    LB.add(lt);
                }
                return LB;
            } else {
                return LB;
            }
        }

        public static String toString(List<Letter> LB) {
            StringBuilder sb = new StringBuilder();
            for (Letter lt : LB) {
                sb.append('[').append(lt.toString()).append(']');
            }
            return sb.toString();
        }

        /**
         * Reverses Letter.toString(List): it strips one outer bracket on each side and splits on
         * ][, so [dd:A][pp:] gives dd:A and pp:, the second being lettered b. Null or empty input
         * gives an empty list.
         */
        public static List<Letter> fromString(String contents) {
            List<Gostep.Letter> LB = new ArrayList<Gostep.Letter>();
            if (contents == null || contents.isEmpty()) {
                return LB;
            }
            if (contents.startsWith("[")) {
                contents = contents.substring(1);
            }
            if (contents.endsWith("]")) {
                contents = contents.substring(0, contents.length() - 1);
            }
            String content[] = contents.split("\\]\\[");
            char letter = 'a';
            for (String c : content) {
                Letter lt = new Letter(c);
                if (lt.Letter.equals("Auto")) {
                    lt.Letter = String.valueOf(letter);
                }
                letter++;
                LB.add(lt);
            }
            return LB;
        }

    }

    /**
     * 对Letter内的坐标进行翻转或交换处理
     */
    public static Letter transform(Letter letter, TransformVariant tv) {


        // The mirrors use the fixed value 18 whatever the board, so x 3 becomes 15; both mirrors
        // run before the swap, and the label is changed in place and returned.
        if (tv.XTransform) {
            letter.x = 18 - letter.x;
        }
        if (tv.YTransform) {
            letter.y = 18 - letter.y;
        }
        if (tv.Swap) {
            int v = letter.x;
            letter.x = letter.y;
            letter.y = v;
        }
        return letter;
    }

    /**
     * 对列表中每个Letter的坐标进行翻转或交换处理
     */
    public static List<Letter> transform(List<Letter> list, TransformVariant tv) {
        // Changes the given labels in place; null passes straight through.
        if (list == null) {
            return list;
        }
        for (Letter letter : list) {
            transform(letter, tv);
        }
        return list;
    }

    /**
     * 对LB叶子内的坐标进行翻转或交换处理，返回新的叶子
     */
    public static Leaf transform(Leaf leaf, TransformVariant tv) {
        // Null or non-LB leaves come back as the same object. Otherwise the labels are parsed,
        // with Auto ones lettered by position, transformed, and written into a new LB leaf as one
        // dd:X value each.
        if (leaf == null || !leaf.isType("LB")) {
            return leaf;
        }
        List<Letter> list = Letter.fromLeaf(leaf);
        transform(list, tv);
        Leaf nleaf = new Leaf("LB");
        for(Letter letter:list){
            nleaf.setContent(letter.toString());
        }
        return nleaf;
    }    

}
