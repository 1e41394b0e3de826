package afb.expco.job.vakil.classes;

import afb.expco.job.vakil.R;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter of the expert groups; the selected position is the expert_group value.
 */
public class ExpertGroupAdapter extends ArrayAdapter<String> {

    public ExpertGroupAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.user_group));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
