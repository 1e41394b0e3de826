/*
 * A dialog that collects a title and a value from the contact_add_email layout. When Save is
 * pressed, it passes them to a Contact_Add_Phone.onButtonClickListener together with the type
 * given at construction.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.R;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class Contact_Add_Email extends Dialog implements View.OnClickListener {

    /**
     * Passed back unchanged to the listener; the dialog itself never reads it.
     */
    int type;
    View contentView;
    private Contact_Add_Phone.onButtonClickListener mListener = null;
    public Contact_Add_Email(final Context context, int themeResId, int type , Contact_Add_Phone.onButtonClickListener clickListener) {
        super(context, themeResId);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.contact_add_email, null);
        setContentView(contentView, new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Must come after setContentView, since the buttons are found in that content.
        AppCompatButton bSave = (AppCompatButton)findViewById(R.id.bSave);
        AppCompatButton bCancel = (AppCompatButton)findViewById(R.id.bCancel);
        this.type = type;
        mListener = clickListener;

        bCancel.setOnClickListener(this);
        bSave.setOnClickListener(this);


        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.bCancel:
                dismiss();
                break;
            case R.id.bSave:
                // Dismisses before reporting, and the fields are still read afterwards through
                // contentView. Without a listener, the entered text is dropped.
                dismiss();
                if(mListener != null)
                    mListener.onClick(((EditText)contentView.findViewById(R.id.etTitle)).getText().toString() , ((EditText)contentView.findViewById(R.id.etValue)).getText().toString(), type);
                break;
        }
    }


}
