package util.chart.patch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * jfreechart's DefaultCategoryDataset whose columns can be put into key order after filling.
 */
public class DefaultCategoryDataset extends org.jfree.data.category.DefaultCategoryDataset {

	/**
	 * Puts the columns (the years of a curve) into ascending key order. Rows keep their order and
	 * every value stays under its row and column.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void sortColumnKey() {
		// Keys are copied out first because clear() below empties the lists they come from.
		List<Comparable> rows = new ArrayList<Comparable>(getRowKeys());
		List<Comparable> columns = new ArrayList<Comparable>(getColumnKeys());
		// Column keys must be comparable with each other, such as all Integers; mixed types throw
		// ClassCastException.
		Collections.sort(columns);
		Number[][] values = new Number[rows.size()][columns.size()];
		for (int r = 0; r < rows.size(); r++)
			for (int c = 0; c < columns.size(); c++)
				values[r][c] = getValue(rows.get(r), columns.get(c));
		clear();
		for (int r = 0; r < rows.size(); r++)
			for (int c = 0; c < columns.size(); c++)
				addValue(values[r][c], rows.get(r), columns.get(c));
	}
}
