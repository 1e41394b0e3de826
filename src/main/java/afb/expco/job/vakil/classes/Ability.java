/*
 * Serializable record of one expert ability. toString returns the name, so a list that prints its
 * items shows names.
 */
package afb.expco.job.vakil.classes;

import java.io.Serializable;

public class Ability implements Serializable {
    public int id;
    public int field_id;
    public String name;
    public int value;

    public String toString() {
        return name;
    }
}
