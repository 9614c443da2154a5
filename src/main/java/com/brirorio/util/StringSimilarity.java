/*
 * Measures how alike two strings are in two ways. similarity turns a recursive edit distance into
 * a score: caculateStringDistance works on inclusive index ranges, settles ranges of length zero
 * or one directly, strips equal first or last characters, and otherwise takes the cheapest of
 * insert, delete or substitute at either end, memoising those results in a shared static map.
 * similarityContain instead counts how many characters of the second string can be matched once
 * each, ignoring case, in the first, and divides by the second's length.
 */
package com.brirorio.util;

import java.util.HashMap;
import java.util.Map;

/** 求字符串的相似度 */
public class StringSimilarity{
	/**
	 * Shared by every call and grows with each new pair of strings, as nothing removes entries.
	 */
	public final static Map<String, Integer> DISTANCE_CACHE = new HashMap<String, Integer>();
    /**
     * When true, each returned value is printed with a letter naming the branch that produced it.
     */
    static boolean debug = false;

    // 三个数中的最小值
    private static int min(int one, int two, int three)    {

        // Assigns the smaller of one and two back to one, then compares it with three: min(3, 1,
        // 2) makes one 1, and 1 > 2 is false, so 1 is returned.
        return(one=one>two?two:one)>three?three:one;

    }  

    private static String makeKey(String firstStr, int firstBegin, String secondStr, int secondBegin) {
        StringBuffer sb = new StringBuffer();
        return sb.append(firstStr).append(firstBegin).append(secondStr).append(secondBegin).toString();
    }

    /**

     * 得到最小字符串距离

     */

