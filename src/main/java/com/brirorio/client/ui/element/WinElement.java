/*
 * Describes one form field or button: its kind, an input subtype, prompt, default and current
 * value, options, and half-width and password flags. It also holds the Swing component and the
 * action hook attached to it later. Static factories set the kind and subtype, and setters fill in
 * the rest. setComponentValue pushes a string into whichever attached component it recognises.
 */
package com.brirorio.client.ui.element;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class WinElement{
	/**
	 * Kind codes stored in type. BUTTON uses 100, well apart from the input, select and checkbox
	 * codes.
	 */
	public static final int INPUT = 1;
	public static final int SELECT = 2;
	public static final int CHECKBOX = 3;
	public static final int BUTTON = 100;
	
	/**
	 * Subtype codes stored in type2. The factories use NORMAL for every kind, and use the other
	 * three only with INPUT.
	 */
	public static final int NORMAL = 0;
	
	public static final int INPUTDIR = 1;
	public static final int INPUTSAVEFILE = 2;
	public static final int INPUTOPENFILE = 3;
	

	/**
	 * Stays at -1 until a constructor assigns one of the kind codes.
	 */
	int type = -1;
	int type2 = 0;
	String prompt;
	String defaultValue;
	/**
	 * Starts as null in every constructor and changes only through setValue.
	 */
	String value;
	String[] options;
	String tips;
	boolean halfWidth = false;
	boolean isPassword = false;
	/**
	 * Only newCancelButton sets this; every other factory leaves it false.
	 */
	boolean isCancelButton = false;
	
	JComponent component;
	WinElementCallback callback;
	
	/**
	 * Only this constructor sets isPassword; the two shorter ones leave it at false.
	 */
	private WinElement(int type,String prompt,String defaultValue,String[] options,int type2,boolean halfWidth,boolean isPassword){
		this.type = type;
		this.prompt = prompt;
		this.defaultValue = defaultValue;
		this.options = options;
		this.value = null;
		this.type2 = type2;
		this.halfWidth = halfWidth;
		this.isPassword = isPassword;
	}
	private WinElement(int type,String prompt,String defaultValue,String[] options,int type2,boolean halfWidth){
		this.type = type;
		this.prompt = prompt;
		this.defaultValue = defaultValue;
		this.options = options;
		this.value = null;
		this.type2 = type2;
		this.halfWidth = halfWidth;
	}
	/**
	 * Starts the element at full width; the factories without a half flag use this constructor.
	 */
	private WinElement(int type,String prompt,String defaultValue,String[] options,int type2){
		this.type = type;
		this.prompt = prompt;
		this.defaultValue = defaultValue;
		this.options = options;
		this.value = null;
		this.type2 = type2;
		this.halfWidth = false;
	}
	
	public static WinElement newInput(String prompt,String defaultValue){
		return new WinElement(WinElement.INPUT,prompt,defaultValue,null,WinElement.NORMAL);
	}
	public static WinElement newInput(String prompt,String defaultValue,boolean half){
		return new WinElement(WinElement.INPUT,prompt,defaultValue,null,WinElement.NORMAL,half);
	}
	public static WinElement newInput(String prompt,String defaultValue,boolean half,boolean isPassword){
		return new WinElement(WinElement.INPUT,prompt,defaultValue,null,WinElement.NORMAL,half,isPassword);
	}
	

	/**
	 * Directory, save-file and open-file inputs are all INPUT elements, told apart only by type2.
	 */
	public static WinElement newInputDir(String prompt,String defaultValue){
		return new WinElement(WinElement.INPUT,prompt,defaultValue,null,WinElement.INPUTDIR);
	}
	public static WinElement newInputDir(String prompt,String defaultValue,boolean half){
		return new WinElement(WinElement.INPUT,prompt,defaultValue,null,WinElement.INPUTDIR,half);
	}
	
	public static WinElement newInputSaveFile(String prompt,String defaultValue){
		return new WinElement(WinElement.INPUT,prompt,defaultValue,null,WinElement.INPUTSAVEFILE);
	}
	public static WinElement newInputSaveFile(String prompt,String defaultValue,boolean half){
		return new WinElement(WinElement.INPUT,prompt,defaultValue,null,WinElement.INPUTSAVEFILE,half);
	}
	
	public static WinElement newInputOpenFile(String prompt,String defaultValue){
		return new WinElement(WinElement.INPUT,prompt,defaultValue,null,WinElement.INPUTOPENFILE);
	}
	public static WinElement newInputOpenFile(String prompt,String defaultValue,boolean half){
		return new WinElement(WinElement.INPUT,prompt,defaultValue,null,WinElement.INPUTOPENFILE,half);
	}
	
	
	public static WinElement newSelect(String prompt,String defaultValue,String[] options){
		return new WinElement(WinElement.SELECT,prompt,defaultValue,options,WinElement.NORMAL);
	}
	public static WinElement newSelect(String prompt,String defaultValue,String[] options,boolean half){
		return new WinElement(WinElement.SELECT,prompt,defaultValue,options,WinElement.NORMAL,half);
	}
	public static WinElement newCheckBox(String prompt,String defaultValue,boolean half){
		return new WinElement(WinElement.CHECKBOX,prompt,defaultValue,null,WinElement.NORMAL,half);
	}
	public static WinElement newButton(String prompt){
		return new WinElement(WinElement.BUTTON,prompt,null,null,WinElement.NORMAL);
	}
	
	public static WinElement newCancelButton(String prompt){
		WinElement e = new WinElement(WinElement.BUTTON,prompt,null,null,WinElement.NORMAL);
		e.isCancelButton = true;
		return e;
	}
	
	/**
	 * The link opens on its own thread so that a slow browser launch does not hold up the caller.
	 * If the desktop API is unsupported, nothing happens. A malformed URI or a failed launch only
	 * prints a stack trace.
	 */
	public static WinElement newHyperlinkButton(String prompt,final String httplink){
		WinElement e = new WinElement(WinElement.BUTTON,prompt,null,null,WinElement.NORMAL);
		
		e.setCallback(new WinElementCallback(){

			public void doAction(WinForm winForm, WinElement winElement) {
				new Thread() {
					public void run() {
						try {
							if(Desktop.isDesktopSupported()){
								Desktop.getDesktop().browse(new URI(httplink));
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					};
				}.start();
					
				
			}});
		
		
		
		
		return e;
	}
	
	public int getType(){
		return this.type;
	}
	
	public int getType2(){
		return this.type2;
	}
	
	public String getPrompt(){
		return this.prompt;
	}
	
	public String getDefaultValue(){
		return this.defaultValue;
	}
	
	public String getValue(){
		return this.value;
	}
	
	public String[] getOptions(){
		return this.options;
	}
	
	public boolean isHalf(){
		return this.halfWidth;
	}
	
	public JComponent getComponent(){
		return this.component;
	}
	
	public WinElementCallback getCallback(){
		return this.callback;
	}
	
	
	
	public void setType(int type){
		this.type = type;
	}
	
	public void setType2(int type){
		this.type2 = type;
	}
	
	public void setPrompt(String prompt){
		this.prompt = prompt;
	}
	
	public void setDefaultValue(String defaultValue){
		this.defaultValue = defaultValue;
	}
	
	public void setValue(String value){
		this.value = value;
	}
	
	public void setOptions(String[] options){
		this.options = options;
	}
	
	
	public void setHalf(boolean half){
		this      .halfWidth = half;
	}
	
	public void setComponent(JComponent co){
		this.component = co;
	}
	
	public boolean isPassword(){
		return this.isPassword;
	}
	
	/**
	 * Returns this so it can be chained after a factory, like setCallback.
	 */
	public WinElement setTips(String tips){
		this.tips = tips;
		return this;
	}
	
	public WinElement setCallback(WinElementCallback callback){
		this.callback = callback;
		return this;
	}
	
	/**
	 * Does nothing while no component is attached. Text editors receive the value as their text,
	 * and combo boxes select the matching item. A value that is not among a non-editable combo's
	 * items leaves the selection unchanged. Any other component is left as it was.
	 */
	public void setComponentValue(String value){
		if(this.component == null){
			return;
		}
		if(this.component instanceof JTextEditor){
			((JTextEditor) component).setText(value);
		}else if(this.component instanceof JComboBox<?>){
			((JComboBox<?>)this.component).setSelectedItem(value);
		}
		
	}
}
