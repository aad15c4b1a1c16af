/*
 * Converts between strings and numbers: it parses integers with a zero fallback, left-pads numbers
 * or text with '0' to a width, and spells amounts as Chinese financial numerals.
 * convertNumberToTaiwanNumber cuts the integer digits into four-digit groups from the left. It has
 * convertThousandAmt spell each group with 仟/百/拾 and 零 for inner zeros, then adds the large unit
 * (萬, 億, 兆, 京) for the group's position. After that it spells up to the requested number of
 * decimal digits after 點. toTaiwanMoney instead looks the whole amount up in a table filled for 0
 * through 200, and the logger is the only shared state.
 */
package com.galvolor.util;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 字串轉數字的工具包括有檢查是否為數字…等等，還有數字轉字串的工具。
 */
public class StringIntUtil{
	/**
	 * isNumber writes an error entry here each time it rejects a string.
	 */
	private static Log log = LogFactory.getLog(StringIntUtil.class);
	/**
	 * Returns 0 whenever isNumber rejects the text, so "abc", "12.5", null and values outside int
	 * range all give 0, just like a literal "0".
	 */
	public static int toInt( String s ){
		if( isNumber(s) ){
			return Integer.parseInt(s);
		}
		return 0; 
	}
	/**
	 * Accepts what Integer.parseInt accepts: an optional sign and decimal digits within int range,
	 * with no spaces. Null is rejected because parseInt throws NumberFormatException for it.
	 */
	public static boolean isNumber( String s ){
		try{
			Integer.parseInt(s);
			return true;
		}catch(NumberFormatException e){
			// Each rejected input, even one a caller only probes, produces an error-level entry.
			log.error("字串轉數字錯誤!自動預設為零。 "+e);
			return false;
		}
	}
	/**
	 * Left-pads the decimal text with '0': value 42 with width 5 gives cnt 3 and "00042". When
	 * width is at most the text length, cnt is zero or negative, the loop does nothing and the
	 * text comes back unpadded, never cut.
	 */
	public static String intToStringWidth( int value , int width ){
		StringBuffer buf = new StringBuffer();
		String s = String.valueOf(value);
		int cnt = width -s.length();
		for(int i=0;i<cnt;i++){
			buf.append('0');
		}
		buf.append(s);
		return new String(buf); 
	}
	/**
	 * Same padding for arbitrary text: "AB" with width 4 becomes "00AB", and longer text is
	 * returned unchanged. value must not be null because its length is read.
	 */
	public static String stringWidth( String value , int width ){
		StringBuffer buf = new StringBuffer();
		int cnt = width -value.length();
		for(int i=0;i<cnt;i++){
			buf.append('0');
		}
		buf.append(value);
		return new String(buf); 
	}
	/**
	 * Gives the tail from index start, or "" when start is past the end. start equal to the length
	 * also yields "" through String.substring.
	 */
	public static String substring( String str , int start ){
		if( str.length()>=start )
			return str.substring(start);
		return "";
	}
	
