/*
 * A dialog that collects a title and a value from the support layout and hands them to a
 * Contact_Add_Phone.onButtonClickListener with a type of 0. Cancel or a touch outside closes it
 * without calling the listener.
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

public class Add_Support_Dialog extends Dialog implements View.OnClickListener {

    private Contact_Add_Phone.onButtonClickListener mListener = null;
    View contentView;
    public Add_Support_Dialog(Context context, int themeResId, Contact_Add_Phone.onButtonClickListener clickListener) {
        super(context, themeResId);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.support, null);
        setContentView(contentView, new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // These lookups work only after setContentView, because the buttons live in the inflated
        // content.
        AppCompatButton bSave = (AppCompatButton)findViewById(R.id.bSave);
        AppCompatButton bCancel = (AppCompatButton)findViewById(R.id.bCancel);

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
                // The dialog closes first, and the text fields are then still read through
                // contentView. With a null listener, Save behaves like Cancel.
                dismiss();
                if(mListener != null)
                    mListener.onClick(((EditText)contentView.findViewById(R.id.etTitle)).getText().toString() , ((EditText)contentView.findViewById(R.id.etValue)).getText().toString(), 0);
                break;
        }
    }


}
