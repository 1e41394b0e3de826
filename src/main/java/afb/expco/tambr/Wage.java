package afb.expco.tambr;

import afb.expco.job.vakil.Functions;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * این کلاس حق الزحمه وکیل را محاسبه می کند.
 * با توجه به مبلغ ورودی، جدولی برای نمایش برش های قیمتی و قیمت نهایی در نظر گرفته است 
 */

public class Wage {
	/**
	 * @multiplex : ضریب هر برش محاسباتی
	 */
	private double [] multiplex = {0.0,
		5.0,4.0,3.0,1.25,0.6,0.3,0.25,0.15,0.1};
	/**
	 * @bands : حد بالای هر برش محاسباتی
	 */
	private double []bands =	{5e+7,
			15e+7,25e+7,1e+9,1e+10,1.5e+11,5e+11,6.5e+11,1e+12,0};
	/**
	 * @returnValue : حق الزحمه محاسبه شده
	 */
	private double returnValue = 0.0 ;
	/**
	 * @grade : بالاترین برش محاسباتی
	 */
	private int grade = -1;
	
	Vector<Double>values;
	private double value;
	DecimalFormat df = new DecimalFormat("#,###"); 
	public Wage(double value) {
		this.value = value ;
		calcWage();
	}
	/**
	 * returnValue must be zeroed here because calcWage adds onto it.
	 */
	public void setNewWage(double value){
		this.value =value;
		values.clear();values = null;
		grade =-1;
		returnValue = 0.0;
		calcWage();
	}
	private void calcGrade(){
		 if(value <= bands[0]){
			grade = 0;
		}else if(value <= bands[1]){
			grade = 1;
		}else if(value <= bands[2]){
			grade = 2;
		}else if(value <= bands[3]){
			grade = 3;
		}else if(value <= bands[4]){
			grade = 4;
		}else if(value <= bands[5]){
			grade = 5;
		}else if(value <= bands[6]){
			grade = 6;
		}else if(value <= bands[7]){
			grade = 7;
		}else if(value <= bands[8]){
			grade = 8;
		}else
			grade = 9;
		
	}
	
	/**
	 * This equals the number of entries in values, also for zero or negative input.
	 */
	public int getGrade(){
		return grade+1;
	}
	/**
	 * Band 0 is a flat 1,500,000. Each full band i adds its width times multiplex[i] over 1000,
	 * and the top band adds only the part of value above its floor. Example: 200,000,000 gives
	 * 1,500,000 + 500,000 + 200,000 = 2,200,000.
	 */
	private void calcWage(){
		calcGrade();
		values = new Vector<Double>(grade+1);
		if (value > 0){
			values.add(1500000.0);
			// full bands below the highest one
			for (int i = 1 ; i <= grade-1 ; i++ ){
				values.add(((bands[i] - bands[i-1])* multiplex[i]) / 1000 );
			}
			// partial amount inside the highest band
			if (grade > 0){
				values.add(((value - bands[grade-1]) * multiplex[grade]) / 1000);
			}
			// the top band is capped
			if (grade  == 9 && values.get(9) > 5100000) {
				values.set(9, 5100000.0);
			}
			for (int i = 0  ; i <= grade  ; i++ ){
				returnValue += values.get(i);
			}
		}else{
			values.add(0.0);
		}

		

	}
	
	public double getWage(){
		return returnValue;
	}
	
	public Object [] getBands(){
		return values.toArray();
	}
	
	public  String toString(){
		return Functions.myDecimalFormat(String.valueOf(Double.valueOf(returnValue).longValue()));
	}
}
