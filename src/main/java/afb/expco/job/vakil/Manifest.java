/*
 * Holds the app's custom permission name strings and a provider permission name string as
 * constants in a nested permission class.
 */
package afb.expco.job.vakil;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "afb.expco.job.vakil.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "afb.expco.job.vakil.permission.MAPS_RECEIVE";
    public static final String READ = "afb.expco.job.vakil.provider.READ";
  }
}
