/*
 * Computes a tiered wage from a price. The price picks a grade, each band the price reaches adds
 * its amount to a per-band list, and the sum becomes the wage. From that wage a 25% ojoor share
 * and a total with ojoor are derived, as numbers or as "#,###" text.
 */
package afb.expco.ejare;

import java.text.DecimalFormat;
import java.util.Vector;

public class Wage {
    Vector<Double> values;
    private double[] multiplex = {0, 10, 2};
    /**
     * Upper bounds: a price up to 2,000,000 is grade 0, up to 30,000,000 is grade 1, and anything
     * above is grade 2. multiplex gives the percent per band, and band 0 is a flat 1,500,000.
     */
    private double[] bands={2000000,30000000,0};
    private double returnValue=0;
    private double value;
    private int grade=-1;
    DecimalFormat df= new DecimalFormat("#,###");

    public Wage(double price) {
        value=price;
        calcWage();
    }

    public void setNewWage(double price){
        value=price;
        values.clear();
        values = null;
        // returnValue must be reset because calcWage adds into it with +=.
        grade=-1;
        returnValue=0;
        calcWage();
    }

    private void calcGrade() {
        if(value<=bands[0]) grade=0;
        else if(value<=bands[1]) grade=1;
        else grade=2;
    }

    public int getGrade(){
        return grade+1;}

    private void calcWage() {
        calcGrade();
        values=new Vector<Double>(grade+1);
        if (value>0){
            values.add(1500000d);
            for (int i = 1; i <=grade-1; i++) {
                values.add(((bands[i]-bands[i-1])*multiplex[i])/(double)100);
            }

            // Only the part of the price above the previous bound counts in the top band, for
            // example (40,000,000 minus 30,000,000) times 2 / 100 = 200,000.
            if(grade>0) values.add(((value-bands[grade-1])*multiplex[grade])/(double)100);

            for (int i = 0; i <= grade; i++) {
                returnValue+=values.get(i);
            }
        }else{
            values.add(0d);
        }
    }

    public double getWage(){return returnValue;}

    public Object[] getBands(){return values.toArray();}

    @Override
    public String toString() {
        return df.format(returnValue);
    }

    public double getOjoor() {
        return ((double)25*returnValue/100);
    }
    public String getOjoorAsString() {
        return df.format((double)25*returnValue/100);
    }
    public double getWageWithOjoor() {
        return returnValue + ((double)25*returnValue/100);
    }
    public String getWageWithOjoorAsString() {
        return df.format(Math.round(returnValue) + Math.round(((double)25*returnValue/100)));
    }
}
