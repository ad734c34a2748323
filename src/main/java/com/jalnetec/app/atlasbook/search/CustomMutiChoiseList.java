/*
 * A multiple-choice list whose row 0 acts as "all" and whose rows 1 onward are single options.
 * Each click keeps row 0 in step: checking it checks every option, unchecking it clears them, and
 * changing an option sets row 0 to whether all options are checked. After each click the positive
 * button of an attached AlertDialog is enabled only while some option is checked. Callers read the
 * result as a summary string or a boolean array and can restore a saved array.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class CustomMutiChoiseList extends ListView
{
    private String[] mData;

    /**
     * Row count, taken from data.length; the option loops run over rows 1 to mLength-1.
     */
    private int mLength;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SMART = 1;
    private AlertDialog alertDialog;


    public CustomMutiChoiseList(Context context, String[] data, int type)
    {
        super(context);

        mLength = data.length;
        mData = data;
        setCacheColorHint(Color.TRANSPARENT);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, data));
        setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Keeps focus off row children, so a row tap goes to the list and toggles its check state.
        setItemsCanFocus(false);
        // Starts with row 0 and every option checked.
        setItemChecked(0, true);
        changeAll(true);
        setOnItemClickListener(new OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                handleClickEvent(position);
            }
        });
    }


    /**
     * The list toggles the clicked row before calling onItemClick, so isItemChecked already
     * reports the new state.
     */
    protected void handleClickEvent(int position)
    {
        if (position == 0)
        {
            if (isItemChecked(0))
            {
                // Select all items
                changeAll(true);
            }
            else
            {
                // Unselect all items
                changeAll(false);
            }

        }
        else
        {
            if (isItemChecked(position))
            {
                // For rows All, A, B with A checked, checking B checks All; unchecking either
                // option unchecks All.
                setItemChecked(0, isAllSelected() ? true : false);
            }
            else
            {
                setItemChecked(0, false);
            }

        }
        checkButton();
    }


    private boolean isAllSelected()
    {
        boolean isAllSelected = true;
        // Row 0 is not examined; with no option rows this returns true.
        for (int i = 1; i < mLength; i++)
        {
            if (isItemChecked(i) == false)
            {
                isAllSelected = false;
                break;
            }
        }
        return isAllSelected;
    }


    private void changeAll(boolean value)
    {
        for (int i = 1; i < mLength; i++)
        {
            setItemChecked(i, value);
        }
    }


    /**
     * @return
     *         the first item if it is checked, otherwise all checked items joined as "a, b, c, d"
     */
    public String getSelectedResultString()
    {
        // Row 0 checked yields mData[0]; otherwise the checked options are joined with ", ". For
        // All, A, B, C with A and C checked, the result is "A, C"; with nothing checked it is
        // empty.
        String str;
        SparseBooleanArray sba = getCheckedItemPositions();
        if (sba.get(0) == true)
        {
            // All selected
            str = mData[0];
        }
        else
        {
            str = "";
            boolean isFirst = true;
            for (int i = 1; i < mLength; i++)
            {
                if (sba.get(i) == true)
                {
                    if (isFirst)
                    {
                        str += mData[i];
                        isFirst = false;

                    }
                    else
                    {
                        str += ", " + mData[i];
                    }
                }
            }
        }

        return str;
    }


    /*
     * return all selected states as an array with true or false
     */
    public boolean[] getSelectedResult()
    {
        // Index 0 holds the "all" row's state; positions missing from the sparse array count as
        // false.
        boolean[] select = new boolean[mLength];
        SparseBooleanArray sba = getCheckedItemPositions();
        for (int i = 0; i < mLength; i++)
        {
            select[i] = sba.get(i) == true;
        }
        return select;
    }


    public void setSelectedStatus(boolean[] select)
    {
        // select must have at least mLength entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < mLength; i++)
        {
            setItemChecked(i, select[i]);
        }
    }


    public void setAlertDialog(AlertDialog alertDialog)
    {
        this.alertDialog = alertDialog;
        // Syncs the button with the current checks as soon as the dialog is attached.
        checkButton();
    }

    private void checkButton(){
        // Enables the dialog's positive button only while at least one item is checked
        if(alertDialog != null){
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Nothing changes when the dialog has no positive button available yet.
            if(b != null){
                if(isAllUnSelected()){
                    b.setEnabled(false);
                }else{
                    b.setEnabled(true);
                }
            }
        }
    }

    private boolean isAllUnSelected()
    {
        boolean isUnSelected = true;
        // Row 0 is ignored; only option rows count.
        for (int i = 1; i < mLength; i++)
        {
            if (isItemChecked(i) == true)
            {
                isUnSelected = false;
                break;
            }
        }
        return isUnSelected;
    }
}
