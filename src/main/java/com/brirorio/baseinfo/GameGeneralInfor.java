/*
 * Holds one event's descriptive fields plus a count, and decides through match whether a free-text
 * event string refers to this event, either by its name or by groups of feature words.
 */
package com.brirorio.baseinfo;

import com.brirorio.util.Tools;

/**
 * 比赛基本信息
 */
public class GameGeneralInfor {
	int ID;
	String Name;
	String Owner;
	String Frequency;
	String Regulation;//赛制
	String Description;

	String FeatureWords;
	
	int count;
	
	public GameGeneralInfor() {
		
	}
	
	public GameGeneralInfor(int ID, String Name, String Owner, String Frequency, String Regulation, String Description, String FeatureWords) {
		this.ID = ID;
		this.Name = Name;
		this.Owner = Owner;
		this.Frequency = Frequency;
		this.Regulation = Regulation;
		this.Description = Description;
		this.FeatureWords = FeatureWords;
	}
	
	public void setID(int iD) {
		ID = iD;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setOwner(String owner) {
		Owner = owner;
	}

	public void setFrequency(String frequency) {
		Frequency = frequency;
	}

	public void setRegulation(String regulation) {
		Regulation = regulation;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setFeatureWords(String featureWords) {
		FeatureWords = featureWords;
	}

	public int getID() {
		return ID;
	}
	
	public String getName() {
		// Full-width spaces become two ASCII spaces, and the result is trimmed and stored back
		// into Name, so this getter changes the field; an empty result falls back to "NoName".
		Name = Name.replaceAll("　", "  ").trim();
		return Tools.removeScriptCode(Name.length() == 0 ? "NoName" : Name);
	}
	
	public String getOwner() {
		return Owner;
	}
	
	public String getFrequency() {
		return Frequency;
	}
	
	public String getRegulation() {
		return Regulation;
	}

	public String getDescription() {
		return Description;
	}
	
	public String getFeatureWords() {
		return FeatureWords;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public boolean match(String evString) {
		// Name must be non-null here, and an empty name never matches.
		if (Name.equals("")) return false;
		
		// With no feature words, the event matches when evString equals Name ignoring case or
		// contains Name with exact case.
		if (FeatureWords == null || FeatureWords.trim().equals("")) {
			if (!Name.equalsIgnoreCase(evString)) {
				if (evString.indexOf(Name) < 0) {
					return false;
				}
			}
			
			return true;
		}
		else {
			// FeatureWords holds groups separated by ';', whose words are separated by ','. A
			// group fits when every one of its words occurs in evString. Example: "A,B;C" matches
			// "xCx" through the second group, or any text containing both A and B.
			for(String FeatureWord : FeatureWords.split(";")) {
				boolean fit = true;
				
				for(String word : FeatureWord.split(",")) {
					if (evString.indexOf(word) >= 0) {
						
					}
					else {
						fit = false;
						break;
					}
				}
				
				if (fit) {
					return true;
				}
			}
		}
		
		return false;
	}
}
