/*
 * Describes one column of a generic maintenance table: the name it is read by, the name it is
 * submitted and updated by, its title, alignment, icon and value type, and flags for identity,
 * checkbox, password, retrievable and updatable. Constructors set all of these, with isBoolean and
 * isPassword false unless passed in. A column becomes a drop-down menu once a MenuValue list is
 * set or a first value is added. The servlet reads getUpdateName and isBoolean to build request
 * values, and result fields read getType to choose a date format.
 */
package com.brirorio.maintenance;

import java.util.ArrayList;
import java.util.List;

public class GeneralMaintenanceColumn {
	/**
	 * The single-Name constructors set RetriveName and UpdateName to the same value; the two-name
	 * constructors let the read name and the request or update name differ.
	 */
	String RetriveName, UpdateName, Title;
	boolean isIDentity, isBoolean, Retrievable, Updatable;
	/**
	 * Type holds one of the constants below; GeneralMaintenanceResultField checks for DATETIME to
	 * format dates with the time of day.
	 */
	int Type;
	String Align;
	String Icon;
	boolean isPassword = false;
	/**
	 * ListSQL stays null unless a constructor with a list SQL argument is used.
	 */
	String ListSQL = null;
	/**
	 * Null means the column is not a menu, as isMenu reports.
	 */
	List<MenuValue> menuValueList = null;

	/**
	 * The type codes are not contiguous (0 to 3, then 10, 20 and 101), so compare against the
	 * named constants rather than ranges.
	 */
	public final static int STRING = 0;
	public final static int DATE = 1;
	public final static int DATETIME = 101;
	public final static int INTEGER = 2;
	public final static int FLOAT = 3;
	public final static int LONGSTRING = 10;
	public final static int LONGVARSTRING = 20;

	/**
	 * The default column is a retrievable, updatable, centered STRING column with icon "icon0.gif"
	 * and empty names and title.
	 */
	public GeneralMaintenanceColumn() {
		RetriveName = "";
		UpdateName = "";
		Title = "";
		isIDentity = false;
		isBoolean = false;
		Retrievable = true;
		Updatable = true;
		Type = STRING;
		Align = "center";
		Icon = "icon0.gif";
		isPassword = false;
	}

	public GeneralMaintenanceColumn(String Title, String Name,
			boolean isIDentity, boolean Retrievable, boolean Updatable,
			int Type, String align, String icon) {
		RetriveName = Name;
		UpdateName = Name;
		this.Title = Title;
		this.isIDentity = isIDentity;
		this.isBoolean = false;
		this.Retrievable = Retrievable;
		this.Updatable = Updatable;
		this.Type = Type;
		Align = align;
		Icon = icon;
		isPassword = false;
	}

	public GeneralMaintenanceColumn(String Title, String Name,
			boolean isIDentity, boolean Retrievable, boolean Updatable,
			int Type, String align, String icon, String listSQL) {
		RetriveName = Name;
		UpdateName = Name;
		this.Title = Title;
		this.isIDentity = isIDentity;
		this.isBoolean = false;
		this.Retrievable = Retrievable;
		this.Updatable = Updatable;
		this.Type = Type;
		Align = align;
		Icon = icon;
		isPassword = false;
		ListSQL = listSQL;
	}

	public GeneralMaintenanceColumn(String Title, String Name,
			boolean isIDentity, boolean Retrievable, boolean Updatable,
			int Type, String align, String icon, boolean isBoolean) {
		RetriveName = Name;
		UpdateName = Name;
		this.Title = Title;
		this.isIDentity = isIDentity;
		this.isBoolean = isBoolean;
		this.Retrievable = Retrievable;
		this.Updatable = Updatable;
		this.Type = Type;
		Align = align;
		Icon = icon;
		isPassword = false;
	}

	public GeneralMaintenanceColumn(String Title, String RetriveName,
			String UpdateName, boolean isIDentity, boolean Retrievable,
			boolean Updatable, int Type, String align, String icon) {
		this.RetriveName = RetriveName;
		this.UpdateName = UpdateName;
		this.Title = Title;
		this.isIDentity = isIDentity;
		this.isBoolean = false;
		this.Retrievable = Retrievable;
		this.Updatable = Updatable;
		this.Type = Type;
		Align = align;
		Icon = icon;
		isPassword = false;
	}

