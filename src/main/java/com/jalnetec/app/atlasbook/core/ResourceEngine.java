/*
 * Serves categories, locations, navigation configs and other content lookups, mostly by delegating
 * to the content, config and GPS engines of UiEngine and caching what they return. Category data
 * loads lazily: initCategoryData fetches the categories reader, and fillCategoryTable builds a
 * merged root from the custom category readers and the built-in subcategories. It indexes that
 * root's direct children by position and clears mCache, which memoizes lookups by code.
 * clearLocalRelatedData and resetCategory drop category state, so accessors that test an empty
 * table or a null field load it again. Locations come from the GPS engine, then the saved
 * preference, then the fileset's out-of-box fix, each carrying a "location_level" zoom extra.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;

import com.jalnetec.ab.fileset.FilesetHandler;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.feature.AppFeature;
import com.jalnetec.app.atlasbook.fileset.CategoriesReader;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.atlasbook.fileset.MapConfigReader;
import com.jalnetec.app.atlasbook.fileset.VoiceConfigReader;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.IConfigData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ResourceEngine {

	private Context mContext;
	private CategoriesReader categories;
	/**
	 * Maps positions 0..n-1 to the direct children of categoryWithCustom. An empty table is the
	 * "not loaded" signal most category accessors test.
	 */
	private Hashtable<Integer, Category> m1stLevelCates = new Hashtable<Integer, Category>();
	/**
	 * Filled on the first getMapScales call and then reused.
	 */
	private float[] scales;

	/**
	 * Filled on the first getFeatureList call and then reused.
	 */
	private Hashtable<String, AppFeature> mFeatureList;

	/**
	 * Directions fileset name that navConfigsElement was loaded for; it is set to null after a
	 * failed load so the next call reloads.
	 */
	private String directionFileSetName;
	private IConfigData[] navConfigsElement;// 3 types direction,image, audio

	ResourceEngine(Context context) {
		mContext = context;
	}

	/**
	 * If the content engine returns a null reader, fillCategoryTable does nothing and the tables
	 * stay empty.
	 */
	void initCategoryData() {
		categories = UiEngine.getInstance(mContext).getContentEngine()
				.getCategories();
		fillCategoryTable();
	}

	/**
	 * Merged root built by appendRootCategory; getCategoryByCode searches from here.
	 */
	private Category categoryWithCustom;

	/**
	 * The code cache is cleared together with the index so no entry from an older tree survives a
	 * rebuild.
	 */
	private synchronized void fillCategoryTable() {
		if (categories != null) {
			m1stLevelCates.clear();
			mCache.clear();
			categoryWithCustom = appendRootCategory(categories.getRootCategory());
			int iCount = categoryWithCustom.getSubcategoryCount();
			for (int i = 0; i < iCount; i++) {
				Category category = categoryWithCustom.getSubcategory(i);
				// The last direct child is kept as allCategory, which getCategoryByCode uses as
				// its "loaded" marker.
				if (i == iCount - 1) {
					allCategory = category;
				}
				m1stLevelCates.put(i, category);
			}
		}
	}

	/**
	 * With no custom readers, returns the given root unchanged. Otherwise it returns a new root
	 * with the same caption, name and code. Its children start with the built-in leaves that have
	 * an empty code, then the custom readers' roots in reverse list order, then the other built-in
	 * subcategories. Example: custom [A, B] and built-in [X(""), Y, Z("")] give [Z, X, B, A, Y].
	 */
	private Category appendRootCategory(Category rootCategory) {
		List<CategoriesReader> customCategoriesList = UiEngine.getInstance(
				mContext).getContentEngine().getCustomCategoriesList();
		List<Category> allCategorysList = new ArrayList<Category>();
		// Iterating backwards appends the custom roots in reverse list order.
		for (int i = customCategoriesList.size() - 1; i >= 0; i--) {
			CategoriesReader categoriesReader = customCategoriesList.get(i);
			allCategorysList.add(categoriesReader.getRootCategory());
		}
		if (allCategorysList.size() != 0) {
			for (int i = 0; i < rootCategory.getSubcategoryCount(); i++) {
				if (rootCategory.getSubcategory(i).getCode().equalsIgnoreCase("")
						&& rootCategory.getSubcategory(i).getSubcategoryCount() == 0) {
					// Inserting at index 0 puts each empty-code leaf ahead of everything added so
					// far, so these leaves end up in reverse of their original order.
					allCategorysList.add(0, rootCategory.getSubcategory(i));
				} else {
					allCategorysList.add(rootCategory.getSubcategory(i));
				}
			}
			String caption = rootCategory.getCaption();
			String name = rootCategory.getName();
			String code = rootCategory.getCode();

			// A fresh root is built instead of adding children to the reader's root object.
			rootCategory = new Category();
			rootCategory.setCaption(caption);
			rootCategory.setName(name);
			rootCategory.setCode(code);
			for (Category cate : allCategorysList) {
				rootCategory.addCategory(cate);
			}
		}
		return rootCategory;
	}

	/**
	 * Depth-first search for a category by code; code must be non-null. An exact match is returned
	 * at once. Otherwise the result is the last non-null child result, or else this node if its
	 * non-empty code is a prefix of code, or else null. Example for "1234" under root "" with
	 * children "1" (child "12") and "2": the result is "12".
	 */
	private Category searchCateByCode(Category sourceCategory, String code) {

		if (categories == null)
			return null;

		if (sourceCategory.getCode().equals(code))
			// return category
			return sourceCategory;

		Category currentMatchCategory = null;

		String sourceCode = sourceCategory.getCode();
		// An empty code never counts as a prefix, so a root with code "" never becomes a match
		// just by prefix.
		if (!sourceCategory.getCode().equals("") && code.startsWith(sourceCode)) {
			currentMatchCategory = sourceCategory;
		}

		int iCount = sourceCategory.getSubcategoryCount();
		Category queryRet = null;
		Category tmpCategory = null;

		for (int i = 0; i < iCount; i++) {
			tmpCategory = searchCateByCode(sourceCategory.getSubcategory(i),
					code);
			if (tmpCategory != null) {
				queryRet = tmpCategory;
				// An exact hit stops scanning the siblings; a non-exact hit from a later sibling
				// replaces an earlier one.
				if ((queryRet).getCode().equals(code))
					break;
			}
		}

		return (queryRet != null) ? queryRet : currentMatchCategory;
	}

	public Category get1stLvCategoryByIndex(int index) {
		if (m1stLevelCates.size() == 0) {
			initCategoryData();
		}
		// Hashtable.get gives null for an index outside 0..n-1.
		return m1stLevelCates.get(index);
	}

	private Object cateObj = new Object();

	public Hashtable<Integer, Category> get1stLvCategoryTable() {
		synchronized (cateObj) {
			if (m1stLevelCates.size() == 0) {
				initCategoryData();
			}
			// Returns the live table that rebuilds clear and refill, not a copy.
			return m1stLevelCates;
		}
	}

	private Category allCategory;
	/**
	 * Index 0 is the first child of the merged root, which is not the allCategory field (that one
	 * is the last child).
	 */
	private static final int CATE_ALL = 0;

	public Category getCategoryAll() {
		return get1stLvCategoryByIndex(CATE_ALL);
	}

	public CategoriesReader getCategories() {
		if (m1stLevelCates.size() == 0) {
			initCategoryData();
		}
		return categories;
	}

	public final String getStringBy() {
		return null;
	}

	/**
	 * A GPS fix gets the zoom for the "addr" level in its extras. Without a fix this falls back to
	 * the saved preference, and it returns null if that is also absent.
	 */
	public final Location getLatestLocation() {
		Location postion = null;
		postion = UiEngine.getInstance(mContext).getGPSEngine()
				.getLatestLocation();

		if (postion != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(
					"location_level",
					UiEngine.getInstance().getConfigEngine()
							.getZoomByLevel("addr"));
			postion.setExtras(bundle);
		} else {
			// when no gps fix is available, fall back to the last saved position.
			postion = getLastLocationFromPreference();
			if (postion != null) {
				Nimlog.i(ResourceEngine.this,
						"read gpx from fileset, latitude:" + postion.getLatitude()
								+ ", longitude:" + postion.getLongitude());
			}
		}

		return postion;
	}

	/**
	 * Index 0 of the out-of-box fix is the latitude and index 1 the longitude; the level is fixed
	 * at 3.
	 */
	public final Location getFilesetDefaultLocation() {
		Location postion = new Location("tmp");
		float[] location = UiEngine.getInstance().getContentEngine()
				.getOutOfBoxGPSFix();
		postion.setLatitude(location[0]);
		postion.setLongitude(location[1]);
		Bundle bundle = new Bundle();
		bundle.putInt("location_level", 3);
		postion.setExtras(bundle);

		return postion;
	}

	/**
	 * position[0] is the latitude string and position[1] the longitude string. A null or empty
	 * value returns null, and a non-numeric value makes Double.valueOf throw
	 * NumberFormatException. Example: ["-999", "10"] yields the out-of-box fix with level 3.
	 */
	Location getLastLocationFromPreference() {
		String[] position = PreferenceEngine.getInstance(
				UiEngine.getInstance(mContext).getAppContenxt())
				.getPostionInformation();
		if (position[0] == null || position[0].equals("")) {
			return null;
		} else if (position[1] == null || position[1].equals("")) {
			return null;
		} else {
			Location postion = new Location("tmp");
			postion.setLongitude(Double.valueOf(position[1]));
			postion.setLatitude(Double.valueOf(position[0]));

			String levelAddr = "addr";
			// -999 marks an unset position; use the fileset's default fix instead
			if (postion.getLatitude() == -999 || postion.getLongitude() == -999) {
				float[] positionPre = UiEngine.getInstance()
						.getContentEngine().getOutOfBoxGPSFix();
				postion.setLatitude(positionPre[0]);
				postion.setLongitude(positionPre[1]);
				Bundle bundle = new Bundle();
				bundle.putInt("location_level", 3);
				postion.setExtras(bundle);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt(
						"location_level",
						UiEngine.getInstance().getConfigEngine()
								.getZoomByLevel(levelAddr));
				postion.setExtras(bundle);
			}
			return postion;
		}
	}

	/**
	 * Keyed by code and shared by getCategoryByCode and getEventCategoryByCode, so a code cached
	 * by either one is returned by the other. Misses are never stored.
	 */
	private Hashtable<String, Category> mCache = new Hashtable<String, Category>();

	/**
	 * An empty code returns the reader's default category. An unknown code is searched again on
	 * every call because null results are not cached.
	 */
	public final Category getCategoryByCode(String code) {
		if (allCategory == null) {
			initCategoryData();
		}
		Nimlog.i(this, "getCategoryByCode: " + code);

		if (code == null)
			return null;

		if (code.equals("")) {
			return categories.getDefaultCategory();
		}

		Category category = mCache.get(code);
		if (category == null) {
			// If categories is still null after the rebuild, searchCateByCode returns null before
			// it touches the null root.
			if (categoryWithCustom == null) {
				fillCategoryTable();
			}
			category = searchCateByCode(categoryWithCustom, code);
			if (category != null) {
				mCache.put(code, category);
			}
		}
		return category;
	}

	public Bitmap getAllCategoryImage() {
		if (m1stLevelCates.size() == 0) {
			initCategoryData();
		}
		// The icon comes from the first-level category at index 0.
		Category cateAll = m1stLevelCates.get(0);
		return cateAll.getIcon();
	}

	public Category getEventCategories() {
		if (categories == null) {
			initCategoryData();
		}
		return categories.getEventTypeCategory();
	}

	/**
	 * Returns the direct children of the event root except the one whose code is "All", keeping
	 * their order. When the flag is set, each kept category's code is first replaced by the code
	 * of its "all" subcategory.
	 */
	public Category[] get1stLvEventCategories(boolean fillInCodeBySubAll) {
		Category eventRoot = getEventCategories();
		int amount = eventRoot.getSubcategoryCount();
		List firstLvCategories = new ArrayList();
		for (int i = 0; i < amount; i++) {
			Category cate = eventRoot.getSubcategory(i);
			if (!"All".equals(cate.getCode())) {
				if (fillInCodeBySubAll) {
					// This changes the category objects in the event tree itself, so the new code
					// stays for later callers.
					fillCateCodeWithSubCateAll(cate);
				}
				firstLvCategories.add(cate);
			}
		}
		return (Category[]) firstLvCategories.toArray(new Category[] {});
	}

	/**
	 * Uses the first subcategory whose trimmed caption equals the localized IDS_ALL string,
	 * ignoring case, and copies that subcategory's trimmed code to cate. If none matches, cate is
	 * unchanged.
	 */
	public Category fillCateCodeWithSubCateAll(Category cate) {
		int amount = cate.getSubcategoryCount();
		for (int i = 0; i < amount; i++) {
			Category sub = cate.getSubcategory(i);
			if (mContext.getString(R.string.IDS_ALL).equalsIgnoreCase(
					sub.getCaption().trim())) {
				cate.setCode(sub.getCode().trim());
				break;
			}
		}
		return cate;
	}

	/**
	 * Asks each direct child of the event root in turn and caches the first non-null result. A
	 * null or empty code returns null.
	 */
	public Category getEventCategoryByCode(String code) {
		if (categories == null) {
			initCategoryData();
		}
		Nimlog.i(this, "getEventCategoryByCode: " + code);

		if (code == null || code.equals(""))
			return null;

		Category category = mCache.get(code);
		if (category == null) {
			for (int i = 0; i < categories.getEventTypeCategory()
					.getSubcategoryCount(); i++) {
				Category sub = categories.getEventTypeCategory().getSubcategory(
						i);
				category = sub.getCategoryByCode(code);
				if (category != null) {
					mCache.put(code, category);
					break;
				}
			}
		}
		return category;
	}

	public byte[] getRouteImage(String imgId) throws NimAppException {
		return UiEngine.getInstance(mContext).getContentEngine()
				.getRouteImage(imgId);
	}

	public byte[] getAudioData(String audioName) throws NimAppException {
		return UiEngine.getInstance(mContext).getContentEngine()
				.getAudioData(audioName);
	}

	public VoiceConfigReader.VoiceConfig getVoiceConfig() {
		// The voice config is chosen by the config engine's current locale.
		String curLocaLanguage = UiEngine.getInstance().getConfigEngine()
				.getLocale();
		return UiEngine.getInstance(mContext).getContentEngine()
				.getVoiceConfig(curLocaLanguage);

	}

	public String[] getProductTips() {
		List tips = UiEngine.getInstance(mContext).getContentEngine()
				.getProductTips();
		String[] value = new String[tips.size()];
		return (String[]) tips.toArray(value);
	}

	/**
	 * Each entry is the mpp value of one map scale, in the order the content engine lists them.
	 */
	public float[] getMapScales() {
		if (scales == null) {
			List<MapConfigReader.MapScale> list = UiEngine.getInstance().getContentEngine()
					.getMapScale();
			scales = new float[list.size()];
			for (int i = 0; i < list.size(); i++) {
				scales[i] = list.get(i).mpp;
			}
		}
		return scales;
	}

	public String[] getSupportLanguage() {
		List langs = UiEngine.getInstance().getContentEngine()
				.getSupportLanguages();
		return (String[]) langs.toArray(new String[langs.size()]);
	}

	/**
	 * Clears the category index, allCategory and the reader, but leaves mCache and
	 * categoryWithCustom as they are until fillCategoryTable runs again.
	 */
	public void clearLocalRelatedData() {
		UiEngine.getInstance().getContentEngine().clearLocalRelatedData();
		UiEngine.getInstance().getConfigEngine().clearLocalRelatedData();
		m1stLevelCates.clear();
		allCategory = null;
		categories = null;

	}

	public HashMap<String, String> getLanguageMapping() {
		return UiEngine.getInstance()
				.getContentEngine().getLanguageMapping();
	}

	/**
	 * Drops the custom categories and rebuilds the category table.
	 */
	public void resetCategory() {
		UiEngine.getInstance().getContentEngine().customCategoriesList = null;
		m1stLevelCates.clear();
		mCache.clear();
		fillCategoryTable();
	}

	/**
	 * Guards loading and replacing of navConfigsElement.
	 */
	Object lock = new Object();

	/**
	 * Entries 0, 1 and 2 hold the directions, images and voices configs. They are reloaded when
	 * fileset name 2 changes or the last load failed.
	 */
	public IConfigData[] getNavConfigElement() {
		synchronized (lock) {
			String newDirectionFileSetName = UiEngine.getInstance()
					.getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_DIRECTIONS_KEY);
			if (navConfigsElement == null
					|| !newDirectionFileSetName.equals(directionFileSetName)) {
				// The name is stored before loading. If loading throws NBException, the name is
				// cleared so the next call loads again.
				this.directionFileSetName = newDirectionFileSetName;
				try {
					FilesetHandler fileSetHandler = UiEngine.getInstance().getFilesetController()
							.getFilesetHandler();
					ContentEngine ctnEngine = UiEngine.getInstance().getContentEngine();
					// The array is replaced before the three loads. If one of them throws, the
					// returned array keeps null in that slot and in any slot after it.
					navConfigsElement = new IConfigData[3];
					navConfigsElement[0] = ctnEngine
							.getDirectionsConfig(fileSetHandler);
					navConfigsElement[1] = ctnEngine
							.getImagesConfig(fileSetHandler);
					navConfigsElement[2] = ctnEngine
							.getVoicesConfig(fileSetHandler);
				} catch (NBException e) {
					this.directionFileSetName = null;
					e.printStackTrace();
				}
			}
			return navConfigsElement;
		}
	}

	public Hashtable<String, AppFeature> getFeatureList() {
		if (mFeatureList == null)
			mFeatureList = UiEngine.getInstance().getContentEngine()
					.getFeatureList();
		return mFeatureList;

	}

	public String getBundleTitlebyName(String bundleName, String deftitle) {
		String title = UiEngine.getInstance().getContentEngine()
				.getBundleTitlebyName(bundleName);
		// A null or empty title yields deftitle.
		return (title != null && title.length() != 0) ? title : deftitle;
	}

	public String getSearchScheme() {
		if (categories == null) {
			initCategoryData();
		}
		return categories.getScheme();
	}

	/**
	 * Looks up scheme through the cached one-argument lookup, then searches under that category
	 * for code. The second search is not cached. Example: scheme "S" and code "S12" return the
	 * deepest "S…" prefix match under S.
	 */
	public Category getCategoryByCode(final String scheme, final String code) {
		Category sourceCategory = getCategoryByCode(scheme);
		if (sourceCategory == null)
			return null;
		sourceCategory = searchCateByCode(sourceCategory, code);
		return sourceCategory;
	}

	/**
	 * Each constant below takes the next counter value during class initialization:
	 * INDEX_ALL_CATEGORIES is 0 and INDEX_MORE is 10, which leaves INDEX at 11.
	 */
	public static int INDEX = 0;
	public static final int INDEX_ALL_CATEGORIES = INDEX++;
	public static final int INDEX_EAT_DRINK = INDEX++;
	public static final int INDEX_GAS = INDEX++;
	public static final int INDEX_ATM = INDEX++;
	public static final int INDEX_MOVIE = INDEX++;

	public static final int INDEX_HOTEL = INDEX++;
	public static final int INDEX_EMERGENCY = INDEX++;
	public static final int INDEX_TRAVLE = INDEX++;
	public static final int INDEX_PARKING = INDEX++;

	public static final int INDEX_VERIZON = INDEX++;
	public static final int INDEX_MORE = INDEX++;
	public static String CODE_ATMS;
	public static String CODE_GAS;
	public static String CODE_WEATHER;
	public static String CODE_EVENTS;
	public static String CODE_EATDRINK;
	public static String CODE_MOVIES;

}
