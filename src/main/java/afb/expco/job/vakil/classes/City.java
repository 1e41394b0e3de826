/*
 * Plain city record with its province_id. toString returns the name, so a list of cities prints as
 * names.
 */
package afb.expco.job.vakil.classes;

public class City {

    public City(int city_id, int province_id, String city_name) {
        this.city_id = city_id;
        this.province_id = province_id;
        this.city_name = city_name;
    }
    public int city_id;
    public int province_id;
    public String city_name;
    public String toString() {
        return city_name;
    }
}
