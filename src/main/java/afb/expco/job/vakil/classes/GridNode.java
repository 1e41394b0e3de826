package afb.expco.job.vakil.classes;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of the tools and shopping grids.
 */
public class GridNode {
    public String caption;
    public String key;
    public String link;
    public String imageUrl;
    public boolean needlogin;
    public String hint;
    public int tag;
    /** Extra fields sent with the item's link after it is paid. */
    public List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
}
