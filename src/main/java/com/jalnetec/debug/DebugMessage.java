/*
 * Captures one debug entry: a source bit, a level, a message or throwable, and its creation time
 * in milliseconds. The text constructor stores the message as given, while the throwable
 * constructor keeps the throwable and copies its message. toString renders the entry as a
 * bracketed source label, a bracketed level label, then the message. Known source constants map to
 * readable names, and any other value falls back to its decimal number. Setters can change most
 * fields after construction; the timestamp has no setter and keeps its creation value.
 */
package com.jalnetec.debug;

public final class DebugMessage {
	/**
	 * Compared by exact equality in getDebugSourceString, so a value that combines several source
	 * bits is printed as a plain number.
	 */
	private long debugSource;
	private byte debugLevel;
	/**
	 * Milliseconds since the epoch, from System.currentTimeMillis.
	 */
	private long debugTime;
	private String debugMessage;
	/**
	 * Set only by the throwable constructor or by setDebugException; stays null for text entries.
	 */
	private Throwable debugException;
	
	public DebugMessage(String msg, long source, byte level)
	{
		this.debugSource = source;
		this.debugLevel = level;
		this.debugMessage = msg;
		// Stamped at construction, so in Debug.log the time is taken before the registered
		// processor decides whether the entry is published.
		this.debugTime = System.currentTimeMillis();
	}
	
	/**
	 * Reads t.getMessage(), so a null throwable throws NullPointerException here; the stored
	 * message is null when the throwable carries none.
	 */
	public DebugMessage(Throwable t, long source, byte level)
	{
		this.debugSource = source;
		this.debugLevel = level;
		this.debugException = t;
		this.debugMessage = t.getMessage();
		this.debugTime = System.currentTimeMillis();
	}
	
	/**
	 * Returns an empty string for any level other than the four handled constants, so toString
	 * prints "[  ] " for such a level.
	 */
	private static final String getLevelString(byte level)
	{		
		String levelString = "";
		
		switch(level)
		{
			case IDebugLevel.DEBUG_LEVEL_ERROR:
				levelString = "Error";
				break;
				
			case IDebugLevel.DEBUG_LEVEL_SEVERE:
				levelString = "Severe";
				break;
				
			case IDebugLevel.DEBUG_LEVEL_WARNING:
				levelString = "Warning";
				break;
				
			case IDebugLevel.DEBUG_LEVEL_INFO:
				levelString = "Informational";
				break;
				
			default:
				break;
		}
		
		return levelString;
	
	}
	
