package com.jalnetec.ui.nav.android;

/**
 * The style of the navigation map: colours, route and road widths (pixels), area colours by
 * kind and maneuver arrow sizes.
 */
public class NavMapConfig {

    /**
     * Drawing format of an area.
     */
    public static class AreaFormat {
        public DrawingColor color;

        AreaFormat(DrawingColor color) {
            this.color = color;
        }
    }

    /**
     * Drawing format of a road: colour and width in pixels.
     */
    public static class RoadFormat {
        private final DrawingColor color;
        private final int width;

        RoadFormat(DrawingColor color, int width) {
            this.color = color;
            this.width = width;
        }

        public DrawingColor getColor() {
            return color;
        }

        public int getWidth() {
            return width;
        }
    }

    private final DrawingColor background = new DrawingColor(0xEDE9E0FF);
    private final DrawingColor ferryBackground = new DrawingColor(0xA9CBEEFF);
    private final DrawingColor routeHighlight = new DrawingColor(0x3A6FD8C0);
    private final DrawingColor ferryRouteHighlight = new DrawingColor(0x5A9A3AC0);
    private final DrawingColor arrowCurrentFrame = new DrawingColor(0x000000FF);
    private final DrawingColor arrowOtherFrame = new DrawingColor(0x606060FF);
    private final DrawingColor arrowCurrentFill = new DrawingColor(0xFFFFFFFF);
    private final DrawingColor arrowOtherFill = new DrawingColor(0xD0D0D0FF);
    private final AreaFormat water = new AreaFormat(new DrawingColor(0xA9CBEEFF));
    private final AreaFormat park = new AreaFormat(new DrawingColor(0xC4DFB0FF));
    private final AreaFormat otherArea = new AreaFormat(new DrawingColor(0xDCD5C8FF));
    /** Road formats for priorities 1 (minor) to 7 (major). */
    private final RoadFormat[] roads = {
            new RoadFormat(new DrawingColor(0xFFFFFFFF), 3),
            new RoadFormat(new DrawingColor(0xFFFFFFFF), 4),
            new RoadFormat(new DrawingColor(0xFFFFFFFF), 5),
            new RoadFormat(new DrawingColor(0xFFF6B0FF), 6),
            new RoadFormat(new DrawingColor(0xFFE27AFF), 7),
            new RoadFormat(new DrawingColor(0xFCC865FF), 8),
            new RoadFormat(new DrawingColor(0xF59A4CFF), 10) };
    private final ArrowFormat arrow = new ArrowFormat(40, 40, 18, 14);

    public DrawingColor getBackgroundColor() {
        return background;
    }

    public DrawingColor getFerryBackgroundColor() {
        return ferryBackground;
    }

    public DrawingColor getRouteHighlightColor() {
        return routeHighlight;
    }

    public DrawingColor getFerryRouteHighlightColor() {
        return ferryRouteHighlight;
    }

    public DrawingColor getManArrowCurrentFrameColor() {
        return arrowCurrentFrame;
    }

    public DrawingColor getManArrowOtherFrameColor() {
        return arrowOtherFrame;
    }

    public DrawingColor getManArrowCurrentFillColor() {
        return arrowCurrentFill;
    }

    public DrawingColor getManArrowOtherFillColor() {
        return arrowOtherFill;
    }

    /**
     * Width of the route line in pixels.
     */
    public int getRouteHighlightWidth() {
        return 8;
    }

    /**
     * Margin in degrees added around the view when testing whether a maneuver is visible.
     */
    public double getBoundingBoxBuffer() {
        return 0.003;
    }

    /**
     * @return the arrow of a maneuver command, or null when the command has none
     */
    public ArrowFormat getArrowFormat(String maneuverCommand) {
        if (maneuverCommand == null || maneuverCommand.length() == 0) {
            return null;
        }
        return arrow;
    }

    /**
     * @param kind the area kind of the tile data, such as "water" or "park"
     */
    AreaFormat getAreaFormat(String kind) {
        if (kind != null && kind.indexOf("water") >= 0) {
            return water;
        }
        if (kind != null && kind.indexOf("park") >= 0) {
            return park;
        }
        return otherArea;
    }

    /**
     * @param priority road priority, clamped to 1..7
     */
    RoadFormat getRoadFormat(int priority) {
        return roads[Math.max(1, Math.min(7, priority)) - 1];
    }
}
