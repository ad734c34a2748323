/*
 * Holds one contact's name, address type, numeric ids and phone numbers for display and Java
 * serialization. addPhone keeps two lists in step, Phone objects with a type code and the bare
 * number strings, while the setters replace either list on its own. Phone is an inner class, so
 * its toString reads the enclosing Contact's context to label the number.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;

import com.jalnetec.app.atlasbook.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Contact implements Serializable
{

    public int getAddressTypeId()
    {
        return addressTypeId;
    }


    public void setAddressTypeId(int addressTypeId)
    {
        this.addressTypeId = addressTypeId;
    }


    public int getPersonId()
    {
        return personId;
    }


    public void setPersonId(int personId)
    {
        this.personId = personId;
    }


    /**
     * The context is used only for the Phone labels.
     */
    public Contact(Context context)
    {
        this.context = context;
    };


    /**
     * Transient, so it is not written out when the contact is serialized.
     */
    private transient Context context;

    private String personName;

    private String addressType;

    private int addressTypeId;

    private int personId;

    private List<Phone> phonelist = new ArrayList<Contact.Phone>();

    private List<String> phoneNumberlist = new ArrayList<String>();


    public String getPersonName()
    {
        return personName;
    }


    public void setPersonName(String personName)
    {
        this.personName = personName;
    }


    public String getAddressType()
    {
        return addressType;
    }


    public void setAddressType(String addressType)
    {
        this.addressType = addressType;
    }


    public List<Phone> getPhonelist()
    {
        return phonelist;
    }


    public void setPhonelist(List<Phone> phonelist)
    {
        this.phonelist = phonelist;
    }


    /**
     * A null number is skipped. Otherwise the number is appended to both lists, so index i of each
     * refers to the same phone.
     */
    public void addPhone(int type, String number)
    {
        if (number != null)
        {
            phonelist.add(new Phone(type, number));
            phoneNumberlist.add(number);
        }
    }


    public List<String> getPhoneNumberlist()
    {
        return phoneNumberlist;
    }


    public void setPhoneNumberlist(List<String> phoneNumberlist)
    {
        this.phoneNumberlist = phoneNumberlist;
    }

    public class Phone implements Serializable

    {
        private int type;

        private String number;


        public Phone(int type, String number)
        {
            this.type = type;
            this.number = number;
        }


        /**
         * Leaves type 0 and number null, so toString gives the other label followed by "null".
         */
        public Phone()
        {

        }


        @Override
        public String toString()
        {
            // 1 = home, 2 = mobile, 3 = work, anything else = other
            switch (type)
            {
                case 1:
                    // Label and number are joined by a newline, so a type 2 number 555 shows the
                    // mobile label on one line and 555 beneath it.
                    return context.getString(R.string.IDS_HOME) + "\n" + number;
                case 2:
                    return context.getString(R.string.IDS_MOBILE) + "\n" + number;
                case 3:
                    return context.getString(R.string.IDS_WORK) + "\n" + number;
                default:
                    return context.getString(R.string.IDS_OTHER) + "\n" + number;
            }
        }
    }

}
