package com.jalnetec.debug;

import com.jalnetec.debug.internal.DebugImpl;
import com.jalnetec.nb.build.BuildConfig;

public class Debug
    implements IDebugSource, IDebugLevel
{
    
    /**
     * Bit masks that start at zero, so nothing is logged until sources and levels are enabled.
     */
    private static long enabledSources= 0;
    /**
     * Level bits are 1 Error, 2 Severe, 4 Warning and 8 Informational.
     */
    private static int enabledLevels = 0;
    
    private static IDebugProcessor debugFilter;
    private static DebugImpl debugImpl = new DebugImpl();
    private static DebugState debugState = DebugState.getInstance();
    
    private Debug(){}

    /**
	 * Request the Debug to clear all of the current entries from the
	 * log.
	 * 
	 * @see #setDebugPersistance
	 */
    public static void clear()
    {
        debugImpl.clear();
    }

    /**
	 * This call disables <b>all</b> debugging.
	 * 
	 * @see #enableALL
	 */
    public static void disableALL()
    {
        // Zero clears every bit, so both mask tests in log fail for every message.
        setSourceFilter( 0 );
        setLevelFilter(0);
    }

    /**
     * This call disables debugging for a particular source class which is identified by the DEBUG_SOURCE_XX definitions.
     * 
     * @param debug_source Source of debugging
     * @see #enableSource
     */
    public static void disableSource(long debug_source)
    {
        // Clears only the given bits. For example, 0x3 with 0x1 disabled leaves 0x2.
        enabledSources &= ~debug_source;
    }
    
    /**
	 * This call enables <b>all</b> debugging.
	 * 
	 * @see #disableALL
	 */
    public static void enableALL()
    {
        // -1 sets all 64 source bits and all 32 level bits.
        setSourceFilter(-1);
        setLevelFilter( -1 );
    }
    
    /**
	 * This call enables debugging for a particular source class which is
	 * identified by the DEBUG_SOURCE_XX definitions.
	 * 
	 * @param debug_source Source of debugging
	 * @see #disableSource
	 */
    public static void enableSource(long debug_source)
    {
        enabledSources |= debug_source; 
    }
    
    /**
     * Gets an instance of the IDebug interface that will be used for logging that pertains to a
     * particular source.
     * 
     * @param source Source of debugging.
     */
    public static IDebug getDebug(long source)
    {
        // Returns a new instance on every call.
        return new com.jalnetec.debug.internal.Debug(source);
    }

    public static boolean isSourceEnabled(long debug_source)
    {
        // True if any bit overlaps, so a combined mask passes when any one of its sources is
        // enabled.
        return (enabledSources & debug_source) != 0;
    }
    
    /**
	 * Writes out the Object to the current debug device. If the object is null
	 * then "null" will be written out.
	 * 
	 * This method uses the same logic as the log(String msg) method.
	 * 
	 * @param object
	 *            Object to write to the Debug.
	 */
    public static void log(Object object, long debug_source, byte debug_level)
    {
        String aggregate = null; 
        
        if(object != null)
        {
            aggregate = object.toString();
        }
        else
        {
            aggregate = "null";
        }

        log(aggregate,debug_source, debug_level); 
    }
    
    /**
     * Logs at the informational level (8) for the common source.
     * 
     * @param msg
     *            the debug message.
     * @see #log(String,long)
     */
    public static void log(String msg)
    {
        log(msg, Debug.DEBUG_SOURCE_COMMON, DEBUG_LEVEL_INFO);        
    }
    
    /**
     * Logs at the informational level (8).
     * 
     * @param msg
     *            the debug message.
     * @param source
     *            Message source.
     * @see #log(String,long,byte)
     */
    public static void log(String msg, long source)
    {
        log(msg, source, DEBUG_LEVEL_INFO);       
    }
    
    /**
	 * Write out a message to the Debug. Nothing is logged unless debugging is
	 * turned on in the build configuration.
	 * 
	 * The debug message is written unless one of the following conditions is true:
	 * <ol>
	 * <li>A source filter was explicitly disabled for an aspect of the library
	 * </li>
	 * <li>A log level filter was explicitly disabled for an aspect of the
	 * library</li>
	 * <li>The registered IDebugProcessor rejects the message</li>
	 * </ol>
	 * 
	 * @param msg
	 *            The message to write out.
	 * @param debug_source
	 *            Message source.
	 * @param debug_level
	 *            The level of the message for the audience.
	 * @see #setDebugPersistance
	 */
    public static void log(String msg, long debug_source, byte debug_level)
    {
        // Levels are bit tests too, so level 0x6 passes if either Severe or Warning is enabled.
        // When BuildConfig.DEBUG is false, nothing is built or published.
        if (BuildConfig.DEBUG && isSourceEnabled(debug_source) && (enabledLevels & debug_level) != 0)        
        {                
            DebugMessage entry = new DebugMessage(msg,debug_source,debug_level);
            boolean msgPublished = true;

            if (debugFilter != null)
            {
                // The processor sees only messages that passed both masks. A false return drops
                // the message.
                msgPublished = debugFilter.onDebug(entry);
            }

            if (msgPublished)
            {
                debugImpl.debug(entry);
            }
        }            
    }
    
    /**
	 * Writes out the Throwable at the severe level (2) for the common source.
	 * 
	 * @param throwable
	 *            Throwable to write to the Debug. Should not be null.
	 */
    public static void log(Throwable throwable)
    {
        log(throwable, Debug.DEBUG_SOURCE_COMMON, DEBUG_LEVEL_SEVERE);
    }
    
    /**
     * Writes out the Throwable at the severe level (2).
     * 
     * @param throwable
     *            the Throwable parameter. Should not be null.
     * @param source
     *            Message source.
     * @see #log(Throwable,long,byte)
     */
    public static void log(Throwable throwable, long source)
    {
        log(throwable, source, DEBUG_LEVEL_SEVERE);
    }
    
    /**
	 * Write out a throwable to the Debug. Nothing is logged unless debugging
	 * is turned on in the build configuration.
	 * 
	 * The debug message is written unless one of the following conditions is true:
	 * <ol>
	 * <li>A source filter was explicitly disabled for an aspect of the library
	 * </li>
	 * <li>A log level filter was explicitly disabled for an aspect of the
	 * library</li>
	 * <li>The registered IDebugProcessor rejects the message</li>
	 * </ol>
	 * 
	 * @param throwable
	 *            the Throwable parameter. Should not be null.
	 * @param source
	 *            Message source.
	 * @param level
	 *            the level associated with this message.
	 * @see #setDebugPersistance
	 */
    public static void log(Throwable throwable, long source, byte level)
    {
        if (BuildConfig.DEBUG && isSourceEnabled(source) && (enabledLevels & level) != 0)        
        {                
            // The constructor calls throwable.getMessage(), so a null throwable throws here once
            // the filters pass.
            DebugMessage entry = new DebugMessage(throwable,source,level);
            boolean msgPublished = true;

            if (debugFilter != null)
            {
                msgPublished = debugFilter.onDebug(entry);
            }

            if (msgPublished)
            {
                debugImpl.debug(entry);
            }
        }            
    }
    
    /**
     * Sets the debug persistence mode.
	 */
    public static void setDebugPersistance(boolean bool)
    {
        debugImpl.setDebugPersistance(bool);
    }
    
    /**
	 * Registers the IDebugProcessor that will receive debugging events from
	 * this.
	 * 
	 * @param processor
	 *            the IDebugProcessor that will receive debugging events from
	 *            this.
	 */
    public static void setDebugProcessor(IDebugProcessor processor)
    {
        debugFilter = processor;
    }
    
    /**
     * For example, 0x6 enables Severe and Warning and disables Error and Informational.
     */
    public static void setLevelFilter(int levels)
    {
        enabledLevels = levels;
    }
    
    public static void setSourceFilter(long sources)
    {
        enabledSources = sources;
    }
    
    /**
     * Updates the current state of the library.
     */
    public static void updateDebugState()
    {
        if(debugFilter != null)
        {
            // The same DebugState singleton is passed every time, not a copy.
            debugFilter.onStateChange(debugState);
        }       
    }
}
