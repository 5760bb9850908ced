/*
 * Holds the drawing values of a place: icon, title, fill and stroke colours, opacities, stroke
 * width and whether its marker shows. The constructor sets every field once and the getters only
 * read them back. Any field may be null; Parser fills iconName from the place's iconUrl and leaves
 * title null.
 */
package io.pellatro.mapwizesdk.api;

/**
 * How a place is drawn on the map, in place of the style it has from the server.
 */
public class Style {

    private String iconName;
    private String title;
    private String fillColor;
    private Double fillOpacity;
    private String strokeColor;
    private Double strokeOpacity;
    private Double strokeWidth;
    private Boolean markerDisplay;

    /**
     * Parser passes true for markerDisplay when the server's style leaves it out.
     */
    public Style(String iconName, String title, String fillColor, Double fillOpacity, String strokeColor,
                 Double strokeOpacity, Double strokeWidth, Boolean markerDisplay) {
        this.iconName = iconName;
        this.title = title;
        this.fillColor = fillColor;
        this.fillOpacity = fillOpacity;
        this.strokeColor = strokeColor;
        this.strokeOpacity = strokeOpacity;
        this.strokeWidth = strokeWidth;
        this.markerDisplay = markerDisplay;
    }

    public String getIconName() {
        return iconName;
    }

    public String getTitle() {
        return title;
    }

    public String getFillColor() {
        return fillColor;
    }

    public Double getFillOpacity() {
        return fillOpacity;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public Double getStrokeOpacity() {
        return strokeOpacity;
    }

    public Double getStrokeWidth() {
        return strokeWidth;
    }

    public Boolean getMarkerDisplay() {
        return markerDisplay;
    }
}
