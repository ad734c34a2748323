/*
 * Binds SimpleAdapter row values to views by matching both the view class and the runtime type of
 * the data. A first pass sets text, check state, colors, background drawables, images or ratings,
 * depending on the view. A second pass runs for every view and lets Boolean, ColorfulViewInfo and
 * Byte values change visibility or background color. The nested holder classes carry the values
 * that the typed branches unpack.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

public class CustomViewBinder implements SimpleAdapter.ViewBinder
{
	/**
	 * These are sentinel bytes. A Byte bound to any view is compared with these three, and a match
	 * switches its visibility; any other byte value leaves visibility unchanged.
	 */
	public static final byte VISIBLE    = -99;
	public static final byte INVISIBLE  = -19;
	public static final byte GONE       = -89;
	
	/**
	 * Read only by the DrawableBackgroundTextViewInfo branch, which uses it to turn a resource id
	 * into a drawable.
	 */
	private Context context;
	
	public CustomViewBinder()
	{
	}
	
	public CustomViewBinder(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Always returns true, so SimpleAdapter never falls back to its own binding for any view this
	 * adapter maps.
	 */
	public boolean setViewValue(View view, Object data, String textRepresentation)
	{
		if (view instanceof TextView)
		{
			// Tested before the other TextView cases because CheckedTextView is a TextView
			// subclass; a ColorfulTextViewInfo bound to one falls through to its toString text.
			if (view instanceof CheckedTextView)
			{
				if (data instanceof SpannableStringBuilder)
				{
					((CheckedTextView)view).setText((SpannableStringBuilder)data);
				}
				else if (data instanceof CheckableTextInfo)
				{
					((CheckedTextView)view).setText(((CheckableTextInfo)data).text);
					((CheckedTextView)view).setChecked(((CheckableTextInfo)data).checked);
				}
				else
				{
					((TextView)view).setText(data.toString());
				}
			}
			else if (data instanceof ColorfulTextViewInfo)
			{
				TextView tv = (TextView)view;
				ColorfulTextViewInfo c = (ColorfulTextViewInfo)data;
				tv.setText(c.text);
				tv.setBackgroundColor(c.backgroud_color);
				tv.setTextColor(c.text_color);
			}
			else if (data instanceof DrawableBackgroundTextViewInfo)
			{
				TextView tv = (TextView)view;
				DrawableBackgroundTextViewInfo d = (DrawableBackgroundTextViewInfo)data;
				tv.setBackgroundDrawable(context.getResources().getDrawable(d.background));
				tv.setText(d.text);
			}
			else
			{
				((TextView)view).setText(data.toString());
			}
		}
		else if (view instanceof ImageView)
		{
			// An Integer is taken as a drawable resource id; data of any other type leaves the
			// image untouched.
			if (data instanceof Integer)
				((ImageView)view).setImageResource((Integer)data);
			else if (data instanceof Bitmap)
				((ImageView)view).setImageBitmap((Bitmap)data);
			else if (data instanceof Uri)
				((ImageView)view).setImageURI((Uri)data);
		}
		//add support for RatingBar
		else if(view instanceof RatingBar) 
		{
			((RatingBar)view).setRating((Float)data);
		}
		
		// Runs after the view-specific pass, so a Boolean on a TextView both sets the text to true
		// or false and toggles visibility; false gives INVISIBLE, never GONE.
		if (data instanceof Boolean)
		{
			boolean b = (Boolean)data;
			if (b)
				view.setVisibility(View.VISIBLE);
			else
				view.setVisibility(View.INVISIBLE);
		}
		else if (data instanceof ColorfulViewInfo)
		{
			view.setBackgroundColor(((ColorfulViewInfo)data).backgound_color);
		}
		else if (data instanceof Byte)
		{
			byte b = (Byte)data;
			if (b == VISIBLE)
				view.setVisibility(View.VISIBLE);
			else if (b == INVISIBLE)
				view.setVisibility(View.INVISIBLE);
			else if (b == GONE)
				view.setVisibility(View.GONE);
		}
		
		return true;
	}
	
	public static class ColorfulViewInfo
	{
		public int backgound_color;
		
		public ColorfulViewInfo(int color)
		{
			backgound_color = color;
		}
	}
	
	public static class CheckableTextInfo
	{
		public CharSequence text;
		public boolean checked;
		
		public CheckableTextInfo(CharSequence text, boolean checked)
		{
			this.text = text;
			this.checked = checked;
		}
	}
	
	public static class ColorfulTextViewInfo
	{
		public String text;
		public int backgroud_color;
		public int text_color;
	}
	
	public static class DrawableBackgroundTextViewInfo
	{
		public int background;
		public String text;
		
		public DrawableBackgroundTextViewInfo(int background, String text)
		{
			this.background = background;
			this.text = text;
		}
	}
}
