/*
 * Computes a commission from rahn and ejare divided by type, plus afzoode percent on top, the same
 * way BuyClass does.
 */
package afb.expco.bongah;

public class RahnClass {

    int afzoode=9, type;
    long rahn,ejare;
    final static int TYPE_TEJARI = 3, TYPE_MASKOONI = 4;

    public RahnClass(long rahn,long ejare,int afzoode,int type){
        this.rahn = rahn;
        this.ejare = ejare;
        this.afzoode = afzoode;
        this.type = type;
    }



    public long getKomision(){
       // The cast truncates ejare + 3% of rahn before integer division by type: rahn 100,000,000
       // with ejare 1,000,000 gives 4,000,000, so 1,000,000 at TYPE_MASKOONI and 1,333,333 at
       // TYPE_TEJARI.
       return (long) ( ejare + (rahn * 0.03) ) / type;
    }
    public long getAfzoodeh(){
        return (getKomision() * afzoode) / 100;
    }
    public long getTotalPrice(){
        long res = getKomision();
        return res + ((res*afzoode) / 100);
    }
}