	public GeneralMaintenanceColumn(String Title, String RetriveName,
			String UpdateName, boolean isIDentity, boolean Retrievable,
			boolean Updatable, int Type, String align, String icon,
			String ListSQL) {
		this.RetriveName = RetriveName;
		this.UpdateName = UpdateName;
		this.Title = Title;
		this.isIDentity = isIDentity;
		this.isBoolean = false;
		this.Retrievable = Retrievable;
		this.Updatable = Updatable;
		this.Type = Type;
		Align = align;
		Icon = icon;
		isPassword = false;
		this.ListSQL = ListSQL;
	}

	public GeneralMaintenanceColumn(String Title, String RetriveName,
			String UpdateName, boolean isIDentity, boolean Retrievable,
			boolean Updatable, int Type, String align, String icon,
			boolean isBoolean) {
		this.RetriveName = RetriveName;
		this.UpdateName = UpdateName;
		this.Title = Title;
		this.isIDentity = isIDentity;
		this.isBoolean = isBoolean;
		this.Retrievable = Retrievable;
		this.Updatable = Updatable;
		this.Type = Type;
		Align = align;
		Icon = icon;
		isPassword = false;
	}

	public GeneralMaintenanceColumn(String Title, String RetriveName,
			String UpdateName, boolean isIDentity, boolean Retrievable,
			boolean Updatable, int Type, String align, String icon,
			boolean isBoolean, boolean isPassword) {
		this.RetriveName = RetriveName;
		this.UpdateName = UpdateName;
		this.Title = Title;
		this.isIDentity = isIDentity;
		this.isBoolean = isBoolean;
		this.Retrievable = Retrievable;
		this.Updatable = Updatable;
		this.Type = Type;
		Align = align;
		Icon = icon;
		this.isPassword = isPassword;
	}

	/**
	 * Replaces any existing list, and passing null makes the column a non-menu column again.
	 */
	public void setMenuValueList(List<MenuValue> menuValueList) {
		this.menuValueList = menuValueList;
	}

	/**
	 * The list is created on first use, so the first added value makes isMenu return true;
	 * duplicates are kept in insertion order.
	 */
	public void addMenuValue(String ID, String Value) {
		if (menuValueList == null)
			menuValueList = new ArrayList<MenuValue>();
		MenuValue mv = new MenuValue(ID, Value);
		menuValueList.add(mv);
	}

	public String getTitle() {
		return Title;
	}

	public String getRetriveName() {
		return RetriveName;
	}

	public String getUpdateName() {
		return UpdateName;
	}

	public boolean isIDentity() {
		return isIDentity;
	}

	public boolean isBoolean() {
		return isBoolean;
	}

	public String getAlign() {
		return Align;
	}

	public int getType() {
		return Type;
	}

	public String getIcon() {
		return Icon;
	}

	public boolean isRetrievable() {
		return Retrievable;
	}

	public boolean isUpdatable() {
		return Updatable;
	}

	public boolean isPassword() {
		return isPassword;
	}

	/**
	 * True as soon as a list exists, even an empty one, for example after setMenuValueList with an
	 * empty list.
	 */
	public boolean isMenu() {
		if (menuValueList != null)
			return true;
		return false;
	}

	/**
	 * Returns the field itself, so changes made by the caller show up in this column.
	 */
	public List<MenuValue> getMenuValueList() {
		return menuValueList;
	}

	/**
	 * A mutable ID and Value pair held by a menu column's list.
	 */
	public static class MenuValue {
		String ID;
		String Value;

		public MenuValue(String ID, String Value) {
			this.ID = ID;
			this.Value = Value;
		}

		public String getID() {
			return ID;
		}

		public String getValue() {
			return Value;
		}

		public void setID(String ID) {
			this.ID = ID;
		}

		public void setValue(String Value) {
			this.Value = Value;
		}
	}
}
