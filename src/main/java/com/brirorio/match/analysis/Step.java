/*
 * Holds one move as 0-based board coordinates plus a color, converting to and from the two-letter
 * form in which uppercase letters mean Black and lowercase mean White.
 */
package com.brirorio.match.analysis;

public class Step {
	public static final int Black = 1;
	public static final int White = 2;
	
	int x;
	int y;	
	int color;
	
	public Step(int x, int y, int color){
		this.x = x;
		this.y = y;
		this.color = color;
	}
	
	public Step(Step step){
		this.x = step.x;
		this.y = step.y;
		this.color = step.color;
	}
	
	/**
	 * The case of the first letter alone sets the color; "cd" gives White with x=2, y=3.
	 */
	public Step(String stepString){
		char char0 = stepString.charAt(0);
		char char1 = stepString.charAt(1);
		
		if(Character.isUpperCase(char0)){
			color = Black;
			x = char0 - 'A';
			y = char1 - 'A';
		}else{
			color = White; 
			x = char0 - 'a';
			y = char1 - 'a';			
		}
	}	
	
	public int getX() {
		return x;
	}
	
	public void setX(int x) {
		this.x = x;
	}
	
	public int getY() {
		return y;
	}
	
	public void setY(int y) {
		this.y = y;
	}

	public void swapXY(){
		int t = x;
		x = y;
		y = t;
	}
	
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}	
	
	/**
	 * Any color other than Black becomes Black.
	 */
	public void changeColor() {
		this.color = (this.color == Black)?White:Black;
	}
	
	/**
	 * Inverse of the string constructor; Black at x=3, y=2 gives "DC".
	 */
	public StringBuilder toStringBuilder(){
		char Letter = (color==Black)?'A':'a';
		StringBuilder sb = new StringBuilder();
		sb.append((char) (Letter + x)).append((char) (Letter + y));
		return sb;
	}
	
	public String toString(){
		char Letter = (color==Black)?'A':'a';
		StringBuilder sb = new StringBuilder();
		sb.append((char) (Letter + x)).append((char) (Letter + y));
		return sb.toString();
	}
}
