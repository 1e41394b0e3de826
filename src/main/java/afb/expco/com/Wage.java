/*
 * Computes a tiered fee from a value. calcGrade finds which of ten brackets the value falls in.
 * calcWage then stores one share per bracket reached: a fixed 1,500,000 for the first, and width ×
 * rate ÷ 1000 for each higher one, with the top bracket's share capped at 5,100,000. The
 * constructor and setNewWage run the calculation, and the getters and toString only read its
 * results.
 */
package afb.expco.com;

import afb.expco.job.vakil.Functions;

import java.text.DecimalFormat;
import java.util.Vector;

public class Wage {

    private double[] multiplex = new double[10];
    /**
     * Upper bounds of brackets 0 to 8 in ascending order; calcGrade depends on that order, and any
     * value above bands[8] is bracket 9.
     */
    private double[] bands = new double[10];
    private double returnValue = 0;
    private double value;

    private int grade = -1;

    DecimalFormat df = new DecimalFormat("#,###");

    Vector<Double> values;

    public Wage(double value) {
        multiplex[0] = 0;
        multiplex[1] = 5;
        multiplex[2] = 4;
        multiplex[3] = 3;
        multiplex[4] = 1.25;
        multiplex[5] = 0.6;
        multiplex[6] = 0.3;
        multiplex[7] = 0.25;
        multiplex[8] = 0.15;
        multiplex[9] = 0.1;

        bands[0] = 50000000;
        bands[1] = 150000000;
        bands[2] = 250000000;
        bands[3] = 1000000000;
        bands[4] = 10000000000L;
        bands[5] = 150000000000L;
        bands[6] = 500000000000L;
        bands[7] = 650000000000L;
        bands[8] = 1000000000000L;
        bands[9] = 0;

        this.value = value;

        calcWage();
    }

    /**
     * returnValue is reset here because calcWage leaves it untouched when the value is 0 or less.
     */
    public void setNewWage(double value) {
        this.value = value;
        values.clear();
        values = null;
        grade = -1;
        returnValue = 0;
        calcWage();
    }

    private void calcGrade() {
        if (value <= bands[0]) {
            grade = 0;
        } else if (value <= bands[1]) {
            grade = 1;
        } else if (value <= bands[2]) {
            grade = 2;
        } else if (value <= bands[3]) {
            grade = 3;
        } else if (value <= bands[4]) {
            grade = 4;
        } else if (value <= bands[5]) {
            grade = 5;
        } else if (value <= bands[6]) {
            grade = 6;
        } else if (value <= bands[7]) {
            grade = 7;
        } else if (value <= bands[8]) {
            grade = 8;
        } else  {
            grade = 9;
        }
    }

    /**
     * One-based, and always equal to the number of entries getBands() returns.
     */
    public int getGrade() {
        return grade + 1;
    }

    private void calcWage() {
        calcGrade();

        double bandValue = 0;
        double sum = 0;
        values = new Vector<Double> (grade + 1);

        if (value > 0) {
            // او‌لين پله
            bandValue =  1500000;
            values.add(bandValue);

            // پله‌هاي مياني
            for (int c = 1; c <= (grade - 1); c++) {
                // Each bracket passed through counts at its full width; for example, c = 1 gives
                // (150,000,000 − 50,000,000) × 5 / 1000 = 500,000.
                bandValue =  ( (bands[c] - bands[c-1] ) * multiplex[c] / 1000 );
                values.add(bandValue);
            }

            // پله‌هاي بعد از پلۀ اول
            if (grade > 0) {
                // Only the part above the lower bound counts. For 200,000,000 (grade 2) this is
                // (200,000,000 − 150,000,000) × 4 / 1000 = 200,000, for a total of 1,500,000 +
                // 500,000 + 200,000 = 2,200,000.
                bandValue = ( ( value - bands[grade -1 ] ) * multiplex[grade] / 1000 );
                values.add(bandValue);
            }

            // At grade 9 the list holds ten entries, so index 9 is the top bracket's share.
            if ((grade == 9) && values.get(9) > 5100000) {
                values.set(9, 5100000.0);
            }

            for (int c = 0; c <= grade; c++) {
                sum += values.get(c);
            }

            returnValue = sum;
        } else {
            values.add(0.0);
        }
    }

    public double getWage() {
        return returnValue;
    }

    public Object[] getBands() {
        return values.toArray();
    }

    @Override
    public String toString() {
        return Functions.myDecimalFormat(Double.valueOf(returnValue).longValue() + "");
    }
}
