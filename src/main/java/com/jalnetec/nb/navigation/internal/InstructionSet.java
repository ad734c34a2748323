/*
 * Turns a loaded TPS configuration tree into route guidance for one step: formatted text blocks,
 * lists of audio file names and image IDs. Each public getter reads the step's maneuver position,
 * turn code and stack code from an IDataSource. It then picks a named section of the configuration
 * and lets findInstruction score that section's instruction elements against those three values.
 * The winning instruction's children are passed in order, along with this object, to an
 * IInstructionState's append. This class's own append evaluates the conditional and sound elements
 * and walks their children the same way, sometimes at a different step. The config field is the
 * only shared state: load must run before any lookup, and cleanUp drops the tree again.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Contains instruction data used to build the user guidance information
 * from the TPS configuration data.
 * <br>
 * <b><a name="InstructionSet.XML">An Example of Instruction Set XML Document</b>
 * <blockquote><pre>
 * &lt;section name="text"&gt;
 *  &lt;instruction turn="T*" stacknext="T*" next="T*" unnamed="T*" towardname="F*"&gt;
 *   &lt;text&gt;&lt;istr id="tp_route_guide_turntostack"/&gt; &lt;ival type="dist"/&gt;.&lt;n/&gt;
 *    &lt;istr id="tp_route_guide_onto"/&gt; &lt;istr id="tp_route_guide_street"/&gt; &lt;istr id="tp_route_guide_in"/&gt; &lt;ival type="stackdist"/&gt;.&lt;n /&gt;
 *    &lt;ival type="aheaddist"/&gt; &lt;istr id="tp_route_guide_to"/&gt;
 *    &lt;istr id="tp_route_guide_stackturn_"/&gt; &lt;sval type="tcode"/&gt; &lt;n /&gt;
 *     &lt;istr id="tp_route_guide_onto"/&gt; &lt;sval type="dname"/&gt;.&lt;/text&gt;
 *  &lt;/instruction&gt;
 * &lt;/section&gt;
 * </pre></blockquote>
 * <br>
 *      In the above TPS sample data, the &lt;section&gt; element holds
 *      text instructions. The attribute turn in &lt;instruction&gt; is called
 *      turn pattern which is used to match with the turn code returned from
 *      the data source. The value in turn pattern could be an empty string,
 *      which means matching anything.
 *   <br><br>
 *      In the &lt;instruction&gt; element, the &lt;text&gt; element is used to
 *      produce the string which represents the built up text instructions.
 *      "tp_route_guide_" prefixed string keys reference localized string data.
 * @see IDataSource
 */

