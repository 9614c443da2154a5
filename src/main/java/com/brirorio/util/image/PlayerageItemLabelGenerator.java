/*
 * Formats item labels as values with one decimal place and thins the category labels so that about
 * ten years are named and only even rows get a row label.
 */
package com.brirorio.util.image;

import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.data.category.CategoryDataset;

class PlayerageItemLabelGenerator extends StandardCategoryItemLabelGenerator 
{

	private static final long serialVersionUID = -2426149624650681959L;
	int yearcount;
	int delt;
	 
	public PlayerageItemLabelGenerator(int yearcount) 
	{
		 this.yearcount = yearcount;
		 
		 // For example, 25 years labels every second column, and fewer than 10 years falls back to
		 // labelling every column.
		 delt = yearcount/10;
		 if(delt==0) delt = 1;
	}

	@Override
	public String generateLabel(CategoryDataset dataset, int row, int column) 
	{
		Number the_number = dataset.getValue(row, column);
		if(the_number==null) return "";
		float the_value = the_number.floatValue();
		
		return  String.format("%1$.1f", the_value);
	}

	@Override
	public String generateColumnLabel(CategoryDataset dataset, int column) {

		return column%delt==0?super.generateColumnLabel( dataset, column):"";
	}

	@Override
	public String generateRowLabel(CategoryDataset dataset, int row) 
	{
		//每两行写一次
    	return row%2==0?super.generateRowLabel(dataset, row):"";
	}

}
