package com.jalnetec.app.atlasbook.preference;

import android.content.Context;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.Category;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One slot of the content carousel setting: a spinner over the carousel's pages
 * (R.array.carousel_default_code), starting at the page whose code is given. CarouselSetting
 * builds it by name through SpinnerGroupFactory, which needs the (Context, String) constructor.
 */
public class CarouselSpinner extends CategorySpinner {

	public CarouselSpinner(Context context, String defaultCode) {
		super(context, R.string.IDS_CONTENT_CAROUSEL, defaultCode);
	}

	/**
	 * The weather, movie, gas and tips pages are named by their strings; any other code is an event
	 * type, named by the categories fileset.
	 */
	protected Collection<Category> constructCategoryCollecion() {
		List<Category> list = new ArrayList<Category>();
		for (String code : getResources().getStringArray(R.array.carousel_default_code)) {
			Category page = new Category();
			page.setCode(code);
			if (code.equals("CAROUSEL_VALUE_WEATHER")) {
				page.setName(getContext().getString(R.string.IDS_WEATHER));
			} else if (code.equals("CAROUSEL_VALUE_MOVIE")) {
				page.setName(getContext().getString(R.string.IDS_MOVIES));
			} else if (code.equals("CAROUSEL_VALUE_FUEL")) {
				page.setName(getContext().getString(R.string.IDS_GAS_PRICES));
			} else if (code.equals("CAROUSEL_VALUE_TIPS")) {
				page.setName(getContext().getString(R.string.IDS_PRODUCT_TIPS));
			} else {
				page.setName(UiEngine.getInstance(getContext()).getResourceEngine()
						.getEventCategoryByCode(code).getName());
			}
			list.add(page);
		}
		return list;
	}
}
