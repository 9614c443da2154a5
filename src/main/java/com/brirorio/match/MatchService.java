/*
 * Imports Go game records (SGF text from a file, a zip archive or a string) into the database and
 * maintains the players they reference. Every upload funnels into uploadMatchFromStream, which
 * cleans the text with preprocessManual and parses it into a Prograss. It rejects records with no
 * moves or with an already known MD5, and builds a MatchBean through getMatchBeanFromPrograss,
 * which resolves the event, players, result and komi. It then saves the match and the cleaned
 * manual through MatchDAO. The result and komi helpers turn free-form Chinese or SGF notation into
 * numeric codes, and getResultString and getTieString turn those codes back into text; the
 * remaining methods merge or delete players, compare move lists under rotation and score a stored
 * game with GoRobot.
 */
package com.brirorio.match;

import com.brirorio.baseinfo.GameDetailInforDAO;
import com.brirorio.baseinfo.GameGeneralInfor;
import com.brirorio.baseinfo.GameGeneralInforDAO;
import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Prograss;
import com.brirorio.chessmanual.Step;
import com.brirorio.chessmanual.parser.ChessmanualParser;
import com.brirorio.common.MyException;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.StringSimilarity;
import com.brirorio.util.Tools;
import com.util.progress.Progress;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import util.run.gnugo.GoRobot;

public class MatchService {
    /**
     * Both IDs are parsed as decimal ints, so non-numeric text throws NumberFormatException to the
     * caller; "Error" is returned only when the two IDs are equal.
     */
    public static String mergePlayerMatch(String playerID1, String playerID2)
            throws DBException {
        return MatchService.mergePlayerMatch(Integer.parseInt(playerID1),
                Integer.parseInt(playerID2)) ? "OK" : "Error";

    }

    /**
     * 把playerid1的所有棋局归属于playerid2，并把playerid1的HitNumber加到playerid2上
     * 
     * @return true 合并完成，false 两个ID相同
     * @throws DBException 数据库出错
     */
    public static boolean mergePlayerMatch(int playerID1, int playerID2)
            throws DBException {
        // With equal IDs the HitNumber update below would add a player's count to itself, so this
        // case returns before any database work.
        if (playerID1 == playerID2) {
            return false;
        }
        Database database = null;
        try {
            database = new Database();
            // Auto-commit is off so the five updates in the batch take effect together at the
            // commit below.
            database.setAutoCommit(false);
            List<String> sqlist = new ArrayList<String>();
            String sql = "update Match set BlackPlayerID = " + playerID2;
            sql += " where BlackPlayerID = " + playerID1;
            sqlist.add(sql);
            sql = "update Match set WhitePlayerID = " + playerID2;
            sql += " where WhitePlayerID = " + playerID1;
            sqlist.add(sql);
            sql = "update MatchInlive set BlackPlayerID = " + playerID2;
            sql += " where BlackPlayerID = " + playerID1;
            sqlist.add(sql);
            sql = "update MatchInlive set WhitePlayerID = " + playerID2;
            sql += " where WhitePlayerID = " + playerID1;
            sqlist.add(sql);
            // The subquery reads playerID1's HitNumber at execution time; playerID1's row is
            // neither deleted nor reset here, so it keeps its own count.
            sql = "update Player set HitNumber = HitNumber + (select HitNumber from Player where ID = "
                    + playerID1 + ") ";
            sql += "where ID = " + playerID2;
            sqlist.add(sql);
            database.executeBatch(sqlist);
            database.commit();
            // Statistics are recomputed only after the commit so they see the reassigned matches;
            // both players are refreshed because one lost matches and the other gained them.
            PlayerStatisticDAO.refreshPlayerStatisticData(playerID1);
            PlayerStatisticDAO.refreshPlayerStatisticData(playerID2);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBException(e.toString());
        } finally {
            database.close();
        }
        return true;
    }

