/*
 * Holds one row of the expert management list: id, title, subtitle, image URL, file number in tag,
 * and a selection flag changed through setSelected.
 */
package afb.expco.job.vakil.manage;

public class ManageModel {

    public int id;
    public String title;
    public String explan;
    public String image;
    public int tag = 0;
    private boolean isSelected = false;

    public ManageModel() {
    }

    public ManageModel(String text) {
        title = text;
    }

    public String getText() {
        return title;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }


}
