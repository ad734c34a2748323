/*
 * Runs a request handed in as an array of name=value fields, such as an address to navigate to,
 * map or search around, or to save, share or post. handleAppCommands resets the per-request
 * fields, parses them into two Location/Place slots, command flags and route options, then starts
 * the startup screen or main view, or, for silent recent/favorite saves, goes straight to
 * handleCommand. handleCommand forward-geocodes any non-GPS slot that lacks coordinates, where the
 * code treats -999.0 in both coordinates as "no coordinates", and asks for a country code when
 * none is known. processCommands reverse-geocodes each set slot once and then carries out the
 * command. The geocoding steps finish in asynchronous UiEngine callbacks that write back into the
 * shared fields and re-enter processCommands, so placeIndex, the revgeocode flags and the
 * listeners must be set before each request is sent.
 */
package com.jalnetec.app.atlasbook.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.StartupScreen;
import com.jalnetec.app.atlasbook.commonui.CountrySelectActivity;
import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.commonui.GeocodeChooseActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardListView;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.mainmenu.SyncActivity;
import com.jalnetec.app.atlasbook.map.TileMapFeatureActivity;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.search.FindBusinessView;
import com.jalnetec.app.atlasbook.share.FacebookActivateActivity;
import com.jalnetec.app.atlasbook.share.FacebookUpdateActivity;
import com.jalnetec.app.atlasbook.share.PlaceMsgNewActivity;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.RouteOptions;
import com.jalnetec.nb.search.SearchInformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

public class AppInvokeController {
	private Context context;

	/**
	 * Added by getDeviceTimeInMs to every converted timestamp; see that method for a worked value.
	 */
	public static final long EPOCH_OFFSET = 315964800000L;

	// revgeocodeFlag
	private boolean isLocation1Revgeocode;
	/**
	 * Together with the flag above, marks that the slot's location already came back from a
	 * geocode or reverse-geocode reply. processCommands reverse-geocodes a set, non-GPS slot only
	 * while its flag is false, so each slot goes to the server at most once per request.
	 */
	private boolean isLocation2Revgeocode;

	/**
	 * location1 is the main target: the navigation destination and the place used for map, search,
	 * share and saving. location2 is the navigation start. parseUrl sets location1 to null when
	 * any lat/lon field fails to parse, and both slots are replaced by geocode or reverse-geocode
	 * replies.
	 */
	private Location location1;
	private Location location2;

	// index
	private int placeIndex;

	private boolean exitAfterEvent = true;
	/**
	 * Used only when both slots need forward geocoding: true makes the first geocode completion
	 * start geocoding location2, and false makes the second completion run processCommands.
	 */
	private boolean isGeocodeFinish;

	/**
	 * The raw commands value. processCommands compares it case-insensitively with R, F, L, M, N,
	 * PM and FB, so a value matching none of them does nothing.
	 */
	private String command;

	/**
	 * Set when the commands value contains a lowercase letter (f here, r for addRecent below). The
	 * place is then saved without opening a view. HandleRecentAndFavorite clears both flags for
	 * immediate requests.
	 */
	private boolean addFavorite;

	private boolean addRecent;
	private boolean changeImmediateFlag;
	/**
	 * Set when a lat, lon, lat2 or lon2 value is not a number. handleCommand then shows an error
	 * instead of running anything.
	 */
	private boolean isRequestIllegal;
	/**
	 * Set by startSync and cleared by handleCommand when it opens the sync screen. While it is
	 * true, runStartupScreenActivity and enableMainview add the sync extra to their intents.
	 */
	private boolean wantSync = false;
	/* when set, no dialogs are shown */
	private boolean isHide;

	/**
	 * From immediate=T. It chooses start_nav/plan_trip over just filling the navigation form, runs
	 * local search and Facebook posting directly, and cancels the silent recent/favorite flags.
	 */
	private boolean immediate;

	/**
	 * Route options loaded from preferences for each request. The nav* fields override them, and
	 * the N command saves them as temporary options before navigation starts.
	 */
	private RouteOptions settings;
	/**
	 * Set only when both slots need geocoding, to chain the two geocodes. It is cleared by
	 * cancelApp2AppRequest or when a geocode result comes back as (0,0). initializeVariables does
	 * not reset it.
	 */
	private IGeocodeLocation geocodeListener;
	/**
	 * Registered when a geocode returns several matches. The chosen index is passed to it, through
	 * getGeocodeChooseListener, to complete the pending geocode.
	 */
	private IGeocodeChoose geocodeChooseListener;
	/**
	 * place1 and place2 carry the name, phone number and location of each slot. place1 is what
	 * gets saved, shared, mapped or used as the destination. place2 is the navigation start.
	 */
	private Place place1;
	private Place place2;
	private GPSPositionData position1;
	private GPSPositionData position2;
	private Category category1;
	private Category category2;
	private String[] fields;
	/**
	 * Each becomes true once any address, coordinate or freeform field for that slot is parsed, or
	 * mygpsloc=Y is given. handleCommand and isCommandsParse do nothing for a request whose
	 * location1 is not set.
	 */
	private boolean location1Set;
	private boolean location2Set;
	/**
	 * Category code and free text for local search. Both are reset to null per request and passed
	 * through unchanged to FindBusinessView or the SearchCondition.
	 */
	private String searchCatCode;
	private String searchWhat;
	/**
	 * Text passed to the share and Facebook screens or posted directly. It is reset to the empty
	 * string per request.
	 */
	private String message;

	/**
	 * Holds the context used for every intent, string lookup and preference access. When it is not
	 * an Activity, most launches add FLAG_ACTIVITY_NEW_TASK.
	 */
	AppInvokeController(Context ctx) {
		context = ctx;
	}

	/**
	 * the main method which call others
	 * 
	 * @param commandFields the request fields in name=value form
	 */
	public final void handleAppCommands(String[] commandFields) {
		// The order matters. Fields must be stored before parseUrl reads them, and
		// initializeVariables must run first so that values from an earlier request do not leak
		// into this one.
		fields = commandFields;
		initializeVariables();
		parseUrl();
		// When the app is not running, silent saves run only if the fileset is valid, and every
		// other request starts the startup screen. On this path, handleCommand is not called here
		// for those requests.
		if (!UiUtilities.isAppRunning(context)) {
			checkFilesetStatus();
		} else {
			returnMainView();
		}
	}

