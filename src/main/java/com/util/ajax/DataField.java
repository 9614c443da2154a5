/*
 * Maps a class name and a method name to the field name used on the JavaScript side; equal reports
 * a match only when both names are exactly equal, case included.
 */
package com.util.ajax;

public class DataField{
    String JSname;
    String Classname;
    String Method;
    public DataField(){}
    public DataField(String JSname,String Classname,String Method){
        this.JSname = JSname;
        this.Classname = Classname;
        this.Method = Method;
    }
    public void setJSname(String JSname){
        this.JSname = JSname;
    }
    public void setClassname(String Classname){
        this.Classname = Classname;
    }
    public void setMethod(String Method){
        this.Method = Method;
    }
    public String getJSname(){
        return JSname;
    }
    public String getClassname(){
        return Classname;
    }
    public String getMethod(){
        return Method;
    }
    /**
     * Both stored names must be non-null, since equals is called on them; e.g. a field set to
     * (com.x.Bean, getName) matches equal("com.x.Bean", "getName").
     */
    public boolean equal(String Classname,String Method){
        if(this.Classname.equals(Classname)&&this.Method.equals(Method))
        return true;
        else
            return false;
    }
}
