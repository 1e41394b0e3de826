/*
 * Computes a tiered fee. The amount is split at the limits in bands, each slice is charged its
 * multiplex percent, and the location and education percentages are then added on the band sum.
 * The constructor runs the whole calculation and setNewWage repeats it; the other methods read or
 * format the stored results.
 */
package afb.expco.vakil;

import java.text.DecimalFormat;
import java.util.Vector;

public class Wage {

	private double value;
	private double multiplex[] = { 6d, 4d, 3d, 2d };
	private double bands[] = { 100000000d, 1000000000d, 5000000000d, 0d };
	private double returnValue=0;
	private int grade=-1;
	Vector<Double> values;
	DecimalFormat df = new DecimalFormat("#,###");
	int locpercent=0;
	int edupercent=0;

	public Wage(double value,int locpercent,int edupercent) {
		this.value = value;
		this.locpercent= locpercent;
		this.edupercent=edupercent;
		calcWage();
	}

	/**
	 * grade and returnValue must be reset here because calcWage adds into returnValue.
	 */
	public void setNewWage(double value) {
		this.value = value;
		values.clear();
		values = null;
		grade=-1;
		returnValue=0;
		calcWage();
	}
	private void calcGrade()
	{
		if (this.value <= bands[0]) // less than 100000000
			grade = 0;
		else if (this.value <= bands[1])// than 1000000000
			grade = 1;
		else if (this.value <= bands[2])// than 5000000000
			grade = 2;
		else
			grade = 3;// rest of values
	}

	public int getGrade()
	{
		return grade+1;
	}
	private void calcWage() {
		//find grade of price
		calcGrade();

		// calculate each part
		values = new Vector<Double>(grade + 1);
		if (grade == 0) {
			values.add( (this.value * multiplex[0]) / 100);

		} else {

			values.add( (bands[0] * multiplex[0]) / 100);
			
			for (int i = 1; i <= grade - 1; i++) {
				values.add(( (bands[i] - bands[i - 1]) * multiplex[i]) / 100);

			}
			
			// Example: 200,000,000 gives grade 1, with slices of 6,000,000 at 6 percent and
			// 4,000,000 at 4 percent, for a total of 10,000,000. With locpercent 10 the total
			// becomes 11,000,000. At grade 3 the last slice is capped at 38,000,000.
			values.add( ((this.value - bands[grade-1]) * multiplex[grade]) / 100);
			
			if (grade==3){
				if( values.get(3) > 38000000)
					values.set(3, 38000000d);
			}
		}
		//sum of returnValue
		for (int i = 0; i <= grade; i++)
			returnValue+=values.get(i);
		
		double locCost= returnValue*((double)this.locpercent)/100;
		double eduCost= returnValue*((double)this.edupercent)/100;
		returnValue+=locCost+eduCost;
		
	}

	public double getWage() {
		return returnValue;
	}
	
	public Object[] getBands(){
		return values.toArray();
	}

	@Override
	public String toString() {
		return df.format(returnValue);
	}
	
	public String FirstStage(){
		return df.format(returnValue * 60/100);
	}
	public String SeccondStage(){
		return df.format(returnValue * 40/100);
	}
	

}
