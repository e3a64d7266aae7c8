/*
 * Mutable title and description of a feature, with a flag marking whether it was updated.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 要素属性类
 *
 */
public class FeatureAttribute
{
    private String title;
    
    private String description;
    
    /**
     * Starts false; only setUpdated changes it.
     */
    private boolean updated;
    
    /**
     * Leaves title and description null and updated false.
     */
    public FeatureAttribute()
    {
        
    }
    
    /**
     * Sets title and description; updated stays false.
     */
    public FeatureAttribute(String title, String description)
    {
        this.title = title;
        this.description = description;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return the isUpdated
     */
    public boolean isUpdated()
    {
        return updated;
    }

    /**
     * @param isUpdated the isUpdated to set
     */
    public void setUpdated(boolean updated)
    {
        this.updated = updated;
    }
    
}