	/**
	 * Only a slot that was actually set counts, so a default Location that happens to have the GPS
	 * type is ignored. location1 is checked before location2.
	 */
	public boolean needGPS() {
		if (location1Set && location1.getType() == Location.MY_GPS) {
			return true;
		}else if (location2Set && location2.getType() == Location.MY_GPS) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the flag first so that runStartupScreenActivity adds the sync extra. handleCommand
	 * later consumes the flag and opens SyncActivity.
	 */
	public void startSync() {
		wantSync = true;
		runStartupScreenActivity();
	}

	/**
	 * The app is already running. Silent saves are done at once with dialogs suppressed. Anything
	 * else brings MainViewActivity to the top with the startup extra and runs nothing here.
	 */
	private void returnMainView() {
		if (addFavorite || addRecent) {
			isHide = true;
			handleCommand();
		} else {
			Intent i = new Intent(context, MainViewActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("app2app_start_startupscreen", true);
			context.getApplicationContext().startActivity(i);
		}
	}

	/**
	 * Decides, in priority order, whether to report an error, open sync, or first geocode the
	 * slots that lack coordinates. processCommands runs either directly or from the geocode
	 * callbacks. If location1 was never set, no branch matches and nothing is started.
	 */
	public void handleCommand() {
		if (isRequestIllegal) {
			enableMainview();
			popUpErrorDialog();
		} else if (wantSync) {
			wantSync = false;
			// If want to sync but application is running.
			Intent intent = new Intent(context, SyncActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		} else if (location1 == null) {
			enableMainview();
		} else if (location1Set && !location2Set) {
			// Single slot: geocode it only if it has neither coordinate and is not the device
			// position. For example, a request with street and city only leaves lat/lon at -999.0
			// and is geocoded.
			if (location1.getLatitude() == -999.0
					&& location1.getLongitude() == -999.0 &&
					location1.getType() != Location.MY_GPS) {
				preGeocodeLocation(location1, true);
			} else {
				processCommands();
			}
		} else if (location1Set && location2Set) {
			// Only location1 lacks coordinates, so it is geocoded with placeIndex 0, and its
			// callback calls processCommands because no chaining listener is installed here.
			if (location1.getLatitude() == -999.0
					&& location1.getLongitude() == -999.0
					&& location2.getLatitude() != -999.0
					&& location2.getLongitude() != -999.0 && location1.getType()!=Location.MY_GPS) {
				placeIndex = 0;
				preGeocodeLocation(location1, true);
			} else if (location2.getLatitude() == -999.0
					&& location2.getLongitude() == -999.0
					&& location1.getLatitude() != -999.0
					&& location1.getLongitude() != -999.0 && location2.getType()!=Location.MY_GPS) {
				placeIndex = 1;
				preGeocodeLocation(location2, true);
			} else if (location2.getLatitude() == -999.0
					&& location2.getLongitude() == -999.0
					&& location1.getLatitude() == -999.0
					&& location1.getLongitude() == -999.0 && location2.getType()!=Location.MY_GPS && location1.getType()!=Location.MY_GPS) {
				// Both slots need geocoding. Geocode location1 first without executing. The first
				// onGeocodeFinish sets placeIndex to 1 and geocodes location2, and the second
				// calls processCommands, so the two requests never overlap on placeIndex.
				isGeocodeFinish = true;
				geocodeListener = new IGeocodeLocation() {
					public void onGeocodeFinish() {
						if (isGeocodeFinish) {
							placeIndex = 1;
							preGeocodeLocation(location2, true);
							isGeocodeFinish = false;
						}else {
							processCommands();
						}

					}
				};
				placeIndex = 0;
				preGeocodeLocation(location1, false);
			} else if (location2.getLatitude() != -999.0
					&& location2.getLongitude() != -999.0
					&& location1.getLatitude() != -999.0
					&& location1.getLongitude() != -999.0) {
				/* normal situation to process event */
				processCommands();
			} else if (location1.getType() == Location.MY_GPS &&
					location2.getLatitude() == -999.0
					&& location2.getLongitude() == -999.0) {
				placeIndex = 1;
				preGeocodeLocation(location2, true);
			} else {
				processCommands();
			}
		}
	}

	/**
	 * With coordinates, nothing is geocoded: the command runs when isExecute is true, and the
	 * chaining listener is notified. Without them, a slot with a country is geocoded, and
	 * otherwise setCountryCode supplies the only supported country, or "USA" when several are
	 * supported. setCountryCode picks the slot itself, checking location1 first.
	 */
	private void preGeocodeLocation(Location loc, boolean isExecute){
		if (loc.getLatitude() != -999.0
				&& loc.getLongitude() != -999.0) {
			if(isExecute){
				processCommands();
			}
			if(geocodeListener != null){
				geocodeListener.onGeocodeFinish();
			}
		}else if(!loc.getCountry().equalsIgnoreCase("")){
			doGeocode(loc);
		}else if(UiEngine.getInstance().getConfigEngine().getSupportedCountryTable().size()==1){
			setCountryCode(UiEngine.getInstance().getConfigEngine().getSupportedCountryCodes().get(0));
		}else{
			setCountryCode("USA");
		}
	}

	/**
	 * pop up the country choose list
	 */
	private void popUpCountryChooseList() {
		changeImmediateFlag = true;
		if (immediate == false && changeImmediateFlag) {
			if (addRecent || addFavorite) {
				immediate = true;
			}
		}
		Intent intent = new Intent(context, CountrySelectActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (!(context instanceof Activity)) {
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		}
		context.startActivity(intent);
	}

	/**
	 * For a silent save with an invalid fileset, the request ends here without any message.
	 */
	private void checkFilesetStatus() {
		if (addFavorite || addRecent) {
			if (UiEngine.getInstance(context).getFilesetController()
					.isFilesetValid()) {
				isHide = true;
				handleCommand();
			}
		} else {
			runStartupScreenActivity();
		}
	}

	/**
	 * Launcher-style intent, with MAIN action, LAUNCHER category and reset-task flags, so that an
	 * existing task is reused where possible. The extras tell the startup screen that it was
	 * started by a request, and optionally that it should sync.
	 */
	private void runStartupScreenActivity() {
		Intent i = new Intent(context, StartupScreen.class);
		i.putExtra("app2app_start_startupscreen", true);
		if (wantSync) {
			i.putExtra("sms_start_sync_recents_favorites", true);
		}
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setAction(Intent.ACTION_MAIN);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(i);
	}

	/**
	 * Runs only once isCommandsParse accepts the slots. Each set, non-GPS slot is reverse-geocoded
	 * once, and the reply callback re-enters this method. A request with two coordinate-only slots
	 * therefore passes through here three times, and only the last pass carries out the command.
	 */
	private final void processCommands() {
		if (isCommandsParse()) {
			if (location1Set && location1.getType()!=Location.MY_GPS
					&& isLocation1Revgeocode == false) {
				doRevGeocode(location1, 0);
			} else if (location2Set && location2.getType()!=Location.MY_GPS
					&& isLocation2Revgeocode == false) {
				doRevGeocode(location2, 1);
			} else {
				// Entered for silent saves and for the R, F, L and M commands. For L and M the
				// inner save blocks only act when a silent flag is also set.
				if (addRecent || addFavorite
						|| command.equalsIgnoreCase("R")
						|| command.equalsIgnoreCase("F")
						|| command.equalsIgnoreCase("L")
						|| command.equalsIgnoreCase("M")) {
					if (place1.getLocation().getType() != Location.MY_GPS 
							&& place1.getLocation().getLatitude() != -999.0 && 
							place1.getLocation().getLongitude() == -999.0) {
								
							}
					
					// Because command keeps the raw text, a lowercase r also matches R here, even
					// after HandleRecentAndFavorite has cleared addRecent for an immediate
					// request.
					if (addRecent || command.equalsIgnoreCase("R")) {
						Nimlog.i(this, "Add to recent");
						try {
							// An unnamed place is given its formatted address as a name before
							// saving, so recent entries never have an empty title.
							if (place1.getName().length() == 0) {
								place1.setName(Utilities
										.parseFormattedAddress(place1));
							}
							MenuHelper.savePlaceToRecent(context, place1);

							// The explicit R command (not a silent save) also opens a detail view.
							// The whole recent list, ordered by clientModTime, is cached under a
							// new key with entry 0 highlighted.
							if (!addRecent) {
								ArrayList<Place> recentList = UiEngine
										.getInstance().getDBEngine().getRecentSearchMgr().fetchAllByOrder(
												"clientModTime",
												false);
								Hashtable<Integer, Object> hashTable = new Hashtable<Integer, Object>();
								for (int i = 0; i < recentList.size(); i++) {
									hashTable.put(Integer.valueOf(i),
											recentList.get(i));
								}
								CacheManager cachMgr = UiEngine.getInstance()
										.getCacheManager();
								int key = cachMgr.saveCache(
										Constant.CacheType.LOC_PLACEPOI, hashTable,
										Constant.CacheOperation.OPERATION_CREATE);
								cachMgr.readCache(key).setCurrentHighLight(
										0);
								UiEngine
										.getInstance()
										.handleUiCmd(
												Constant.SearchCmd.OPEN_DETAIL_VIEW,
												new Object[]{
														Constant.POIType.RECENT_POI,
														Integer.valueOf(key)
												}, null);
							}
							// Without a favorite request the work ends after the recent save, so
							// no navigation, map or search follows. If the save throws, this
							// return is skipped and processing continues below.
							if (!addFavorite) {
								return;
							}
						} catch (Exception e) {
							Nimlog.e(this, "app2app add to recent error: " + e);
							if (!isHide) {
								DialogActivityHelper.showErrorDialog(
										R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST, null);
							}
						}

					}
					if (addFavorite || command.equalsIgnoreCase("F")) {

						Nimlog.i(this, "Add to favorite");
						// At 200 or more favorites the request becomes a recent save. addRecent
						// takes addFavorite's value, so a silent favorite becomes a silent recent.
						// The slots are already reverse-geocoded, so the recursive call goes
						// straight to the recent block and then this call returns.
						if (isFavoriteFull()) {
							command = "R";
							addRecent = addFavorite;
							addFavorite = false;
							processCommands();
							return;
						}
						try {
							// The explicit F command saves and then opens the favorites detail
							// view with entry 0 highlighted. A silent favorite is only saved.
							if (!addFavorite) {
								FavoritePlace favoritePlace = new FavoritePlace(
										place1);
								UiEngine.getInstance().getDBEngine()
										.getFavoritePlaceManager().saveFavor(
												favoritePlace);
								ArrayList<FavoritePlace> favList = UiEngine
										.getInstance()
										.getDBEngine()
										.getFavoritePlaceManager().fetchAllByOrder(
												"clientModTime",
												false);
								Hashtable<Integer, Object> hashTable = new Hashtable<Integer, Object>();
								for (int i = 0; i < favList.size(); i++) {
									hashTable.put(Integer.valueOf(i),
											favList.get(i));
								}
								CacheManager cachMgr = UiEngine.getInstance()
										.getCacheManager();
								int key = cachMgr.saveCache(
										Constant.CacheType.LOC_PLACEPOI, hashTable,
										Constant.CacheOperation.OPERATION_CREATE);
								cachMgr.readCache(key).setCurrentHighLight(
										0);
								UiEngine
										.getInstance()
										.handleUiCmd(
												Constant.SearchCmd.OPEN_DETAIL_VIEW,
												new Object[]{
														Constant.POIType.FAVORITE_POI,
														Integer.valueOf(key)
												}, null);
							} else {
								FavoritePlace favoritePlace = new FavoritePlace(
										place1);
								UiEngine.getInstance().getDBEngine()
										.getFavoritePlaceManager().saveFavor(
												favoritePlace);
							}
						} catch (Exception e) {
							Nimlog.e(this, "app2app add to favorite error: " + e);
							if (!isHide) {
								DialogActivityHelper.showErrorDialog(
										R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST, null);
							}
						}
					}
					if (exitAfterEvent) {

					}
				}
				// N backs up the current navigation wizard results, resets both wizards to their
				// defaults, then fills the start from place2 and the destination from place1. An
				// unset location2 becomes the device position.
				if (command.equalsIgnoreCase("N")) {
					Nimlog.i(this, "Start navigation");
					if (LocWizardDropDownBtn
							.obtainResult(Constant.LocWizard.TYPE_NAVIGATION_DESTINATION) != null) {
						LocWizardDropDownBtn
								.obtainResult(Constant.LocWizard.TYPE_NAVIGATION_DESTINATION)
								.backUpResult();
					}
					if (LocWizardDropDownBtn
							.obtainResult(Constant.LocWizard.TYPE_NAVIGATION_START) != null) {
						LocWizardDropDownBtn
								.obtainResult(Constant.LocWizard.TYPE_NAVIGATION_START)
								.backUpResult();
					}
					// Resetting first means that no entry left over from an earlier use of the
					// wizards survives the branches below.
					restoreDestLocWizard();
					restoreStartLocWizard();
					if (!location2Set) {
						location2.setMyGPS();
					}
					LocWizardResultHelper mHelper_start = LocWizardResultHelper
							.getInstance(context,
									Constant.LocWizard.TYPE_NAVIGATION_START);
					String name_start = Utilities
							.parseFormattedAddressWithPlacename(place2);
					// A start with coordinates and a country is stored as a named place. A GPS
					// start selects the GPS entry. Anything else is stored with its name, or with
					// the "not recognized" label when the formatted name is empty.
					if (location2.getLatitude() != -999.0
							&& location2.getLongitude() != -999.0 &&
							location2.getCountry().equalsIgnoreCase("")==false){
						mHelper_start.storeLayout(
								R.drawable.dt, name_start)
								.storePlace(place2).storeSelectedPos(
										1);
					} else if (location2.getType()==Location.MY_GPS){
						mHelper_start
								.storeSelectedPos(LocWizardListView.POS_MY_GPS);
					} else {
						mHelper_start
								.storeLayout(
										R.drawable.dt,
										name_start.length() == 0 ? context.getString(R.string.IDS_NOT_RECOGNIZED)
												: name_start).storePlace(place2).storeSelectedPos(1);
					}
					// The route type, avoid flags and vehicle from the request are saved as
					// temporary options before the navigation screen starts, so that they apply to
					// this route.
					PreferenceEngine.getInstance(context)
							.saveTemporaryRouteOptions(settings);
					LocWizardResultHelper mHelper_dest = LocWizardResultHelper
							.getInstance(context,
									Constant.LocWizard.TYPE_NAVIGATION_DESTINATION);
					String name_dest = Utilities
							.parseFormattedAddressWithPlacename(place1);
					if (location1.getLatitude() != -999.0
							&& location1.getLongitude() != -999.0 &&
							location1.getCountry().equalsIgnoreCase("")==false) {
						mHelper_dest
								.storeLayout(
										R.drawable.start_up,
										name_dest).storePlace(place1)
								.storeSelectedPos(
										1);
					} else if (location1.getType()==Location.MY_GPS) {
						mHelper_dest
								.storeSelectedPos(LocWizardListView.POS_MY_GPS);
					} else {
						mHelper_dest
								.storeLayout(
										R.drawable.start_up,
										name_dest.length() == 0 ? context.getString(R.string.IDS_NOT_RECOGNIZED)
												: name_dest).storePlace(place1).storeSelectedPos(1);
					}

					Intent i = new Intent(context, NavigationMainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					if (!(context instanceof Activity)) {
					    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
					}
					// With only a destination (start is GPS), immediate starts guidance at once;
					// with both slots, immediate plans the trip. A request that is not immediate
					// only fills the new-destination form.
					if (!location1Set || !location2Set) {
						if (immediate) {
							i.setAction("start_nav");
						} else {
							i.setAction("fill_new_dest_app2app");
						}
					} else {
						if (immediate) {
							i.setAction("plan_trip");
						} else {
							i.setAction("fill_new_dest_app2app");
						}
					}
					context.startActivity(i);
				} else if (command.equalsIgnoreCase("M")) {
					Nimlog.i(this, "Map to a place");
					// A location that came back as (0,0), which marks a failed geocode, is not
					// mapped. Coordinates still at -999.0 do pass this check.
					if (location1.getLatitude() != 0 || location1.getLongitude() != 0) {
						Intent i = new Intent(context, TileMapFeatureActivity.class);
						// Coordinates are passed as an Android Location extra only for a real
						// place. For the device position the map picks its own.
						if (location1.getType() != Location.MY_GPS){
							android.location.Location loc = new android.location.Location("temp");
							loc.setLatitude(location1.getLatitude());
							loc.setLongitude(location1.getLongitude());
							i.putExtra("location_intent", loc);
					  	}
						// With no formattable address, the map opens in its request mode from the
						// application context. Otherwise location1 is cached under a new key and
						// shown as a single point of interest.
						if (Utilities.formatLocation(location1).trim().length()==0){
							i.putExtra("map_feature_type", Constant.Intents.map_feature_app2app);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							UiEngine.getInstance(context).getAppContenxt().startActivity(i);
						}else {
							i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							if (!(context instanceof Activity)) {
							    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
							}
							i.putExtra("SEARCH_DETAIL_TYPE", Constant.POIType.NORMAL_LOCATION);
							i.putExtra("map_showpoi_single", true);
							Hashtable<Integer, Object> hashTable = new Hashtable<Integer, Object>();
					 		hashTable.put(0, location1);
							CacheManager cachMgr = UiEngine.getInstance().getCacheManager();
							int key = cachMgr.saveCache(Constant.CacheType.LOC_PLACEPOI, hashTable,Constant.CacheOperation.OPERATION_CREATE);
					    	i.putExtra("KEY_OF_CACHE", key);
					    	MenuHelper.openMap(context, i, location1);
					 	}
					}
				} else if (command.equalsIgnoreCase("L")) {
					Nimlog.i(this, "Start local search");
					localsearch();
				} else if (command.equalsIgnoreCase("PM")) {
					Nimlog.i(this, "Start share place");
					LocWizardResultHelper mHelper = LocWizardResultHelper
							.getInstance(context,
									Constant.LocWizard.TYPE_MESSAGE);
					mHelper.storeLayout(R.drawable.ls_share,
							Utilities.parseFormattedAddress(place1)).storePlace(
							place1).storeSelectedPos(
							1);

					Intent i = new Intent(context, PlaceMsgNewActivity.class);
					i.putExtra("clean_wizard", false);
					i.putExtra("msg_content", message);
					i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					if (!(context instanceof Activity)) {
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(i);
				} else if (command.equalsIgnoreCase("FB")) {
					Nimlog.i(this, "update facebook");
					// An immediate post goes out only if Facebook is already activated, and its
					// callback ignores the result. When Facebook is not activated, nothing
					// happens.
					if (immediate) {
						if (PreferenceEngine.getInstance(context).isFacebookActivate()) {
							UiEngine.getInstance().handleUiCmd(
									Constant.FacebookCmd.FACEBOOK_UPDATE,
									new Object[] { place1, message },
									new UiEngine.UiCallBack() {
										public void onStatusChanged(int cmd, int status,
												Object[] result) {
										}
									});
						}
					} else {
						LocWizardResultHelper mHelper = LocWizardResultHelper
								.getInstance(context,
										Constant.LocWizard.TYPE_FACEBOOK);
						mHelper.storeLayout(
								R.drawable.ls_share,
								Utilities.parseFormattedAddress(place1))
								.storePlace(place1).storeSelectedPos(
										1);

						// A request that is not immediate prefills the wizard and opens the update
						// screen if Facebook is activated, or the activation screen otherwise.
						Intent i = new Intent();
						if (PreferenceEngine.getInstance(context).isFacebookActivate()) {
							i.setClass(context, FacebookUpdateActivity.class);
						} else {
							i.setClass(context, FacebookActivateActivity.class);
						}
						i.putExtra("clean_wizard", false);
						i.putExtra("msg_content", message);
						i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						if (!(context instanceof Activity)) {
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(i);
					}
				}
			}
		}

	}

	/**
	 * An immediate search first submits a feature check for LOCSRCH in location1's country and
	 * runs the search only from that callback. Otherwise the search screen opens with the location
	 * and search fields prefilled.
	 */
	private void localsearch() {
		if (immediate) {
			ClientStoredInfo.setFeatureCheckInfo("LOCSRCH", location1.getCountry());
			FeatureCommandFactory.getInstance().createAndSubmitFeatureCommand("LOCSRCH", new FeatureCallBack(){
				public void run() {
					doLocalsearch();
				}
			}, location1.getCountry());
		} else {
			// The label falls back to "not recognized" when location1 has no formattable address,
			// so the wizard entry is never blank.
			String s = "";
			if (Utilities.formatLocation(location1).trim().length() > 0){
				s = Utilities.formatLocation(location1);
			} else {
				s = context.getString(R.string.IDS_NOT_RECOGNIZED);
			}
			LocWizardResultHelper.getInstance(context,
			(byte) 1).storeLayout(R.drawable.ls_call, s)
					.storePlace(place1).storeSelectedPos(1);
			Intent intent = new Intent(context, FindBusinessView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra("searchCatCode", searchCatCode);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if (searchWhat != null) {
				intent.putExtra("search_what", searchWhat);
			}

			context.startActivity(intent);
		}
	}

	/**
	 * Builds a search around the device position, or around location1's coordinates, with the
	 * requested category and text. Results open a gas list or a business list.
	 */
	private void doLocalsearch() {
		SearchCondition sc = new SearchCondition();
		if (location1.getType() == Location.MY_GPS) {
			sc.setWhere(Constant.SearchCondition.WHERE_MY_POSITION);
		} else {
			sc.setWhere(Constant.SearchCondition.SPECIFIC_LOCATION);
			sc.setLatitude(location1.getLatitude());
			sc.setLongitude(location1.getLongitude());
		}
		sc.setCateCode(searchCatCode);
		sc.setSearchText(searchWhat);
		UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.SEARCH_LOCALSEARCH, new Object[] {sc}, new UiEngine.UiCallBack(){

			public void onStatusChanged(int cmd, int status, Object[] result) {
				// Cancelling the progress dialog only returns to the main view. The search request
				// itself is not cancelled here.
				if (status == STATUS_START) {
					DialogActivityHelper.showProgressDialog(context.getResources().getString(
								R.string.IDS_DOWNLOADING_RESULTS),
							new DialogActivityHelper.IDialogAction() {
								public void onYesClick() {}

								public void onNoClick() {}

								public void onCancel() {
									enableMainview();
								}
							});
				} else if (status == STATUS_COMPLETE) {
				} else if (status == STATUS_GET_RESULT) {
					DialogActivityHelper.dismissDialog();
					// The reply in result[1] holds the cache key of the results. When no cache is
					// stored under that key, there were no results.
					ISdkReply.KeyReply reply = (ISdkReply.KeyReply) result[1];
					if (UiEngine.getInstance().getCacheManager().readCache(reply.getKey())==null) {
						String message = context.getString(R.string.IDS_NO_RESULTS_FOUND);
						DialogActivityHelper.showAlertDialog(message,
								R.string.IDS_OK, 0,
								new DialogActivityHelper.IDialogAction() {
									public void onYesClick() {
										enableMainview();
									}

									public void onNoClick() {
									}

									public void onCancel() {
									}
								});
					} else {
						SearchInformation si = UiEngine.getInstance().getCacheManager().readCache(reply.getKey()).getSearchResult();
					    // Fuel results open the gas list. Other results open the business list
					    // titled with the category's name, or "All" when searchCatCode matches no
					    // known category, including when it is null.
					    if (Utilities.isFuelSearchReply(si)) {
							UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.OPEN_GAS_LIST, new Object[] {reply.getKey()}, null);					    	
					    } else {
							com.jalnetec.app.atlasbook.fileset.Category c = UiEngine.getInstance().getResourceEngine().getCategoryByCode(searchCatCode);
							Object[] data = null;
							if (c == null){
								data = new Object[] {
										reply.getKey(), null, null, context.getString(R.string.IDS_ALL)};
							}else{
								data = new Object[] {
										reply.getKey(), null, null, c.getName()};
							}
							UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.OPEN_BUSINESS_LIST,
									data, null);
						}
					}
				} else if (status == STATUS_ERROR
						|| status == STATUS_TIME_OUT) {
					// An error or timeout dismisses the progress dialog and shows an error alert
					// whose OK returns to the main view.
					DialogActivityHelper.dismissDialog();
					DialogActivityHelper.showAlertDialog(context
							.getString(R.string.IDS_ERROR), R.string.IDS_OK, 0,
							new DialogActivityHelper.IDialogAction() {
								public void onYesClick() {
									enableMainview();
								}

								public void onNoClick() {
								}

								public void onCancel() {
								}
							});
				}
				
			}});
	}

	/**
	 * Resets the destination wizard to its "enter address" entry, so processCommands starts from a
	 * known state before storing the request's destination.
	 */
	private void restoreDestLocWizard() {
		LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(
				context, Constant.LocWizard.TYPE_NAVIGATION_DESTINATION);
		String enterStreetStr = context
				.getString(R.string.IDS_ENTER_ADDRESS);
		mHelper.storeSelectedPos(LocWizardListView.POS_ENTER_STREET);
		mHelper.storeLayout(android.R.drawable.ic_menu_edit,
				enterStreetStr);
	}

	/**
	 * Resets the start wizard to the GPS entry, using the first icon and the first label of the
	 * wizard's item list.
	 */
	private void restoreStartLocWizard() {
		LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(
				context, Constant.LocWizard.TYPE_NAVIGATION_START);
		mHelper.storeSelectedPos(LocWizardListView.POS_MY_GPS);
		mHelper.storeLayout(
				LocWizardDropDownBtn.mWhereIcons[0],
				context.getResources().getStringArray(R.array.loc_wizard_items)[0]);
	}

	/**
	 * The limit includes 200, so a 200th stored favorite already counts as full.
	 */
	private boolean isFavoriteFull() {
		return (UiEngine.getInstance().getDBEngine()
				.getFavoritePlaceManager().countTotal() >= 200);
	}

	/**
	 * Turns a geocode outcome into a Location for the callback. One match is passed straight on.
	 * Several matches open a chooser, and the selection reaches the callback through
	 * geocodeChooseListener. A cache with no entries ends the request silently.
	 */
	private void getGeocodeResult(final int cacheKey, String address,
			final IGeocodeResultBack callback) {
		DialogActivityHelper.dismissDialog();
		// With no result and dialogs hidden, nothing further happens and a silent save is simply
		// dropped.
		if (cacheKey == CacheManager.NO_RESULT_KEY) {
			if (isHide == false) {
				String message = context.getString(R.string.IDS_NO_RESULTS_FOUND);
				DialogActivityHelper.showAlertDialog(message,
						R.string.IDS_OK, 0,
						new DialogActivityHelper.IDialogAction() {
							public void onYesClick() {
								enableMainview();
								// The placeholder (0,0) location tells createGeocodeCallback that
								// the geocode failed: it stores it, clears the chaining listener
								// and does not run the command.
								Location loc = new Location();
								loc.setLatLon(0.0, 0.0);
								callback.onGeocodeResult(loc);
							}

							public void onNoClick() {
							}

							public void onCancel() {
							}
						});
			}
		} else {
			final CacheManager.ResultCacheInfo cache = UiEngine.getInstance()
					.getCacheManager().readCache(cacheKey);
			if (cache.getResultData().size()>0) {
				if (cache.getResultData().size() == 1) {
					callback.onGeocodeResult((Location)cache.getResultData().get(0));
				} else {
					// The chooser gets the cache key and the address text to display. The listener
					// maps the chosen index back into the same cached result list.
					popUpGeoCodeList(cacheKey, address);
					setGeocodeChooseListener(new IGeocodeChoose() {
						public void onGeocodeResultFinish(int index) {
							callback.onGeocodeResult((Location)cache.getResultData().get(index));
						}
					});
				}
			} 
		}
	}

	private void setGeocodeChooseListener(IGeocodeChoose listener) {
		geocodeChooseListener = listener;
	}
	
	public IGeocodeChoose getGeocodeChooseListener() {
		return geocodeChooseListener;
	}
	
	/**
	 * Drops both pending listeners so that a later geocode result no longer chains to the second
	 * slot or completes a choice. Then returns to the main view.
	 */
	public void cancelApp2AppRequest() {
		geocodeListener = null;
		geocodeChooseListener = null;
		enableMainview();
	}
	
	/**
	 * The chooser reads the matches from the cache under this key and shows the address text as
	 * context.
	 */
	private void popUpGeoCodeList(int icacheKey, String address) {
		Intent intent = new Intent(context, GeocodeChooseActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (!(context instanceof Activity)) {
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		}
		intent.putExtra("geocode_cachekey", icacheKey);
		intent.putExtra("geocode_address", address);
		context.startActivity(intent);
	}

	/**
	 * Resets the per-request state. wantSync, isGeocodeFinish and both listeners are not reset
	 * here. Both slots start as empty ADDRESS locations, and their places and GPS data are
	 * rebuilt.
	 */
	private final void initializeVariables() {
		placeIndex = 0;

		command = "";
		immediate = false;
		addFavorite = false;
		addRecent = false;

		changeImmediateFlag = false;
		isRequestIllegal = false;
		isHide = false;
		isLocation1Revgeocode = false;
		isLocation2Revgeocode = false;
		searchCatCode = null;
		searchWhat = null;

		if (exitAfterEvent == false) {
			settings = null;
		}
		// Route options come fresh from preferences, with avoid features cleared, so only a
		// navavoid field in this request can set any.
		settings = PreferenceEngine.getInstance(context).getRouteOptions();
		settings.setAvoidFeatures(RouteOptions.AVOID_NOTHING);

		location1 = new Location();
		location1.setType(Location.ADDRESS);
		location1Set = false;
		place1 = new Place("", location1);
		category1 = new Category("", "");
		position1 = new GPSPositionData();

		location2 = new Location();
		location2.setType(Location.ADDRESS);
		location2Set = false;
		place2 = new Place("", location2);
		category2 = new Category("", "");
		position2 = new GPSPositionData();
		message = "";
	}

	/**
	 * Only lowercase r and f set the silent flags (indexOf is case-sensitive), while command keeps
	 * the whole string. For example, "fb" sets addFavorite and also matches FB in processCommands.
	 */
	private final void parseCommands(String commands) {
		command = "";
		addRecent = commands.indexOf('r') != -1;
		addFavorite = commands.indexOf('f') != -1;
		command = new String(commands);

	}

	/**
	 * Fills the request state from the fields: each value is URL-decoded, empty values are
	 * skipped, and names match case-insensitively. The first matching branch wins, and a repeated
	 * name overwrites the earlier value. After the loop, GPS flags, phone numbers and the
	 * immediate rule are applied.
	 */
	private final void parseUrl() {
		int phone1Type = 0;
		String phone1Country = null;
		String phone1 = null;
		int phone2Type = 0;
		String phone2Country = null;
		String phone2 = null;

		boolean mygps1 = false;
		boolean mygps2 = false;

		String name;
		String value;
		int len = fields.length;
		for (int i = 0; i < len; i++) {
			int equalIndex = fields[i].indexOf('=');

			// Fields without '=' are ignored rather than treated as an error.
			if (equalIndex < 0 || equalIndex >= fields[i].length()) {
				continue;
			}

			name = fields[i].substring(0, equalIndex);
			value = Utilities.decodeUrl(fields[i].substring(equalIndex + 1));

			try {
			// An empty value never clears a slot or marks it as set.
			if (value.equalsIgnoreCase("")) {
				continue;
			} else if (name.equalsIgnoreCase("commands")) {
				parseCommands(value);
			} else if (name.equalsIgnoreCase("immediate")) {
				immediate = value.equalsIgnoreCase("T");
			} else if (name.equalsIgnoreCase("name")) {
				place1.setName(value);
			} else if (name.equalsIgnoreCase("name2")) {
				place2.setName(value);
			} else if (name.equalsIgnoreCase("locname")) {
				location1.setAreaName(value);
				location1Set = true;
			} else if (name.equalsIgnoreCase("street")) {
				location1.setStreet(value);
				location1Set = true;
			} else if (name.equalsIgnoreCase("xstreet")) {
				location1.setType(Location.INTERSECTION);
				location1.setCrossStreet(value);
				location1Set = true;
			} else if (name.equalsIgnoreCase("city")) {
				location1.setCity(value);
				location1Set = true;
			} else if (name.equalsIgnoreCase("county")) {
				location1.setCounty(value);
				location1Set = true;
			} else if (name.equalsIgnoreCase("state")) {
				location1.setState(value);
				location1Set = true;
			} else if (name.equalsIgnoreCase("postal")) {
				location1.setPostal(value);
				location1Set = true;
			} else if (name.equalsIgnoreCase("country")) {
				location1.setCountry(value);
				location1Set = true;
			} else if (name.equalsIgnoreCase("airportcode")) {
				// An airport code switches location1 to the AIRPORT type and adds the airports
				// category to place1, which it does again each time the field repeats.
				location1.setType(Location.AIRPORT);
				location1.setAirport(value);
				place1.addCategory(new Category("XLB", context.getString(R.string.IDS_AIRPORTS)));
				location1Set = true;
			} else if (name.equalsIgnoreCase("catname")) {
				category1.setName(value);
			} else if (name.equalsIgnoreCase("catcode")) {
				category1.setCode(value);
			} else if (name.equalsIgnoreCase("phone")) {
				phone1 = value;
			} else if (name.equalsIgnoreCase("phonetype")) {
				phone1Type = getPhoneType(value);
			} else if (name.equalsIgnoreCase("phonecountry")) {
				phone1Country = value;
			} else if (name.equalsIgnoreCase("lat")) {
				// A bad coordinate aborts the whole parse. location1 is nulled and the request
				// marked illegal. The steps after the loop (GPS flags, phones, the immediate rule)
				// are skipped.
				try {
					location1.setLatitude(Double.parseDouble(value));
				} catch (NumberFormatException e) {
					Nimlog.e(this, "app2app parseUrl lat error,lat=" + value);
					location1 = null;
					isRequestIllegal = true;
					return;
				}
				location1Set = true;
			} else if (name.equalsIgnoreCase("lon")) {
				try {
					location1.setLongitude(Double.parseDouble(value));
				} catch (NumberFormatException e) {
					Nimlog.e(this, "app2app parseUrl lon error,lon=" + value);
					location1 = null;
					isRequestIllegal = true;
					return;
				}
				location1Set = true;
			} else if (name.equalsIgnoreCase("where1")) {
				// In freeform text, the sequence "[@]" becomes "&" after URL decoding.
				location1.setFreeform(value.replace("[@]", "&"));
				location1Set = true;
			} else if (name.equalsIgnoreCase("name2")) {
				place2.setName(value);
			} else if (name.equalsIgnoreCase("locname2")) {
				location2.setAreaName(value);
				location2Set = true;
			} else if (name.equalsIgnoreCase("street2")) {
				location2.setStreet(value);
				location2Set = true;
			} else if (name.equalsIgnoreCase("xstreet2")) {
				location2.setType(Location.INTERSECTION);
				location2.setCrossStreet(value);
				location2Set = true;
			} else if (name.equalsIgnoreCase("city2")) {
				location2.setCity(value);
				location2Set = true;
			} else if (name.equalsIgnoreCase("county2")) {
				location2.setCounty(value);
				location2Set = true;
			} else if (name.equalsIgnoreCase("state2")) {
				location2.setState(value);
				location2Set = true;
			} else if (name.equalsIgnoreCase("postal2")) {
				location2.setPostal(value);
				location2Set = true;
			} else if (name.equalsIgnoreCase("country2")) {
				location2.setCountry(value);
				location2Set = true;
			} else if (name.equalsIgnoreCase("airportcode2")) {
				location2.setType(Location.AIRPORT);
				location2.setAirport(value);
				location2Set = true;
			} else if (name.equalsIgnoreCase("where2")) {
				location2.setFreeform(value.replace("[@]", "&"));
				location2Set = true;
			} else if (name.equalsIgnoreCase("catname2")) {
				category2.setName(value);
			} else if (name.equalsIgnoreCase("catcode2")) {
				category2.setCode(value);
			} else if (name.equalsIgnoreCase("phone2")) {
				phone2 = value;
			} else if (name.equalsIgnoreCase("phonetype2")) {
				phone2Type = getPhoneType(value);
			} else if (name.equalsIgnoreCase("phonecountry2")) {
				phone2Country = value;
			} else if (name.equalsIgnoreCase("lat2")) {
				try {
					location2.setLatitude(Double.parseDouble(value));
				} catch (NumberFormatException e) {
					Nimlog.e(this, "app2app parseUrl lat2 error,lat2=" + value);
					// A bad lat2 or lon2 also nulls location1, because handleCommand checks
					// location1 when it rejects a request.
					location1 = null;
					isRequestIllegal = true;
					return;
				}
				location2Set = true;
			} else if (name.equalsIgnoreCase("lon2")) {
				try {
					location2.setLongitude(Double.parseDouble(value));
				} catch (NumberFormatException e) {
					Nimlog.e(this, "app2app parseUrl lon2 error,lon2=" + value);
					location1 = null;
					isRequestIllegal = true;
					return;
				}
				location2Set = true;
			} else if (name.equalsIgnoreCase("mygpsloc")) {
				if (value.equalsIgnoreCase("Y")) {
					mygps1 = true;
				}
			} else if (name.equalsIgnoreCase("timestamp")) {
				// The timestamp is seconds, parsed as an int. A value outside the int range
				// throws, and the catch below skips only this field.
				position1.setTime(getDeviceTimeInMs(Integer.parseInt(value)));
			} else if (name.equalsIgnoreCase("altitude")) {
				position1.setAltitude(Integer.parseInt(value));
			} else if (name.equalsIgnoreCase("heading")) {
				position1.setHeading(Double.parseDouble(value));
			} else if (name.equalsIgnoreCase("speed")) {
				position1.setSpeed(Double.parseDouble(value));
			} else if (name.equalsIgnoreCase("huncangle")) {
				position1.setUncertaintyAngle(Double.parseDouble(value));
			} else if (name.equalsIgnoreCase("hunc")) {
				position1.setUncertaintyAxis(Double.parseDouble(value));
			} else if (name.equalsIgnoreCase("huncperp")) {
				position1.setUncertaintyPerp(Double.parseDouble(value));
			} else if (name.equalsIgnoreCase("mygpsloc2")) {
				if (value.equalsIgnoreCase("Y")) {
					mygps2 = true;
				}
			} else if (name.equalsIgnoreCase("timestamp2")) {
				position2.setTime(getDeviceTimeInMs(Integer.parseInt(value)));
			} else if (name.equalsIgnoreCase("altitude2")) {
				position2.setAltitude(Integer.parseInt(value));
			} else if (name.equalsIgnoreCase("heading2")) {
				position2.setHeading(Double.parseDouble(value));
			} else if (name.equalsIgnoreCase("speed2")) {
				position2.setSpeed(Double.parseDouble(value));
			} else if (name.equalsIgnoreCase("huncangle2")) {
				position2.setUncertaintyAngle(Double.parseDouble(value));
			} else if (name.equalsIgnoreCase("hunc2")) {
				position2.setUncertaintyAxis(Double.parseDouble(value));
			} else if (name.equalsIgnoreCase("huncperp2")) {
				position2.setUncertaintyPerp(Double.parseDouble(value));
			} else if (name.equalsIgnoreCase("searchcatcode")) {
				searchCatCode = value;
			} else if (name.equalsIgnoreCase("searchwhat")) {
				searchWhat = value;
			} else if (name.equalsIgnoreCase("navroutetype")) {
				// Starts from the current route type, so an unrecognized value, for example
				// "scenic", leaves the preference unchanged.
				int navRoutetype = 0;
				if (settings != null) {
					navRoutetype = settings.getRouteType();
				}
				if (value.equalsIgnoreCase("fastest")) {
					navRoutetype = RouteOptions.FASTEST_ROUTE;
				} else if (value.equalsIgnoreCase("shortest")) {
					navRoutetype = RouteOptions.SHORTEST_ROUTE;
				} else if (value.equalsIgnoreCase("easiest")) {
					navRoutetype = RouteOptions.EASIEST_ROUTE;
				}
				if (settings != null) {
					settings.setRouteType(navRoutetype);
				}
			} else if (name.equalsIgnoreCase("navavoid")) {
				// Each recognized letter adds one avoid flag, and other characters are ignored.
				// For example, "HT" gives AVOID_HIGHWAY | AVOID_TOLL. The letters are
				// case-sensitive, so "ht" avoids nothing.
				int navAvoid = RouteOptions.AVOID_NOTHING;
				for (int j = 0; j < value.length(); j++) {
					if (value.charAt(j) == 'C') {
						navAvoid |= RouteOptions.AVOID_HOV;
					} else if (value.charAt(j) == 'H') {
						navAvoid |= RouteOptions.AVOID_HIGHWAY;
					} else if (value.charAt(j) == 'T') {
						navAvoid |= RouteOptions.AVOID_TOLL;
					} else if (value.charAt(j) == 'F') {
						navAvoid |= RouteOptions.AVOID_FERRY;
					}
				}
				if (settings != null) {
					settings.setAvoidFeatures(navAvoid);
				}
			} else if (name.equalsIgnoreCase("navvehicletype")) {
				// Unrecognized vehicle names keep the preference's vehicle type.
				int vehicleType = 0;
				if (settings != null) {
					vehicleType = settings.getVehicleType();
				}
				if (value.equalsIgnoreCase("car")) {
					vehicleType = RouteOptions.CAR;
				} else if (value.equalsIgnoreCase("truck")) {
					vehicleType = RouteOptions.TRUCK;
				} else if (value.equalsIgnoreCase("bicycle")) {
					vehicleType = RouteOptions.BICYCLE;
				} else if (value.equalsIgnoreCase("pedestrian")) {
					vehicleType = RouteOptions.PEDESTRIAN;
				}
				if (settings != null) {
					settings.setVehicleType(vehicleType);
				}
			} else if (name.equalsIgnoreCase("message")) {
				message = value;
			}
			} catch (NumberFormatException e) {
				// A malformed number in any field other than a coordinate only drops that field,
				// and parsing continues with the next one.
				Nimlog.e(this, "app2app parseUrl error," + name + "=" + value);
			}
		}

		// Applied after the loop, so mygpsloc=Y makes the slot the device position whatever
		// address fields came with it, and marks it as set.
		if (mygps1) {
			location1.setMyGPS();
			location1Set = true;
		}
		if (mygps2) {
			location2.setMyGPS();
			location2Set = true;
		}

		// Exactly ten characters are split into a three-character area code and the rest. For
		// example, "1234567890" gives "123" and "4567890". Any other length goes in whole with an
		// empty area code.
		if (phone1 != null) {
			boolean hasAreaCode = (phone1.length() == 10);
			PhoneNumber number = new PhoneNumber(phone1Type, phone1Country,
					(hasAreaCode ? phone1.substring(0, 3) : ""),
					(hasAreaCode ? phone1.substring(3) : phone1));
			place1.addPhoneNumber(number);
		}
		if (phone2 != null) {
			boolean hasAreaCode = (phone2.length() == 10);
			PhoneNumber number = new PhoneNumber(phone2Type, phone2Country,
					(hasAreaCode ? phone2.substring(0, 3) : ""),
					(hasAreaCode ? phone2.substring(3) : phone2));
			place2.addPhoneNumber(number);
		}
		HandleRecentAndFavorite();
	}

	/**
	 * For immediate requests both silent-save flags are cleared. Otherwise they stay as parsed.
	 */
	private void HandleRecentAndFavorite() {
		addRecent = addRecent?(!immediate):addRecent;
		addFavorite = addFavorite?(!immediate):addFavorite;
	}

	private void popUpErrorDialog() {
		DialogActivityHelper.showErrorDialog(
				R.string.IDS_NO_DATA_AVIALABLE_FOR_REQUESTED, null);
	}

	/**
	 * Converts seconds to milliseconds in long arithmetic, then adds the zone's raw offset
	 * (daylight saving excluded) and EPOCH_OFFSET. For example, 100 seconds in a zone with a raw
	 * offset of 3600000 gives 100000 + 3600000 + 315964800000 = 315968500000.
	 */
	private final long getDeviceTimeInMs(int fTime) {
		TimeZone calendarTimeZone = Calendar.getInstance().getTimeZone();
		int gmtOffsetInMs = calendarTimeZone.getRawOffset();
		return fTime * 1000L + gmtOffsetInMs + EPOCH_OFFSET;
	}

	/**
	 * Exact, case-sensitive match. For example, "mobile" gives 3, and an unknown or differently
	 * cased kind gives 0.
	 */
	private final static int getPhoneType(String kind) {
		return kind.equals("secondary") ? 1
				: kind.equals("national") ? 2
						: kind.equals("mobile") ? 3
								: kind.equals("fax") ? 4
										: 0;
	}

	/**
	 * Decides whether the slots are ready for processCommands. A single slot needs GPS or both
	 * coordinates. Two slots need coordinates on both, or location1 as GPS with a non-GPS
	 * location2, even if that one has no coordinates. No location1 means false.
	 */
	private boolean isCommandsParse() {
		if (location1Set && !location2Set) {
			// && binds tighter than ||, so this reads GPS OR (latitude AND longitude).
			if (location1.getType()==Location.MY_GPS || location1.getLatitude() != -999.0
					&& location1.getLongitude() != -999.0) {
				return true;
			}
		} else if (location1Set && location2Set) {
			if (location1.getLatitude() != -999.0
					&& location1.getLongitude() != -999.0
					&& location2.getLatitude() != -999.0
					&& location2.getLongitude() != -999.0) {
				return true;
			} else if (location1.getType()==Location.MY_GPS && location2.getType()!=Location.MY_GPS) {
				return true;
			}
		}
		return false;
	}

	interface IGeocodeResultBack {
		void onGeocodeResult(Location loc);
	}

	/**
	 * Builds the continuation for a geocode of slot index. A copy of the result replaces that
	 * slot's location and becomes its place's location. A null result shows an error and ends the
	 * request.
	 */
	private IGeocodeResultBack createGeocodeCallback(final int index) {
		return new IGeocodeResultBack() {
			public void onGeocodeResult(Location loc) {
				if (loc != null) {
					if (index == 0) {
						location1 = loc.copy();
						place1.setLocation(location1);
					} else if (index == 1) {
							location2 = loc.copy();
							place2.setLocation(location2);
					}
					// With a chaining listener and a real result, the listener decides the next
					// step. With (0,0), the failure marker from getGeocodeResult, the listener is
					// dropped and nothing runs. Otherwise the command is processed.
					if(geocodeListener!=null && (loc.getLatitude()!=0.0 || loc.getLongitude()!=0.0)){
						geocodeListener.onGeocodeFinish();
					}else{
						if (loc.getLatitude()==0.0  && loc.getLongitude()== 0.0) {
							geocodeListener = null;
						}else {
							processCommands();
						}
					}
				} else {
					DialogActivityHelper.showErrorDialog(
							R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST,
							null);
				}
			}
		};
	}

	public interface IGeocodeChoose {
		void onGeocodeResultFinish(int index);
	}

	interface IGeocodeLocation {
		void onGeocodeFinish();
	}

	/**
	 * The slot for the reply is not passed along, so placeIndex must be set before this call, and
	 * must not change until the reply arrives.
	 */
	private void doGeocode(final Location location) {
		UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.SEARCH_GEOCODE,
				new Object[] { location }, new GeocodeCallBack());
	}

	/**
	 * One instance per geocode request. GET_RESULT records the cache key, and COMPLETE hands it to
	 * getGeocodeResult together with an address label for the chooser.
	 */
	class GeocodeCallBack implements UiEngine.UiCallBack {
		/**
		 * Stays NO_RESULT_KEY unless a well-formed GET_RESULT arrives, so a COMPLETE without
		 * results follows the no-result path.
		 */
		private int key = CacheManager.NO_RESULT_KEY;

		public void onStatusChanged(int cmd, int status, Object[] result) {
			switch (status) {
			case STATUS_COMPLETE:
				if (placeIndex == 0){
					String address;
					if (location1.getFreeform().trim().length()>0){
						address = location1.getFreeform();
					}else {
						address = Utilities.formatLocation(location1);
					}
					// Marking the slot here stops processCommands from reverse-geocoding a
					// location that has just been geocoded.
					isLocation1Revgeocode = true;
					getGeocodeResult(key, address,
							createGeocodeCallback(placeIndex));
				} else if (placeIndex == 1) {
					String s = location2.getFreeform().trim().length()>0?location2.getFreeform():Utilities.formatLocation(location2);
					isLocation2Revgeocode = true;
					getGeocodeResult(key, s,
							createGeocodeCallback(placeIndex));
				}
				break;
			// Errors and timeouts take the no-result path, labelled with the slot's freeform text.
			case STATUS_ERROR: {
				Nimlog.i(this, "status_error");
				if (placeIndex == 0) {
					getGeocodeResult(CacheManager.NO_RESULT_KEY, location1
							.getFreeform(),
							createGeocodeCallback(placeIndex));
				} else if (placeIndex == 1) {
					getGeocodeResult(CacheManager.NO_RESULT_KEY, location2
							.getFreeform(),
							createGeocodeCallback(placeIndex));
				}
				break;
			}
			case STATUS_TIME_OUT: {
				Nimlog.i(this, "time_out");
				if (placeIndex == 0) {
					getGeocodeResult(CacheManager.NO_RESULT_KEY, location1
							.getFreeform(),
							createGeocodeCallback(placeIndex));
				} else if (placeIndex == 1) {
					getGeocodeResult(CacheManager.NO_RESULT_KEY, location2
							.getFreeform(),
							createGeocodeCallback(placeIndex));
				}
				break;
			}
			case STATUS_START: {
				if (!isHide) {
					DialogActivityHelper
							.showProgressDialog(context.getResources()
									.getString(R.string.IDS_FINDING_ADDRESS)
									+ context.getString(R.string.IDS_ELLIPSIS),
									new DialogActivityHelper.IDialogAction() {
										public void onYesClick() {
										}

										public void onNoClick() {
										}

										public void onCancel() {
											// Cancelling the progress dialog sends a
											// geocode-cancel request, with a callback that ignores
											// the reply, and returns to the main view.
											GeocodeRequest geoReq = new GeocodeRequest();
											geoReq
													.setRequestType(6);
											UiEngine
													.getInstance()
													.handleUiCmd(
															Constant.SearchCmd.SEARCH_GEOCODE_CANCEL,
															new Object[] { geoReq },
															new UiEngine.UiCallBack() {
																public void onStatusChanged(
																		int _cmd, int _status, Object[] result) {}
															});

											enableMainview();
										}
									});
				}
				break;
			}
			// Only a two-element result is read, with the key reply in the second position.
			case STATUS_GET_RESULT:
				if (result != null && result.length == 2) {
					key = ((ISdkReply.KeyReply) (result[1])).getKey();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * reverse geocode
	 * 
	 * @param location
	 * @param index
	 */
	private void doRevGeocode(final Location location, final int index) {
		// Looks up the address for the slot's coordinates. The reply replaces that slot's location
		// and marks it done, and processCommands runs again to reverse-geocode the other slot or
		// to carry out the command.
		UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.SEARCH_REVGEOCODE,
				new Object[] { Double.valueOf(location.getLatitude()),
						Double.valueOf(location.getLongitude())},
				new UiEngine.UiCallBack() {
					public void onStatusChanged(int cmd, int status,
							Object[] result) {
						if (status == STATUS_GET_RESULT) {
							DialogActivityHelper.dismissDialog();
							RevGeocodeReply reply = (RevGeocodeReply) result[1];
							if (index == 0) {
								location1 = reply.getLocation();
								place1.setLocation(location1);
								isLocation1Revgeocode = true;
							} else if (index == 1) {
								location2 = reply.getLocation();
								place2.setLocation(location2);
								isLocation2Revgeocode = true;
							}
							processCommands();
						} else if (status == STATUS_ERROR
								|| status == STATUS_TIME_OUT) {
							// A failed reverse geocode returns to the main view and ends the
							// request, showing the alert only when dialogs are not hidden.
							enableMainview();
							if (isHide == false) {
								Nimlog.v(this, "receive revgeo error");
								DialogActivityHelper.dismissDialog();
								DialogActivityHelper.showAlertDialog(context
										.getString(R.string.IDS_NO_RESULTS_FOUND),
										R.string.IDS_OK, 0,
										new DialogActivityHelper.IDialogAction() {
											public void onYesClick() {
											}

											public void onNoClick() {
											}

											public void onCancel() {
											}
										});
							}
						} else if (status == STATUS_START) {
							// The progress dialog appears only for requests that are not silent.
							// Cancelling it sends a reverse-geocode cancel and returns to the main
							// view.
							if (isHide == false) {
								Nimlog.v(this, "receive revgeo START");
								DialogActivityHelper
										.showProgressDialog(
												context.getResources()
														.getString(
																R.string.IDS_FINDING_ADDRESS)
														+ context
																.getString(R.string.IDS_ELLIPSIS),
												new DialogActivityHelper.IDialogAction() {
													public void onYesClick() {
													}

													public void onNoClick() {
													}

													public void onCancel() {
														UiEngine
																.getInstance()
																.handleUiCmd(
																		Constant.SearchCmd.SEARCH_REVGEOCODE_CANCEL,
																		null,
																		null);
														enableMainview();
													}
												});
							}
						} else {

						}
					}
				});
	}

	/**
	 * set country code and geocode
	 * 
	 * @param code
	 */
	public void setCountryCode(String code) {
		// An empty code returns to the main view. Otherwise the code goes to the first slot that
		// lacks a country and coordinates and is not GPS (location1 first, location2 only if set),
		// and that slot is geocoded. When neither slot qualifies, nothing happens.
		if (code.equalsIgnoreCase("")) {
			enableMainview();
		} else if ((location1.getCountry()).equalsIgnoreCase("")
				&& !hasLocationLatLon(location1) && location1.getType()!=Location.MY_GPS) {
			location1.setCountry(code);
			placeIndex = 0;
			doGeocode(location1);
		} else if (location2Set
				&& (location2.getCountry()).equalsIgnoreCase("")
				&& !hasLocationLatLon(location2) && location2.getType()!=Location.MY_GPS) {
			location2.setCountry(code);
			placeIndex = 1;
			doGeocode(location2);
		}
	}

	/**
	 * Both coordinates must differ from -999.0, so a location with only a latitude counts as
	 * having no coordinates.
	 */
	private boolean hasLocationLatLon(Location loc) {
		return loc.getLatitude() != -999.0
				&& loc.getLongitude() != -999.0;
	}

	/**
	 * Brings the existing main view to the front, and starts it if needed, through the application
	 * context, with an extra telling it to re-enable itself. The sync extra is added while a sync
	 * is pending.
	 */
	private void enableMainview() {
		Intent i = new Intent(context,MainViewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("app2pp_enable_mainview", true);
		if (wantSync) {
			i.putExtra("sms_start_sync_recents_favorites", true);
		}
		UiEngine.getInstance(context).getAppContenxt().startActivity(i);
	}
}