public class
    InstructionSet {

    /**
     * Position codes returned by the data source. They must match the cases in navPosToByteArray
     * and navPosToString. The traffic codes 9 to 13 sit between recalc-traffic (8) and calc (14).
     * In-congestion (10) shares the traffic-congestion pattern; the data source's isInCongestion
     * tells the two apart.
     */
    public static final short           MANEUVER_CONTINUE_POS           = 0;
    public static final short           MANEUVER_SHOW_TURN_POS          = 1;
    public static final short           MANEUVER_PREPARE_POS            = 2;
    public static final short           MANEUVER_TURN_POS               = 3;
    public static final short           MANEUVER_PAST_POS               = 4;
    public static final short           MANEUVER_RECALC_POS             = 5;
    public static final short           MANEUVER_SOFT_RECALC_POS        = 6;
    public static final short           MANEUVER_RECALC_CONFIRM_POS     = 7;
    public static final short           MANEUVER_RECALC_TRAFFIC_POS     = 8;
    public static final short           MANEUVER_CALC_POS               = 14;
    /**
     * -1 is the position value meaning no position. getPos turns it into MANEUVER_CONTINUE_POS,
     * while the sound branches in append skip their lookup when they read it.
     */
    public static final short           MANEUVER_NO_POS                 = -1;
    public static final short           MANEUVER_TRAFFIC_CONGESTION_POS = 9;
    public static final short           MANEUVER_TRAFFIC_IN_CONGESTION_POS = 10;
    public static final short           MANEUVER_TRAFFIC_INCIDENT_POS   = 11;
    public static final short           MANEUVER_TRAFFIC_ALERT_POS   = 12;
    public static final short           MANEUVER_TRAFFIC_DELAY_POS = 13;
  
    /**
     * Position names as bytes, which navPosToByteArray hands to matchSimplePattern against the
     * "pos" attributes of instructions and sound definitions. Each must spell the same name as the
     * matching case in navPosToString.
     */
    private static final byte[]         continuePosBytes        = "continue".getBytes();
    private static final byte[]         showTurnPosBytes        = "show-turn".getBytes();
    private static final byte[]         preparePosBytes         = "prepare".getBytes();
    private static final byte[]         turnPosBytes            = "turn".getBytes();
    private static final byte[]         pastTurnPosBytes        = "past-turn".getBytes();
    private static final byte[]         recalcPosBytes          = "recalc".getBytes();
    private static final byte[]         softRecalcPosBytes      = "soft-recalc".getBytes();
    private static final byte[]         recalcConfirmPosBytes      = "recalc-confirm".getBytes();
    private static final byte[]         recalcTrafficPosBytes      = "recalc-traffic".getBytes();
    private static final byte[]         trafficCongestopmPosBytes      = "traffic-congestion".getBytes();
    private static final byte[]         trafficIncidentPosBytes      = "traffic-incident".getBytes();
    private static final byte[]         trafficAlertPosBytes      = "traffic-alert".getBytes();
    private static final byte[]         trafficDelayBytes = "traffic-delay".getBytes();
   
    private static final byte[] 		calcBytes      = "calc".getBytes();
    /**
     * Root of the configuration tree set by load. findSection and the sound lookups in append read
     * only its direct children. It is null before load and after cleanUp.
     */
    private TPSElement              config;

    /**
     * Creates an instance of InstructionSet class. This instance needs to be
     * loaded with the TPS configuration data before it can be used.
     */
    public InstructionSet() {
    }

    /**
     * A fresh state is made for every request, so audio file names never carry over between calls.
     * getAudioData and getTrafficAudioData read its audioFileNames once the walk is done.
     */
    private AudioInstructionState getAudioInstructionState() {
        return new AudioInstructionState();
    }

    /**
     * Scans the children of e in order, and the first "image" child, or the first traffic-side
     * branch whose condition holds, ends the scan. A holding branch is searched recursively and
     * its result is returned even when it is null, so siblings after it are never reached. A
     * branch whose side does not match is skipped. A null e yields null.
     */
    private TPSElement
        getImageElement(int step, TPSElement e, IDataSource ds) {
        TPSElement  imgElement = null;

        if (e != null) {
            for (Enumeration children = e.enumChildren(); children.hasMoreElements();) {
                TPSElement  child = (TPSElement)children.nextElement();

                if (child.getName().equals("image")) {
                    imgElement = child;
                    break;
                } else if (child.getName().equals("if-left-side-traffic")) {
                    if (!ds.isRightSideTraffic(step)) {
                        imgElement = getImageElement(step, child, ds);
                        break;
                    }
                } else if (child.getName().equals("if-right-side-traffic")) {
                    if (ds.isRightSideTraffic(step)) {
                        imgElement = getImageElement(step, child, ds);
                        break;
                    }
                }
            }
        }
        return imgElement;
    }

    /**
     * Both a DataSourceException and the -1 no-position value become MANEUVER_CONTINUE_POS (0), so
     * a failed or missing lookup still selects continue instructions rather than none.
     */
    private int getPos(IDataSource ds, int step) {
        int pos = -1;

        try {
            pos = ds.getNavManeuverPosDataSource(step);
        } catch (DataSourceException e) {
        }
        if (pos == -1) {
            pos = MANEUVER_CONTINUE_POS;
        }
        return pos;
    }


    /**
     * Returns null when the position is recalc, soft-recalc, recalc-confirm, calc, traffic-alert,
     * traffic-delay or recalc-traffic, or when the data source throws. If the position lookup
     * itself fails, pos stays -1, which is not in the excluded list, so the stack code is still
     * requested.
     */
    private byte[] getStackCode(IDataSource ds, int step) {
        int pos = -1;
        byte[] code = null;

        try {
            pos = ds.getNavManeuverPosDataSource(step);
        } catch (DataSourceException e) {}

        try {
            // The same seven positions are excluded in getTurnCode. Both lists must stay
            // identical, so that turn and stack matching agree on which positions carry no codes.
            if (pos != MANEUVER_RECALC_POS
                && pos != MANEUVER_SOFT_RECALC_POS 
                && pos != MANEUVER_RECALC_CONFIRM_POS  
                && pos != MANEUVER_CALC_POS
                && pos != MANEUVER_TRAFFIC_ALERT_POS
                && pos != MANEUVER_TRAFFIC_DELAY_POS
                && pos != MANEUVER_RECALC_TRAFFIC_POS) {
                code = ds.getStackCodeDataSource(step).getBytes();
            }
        } catch (DataSourceException e) {}
        return code;
    }

    /**
     * Mirrors getStackCode for the turn code. A null result means either that the step's position
     * carries no turn code or that the data source failed.
     */
    private byte[] getTurnCode(IDataSource ds, int step) {
        int pos = -1;
        byte[] tcode = null;

        try {
            pos = ds.getNavManeuverPosDataSource(step);
        } catch (DataSourceException e) {}

        try {
            if (pos != MANEUVER_RECALC_POS
                && pos != MANEUVER_SOFT_RECALC_POS
                && pos != MANEUVER_RECALC_CONFIRM_POS
                && pos != MANEUVER_CALC_POS
                && pos != MANEUVER_TRAFFIC_ALERT_POS
                && pos != MANEUVER_TRAFFIC_DELAY_POS
                && pos != MANEUVER_RECALC_TRAFFIC_POS) {
                tcode = ds.getTurnCodeDataSource(step).getBytes();
            }
        } catch (DataSourceException e) {}
        return tcode;
    }

    /**
     * Mode 1 uses "long", 2 uses "short" and 3 uses "tone"; any other mode yields null. With
     * audio_announce set, long and short first try their "-annc" section and fall back to the
     * plain one. Tone-mode announcements use "short-annc" or "short" instead of a tone section.
     * For example, mode 3 with announce and no "short-annc" section resolves to "short".
     */
    private TPSElement
        mapSectionFromMode(short audio_mode, boolean audio_announce) {
        TPSElement      section = null;

        switch (audio_mode) {
        case 1:
            // long mode
            if (audio_announce) {
                section = findSection("long-annc");
                if (section == null) {
                    section = findSection("long");
                }
            } else {
                section = findSection("long");
            }
            break;
        case 2:
            // short mode
            if (audio_announce) {
                section = findSection("short-annc");
                if (section == null) {
                    section = findSection("short");
                }
            } else {
                section = findSection("short");
            }
            break;
        case 3:
            // tone mode
            if (audio_announce) {
                section = findSection("short-annc");
                if (section == null) {
                    section = findSection("short");
                }
            } else {
                section = findSection("tone");
            }
            break;
        default:
            break;
        }
        return section;
    }


    /**
     * Appends instructions represented by the specified TPS element.
     * This method is used parse the TPS configuration data and make the
     * actual text instruction build up based on the turn situation at
     * the specified step.
     * @param base the specified TPS element.
     * @param state IInstructionState object to which the instruction would be appended.
     * @param lookAhead indicating if the instruction is a look-ahead instruction.
     * @param step the current turn step.
     * @param select state indicating if selected articulation method.
     * @param ds the data source for the instruction to query runtime data.
     * @see IDataSource
     */
    public void
        append(TPSElement base,
               IInstructionState state,
               boolean lookAhead,
               int step,
               boolean select,
               IDataSource ds) {
        // The try covers the whole dispatch, so a DataSourceException raised in any branch, or
        // thrown up from a nested walk of children, reaches the handler at the end.
        try {
            // Elements are dispatched by name, and a name no branch knows appends nothing.
            // Conditional branches append their children at the same step unless they say
            // otherwise; "next" evaluates its children at step + 1, and "if-equal"/"if-not-equal"
            // defer to isEqual.
            if (base.getName().equals("if")) {
                // if node
                appendIf(base, state, lookAhead, step, select, ds);
            } else if (base.getName().equals("if-start-name")) {
                // The start-name test passes only when a start place exists and its name is
                // non-null and non-empty. The destination-name test below works the same way.
                Place   startLoc = ds.getStartLocationDataSource();

                if (startLoc != null && startLoc.getName() != null
                    && startLoc.getName().length() > 0) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-start-phonenum")) {
                Place   startLoc = ds.getStartLocationDataSource();

                // Only the first phone number is checked. A place whose first number is empty
                // fails the test even if later numbers are filled in.
                if (startLoc != null && startLoc.getPhoneNumberCount() > 0
                    && startLoc.getPhoneNumber(0).getNumber().length() > 0) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-destination-name")) {
                Place   endLoc = ds.getDestinationLocationDataSource();

                if (endLoc != null && endLoc.getName() != null
                    && endLoc.getName().length() > 0) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-destination-phonenum")) {
                Place   endLoc = ds.getDestinationLocationDataSource();

                if (endLoc != null && endLoc.getPhoneNumberCount() > 0
                    && endLoc.getPhoneNumber(0).getNumber().length() > 0) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-oname")) {
                // if-origin-name node
                String  name = ds.getOriginStreetNameDataSource(step);

                // An empty street name counts the same as a missing one, so these name tests pass
                // only for a non-empty value from the data source.
                if (name != null && name.length() > 0) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-dname")) {
                // if-destination-name node
                String  name = ds.getDestinationStreetNameDataSource(step);

                if (name != null && name.length() > 0) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-dname-base")) {
                // if-destination-name-base node
                String  name = ds.getDestinationStreetNameBaseDataSource(step);

                if (name != null && name.length() > 0) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-aname")) {
                // if-alternate node
                String  name = ds.getAlternateNameDataSource(step);

                if (name != null && name.length() > 0) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-aname-base")) {
                // if-alternate-base node
                String  name = ds.getAlternateNameBaseDataSource(step);

                if (name != null && name.length() > 0) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("next")) {
                // next node
                appendChildren(base, state, lookAhead, step + 1, select, ds);
            } else if (base.getName().equals("if-equal")) {
                // if-equal in text instruction node
                appendIfEqual(base, state, lookAhead, step, select, ds);
            } else if (base.getName().equals("if-not-equal")) {
                // if-not-equal in text instruction node
                appendIfNotEqual(base, state, lookAhead, step, select, ds);
            } else if (base.getName().equals("if-stack")) {
                // if-stack
                byte[] tcode = getStackCode(ds, step);

                // A stack code counts only when it is non-null and non-empty. Positions for which
                // getStackCode returns null therefore always fail if-stack and always pass
                // if-not-stack.
                if (tcode != null && tcode.length > 0) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-not-stack")) {
                // if-not-stack
                byte[] tcode = getStackCode(ds, step);

                if (tcode == null || tcode.length == 0) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("turn-sound")) {
                // turn-sound node
                boolean isTrafficSection = false;
                // Traffic context is decided first. The nearest enclosing "section" settles it by
                // its name alone. Only when that name is not "traffic" are all enclosing
                // "instruction" elements checked for a turn pattern beginning with "TI" or "TC".
                TPSElement parentNode = base.getParent();
                // only the nearest enclosing section is checked
                while (parentNode != null) {
                    if (parentNode.getName().equals("section")) {
                        isTrafficSection = tpsstr.get(parentNode, "name").equals("traffic");
                        break;
                    }
                    else {
                        parentNode = parentNode.getParent();
                    }                    
                }          
                
                if (!isTrafficSection) {
                    parentNode = base.getParent();
                    while (parentNode != null) {
                        if (parentNode.getName().equals("instruction")) {
                            String turnCode = tpsstr.get(parentNode, "turn");
                            if (turnCode.startsWith("TI") ||  turnCode.startsWith("TC")) {
                                isTrafficSection = true;
                                break;
                            }
                        }
                                              
                        parentNode = parentNode.getParent();
                    }                    
                }
                
                // The raw position is read here rather than through getPos, so a -1 position
                // suppresses the sound instead of defaulting to continue. A DataSourceException
                // here goes straight to the outer handler.
                int pos = ds.getNavManeuverPosDataSource(step);
                
                
                String trafficTurnCode;
                // In a traffic context, the data source's traffic turn code replaces the step's
                // turn code. The sound is then chosen by the traffic code even when getTurnCode
                // returned null.
                byte[] tCode = getTurnCode(ds, step);  
                
                if (isTrafficSection) {
                    trafficTurnCode = ds.getTrafficTurnCodeDataSource();
                    tCode = trafficTurnCode.getBytes();                   
                }  
                
                if (tCode != null && tCode.length > 0 && pos != -1) {

                    // A "pos" attribute on the sound element overrides the step's own position.
                    // Without one, the step's position is converted to its name; for example,
                    // MANEUVER_PREPARE_POS (2) is matched as "prepare".
                    byte[] posAttr = tpsstr.getSafeAttribute(base, "pos");
                    
                    if (posAttr == null || posAttr.length == 0) {
                        posAttr = navPosToByteArray(pos);
                    }

                    TPSElement      soundsElement =
                        tpschild.getone(config, "turn-sounds");

                    // Without a "turn-sounds" element in the configuration nothing is added. The
                    // return leaves append, which has nothing left to do in this branch anyway.
                    if (soundsElement == null) {
                        return;
                    }
                    Enumeration soundElements = soundsElement.enumChildren();

                    while (soundElements.hasMoreElements()) {
                        TPSElement  soundElement =
                            (TPSElement)soundElements.nextElement();
                        byte[]      posPattern =
                            tpsstr.getSafeAttribute(soundElement, "pos");
                        byte[]      turnPattern =
                            tpsstr.getSafeAttribute(soundElement, "turn");
                            
                        // Only define-turn-sound children are considered. The first one whose
                        // position and turn patterns both match is expanded and the loop stops, so
                        // the order of definitions in the configuration sets their priority.
                        if (soundElement.getName().equals("define-turn-sound")) {
                            // define-turn-sound node
                            if (posPattern != null && posPattern.length > 0) {
                            } else {
                                posPattern = null;
                            }
                            if (StringUtil.
                                matchSimplePattern(posPattern, posAttr)
                                != 0
                                && (StringUtil.
                                    matchSimplePattern((turnPattern != null
                                                        && turnPattern.length > 0)
                                                       ? turnPattern : null,
                                                       tCode)
                                    != 0)) {
                                appendChildren(soundElement, state,
                                               lookAhead, step, select, ds);
                                break;
                            }
                        }
                    } // while
                } // if
            } else if (base.getName().equals("stack-sound")) {
                // stack-sound node
                int     pos = ds.getNavManeuverPosDataSource(step);
                // Works like turn-sound but without the traffic check. The sound definitions'
                // "turn" patterns are matched against the step's stack code instead of its turn
                // code, so positions without a stack code add nothing.
                byte[]  scode = getStackCode(ds, step);

                if (scode != null && scode.length > 0 && pos != -1) {
                    byte[]  posAttr = tpsstr.getSafeAttribute(base, "pos");

                    if (posAttr == null || posAttr.length == 0) {
                        posAttr = navPosToByteArray(pos);
                    }

                    TPSElement      soundsElement =
                        tpschild.getone(config, "turn-sounds");

                    if (soundsElement == null) {
                        return;
                    }
                    Enumeration soundElements = soundsElement.enumChildren();

                    while (soundElements.hasMoreElements()) {
                        TPSElement  soundElement =
                            (TPSElement)soundElements.nextElement();
                        byte[]      posPattern =
                            tpsstr.getSafeAttribute(soundElement, "pos");
                        byte[]      stackPattern =
                            tpsstr.getSafeAttribute(soundElement, "turn");

                        if (soundElement.getName().equals("define-turn-sound")) {
                            // define-turn-sound node
                            if (posPattern != null && posPattern.length > 0) {
                            } else {
                                posPattern = null;
                            }
                            if (StringUtil.
                                matchSimplePattern(posPattern, posAttr)
                                != 0
                                && (StringUtil.
                                    matchSimplePattern((stackPattern != null
                                                        && stackPattern.length > 0)
                                                       ? stackPattern : null,
                                                       scode)
                                    != 0)) {
                                appendChildren(soundElement, state,
                                               lookAhead, step, select, ds);
                                break;
                            }
                        }
                    } // while
                } // if
            } else if (base.getName().equals("transition-sound")) {
                // transition-sound node
                int     pos = ds.getNavManeuverPosDataSource(step);
                // Same lookup as turn-sound without traffic handling, but against the
                // "transition-sounds" table and its define-transition-sound children, keyed by the
                // step's turn code.
                byte[]  tcode = getTurnCode(ds, step);

                if (tcode != null && tcode.length > 0 && pos != -1) {
                    byte[]  posAttr = tpsstr.getSafeAttribute(base, "pos");

                    if (posAttr == null || posAttr.length == 0) {
                        posAttr = navPosToByteArray(pos);
                    }

                    TPSElement      soundsElement =
                        tpschild.getone(config, "transition-sounds");

                    if (soundsElement == null) {
                        return;
                    }
                    Enumeration soundElements = soundsElement.enumChildren();

                    while (soundElements.hasMoreElements()) {
                        TPSElement  soundElement =
                            (TPSElement)soundElements.nextElement();
                        byte[]      posPattern =
                            tpsstr.getSafeAttribute(soundElement, "pos");
                        byte[]      turnPattern =
                            tpsstr.getSafeAttribute(soundElement, "turn");

                        if (soundElement.getName()
                            .equals("define-transition-sound")) {
                            // define-transition-sound node
                            if (posPattern != null && posPattern.length > 0) {
                            } else {
                                posPattern = null;
                            }
                            if (StringUtil.
                                matchSimplePattern(posPattern, posAttr)
                                != 0
                                && (StringUtil.
                                    matchSimplePattern((turnPattern != null
                                                        && turnPattern.length > 0)
                                                       ? turnPattern : null,
                                                       tcode)
                                    != 0)) {
                                appendChildren(soundElement, state,
                                               lookAhead, step, select, ds);
                                break;
                            }
                        }
                    } // while
                } // if
            } else if (base.getName().equals("stack-transition-sound")) {
                // stack-transition-sound node
                int     pos = ds.getNavManeuverPosDataSource(step);
                // Transition-sound table keyed by the stack code: the "turn" pattern of each
                // define-transition-sound is matched against scode.
                byte[]  scode = getStackCode(ds, step);

                if (scode != null && scode.length > 0 && pos != -1) {
                    byte[]  posAttr = tpsstr.getSafeAttribute(base, "pos");

                    if (posAttr == null || posAttr.length == 0) {
                        posAttr = navPosToByteArray(pos);
                    }

                    TPSElement      soundsElement =
                        tpschild.getone(config, "transition-sounds");

                    if (soundsElement == null) {
                        return;
                    }
                    Enumeration soundElements = soundsElement.enumChildren();

                    while (soundElements.hasMoreElements()) {
                        TPSElement  soundElement =
                            (TPSElement)soundElements.nextElement();
                        byte[]      posPattern =
                            tpsstr.getSafeAttribute(soundElement, "pos");
                        byte[]      stackPattern =
                            tpsstr.getSafeAttribute(soundElement, "turn");

                        if (soundElement.getName()
                            .equals("define-transition-sound")) {
                            // define-transition-sound node
                            if (posPattern != null && posPattern.length > 0) {
                            } else {
                                posPattern = null;
                            }
                            if (StringUtil.
                                matchSimplePattern(posPattern, posAttr)
                                != 0
                                && (StringUtil.
                                    matchSimplePattern((stackPattern != null
                                                        && stackPattern.length > 0)
                                                       ? stackPattern : null,
                                                       scode)
                                    != 0)) {
                                appendChildren(soundElement, state,
                                               lookAhead, step, select, ds);
                                break;
                            }
                        }
                    } // while
                } // if
            } else if (base.getName().equals("if-unnamed")) {
                // if-unnamed node
                if (ds.getUnnamedDataSource(step)) {
                    // Unnamed is read per step from the data source. A DataSourceException here is
                    // handled by the outer catch rather than treated as false.
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-not-unnamed")) {
                // if-not-unnamed node
                if (!ds.getUnnamedDataSource(step)) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-toward-name")) {
                // if-toward-name node
                if (ds.getTowardDataSource(step)) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-not-toward-name")) {
                // if-not-toward-name node
                if (!ds.getTowardDataSource(step)) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-next-named")) {
                // if-next-named node
                if (getNextNamed(ds, step) != -1) {
                    // getNextNamed returns -1 only when the data source throws while scanning
                    // forward. These two tests therefore hinge on reaching a named step before the
                    // data source fails.
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-not-next-named")) {
                // if-not-next-named node
                if (getNextNamed(ds, step) == -1) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("next-named")) {
                // next-named node
                int     next_step = getNextNamed(ds, step);

                if (next_step != -1) {
                    // Children are evaluated at the first named step at or after the current one,
                    // which is the current step itself when it is already named.
                    appendChildren(base, state, lookAhead, next_step, select, ds);
                }
            } else if (base.getName().equals("if-lookahead")) {
                // if-look-ahead node
                if (lookAhead) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-not-lookahead")) {
                // if-not-look-ahead node
                if (!lookAhead) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-next-named-dist-lt-max")) {
                // if-next-named-dist-lt-max node
                if (getNextNamedDist(ds, step) <= ds.getMaxDistanceDataSource()) {
                    // The comparison is <=, so a distance exactly equal to the maximum still
                    // passes.
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-navigating")) {
                // if-navigating node
                if (ds.getNavigatingDataSource()) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-not-navigating")) {
                // if-not-navigating node
                if (!ds.getNavigatingDataSource()) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-ferry-on-route")) {
                // if-ferry-on-route node
                if (ds.isFerryOnRoute()) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("if-show-speed-camera")) {
                // if-show-speed-camera
                if (ds.showSpeedCamera()) {
                    appendChildren(base, state, lookAhead, step, select, ds);
                }
            } else if (base.getName().equals("next-significant")) {
                // next-significant node
                int nextSignificantStep = ds.getNextSignificantManeuver(step);
                // Children are evaluated at the step the data source reports as the next
                // significant maneuver. Nothing is appended when it reports -1.
                if (nextSignificantStep != -1) {
                    appendChildren(base, state, lookAhead, nextSignificantStep, select, ds);
                }
            }
        } catch (DataSourceException dse) {
            // The data source's flag decides whether a failure aborts the whole build or is only
            // logged. The exception is rethrown without a throws clause, so it is unchecked, and
            // getAudioData relies on this rethrow to fall back to short mode.
            if (ds.shouldThrowOnPronunMissing()) {
                throw dse;
            } else {
                Debug.log(dse.getMessage(), Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_SEVERE);
            }
        }
    }

    /**
     * Hands each child, in document order, to the state together with this instruction set. The
     * state decides how text, audio and control elements are handled.
     */
    protected void
        appendChildren(TPSElement base,
                       IInstructionState state,
                       boolean lookAhead,
                       int step,
                       boolean select,
                       IDataSource ds) {
        for (Enumeration c = base.enumChildren(); c.hasMoreElements();) {
            TPSElement  child = (TPSElement)c.nextElement();

            state.append(child, state, lookAhead, step, select, ds, this);
        }
    }

    /**
     * Matches three optional patterns at once: "turn" against this step's turn code, "stacknext"
     * against its stack code and "next" against the following step's turn code. Children are
     * appended only when all three match. An empty attribute is passed as null, as in
     * findInstruction.
     */
    protected void
        appendIf(TPSElement base,
                 IInstructionState state,
                 boolean lookAhead,
                 int step,
                 boolean select,
                 IDataSource ds) {
        byte[]  tcode = getTurnCode(ds, step);
        byte[]  scode = getStackCode(ds, step);
        // The following step is normally step + 1, but a step of -3 maps it to step 0 instead of
        // -2.
        byte[]  ntcode = getTurnCode(ds, (step == (-3) ? 0 : step + 1));
        byte[]  tpattern = tpsstr.getSafeAttribute(base, "turn");
        byte[]  spattern = tpsstr.getSafeAttribute(base, "stacknext");
        byte[]  npattern = tpsstr.getSafeAttribute(base, "next");

        if (StringUtil.
            matchSimplePattern(tpattern != null && tpattern.length > 0
                               ? tpattern : null, tcode)
            != 0
            && (StringUtil.
                matchSimplePattern((spattern != null && spattern.length > 0)
                                   ? spattern : null, scode)
                != 0)
            && (StringUtil.
                matchSimplePattern((npattern != null && npattern.length > 0)
                                   ? npattern : null, ntcode)
                != 0)) {
            appendChildren(base, state, lookAhead, step, select, ds);
        }
    }

    protected void
        appendIfEqual(TPSElement base, IInstructionState state,
                      boolean lookAhead, int step, boolean select,
                      IDataSource ds) {
        if (isEqual(base, step, ds)) {
            appendChildren(base, state, lookAhead, step, select, ds);
        }
    }

    protected void
        appendIfNotEqual(TPSElement base, IInstructionState state,
                         boolean lookAhead, int step, boolean select,
                         IDataSource ds) {
        if (!isEqual(base, step, ds)) {
            appendChildren(base, state, lookAhead, step, select, ds);
        }
    }

    /**
     * Unlike the "next-significant" element in append, the children stay at the current step. Only
     * the existence of a next significant maneuver gates them.
     */
    public void
        appendNextSignificantManeuver(TPSElement base, IInstructionState state,
                                      boolean lookAhead, int step, boolean select,
                                      IDataSource ds) {
        if (ds.getNextSignificantManeuver(step) != -1) {
            appendChildren(base, state, lookAhead, step, select, ds);
        }
    }

    /**
     * Cleanup the instruction configuration data. This must be called by
     * the user if the instruction set would not be used any more,
     * so the data could be removed from memory.
     */
    public void
        cleanUp() {
        // Any later lookup through findSection needs load to be called again first.
        config = null;
    }

    /**
     * Scores each instruction child of the section. A turn-pattern match counts double, a
     * non-empty "pos" pattern must match the position name or the child is dropped, and the
     * "stacknext" pattern must also match. The highest total wins, ties keep the earlier child,
     * and null means nothing matched.
     */
    protected TPSElement
        findInstruction(TPSElement section, int pos, byte[] tcode, byte[] scode) {
        TPSElement      inst = null;
        int             score = 0;

        for (Enumeration e = section.enumChildren(); e.hasMoreElements();) {
            TPSElement  child = (TPSElement)e.nextElement();

            if (child != null && "instruction".equals(child.getName())) {
                int     s = 0;

                // find the node which has the same turn attribute
                byte[]  p = tpsstr.getSafeAttribute(child, "turn");

                if (p == null || p.length <= 0) {
                    p = null;
                }
                // A turn match of zero skips the child at once. For example, if the turn match
                // returns 3, s becomes 6.
                s = (StringUtil.matchSimplePattern(p, tcode)) * 2;
                if (s == 0) {
                    continue;
                }

                //find the node which has the same pos attribute
                byte[]  posattr = tpsstr.getSafeAttribute(child, "pos");
                byte[]  posBytes = navPosToByteArray(pos);

                // When the position has no name, navPosToByteArray returns null. Every instruction
                // that names a position is then rejected, while instructions without a "pos"
                // attribute can still match.
                if (posattr != null && 
                    posattr.length > 0 &&
                    (posBytes == null || 
                     StringUtil.matchSimplePattern(posattr, posBytes) == 0)){
                    continue;
                }

                 // find the node which has the same scode
                p = tpsstr.getSafeAttribute(child, "stacknext");
                if (p == null || p.length <= 0) {
                    p = null;
                }
                int stackScore = StringUtil.matchSimplePattern(p, scode);
                
                // The strict greater-than keeps the first of several equally scored instructions.
                if (s != 0 && stackScore != 0 && (s + stackScore) > score) {
                    score = s + stackScore;
                    inst = child;
                }

                // A best total of 9 ends the scan early. For instance, a turn match of 3 doubled
                // to 6 plus a stack match of 3 gives 9, and no later child is examined.
                if (score == 9) {
                    break;
                }
            } // if
        } // for

        return inst;
    }

    /**
     * Only direct children of config are searched, and the first "section" whose "name" attribute
     * equals name wins. Requires load to have been called and not undone by cleanUp.
     */
    protected TPSElement
        findSection(String name) {
        for (Enumeration e = config.enumChildren(); e.hasMoreElements();) {
            TPSElement  child = (TPSElement)e.nextElement();

            if (child.getName().equals("section")) {
                if (tpsstr.get(child, "name").equals(name)) {
                    return child;
                }
            }
        }
        return null;
    }


    /**
     * Returns the audio data for the specified turn step, audio mode and
     * navigation states.
     * @param step the turn step index.
     * @param audio_mode the audio mode, currently knowing the following values:
     *        <ul><li> 1 (long)</li>
     *      <li> 2 (short)</li>
     *      <li> 3 (tone)</li></ul>
     * @param look_ahead indicate whether it's for a look-ahead maneuver.
     * @param audio_announce indicate whether it's for an audio-announcement.
     * @param select state identifying a selected audio operation.
     * @param ds the data source for the instruction to query runtime data.
     * @return a Vector containing the audio file names, or null if there are none.
     * @see IDataSource
     */
    public Vector
        getAudioData(int step, short audio_mode, boolean look_ahead,
                     boolean audio_announce, boolean select, IDataSource ds) {
        // Passes a null turn-code override, so the step's own turn code is used.
        return getAudioData(step, audio_mode, look_ahead, audio_announce,
                            select, ds, null);
    }

    /**
     * The position, the turn code (or the tCode override) and the stack code select an instruction
     * in the section for the audio mode. Its children then fill a fresh AudioInstructionState. An
     * empty list is reported as null, as is a missing section or instruction, so callers only need
     * to test for null.
     */
    public Vector
        getAudioData(int step, short audio_mode, boolean look_ahead,
                     boolean audio_announce, boolean select, 
                     IDataSource ds, byte[] tCode) {
        int             pos = getPos(ds, step);
        byte[]          tcode = (tCode == null )?getTurnCode(ds, step): tCode;
        
        byte[]          scode = getStackCode(ds, step);

        TPSElement      section = mapSectionFromMode(audio_mode,
                                                     audio_announce);

        if (section != null) {
            TPSElement  inst = findInstruction(section, pos, tcode, scode);

            if (inst != null) {

                AudioInstructionState audioState = getAudioInstructionState();
                try {
                    appendChildren(inst, audioState, look_ahead, step,
                                      select, ds);
                    return (audioState.audioFileNames.isEmpty() ? null : audioState.audioFileNames);
                } catch (DataSourceException ex) {
                    // If the flag was set, it is cleared on the data source and the request is
                    // retried once in short mode (2). The retry uses the 6-argument overload,
                    // which drops any tCode override. Because the flag stays cleared, failures
                    // during the retry and in later calls are logged by append rather than thrown.
                    // If the flag was already clear, the method returns null.
                    if (ds.shouldThrowOnPronunMissing()) {
                        ds.setThrowOnPronunMissing(false);
                        // retry in short mode
                        return getAudioData(step, (short) 2, look_ahead, audio_announce,
                                            select, ds);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only "unnamed" and "navigating" are known. Any other name throws, which makes the
     * isEqualBoolean comparison false.
     */
    protected boolean
        getBooleanValue(IDataSource ds, String name, int step)
            throws DataSourceException {
        boolean val;

        if (name.equals("unnamed")) {
            val = ds.getUnnamedDataSource(step);
        } else if (name.equals("navigating")) {
            val = ds.getNavigatingDataSource();
        } else {
            throw new DataSourceException("invalid name");
        }
        return val;
    }

    /**
     * Maps distance names to data-source calls. An unknown name throws, which isEqualDouble turns
     * into false.
     */
    protected double
        getDoubleValue(IDataSource ds, String name, int step)
            throws DataSourceException {
        double  val;

        if (name.equals("dist")) {
            val = ds.getDistanceDataSource(step);
        } else if (name.equals("mdist")) {
            val = ds.getManeuverDistanceDataSource(step);
        } else if (name.equals("maxdist")) {
            val = ds.getMaxDistanceDataSource();
        } else if (name.equals("aheaddist")) {
            val = ds.getAheadDistanceDataSource(step);
        } else if (name.equals("tripremaindist")) {
            val = ds.getTripRemainDistanceDataSource();
        } else if (name.equals("stackdist")) {
            val = ds.getStackDistanceDataSource(step);
        } else {
            throw new DataSourceException("invalid name");
        }
        return val;
    }

    /**
     * Returns the image ID data for the specified turn step.
     * @param step the turn step index.
     * @param small boolean indicating if needs a samll image or not.
     * @param ds the data source for the instruction to query runtime data.
     * @return the image ID string.
     * @see IDataSource
     */
    public String
        getImageData(int step, boolean small, IDataSource ds) {
        // Uses the "image-small" or "image" section, chosen by small, and returns the "id" of the
        // image element that getImageElement picks. Any exception along the way is logged as a
        // warning and yields null.
        String  imgID = null;

        try {
            int     pos = getPos(ds, step);
            byte[]  tcode = getTurnCode(ds, step);
            byte[]  scode = getStackCode(ds, step);
            TPSElement  section =
                findSection(small ? "image-small" : "image");
    
            if (section != null) {
                TPSElement  inst = findInstruction(section, pos, tcode, scode);
    
                if (inst != null) {
                    TPSElement  imgElement = getImageElement(step, inst, ds);
    
                    if (imgElement != null) {
                        imgID = tpsstr.getsafe(imgElement, "id");
                    }
                }
            }
        } 
        catch (Exception e) { 
            Debug.log(e.getMessage(), Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_WARNING);
        }
      
        return imgID;
    }

    /**
     * "navpos" returns the raw position, including -1, without the continue default that getPos
     * applies.
     */
    protected long
        getLongValue(IDataSource ds, String name, int step)
            throws DataSourceException {
        long    val;

        if (name.equals("triptime")) {
            val = ds.getTripTimeDataSource();
        } else if (name.equals("navpos")) {
            val = ds.getNavManeuverPosDataSource(step);
        } else if (name.equals("step")) {
            val = ds.getStepDataSource(step);
        } else if (name.equals("totalsteps")) {
            val = ds.getTotalStepsDataSource(step);
        } else if (name.equals("tripremaintime")) {
            val = ds.getTripRemainTimeDataSource();
        } else {
            throw new DataSourceException("invalid name");
        }
        return val;
    }

    /**
     * Walks forward from step for as long as the data source reports the step as unnamed, and
     * returns the first named step. The start step is returned unchanged when it is named. A
     * DataSourceException during the walk yields -1.
     */
    protected int
        getNextNamed(IDataSource ds, int step) {
        int     next_step = step;

        try {
            while (ds.getUnnamedDataSource(next_step)) {
                next_step++;
            }
        } catch (DataSourceException dse) {
            next_step = -1;
        }
        return next_step;
    }

    /**
     * Returns the distance to the next named maneuver.
     *
     * @param ds the data source for the instruction to query runtime data.
     * @param step step of current manuever
     * @return the distance to next named maneuver.
     * @see IDataSource
     */
    public double getNextNamedDist(IDataSource ds, int step) throws DataSourceException {
        // Sums the distance of the current step and of every following step up to the next named
        // one. For example, if steps 4 and 5 are unnamed and step 6 is named, getNextNamed gives 6
        // and the result is dist(4) + dist(5) + dist(6). When getNextNamed returns -1 the loop
        // does not run and only dist(step) is returned. A failure reading the first distance
        // propagates to the caller.
        double dist = ds.getDistanceDataSource(step);
        int next_step = getNextNamed(ds, step);

        for (int i = step + 1; i <= next_step; i++) {
            try {
                dist += ds.getDistanceDataSource(i);
            } catch (DataSourceException dse) {        // last unnamed maneuver
                break;
            }
        }
        return dist;   
    }

    /**
     * "tcode" and "scode" read the data source directly. Unlike getTurnCode and getStackCode, they
     * return the codes even for recalc, calc and traffic-alert positions.
     */
    protected String
        getStringValue(IDataSource ds, String name, int step)
            throws DataSourceException {
        String  val;

        if (name.equals("cardinal")) {
            val = ds.getCardinalDirectionDataSource(step);
        } else if (name.equals("oname")) {
            val = ds.getOriginStreetNameDataSource(step);
        } else if (name.equals("dname")) {
            val = ds.getDestinationStreetNameDataSource(step);
        } else if (name.equals("dname-base")) {
            val = ds.getDestinationStreetNameBaseDataSource(step);
        } else if (name.equals("aname")) {
            val = ds.getAlternateNameDataSource(step);
        } else if (name.equals("aname-base")) {
            val = ds.getAlternateNameBaseDataSource(step);
        } else if (name.equals("tcode")) {
            val = ds.getTurnCodeDataSource(step);
        } else if (name.equals("scode")) {
            val = ds.getStackCodeDataSource(step);
        } else {
            throw new DataSourceException("invalid name");
        }
        return val;
    }

    /**
     * Returns the text instructions for the specified turn step and turn information.
     * @param step the turn step index.
     * @param look_ahead flag indicating if this is a lookahead text instruction.
     * @param select state indicating if selected audio operation.
     * @param buttonName name of the section to take the instruction from
     * @param ds the data source for the instruction to query runtime data.
     * @return the text instructions for the specified turn step.
     * @see IDataSource
     */
    public FormattedTextBlock
        getTextData(int step, boolean look_ahead, boolean select, String buttonName, IDataSource ds) {

        // The section is looked up by buttonName. A DataSourceException rethrown from the walk is
        // not caught here and reaches the caller.
        int     pos = getPos(ds, step);
        byte[]  tcode = getTurnCode(ds, step);
        byte[]  scode = getStackCode(ds, step);
        TPSElement      section = findSection(buttonName);

        if (section != null) {
            TPSElement  inst = findInstruction(section, pos, tcode, scode);

            if (inst != null) {
                TextInstructionState textState = new TextInstructionState();

                appendChildren(inst, textState, look_ahead, step, select, ds);
                // Null is returned instead when the named section or a matching instruction is
                // missing.
                return textState.getFormattedTextBlock();
            }
        }
        return null;
    }
    
    
    /**
     * Returns the traffic incidents audio data for the specified turn step, audio mode and
     * navigation states.
     * @param step the turn step index.
     * @param look_ahead indicate whether it's for a look-ahead maneuver.
     * @param audio_announce indicate whether it's for an audio-announcement.
     * @param select state identifying a selected audio operation.
     * @param ds the data source for the instruction to query runtime data.
     * @return a Vector containing the audio file names, or null if there are none.
     * @see IDataSource
     */
    public Vector getTrafficAudioData(int step, boolean look_ahead,
                                    boolean audio_announce, boolean select, IDataSource ds) {
        
        int pos = getPos(ds, step);
        getTurnCode(ds, step);
        
        String trafficTurnCode = ds.getTrafficTurnCodeDataSource();
        byte[] tCode = trafficTurnCode.getBytes();
        
        byte[] scode = getStackCode(ds, step);
        // A dedicated "traffic" section is preferred. Otherwise the section for the user's audio
        // mode from Preferences is used, with the same announce fallbacks as getAudioData.
        TPSElement section = findSection("traffic");
        // try use long or short mode for traffic if the traffic section does not exist 
        if (section == null) {            
            section = mapSectionFromMode(Preferences.getInstance().getAudioMode(),
                    audio_announce);
        }
        if (section != null) {
            // Instructions are matched with the traffic turn code in place of the step's turn
            // code, while the position and stack code still come from the step.
            TPSElement inst = findInstruction(section, pos, tCode, scode);

            if (inst != null) {
                AudioInstructionState audioState = getAudioInstructionState();
                appendChildren(inst, audioState, look_ahead, step, select, ds);
                
                return (audioState.audioFileNames.isEmpty() ? null : audioState.audioFileNames);
            }
        }
        else {
            // Reached only when neither a traffic section nor a mode section was found. Delegates
            // to getAudioData with the traffic turn code as the override.
            return getAudioData(step, Preferences.getInstance().getAudioMode(), look_ahead,
                    audio_announce, select, ds, ds.getTrafficTurnCodeDataSource().getBytes());
        }
        return null;
    }    

    /**
     * The kind of comparison is chosen from s1 alone, and s2 is read as the same kind. For
     * example, s1="oname" with s2="dname" compares the step's origin and destination street names
     * as strings. An unknown s1, or a name on either side that the value getters reject, gives
     * false.
     */
    protected boolean
        isEqual(TPSElement base, int step, IDataSource ds) {
        String  s1 = tpsstr.get(base, "s1");
        String  s2 = tpsstr.get(base, "s2");
        boolean ret = false;

        if (s1.equals("dist") || s1.equals("mdist") || s1.equals("tripdist")) {
            ret = isEqualDouble(base, step, s1, s2, ds);
        } else if (s1.equals("triptime") || s1.equals("navpos")) {
            ret = isEqualInt(base, step, s1, s2, ds);
        } else if (s1.equals("cardinal") || s1.equals("oname") || s1.equals("dname") || s1.equals("aname")
            || s1.equals("tcode") || s1.equals("scode")) {
            ret = isEqualString(base, step, s1, s2, ds);
        } else if (s1.equals("start") || s1.equals("destination")) {
            ret = isEqualLocation(base, step, s1, s2, ds);
        } else if (s1.equals("unnamed")) {
            ret = isEqualBoolean(base, step, s1, s2, ds);
        }
        return ret;
    }

    protected boolean
        isEqualBoolean(TPSElement base, int step, String s1, String s2,
                       IDataSource ds) {
        boolean ret = false;

        try {
            // Any DataSourceException, including an unknown name on either side, leaves ret false.
            ret = (getBooleanValue(ds, s1, step) == getBooleanValue(ds, s2,
                                                                    step));
        } catch (DataSourceException dse) {}
        return ret;
    }

    protected boolean
        isEqualDouble(TPSElement base, int step, String s1, String s2,
                      IDataSource ds) {
        boolean ret = false;

        try {
            // Doubles are compared with exact ==, so two distances that differ only by rounding
            // compare unequal.
            ret = (getDoubleValue(ds, s1, step) == getDoubleValue(ds, s2, step));
        } catch (DataSourceException dse) {}
        return ret;
    }

    protected boolean
        isEqualInt(TPSElement base, int step, String s1, String s2, IDataSource ds) {
        boolean ret = false;

        try {
            ret = (getLongValue(ds, s1, step) == getLongValue(ds, s2, step));
        } catch (DataSourceException dse) {}
        return ret;
    }

    /**
     * Names other than "start" and "destination" leave the place null, and two nulls compare as
     * equal. Two unknown names, or two missing places, therefore give true, while one null against
     * a real place gives false. Two real places are compared with Place.equals.
     */
    protected boolean
        isEqualLocation(TPSElement base, int step, String s1, String s2,
                        IDataSource ds) {
        boolean ret = false;

        try {
            Place   l1 = null;
            Place   l2 = null;

            if (s1.equals("start")) {
                l1 = ds.getStartLocationDataSource();
            } else if (s1.equals("destination")) {
                l1 = ds.getDestinationLocationDataSource();
            }
            if (s2.equals("start")) {
                l2 = ds.getStartLocationDataSource();
            } else if (s2.equals("destination")) {
                l2 = ds.getDestinationLocationDataSource();
            }
            if (l1 == null && l2 == null) {
                ret = true;
            } else if (l1 != null && l2 != null) {
                ret = l1.equals(l2);
            }
        } catch (DataSourceException dse) {}
        return ret;
    }

    protected boolean
        isEqualString(TPSElement base, int step, String s1, String s2,
                      IDataSource ds) {
        boolean ret = false;

        try {
            ret = getStringValue(ds, s1, step).equals(getStringValue(ds, s2, step));
        } catch (DataSourceException dse) {}
        return ret;
    }

    /**
     * Loads the instruction set with configuration data.
     * @param data the configuration data represented by IConfigData interface.
     */
    public void
        load(IConfigData data) {
        // Rejects null data up front, then replaces any previously loaded tree. The native object
        // must be a TPSElement or the cast fails.
        if( data == null ) {
            throw new IllegalArgumentException("element is null");
        }
        config = (TPSElement)data.getNative();
    }

    /**
     * Position values without a case, including -1, return null. The congestion and in-congestion
     * positions share one name, so "pos" patterns cannot tell them apart.
     */
    protected byte[]
        navPosToByteArray(int pos) {
        byte[]  posBytes = null;

        switch (pos) {
        case MANEUVER_CONTINUE_POS:
            posBytes = continuePosBytes;
            break;
        case MANEUVER_SHOW_TURN_POS:
            posBytes = showTurnPosBytes;
            break;
        case MANEUVER_PREPARE_POS:
            posBytes = preparePosBytes;
            break;
        case MANEUVER_TURN_POS:
            posBytes = turnPosBytes;
            break;
        case MANEUVER_PAST_POS:
            posBytes = pastTurnPosBytes;
            break;
        case MANEUVER_RECALC_POS:
            posBytes = recalcPosBytes;
            break;
        case MANEUVER_SOFT_RECALC_POS:
            posBytes = softRecalcPosBytes;
            break;
        case MANEUVER_RECALC_CONFIRM_POS:
            posBytes = recalcConfirmPosBytes;
            break;
        case MANEUVER_RECALC_TRAFFIC_POS:
            posBytes = recalcTrafficPosBytes;
            break;
        case MANEUVER_TRAFFIC_IN_CONGESTION_POS:
        case MANEUVER_TRAFFIC_CONGESTION_POS:
            posBytes = trafficCongestopmPosBytes;
            break;
        case MANEUVER_TRAFFIC_INCIDENT_POS:
            posBytes = trafficIncidentPosBytes;
            break;
        case MANEUVER_TRAFFIC_ALERT_POS:
            posBytes = trafficAlertPosBytes;
            break;
        case MANEUVER_TRAFFIC_DELAY_POS:
            posBytes = trafficDelayBytes;
            break;
        case MANEUVER_CALC_POS:
            posBytes = calcBytes;
            break;
        }
        return posBytes;
    }

    /**
     * Same mapping as navPosToByteArray but as a String. The two switches must stay aligned with
     * each other and with the byte fields.
     */
    protected String
        navPosToString(int pos) {
        String  posStr = null;

        switch (pos) {
        case MANEUVER_CONTINUE_POS:
            posStr = "continue";
            break;
        case MANEUVER_SHOW_TURN_POS:
            posStr = "show-turn";
            break;
        case MANEUVER_PREPARE_POS:
            posStr = "prepare";
            break;
        case MANEUVER_TURN_POS:
            posStr = "turn";
            break;
        case MANEUVER_PAST_POS:
            posStr = "past-turn";
            break;
        case MANEUVER_RECALC_POS:
            posStr = "recalc";
            break;
        case MANEUVER_SOFT_RECALC_POS:
            posStr = "soft-recalc";
            break;
        case MANEUVER_RECALC_CONFIRM_POS:
            posStr = "recalc-confirm";
            break;
        case MANEUVER_RECALC_TRAFFIC_POS:
            posStr = "recalc-traffic";
            break;
        case MANEUVER_TRAFFIC_IN_CONGESTION_POS:
        case MANEUVER_TRAFFIC_CONGESTION_POS:
            posStr = "traffic-congestion";
            break;
        case MANEUVER_TRAFFIC_INCIDENT_POS:
            posStr = "traffic-incident";
            break;
        case MANEUVER_TRAFFIC_ALERT_POS:
            posStr = "traffic-alert";
            break;
        case MANEUVER_TRAFFIC_DELAY_POS:
            posStr = "traffic-delay";
            break;
        case MANEUVER_CALC_POS:
            posStr = "calc";
            break;
        }
        return posStr;
    }

}
