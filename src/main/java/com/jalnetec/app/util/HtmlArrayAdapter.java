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
    /**
     * New rows are always inflated from simple_spinner_item, whatever resource IDs the constructor
     * received. The whole row view is then used as the TextView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        if (convertView == null)
        {
            view = mInflater.inflate(
                    android.R.layout.simple_spinner_item, parent, false);
        }
        else
        {
            view = convertView;
        }

        TextView text;

        try
        {
            // A recycled convertView that is not itself a TextView fails this cast and is rethrown
            // as IllegalStateException.
            text = (TextView) view;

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
    }

    public HtmlArrayAdapter(Context context, int resource, int textViewResourceId,
            TYPE[] objects)
    {
        super(context, resource, textViewResourceId, objects);
    }

    public HtmlArrayAdapter(Context context, int resource, int textViewResourceId)
    {
        super(context, resource, textViewResourceId);
    }

    public HtmlArrayAdapter(Context context, int textViewResourceId,
            List<TYPE> objects)
    {
        super(context, textViewResourceId, objects);
    }

    public HtmlArrayAdapter(Context context, int textViewResourceId, TYPE[] objects)
    {
        super(context, textViewResourceId, objects);
    }

    public HtmlArrayAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
    }

}
