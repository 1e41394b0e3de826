/*
 * One contact entry of an expert. getContactResourceImage gives the email drawable for type 1 and
 * the account drawable for any other type, 0 included.
 */
package afb.expco.job.vakil.classes;

import afb.expco.job.vakil.R;

import java.io.Serializable;

public class Contact implements Serializable {
    public int id;
    /** 0 phone, 1 email, as sent to contact_add. */
    public int type;
    public String name;
    public String value;

    public int getContactResourceImage() {
        return type == 1 ? R.drawable.cls_contact_email : R.drawable.ic_account;
    }
}
