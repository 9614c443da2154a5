/*
 * Holds one configured action: the name it is looked up by, the class and method to call, and the
 * list of field mappings that go with it, all reached through plain getters and setters.
 */
package com.util.ajax;

import java.util.ArrayList;

class Action {
    String Actionname;

    String Classname;

    String Methodname;

    ArrayList<DataField> DataFieldList;
    public Action() {
        DataFieldList = new ArrayList<DataField>();
    }

    /**
     * Unlike the no-argument constructor, this one leaves DataFieldList null, so callers must call
     * setDataFieldList before reading the list.
     */
    public Action(String Actionname, String Classname, String Methodname) {
        this.Actionname = Actionname;
        this.Classname = Classname;
        this.Methodname = Methodname;
    }

    public void setActionname(String Actionname) {
        this.Actionname = Actionname;
    }

    public void setClassname(String Classname) {
        this.Classname = Classname;
    }

    public void setMethodname(String Methodname) {
        this.Methodname = Methodname;
    }

    public void setDataFieldList(ArrayList<DataField> DataFieldList) {
        this.DataFieldList = DataFieldList;
    }

    public String getActionname() {
        return Actionname;
    }

    public String getClassname() {
        return Classname;
    }

    public String getMethodname() {
        return Methodname;
    }

    public ArrayList<DataField> getDataFieldList() {
        return DataFieldList;
    }

}
