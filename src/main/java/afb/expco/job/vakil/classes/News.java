/*
 * Plain data holder for one news entry; id defaults to 0.
 */
package afb.expco.job.vakil.classes;

public class News {
        public String title;
        public String icon;
        public String date;
        public String link;

        public  int id=0;
        public String explan;
    }
