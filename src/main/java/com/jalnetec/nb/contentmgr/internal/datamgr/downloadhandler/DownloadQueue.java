/*
 * Keeps download requests in one Vector per priority level, with index 0 served first, and hands
 * them out one at a time. An element stays in its Vector while it downloads, flagged pending by
 * peekNextAndMarkPending. That lets the same object block duplicate requests until remove(Element)
 * is called after the download. maximumLevel limits which levels are handed out and searched for
 * pending items, without discarding anything at higher levels.
 */
package com.jalnetec.nb.contentmgr.internal.datamgr.downloadhandler;

import com.jalnetec.nb.data.internal.DataItemIdentifier;
import com.jalnetec.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

public class DownloadQueue {
	private final Vector[] queue;
	private final int queueLevelCount;
	/**
	 * Highest level currently served; the constructor sets it to the last level so that all levels
	 * start enabled.
	 */
	private int maximumLevel = 0;

	public class Element {
		private DataItemIdentifier itemId;
		private int level;
		/**
		 * Set once when the element is handed out and never cleared; peekNextAndMarkPending skips
		 * a pending element until it is removed.
		 */
		private boolean pending;
		
		private Element(DataItemIdentifier itemId, int level) {
			this.itemId = itemId;
			this.level = level;
			pending = false;
		}
		
		public DataItemIdentifier getItemId() {
			return itemId;
		}
		
		public int getItemLevel() {
			return level;
		}
		
		public boolean isPending() {
			return pending;
		}
		
		public void markPending() {
			pending = true;
		}
	}
	
	public DownloadQueue(int queueLevelCount) {
		if (queueLevelCount < 1) {
			throw new IllegalArgumentException("queue priority levels must be one or more");
		}

		queue = new Vector[queueLevelCount];
		for (int i = 0; i < queueLevelCount; ++i) {
			queue[i] = new Vector();
		}
		this.queueLevelCount = queueLevelCount;
		
		// all levels are enabled initially
		maximumLevel = queueLevelCount - 1;
	}

	private void verifyLevel(int level) {
		if (level < 0 || level >= queueLevelCount) {
			throw new IllegalArgumentException("level not in valid range");
		}
	}

	private void verifyNonNull(Object o) {
		if (o == null) {
			throw new NullPointerException();
		}
	}

	public synchronized int getMaximumLevel() {
		return maximumLevel;
	}

	/**
	 * A request is ignored if the item is already pending at a served level, or already waiting at
	 * the same or a more urgent level. Otherwise copies at less urgent levels up to maximumLevel
	 * are dropped, which moves the item up. Example: with the item waiting at level 1, insert(0,
	 * item) finds nothing at level 0, removes it from level 1 and appends it at level 0; insert(1,
	 * item) with the item at level 0 adds nothing.
	 */
	public synchronized void insert(int level, DataItemIdentifier itemId) {
		verifyNonNull(itemId);
		verifyLevel(level);

		if (!isItemDownloadInProgress(itemId)) {
			boolean foundElement = false;
			// try to find one at the current level or lower
			for (int i = 0; i <= level && foundElement == false; ++i) {
				foundElement = isItemInQueue(i, itemId);
			}

			if (!foundElement) {
				// remove this dataitem from lower levels
				for (int i = maximumLevel; i > level; --i) {
					remove(i, itemId.getDatasetId(), itemId.getDataItemId());
				}

				queue[level].addElement(new Element(itemId, level));
			}
		}
	}

	public synchronized void insert(int level, Vector itemList) {
		verifyLevel(level);
		verifyNonNull(itemList);
		DataItemIdentifier temp = null;

		for (int i = 0; i < itemList.size(); ++i) {
			// Each entry is type-checked before the cast; entries inserted before one that fails
			// the check stay in the queue.
			DataItemIdentifier.verifyIsDataItemIdentifier(itemList.elementAt(i));
			temp = (DataItemIdentifier) itemList.elementAt(i);
			insert(level, temp);
		}
	}
	
	/**
	 * checks for a pending match at any level up to the maximum level
	 */
	public synchronized boolean isItemDownloadInProgress(DataItemIdentifier itemId) {
		verifyNonNull(itemId);
		Element tempElement = null;

		// Each level is scanned in full, skipping elements that are not pending.
		for (int i = 0; i <= maximumLevel; ++i) {
			for (int j = 0; j < queue[i].size(); ++j) {
				tempElement = (Element)queue[i].elementAt(j);
				if (!tempElement.isPending()) {
					continue;
				}
				if (tempElement.getItemId().equals(itemId)) {
					return true;
				}
			}
		}

		return false;
	}

