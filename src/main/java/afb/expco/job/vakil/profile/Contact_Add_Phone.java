/*
 * A dialog that collects a title and a value from the contact_add_phone layout and reports them
 * with its type on Save. It also declares the listener interface that the email and support
 * dialogs reuse.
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

public class Contact_Add_Phone extends Dialog implements View.OnClickListener {

    int type;
    View contentView;
    private onButtonClickListener mListener = null;
    /**
     * The layout is inflated and set before the buttons are looked up, because findViewById
     * searches the dialog's content.
     */
    public Contact_Add_Phone(Context context, int themeResId, int type, onButtonClickListener clickListener) {
        super(context, themeResId);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.contact_add_phone, null);
        setContentView(contentView, new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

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
                // Closes the dialog, then reads both fields through contentView and calls the
                // listener if one was given. An empty field arrives as an empty string.
                dismiss();
                if(mListener != null)
                    mListener.onClick(((EditText)contentView.findViewById(R.id.etTitle)).getText().toString() , ((EditText)contentView.findViewById(R.id.etValue)).getText().toString(), type);
                break;
        }
    }

    /**
     * Receives the entered title, the value and the type the dialog was built with;
     * Add_Support_Dialog always sends 0.
     */
    public interface onButtonClickListener{
        public void onClick(String title, String val, int type);
    }
}
