/*
 * Computes a tiered commission on totalPrice plus an add-on of afzoode percent: getGrade counts
 * the band bounds the price exceeds, getKomision charges each band at its own rate, and the other
 * two getters build on that commission.
 */
package afb.expco.bongah;

public class BuyClass {
    
    
    long meter=0,meterPrice=0,totalPrice=0;
    int afzoode=9;
    //-------------------------------0.5%_____0.75%____0.5%____0.25%------
    private long[] bands = {300000000,500000000,1000000000};
    private long[] bandsDiff = {bands[0],bands[1]-bands[0],bands[2]-bands[1]};
    private int[] multiplex = {50,75,50,25};

    public BuyClass(long meter, long meterPrice,int afzoode){
        this.meter =meter;
        this.meterPrice = meterPrice;
        this.afzoode=afzoode;
        this.totalPrice = meter * meterPrice;
    }
    public BuyClass(long totalPrice,int afzoode){
        this.afzoode=afzoode;
        this.totalPrice = totalPrice;
    }
    
    
    private int getGrade(){
        int h=0;
        for(int i=0;i<3;i++){
            if(totalPrice > bands[i])
                h++;
            else 
                return h;
        }
        return h;
    }
    
    /**
     * Each full band below the price is charged at multiplex[i]/10000 (50 means 0.5%), then the
     * part above the highest exceeded bound at the next rate; 400,000,000 gives 1,500,000 +
     * 750,000 = 2,250,000.
     */
    public long getKomision(){
        long tempPrice = totalPrice;
        long res=0;
        for(int i=0;i<=getGrade()-1;i++)
        {
            res = res + (bandsDiff[i] * multiplex[i] / 10000);
            tempPrice = this.totalPrice - bands[i];
        }
        res = res + tempPrice * multiplex[getGrade()] / 10000;
        return res;
    }
    public long getAfzoodeh(){
        return (getKomision() * afzoode) / 100;
    }
    public long getTotalPrice(){
        long res = getKomision();
        return res + ((res*afzoode) / 100);
    }
    
    
}
