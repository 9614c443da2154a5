/*
 * StepNode puts Steps into a tree linked both ways: behandStep holds the children, and
 * previousNode is set by addBehandStepNode. A path is encoded as a move string built from the
 * two-character codes a TransformVariant gives for each node's step. This lets one position be
 * matched under any of eight mirror and swap variants. seekAndSetComment finds the longest known
 * prefix of a move string, adds the remaining moves as new nodes, then attaches a comment and
 * labels. fromPrograss builds the tree from a Prograss and the branches nested in its steps.
 */
package com.brirorio.chessmanual;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StepNode {
	
	// 这个节点对应的Step
	Step step = null;
	
	// 对这步棋的应对。有多个应对可能有多个值，而前面的仅一个
	List<StepNode> behandStep = new ArrayList<StepNode>();
	
	// 前一步
	StepNode previousNode = null;
	
	public StepNode() {
		
	}
	
	public StepNode(Step initStep) {
		step = initStep;
	}
	
	// 设置节点内容
	public StepNode setStep(Step st) {
		step = st;
		return this;
	}
	
	// 添加一个行棋的下一个步骤
	public void addBehandStepNode(StepNode stnd) {
		stnd.previousNode = this;
		behandStep.add(stnd);
	}

	public StepNode getPreviousNode() {
		return previousNode;
	}
	public void setPreviousNode(StepNode previousNode) {
		this.previousNode = previousNode;
	}
	
	// 取得从根到本节点的步骤StepString
	// TransformVariant用于确定步骤的变换，是为取得同一个局面的不同步骤提供方法
	public String getStepString(TransformVariant tv) {
		// Follows previousNode up to the root, prepending each code, so the result reads from the
		// root first.
		StepNode stepnd = this;
		String stepString ;
		stepString = "";
		do {
			stepString = tv.getStepString(stepnd.step) + stepString;
			stepnd = stepnd.getPreviousNode();
		} while (stepnd != null);
		return  stepString;
	}
	/**
	 * Yields one string per node of this subtree in depth-first pre-order. Each string starts at
	 * this node, not at the root.
	 */
	public List<String> getStepList(TransformVariant tv){
		Vector<String> stepList = new Vector<String>();
		calcStepList(stepList,tv,"");
		return stepList;
	}
	void calcStepList(List<String> stepList,TransformVariant tv,String step0){
		String stepString = step0 + tv.getStepString(this.step);
		stepList.add(stepString);
		for(StepNode sn:behandStep){
			sn.calcStepList(stepList,tv, stepString);
		}
	}
	/**
	 * 从根StepNode查找这个StepNode树中是否有stepString
	 * @param stepString 使用的步骤是普通型
	 * @param tv 用于stepString的翻转变形。同一个局面有8个不同的变形
	 * @return
	 */
	public StepNode seekStepNode(String stepString, TransformVariant tv) {
		// Compares the whole root-to-node path. The search stops at a node with no children, or
		// once this path is at least as long as the target, because a longer path cannot match.
		String thisStepString  = getStepString(tv);
		if (thisStepString.equals(stepString)) {
			return this;
		}
		if (behandStep.size() == 0) {
			return null;
		}
		if (thisStepString.length() >= stepString.length()) {
			return null;
		}
		for (int i = 0; i < behandStep.size(); i++) {
			StepNode stepnd = behandStep.get(i);
			StepNode rtn = stepnd.seekStepNode(stepString,tv);
			if (rtn != null) {
				return rtn;
			}
		}
		return null;
	}
	public StepNode addStep(String subStepString) {
		// Accepts exactly one two-character move. An uppercase first letter means black, anything
		// else white, and the content is stored in lower case, so "Dp" becomes B "dp".
		if (subStepString == null || subStepString.length() != 2) {
			return null;
		}
		String type;
		char ch = subStepString.charAt(0);
		if (Character.isUpperCase(ch)) {
			type = "B";
		} else {
			type = "W";
		}
		Leaf  lf = new Leaf(type, subStepString.toLowerCase());
		Step	stp = new Step();
		stp.addLeaf(lf);
		// The new step is recorded in two places. As a one-step branch on the current Step, it is
		// included in printing. As a child node, later seeks can find it.
		Prograss prg = new Prograss();
		prg.addStep(stp);
		step.addPrograss(prg);  // 在当前分支上加了下一步的变化
		StepNode stnd = new StepNode(stp);
		addBehandStepNode(stnd);
		return stnd;
	}
	
	/**
	 * 找到stepString对应的节点，找不到的部分补加为新分支，
	 * 然后在该节点的Step上添加注释Comment和字母标记LetterList
	 * @param stepString
	 */
	public void seekAndSetComment(String stepString,String Comment,String[] LetterList, TransformVariant defaultTV) {
		StepNode seeknd = this;
		TransformVariant seekedTV = null;
		boolean seek = false;
		int lastj = 0;
		// j grows by two, trying ever longer prefixes of stepString. The last prefix found fixes
		// both seeknd and the variant used from then on.
		for (int j = 2; j <= stepString.length();)  {
			String subStepString = stepString.substring(0,j);
			seek = false;
			TransformVariant tv = null;
			// Bit 0 means X mirror, bit 1 Y mirror and bit 2 swap, so i=5 means X mirror plus
			// swap.
			for (int i = 0; i < 8; i ++) {
				tv =  new TransformVariant(TransformVariant.STEP ,(i & 1) != 0,(i & 2) != 0,(i & 4) != 0);
				StepNode stepnd = this.seekStepNode(subStepString, tv);
				if (stepnd == null) {
					continue;
				}
				System.out.println(subStepString + " Seek");
				seek = true;
				seekedTV = tv;
				seeknd = stepnd;
				lastj = j;
				break;
			}
			if (seek) {
				j += 2;
			} else { 
				System.out.println(subStepString + " No Seek");
				// On the first miss, the whole string is rewritten under the last matched variant,
				// or under defaultTV if nothing matched. Moves from lastj on are then appended one
				// by one. If no prefix matched, lastj is 0 and all moves go under this node.
				if (seekedTV == null) {
					seekedTV = defaultTV;
				}
				String sss = seekedTV.setStepStringType(TransformVariant.STEP).transform(stepString);
				for (j=lastj; j < stepString.length();) {
					String wbString = sss.substring(j, j+2);
					seeknd = seeknd.addStep(wbString);
					j+=2;
					System.out.println("Add " + seeknd.getStepString(seekedTV));
				}
				break;
			}
		}
		if (seekedTV == null) {
			seekedTV = defaultTV;
		}
		// This changes the object in place, so a caller's defaultTV stays in STEP mode afterwards.
		seekedTV.setStepStringType(TransformVariant.STEP); // 设置返回数据为内部格式 
		Step stp = seeknd.step;
		// A new C leaf is added on every call, but seekComment reads only the step's first C leaf.
		stp.addLeaf(new Leaf("C",Comment));  // 在seeknd中找到位置，添加Leaf
		// Each entry is "point:text". Only the point is mapped, so the labels line up with the
		// stored moves. An entry without a colon makes wd[1] throw, and the caller's array is
		// overwritten.
		for (int j = 0; j < LetterList.length; j++) {
			String word = LetterList[j];
			String[] wd = word.split(":",2);
			word = seekedTV.transform(wd[0]);
			LetterList[j] = word + ":" + wd[1];
		}
		stp.addLeaf(new Leaf("LB", LetterList));
	}
	
	// 找到这步棋相应的注释
	public String seekComment(String stepString,TransformVariant tv) {
		StepNode seeknd = this.seekStepNode(stepString, tv);
		if (seeknd == null) {
			return null;
		}
		Step stp = seeknd.step;
		Leaf lf = stp.getLeaf("C");
		// Returns null when the path is absent or the step has no comment.
		return lf == null ? null : lf.getContents();
	}
	
	public Leaf seekLetterListLeaf(String stepString,TransformVariant tv) {
		StepNode seeknd = this.seekStepNode(stepString, tv);
		if (seeknd == null) {
			return null;
		}
		Step stp = seeknd.step;
		Leaf lf = stp.getLeaf("LB");
		return lf;
	}
	
	public List<Gostep.Letter> seekLetterList(String stepString,TransformVariant tv){
		Leaf lf = this.seekLetterListLeaf(stepString, tv);
		if(lf == null) {
			return null;
		}
		return Gostep.Letter.fromLeaf(lf); 
	}

	// 从一个Prograss中建立一个StepNode内容
	public static StepNode fromPrograss(Prograss prg, StepNode previousNode) {
		// The steps of a Prograss form a chain in which each is a child of the one before. Every
		// nested branch is hung under its own step's node, and the first node of the chain is
		// returned. setPreviousNode handles a null parent, where addBehandStepNode is skipped.
		StepNode TopStepNode = null;
		for (Step stp : prg.steplist) {
			StepNode stepnd = new StepNode(stp);
			if (TopStepNode == null) {
				TopStepNode = stepnd;
			}
			stepnd.setPreviousNode(previousNode);
			if (previousNode != null) {
				previousNode.addBehandStepNode(stepnd);
			}
			previousNode = stepnd;
			for (Prograss sprg : stp.getPrograsslist()) {
				StepNode.fromPrograss(sprg, stepnd);
			}
		}
		return TopStepNode;
	}
	
	// 从一个Prograss中建立一个StepNode内容
	public static StepNode fromPrograss(Prograss prg) {
		return StepNode.fromPrograss(prg,null);
	}


}
