/*
 * Tracks which enhanced map datasets exist, which ones still need downloading and how many bytes
 * of each have arrived, and saves that state to a one-record store so it carries across runs.
 * Content sources are kept in five tables, one per data type and keyed by dataset id, next to a
 * city list keyed by city id. Each city's model and texture entries in tables 0 and 3 must exist
 * for most city operations to work. getPersistentCopy rebuilds the state from the store, and
 * preserve carries statuses and sizes from an earlier copy into this one. getNextDatasetToUpdate
 * then picks one item at a time, and the completion callbacks advance status and byte counts and
 * save again through savePersistentCopy.
 */
package com.jalnetec.nb.contentmgr.internal.datasync.metadata;

import com.jalnetec.nb.contentmgr.EnhancedDataCityInformation;
import com.jalnetec.nb.contentmgr.EnhancedDataStorageStats;
import com.jalnetec.nb.contentmgr.internal.EnhancedDataStorageStatsImpl;
import com.jalnetec.nb.contentmgr.internal.WantedContent;
import com.jalnetec.nb.data.Box;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.ProjectionParameters;
import com.jalnetec.nb.data.internal.DataItemIdentifier;
import com.jalnetec.nb.data.internal.ProjectionParametersImpl;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;
import com.jalnetec.util.Spatial;
import com.jalnetec.util.internal.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MetadataSourceInformation
{

	/**
	 * Status values stored per content source: reset makes a source NEW with zero bytes
	 * downloaded, a manifest version change makes it CHANGED, and a finished download makes it
	 * CURRENT with downloaded size equal to total size.
	 */
	public static final byte	STATUS_CHANGED				= 2;
	public static final byte	STATUS_CURRENT				= 0;
	public static final byte	STATUS_NEW				= 1;
	/**
	 * Written as a header at the start of the persisted record; getPersistentCopy discards any
	 * record whose name or version byte differs, so changing the version makes older saved copies
	 * be ignored.
	 */
	public static final String	METADATA_STORE_NAME			= "enhancedDataMetaStore";
	public static final byte	METADATA_STORE_VERSION			= 1;

	// indexed by data type: 0 city models, 1 MJO geometries, 2 common textures,
	// 3 city model / MJO specific textures, 4 realistic signs
	private Hashtable[]			contentSources				= new Hashtable[5];

	/**
	 * City id to EnhancedDataCityInformation; most methods read it without a null check, so it
	 * must be set before they are called.
	 */
	private Hashtable			cityList;
	private String				citySummaryDisplay;
	/**
	 * City ids in the order they are persisted; getCityListInOriginalOrder and setCurrentLocation
	 * build arrays from it.
	 */
	private String[]			cityOrder;
	/**
	 * City ids sorted nearest first by setCurrentLocation; it is not persisted and, when set,
	 * takes precedence over cityOrder in getNextDatasetToUpdate.
	 */
	private String[]			citiesOrderedByDistance;

	/**
	 * Returns one item per call, or null when nothing is pending. Any pending common or MJO
	 * texture comes first; otherwise the first selected city that is not data-completed yields its
	 * type 3 texture item if that source is not CURRENT, else its type 0 model item.
	 */
	public DataItemIdentifier getNextDatasetToUpdate()
	{
		DataItemIdentifier itemToUpdate = null;
		Logger.edmInfo("[MM] Getting next datasets to update");

		DataItemIdentifier[] commonResources = getTexturesToUpdate();
		if (commonResources != null)
		{
			// Only the first pending texture is returned; common textures are collected before MJO
			// textures, so they come first.
			itemToUpdate = commonResources[0];
		}
		else
		{
			Logger.edmInfo("[MM] Common textures are all upto date");
			// if fully loading those, get the city models
			String[] cityIdList = null;

			// A known current location switches the walk to the distance order; without one the
			// persisted order is used.
			if (this.citiesOrderedByDistance == null)
				cityIdList = this.cityOrder;
			else
				cityIdList = this.citiesOrderedByDistance;

			// go through the selected city list and find a city needing update
			if (cityIdList != null)
			{
				for (int i = 0; i < cityIdList.length; i++)
				{
					// Every id in the order array must be a key of cityList, since the result is
					// dereferenced without a check.
					EnhancedDataCityInformation cityInfo = (EnhancedDataCityInformation) this.cityList
							.get(cityIdList[i]);

					if (cityInfo.isSelected() == false)
						continue;

					if (cityInfo.isDataCompleted() == false)
					{
						// get the textures first
						ContentSource textureSource = (ContentSource) this.contentSources[3]
								.get(cityInfo.getCityID());
						// A city's textures are fetched before its model; the model item is
						// returned only once the texture source is CURRENT.
						if (textureSource.getStatus() != MetadataSourceInformation.STATUS_CURRENT)
						{
							itemToUpdate = DataItemIdentifier.create(
									(byte) 3, cityInfo.getCityID());
						}
						else
						{
							itemToUpdate = DataItemIdentifier.create((byte) 0,
									cityInfo.getCityID());
						}
						// Stops at the first incomplete selected city, so later cities wait until
						// this one is finished.
						break;
					}
				}
			}
		}

		return itemToUpdate;
	}

	/**
	 * Appends a type 2 identifier for each common texture source whose status is not CURRENT,
	 * using the metadata id, which is also the table key when the tables come from the store.
	 */
	private void getCommonTexturesToUpdate(Vector itemsToUpdate)
	{
		Hashtable textures = this.contentSources[2];

		if (textures != null)
		{
			Enumeration e = textures.elements();
			while (e.hasMoreElements())
			{
				ContentSource source = (ContentSource) e.nextElement();
				if (source != null && source.getStatus() != MetadataSourceInformation.STATUS_CURRENT)
				{
					DataItemIdentifier od = DataItemIdentifier.create((byte) 2,
							source.getUrlArgTemplate().getMetadata().getId());
					itemsToUpdate.addElement(od);
					Logger.edmInfo("[MM] Need to update common city textures " + od);
				}
			}
		}
		else
		{
			Logger.edmInfo("[MM] Content source for common textures is not present");
		}
	}

	/**
	 * Table 3 holds both city textures and MJO textures, so this checks only the texture entries
	 * whose ids also appear in the MJO table; city textures are reached through
	 * getNextDatasetToUpdate instead. An MJO id with no texture entry is skipped.
	 */
	private void getMJOTexturesToUpdate(Vector itemsToUpdate)
	{

		Hashtable mjos = this.contentSources[1];
		Hashtable mjoTextures = this.contentSources[3];

		if (mjos != null && mjoTextures != null)
		{
			Enumeration e = mjos.elements();

			while (e.hasMoreElements())
			{
				ContentSource source = (ContentSource) e.nextElement();
				String id = source.getUrlArgTemplate().getMetadata().getId();

				source = (ContentSource) mjoTextures.get(id);

				if (source != null && source.getStatus() != MetadataSourceInformation.STATUS_CURRENT)
				{
					DataItemIdentifier od = DataItemIdentifier.create(
							(byte) 3, id);
					itemsToUpdate.addElement(od);
					Logger.edmInfo("[MM] Need to update MJO textures " + od);
				}
			}
		}
		else
		{
			Logger.edmInfo("[MM] Content source for MJO or specific textures is not present");
		}
	}

	// common textures and MJO specific textures:
	// check which one needs update and add them to the list
	public DataItemIdentifier[] getTexturesToUpdate()
	{
		Logger.edmInfo("[MM] Getting common textures to update");
		Vector commonTextures = new Vector();
		DataItemIdentifier[] result = null;

		getCommonTexturesToUpdate(commonTextures);
		getMJOTexturesToUpdate(commonTextures);

		// Returns null rather than an empty array when nothing is pending; getNextDatasetToUpdate
		// uses that null to move on to the cities.
		if (commonTextures.size() > 0)
		{
			result = new DataItemIdentifier[commonTextures.size()];
			commonTextures.copyInto(result);
		}

		return result;
	}

	/**
	 * Builds the totals passed to EnhancedDataStorageStatsImpl: selected cities add their model
	 * and type 3 texture sizes to the city pair, while common textures and MJO textures add to the
	 * texture pair. For example, one selected city with model 40 of 100 bytes and textures 50 of
	 * 50 gives city totals 90 of 150.
	 */
	public EnhancedDataStorageStats getDownloadStats()
	{
		Logger.edmInfo("[MM] getDownloadStats");
		// calculate the totals of the selected cities and of the common/MJO textures
		long cityDownloadedData = 0;
		long cityDataSize = 0;
		long textureDownloadedData = 0;
		long textureDataSize = 0;

		// city models
		if (this.contentSources[0] != null)
		{
			// Unselected cities contribute nothing, so deselecting a city shrinks both city
			// totals.
			Enumeration cities = this.cityList.elements();
			EnhancedDataCityInformation cityInfo;

			while (cities.hasMoreElements())
			{
				cityInfo = (EnhancedDataCityInformation) cities.nextElement();
				if (cityInfo.isSelected())
				{
					// Each selected city needs an entry in both table 0 and table 3, as neither
					// lookup is checked for null.
					ContentSource cityModels = (ContentSource) this.contentSources[0]
							.get(cityInfo.getCityID());
					ContentSource cityTextures = (ContentSource) this.contentSources[3]
							.get(cityInfo.getCityID());
					Metadata cityM = cityModels.getUrlArgTemplate().getMetadata();
					Metadata textureM = cityTextures.getUrlArgTemplate().getMetadata();

					// Sizes are accumulated in long variables even though each Metadata stores
					// them as int.
					cityDownloadedData += cityM.getDownloadedContentSize()
							+ textureM.getDownloadedContentSize();
					cityDataSize += cityM.getSize() + textureM.getSize();

					Logger.edmInfo("[MM] After adding city " + cityInfo.getCityID() + " "
							+ cityDownloadedData + "/" + cityDataSize);
				}
			}
		}

		// common textures
		if (this.contentSources[2] != null)
		{
			Enumeration cityTextures = this.contentSources[2]
					.elements();
			ContentSource textureSource;
			while (cityTextures.hasMoreElements())
			{
				textureSource = (ContentSource) cityTextures.nextElement();
				Metadata commonTextureM = textureSource.getUrlArgTemplate().getMetadata();
				textureDataSize += commonTextureM.getSize();
				textureDownloadedData += commonTextureM.getDownloadedContentSize();

				Logger.edmInfo("[MM] After adding common textures "
						+ (textureDownloadedData + cityDownloadedData) + "/"
						+ (textureDataSize + cityDataSize));
			}
		}

		// MJO textures
		Hashtable mjos = this.contentSources[1];
		// MJO textures are matched by MJO id, so texture entries for cities are not counted a
		// second time here.
		Hashtable mjoTextures = this.contentSources[3];

		if (mjos != null && mjoTextures != null)
		{
			Enumeration e = mjos.elements();
			ContentSource source;

			while (e.hasMoreElements())
			{
				source = (ContentSource) e.nextElement();
				String id = source.getUrlArgTemplate().getMetadata().getId();
				source = (ContentSource) mjoTextures.get(id);

				if (source != null)
				{
					Metadata commonTextureM = source.getUrlArgTemplate().getMetadata();
					textureDataSize += commonTextureM.getSize();
					textureDownloadedData += commonTextureM.getDownloadedContentSize();
					Logger.edmInfo("[MM] After adding MJO textures "
							+ source.getUrlArgTemplate().getMetadata().getId() + " "
							+ (textureDownloadedData + cityDownloadedData) + "/"
							+ (textureDataSize + cityDataSize));
				}
			}
		}

		return new EnhancedDataStorageStatsImpl(cityDownloadedData, cityDataSize,
				textureDownloadedData, textureDataSize);
	}

	/**
	 * Null items and every data type except 0 count as selected; for type 0 the id must be in
	 * cityList.
	 */
	public boolean isDatasetSelected(DataItemIdentifier di)
	{
		boolean result = true;
		if (di != null && di.getDataType() == 0)
		{
			EnhancedDataCityInformation cityInfo = (EnhancedDataCityInformation) this.cityList
					.get(di.getDatasetId());

			result = cityInfo.isSelected();
		}

		return result;
	}

	/**
	 * Types 0 and 3 follow the city's selection when the id names a city; a type 3 id that is not
	 * a city is treated as an MJO texture and is enabled only if the MJO table holds that id.
	 * Other types are always enabled.
	 */
	public boolean isDataItemEnabledForDownload(DataItemIdentifier d)
	{
		byte dataType = d.getDataType();
		boolean dataEnabled = true;

		if (dataType == 0
				|| dataType == 3)
		{
			// check for city models.
			EnhancedDataCityInformation cityInfo = (EnhancedDataCityInformation) this.cityList
					.get(d.getDatasetId());

			if (cityInfo != null)
			{
				dataEnabled = cityInfo.isSelected();
			}
			else
			{
				dataEnabled = isDataItemForMJO(d);
			}
		}

		return dataEnabled;
	}

	/**
	 * True only when the MJO geometry table exists and contains the item's dataset id.
	 */
	private boolean isDataItemForMJO(DataItemIdentifier od)
	{
		boolean result = false;
		Hashtable contentSource = this.contentSources[1];

		if (contentSource != null)
		{
			result = contentSource.get(od.getDatasetId()) != null;
		}

		return result;
	}

	/**
	 * Copies the downloaded byte counts of each city's model and texture metadata into its city
	 * entry; each city id must be present in tables 0 and 3.
	 */
	public void updateCityDownloadedDataSize()
	{
		// first go through the city list
		Enumeration cityInfo = this.cityList.elements();
		EnhancedDataCityInformation cityInfoElement;
		ContentSource source;
		Metadata cityModelM;
		Metadata textureM;
		Hashtable cityModels = this.contentSources[0];
		Hashtable textures = this.contentSources[3];

		while (cityInfo.hasMoreElements())
		{
			cityInfoElement = (EnhancedDataCityInformation) cityInfo.nextElement();
			String cityId = cityInfoElement.getCityID();

			// now, get the corresponing content source for model and textures
			source = (ContentSource) cityModels.get(cityId);
			cityModelM = source.getUrlArgTemplate().getMetadata();

			source = (ContentSource) textures.get(cityId);
			textureM = source.getUrlArgTemplate().getMetadata();

			cityInfoElement
					.setDownloadedEnhancedCityModelDataSize(cityModelM.getDownloadedContentSize());
			cityInfoElement.setDownloadedTextureDataSize(textureM.getDownloadedContentSize());
		}
	}

	// sets the downloaded content size of every content source from its status
	public void updateDownloadedSize(ManifestInformation manifest)
	{
		int i;
		// Walks all five tables, so every table must have been set.
		for (i = 0; i < 5; i++)
		{
			Enumeration contentSources = this.contentSources[i].elements();
			while (contentSources.hasMoreElements())
			{
				ContentSource source = (ContentSource) contentSources.nextElement();
				Metadata metadata = source.getUrlArgTemplate().getMetadata();

				// CURRENT sources count as fully downloaded, CHANGED city models take their
				// partial size from the manifest, and everything else restarts at zero. For a
				// CHANGED model of 1000 bytes with 300 recorded in the manifest the result is 300;
				// a CHANGED texture gets 0.
				if (source.getStatus() == STATUS_CURRENT)
				{
					metadata.setDownloadedContentSize(metadata.getSize());
				}
				else if (source.getStatus() == STATUS_CHANGED)
				{
					if (source.getDataType() == 0)
						metadata
								.setDownloadedContentSize(manifest.downloadedDataSize(metadata.getId()));
					else
						metadata.setDownloadedContentSize(0);
				}
				else
				{
					metadata.setDownloadedContentSize(0);
				}
			}
		}

		// now update the city downloaded models
		this.updateCityDownloadedDataSize();
	}

	/**
	 * Copies the selection from the matching city in the given copy, then compares model and
	 * texture versions case-insensitively: a match keeps the earlier downloaded size and marks
	 * CURRENT, a mismatch marks NEW with zero bytes. Cities only in the given copy are dropped and
	 * cities only in this list keep their state.
	 */
	private void preserveCityList(MetadataSourceInformation metadata)
	{
		Logger.edmInfo("[MM] Preserving the city list");
		// get the cities selected from the incomming metadata, and set them to the current one
		// this will be stored to the persistent copy

		Hashtable cityList = metadata.getCityList();
		if (cityList != null)
		{
			// go through my city list, and check if there is a match in the incomming metadata. If
			// so, preserve
			Enumeration e = this.cityList.elements();
			EnhancedDataCityInformation source;
			EnhancedDataCityInformation destination;

			while (e.hasMoreElements())
			{
				destination = (EnhancedDataCityInformation) e.nextElement();
				if (cityList.containsKey(destination.getCityID()))
				{
					source = (EnhancedDataCityInformation) cityList.get(destination.getCityID());

					destination.setSelection(source.isSelected());

					// Model and texture versions are judged separately, so a city can keep its
					// textures while its model is marked for download.
					if (source.getVersion().equalsIgnoreCase(destination.getVersion()))
					{
						destination.setEnhancedCityModelStatus(STATUS_CURRENT);
						destination.setDownloadedEnhancedCityModelDataSize(source
								.getDownloadedEnhancedCityModelDataSize());
					}
					else
					{
						destination.setEnhancedCityModelStatus(STATUS_NEW);
						destination.setDownloadedEnhancedCityModelDataSize(0);
					}

					if (source.getTextureVersion()
							.equalsIgnoreCase(destination.getTextureVersion()))
					{
						destination.setTextureStatus(STATUS_CURRENT);
						destination.setDownloadedTextureDataSize(source
								.getDownloadedTextureDataSize());
					}
					else
					{
						destination.setTextureStatus(STATUS_NEW);
						destination.setDownloadedTextureDataSize(0);
					}
				}
			}
		}
	}

	/**
	 * For each source here whose id also appears in the given copy, an equal manifest version
	 * carries over the status and downloaded size; a different version marks it CHANGED. Sources
	 * with no match keep their own status, which is NEW for a freshly built ContentSource.
	 */
	private void preserveContentSources(MetadataSourceInformation metadata)
	{
		Logger.edmInfo("[MM] Preserving the content sources");
		Hashtable sources;
		ContentSource s1;
		ContentSource s2;

		// copy the status and the downloaded content size from the incoming metadata
		// to the matching items of this one
		for (byte j = 0; j < 5; j++)
		{
			sources = metadata.getContentSources(j);
			// Types missing on either side are skipped rather than treated as empty.
			if (sources != null && this.contentSources[j] != null)
			{
				Enumeration elements = this.contentSources[j].elements();
				while (elements.hasMoreElements())
				{
					s2 = (ContentSource) elements.nextElement();

					Metadata m2 = s2.getUrlArgTemplate().getMetadata();
					String id = m2.getId();
					if (sources.containsKey(id))
					{
						s1 = (ContentSource) sources.get(id);
						Metadata m1 = s1.getUrlArgTemplate().getMetadata();
						Logger.edmInfo("[MM] Preserving " + s1);

						if (m1.getManifestVersion().equalsIgnoreCase(m2.getManifestVersion()))
						{
							s2.setStatus(s1.getStatus());
							m2.setDownloadedContentSize(m1.getDownloadedContentSize());
						}
						else
						{
							// need to download this.
							s2.setStatus(STATUS_CHANGED);
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps this object's sources and cities and copies status, downloaded sizes and selections
	 * from the given copy, then saves this object as the persistent copy and returns it.
	 */
	public MetadataSourceInformation preserve(MetadataSourceInformation metadata)
	{
		Logger.edmInfo("[MM] Preserving the metadata");
		preserveContentSources(metadata);
		preserveCityList(metadata);
		Logger.edmInfo("[MM] Preserving the metadata done");
		MetadataSourceInformation.savePersistentCopy(this);
		return this;
	}

	/**
	 * Returns the live table, so changes made by callers show up in this object and in the next
	 * save.
	 */
	public Hashtable getCityList()
	{
		return this.cityList;
	}

	public EnhancedDataCityInformation getCityInformation(DataItemIdentifier od)
	{
		return getCityInformation(od.getDatasetId());
	}

	/**
	 * Null when no city list is set or the id is unknown.
	 */
	public EnhancedDataCityInformation getCityInformation(String cityId)
	{
		EnhancedDataCityInformation result = null;

		if (this.cityList != null)
		{
			result = (EnhancedDataCityInformation) this.cityList.get(cityId);
		}

		return result;
	}

	public String getCitySummaryDisplay()
	{
		return citySummaryDisplay;
	}

	/**
	 * Follows cityOrder; null when no order is set, and an id absent from cityList leaves a null
	 * slot in the array.
	 */
	public EnhancedDataCityInformation[] getCityListInOriginalOrder()
	{
		EnhancedDataCityInformation[] result = null;

		if (this.cityOrder != null)
		{
			Vector v = new Vector();
			int count = this.cityOrder.length;

			for (int i = 0; i < count; i++)
			{
				v.addElement(this.cityList.get(this.cityOrder[i]));
			}

			result = new EnhancedDataCityInformation[count];
			v.copyInto(result);
		}

		return result;
	}

	/**
	 * Returns whichever key the table enumerates first, or null when the table is missing or
	 * empty; Hashtable gives no fixed order, so this is meaningful when the table holds one entry.
	 */
	public String getCommonTexturesDatasetId()
	{
		Hashtable commonT = this.contentSources[2];

		if (commonT != null)
		{
			Enumeration e = commonT.keys();
			if (e.hasMoreElements())
			{
				return (String) e.nextElement();
			}
		}

		return null;
	}

	/**
	 * Same first-key rule as getCommonTexturesDatasetId, applied to the realistic signs table.
	 */
	public String getRealisticSignsDatasetId()
	{
		Hashtable t = this.contentSources[4];
		if (t != null)
		{
			Enumeration e = t.keys();
			if (e.hasMoreElements())
			{
				return (String) e.nextElement();
			}
		}

		return null;
	}

	/**
	 * Same first-key rule, applied to the MJO geometry table.
	 */
	public String getMotorwayJunctionObjectsDatasetId()
	{
		Hashtable t = this.contentSources[1];
		if (t != null)
		{
			Enumeration e = t.keys();
			if (e.hasMoreElements())
			{
				return (String) e.nextElement();
			}
		}

		return null;
	}

	/**
	 * dataType must be 0 to 4, or the array access throws; the returned table is the live one.
	 */
	public Hashtable getContentSources(byte dataType)
	{
		return this.contentSources[dataType];
	}

	/**
	 * An unknown type table or id counts as needing an update; a known source needs one unless its
	 * status is CURRENT.
	 */
	public boolean isUpdateNeeded(DataItemIdentifier od)
	{
		boolean result = true;
		ContentSource source;

		if (this.contentSources[od.getDataType()] != null)
		{
			source = (ContentSource) this.contentSources[od.getDataType()]
					.get(od.getDatasetId());

			if (source != null)
			{
				result = (source.getStatus() != MetadataSourceInformation.STATUS_CURRENT);
			}
		}

		return result;
	}

	/**
	 * Keys of the given table are expected to be metadata ids, as every lookup uses them.
	 */
	public void setContentSources(Hashtable contentSource, byte dataType)
	{
		this.contentSources[dataType] = contentSource;
	}

	public void setCityOrder(String[] cityOrder)
	{
		this.cityOrder = cityOrder;
	}

	public void setCityList(Hashtable cityList)
	{
		this.cityList = cityList;
	}

	/**
	 * The table for the item's type must be set; only the presence of the id is checked.
	 */
	public boolean isDatasetValid(DataItemIdentifier od)
	{
		boolean result = false;
		if (od != null)
		{
			Hashtable metadata = this.contentSources[od.getDataType()];
			result = metadata.get(od.getDatasetId()) != null;
		}

		return result;
	}

	/**
	 * Returns a type 0 identifier for each selected city, and an empty array rather than null when
	 * none are selected.
	 */
	public DataItemIdentifier[] getSelectedCities()
	{
		Vector v = new Vector();
		EnhancedDataCityInformation city;
		Enumeration e = this.cityList.elements();

		while (e.hasMoreElements())
		{
			city = (EnhancedDataCityInformation) e.nextElement();
			if (city.isSelected())
			{
				v.addElement(DataItemIdentifier.create((byte) 0, city
						.getCityID()));
			}
		}

		DataItemIdentifier[] result = new DataItemIdentifier[v.size()];
		v.copyInto(result);
		return result;
	}

	/**
	 * Only a change from selected to unselected discards data: the city's texture and model
	 * sources are reset to NEW with zero bytes and the city entry is reset. Any other combination
	 * just stores the new selection. The result is saved at the end.
	 */
	public void updateSelectedCities(EnhancedDataCityInformation[] cities)
	{
		Logger.edmInfo("[MM] Updating Metadata with selected cities");
		EnhancedDataCityInformation city;
		boolean oldSelection, newSelection;

		// first, update the city selection
		for (int i = 0; i < cities.length; i++)
		{
			// Each given city id must be in cityList, since its entry is used without a null
			// check.
			city = getCityInformation(cities[i].getCityID());
			oldSelection = city.isSelected();
			newSelection = cities[i].isSelected();

			if (oldSelection == true && newSelection == false)
			{
				// deleting the city
				resetContentSource((byte) 3, cities[i]
						.getCityID());
				resetContentSource((byte) 0, cities[i].getCityID());
				city.reset();
				Logger
						.edmInfo("[MM] City selection changed: " + city.getCityID() + " " + newSelection);
			}
			else
			{
				// adding a city.
				city.setSelection(newSelection);
			}
		}

		savePersistentCopy(this);
	}

	/**
	 * The table for the type and the id must both exist.
	 */
	private void resetContentSource(byte dataType, String datasetId)
	{
		ContentSource source = (ContentSource) this.contentSources[dataType].get(datasetId);
		source.reset();
	}

	/**
	 * Returns the total size from metadata, or 0 for a null item or an unknown id; the table for
	 * the type must exist.
	 */
	public int getDataItemSize(DataItemIdentifier dataItem)
	{
		int result = 0;

		if (dataItem != null)
		{
			Hashtable t = this.contentSources[dataItem.getDataType()];
			ContentSource source = (ContentSource) t.get(dataItem.getDatasetId());

			if (source != null)
			{
				result = source.getUrlArgTemplate().getMetadata().getSize();
			}
		}

		return result;
	}

	/**
	 * Null when no city list is set or the city is unknown.
	 */
	public Box getBoundingBox(String cityId)
	{
		Box result = null;

		if (this.cityList != null)
		{
			EnhancedDataCityInformation cm = (EnhancedDataCityInformation) this.cityList.get(cityId);
			if (cm != null)
				result = cm.getBoundingBox();
		}

		return result;
	}

	/**
	 * Null when the type table or the dataset is missing.
	 */
	public String getManifestVersion(byte dataType, String datasetId)
	{
		String result = null;
		if (this.contentSources[dataType] != null)
		{
			ContentSource source = (ContentSource) this.contentSources[dataType].get(datasetId);
			if (source != null)
			{
				result = source.getUrlArgTemplate().getMetadata().getManifestVersion();
			}
		}

		return result;
	}

	/**
	 * Reads only the city model table, so it serves city ids only; null when absent.
	 */
	public ProjectionParameters getProjectParameters(String datasetId)
	{
		ProjectionParameters result = null;

		if (this.contentSources[0] != null)
		{
			ContentSource source = (ContentSource) this.contentSources[0]
					.get(datasetId);

			if (source != null)
			{
				result = source.getUrlArgTemplate().getMetadata().getProjectionParameters();
			}
		}

		return result;
	}

	/**
	 * Clears the distance order first, so a null location falls back to cityOrder. With a
	 * location, the cities from getCityListInOriginalOrder are sorted nearest first, so cityOrder
	 * must be set and each of its ids must be in cityList.
	 */
	public void setCurrentLocation(final GPSPoint gpsPoint)
	{
		this.citiesOrderedByDistance = null;

		if (gpsPoint != null)
		{
			// take the city center and current location, and figure out the order
			EnhancedDataCityInformation[] cities = getCityListInOriginalOrder();

			// sort it
			HeapSort.sort(cities, new Comparator()
			{
				// Computes the distance from the location to each city's center with
				// Spatial.losDistance on every comparison. With distances 5 and 2 it returns 1,
				// which places the second city first.
				public int compare(Object arg0, Object arg1)
				{
					GPSPoint center = ((EnhancedDataCityInformation) arg0).getCenter();
					GPSPoint center2 = ((EnhancedDataCityInformation) arg1).getCenter();

					double distance1 = Spatial.losDistance(gpsPoint.getLatitude(), gpsPoint
							.getLongitude(), center.getLatitude(), center.getLongitude(), null);
					double distance2 = Spatial.losDistance(gpsPoint.getLatitude(), gpsPoint
							.getLongitude(), center2.getLatitude(), center2.getLongitude(), null);

					// The result is 1 when the first city is farther from gpsPoint than the
					// second, -1 when it is nearer, and 0 on a tie, so the nearest comes first.
					int result = 0;
					if (distance1 > distance2)
						result = 1;
					else if (distance1 < distance2)
						result = -1;
					return result;
				}

			});

			// Only ids are kept, so later selection changes still apply through cityList.
			this.citiesOrderedByDistance = new String[cities.length];
			for (int i = 0; i < cities.length; i++)
			{
				this.citiesOrderedByDistance[i] = cities[i].getCityID();
			}
		}
	}

	/**
	 * Lists every content source of every type, each followed by a carriage return.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.contentSources.length; i++)
		{
			if (this.contentSources[i] != null)
			{
				Enumeration elements = this.contentSources[i].elements();
				while (elements.hasMoreElements())
				{
					sb.append(elements.nextElement()).append("\r");
				}
			}
		}

		return sb.toString();
	}

	public void setCitySummaryDisplay(String citySummaryDisplay)
	{
		this.citySummaryDisplay = citySummaryDisplay;

	}

	/**
	 * Marks the source CURRENT and sets its downloaded size to its total. For types 0 and 3 it
	 * also sets the city entry's downloaded size from the city's own size fields, then saves. A
	 * type 3 MJO texture has no city entry, so only its metadata changes.
	 */
	public void onDatasetUpdateComplete(DataItemIdentifier appDataItem)
	{
		byte dataType = appDataItem.getDataType();
		Hashtable cs = this.contentSources[dataType];
		ContentSource source = (ContentSource) cs.get(appDataItem.getDatasetId());
		Metadata md = source.getUrlArgTemplate().getMetadata();
		source.setStatus(STATUS_CURRENT);
		md.setDownloadedContentSize(md.getSize());
		Logger.edmInfo("[MM] Download complete for " + appDataItem);

		if (dataType == 0 || dataType == 3)
		{
			// get the city information or the city textures that this came from
			// need to update the corresponding downloaded data size
			EnhancedDataCityInformation cityInfo = getCityInformation(appDataItem);

			if (cityInfo != null)
			{
				if (dataType == 0)
					cityInfo.setDownloadedEnhancedCityModelDataSize(cityInfo
							.getEnhancedCityModelDataSize());
				else
					cityInfo.setDownloadedTextureDataSize(cityInfo.getTextureDataSize());
			}
		}

		// save the changes to the persistent copy
		MetadataSourceInformation.savePersistentCopy(this);
	}

	/**
	 * Adds the bytes of one finished piece to the running total, such as 200 plus 50 giving 250.
	 * Only type 0 is mirrored into the city entry, and nothing is saved here.
	 */
	public void onDataitemUpdateComplete(DataItemIdentifier appDataItem, int downloadedSize)
	{
		byte dataType = appDataItem.getDataType();
		Hashtable cs = this.contentSources[dataType];
		Metadata m = ((ContentSource) cs.get(appDataItem.getDatasetId())).getUrlArgTemplate()
				.getMetadata();

		m.setDownloadedContentSize(m.getDownloadedContentSize() + downloadedSize);

		if (dataType == 0)
		{
			EnhancedDataCityInformation cityInfo = this.getCityInformation(appDataItem);
			if (cityInfo != null)
				cityInfo.setDownloadedEnhancedCityModelDataSize(m.getDownloadedContentSize());
		}
	}

	/**
	 * The table for the type must exist; an unknown id is only logged.
	 */
	public void updateDataVersion(DataItemIdentifier dataItem, String newVersion)
	{
		ContentSource source = null;
		Hashtable cs = this.contentSources[dataItem.getDataType()];
		source = (ContentSource) cs.get(dataItem.getDatasetId());

		if (source != null)
		{
			Logger.edmWarning("update manifest version: for dataset " + dataItem);
			source.updateManifestVersion(newVersion);
		}
		else
		{
			Logger.edmWarning("cannot update manifest version: no metadata found for "
					+ dataItem);
		}
	}

	/**
	 * Per-dataset descriptor: id, manifest version, two corner points, total and downloaded byte
	 * counts, a display name and optional projection parameters. getPersistentCopy builds each
	 * city's box and center from the corner points.
	 */
	public static class Metadata
	{
		private boolean		forceDelete;
		private String		id;
		private String		manifestVersion;
		private double		point1Lat;
		private double		point1Lon;
		private double		point2Lat;

		private double		point2Lon;
		private int			downloadedContentSize;
		private int			totalSize;
		private String		displayName;
		private ProjectionParameters	projectionParameters;

		public String getDisplayName()
		{
			return this.displayName;
		}

		public int getDownloadedContentSize()
		{
			return this.downloadedContentSize;
		}

		public String getId()
		{
			return this.id;
		}

		public String getManifestVersion()
		{
			return this.manifestVersion;
		}

		public double getPoint1Lat()
		{
			return this.point1Lat;
		}

		public double getPoint1Lon()
		{
			return this.point1Lon;
		}

		public double getPoint2Lat()
		{
			return this.point2Lat;
		}

		public double getPoint2Lon()
		{
			return this.point2Lon;
		}

		public ProjectionParameters getProjectionParameters()
		{
			return this.projectionParameters;
		}

		public int getSize()
		{
			return this.totalSize;
		}

		public boolean isForceDelete()
		{
			return this.forceDelete;
		}

		public void setDisplayName(String displayName)
		{
			this.displayName = displayName;
		}

		public void setDownloadedContentSize(int downloadedContentSize)
		{
			this.downloadedContentSize = downloadedContentSize;
		}

		public void setForceDelete(boolean forceDelete)
		{
			this.forceDelete = forceDelete;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public void setManifestVersion(String manifestVersion)
		{
			this.manifestVersion = manifestVersion;
		}

		public void setPoint1(double point1_lat, double point1_lon)
		{
			this.point1Lat = point1_lat;
			this.point1Lon = point1_lon;
		}

		public void setPoint2(double point2_lat, double point2_lon)
		{
			this.point2Lat = point2_lat;
			this.point2Lon = point2_lon;
		}

		public void setProjectionParameters(ProjectionParameters projectionParameters)
		{
			this.projectionParameters = projectionParameters;
		}

		public void setSize(int totalSize)
		{
			this.totalSize = totalSize;
		}

		/**
		 * Lists every field on one line for logging.
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Metadata: ").append("diplayName=").append(displayName).append(
					" downloadedContentSize=").append(downloadedContentSize).append(" totalSize=")
					.append(totalSize).append(" forceDelete=").append(forceDelete).append(" id=")
					.append(id).append(" manifestVersion=").append(manifestVersion).append(
							" point1Lat=").append(point1Lat).append(" point1Lon=").append(point1Lon)
					.append(" point2Lat=").append(point2Lat).append(" point2Lon=").append(point2Lon)
					.append(" ").append(projectionParameters);
			return sb.toString();
		}
	}

	/**
	 * Template settings for a content source, plus the Metadata that every caller reaches through
	 * getUrlArgTemplate().getMetadata().
	 */
	public static class UrlArgTemplate
	{
		private int		cacheId;
		private boolean	forceLoad;
		private int		maxZoom;
		private int		minZoom;
		private int		tileSize;
		private Metadata	metadata;
		private String	template;
		private String	type;

		public UrlArgTemplate()
		{
		}

		public int getCacheId()
		{
			return this.cacheId;
		}

		public int getMaxZoom()
		{
			return this.maxZoom;
		}

		public Metadata getMetadata()
		{
			return this.metadata;
		}

		public int getMinZoom()
		{
			return this.minZoom;
		}

		public String getTemplate()
		{
			return template;
		}

		public int getTileSize()
		{
			return this.tileSize;
		}

		public String getType()
		{
			return this.type;
		}

		public boolean isForceLoad()
		{
			return this.forceLoad;
		}

		public void setCacheId(int cacheId)
		{
			this.cacheId = cacheId;
		}

		public void setForceLoad(boolean forceLoad)
		{
			this.forceLoad = forceLoad;
		}

		public void setMaxZoom(int maxZoom)
		{
			this.maxZoom = maxZoom;
		}

		public void setMetadata(Metadata metadata)
		{
			this.metadata = metadata;
		}

		public void setMinZoom(int minZoom)
		{
			this.minZoom = minZoom;
		}

		public void setTemplate(String template)
		{
			this.template = template;
		}

		public void setTileSize(int tileSize)
		{
			this.tileSize = tileSize;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		/**
		 * Lists every field followed by the nested metadata.
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Url arguement: ").append(" cacheId=").append(cacheId).append(" forceLoad=")
					.append(forceLoad).append(" maxZoom=").append(maxZoom).append(" minZoom=")
					.append(minZoom).append(" template=").append(template).append(" type=").append(
							type).append(" tileSize=").append(tileSize).append(" ").append(metadata);
			return sb.toString();
		}
	}

	/**
	 * One downloadable dataset entry: origin settings, data type, status and its URL template. A
	 * new source starts as STATUS_NEW.
	 */
	public static class ContentSource
	{
		private String			baseUrl;
		private String			country;
		private byte			dataType;
		private String			gen;
		private boolean			internalSource;
		private String			projection;
		private byte			status				= STATUS_NEW;
		private UrlArgTemplate	urlArgTemplate;

		public ContentSource()
		{
		}

		public String getBaseUrl()
		{
			return this.baseUrl;
		}

		public String getCountry()
		{
			return this.country;
		}

		public byte getDataType()
		{
			return this.dataType;
		}

		public String getGen()
		{
			return this.gen;
		}

		public boolean getInternalSource()
		{
			return this.internalSource;
		}

		public String getProjection()
		{
			return this.projection;
		}

		public byte getStatus()
		{
			return this.status;
		}

		public UrlArgTemplate getUrlArgTemplate()
		{
			return this.urlArgTemplate;
		}

		public boolean isInternalSource()
		{
			return this.internalSource;
		}

		/**
		 * Returns the source to NEW with zero downloaded bytes; the URL template and its metadata
		 * must be set.
		 */
		public void reset()
		{
			this.status = STATUS_NEW;
			this.urlArgTemplate.getMetadata().setDownloadedContentSize(0);
		}

		public void setBaseUrl(String baseUrl)
		{
			this.baseUrl = baseUrl;
		}

		public void setCountry(String country)
		{
			this.country = country;
		}

		public void setDataType(byte dataType)
		{
			this.dataType = dataType;
		}

		public void setGen(String gen)
		{
			this.gen = gen;
		}

		public void setInternalSource(boolean internalSource)
		{
			this.internalSource = internalSource;
		}

		public void setProjection(String projection)
		{
			this.projection = projection;
		}

		public void setStatus(byte status)
		{
			this.status = status;
		}

		public void setUrlArgTemplate(UrlArgTemplate urlArgTemplate)
		{
			this.urlArgTemplate = urlArgTemplate;
		}

		/**
		 * Shows the data type and status as text through WantedContent and getStatusString.
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Content source: ").append(" Country=").append(country).append(" DataType=")
					.append(WantedContent.getDataTypeString(dataType)).append(" Status=")
					.append(MetadataSourceInformation.getStatusString(status)).append(" BaseUrl=")
					.append(baseUrl).append(" gen=").append(gen).append(" Internal Source=")
					.append(internalSource).append(" ").append(urlArgTemplate);
			return sb.toString();
		}

		/**
		 * Changes nothing when the old version is null or equals the new one ignoring case. "1.2"
		 * to "1.3" stores the new version and marks CHANGED, while "abc" to "ABC" does nothing.
		 * The downloaded size is left as it was.
		 */
		public void updateManifestVersion(String newVersion)
		{
			String oldVersion = this.urlArgTemplate.getMetadata().getManifestVersion();
			if (oldVersion != null && !oldVersion.equalsIgnoreCase(newVersion))
			{
				this.urlArgTemplate.getMetadata().setManifestVersion(newVersion);
				this.status = STATUS_CHANGED;
				Logger.edmInfo("[MM] Metadata version changed from " + oldVersion
						+ " to " + newVersion);
			}
		}
	}

	/**
	 * CURRENT prints as STATUS_NOCHANGE and CHANGED as STATUS_UPDATED; any other value prints as
	 * unknown.
	 */
	public static String getStatusString(byte status)
	{
		return status == STATUS_NEW ? "STATUS_NEW" : (status == STATUS_CURRENT ? "STATUS_NOCHANGE"
				: (status == STATUS_CHANGED ? "STATUS_UPDATED" : "UNKNOWN STATUS"));
	}

	/**
	 * Reads record 1 in the layout savePersistentCopy writes: header, summary text, city order,
	 * the per-type source tables, then city id and selection pairs. City entries are rebuilt from
	 * their type 0 and type 3 metadata. Returns null for an empty store, a header mismatch or any
	 * read failure, and closes the store in every case.
	 */
	public static MetadataSourceInformation getPersistentCopy()
	{
		MetadataSourceInformation result = null;
		NimStore store = null;

		try
		{
			store = NimStore.openNimStore(METADATA_STORE_NAME, true);

			if (store != null && store.getNumRecords() > 0)
			{
				Logger.edmInfo("[MM] Loading persistent copy of Metadata");
				// Only record 1 is read; savePersistentCopy writes to the same record.
				byte[] data = store.getRecord(1);
				ByteArrayInputStream bin = new ByteArrayInputStream(data);
				DataInputStream in = new DataInputStream(bin);
				result = new MetadataSourceInformation();
				String storeName = in.readUTF();
				byte version = in.readByte();
				if (storeName.equals(MetadataSourceInformation.METADATA_STORE_NAME)
						&& version == MetadataSourceInformation.METADATA_STORE_VERSION)
				{
					result.setCitySummaryDisplay(in.readUTF());
					int cityOrderCount = in.readInt();
					// A zero count leaves cityOrder null, which is what the save writes for a null
					// order.
					if (cityOrderCount > 0)
					{
						int index = 0;
						String[] cityOrder = new String[cityOrderCount];
						while (index < cityOrderCount)
							cityOrder[index++] = in.readUTF();
						result.setCityOrder(cityOrder);
					}
					// The type count comes from the stream; tables for types it does not cover
					// stay null.
					byte typeCount = in.readByte();
					for (byte i = 0; i < typeCount; i++)
					{
						Hashtable table = new Hashtable();
						int sourceCount = in.readInt();
						for (int j = 0; j < sourceCount; j++)
						{
							// Each field is read in the same order savePersistentCopy writes it;
							// reordering either side misreads every field after the change.
							ContentSource cs = new ContentSource();
							cs.setBaseUrl(in.readUTF());
							cs.setCountry(in.readUTF());
							cs.setDataType(in.readByte());
							cs.setGen(in.readUTF());
							cs.setInternalSource(in.readBoolean());
							cs.setProjection(in.readUTF());
							cs.setStatus(in.readByte());
							UrlArgTemplate uat = new UrlArgTemplate();
							uat.setCacheId(in.readInt());
							uat.setForceLoad(in.readBoolean());
							uat.setMaxZoom(in.readInt());
							uat.setMinZoom(in.readInt());
							uat.setTemplate(in.readUTF());
							uat.setTileSize(in.readInt());
							uat.setType(in.readUTF());
							Metadata md = new Metadata();
							uat.setMetadata(md);
							md.setDisplayName(in.readUTF());
							md.setForceDelete(in.readBoolean());
							md.setId(in.readUTF());
							md.setManifestVersion(in.readUTF());
							md.setPoint1(in.readDouble(), in.readDouble());
							md.setPoint2(in.readDouble(), in.readDouble());
							// The flag marks whether projection parameters follow; Java evaluates
							// the constructor arguments left to right, so the reads match the
							// write order.
							if (in.readBoolean())
							{
								md.setProjectionParameters(new ProjectionParametersImpl(
										in.readUTF(), in.readDouble(), in.readDouble(), in
												.readDouble(), in.readDouble(), in.readDouble(), in
												.readDouble(), in.readUTF()));
							}
							md.setSize(in.readInt());
							md.setDownloadedContentSize(in.readInt());
							cs.setUrlArgTemplate(uat);
							// Keyed by metadata id, the key every lookup in this class uses.
							table.put(md.getId(), cs);
						}
						result.setContentSources(table, i);
					}
					int cityCount = in.readInt();
					Hashtable table = new Hashtable();
					Hashtable contentSource = result
							.getContentSources((byte) 0);
					Hashtable texture = result
							.getContentSources((byte) 3);
					for (int i = 0; i < cityCount; i++)
					{
						String cityId = in.readUTF();
						boolean selected = in.readBoolean();
						// A city id missing from table 0 or 3 throws here, and the catch below
						// then drops the whole copy.
						ContentSource csMD = (ContentSource) contentSource.get(cityId);
						Metadata metadata = csMD.getUrlArgTemplate().getMetadata();
						ContentSource textureCs = (ContentSource) texture.get(cityId);
						Metadata textureMD = textureCs.getUrlArgTemplate().getMetadata();
						Box box = new Box(
								new GPSPoint(
										metadata.getPoint1Lat(),
										metadata.getPoint1Lon()),
								new GPSPoint(
										metadata.getPoint2Lat(),
										metadata.getPoint2Lon()));
						// center of the bounding box
						GPSPoint point = new GPSPoint((metadata.getPoint1Lat()
								+ metadata.getPoint2Lat()) / 2, (metadata.getPoint1Lon()
								+ metadata.getPoint2Lon()) / 2);
						EnhancedDataCityInformation city = new EnhancedDataCityInformation(cityId,
								metadata.getManifestVersion(), metadata.getSize(), metadata
										.getDisplayName(), box, point);
						city.setDownloadedEnhancedCityModelDataSize(metadata
								.getDownloadedContentSize());
						city.setEnhancedCityModelStatus(csMD.getStatus());
						city.setTextureVersion(textureMD.getManifestVersion());
						city.setTextureDataSize(textureMD.getSize());
						city.setDownloadedTextureDataSize(textureMD.getDownloadedContentSize());
						city.setTextureStatus(textureCs.getStatus());
						city.setSelection(selected);
						table.put(city.getCityID(), city);
					}
					result.setCityList(table);
				}
				else
				{
					// different version of persistent Metadata - ignore
					Logger.edmInfo("[MM] Persistent Metadata ignored -- name version mismatch");
					result = null;
				}

				in.close();
			}
		}
		catch (Exception exp)
		{
			result = null;
			Logger.edmWarning(exp);
			Logger.edmWarning("Exception during loading of persistent Metadata");
		}
		finally
		{
			if (store != null)
				store.closeNimStore();
		}
		return result;
	}

	/**
	 * Serializes into memory first and writes to the store only if that succeeds, so a failed
	 * serialization leaves the stored record untouched. DataOutputStream.writeUTF throws on a null
	 * string, so every string field must be set.
	 */
	public static void savePersistentCopy(MetadataSourceInformation metadata)
	{
		// the content source information should be preserved across runs
		byte[] result = null;

		// need to free store in all scenarios

		try
		{
			if (metadata != null)
			{
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bout);
				out.writeUTF(MetadataSourceInformation.METADATA_STORE_NAME);
				out.writeByte(MetadataSourceInformation.METADATA_STORE_VERSION);
				// A null summary text also aborts the save, as writeUTF cannot write it.
				out.writeUTF(metadata.getCitySummaryDisplay());
				if (metadata.cityOrder != null)
				{
					int count = metadata.cityOrder.length;
					out.writeInt(count);
					for (int i = 0; i < count; i++)
						out.writeUTF(metadata.cityOrder[i]);
				}
				else
					out.writeInt(0);
				// Always writes five tables, so every type table must be set or the save fails.
				out.writeByte(5);
				for (byte i = 0; i < 5; i++)
				{
					Hashtable table = metadata.getContentSources(i);
					out.writeInt(table.size());
					Enumeration e = table.elements();
					while (e.hasMoreElements())
					{
						ContentSource cs = (ContentSource) e.nextElement();
						out.writeUTF(cs.getBaseUrl());
						out.writeUTF(cs.getCountry());
						out.writeByte(cs.getDataType());
						out.writeUTF(cs.getGen());
						out.writeBoolean(cs.isInternalSource());
						out.writeUTF(cs.getProjection());
						out.writeByte(cs.getStatus());
						UrlArgTemplate uat = cs.getUrlArgTemplate();
						out.writeInt(uat.getCacheId());
						out.writeBoolean(uat.isForceLoad());
						out.writeInt(uat.getMaxZoom());
						out.writeInt(uat.getMinZoom());
						out.writeUTF(uat.getTemplate());
						out.writeInt(uat.getTileSize());
						out.writeUTF(uat.getType());
						Metadata md = uat.getMetadata();
						out.writeUTF(md.getDisplayName());
						out.writeBoolean(md.isForceDelete());
						out.writeUTF(md.getId());
						out.writeUTF(md.getManifestVersion());
						out.writeDouble(md.getPoint1Lat());
						out.writeDouble(md.getPoint1Lon());
						out.writeDouble(md.getPoint2Lat());
						out.writeDouble(md.getPoint2Lon());
						
						ProjectionParameters pp = md.getProjectionParameters();
						if (pp == null)
							out.writeBoolean(false);
						else
						{
							out.writeBoolean(true);
							out.writeUTF(pp.getProjection());
							out.writeDouble(pp.getOriginLat());
							out.writeDouble(pp.getOriginLon());
							out.writeDouble(pp.getScaleFactor());
							out.writeDouble(pp.getFalseEasting());
							out.writeDouble(pp.getFalseNorthing());
							out.writeDouble(pp.getZOffset());
							out.writeUTF(pp.getDatum());
						}
						out.writeInt(md.getSize());
						out.writeInt(md.getDownloadedContentSize());
					}
				}
				// Only the id and selection are stored per city; everything else is rebuilt from
				// metadata on load.
				Hashtable table = metadata.getCityList();
				out.writeInt(table.size());
				Enumeration e = table.elements();
				while (e.hasMoreElements())
				{
					EnhancedDataCityInformation city = (EnhancedDataCityInformation) e.nextElement();
					out.writeUTF(city.getCityID());
					out.writeBoolean(city.isSelected());
				}

				out.flush();
				result = bout.toByteArray();
				out.close();
			}
		}
		catch (Exception write)
		{
			Logger.edmWarning(write);
			return;
		}

		NimStore store = null;

		try
		{
			store = NimStore.openNimStore(METADATA_STORE_NAME, true);
			if (store != null)
			{
				// The first save adds the record and later saves overwrite record 1.
				if (store.getNumRecords() < 1)
				{
					store.addRecord(result, 0, result.length, true);
				}
				else
				{
					store.setRecord(1, result, 0, result.length, true);
				}
				// close and commit it immediately
				store.closeNimStore();
			}
		}
		catch (Exception e)
		{
			Logger.edmError(e);
		}
		finally
		{
			if (store != null)
				store.closeNimStore();
		}
	}

	/**
	 * Deletes the whole store; a failure is only logged, and the in-memory state is left
	 * unchanged.
	 */
	public void masterClear()
	{
		Logger.edmInfo("[MM] MetadataSourceInformation.masterClear");
		
		try
		{
			NimStore.deleteNimStore(METADATA_STORE_NAME);
		}
		catch (Exception e)
		{
			Logger.edmInfo(e);
		}
	}
}