	public synchronized boolean isItemInQueue(int level, DataItemIdentifier itemId) {
		verifyLevel(level);
		verifyNonNull(itemId);
		Enumeration elements = queue[level].elements();

		while (elements.hasMoreElements()) {
			if (itemId.equals(((Element)elements.nextElement()).getItemId()))
				return true;
		}
		return false;
	}

	public synchronized boolean isQueueEmpty(int level) {
		verifyLevel(level);
		return queue[level].isEmpty();
	}
	
	/**
	 * Returns the first non-pending element by level, then by position, marking it so no other
	 * worker gets it. Returns null when every element at the served levels is pending or those
	 * levels are empty.
	 */
	public synchronized Element peekNextAndMarkPending() {
		Element tempElement = null;
		for (int i = 0; i <= maximumLevel; ++i) {
			for (int j = 0; j < queue[i].size(); ++j) {
				tempElement = (Element)queue[i].elementAt(j);
				if (!tempElement.isPending()) {
					tempElement.markPending();
					return tempElement;
				}
			}
		}
		
		return null;
	}
	
	public synchronized void remove(int level, byte dataType) {
		verifyLevel(level);
		int j = 0;
		Element e = null;
		// The index moves on only when nothing was removed, because removeElementAt shifts the
		// later elements down into slot j.
		while (j < queue[level].size()) {
			e = (Element) queue[level].elementAt(j);
			if (e.getItemId().getDataType() == dataType) {
				queue[level].removeElementAt(j);
			} else {
				++j;
			}
		}
	}

	/**
	 * A null dataItemId matches every item of the dataset. Pending elements are removed too, so a
	 * worker still downloading one later finds nothing left to remove.
	 */
	public synchronized void remove(int level, String datasetId, String dataItemId) {
		verifyLevel(level);
		verifyNonNull(datasetId);
		Element e = null;
		DataItemIdentifier id = null;
		int j = 0;
		
		while (j < queue[level].size()) {
			e = (Element) queue[level].elementAt(j);
			id = e.getItemId();
			if (StringUtil.safeString(datasetId).equals(id.getDatasetId())
					&& (dataItemId != null ? StringUtil.safeString(dataItemId).equals(id.getDataItemId()) : true)) {
				queue[level].removeElementAt(j);
			} else {
				++j;
			}
		}
	}
	
	public synchronized void remove(int level, String[] datasetIds){
		verifyLevel(level);
		verifyNonNull(datasetIds);
		Element e = null;
		DataItemIdentifier id = null;
		int j = 0;
		while (j < queue[level].size()) {
			e = (Element) queue[level].elementAt(j);
			id = e.getItemId();
			boolean foundMatch = false;
			int k = 0;
			// An element is removed if its dataset id equals any entry of datasetIds, so an empty
			// array removes nothing.
			while(k < datasetIds.length) {
				if (StringUtil.safeString(datasetIds[k]).equals(id.getDatasetId())){
					foundMatch = true;
					break;
				}
				++k;
			}
			if (foundMatch){
				queue[level].removeElementAt(j);
			} else {
				++j;
			}
		}
	};
	
	/**
	 * Removes by identifier, not by object, so every element at that level with the same dataset
	 * and item ids goes, not only this one.
	 */
	public synchronized void remove(Element itemElement){
		verifyNonNull(itemElement);
		DataItemIdentifier itemId = itemElement.getItemId();
		int level = itemElement.getItemLevel();
		remove(level, itemId.getDatasetId(), itemId.getDataItemId());
	};
	
	/**
	 * Clears every level, including levels above maximumLevel and elements still pending.
	 */
	public synchronized void removeAll(){
		for (int i = 0; i < queueLevelCount; ++i) {
			queue[i].removeAllElements();
		}
	};
	
	public synchronized void removeAll(int level){
		verifyLevel(level);
		queue[level].removeAllElements();
	};

	/**
	 * Elements at levels above the new maximum stay queued and are handed out once the maximum is
	 * raised again. Pending ones there are no longer seen by isItemDownloadInProgress.
	 */
	public synchronized void setMaximumLevel(int level) {
		verifyLevel(level);
		maximumLevel = level;
	}

}
