/*
 * Builds a scrolling vertical list in code from the contacts of the expert held by the hosting
 * View_Expert_Pro activity. Each contact gets one inflated row showing its name and value.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Contact;
import afb.expco.job.vakil.classes.Expert;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The "contact info" page of View_Expert_Pro's pager: the loaded expert's contacts, one
 * specials_row each, as View_Expert lists them (phones get the country prefix).
 */
public class OneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The cast needs a View_Expert_Pro host whose expert is already set. Any other host throws
        // ClassCastException.
        Expert expert = ((View_Expert_Pro) getActivity()).expert;
        for (Contact contact : expert.contacts) {
            // attachToRoot is false, so the row takes the layout's parameters without being
            // attached; addView below attaches it.
            View box = inflater.inflate(R.layout.specials_row, layout, false);
            ((TextView) box.findViewById(R.id.tv_title)).setText(contact.name);
            ((TextView) box.findViewById(R.id.tv_value)).setText(contact.type == 0 ? "[+98]" + contact.value : contact.value);
            layout.addView(box);
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);
        return scrollView;
    }
}
