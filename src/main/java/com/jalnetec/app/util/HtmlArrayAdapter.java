package com.jalnetec.app.util;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Extension of ArrayAdapter
 * Support html format
 */
public class HtmlArrayAdapter<TYPE> extends ArrayAdapter<TYPE>
{
    // The row layout and the TextView in it that the constructor received; 0 is the whole row.
    private int mResource;
    private int mFieldId;

    /**
     * New rows are inflated from the constructor's row layout. Its TextView is the one with the
     * constructor's text view ID, or the whole row view when none was given.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        if (convertView == null)
        {
            view = mInflater.inflate(mResource, parent, false);
        }
        else
        {
            view = convertView;
        }

        TextView text;

        try
        {
            // A row, or the view at the text view ID, that is not a TextView fails this cast and is
            // rethrown as IllegalStateException.
            text = mFieldId == 0 ? (TextView) view : (TextView) view.findViewById(mFieldId);

        }
        catch (ClassCastException e)
        {
            Log.e("HtmlArrayAdapter",
                    "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "HtmlArrayAdapter requires the resource ID to be a TextView",
                    e);
        }

        // Each item's toString() is parsed as HTML, so its markup is rendered, not shown as text.
        // A null item throws NullPointerException.
        String htmlStr = getItem(position).toString();
        Log.i("CountryAdapter", "html text" + htmlStr);
        text.setText(Html.fromHtml(htmlStr));

        return view;
    }

    public HtmlArrayAdapter(Context context, int resource, int textViewResourceId,
            List<TYPE> objects)
    {
        super(context, resource, textViewResourceId, objects);
        mResource = resource;
        mFieldId = textViewResourceId;
    }

    public HtmlArrayAdapter(Context context, int resource, int textViewResourceId,
            TYPE[] objects)
    {
        super(context, resource, textViewResourceId, objects);
        mResource = resource;
        mFieldId = textViewResourceId;
    }

    public HtmlArrayAdapter(Context context, int resource, int textViewResourceId)
    {
        super(context, resource, textViewResourceId);
        mResource = resource;
        mFieldId = textViewResourceId;
    }

    public HtmlArrayAdapter(Context context, int textViewResourceId,
            List<TYPE> objects)
    {
        super(context, textViewResourceId, objects);
        mResource = textViewResourceId;
    }

    public HtmlArrayAdapter(Context context, int textViewResourceId, TYPE[] objects)
    {
        super(context, textViewResourceId, objects);
        mResource = textViewResourceId;
    }

    public HtmlArrayAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
        mResource = textViewResourceId;
    }

}