    /**
     * Returns "OK", a refusal message or the exception text, and never throws. A player still
     * referenced as black or white by a stored or live match is refused; "top 1" is enough because
     * only the existence of one row matters.
     */
    public static String deletePlayer(String playerid) {
        Database database = null;
        try {
            int pid = Integer.parseInt(playerid);
            database = new Database();
            database.setAutoCommit(false);
            String sql = "select top 1 MatchName from Match where BlackPlayerID = "
                    + pid;
            sql += " or WhitePlayerID = " + pid;
            ResultSet rs = database.queryAll(sql);
            if (rs.next()) {
                return "系统中有该棋手的棋局，不能删除！";
            }
            sql = "select top 1 MatchName from MatchInlive where BlackPlayerID = "
                    + pid;
            sql += " or WhitePlayerID = " + pid;
            rs = database.queryAll(sql);
            if (rs.next()) {
                return "系统中有该棋手的直播棋局，不能删除！";
            }
            List<String> sqlist = new ArrayList<String>();
            // 删除该棋手相关的点评
            sqlist.add("delete Commentary where TypeChar = 'QS' and ConnectID = "
                    + pid);
            sqlist.add("delete PlayerHeadPhoto where PlayerID = " + pid);
            // Info photos are removed through a subquery on PlayerInfor, so this delete must run
            // before the PlayerInfor rows are deleted, or the subquery would find no IDs.
            sqlist.add("delete PlayerInforPhoto where PlayerInforID in (select ID from PlayerInfor where PlayerID = "
                    + pid + ")");
            sqlist.add("delete PlayerInfor where PlayerID = " + pid);
            sqlist.add("delete Player where ID = " + pid);
            sqlist.add("delete PlayerStatistic where ID = " + pid);
            database.executeBatch(sqlist);
            database.commit();
        } catch (Exception e) {
            ExceptionLog.log(e);
            e.printStackTrace();
            return e.toString();
        } finally {
            // Errors from close are swallowed so they cannot replace the result string already
            // chosen.
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        return "OK";
    }

    /**
     * Picks the event whose name scores highest on similarity squared times name length, so longer
     * names win partial matches: similarity 0.8 on a 10-character name scores 6.4 and beats 1.0 on
     * a 5-character name, which scores 5.0. On equal scores the earlier entry is kept because the
     * test is strictly greater; -1 is returned when nothing qualifies.
     */
    public static int getSimilarityGameID(List<GameGeneralInfor> gamelist,
            String evString) {
        evString = GameDetailInforDAO.getClearGameName(evString);
        float similarity = 0;
        // 多个赛事有相同的相似度，选择一个特征范围最大的
        float witness = 0;
        int GameID = -1;
        String Name = "";
        for (GameGeneralInfor gg : gamelist) {
            Name = gg.getName();
            if (Name.equals("")) {
                continue;
            }
            float thesimilarity = StringSimilarity.similarityContain(evString,
                    Name);
            // 相似度平方乘以名称长度
            float thewitness = thesimilarity * thesimilarity * Name.length();
            if (thewitness > witness) {
                witness = thewitness;
                similarity = thesimilarity;
                GameID = gg.getID();
            }

        }
        // The 0.666 cut-off is applied only to the winner's similarity, so a candidate with higher
        // similarity but a lower score is never reconsidered.
        if (similarity <= 0.666) {
            return -1;
        }

        return GameID;
    }

    /**
     * GameID 页面上选择的赛事，小于0时自动匹配
     */
    public static MatchBean getMatchBeanFromPrograss(Prograss prs, int GameID,
            int NationID, int Playerclass) throws Exception {
        // A record without steps yields null; callers that read fields of the bean must handle
        // this.
        if (prs.size() < 1) {
            return null;
        }
        List<GameGeneralInfor> gamelist = GameGeneralInforDAO
                .getAllGameGeneralInfor();
        // 把gamelist按特征词长度增序排列
        Collections.sort(gamelist, new Comparator<GameGeneralInfor>() {
            @Override
            public int compare(GameGeneralInfor g1, GameGeneralInfor g2) {
                // Null feature words count as length 0, so events without feature words sort first
                // and are the first ones tried by the matching loop below.
                int length1 = g1.getFeatureWords() == null ? 0 : g1
                        .getFeatureWords().length();
                int length2 = g2.getFeatureWords() == null ? 0 : g2
                        .getFeatureWords().length();
                return length1 - length2;
            }
        });
        Step stp = prs.getStep(0);
        MatchBean mb = new MatchBean();
        // The event name comes from EV, then GN, then TE; if all three are empty the record is
        // rejected with MyException.
        String evString = stp.getLeafContent("EV");
        if (evString.equals(""))
        {
            evString = stp.getLeafContent("GN");

        }
        if (evString.equals(""))
        {
            evString = stp.getLeafContent("TE");

        }
        if (evString.equals("")) {
            throw new MyException("无名棋局");
        }
        // The date falls back from DT to RD and is stored unchanged both as HoldDate and as
        // HoldDateString.
        String dateString = stp.getLeafContent("DT");
        if (dateString.equals("")) {
            dateString = stp.getLeafContent("RD");
        }
        mb.setHoldDate(dateString);
        mb.setHoldDateString(dateString);

        mb.setHoldPlace(stp.getLeafContent("PC"));

        // -1 marks both event IDs as unresolved until one of the branches below sets them.
        mb.setGameGeneralID(-1);
        mb.setGameDetailID(-1);
        // Automatic matching runs in up to three stages: the first event whose feature words
        // match, then name similarity with the year and spaces removed, then creation of a new
        // general and detail event.
        if (GameID < 0) {
            if (!evString.equals("")) {
                for (GameGeneralInfor gg : gamelist) {
                    if (gg.match(evString)) {
                        // 取第一个匹配的赛事
                        mb.setGameGeneralID(gg.getID());
                        mb.setGameDetailID(GameDetailInforDAO.getDetailID(gg
                                .getID(), evString, mb.getHoldDate()));
                        GameID = gg.getID();
                        break;
                    }
                }
                if (GameID < 0) {
                    // 特征词不匹配，去掉年份后按相似度匹配
                    String perGameName = GameDetailInforDAO
                            .getClearGameNameWithoutYearTh(evString).replaceAll(
                                    " ", "");
                    // getSimilarityGameID may return -1; the IDs set here are then replaced by the
                    // creation branch that follows.
                    GameID = getSimilarityGameID(gamelist, perGameName);
                    mb.setGameGeneralID(GameID);
                    mb.setGameDetailID(GameDetailInforDAO.getDetailID(GameID,
                            evString, mb.getHoldDate()));
                }
                if (GameID < 0) // 没有可匹配的，新建
                {
                    // The new general event is named without the year, while its detail name is
                    // prefixed with the first four characters of HoldDate plus 年 when it has no
                    // year: a date of "2015-03-02" gives the prefix "2015年". A date shorter than
                    // four characters is prefixed as it is.
                    GameID = GameGeneralInforDAO
                            .addGameInfor(GameDetailInforDAO
                                    .getClearGameNameWithoutYearTh(evString));
                    String perGameName = GameDetailInforDAO
                            .getClearGameName(evString);
                    // 如果不带年份自动添加一个

                    if (!GameDetailInforDAO
                            .DetailNameContainsYear(perGameName)) {

                        String year = mb.getHoldDate();
                        if (year == null) {
                            year = "";
                        } else if (year.length() >= 4) {
                            year = year.substring(0, 4) + "年";
                        }
                        perGameName = year + perGameName;
                    }
                    mb.setGameGeneralID(GameID);
                    mb.setGameDetailID(GameDetailInforDAO.addGameInfor(GameID,
                            perGameName));
                }
            }
            // Any event still unresolved, and general event 83 itself, is stored with general ID
            // 83 and detail ID 1424.
            if (GameID < 0 || GameID == 83) {
                // 如果还是-1，那么就设成未知
                mb.setGameGeneralID(83);
                mb.setGameDetailID(1424);
            }

        } else {
            // 根据页面设置，设置原来的内容
            mb.setGameGeneralID(GameID);
            // With an event chosen on the page only the detail event is looked up, using the
            // record's event name and date.
            mb.setGameDetailID(GameDetailInforDAO.getDetailID(GameID, evString,
                    mb.getHoldDate()));
        }
        // A match name without a year gets the first four characters of the date in front:
        // "2015-03-02" with "名人战" becomes "2015名人战". The date must be longer than four characters
        // for this to happen.
        if ((!GameDetailInforDAO.DetailNameContainsYear(evString))
                && (mb.getHoldDate().length() > 4)) {
            evString = mb.getHoldDate().substring(0, 4) + evString;
        }
        mb.setMatchName(evString);
        // 编号
        mb.setLoopnumber(-1);
        mb.setLoopName(stp.getLeafContent("GN"));
        String RO = stp.getLeafContent("RO");
        if (RO.indexOf("半决赛") > -1) {
            mb.setLoopnumber(9);
        } else if (RO.indexOf("Semi-final") > -1) {
            mb.setLoopnumber(9);
        } else if (RO.indexOf("选拔赛") > -1) {
            mb.setLoopnumber(9);
        } else if (RO.indexOf("决赛") > -1) {
            mb.setLoopnumber(10);
        } else if (RO.equals("预选赛")) {
            mb.setLoopnumber(1);
        } else if (RO.equalsIgnoreCase("Round 1")) {
            mb.setLoopnumber(2);
        } else if (RO.equalsIgnoreCase("Round 2")) {
            mb.setLoopnumber(3);
        } else if (RO.equalsIgnoreCase("Round 3")) {
            mb.setLoopnumber(4);
        } else if (RO.equalsIgnoreCase("Round 4")) {
            mb.setLoopnumber(5);
        }
        // A blank handicap is stored as null rather than as an empty string.
        String HandAhead = stp.getLeafContent("HA");
        if (HandAhead.trim().equals("")) {
            HandAhead = null;
        }
        mb.setHandAhead(HandAhead);
        mb.setBlackPlayerName(stp.getLeafContent("PB"));
        mb.setBlackDan(stp.getLeafContent("BR"));
        mb.setBlackPlace(stp.getLeafContent("BT"));
        // A missing rank is taken from the raw player name before the name is normalized, so rank
        // text in the name is still there when it is read. savePlayer returns the ID that links
        // the match to the player.
        if (mb.BlackDan.trim().equals("")) {
            mb.BlackDan = MatchDAO.getDanFromPlayername(mb.BlackPlayerName);
        }
        mb.BlackPlayerName = MatchDAO.normalPlayername(mb.BlackPlayerName);
        mb.BlackPlayerID = MatchDAO.savePlayer(mb.BlackPlayerName,
                mb.BlackDan, mb.BlackPlace, NationID, Playerclass);

        mb.setWhitePlayerName(stp.getLeafContent("PW"));
        mb.setWhiteDan(stp.getLeafContent("WR"));
        mb.setWhitePlace(stp.getLeafContent("WT"));
        if (mb.WhiteDan.trim().equals("")) {
            mb.WhiteDan = MatchDAO.getDanFromPlayername(mb.WhitePlayerName);
        }
        mb.WhitePlayerName = MatchDAO.normalPlayername(mb.WhitePlayerName);
        mb.WhitePlayerID = MatchDAO.savePlayer(mb.WhitePlayerName,
                mb.WhiteDan, mb.WhitePlace, NationID, Playerclass);
        // Move-count notes such as "共235手" and the marker "下略" are stripped before parsing, so
        // "黑中盘胜 共235手" becomes "黑中盘胜".
        String result = stp.getLeafContent("RE");
        if (result == null) {
            result = "";
        }
        result = result.replaceAll("共[0-9]+手", "").trim();
        result = result.replaceAll("共[0-9]+着", "").trim();
        result = result.replaceAll("共[0-9]+步", "").trim();
        result = result.replaceAll("下略", "").trim();
        mb.setResult(getResultFrom(result));
        mb.setResultNumber(getResultNumberFrom(result));
        mb.setResultString(result);
        mb.setTieZi(0);
        // Komi comes from KM, falling back to KO. Its kind (目, 子 or 点) is decided first because
        // getTieNumberFrom doubles stone-based values. The hand count is the number of black moves
        // plus the number of white moves.
        String kmresult = stp.getLeafContent("KM");
        if (kmresult.equals("")) {
            kmresult = stp.getLeafContent("KO");
        }
        int Tiezi = getTieziFrom(kmresult, result);
        mb.setTieZi(Tiezi);

        float tienumber = getTieNumberFrom(kmresult, Tiezi);
        mb.setTieNumber(tienumber);
        mb.setHandNumber(prs.getNumber("B") + prs.getNumber("W"));
        return mb;
    }

    /**
     * Returns 0 for 目, 1 for 子 and 2 for 点, or -1 for null komi and 99 when undecided. A unit
     * found in the komi text wins, then a unit in the result text, then the fraction style.
     * Example: "7.75" holds no ".5" and no unit, so it reaches the ".75" test and returns 1; "6.5"
     * returns 0. Full-width digits, dots and slashes are normalized first.
     */
    public static int getTieziFrom(String kmresult, String resultString) {
        if (kmresult == null) {
            return -1;
        }
        String hanzi = "０１２３４５６７８９";// 汉子符号转阿拉伯
        for (int i = 0; i < hanzi.length(); i++) {
            kmresult = kmresult
                    .replaceAll(hanzi.substring(i, i + 1), String.valueOf(i));
        }
        kmresult = kmresult.replaceAll("．", ".");
        kmresult = kmresult.replace("／", "/").trim();
        if (kmresult.indexOf("目") >= 0) {
            return 0;
        }

        if (kmresult.indexOf("子") >= 0) {
            return 1;
        }
        if (kmresult.indexOf("点") >= 0) {
            return 2;
        }
        if (resultString.indexOf("目") >= 0) {
            return 0;
        }

        if (resultString.indexOf("子") >= 0) {
            return 1;
        }
        if (resultString.indexOf("点") >= 0) {
            return 2;
        }
        if (kmresult.indexOf(".5") >= 0) { // 整目
            return 0;
        }
        if (kmresult.indexOf(".75") >= 0) {
            return 1;
        }

        if (kmresult.indexOf("1/4") >= 0) {
            return 1;
        }
        if (kmresult.indexOf("3/4") >= 0) {
            return 1;
        }
        if (kmresult.indexOf("1/4") >= 0) {
            return 1;
        }
        if (kmresult.indexOf("3/4") >= 0) {
            return 1;
        }
        if (kmresult.indexOf("四分之一") >= 0) {
            return 1;
        }
        if (kmresult.indexOf("四分之三") >= 0) {
            return 1;
        }
        return 99;
    }

    /**
     * Converts komi text to a number and doubles it whenever it is stone-based. Example "3又3/4子":
     * 子 sets the stone flag and is removed, giving "3又3/4". The 3/4 adds 0.75 and leaves "3", so
     * the total is 3.75, which is doubled to 7.5. "6.5" stays 6.5 because 13 has no fractional
     * part.
     */
    public static float getTieNumberFrom(String kmresult, int Tiezi) {
        if (kmresult == null) {
            return 0;
        }
        String hanzi = "０１２３４５６７８９";// 汉子符号转阿拉伯
        boolean zi = false;
        for (int i = 0; i < hanzi.length(); i++) {
            kmresult = kmresult
                    .replaceAll(hanzi.substring(i, i + 1), String.valueOf(i));
        }
        kmresult = kmresult.replace("．", ".");
        kmresult = kmresult.replace("／", "/").trim();
        zi = kmresult.indexOf("子") >= 0;

        kmresult = kmresult.replace("目", "");
        kmresult = kmresult.replace("点", "");
        kmresult = kmresult.replace("子", "");
        kmresult = kmresult.replace("贴", "");
        kmresult = kmresult.replace("黑", "");
        kmresult = kmresult.replaceAll(" ", "");
        // A slash between these digit pairs is read as a decimal point, so "6/5" is parsed as 6.5.
        kmresult = kmresult.replaceAll("5/5", "5.5");
        kmresult = kmresult.replaceAll("6/5", "6.5");
        kmresult = kmresult.replaceAll("7/5", "7.5");
        float tien = 0;
        if (kmresult.indexOf("1/4") >= 0 || kmresult.indexOf("四分之一") >= 0) {
            zi = true;
            tien = (float) 0.25;
            kmresult = kmresult.replace("又1/4", "");
            kmresult = kmresult.replace("四分之一", "");
        }
        if (kmresult.indexOf("3/4") >= 0 || kmresult.indexOf("四分之三") >= 0) {
            zi = true;
            tien = (float) 0.75;
            kmresult = kmresult.replace("又3/4", "");
            kmresult = kmresult.replace("四分之三", "");
        }
        // 半 sets the fraction to 0.5 rather than adding to it. "五目半" loses 目, becomes "五" plus
        // 0.5, and 五 later becomes 5, giving 5.5.
        if (kmresult.indexOf("半") >= 0) {
            tien = (float) 0.5;
            kmresult = kmresult.replace("半", "");
        }
        kmresult = kmresult.replace("又", "");
        hanzi = "一二三四五六七八九";
        // "十X" is replaced with 10+X before single numerals are converted, so "十五" becomes "15"
        // rather than "十5"; any 十 left over becomes "10".
        for (int i = 0, num = 1; i < hanzi.length(); i++, num++) {
            kmresult = kmresult.replaceAll("十" + hanzi.substring(i, num),
                    String.valueOf(10 + num));
            kmresult = kmresult.replaceAll(hanzi.substring(i, num), String
                    .valueOf(num));
        }
        kmresult = kmresult.replaceAll("十", "10");
        // Only the first run of digits, dots and signs is kept, so leftover words around the
        // number do not break parsing.
        kmresult = seekNumber(kmresult);
        float tienumber = 0;

        if (!kmresult.equals("")) {
            try {
                tienumber = Float.parseFloat(kmresult);
                // A negative komi is stored as its absolute value.
                if (tienumber < 0) {
                    tienumber = -tienumber;
                }
            } catch (Throwable t) {
                ExceptionLog.log(t);
                System.out.println(kmresult);
                t.printStackTrace();
            }

        }
        tienumber += tien;
        // A doubled value with a fractional part above 0.25 can only come from a quarter, so it is
        // treated as stone-based: 3.75 doubles to 7.5, whose fractional part is 0.5.
        if (tienumber * 2 - (int) (tienumber * 2) > 0.25) {
            zi = true;
        }
        if (zi) {
            tienumber = tienumber * 2;
        }
        return tienumber;
    }

    /**
     * Result codes are 1 for black, 2 for white, 0 for a draw, 101 for 打卦, 102 for unrecognised
     * text and 103 for empty text. The phrase tests run before the first-character tests: "白违规黑胜"
     * starts with 白 but is a black win through its "黑胜".
     */
    public static int getResultFrom(String result) {
        if (result == null || result.trim().length() == 0) {
            return 103;
        }
        result = result.replace("／", "/").trim();
        if (result.indexOf("白违规黑胜") > -1) {
            return 1;
        }
        if (result.indexOf("黑违规白胜") > -1) {
            return 2;
        }
        if (result.indexOf("和棋黑胜") > -1) {
            return 1;
        }
        if (result.indexOf("和棋白胜") > -1) {
            return 2;
        }
        if (result.indexOf("黑超时胜") > -1) {
            return 1;
        }
        if (result.indexOf("白超时胜") > -1) {
            return 2;
        }
        if (result.indexOf("打卦") > -1) {
            return 101;
        }
        if (result.indexOf("黑胜") > -1) {
            return 1;
        }
        if (result.indexOf("白胜") > -1) {
            return 2;
        }

        // SGF-style results such as "B+R" or "W+3.5" are decided by their first character.
        if (result.startsWith("B") || result.startsWith("b")
                || result.startsWith("黑")) {
            return 1;
        } else if (result.startsWith("W") || result.startsWith("w")
                || result.startsWith("白")) {
            return 2;
        } else if (result.indexOf("和棋") >= 0 || result.equalsIgnoreCase("Jigo")
                || result.equalsIgnoreCase("Void")) {
            return 0;
        } else {
            return 102;
        }
    }

    /*
     * getResultNumberFrom 返回胜的数目；中盘胜、违规、超时等返回负数标记
     */
    public static float getResultNumberFrom(String result) {
        // Returns the winning margin, 0 for a draw or empty text, and negative markers: -1 for
        // resignation-style wins, -2 for a violation, -3 for the draw-then-win wording and -4 for
        // a win on time. Full-width digits, capital numerals and 两 are normalized first, and r2 is
        // the text after the first (winner) character.
        if (result == null) {
            return 0;
        }
        result = result.trim();

        if (result.length() == 0) {
            return 0;
        }

        String hanzi = "０１２３４５６７８９";// 汉子符号转阿拉伯
        for (int i = 0; i < hanzi.length(); i++) {
            result = result.replaceAll(hanzi.substring(i, i + 1), String
                    .valueOf(i));
        }
        result = result.replaceAll("．", ".");
        result = result.replace("／", "/").trim();
        result = result.replaceAll("＋", "");
        // 处理大写数字 零壹贰叁肆伍陆柒捌玖
        hanzi = "零壹贰叁肆伍陆柒捌玖";
        for (int i = 0; i < hanzi.length(); i++) {
            result = result.replaceAll(hanzi.substring(i, i + 1), String
                    .valueOf(i));
        }
        result = result.replaceAll("两", "2");

        String r2 = "";
        if (result.length() > 1) {
            r2 = result.substring(1).trim();
        }

        if (result.equals("和棋") || result.equalsIgnoreCase("Jigo")
                || result.equalsIgnoreCase("Void")) {
            return 0;
        }

        if (result.indexOf("白违规黑胜") > -1) {
            return -2;
        }
        if (result.indexOf("黑违规白胜") > -1) {
            return -2;
        }
        if (result.indexOf("和棋白胜") > -1) {
            return -3;
        }
        if (result.indexOf("和棋黑胜") > -1) {
            return -3;
        }
        if (result.indexOf("黑超时胜") > -1) {
            return -4;
        }
        if (result.indexOf("白超时胜") > -1) {
            return -4;
        }
        // Because r2 drops the first character, "B+R" is tested here as "+R" and "黑中盘胜" as "中盘胜".
        if (r2.equals("+") || r2.equalsIgnoreCase("+R")
                || r2.equalsIgnoreCase("+T") || r2.equalsIgnoreCase("+F")
                || r2.equalsIgnoreCase("中盘胜") || r2.equalsIgnoreCase("中押胜")
                || r2.equalsIgnoreCase("不计点胜")
                || r2.equalsIgnoreCase("+中盘胜")
                || r2.equalsIgnoreCase("+中押胜")
                || r2.equalsIgnoreCase("+不计点胜")) {
            return -1;
        }
        if (r2.startsWith("+R")) {
            return -1;
        }
        // Unit words and signs are removed so that "B+3.5" or "黑胜3.5目" both parse directly to 3.5.
        r2 = r2.replaceAll("子", "");
        r2 = r2.replaceAll("目", "");
        r2 = r2.replaceAll("点", "");
        r2 = r2.replaceAll("胜", "");
        r2 = r2.replaceAll("\\+", "");
        r2 = r2.replaceAll(" ", "");
        float tien = 0;
        try {
            tien = Float.parseFloat(r2);
        } catch (Throwable e) {
            // The failed parse is logged even for ordinary fraction text; the fallback then
            // handles fractions and Chinese numerals. Example "黑胜3又1/4子" leaves "3又1/4", which
            // becomes 0.25 plus 3, giving 3.25.
            ExceptionLog.log(e);
            if (r2.indexOf("又1/4") >= 0) {
                tien = (float) 0.25;
                r2 = r2.replaceAll("又1/4", "");
            }
            if (r2.indexOf("又1/2") >= 0) {
                tien = (float) 0.5;
                r2 = r2.replaceAll("又1/2", "");
            }
            if (r2.indexOf("又3/4") >= 0) {
                tien = (float) 0.75;
                r2 = r2.replaceAll("又3/4", "");
            }
            if (r2.indexOf("1/4") >= 0) {
                tien = (float) 0.25;
                r2 = r2.replaceAll("1/4", "");
            }
            if (r2.indexOf("1/2") >= 0) {
                tien = (float) 0.5;
                r2 = r2.replaceAll("1/2", "");
            }
            if (r2.indexOf("四分之一") >= 0) {
                tien = (float) 0.25;
                r2 = r2.replaceAll("四分之一", "");
            }
            if (r2.indexOf("3/4") >= 0) {
                tien = (float) 0.75;
                r2 = r2.replaceAll("3/4", "");
            }
            if (r2.indexOf("四分之三") >= 0) {
                tien = (float) 0.75;
                r2 = r2.replaceAll("四分之三", "");
            }
            if (r2.indexOf("半") >= 0) {
                tien = (float) 0.5;
                r2 = r2.replaceAll("半", "");
            }
            // 几十几
            String num = "一二三四五六七八九";
            // Compound numerals are replaced from longest to shortest: "二十五" becomes "25" first,
            // then "二十" forms, then "十五" forms, then single digits, so no part of a compound is
            // converted separately.
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    String str = num.substring(i, i + 1) + "十"
                            + num.substring(j, j + 1);
                    r2 = r2.replaceAll(str, String.valueOf((i + 1) * 10 + j + 1));
                }
            }
            // 几十
            for (int i = 0; i < num.length(); i++) {
                r2 = r2.replaceAll(num.substring(i, i + 1) + "十", String
                        .valueOf((i + 1) * 10));
            }
            for (int i = 0; i < num.length(); i++) {
                r2 = r2.replaceAll("十" + num.substring(i, i + 1), String
                        .valueOf(11 + i));
            }
            for (int i = 0; i < num.length(); i++) {
                r2 = r2.replaceAll(num.substring(i, i + 1), String.valueOf(1
                        + i));
            }
            r2 = r2.replaceAll("十", "10");
            r2 = r2.trim();
            try {
                r2 = seekNumber(r2);
                if (!r2.equalsIgnoreCase("")) {
                    tien = tien + Float.parseFloat(r2);
                }
            } catch (Throwable e1) {
                ExceptionLog.log(e1);
                System.out.println(result + "  " + r2);
                e1.printStackTrace();
            }
        }
        // If doubling the fractional part leaves more than 0.25, the margin contains a quarter and
        // is taken as stones, so it is doubled: 3.25 gives 6.5, while 3.5 stays 3.5.
        float tien2 = tien - (int) tien;
        tien2 = tien2 * 2;
        tien2 = tien2 - (int) tien2;
        if (tien2 > 0.25) { // 0.25以上为子棋
            tien = tien + tien;
        }

