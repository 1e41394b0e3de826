package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Utils;

import java.util.StringTokenizer;

public class Functions {
	
	/**
	 * Puts a comma every three characters in the integer part, counting from the right, and keeps
	 * the fraction as it is. For example, "1234567.89" becomes "1,234,567.89". Only the first two
	 * dot-separated parts are used, and empty input returns "".
	 */
	public static String myDecimalFormat(String value){
		StringTokenizer st = new StringTokenizer(value,".");
		String dec = "";
		String ret = "";
		if(st.countTokens()>1){
			value = st.nextToken();
			dec = st.nextToken();
		}
		int pos = 0;
		for(int i=value.length()-1;i>=0;i--){
			// With a trailing dot, as in "12.", there is only one token. The dot is kept at the
			// end and not counted in the groups.
			if(i==value.length()-1 && value.charAt(i)=='.'){
				ret = ".";
				continue;
			}
			if(pos==3){
				ret = ","+ret;
				pos=0;
			}
			pos++;
			ret = value.charAt(i)+ret;
		}
		
		if(dec.length()>0) ret+="."+dec;
		return ret;
	}

	public static String myDecimalFormat(Double value) {
		// Grouped as Utils does it: whole digits in threes, the fraction kept, no exponent.
		return Utils.myDecimalFormat(value);
	}

	/**
	 * Groups the characters in threes from the right, so "1234567" becomes "1,234,567". Every
	 * character counts, including signs and dots.
	 */
	public static String myDecimalFormatInteger(String value) {

		String ret = value;
		int pos = 0;
		String ret2 = "";
		for(int i=ret.length()-1;i>=0;i--) {
			if (pos == 3) {
				ret2 = "," + ret2;
				pos = 0;
			}
			pos++;
			ret2 = ret.charAt(i) + ret2;
		}
		return ret2;
	}

	/**
	 * Building category 1..4 (the rows of the engineers' percent tables and building_cat_types) of
	 * building type 1..7: type 1 is category 1 and each later pair of types shares the next one.
	 */
	public static int getBuildingCategoryIdByIndex(int index) {
		return index / 2 + 1;
	}

}
