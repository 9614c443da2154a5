/*
 * Labels each category-chart point with its series name unless another series in the same column
 * sits just above it, so close points don't print overlapping names; column labels are always
 * blank.
 */
package com.brirorio.util.image;

import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.data.category.CategoryDataset;

class CategoryItemLabelGenerator extends StandardCategoryItemLabelGenerator 
{

	private static final long serialVersionUID = -2426149624650681959L;
	float delt_value;
	
	public CategoryItemLabelGenerator(float maxMark,int height) 
	{
		// Data units covered by 12 pixels, e.g. maxMark 600 over height 300 gives 24.
		delt_value = maxMark/height*12;  //12个像素点重复认为重复
	}

	@Override
	public String generateLabel(CategoryDataset dataset, int row, int column) 
	{
		Number the_number = dataset.getValue(row, column);
		if(the_number==null) return "";
		float the_value = the_number.floatValue();
		
		int rowcount = dataset.getRowCount();
		
		for(int i=0;i<rowcount;i++)
		{
			if(i==row) continue;
			Number oth_number = dataset.getValue(i, column);
			if(oth_number==null) continue;
			
			float prev_value = oth_number.floatValue();
			// Hides the lower of two close values, and both when they are equal: with a margin of
			// 24, the values 100 and 110 hide the label at 100 but show the one at 110.
			if(the_value<=prev_value&&the_value+delt_value>=prev_value)
			{
				return "";
			}
		}
		
		return dataset.getRowKey(row).toString();
	}

	@Override
	public String generateColumnLabel(CategoryDataset dataset, int column) {

		return "";
	}

	@Override
	public String generateRowLabel(CategoryDataset dataset, int row) 
	{
		//每两行写一次
    	return row%2==0?super.generateRowLabel(dataset, row):"";
	}

}
