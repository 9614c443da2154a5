/*
 * Maps a move's two letter coordinates through an optional X mirror, then a Y mirror, then an x/y
 * swap. Together these give the eight symmetric forms of a 19-line board. Output is either STEP
 * form, two letters with black upper case and white lower case, or SGF form such as B[dp].
 * getStepString reads the move from a Step, and transform rewrites a whole STEP string. The
 * setters change this object in place and return it.
 */
package com.brirorio.chessmanual;

public class TransformVariant {
	
	public final static int SGF = 1;
	public final static int STEP = 2;	
	
	int StepStringType;	// SGF 型 或 STEP 型,取上两个常量
	boolean XTransform; 	// 是否X轴镜像
	boolean YTransform;	// 是否Y轴镜像
	boolean Swap;      // 是否x，y值交换，在X,Y 坐标轴的反转之后进行
	public TransformVariant(int StepStringType_, boolean Xtrans, boolean Ytrans, boolean swap) {
		this.StepStringType = StepStringType_;
		this.XTransform = Xtrans;
		this.YTransform = Ytrans;
		this.Swap = swap;
	}
	public int getStepStringType() {
		return StepStringType;
	}
	public TransformVariant setStepStringType(int stepStringType) {
		StepStringType = stepStringType;
		return this;
	}
	public boolean isXTransform() {
		return XTransform;
	}
	public TransformVariant setXTransform(boolean xTransform) {
		XTransform = xTransform;
		return this;
	}
	public boolean isYTransform() {
		return YTransform;
	}
	public TransformVariant setYTransform(boolean yTransform) {
		YTransform = yTransform;
		return this;
	}
	public boolean isSwap() {
		return Swap;
	}
	public TransformVariant setSwap(boolean swap) {
		Swap = swap;
		return this;
	}
	
	// 获得一个Step中指定的StepString，两个字
	// 如果没有Step，返回空
	public String getStepString(Step stp) { //返回的是当前变形的StepString
		Leaf lf;
		lf = stp.getStepLeaf();
		if (lf == null) {
			return "";
		}
		String w = lf.getContent().toLowerCase();
		if ( w.length() < 2) {
			return "";
		}
		char ch1 = w.charAt(0);
		char ch2 = w.charAt(1);
		
		// 按19路棋盘做镜像
		if (this.XTransform) {
			// The mirror is fixed at 19 lines: 'a' (0) maps to 's' (18) and 'd' (3) to 'p' (15).
			ch1 = (char)(18 - (ch1 - 'a') + 'a');
		}
		if (this.YTransform) {
			ch2 = (char)(18 - (ch2 - 'a') + 'a');
		}
		if (this.Swap) {
			char chn = ch1;
			ch1 = ch2;
			ch2 = chn;
		}

		if (this.StepStringType == SGF) {
			return  lf.getType() + "[" + ch1 + ch2 + "]";
		} else {  // 在输出STEP时，黑棋大写，白棋小写
			if(lf.isType("B")) {
				return String.valueOf(Character.toUpperCase(ch1)) + Character.toUpperCase(ch2);
			}else {
				return String.valueOf(Character.toLowerCase(ch1)) + Character.toLowerCase(ch2);
			}
		}
	}
	
	// 将stepString设置为此TransformVariant
	// stepString一定是普通型的
	// 使用此方法后，得到的stepString，可与另一棋盘的Seek
	public String transform(String stepString) {
		if (stepString == null) {
			return "";
		}
		StringBuilder stepStringBuilder = new StringBuilder();
		// Needs an even length, because a trailing single character makes substring throw. The
		// case of each pair's first letter sets both the colour and the base letter, so 'D'
		// mirrors to 'P' and 'd' to 'p'.
		for (int i = 0; i < stepString.length(); i+=2) {
			String subw = stepString.substring(i,i+2);
			
			char ch1 = subw.charAt(0); 
			char ch2 = subw.charAt(1);
			
			boolean islower = Character.isLowerCase(ch1);
			char A =  islower ? 'a' : 'A';
			
			// 按19路棋盘做镜像
			if (this.XTransform) {
				ch1 = (char)(18 - (ch1 - A) + A);
			}
			if (this.YTransform) {
				ch2 = (char)(18 - (ch2 - A) + A);
			}
			if (this.Swap) {
				char chn = ch1;
				ch1 = ch2;
				ch2 = chn;
			}
			
			// In SGF mode the letters are lowered, so "DP" becomes "B[dp]".
			if (this.StepStringType == SGF) {   // 在SGF输出模式下，总是转换为了小写
				stepStringBuilder.append((islower ? "W" : "B") + (("[" + ch1 + ch2 + "]").toLowerCase()));
			} else {
				stepStringBuilder.append(ch1).append(ch2);
			}
		}
		return stepStringBuilder.toString();
	}
	
	
	/**
	 * With only the X mirror on, "BDfg" prints "RDng": B (1) becomes R (17) and f (5) becomes n
	 * (13).
	 */
	public static void main(String argv[]) {
		TransformVariant tv = new TransformVariant(STEP, true, false, false);
		System.out.println(tv.transform("BDfg"));
	}

}
