/*
 * Record of an id, a parent id and a name. toString returns the name, so a list of fields prints
 * as names.
 */
package afb.expco.job.vakil.classes;

public class Field {

    public Field(int id, int parent, String name) {
        this.id = id;
        this.parent = parent;
        this.name = name;
    }
    public int id;
    public int parent;
    public String name;
    public String toString() {
        return name;
    }
}