        return tien;
    }

    /**
     * Drops leading characters until a digit, '.', '+' or '-' appears, then cuts at the first
     * character that is none of these: "约7.5目" gives "7.5". Text without any such character gives
     * "".
     */
    private static String seekNumber(String str) {
        while (str.length() > 0) {
            char char0 = str.charAt(0);
            if ((char0 >= '0' && char0 <= '9') || char0 == '.' || char0 == '+'
                    || char0 == '-') {
                break;
            } else {
                str = str.substring(1);
            }
        }
        String result = str;
        for (int i = 0; i < str.length(); i++) {
            char char0 = str.charAt(i);
            if ((char0 < '0' || char0 > '9') && char0 != '.' && char0 != '+'
                    && char0 != '-') {
                result = str.substring(0, i);
                break;
            }
        }
        return result;
    }

    /**
     * Only kinds 0 and 1 have their own rule name; 2 and every other value get the same name.
     */
    public static String getTieRule(int Tiezi) {
        switch (Tiezi) {
        case 0: // 目
            return "日本规则";
        case 1: // 子
            return "中国规则";
        case 2: // 点
            return "应氏规则";
        default:
            return "应氏规则";
        }
    }

    /**
     * Rounds to the nearest quarter first. For stones the stored doubled value is halved back: 7.5
     * gives 3.75, then 3 whole and 3 quarters, so the text is "黑贴3又3/4子". A kind-0 value of 6.5
     * gives "黑贴6.5目".
     */
    public static String getTieString(int Tiezi, float Tienumber) {
        // 0.25的整数倍
        Tienumber = ((int) (Tienumber * 4 + 0.5)) / (float) 4;
        String base = "黑贴";
        switch (Tiezi) {
        case 0:// 目
            return base + String.format("%1$.1f", Tienumber) + "目";
        case 1:// 子
            float tienumber = Tienumber / 2;
            int num1 = (int) tienumber;
            int quarter = (int) (((tienumber - num1) * 4) + 0.5);
            String s = "";
            if (num1 > 0 && quarter > 0)
                s = "又";
            if (quarter == 1 || quarter == 3)
                s = s + quarter + "/4";
            if (quarter == 2)
                s = s + "1/2";
            // The whole number is shown when it is non-zero or when there is no fraction, so 0.5
            // stones prints "1/2" and not "01/2", and zero prints "0".
            if (num1 > 0 || quarter == 0)
                s = num1 + s;
            return base + s + "子";
        case 2:
            return base + String.format("%1$.0f", Tienumber) + "点";
        default:
            return base + String.format("%1$.1f", Tienumber);
        }
    }

    public static String getTieString(int Tiezi) {
        switch (Tiezi) {
        case 0:// 目
            return "贴目";
        case 1:// 子
            return "贴子";
        case 2:
            return "贴点";
        default:
            return "贴x";
        }
    }

    /**
     * Turns codes from getResultFrom and getResultNumberFrom back into text: str is the winner and
     * str1 the loser. Margins of zero or less are markers truncated to int, and unknown markers
     * become 中盘胜, or 不计点胜 for kind 2. Positive margins are rounded to halves.
     */
    public static String getResultString(int Tiezi, int Result,
            float Resultnumber) {
        if (Result == 0) {
            return "和棋";
        }
        if (Result >= 100) {
            return "胜负未知";
        }
        String str = Result == 1 ? "黑" : "白";
        String str1 = Result == 2 ? "黑"
                : "白";
        if (Resultnumber <= 0) {
            int number = (int) Resultnumber;
            switch (number) {
            case 0:
                return str + "胜";
            case -2:
                return str + "胜" + str1 + "违规";
            case -3:
                return "和棋" + str + "胜";
            case -4:
                return str + "超时胜";
            default:
                if (Tiezi == 2) {
                    return str + "不计点胜";
                } else {
                    return str + "中盘胜";
                }
            }
        } else {
            Resultnumber = ((int) (Resultnumber * 2 + 0.5)) / (float) 2;
            String str0 = str + "胜";
            switch (Tiezi) {
            case 0:// 目
                return str0 + String.format("%1$.1f", Resultnumber) + "目";
            case 1:// 子
                // For stones the margin is a doubled count: 1.5 gives 0 whole stones and 3
                // quarters, so white's win reads "白胜3/4子".
                int num = (int) (Resultnumber / 2);
                String s1 = "";
                if (num != 0) {
                    s1 = String.valueOf(num);
                }
                int ban = ((int) (Resultnumber * 2)) % 4;
                String s = "";
                if (num != 0 && ban != 0)
                    s = "又";

                if (ban == 1)
                    s = s + "1/4";
                if (ban == 2)
                    s = s + "1/2";
                if (ban == 3)
                    s = s + "3/4";

                return str0 + s1 + s + "子";
            case 2:
                return str0 + String.format("%1$.0f", Resultnumber) + "点";
            default:
                return str0 + String.format("%1$.1f", Resultnumber);
            }
        }

    }

    public static void main(String[] argv) {
        // Prints the stone example, "白胜3/4子".
        System.out.println(MatchService.getResultString(1, 2, (float) 1.5));

    }

    /**
     * Accepts only a ".sgf" extension in any case; only IOException is caught, so non-numeric IDs
     * throw to the caller. The file length is cast to int and the stream is closed in finally.
     */
    public static String uploadMatchFromFile(String filename, String userid,
            String GameID, String NationID, String Playerclass) {
        try {
            File file = new File(filename);
            FileInputStream fis;
            int p = filename.lastIndexOf(".");
            if (p < 0) {
                return "文件类型不匹配";
            }
            String ext = filename.substring(p + 1);
            if (!ext.equalsIgnoreCase("SGF")) {
                return "文件类型不匹配：" + ext;
            }
            System.out.println("MatchDAO.uploadMatchFromFile: " + filename);
            int intGameID = Integer.parseInt(GameID);
            int intNationID = Integer.parseInt(NationID);
            int intPlayerclass = Integer.parseInt(Playerclass);
            fis = new FileInputStream(file);
            try {
                return MatchService.uploadMatchFromStream(fis, (int) file.length(),
                        ext, Integer.parseInt(userid), intGameID, intNationID,
                        intPlayerclass);
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            ExceptionLog.log(e);
            e.printStackTrace();
            return "上载I/O出错，请查看服务器端错误日志：" + e.getMessage();
        }
    }

    /**
     * Progress is published under "ZIPUPLOAD" plus the user ID. The archive is copied to a file, a
     * first pass counts entries so a percentage can be shown, and a second pass uploads each SGF
     * entry. The count is forced to at least 1 to avoid dividing by zero.
     */
    public static String uploadMatchFromZipFile(InputStream zipstream,
            int userid, int GameID, int NationID, int Playerclass)
            throws Exception {
        Progress.setProgressInfor("ZIPUPLOAD" + userid, "压缩棋谱上载准备", "计数准备",
                0, 0);
        String result = "";
        String file = Tools.InputStreamToFile(zipstream, "zip");
        ZipFile zipfile = new ZipFile(file);
        int count = 0;
        Enumeration<ZipEntry> e = zipfile.getEntries();
        while (e.hasMoreElements()) {
            e.nextElement();
            count++;
        }
        if (count == 0)
            count++;
        zipfile.close();
        zipfile = new ZipFile(file);
        int num = 0;
        int oknum = 0;
        int repeatnum = 0;
        e = zipfile.getEntries();
        while (e.hasMoreElements()) {
            ZipEntry ze = e.nextElement();
            num++;
            // Rounded percentage: entry 1 of 3 gives (100+1)/3 = 33.
            int percent = (num * 100 + (count >> 1)) / count;
            Progress.setProgressInfor("ZIPUPLOAD" + userid, "压缩棋谱上载", ze
                    .getName(), num, percent);
            InputStream zis = zipfile.getInputStream(ze);
            String filename = ze.getName();
            try {
                int p = filename.lastIndexOf(".");
                if (p < 0) {
                    result += filename + "：文件类型不匹配\n";
                    continue;
                }
                String ext = filename.substring(p + 1);
                if (!ext.equalsIgnoreCase("SGF")) {
                    result += filename + "文件类型不匹配：" + ext + "\n";
                    continue;
                }
                try {
                    String result0 = MatchService.uploadMatchFromStream(zis,
                            (int) ze.getSize(), ext, userid, GameID, NationID,
                            Playerclass);
                    // Only "OK" and "棋步重复" are tallied; every other answer, including errors, is
                    // appended to the report with its file name.
                    if (result0.startsWith("上载出错")) {
                        result += filename + "：" + result0 + "\n";
                    } else if (result0.equalsIgnoreCase("OK")) {
                        oknum++;
                    } else if (result0.equalsIgnoreCase("棋步重复")) {
                        repeatnum++;
                    } else {
                        result += filename + "：" + result0 + "\n";
                    }

                } catch (Exception ex) {
                    ExceptionLog.log(ex);
                    result += filename + "：上载出错。" + ex.getMessage() + "\n"
                            + Tools.getExceptionString(ex);
                }
            } catch (Exception ex1) {
                ExceptionLog.log(ex1);
                result += filename + "：上载出错。" + ex1.getMessage() + "\n";
            } catch (Error er) {
                ExceptionLog.log(er);
                result += filename + "：上载出错。" + er.getMessage() + "\n";
            }
        }
        zipfile.close();
        // Keeps the final progress entry visible for two seconds before it is removed.
        Thread.sleep(2000);
        Progress.deleteProgressInfor("ZIPUPLOAD" + userid);
        // The counts of uploaded and repeated games are placed in front of the per-file messages.
        result = "\n上载成功：" + oknum + "\n棋局重复：" + repeatnum + "\n" + result;
        return result;
    }

    /**
     * 预处理棋谱
     */
    public static String preprocessManual(String content) {
        // 去掉棋谱末尾附加的脚本
        if (content.endsWith("script>")) {
            // Repairs common damage before parsing: a trailing script and a leading HTML comment
            // are cut off, doubled brackets are collapsed, and SGF embedded in a quoted attribute
            // is extracted. Then unclosed values and unbalanced parentheses are patched.
            int p = content.indexOf("<script");
            if (p > 0) {
                content = content.substring(0, p);
            }
        }
        // 去掉开头的HTML注释
        if (content.startsWith("<!--")) {
            int p = content.indexOf("-->");
            if (p > 0) {
                content = content.substring(p + 3);
            }
        }
        content = content.replaceAll("\\[\\[", "\\["); // [[改成[
        content = content.replaceAll("\\]\\]", "\\]");
        // Text such as `value="(;GM[1]...)">` is reduced to what lies between the opening quote
        // and `">`.
        int p = content.indexOf("\"(");
        if (p >= 0) {
            content = content.substring(p + 1);
            p = content.indexOf("\">");
            if (p >= 0) {
                content = content.substring(0, p);
            }
        }
        // 校正可能的括号问题
        int num = 0;// 分支标记 0表示在主分支；1或以上表示分支后的第一层分支
        int num1 = 0;// 变量标记，0表示在变量外面；1或以上 表示再变量里面
        // 处理可能存在的[] 内部中括号问题
        char lastChar = ' ';
        StringBuilder new_content = new StringBuilder();
        for (int index = 0; index < content.length(); index++) {
            char ch = content.charAt(index);
            switch (ch) {
            case '(':
                // Parentheses are counted only outside values, so a '(' inside a comment does not
                // change the branch balance.
                if (num1 == 0) {
                    num++;
                }
                new_content.append(ch);
                break;
            case ')':
                if (num1 == 0) {
                    num--;
                }
                new_content.append(ch);
                break;
            // An unescaped '[' inside an open value first closes that value: "[ab[cd]" becomes
            // "[ab][cd]". Depth stays 1 in that case, and the next ']' brings it back to 0.
            case '[':
                if (lastChar != '\\') {
                    if (num1 >= 1) {
                        new_content.append("]");
                    } else {
                        num1++;
                    }
                }
                new_content.append(ch);
                break;
            case ']':
                if (lastChar != '\\') {
                    // 遇到右方括号，无论前面如何都认为ok
                    num1 --;
                }
                new_content.append(ch);
                break;
            default:
                new_content.append(ch);
                break;
            }
            lastChar = ch;
        }
        content = new_content.toString();
        // At most one parenthesis is repaired: a single ')' is appended even if several are
        // missing, and one trailing ')' is removed only when the text ends in "))".
        if (num > 0) {
            content = content + ")";
        } else if (num < 0 && (content.endsWith("))"))) {
            content = content.substring(0, content.length() - 1);
        }
        return content;
    }

    /**
     * Encodes with the platform default charset and uploads with automatic event matching (-1) and
     * nation and player class both set to 1; the raw SGF is printed when the result is exactly
     * "ParseException".
     */
    public static String uploadMatchFromString(String sgf, String type,
            int userid) {
        byte[] bytes = sgf.getBytes();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        String result = uploadMatchFromStream(bais, bytes.length, type, userid,
                -1, 1, 1);
        if (result.equalsIgnoreCase("ParseException")) {
            System.out.println("SGF=");
            System.out.println(sgf);
        }
        return result;
    }

    /**
     * Catches every Throwable, so it always returns a status string and never throws. The whole
     * stream is read into memory and decoded with the default charset, and the cleaned text is
     * encoded again. length is replaced by the cleaned size so the stored manual matches what was
     * parsed.
     */
    private static String uploadMatchFromStream(InputStream fis, int length,
            String typename, int userid, int GameID, int NationID,
            int Playerclass) {
        MatchBean mb = null;
        try {
            BufferedInputStream bfis = new BufferedInputStream(fis);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = bfis.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            byte[] bytes = bos.toByteArray();
            // 用一般流分析里面内容
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            String content = new String(bytes).trim();
            // 处理有时SGF文件有注释。
            content = preprocessManual(content);

            bytes = content.getBytes();
            bis = new ByteArrayInputStream(bytes);
            length = bytes.length;
            // The mark is at position 0, so the reset before saving rewinds the stream the parser
            // consumed and the cleaned bytes are stored in full.
            bis.mark(0);
            ChessmanualParser parser = new ChessmanualParser(bis);
            Prograss prs = parser.start_parser();
            // Records without black or white moves are rejected before any lookup or write.
            if (prs.getNumber("B") == 0 && prs.getNumber("W") == 0)
                return "没有棋步，可能是汇总文件";
            String manualMD5String = prs.getMD5String();

            // Duplicates are detected by the MD5 of the parsed record: 1 means a stored game and 2
            // a discarded one.
            int repeat = MatchDAO.MatchManualisExsists(manualMD5String, -1);
            if (repeat == 1) {
                return "与库存棋局重复";
            }
            if (repeat == 2) {
                return "与废弃棋局重复";
            }

            mb = MatchService.getMatchBeanFromPrograss(prs, GameID, NationID,
                    Playerclass);
            if (mb.GameGeneralID == -1) {
                return "不能匹配赛事名称，请到”赛事“维护功能处添加赛事信息，并设置好特征词";
            }
            // The match row is saved first because its returned ID is needed to attach the manual.
            int mid = MatchDAO.batchSaveMatch(mb, manualMD5String, userid,
                    NationID, Playerclass);
            bis.reset();
            MatchDAO.saveChessManual(mid, bis, length, typename,
                    manualMD5String);

            return "OK";

        } catch (Throwable e) {
            ExceptionLog.log(e);
            e.printStackTrace();
            return "上载出错：" + Tools.getExceptionString(e);
        }
    }

    /**
     * A path that is not a directory is cut back to the text before its last separator; the result
     * lists the full paths of the files in that directory whose extension is SGF in any case.
     */
    public static String[] getFileListAtSameDirOfFile(String filename) {
        File dir = new File(filename);
        if (!dir.isDirectory()) {
            int p = filename.lastIndexOf(File.separator);
            dir = new File(filename.substring(0, p));
        }
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                int p = file.getName().lastIndexOf(".");
                if (p < 0) {
                    return false;
                }
                if (file.getName().substring(p + 1).equalsIgnoreCase("SGF")) {
                    return true;
                }
                return false;
            }
        };
        File[] files = dir.listFiles(filter);
        String[] filenames = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            filenames[i] = files[i].getPath();
        }
        return filenames;
    }

    /**
     * Reverses the argument order of Gostep.compare, so sorting with it gives the opposite of
     * Gostep's own order.
     */
    public static class GostepComparator implements Comparator<Gostep> {
        @Override
        public int compare(Gostep o1, Gostep o2) {
            return o2.compare(o1);
        }
    }

    /**
     * A single shared instance; the comparator has no state.
     */
    public static GostepComparator gostepComparator = new GostepComparator();

    /**
     * Compares moves position by position over the shorter list under four orientations: as is,
     * rotated left, rotated right and rotated 180 degrees. It returns the best count. Lists of 100
     * and 80 moves are compared on 80 positions.
     */
    public static int goStepSameNumber(List<Gostep> golist1,
            List<Gostep> golist2, int boardsize) {
        int num1 = 0;
        int size = Math.min(golist1.size(), golist2.size());
        for (int i = 0; i < size; i++) {
            Gostep go1 = golist1.get(i);
            Gostep go2 = golist2.get(i);
            if (go1.equals(go2, boardsize)) {
                num1++;
            }
        }
        int num2 = 0;

        for (int i = 0; i < size; i++) {
            Gostep go1 = golist1.get(i);
            Gostep go2 = golist2.get(i);
            if (go1.equals_rotleft(go2, boardsize)) {
                num2++;
            }
        }
        int num3 = 0;

        for (int i = 0; i < size; i++) {
            Gostep go1 = golist1.get(i);
            Gostep go2 = golist2.get(i);
            if (go1.equals_rotright(go2, boardsize)) {
                num3++;
            }
        }
        int num4 = 0;

        for (int i = 0; i < size; i++) {
            Gostep go1 = golist1.get(i);
            Gostep go2 = golist2.get(i);
            if (go1.equals_rot180(go2, boardsize)) {
                num4++;
            }
        }
        return Math.max(num1, Math.max(num2, Math.max(num3, num4)));
    }

    /**
     * Wraps the int version, returning an exception's message instead of throwing.
     */
    public static String calcResult(String matchid, String stepnumber) {
        try {
            return calcResult(Integer.parseInt(matchid), Integer
                    .parseInt(stepnumber));
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Scores the stored game up to stepnumber with GoRobot and expects text like "W+3.5 (...)".
     * The part before " (" is kept, a 'W' winner makes the margin negative, and the stored komi is
     * subtracted. Example: "B+10.5" with komi 6.5 leaves 4.0, a black win. A margin of zero or
     * below is reported as a white win, and an unparsable margin counts as 0.
     */
    public static String calcResult(int matchid, int stepnumber)
            throws Exception {
        MatchBean mb = MatchDAO.getMatchByID(matchid);
        List<Gostep> list = MatchDAO.getChessManual(matchid);
        String result = GoRobot.calcMatchResult(mb.BoardSize, list, stepnumber);
        String r = result;
        // 括号注释前的是结果
        int p = r.indexOf('(');
        if (p >= 0) {
            r = r.substring(0, p - 1);
        }
        float resultnumber = 0;
        if (r.charAt(1) == '+') {
            try {
                resultnumber = Float.parseFloat(r.substring(2));
            } catch (Throwable e) {
            }
            if (r.charAt(0) == 'W') {
                resultnumber = -resultnumber;
            }
        }
        resultnumber -= mb.TieNumber;
        String desc = getResultString(mb.getTieZi(), resultnumber > 0 ? 1
                : 2, resultnumber > 0 ? resultnumber
                : -resultnumber);
        return result + "\t" + desc;
    }
}
