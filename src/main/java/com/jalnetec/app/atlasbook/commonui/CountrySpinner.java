/*
 * Spinner listing countries in the order CountryUtil.getSorttedCountryList returns them, with
 * names for display and codes kept by position. It preselects the entry whose code matches the
 * given code, or the stored preference code when none is given. Each selection goes to the
 * listener as the code for that position along with the position. The adapter draws the closed
 * spinner as a gray country label followed by the name in bold.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.CountryUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * CountrySpinner list the countries.
 *
 */
public class CountrySpinner extends Spinner {

    /**
     * Both are static, so each new CountrySpinner replaces the position-to-code map and default
     * index that every instance uses.
     */
    private static HashMap<Integer, String> mDataSet;
    private OnCountrySelectedListener mListener;
    private String[] COUNTRIES;
    private static int defaultIndex;

    public CountrySpinner(Context context, String defalutCode) {
        super(context);

        Vector<String> vecValues = new Vector<String>();
        Vector<String> vecKeys = new Vector<String>();

        CountryUtil.getSorttedCountryList(context, vecValues, vecKeys);

        // A null argument falls back to the preference code; the result must not be null, because
        // equals is called on it below.
        String defaultContryCode = defalutCode != null ? defalutCode
                : PreferenceEngine.getInstance(context).getPreferenceCountryCode();

        COUNTRIES = new String[vecValues.size()];
        vecValues.toArray(COUNTRIES);

        mDataSet = new HashMap<Integer, String>();
        Iterator<String> iter = vecKeys.iterator();
        int index = 0;
        defaultIndex = 0;
        String code;
        // Example: with codes [a, b, c] and default b, defaultIndex becomes 1; with no match it
        // stays 0, the first entry.
        while (iter.hasNext()) {
            code = iter.next();
            if(defaultContryCode.equals(code)){
                // If no code matches, defaultIndex stays at the first entry.
                defaultIndex = index;
            }
            // Keys are list positions, so the listener gets the code by the same index the adapter
            // uses for names.
            mDataSet.put(index, code);
            index++;
        }

        setPrompt(context.getString(R.string.IDS_COUNTRY));
        CountryAdapter adapter = new CountryAdapter(context, android.R.layout.simple_spinner_item, COUNTRIES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(defaultIndex);

        setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made before a listener is set are not reported.
                if (mListener != null) {
                    mListener.onSelected(mDataSet.get(position), position);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Intentionally empty
            }
        });
    }

    /**
     * Replaces any earlier listener; null stops reports.
     */
    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        mListener = listener;
    }

    public interface OnCountrySelectedListener {
        void onSelected(String code, int index);
    }

    private class CountryAdapter extends ArrayAdapter<String> {

        public CountryAdapter(Context context,int textViewResourceId, String[] items) {
            super(context,textViewResourceId, items);
        }

        /**
         * Overrides only the closed view; the dropdown rows use the layout given to
         * setDropDownViewResource. The view is inflated from the app's simple_spinner_item, whose
         * root must be a TextView or IllegalStateException is thrown.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater)getContext().
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view;
            TextView textView;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.simple_spinner_item, parent, false);
            } else {
                view = convertView;
            }

            try {
                    textView = (TextView) view;
            } catch (ClassCastException e) {
                Log.e("CountryAdapter", "You must supply a resource ID for a TextView");
                throw new IllegalStateException(
                            "CountryAdapter requires the resource ID to be a TextView", e);
            }

            // Example: item "France" is drawn as a gray "Country: " label followed by a bold
            // "France".
            String t = "<font color=\"gray\">" + getContext().getString(R.string.IDS_COUNTRY) + ": </font>" + "<b>" + getItem(position).toString()  + "</b>";
            Log.i("CountryAdapter", "text html" + t);

            textView.setText(Html.fromHtml(t));
            return view;
        }
    }
}
