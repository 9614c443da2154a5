/*
 * Builds three line charts from PlayerStatisticDAO2 queries: top players' marks or relative order
 * per year, nation marks per year, and maximum, average and minimum player age per year. Each
 * method fills a category dataset keyed by series name and year string, creates a vertical line
 * chart with legend and tooltips, sets the value axis to integer ticks including zero, and
 * installs an item label generator. The first two pass their largest plotted value and the chart
 * height to CategoryItemLabelGenerator so it can hide crowded labels. The age chart uses
 * PlayerageItemLabelGenerator sized by the year count.
 */
package com.brirorio.util.image;

import com.brirorio.database.DBException;
import com.brirorio.match.PlayerStatisticDAO2;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;

import util.chart.patch.DefaultCategoryDataset;

public class TopCurve {

    public static JFreeChart createTopMarkPlayerCurve(int year1, int year2, int top, int playerclass, int nationid,
            int sex, int width, int height, boolean orderonly) throws DBException, IOException {
        List<PlayerStatisticDAO2.Player> list = PlayerStatisticDAO2.getTopMarkPlayerList(year1, year2, top,
                playerclass, nationid, sex);

        int minTop = top * 2;
        minTop = Math.min(Math.max(20, minTop), 40);

        // Largest plotted value, starting at 0; CategoryItemLabelGenerator combines it with the
        // chart height to get its overlap margin.
        float maxMark = 0;

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (PlayerStatisticDAO2.Player player : list) {
            Hashtable<Integer, PlayerStatisticDAO2.Statistics> stlist = player.getSelvalixMarkList();

            // Years run from year1 to year2 inclusive, and a year with no statistics is skipped,
            // which leaves a gap in that player's line.
            for (int year = year1; year <= year2; year++) {
                PlayerStatisticDAO2.Statistics st = stlist.get(year);
                if (st == null) {
                    continue;
                }
                // orderonly plots the relative order instead of the mark, and it also picks the
                // chart and axis titles.
                if (orderonly == true) {
                    float mark = st.getRelativeOrder();
                    maxMark = Math.max(maxMark, mark);
                    dataset.addValue(mark, player.getName(), String.valueOf(year));
                } else {
                    float mark = st.getMark();
                    maxMark = Math.max(maxMark, mark);
                    dataset.addValue(mark, player.getName(), String.valueOf(year));
                }
            }
        }
        dataset.sortColumnKey();

        JFreeChart chart = ChartFactory.createLineChart(orderonly == true ? "TOP棋手相对成绩" : "TOP棋手乘积分", "年度",
                orderonly == true ? "成绩" : "乘积分", // range axis label
                dataset, // data
                PlotOrientation.VERTICAL, // orientation
                true, // include legend
                true, // tooltips
                false // urls
                );

        CategoryPlot plot = chart.getCategoryPlot();

        // createLineChart builds a NumberAxis and a LineAndShapeRenderer, which is what these
        // casts rely on.
        NumberAxis numberAxis = (NumberAxis) plot.getRangeAxis();

        numberAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Keeps 0 on the value axis, so lines are drawn against a zero baseline rather than a
        // range fitted to the data.
        numberAxis.setAutoRangeIncludesZero(true);

        LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
        
        CategoryAxis categoryaxis = plot.getDomainAxis();
        // 1.57 radians is about a quarter turn, so year labels are drawn vertically.
        categoryaxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(1.57));
        
        renderer.setBaseItemLabelGenerator(new CategoryItemLabelGenerator(maxMark,height));
        renderer.setItemLabelsVisible(true);

        return chart;
    }

    public static JFreeChart createTopMarkNationCurve(int year1, int year2, int markType, int TotalCount, int width,
            int height) throws DBException, IOException {
        List<PlayerStatisticDAO2.Nation> list = PlayerStatisticDAO2.getNationMarkList(year1, year2, markType,
                TotalCount);

        float maxMark = 0;

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (PlayerStatisticDAO2.Nation nation : list) {
            // One point per entry, with the nation name as the series and its year as the column.
            float mark = nation.getMark();
            maxMark = Math.max(maxMark, mark);
            dataset.addValue(mark, nation.getName(), String.valueOf(nation.getYear()));
        }
        dataset.sortColumnKey();

        // A markType of 0 charts the product score, and any other value charts the win rate.
        JFreeChart chart = ChartFactory.createLineChart(markType == 0 ? "乘积分曲线" : "胜率曲线", "年度",
                markType == 0 ? "乘积分" : "胜率", // range axis label
                dataset, // data
                PlotOrientation.VERTICAL, // orientation
                true, // include legend
                true, // tooltips
                false // urls
                );

        CategoryPlot cplot = chart.getCategoryPlot();

        NumberAxis numberAxis = (NumberAxis) cplot.getRangeAxis();

        numberAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        numberAxis.setAutoRangeIncludesZero(true);

        LineAndShapeRenderer renderer = (LineAndShapeRenderer) cplot.getRenderer();
        // A 3 by 3 square centred on the point, since the offset is half its size.
        Shape ret = new Rectangle2D.Double(-1.5, -1.5, 3, 3);
        renderer.setShape(ret);
        // createLineChart hides point shapes by default, so they are turned on here.
        renderer.setShapesVisible(true);

        renderer.setBaseItemLabelGenerator(new CategoryItemLabelGenerator(maxMark,height));
        renderer.setItemLabelsVisible(true);

        return chart;
    }

    public static JFreeChart createPlayerAgeCurve(int year1, int year2, int markType, int width, int height)
            throws DBException, IOException {
        List<PlayerStatisticDAO2.PlayerAge> list = PlayerStatisticDAO2.getPlayerAgeList(year1, year2, markType);

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // Each year adds a point to three series: maximum, average and minimum age.
        for (PlayerStatisticDAO2.PlayerAge pa : list) {
            dataset.addValue(pa.getMaxage(), "最高", String.format("%1$d", pa.getYear()));
            dataset.addValue(pa.getAvgage(), "平均", String.format("%1$d", pa.getYear()));
            dataset.addValue(pa.getMinage(), "最低", String.format("%1$d", pa.getYear()));
        }
        dataset.sortColumnKey();

        JFreeChart chart = ChartFactory.createLineChart(PlayerStatisticDAO2.getPlayerAgeType(markType), "年度", "年龄", // range
                                                                                                                      // axis
                                                                                                                      // label
                dataset, // data
                PlotOrientation.VERTICAL, // orientation
                true, // include legend
                true, // tooltips
                false // urls
                );

        CategoryPlot cplot = chart.getCategoryPlot();

        NumberAxis numberAxis = (NumberAxis) cplot.getRangeAxis();

        numberAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        numberAxis.setAutoRangeIncludesZero(true);

        LineAndShapeRenderer renderer = (LineAndShapeRenderer) cplot.getRenderer();
        Shape ret = new Rectangle2D.Double(-1.5, -1.5, 3, 3);
        renderer.setShape(ret);
        renderer.setShapesVisible(true);

        // Year count for thinning the column labels; a span of 30 years gives a step of 3, so
        // every third year is labelled.
        renderer.setBaseItemLabelGenerator(new PlayerageItemLabelGenerator(year2 - year1 + 1));
        renderer.setItemLabelsVisible(true);

        return chart;
    }

}