	/**
	 * Trims and parses the text, then returns the table entry at that index, so " 15 " gives 拾伍
	 * and "105" gives 壹百零伍. Non-numeric text throws NumberFormatException from parseInt.
	 */
	public static String toTaiwanMoney(String st){
		 // The table is built on each call, and only slots 0 through 200 are assigned.
		 String[] numerals = new String[1000];
		 int amount = Integer.parseInt(st.trim());
			  numerals[0]="零"; //amount=0
			  numerals[1]="壹"; //amount=1
			  numerals[2]="貳"; //amount=2
			  numerals[3]="參"; //amount=3
			  numerals[4]="肆"; //amount=4
			  numerals[5]="伍"; //amount=5
			  numerals[6]="陸"; //amount=6
			  numerals[7]="柒"; //amount=7
			  numerals[8]="捌"; //amount=8
			  numerals[9]="玖"; //amount=9

			  // From 10 on, entries are tens digit, 拾, then units digit; the teens have no leading
			  // 壹.
			  numerals[10]="拾"; //amount=1的十位
			  numerals[11]="拾壹"; //amount=11的十位
			  numerals[12]="拾貳"; //amount=12的十位
			  numerals[13]="拾參"; //amount=13的十位
			  numerals[14]="拾肆"; //amount=14的十位
			  numerals[15]="拾伍"; //amount=15的十位
			  numerals[16]="拾陸"; //amount=16的十位
			  numerals[17]="拾柒"; //amount=17的十位
			  numerals[18]="拾捌"; //amount=18的十位
			  numerals[19]="拾玖"; //amount=19的十位

			  numerals[20]="貳拾"; //amount=2的十位
			  numerals[21]="貳拾壹"; //amount=21的十位
			  numerals[22]="貳拾貳"; //amount=22的十位
			  numerals[23]="貳拾參"; //amount=23的十位
			  numerals[24]="貳拾肆"; //amount=24的十位
			  numerals[25]="貳拾伍"; //amount=25的十位
			  numerals[26]="貳拾陸"; //amount=26的十位
			  numerals[27]="貳拾柒"; //amount=27的十位
			  numerals[28]="貳拾捌"; //amount=28的十位
			  numerals[29]="貳拾玖"; //amount=29的十位

			  numerals[30]="參拾"; //amount=3的十位
			  numerals[31]="參拾壹"; //amount=31的十位
			  numerals[32]="參拾貳"; //amount=32的十位
			  numerals[33]="參拾參"; //amount=33的十位
			  numerals[34]="參拾肆"; //amount=34的十位
			  numerals[35]="參拾伍"; //amount=35的十位
			  numerals[36]="參拾陸"; //amount=36的十位
			  numerals[37]="參拾柒"; //amount=37的十位
			  numerals[38]="參拾捌"; //amount=38的十位
			  numerals[39]="參拾玖"; //amount=39的十位

			  numerals[40]="肆拾"; //amount=4的十位
			  numerals[41]="肆拾壹"; //amount=41的十位
			  numerals[42]="肆拾貳"; //amount=42的十位
			  numerals[43]="肆拾參"; //amount=43的十位
			  numerals[44]="肆拾肆"; //amount=44的十位
			  numerals[45]="肆拾伍"; //amount=45的十位
			  numerals[46]="肆拾陸"; //amount=46的十位
			  numerals[47]="肆拾柒"; //amount=47的十位
			  numerals[48]="肆拾捌"; //amount=48的十位
			  numerals[49]="肆拾玖"; //amount=49的十位

			  numerals[50]="伍拾"; //amount=5的十位
			  numerals[51]="伍拾壹"; //amount=51的十位
			  numerals[52]="伍拾貳"; //amount=52的十位
			  numerals[53]="伍拾參"; //amount=53的十位
			  numerals[54]="伍拾肆"; //amount=54的十位
			  numerals[55]="伍拾伍"; //amount=55的十位
			  numerals[56]="伍拾陸"; //amount=56的十位
			  numerals[57]="伍拾柒"; //amount=57的十位
			  numerals[58]="伍拾捌"; //amount=58的十位
			  numerals[59]="伍拾玖"; //amount=59的十位

			  numerals[60]="陸拾"; //amount=6的十位
			  numerals[61]="陸拾壹"; //amount=61的十位
			  numerals[62]="陸拾貳"; //amount=62的十位
			  numerals[63]="陸拾參"; //amount=63的十位
			  numerals[64]="陸拾肆"; //amount=64的十位
			  numerals[65]="陸拾伍"; //amount=65的十位
			  numerals[66]="陸拾陸"; //amount=66的十位
			  numerals[67]="陸拾柒"; //amount=67的十位
			  numerals[68]="陸拾捌"; //amount=68的十位
			  numerals[69]="陸拾玖"; //amount=69的十位

			  numerals[70]="柒拾"; //amount=7的十位
			  numerals[71]="柒拾壹"; //amount=71的十位
			  numerals[72]="柒拾貳"; //amount=72的十位
			  numerals[73]="柒拾參"; //amount=73的十位
			  numerals[74]="柒拾肆"; //amount=74的十位
			  numerals[75]="柒拾伍"; //amount=75的十位
			  numerals[76]="柒拾陸"; //amount=76的十位
			  numerals[77]="柒拾柒"; //amount=77的十位
			  numerals[78]="柒拾捌"; //amount=78的十位
			  numerals[79]="柒拾玖"; //amount=79的十位

			  numerals[80]="捌拾"; //amount=8的十位
			  numerals[81]="捌拾壹"; //amount=81的十位
			  numerals[82]="捌拾貳"; //amount=82的十位
			  numerals[83]="捌拾參"; //amount=83的十位
			  numerals[84]="捌拾肆"; //amount=84的十位
			  numerals[85]="捌拾伍"; //amount=85的十位
			  numerals[86]="捌拾陸"; //amount=86的十位
			  numerals[87]="捌拾柒"; //amount=87的十位
			  numerals[88]="捌拾捌"; //amount=88的十位
			  numerals[89]="捌拾玖"; //amount=89的十位

			  numerals[90]="玖拾"; //amount=9的十位
			  numerals[91]="玖拾壹"; //amount=91的十位
			  numerals[92]="玖拾貳"; //amount=92的十位
			  numerals[93]="玖拾參"; //amount=93的十位
			  numerals[94]="玖拾肆"; //amount=94的十位
			  numerals[95]="玖拾伍"; //amount=95的十位
			  numerals[96]="玖拾陸"; //amount=96的十位
			  numerals[97]="玖拾柒"; //amount=97的十位
			  numerals[98]="玖拾捌"; //amount=98的十位
			  numerals[99]="玖拾玖"; //amount=99的十位

			  // Hundreds entries put 零 after 百 when the tens digit is zero, as in 壹百零伍 for 105.
			  numerals[100]="壹百"; //amount=1的百位
			  numerals[101]="壹百零壹"; //amount=101的百位
			  numerals[102]="壹百零貳"; //amount=102的百位
			  numerals[103]="壹百零參"; //amount=103的百位
			  numerals[104]="壹百零肆"; //amount=104的百位
			  numerals[105]="壹百零伍"; //amount=105的百位
			  numerals[106]="壹百零陸"; //amount=106的百位
			  numerals[107]="壹百零柒"; //amount=107的百位
			  numerals[108]="壹百零捌"; //amount=108的百位
			  numerals[109]="壹百零玖"; //amount=109的百位

			  numerals[110]="壹百壹拾"; //amount=11的百位 
			  numerals[111]="壹百壹拾壹"; //amount=111的百位
			  numerals[112]="壹百壹拾貳"; //amount=112的百位
			  numerals[113]="壹百壹拾參"; //amount=113的百位
			  numerals[114]="壹百壹拾肆"; //amount=114的百位
			  numerals[115]="壹百壹拾伍"; //amount=115的百位
			  numerals[116]="壹百壹拾陸"; //amount=116的百位
			  numerals[117]="壹百壹拾柒"; //amount=117的百位
			  numerals[118]="壹百壹拾捌"; //amount=118的百位
			  numerals[119]="壹百壹拾玖"; //amount=119的百位

			  numerals[120]="壹百貳拾"; //amount=12的百位
			  numerals[121]="壹百貳拾壹"; //amount=121的百位
			  numerals[122]="壹百貳拾貳"; //amount=122的百位
			  numerals[123]="壹百貳拾參"; //amount=123的百位
			  numerals[124]="壹百貳拾肆"; //amount=124的百位
			  numerals[125]="壹百貳拾伍"; //amount=125的百位
			  numerals[126]="壹百貳拾陸"; //amount=126的百位
			  numerals[127]="壹百貳拾柒"; //amount=127的百位
			  numerals[128]="壹百貳拾捌"; //amount=128的百位
			  numerals[129]="壹百貳拾玖"; //amount=129的百位

			  numerals[130]="壹百參拾"; //amount=13的百位
			  numerals[131]="壹百參拾壹"; //amount=131的百位
			  numerals[132]="壹百參拾貳"; //amount=132的百位
			  numerals[133]="壹百參拾參"; //amount=133的百位
			  numerals[134]="壹百參拾肆"; //amount=134的百位
			  numerals[135]="壹百參拾伍"; //amount=135的百位
			  numerals[136]="壹百參拾陸"; //amount=136的百位
			  numerals[137]="壹百參拾柒"; //amount=137的百位
			  numerals[138]="壹百參拾捌"; //amount=138的百位
			  numerals[139]="壹百參拾玖"; //amount=139的百位

			  numerals[140]="壹百肆拾"; //amount=14的百位
			  numerals[141]="壹百肆拾壹"; //amount=141的百位
			  numerals[142]="壹百肆拾貳"; //amount=142的百位
			  numerals[143]="壹百肆拾參"; //amount=143的百位
			  numerals[144]="壹百肆拾肆"; //amount=144的百位
			  numerals[145]="壹百肆拾伍"; //amount=145的百位
			  numerals[146]="壹百肆拾陸"; //amount=146的百位
			  numerals[147]="壹百肆拾柒"; //amount=147的百位
			  numerals[148]="壹百肆拾捌"; //amount=148的百位
			  numerals[149]="壹百肆拾玖"; //amount=149的百位

			  numerals[150]="壹百伍拾"; //amount=15的百位
			  numerals[151]="壹百伍拾壹"; //amount=151的百位
			  numerals[152]="壹百伍拾貳"; //amount=152的百位
			  numerals[153]="壹百伍拾參"; //amount=153的百位
			  numerals[154]="壹百伍拾肆"; //amount=154的百位
			  numerals[155]="壹百伍拾伍"; //amount=155的百位
			  numerals[156]="壹百伍拾陸"; //amount=156的百位
			  numerals[157]="壹百伍拾柒"; //amount=157的百位
			  numerals[158]="壹百伍拾捌"; //amount=158的百位
			  numerals[159]="壹百伍拾玖"; //amount=159的百位

			  numerals[160]="壹百陸拾"; //amount=16的百位
			  numerals[161]="壹百陸拾壹"; //amount=161的百位
			  numerals[162]="壹百陸拾貳"; //amount=162的百位
			  numerals[163]="壹百陸拾參"; //amount=163的百位
			  numerals[164]="壹百陸拾肆"; //amount=164的百位
			  numerals[165]="壹百陸拾伍"; //amount=165的百位
			  numerals[166]="壹百陸拾陸"; //amount=166的百位
			  numerals[167]="壹百陸拾柒"; //amount=167的百位
			  numerals[168]="壹百陸拾捌"; //amount=168的百位
			  numerals[169]="壹百陸拾玖"; //amount=169的百位

			  numerals[170]="壹百柒拾"; //amount=17的百位
			  numerals[171]="壹百柒拾壹"; //amount=171的百位
			  numerals[172]="壹百柒拾貳"; //amount=172的百位
			  numerals[173]="壹百柒拾參"; //amount=173的百位
			  numerals[174]="壹百柒拾肆"; //amount=174的百位
			  numerals[175]="壹百柒拾伍"; //amount=175的百位
			  numerals[176]="壹百柒拾陸"; //amount=176的百位
			  numerals[177]="壹百柒拾柒"; //amount=177的百位
			  numerals[178]="壹百柒拾捌"; //amount=178的百位
			  numerals[179]="壹百柒拾玖"; //amount=179的百位

			  numerals[180]="壹百捌拾"; //amount=18的百位
			  numerals[181]="壹百捌拾壹"; //amount=181的百位
			  numerals[182]="壹百捌拾貳"; //amount=182的百位
			  numerals[183]="壹百捌拾參"; //amount=183的百位
			  numerals[184]="壹百捌拾肆"; //amount=184的百位
			  numerals[185]="壹百捌拾伍"; //amount=185的百位
			  numerals[186]="壹百捌拾陸"; //amount=186的百位
			  numerals[187]="壹百捌拾柒"; //amount=187的百位
			  numerals[188]="壹百捌拾捌"; //amount=188的百位
			  numerals[189]="壹百捌拾玖"; //amount=189的百位

			  numerals[190]="壹百玖拾"; //amount=19的百位
			  numerals[191]="壹百玖拾壹"; //amount=191的百位
			  numerals[192]="壹百玖拾貳"; //amount=192的百位
			  numerals[193]="壹百玖拾參"; //amount=193的百位
			  numerals[194]="壹百玖拾肆"; //amount=194的百位
			  numerals[195]="壹百玖拾伍"; //amount=195的百位
			  numerals[196]="壹百玖拾陸"; //amount=196的百位
			  numerals[197]="壹百玖拾柒"; //amount=197的百位
			  numerals[198]="壹百玖拾捌"; //amount=198的百位
			  numerals[199]="壹百玖拾玖"; //amount=199的百位

			  numerals[200]="貳百"; //amount=2的百位

	 return numerals[amount];
	}
	 /**
	   * 數字轉國字數字（數字轉換器）
	   * @param num：數字（新台幣數字）
	   * @param decimal：小數位數
	   */
	  public static String convertNumberToTaiwanNumber(BigDecimal num, int decimal) {
	    String[] numStr = {"零", "壹", "貳", "參", "肆", "伍", "陸", "柒", "捌", "玖"};
	    // The entry at index i is the unit for the i-th four-digit group counted from the right,
	    // so integer parts of up to 20 digits have a unit.
	    String[] bigUnitStr = {"", "萬", "億", "兆", "京"};
	    
	    // Splits the plain number text at the point, so "12.50" gives ["12","50"] and "12345"
	    // gives one element. Both parts are then used up from the left.
	    String[] tmpNumStr = num.toString().split("\\.");
	    String twNum = "";
	    boolean isFirst = true; // 是第一次進迴圈
	    
	    // 整數部份
	    if(tmpNumStr.length == 1 || tmpNumStr.length == 2){
	      int len = 0;
	      int procLen = 4;
	      // The first group takes length % 4 digits so that every later group has exactly four.
	      // "12345" starts with "1", then "2345"; a length divisible by four starts with a full
	      // group.
	      if(isFirst && tmpNumStr[0].length()%4 > 0){
	        procLen = tmpNumStr[0].length()%4;
	      }
	      // Trace for 12345: "1" becomes 壹, bigIdx 1 adds 萬, then "2345" becomes 貳仟參百肆拾伍, giving
	      // 壹萬貳仟參百肆拾伍.
	      while((len = tmpNumStr[0].length()) > 0){
	        String amt4 = convertThousandAmt(StringUtils.left(tmpNumStr[0], procLen), true);
	        // bigIdx counts the full groups still to the right: len 5 gives 1 (萬), and len 4 gives
	        // 0 (no unit).
	        int bigIdx = (len-1)/4;
	        
	        // An all-zero group adds nothing, not even its unit, so 100000000 ends as 壹億, not 壹億萬.
	        if(!amt4.equals("零")){
	          if(len > 4){    
	            // 超過四位數時加上大單位（萬、億…）
	            if(tmpNumStr[0].charAt(procLen-1) == '0' || tmpNumStr[0].charAt(procLen) == '0'){
	              amt4 = amt4 + bigUnitStr[bigIdx] + "零";
	            }else{
	              amt4 = amt4 + bigUnitStr[bigIdx];
	            }
	          }
	          twNum = twNum + amt4;
	        }
	        
	        // Drops the consumed digits; when len equals procLen the result is empty and the loop
	        // ends.
	        tmpNumStr[0] = StringUtils.right(tmpNumStr[0], len-procLen);
	        isFirst= false;
	        procLen = 4;
	      }
	      // 整數部份為零時寫「零」
	      if(twNum.equals("")){
	        twNum = "零";
	      }
	      
	      // 不等於零，且尾數為零時，則去除尾數為零者
	      if(!twNum.equals("零") && twNum.endsWith("零")){
	        // Removes a 零 left by the unit step when all later groups are zero, e.g. 100000 gives
	        // 壹拾萬零 and then 壹拾萬.
	        twNum = twNum.substring(0, twNum.length()-1);
	      }
	      
	      // 小數部份
	      int decimalCnt = 0; // 小數位數計數
	      
	      // Runs only when the text has a fraction part and decimal is positive, so an integral
	      // BigDecimal or decimal 0 gives no 點.
	      if(tmpNumStr.length == 2 && decimal > 0){
	        twNum = twNum + "點";
	        // Digits are spelled one by one and cut, not rounded, after decimal of them;
	        // ++decimalCnt runs only while digits remain. 3.14159 with decimal 2 gives 參點壹肆, and
	        // 12.50 gives 壹拾貳點伍零, keeping trailing zeros.
	        while((len = tmpNumStr[1].length()) > 0 && ++decimalCnt <= decimal){
	          twNum = twNum + numStr[(new Integer(StringUtils.left(tmpNumStr[1], 1))).intValue()];
	          tmpNumStr[1] = StringUtils.right(tmpNumStr[1], len-1);
	        }
	      }
	    }
	    
	    return twNum;
	  }

