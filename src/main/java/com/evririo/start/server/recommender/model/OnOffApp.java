/*
 * Adds enable, toggle and visible flags to the abstract setter. Most other concrete setters extend
 * it.
 */
package com.evririo.start.server.recommender.model;

public class OnOffApp extends AbstractSetter {
    /**
     * All three flags start as true. A copy made by copyOnOffFields replaces them with the
     * source's values.
     */
    private Boolean enable = true;
    private Boolean toggle = true;
    private Boolean visible = true;

    public OnOffApp(){
        // Subclasses call this through super() and then overwrite type with their own value.
        this.type = SetterType.ON_OFF_APP;
    }

    public Boolean isEnable() {
        return enable;
    }

    public Boolean isToggle() {
        return toggle;
    }

    public Boolean isVisible() {
        return visible;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setToggle(Boolean toggle) {
        this.toggle = toggle;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "OnOffApp{" +
                "enable=" + enable +
                ", toggle=" + toggle +
                ", visible=" + visible +
                "} " + super.toString();
    }
}