	/**
	 * Tests the exact value against each named constant in turn and returns the first match. A
	 * combined mask such as 0x3, which is geocode plus local search, equals none of them and falls
	 * through to the decimal form.
	 */
	private static final String getDebugSourceString(long source)
	{
		String sourceString;
		
		if(source == IDebugSource.DEBUG_SOURCE_ANALYTICS) {sourceString = "Analytics";}
		else if(source == IDebugSource.DEBUG_SOURCE_ANNOUNCEMENT) {sourceString = "Announcement";}
		else if(source == IDebugSource.DEBUG_SOURCE_APPLICATION) {sourceString = "Application";}
		else if(source == IDebugSource.DEBUG_SOURCE_ASR) {sourceString = "ASR";}
		else if(source == IDebugSource.DEBUG_SOURCE_AUDIO) {sourceString = "Audio";}		
		else if(source == IDebugSource.DEBUG_SOURCE_AUTH) {sourceString = "Auth";}
		else if(source == IDebugSource.DEBUG_SOURCE_CACHE) {sourceString = "Cache";}
		else if(source == IDebugSource.DEBUG_SOURCE_CELLID) {sourceString = "CellID";}
		else if(source == IDebugSource.DEBUG_SOURCE_COMMON) {sourceString = "Common";}
		else if(source == IDebugSource.DEBUG_SOURCE_DS) {sourceString = "DataStore";}
		else if(source == IDebugSource.DEBUG_SOURCE_FILESET) {sourceString = "Fileset";}
		else if(source == IDebugSource.DEBUG_SOURCE_EVENT_SEARCH) {sourceString = "Event Search";}
		else if(source == IDebugSource.DEBUG_SOURCE_FUEL_SEARCH) {sourceString = "Fuel Search";}
		else if(source == IDebugSource.DEBUG_SOURCE_GEOCODE) {sourceString = "Geocode";}
		else if(source == IDebugSource.DEBUG_SOURCE_GPS) {sourceString = "GPS";}
		else if(source == IDebugSource.DEBUG_SOURCE_LOCAL_SEARCH) {sourceString = "Local Search";}
		else if(source == IDebugSource.DEBUG_SOURCE_MAP) {sourceString = "Map";}
		else if(source == IDebugSource.DEBUG_SOURCE_MOTD) {sourceString = "MOTD";}
		else if(source == IDebugSource.DEBUG_SOURCE_MOVIE_SEARCH) {sourceString = "Movie Search";}
		else if(source == IDebugSource.DEBUG_SOURCE_NAVIGATION) {sourceString = "Navigation";}
		else if(source == IDebugSource.DEBUG_SOURCE_NETWORK) {sourceString = "Network";}
		else if(source == IDebugSource.DEBUG_SOURCE_PAID_SEARCH) {sourceString = "Paid Search";}
		else if(source == IDebugSource.DEBUG_SOURCE_PLACE_MESSAGE) {sourceString = "Place Messaging";}
		else if(source == IDebugSource.DEBUG_SOURCE_QALOGGER) {sourceString = "QA Logging";}
		else if(source == IDebugSource.DEBUG_SOURCE_REQUEST) {sourceString = "Request";}
		else if(source == IDebugSource.DEBUG_SOURCE_SDK) {sourceString = "SDK";}		
		else if(source == IDebugSource.DEBUG_SOURCE_SETTINGS) {sourceString = "Settings";}
		else if(source == IDebugSource.DEBUG_SOURCE_SMS) {sourceString = "SMS";}
		else if(source == IDebugSource.DEBUG_SOURCE_STORE) {sourceString = "Store";}
		else if(source == IDebugSource.DEBUG_SOURCE_SYNC) {sourceString = "Sync";}
		else if(source == IDebugSource.DEBUG_SOURCE_THEATER_SEARCH) {sourceString = "Theater Search";}
		else if(source == IDebugSource.DEBUG_SOURCE_TPS) {sourceString = "TPS";}
		else if(source == IDebugSource.DEBUG_SOURCE_TRAFFIC) {sourceString = "Traffic";}
		else if(source == IDebugSource.DEBUG_SOURCE_UI) {sourceString = "UI";}
		else if(source == IDebugSource.DEBUG_SOURCE_VECTOR_TILES) {sourceString = "Vector Tiles";}		
		else if(source == IDebugSource.DEBUG_SOURCE_VENUE_SEARCH) {sourceString = "Venue Search";}
		else if(source == IDebugSource.DEBUG_SOURCE_WEATHER_SEARCH) {sourceString = "Weather Search";}
		else if(source == IDebugSource.DEBUG_SOURCE_MEMORY_PROFILE) {sourceString = "Memory Profiling";}
		else if(source == IDebugSource.DEBUG_SOURCE_SPEED_PROFILE) {sourceString = "Speed Profiling";}
		else if(source == IDebugSource.DEBUG_SOURCE_PROFILE) {sourceString = "Profile";}
		else if(source == IDebugSource.DEBUG_SOURCE_TOUCH) {sourceString = "Touch";}
		else if(source == IDebugSource.DEBUG_SOURCE_MAPTILE) {sourceString = "TileMaps";}
		else if(source == IDebugSource.DEBUG_SOURCE_TEST) {sourceString = "System Test";}
		else if(source == IDebugSource.DEBUG_SOURCE_METADATASOURCE) {sourceString = "Metadata";}
		else if(source == IDebugSource.DEBUG_SOURCE_ENHANCED_DATA_MANAGER) {sourceString = "Enhanced Data Manager";}		
		else
		{
			// Unnamed values print as signed decimal, e.g. 3 prints as "3".
			// DEBUG_SOURCE_PREFERENCES and DEBUG_SOURCE_LICENSE have no branch above, so they
			// print as 17179869184 and 8589934592.
			sourceString = String.valueOf(source);
		}
		
		return sourceString;
	}
	/**
	 * @return Returns the debugException.
	 */
	public Throwable getDebugException() {
		return debugException;
	}
	/**
	 * @return Returns the debugLevel.
	 */
	public byte getDebugLevel() {
		return debugLevel;
	}
	/**
	 * @return Returns the debugMessage.
	 */
	public String getDebugMessage() {
		return debugMessage;
	}
	/**
	 * @return Returns the debugSource.
	 */
	public long getDebugSource() {
		return debugSource;
	}
	/**
	 * @return Returns the debugTime.
	 */
	public long getDebugTime() {
		return debugTime;
	}
	/**
	 * @param debugException The debugException to set.
	 */
	public void setDebugException(Throwable debugException) {
		this.debugException = debugException;
	}
	/**
	 * @param debugLevel The debugLevel to set.
	 */
	public void setDebugLevel(byte debugLevel) {
		this.debugLevel = debugLevel;
	}
	/**
	 * @param debugMessage The debugMessage to set.
	 */
	public void setDebugMessage(String debugMessage) {
		this.debugMessage = debugMessage;
	}
	/**
	 * @param debugSource The debugSource to set.
	 */
	public void setDebugSource(int debugSource) {
		// The int argument is sign-extended to long. A value such as 0x4000000 (the cache source)
		// is stored unchanged, but sources above bit 30 cannot be passed through this setter.
		this.debugSource = debugSource;
	}	
		
	/**
	 * Example: a cache-source warning with message "x" renders as "[ Cache ] [ Warning ] x"; a
	 * null message is appended as the text null.
	 */
	public String toString()
	{
		StringBuffer entry = new StringBuffer();
		
		// Begin Debug Source
		entry.append("[ "); //$NON-NLS-1$		
		entry.append(getDebugSourceString(debugSource));		
		entry.append(" ] "); //$NON-NLS-1$	
		
		// Begin Debug Level
		entry.append("[ "); //$NON-NLS-1$
		entry.append(getLevelString(debugLevel));
		entry.append(" ] "); //$NON-NLS-1$	
		
		// Begin Debug Message
		entry.append(debugMessage);			
		
		return entry.toString();
	}		
}
