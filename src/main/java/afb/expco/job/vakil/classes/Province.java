/*
 * Pairs a province id with its name; toString returns just the name, so anything rendering the
 * object as text shows that.
 */
package afb.expco.job.vakil.classes;

public class Province {

    public Province(int province_id, String province_name) {
        this.province_id = province_id;
        this.province_name = province_name;
    }
    public int province_id;
    public String province_name;
    public String toString() {
        return province_name;
    }
}
