/*
 * Plain holder for one round's ID, Code and Name, filled either through the three-argument
 * constructor or through the no-argument constructor and setters, with no checks on any value.
 */
package com.brirorio.baseinfo;

/**
 * A round of a tournament: one row of table Matchloop.
 */
public class Matchloop
{
	int ID;
	String Code;
	String Name;

	public Matchloop()
	{
	}

	public Matchloop(int ID, String Code, String Name)
	{
		this.ID = ID;
		this.Code = Code;
		this.Name = Name;
	}

	public void setID(int ID) { this.ID = ID; }
	public void setCode(String Code) { this.Code = Code; }
	public void setName(String Name) { this.Name = Name; }

	public int getID() { return this.ID; }
	public String getCode() { return this.Code; }
	public String getName() { return this.Name; }
}
