/*
 * Support message record; id, parent_id and checked default to 0, image to null.
 */
package afb.expco.job.vakil.classes;

public class Support {
    public  int id=0;
    public int expert_id;
    public String subject;
    public String message;
    public String date;
    public int parent_id=0;
    public int checked=0;
    public String image=null;
}
