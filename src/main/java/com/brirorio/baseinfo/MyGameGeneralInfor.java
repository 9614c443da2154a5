/*
 * Holds one event record, with its optional class, match count and amateur flag, filled through
 * constructors or setters, and decides whether a free-text event string refers to this event.
 * getName normalises the stored name in place. match then tests the text either against the name
 * or against groups of required words.
 */
package com.brirorio.baseinfo;

import com.brirorio.util.Tools;

    public class MyGameGeneralInfor{
        int ID;
        int ClassID;
        String ClassName;
        String Name;
        String Owner;
        String Frequency;
        String Regulation;
        String Description;
        String FeatureWords;
        int count;
        int Amateur;
        
        public MyGameGeneralInfor(){}
        
        public MyGameGeneralInfor(int ID,String Name,String Owner,String Frequency,String Regulation,String Description,String FeatureWords){
            this.ID = ID;
            this.Name = Name;
            this.Owner = Owner;
            this.Frequency = Frequency;
            this.Regulation = Regulation;
            this.Description = Description;
            this.FeatureWords = FeatureWords;
        }
        
        public MyGameGeneralInfor(int ID,String Name,String Owner,String Frequency,String Regulation,String Description,String FeatureWords, int ClassID, String ClassName){
            this.ID = ID;
            this.Name = Name;
            this.Owner = Owner;
            this.Frequency = Frequency;
            this.Regulation = Regulation;
            this.Description = Description;
            this.FeatureWords = FeatureWords;
            this.ClassID = ClassID;
            this.ClassName = ClassName;
        }
        
        public void setID(int ID){
            this.ID = ID;
        }
        
        public void setName(String Name){
            this.Name = Name;
        }
        
        public void setOwner(String Owner){
            this.Owner = Owner;
        }
        
        public void setFrequency(String Frequency){
            this.Frequency = Frequency;
        }
        
        public void setRegulation(String Regulation){
            this.Regulation = Regulation;
        }
        
        public void setDescription(String Description){
            this.Description = Description;
        }
        
        public void setFeatureWords(String FeatureWords){
            this.FeatureWords = FeatureWords;
        }

		public void setClassID(int classID) {
			ClassID = classID;
		}

		public void setClassName(String className) {
			ClassName = className;
		}
		
		public void setAmateur(int amateur){
	    	Amateur = amateur;
	    }
		
		public int getAmateur(){
	    	return Amateur;
	    }
        
        public int getID(){
            return ID;
        }
        
        public String getName(){
        	// Full-width ideographic spaces become two ASCII spaces before trimming, and the
        	// result is written back to Name, so later calls to match see the normalised name.
        	Name = Name.replaceAll("　", "  ").trim();
            // A name that is empty after trimming is returned as "NoName"; either way the value
            // passes through Tools.removeScriptCode.
            return Tools.removeScriptCode(Name.length()==0?"NoName":Name);
        }
        
        public String getOwner(){
            return Owner;
        }
        
        public String getFrequency(){
            return Frequency;
        }
        
        public String getRegulation(){
            return Regulation;
        }
        
        public String getDescription(){
            return Description;
        }
        
        public String getFeatureWords(){
            return FeatureWords;
        }

		public int getClassID() {
			return ClassID;
		}

		public String getClassName() {
			return ClassName;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
		
		public boolean match(String evString){
			if(Name.equals("")){//赛事名称为空
				return false;
			}
			if(FeatureWords==null||FeatureWords.trim().equals("")){//没有定义必备字

				// Without feature words the text must equal the name ignoring case, or contain it
				// with the same case; for Name "Cup", the text "cup" matches but "Open cup" does
				// not.
				if(Name.equalsIgnoreCase(evString)||evString.indexOf(Name)>=0){//一定要包含赛事名称
					return true;
				}else{
					return false;
				}
			}else{
				// FeatureWords is a ';'-separated list of groups, each a ','-separated list of
				// words; the text matches when every word of any one group occurs in it. For
				// "A,B;C", text holding both A and B matches, as does text holding C. A value such
				// as ";" splits into no groups and returns false.
				for(String FeatureWord:FeatureWords.split(";")){
					boolean fit = true;
					for(String word:FeatureWord.split(",")){
						// An empty word, as in "A,,B", is found at index 0 and so never rules a
						// group out.
						if(evString.indexOf(word)<0){
							fit = false;
							break;
						}
					}
					if(fit)return true;//只要有一组就OK
				}
				return false;
			}
		}
    }
