/*
 * Holds the settings of one map layer: a code, a display name, a URL, a selected flag and,
 * optionally, a unique key field and a prefix. Every field can be changed after construction
 * through its setter.
 */
package com.zalvovik.hiperwebroutes.utils;

public class GISLayer {

    String code = null;
    String name = null;
    boolean selected = false;
    String URL = null;
    String UniqueKeyField = null;
    String Prefix = null;

    /**
     * Leaves UniqueKeyField and Prefix null; the six-argument constructor or the setters fill
     * them.
     */
    public GISLayer(String code, String name, String URL, boolean selected) {
        this.code = code;
        this.name = name;
        this.selected = selected;
        this.URL = URL;
    }

    public GISLayer(String code, String name, String URL, boolean selected, String UniqueKeyField, String Prefix) {
        this.code = code;
        this.name = name;
        this.selected = selected;
        this.URL = URL;
        this.UniqueKeyField = UniqueKeyField;
        this.Prefix = Prefix;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The key field accessors read and write UniqueKeyField under a shorter name.
     */
    public void setKeyField(String UniqueKeyField) {
        this.UniqueKeyField = UniqueKeyField;
    }

    public String getKeyField() {
        return UniqueKeyField;
    }

    public void setPrefix(String Prefix) {
        this.Prefix = Prefix;
    }

    public String getPrefix() {
        return Prefix;
    }
}
