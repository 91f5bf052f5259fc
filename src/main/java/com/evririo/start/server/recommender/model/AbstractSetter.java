/*
 * Base model for a recommended setter: shared fields, ordering by probability, and equality over
 * those fields. Each subclass fixes type in its constructor. getCopySetter switches on that type
 * and builds a new object of the matching concrete class. The new object is filled through
 * copyAbstractFields, copyOnOffFields and the subclass's own getters and setters.
 */
package com.evririo.start.server.recommender.model;

/**
 * Abstract setter
 */
public class AbstractSetter implements Comparable<AbstractSetter> {
    private String name;
    private String title;
    private String description;
    private Double probability;
    protected SetterType type;
    protected Integer pluginID;
    private String overridingEnvironmentTag;

    @Override
    public int compareTo(AbstractSetter o) {
        // Orders by probability, so 0.3 against 0.5 gives -1 and 0.5 against 0.5 gives 0. Both
        // probabilities must be non-null, because unboxing a null Double throws
        // NullPointerException.
        return this.probability > o.getProbability() ? 1 : (this.probability.equals(o.getProbability()) ? 0 : -1);
    }

    /**
     * Copies title, name, description, plugin id and environment tag into the target. Probability
     * and type are not copied; the target's type comes from its own constructor.
     */
    public void copyAbstractFields(AbstractSetter setter) {
        setter.setTitle(title);
        setter.setName(name);
        setter.setDescription(description);
        setter.setPluginID(pluginID);
        setter.setOverridingEnvironmentTag(getOverridingEnvironmentTag());
    }

    /**
     * Casts this to OnOffApp, so the call throws ClassCastException unless this object is an
     * OnOffApp or a subclass of it.
     */
    public void copyOnOffFields(OnOffApp setter) {
        setter.setVisible(((OnOffApp)this).isVisible());
        setter.setEnable(((OnOffApp)this).isEnable());
        setter.setToggle(((OnOffApp)this).isToggle());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes, not using instanceof, makes objects of different subclasses unequal
        // even when all their fields match.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractSetter that = (AbstractSetter) o;

        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (overridingEnvironmentTag != null ? !overridingEnvironmentTag.equals(that.overridingEnvironmentTag) : that.overridingEnvironmentTag != null)
            return false;
        if (pluginID != null ? !pluginID.equals(that.pluginID) : that.pluginID != null) return false;
        if (probability != null ? !probability.equals(that.probability) : that.probability != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (type != that.type) return false;

        return true;
    }

    public AbstractSetter getCopySetter(){
        // Stays null for types without a case here: YOUTUBE, URL, DRAWER and THEME_PROMOTION.
        // ThemePromotionSetter overrides this method for its own type.
        AbstractSetter setter = null;

        // A null type makes this switch throw NullPointerException. Each cast below relies on type
        // matching the concrete class; a THEME type on some other class fails with
        // ClassCastException.
        switch (this.getType()){

            case EXTERNAL_PLUGIN: {
                ExternalPluginSetter concreteSetter = new ExternalPluginSetter();
                copyAbstractFields(concreteSetter);
                copyOnOffFields(concreteSetter);

                // The casts let the code read the concrete class's own fields. The new setter gets
                // both the abstract fields and the on/off flags.
                ExternalPluginSetter t = (ExternalPluginSetter) this;
                concreteSetter.setIconUrl(t.getIconUrl());
                concreteSetter.setImageUrl(t.getImageUrl());
                concreteSetter.setActionUrl(t.getActionUrl());
                concreteSetter.setPackageName(t.getPackageName());
                concreteSetter.setContentTitle(t.getContentTitle());
                concreteSetter.setContentText(t.getContentText());
                setter = concreteSetter;
                break;
            }

            case RSS: {
                setter = ((RssSetter)this).copy();
                break;
            }

            case SEARCH: {
                SearchUrlSetter concreteSetter = new SearchUrlSetter();
                copyAbstractFields(concreteSetter);
                copyOnOffFields(concreteSetter);

                SearchUrlSetter t = (SearchUrlSetter)this;
                concreteSetter.setUrl(t.getUrl());
                concreteSetter.setLogoUrl(t.getLogoUrl());
                concreteSetter.setQueryStringParams(t.getQueryStringParams());
                concreteSetter.setHint(t.hint);
                concreteSetter.setSearchInnerIcon(t.searchInnerIcon);
                setter = concreteSetter;
                break;
            }

            case SHORTCUT: {
                ShortcutSetter concreteSetter = new ShortcutSetter();
                // ShortcutSetter gets no copyOnOffFields call, only the abstract fields plus
                // location, order and icon URL.
                copyAbstractFields(concreteSetter);

                ShortcutSetter t = (ShortcutSetter)this;
                concreteSetter.setShortcutLocation(t.getShortcutLocation());
                concreteSetter.setOrder(t.getOrder());
                concreteSetter.setIconUrl(t.getIconUrl());
                setter = concreteSetter;
                break;
            }

            case THEME: {
                ThemeSetter concreteSetter = new ThemeSetter();
                copyAbstractFields(concreteSetter);
                copyOnOffFields(concreteSetter);

                ThemeSetter t = (ThemeSetter)this;
                concreteSetter.setLogoUrl(t.getLogoUrl());
                concreteSetter.setThemeFileUrl(t.getThemeFileUrl());
                concreteSetter.setThemeVersion(t.getThemeVersion());
                setter = concreteSetter;
                break;
            }

            // there is no fields with additional data
            case COUPON:
            case ON_OFF_APP:{
                // For COUPON this builds a CouponSetter, otherwise a plain OnOffApp. As the last
                // case, it needs no break.
                OnOffApp concreteSetter = this.getType().equals(SetterType.COUPON) ? new CouponSetter(): new OnOffApp();
                copyAbstractFields(concreteSetter);
                copyOnOffFields(concreteSetter);
                setter = concreteSetter;
             }
        }

        return setter;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getOverridingEnvironmentTag() {
        return overridingEnvironmentTag;
    }

    public Integer getPluginID() {
        return pluginID;
    }

    public Double getProbability() {
        return probability;
    }

    public String getTitle() {
        return title;
    }

    public SetterType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal setters always get equal
        // hashes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (probability != null ? probability.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (pluginID != null ? pluginID.hashCode() : 0);
        result = 31 * result + (overridingEnvironmentTag != null ? overridingEnvironmentTag.hashCode() : 0);
        return result;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverridingEnvironmentTag(String overridingEnvironmentTag) {
        this.overridingEnvironmentTag = overridingEnvironmentTag;
    }

    public void setPluginID(Integer pluginID) {
        this.pluginID = pluginID;
    }

    public void setProbability(Double probability) {
        this.probability = probability;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(SetterType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AbstractSetter{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", probability=" + probability +
                ", type=" + type +
                ", pluginID=" + pluginID +
                ", overridingEnvironmentTag='" + overridingEnvironmentTag + '\'' +
                "} ";
    }
}
