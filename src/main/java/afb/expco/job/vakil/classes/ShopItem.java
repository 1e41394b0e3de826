/*
 * Grid entry that adds a discount value to what GridNode holds.
 */
package afb.expco.job.vakil.classes;

public class ShopItem extends GridNode {
    public int discount;
}