    private static int caculateStringDistance(String firstStr, int firstBegin, int firstEnd, String secondStr, int secondBegin, int secondEnd){
        //首先到缓存中查找
        String key = makeKey(firstStr, firstBegin, secondStr, secondBegin) + ":" + firstEnd + ":" + secondEnd;
        // Only results of the final three-way branch are stored, so base cases and trimmed-end
        // cases are worked out again each time they are reached.
        if(DISTANCE_CACHE.get(key) != null) {
            return DISTANCE_CACHE.get(key);
        }
        int value = 0;
        if (firstBegin > firstEnd) {
            //如果可变长字符串长度为0，则最小变换距离即为将不定长字符串全部插入所需要的距离。
            if(secondBegin > secondEnd) {
                value = 0;
            } else {
                // The first range is empty, so the distance is the second range's length, one
                // insert per character.
                value = (secondEnd - secondBegin + 1);
            }
            if(debug) {
                System.out.println("A " + firstStr.substring(firstBegin, firstEnd+1) + " " + secondStr.substring(secondBegin, secondEnd+1) + "=" + value);
            }

            return value;

        }
        else if( firstBegin == firstEnd ) {
            //字符串长度为1
            if ( secondBegin > secondEnd ) {
                value = 1;
            }
            else if (secondBegin == secondEnd) {
                if ( firstStr.charAt(firstBegin) == secondStr.charAt(secondBegin) ) {
                    value = 0;
                }
                else{
                    // Two different single characters cost one substitution.
                    value = 1;
                }

            }
            else {
                // One character against a longer range costs the longer range's length, less one
                // when the character occurs in it.
                value = secondEnd - secondBegin + 1;
                // For 'b' against "abc" the value starts at 3 and drops to 2 because 'b' occurs in
                // the range; the idx <= secondEnd test ignores matches past the range's end.
                int idx = secondStr.indexOf(firstStr.charAt(firstBegin), secondBegin);
                if (idx >= 0 && idx <= secondEnd) {
                    value--;
                }
            }
            if(debug) {
                System.out.println("a " + firstStr.substring(firstBegin, firstEnd+1) + " " + secondStr.substring(secondBegin, secondEnd+1) + "=" + value);
            }
            return value;
        }
        else if ( secondBegin > secondEnd ) {     
            //判断两个字符子串减到此值只有一个长度为0，所以其变换距离就为另外一个字符串的长度。
            if ( firstBegin > firstEnd ) {
                value = 0;
            } else {
                // Reached only with a first range of two or more characters, so the length branch
                // always applies.
                value = firstEnd - firstBegin + 1;
            }
            if(debug) {
                System.out.println("B " + firstStr.substring(firstBegin, firstEnd+1) + " " + secondStr.substring(secondBegin, secondEnd+1) + "=" + value);
            }
            return value;

        }
        else if(secondBegin == secondEnd) {


            if (firstBegin > firstEnd) {
                value = 1;
            } else {
                value = firstEnd - firstBegin + 1;
                // Mirror of the single-character case with the roles swapped: "abc" against 'x'
                // costs 3, against 'c' costs 2.
                int idx = firstStr.indexOf(secondStr.charAt(secondBegin), firstBegin);
                if (idx >= 0 && idx <= firstEnd) {
                    value--;
                }
            }
             if(debug) {
            System.out.println("b " + firstStr.substring(firstBegin, firstEnd+1) + " " + secondStr.substring(secondBegin, secondEnd+1) + "=" + value);
             }
             return value;
        } else if(firstStr.charAt(firstBegin) == secondStr.charAt(secondBegin)) {
            //去掉两个字符串相同的头
            value = caculateStringDistance(firstStr, firstBegin + 1, firstEnd, secondStr, secondBegin + 1, secondEnd);
           if(debug) {
            System.out.println("C " + firstStr.substring(firstBegin, firstEnd+1) + " " + secondStr.substring(secondBegin, secondEnd+1) + "=" + value);
           }
           return value;
        } else if (firstStr.charAt(firstEnd) == secondStr.charAt(secondEnd)) {
            //去掉两个字符串相同的尾
            value = caculateStringDistance(firstStr, firstBegin, firstEnd - 1, secondStr, secondBegin, secondEnd -1);
           if(debug) {
            System.out.println("D " + firstStr.substring(firstBegin, firstEnd+1) + " " + secondStr.substring(secondBegin, secondEnd+1) + "=" + value);
           }
           return value;
        } else {
            //分别从头部和尾部取三种变换的最小值
            final int beginValue, endValue;
            int oneValue,  twoValue,  threeValue;
            
            // At the front: skip a second-string character (insert), skip a first-string character
            // (delete) or skip both (substitute), each plus one; the three calls below do the same
            // from the last characters, and the cheaper end wins.
            oneValue = caculateStringDistance(firstStr, firstBegin, firstEnd, secondStr, secondBegin + 1, secondEnd);
            twoValue = caculateStringDistance(firstStr, firstBegin + 1, firstEnd, secondStr, secondBegin, secondEnd);
            threeValue = caculateStringDistance(firstStr, firstBegin + 1, firstEnd, secondStr, secondBegin + 1, secondEnd);
            beginValue = min(oneValue, twoValue, threeValue) + 1;
            
            oneValue = caculateStringDistance(firstStr, firstBegin, firstEnd, secondStr, secondBegin, secondEnd - 1);
            twoValue = caculateStringDistance(firstStr, firstBegin, firstEnd - 1, secondStr, secondBegin, secondEnd);
            threeValue = caculateStringDistance(firstStr, firstBegin, firstEnd - 1, secondStr, secondBegin, secondEnd - 1);
            endValue = min(oneValue, twoValue, threeValue) + 1;
            
            value = Math.min(beginValue, endValue);

            
             DISTANCE_CACHE.put(key, value);
        }
        if(debug) {
            System.out.println("E " + firstStr.substring(firstBegin, firstEnd+1) + " " + secondStr.substring(secondBegin, secondEnd+1) + "=" + value);
        }    
        return value;

}

/**
 * Similarity is 1/(distance+1). Identical or two empty strings give 1.0. "abc" vs "abd" trims "a"
 * and "b", then "c" vs "d" costs 1, giving 1/2.
 */
public static float similarity(String stringOne, String stringTwo) {
    // An empty string enters as the range 0..-1, which the first branches treat as length zero.
    return (float)1/(caculateStringDistance(stringOne, 0, stringOne.length()-1, stringTwo, 0, stringTwo.length()-1)+1);
}
    
    /**
     * Counts characters of stringTwo that can be matched in stringOne, ignoring case; each match
     * is cut out of stringOne so it cannot match twice. "Hello" with "lol" matches l, o and then
     * the second l, giving 3, while "lo" with "ll" gives only 1.
     */
    public static int containsChar(String stringOne, String stringTwo) {
        stringOne = stringOne.toLowerCase();
        stringTwo = stringTwo.toLowerCase();
        int num = 0;
        for (int i=0; i<stringTwo.length(); i++) {
            char ch = stringTwo.charAt(i);
            int index = stringOne.indexOf(ch);
            if (index >= 0) {
                num++;
                stringOne = stringOne.substring(0, index) + stringOne.substring(index+1);
            }
        }
        return num;
    }

/**
 * The score is the share of stringTwo found in stringOne: 3 of 3 for "lol" gives 1.0, and an empty
 * stringTwo gives float 0/0, which is NaN.
 */
public static float similarityContain(String stringOne, String stringTwo) {
    int num = containsChar(stringOne, stringTwo);
    return (float)num/stringTwo.length();
}
}