	  /**
	   * 四位數國字數字轉換
	   * @param amt：整數（新台幣4位數數字）
	   * @param isRmLastZeroChar：是否要刪除尾數為零之零字, true:刪除, false:不刪除。
	   */
	  private static String convertThousandAmt(String amt, boolean isRmLastZeroChar){
	    String[] numStr = {"零", "壹", "貳", "參", "肆", "伍", "陸", "柒", "捌", "玖"};
	    // Indexed by how many digits remain, counting the current one: 4 gives 仟, 3 gives 百, 2
	    // gives 拾, and 1 gives nothing.
	    String[] unitStr = {"", "", "拾", "百", "仟"};
	    String twNum = "";
	    int tmpNumInt = 0;
	    int lastNumInt = 0;
	    int len = 0;
	    
	    while((len = amt.length()) > 0){
	      tmpNumInt = (new Integer(StringUtils.left(amt, 1))).intValue();
	      
	      // A digit is written if it is nonzero or follows a nonzero digit. Thus leading zeros are
	      // skipped and a run of zeros becomes one 零: "1005" gives 壹仟零伍.
	      if(tmpNumInt > 0 || lastNumInt > 0){ // 數字需組合時
	        twNum = twNum + numStr[tmpNumInt];
	        if(tmpNumInt > 0 ){
	          // 單位需組合時
	          twNum = twNum + ((len > 4) ? unitStr[len%(unitStr.length-1)]: unitStr[len%unitStr.length]);
	        }
	      } 
	      
	      lastNumInt = tmpNumInt;
	      amt = StringUtils.right(amt, len-1);
	    } 
	    
	    // An all-zero group produces no text and returns 零, which the caller tests to skip the
	    // group.
	    if("".equals(twNum)){   // 單位為空時，則為「零」字。
	      twNum = "零";
	    }else if(isRmLastZeroChar && twNum.endsWith("零")){
	      twNum = StringUtils.left(twNum, twNum.length()-1);
	    }

	    return twNum;
	  }
}
