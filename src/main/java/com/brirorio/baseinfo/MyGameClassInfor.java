/*
 * Plain holder for one game class, built either through the five-argument constructor, whose
 * arguments bind in field order, or through the no-argument constructor and setters; no value is
 * validated.
 */
package com.brirorio.baseinfo;

/**
 * A class of games: one row of table GameClass.
 */
public class MyGameClassInfor
{
	int ID;
	String Name;
	/**
	 * Unlike Code in Matchloop, this code is an int.
	 */
	int Code;
	/**
	 * A double with no range check, so any value, negative included, is stored as given.
	 */
	double Weight;
	String Description;

	public MyGameClassInfor()
	{
	}

	public MyGameClassInfor(int ID, String Name, int Code, double Weight, String Description)
	{
		this.ID = ID;
		this.Name = Name;
		this.Code = Code;
		this.Weight = Weight;
		this.Description = Description;
	}

	public void setID(int ID) { this.ID = ID; }
	public void setName(String Name) { this.Name = Name; }
	public void setCode(int Code) { this.Code = Code; }
	public void setWeight(double Weight) { this.Weight = Weight; }
	public void setDescription(String Description) { this.Description = Description; }

	public int getID() { return this.ID; }
	public String getName() { return this.Name; }
	public int getCode() { return this.Code; }
	public double getWeight() { return this.Weight; }
	public String getDescription() { return this.Description; }
}
