/*
 * Computes a tiered wage from a price. The price is cut at the bands boundaries, each slice is
 * charged its own percentage, and the slice amounts are stored per tier and summed. Both the
 * constructor and setNewWage run calcWage, after which the getters expose the total, the per-tier
 * amounts and a 25% addition.
 */
package afb.expco.davar;

import java.text.DecimalFormat;
import java.util.Vector;

public class Wage
{
  // percentage applied in each band
  private double multiplex[]= { 5, 3, 2 };

  // بندهای قابل کسر دستمزد دولتی
  private double bands[]    = { 0, 50000000, 250000000 };

  // قیمت کار شده
  private double value;

  // دستمزد محاسبه شده
  private double returnValue=0;

  // پله تعرفه
  private int grade=-1;

  // دستمزد هر پله
  Vector<Double> values;
  
  DecimalFormat df=new DecimalFormat("#,###");
  
  public Wage(double d)
  {
    this.value=d;
    calcWage();
  }

  /**
   * returnValue must be zeroed before recomputing, because calcWage adds onto it rather than
   * assigning it.
   */
  public void setNewWage(double val)
  {
    value=val;
    values.clear();
    values=null;
    grade=-1;
    returnValue=0;
    calcWage();
  }

  /**
   * Boundaries are inclusive, so a price of exactly 50,000,000 stays in grade 0.
   */
  private void calcGrade()
  {
    if (value<=bands[1])
      grade=0;
    else if (value<=bands[2])
      grade=1;
    else
      grade=2;
  }
  
  public int getGrade()
  {
    return grade+1;
  }
  
  /**
   * Each full tier below the price's grade is charged at its own rate, and the remainder at the
   * grade's rate. For 100,000,000 the grade is 1, the slices are 50,000,000×5% = 2,500,000 and
   * 50,000,000×3% = 1,500,000, and the total is 4,000,000.
   */
  private void calcWage()
  {
    calcGrade();
    values=new Vector<Double>(grade+1);

    if (grade==0)
      values.add(value*multiplex[0]/100);

    else
    {
      for (int i=1;i<=grade;i++)
        values.add((bands[i]-bands[i-1])*multiplex[i-1]/100);

      values.add((value-bands[grade])*multiplex[grade]/100);
    }

    for (int c=0;c<=grade;c++)
    {
      returnValue+=values.get(c);
    }    
  }

  public double getWage()
  {
    return returnValue;
  }

  public Object[] getBands()
  {
    return this.values.toArray();
  }
  
  @Override
  public String toString()
  {
    return df.format(returnValue);
  }
  
  public double getOjoor()
  {
    return (returnValue*25/100);
  }
  
  public String getOjoorAsString()
  {
    return df.format(returnValue*25/100);
  }
  
  public double getWageWithOjoor()
  {
    return returnValue+(returnValue*25/100);
  }
  
  public String getWageWithOjoorAsString()
  {
    // The wage and its 25% share are rounded separately before they are added, so 4,000,000 +
    // 1,000,000 gives 5,000,000.
    return df.format(Math.round(returnValue)+(Math.round(returnValue*25/100)));
  }
}
