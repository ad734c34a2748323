/*
 * Shows the headline of one weather entry: its icon, current temperature, high and low, condition
 * text and day label.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;

public class WeatherMainView extends RelativeLayout {
	private ImageView imgView;
	private TextView currentDegreeView;
	private TextView highDegreeView;
	private TextView lowDegreeView;
	private TextView conditionView;
	private TextView weekendView;

	/**
	 * The XML constructors do not inflate weather_mainview, so the child view fields stay null and
	 * nothing is filled.
	 */
	public WeatherMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WeatherMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When flag is true, the day label is hidden, and the current temperature is also hidden when
	 * cuttentDegree equals the -999.0 missing value. When flag is false, the label is shown.
	 */
	public WeatherMainView(Context context, String time, float cuttentDegree,
			float highDegree, float lowDegree, Bitmap bitmap, String condition, boolean flag) {
		super(context);
		
		LayoutInflater view = LayoutInflater.from(context);
		this.addView(view.inflate(R.layout.weather_mainview, null));
		imgView = (ImageView) findViewById(R.id.weather_view);
		imgView.setImageBitmap(bitmap);
		String strCurDegree = Utilities.formatTemperatureWithDegree(cuttentDegree, context, "--");
		// This trailing space, together with the leading spaces added in setText, separates the
		// high and low readings.
		String strHighDegree = Utilities.formatTemperatureWithUnit(highDegree, context, "--")+ " ";
		String strLowDegree = Utilities.formatTemperatureWithUnit(lowDegree, context, "--");
		currentDegreeView = (TextView) findViewById(R.id.current_degree);
		currentDegreeView.setText(strCurDegree);
		// The size is 36 scaled pixels, the default unit of setTextSize(float).
		currentDegreeView.setTextSize(36f);
		highDegreeView = (TextView) findViewById(R.id.high_degree_txt);
		highDegreeView.setText(" " + strHighDegree);
		lowDegreeView = (TextView) findViewById(R.id.low_degree_txt);
		lowDegreeView.setText(" " + strLowDegree);
		conditionView = (TextView) findViewById(R.id.condition_text);
		conditionView.setText(condition);
		weekendView = (TextView) findViewById(R.id.weekend_text);
		weekendView.setText(time);
		if(flag){
			weekendView.setVisibility(View.GONE);
			if(cuttentDegree == -999.0f){
				currentDegreeView.setVisibility(View.GONE);
			}
		}else{
			weekendView.setVisibility(View.VISIBLE);
		}
		
	}

}
