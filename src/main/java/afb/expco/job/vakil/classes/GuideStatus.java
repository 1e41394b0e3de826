package afb.expco.job.vakil.classes;

/**
 * Which guide hints the user has already seen (preferences "guide").
 */
public class GuideStatus {
    public boolean navigationDrawer;
    public boolean profile;
    public boolean tabbedActivity;
    public boolean imagesHint;
}
