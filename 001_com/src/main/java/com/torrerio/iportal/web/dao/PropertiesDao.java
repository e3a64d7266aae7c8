package com.torrerio.iportal.web.dao;

/**
 * Stores string values under string keys, with one method each for read, insert, update and
 * delete.
 */
public interface PropertiesDao {
  public String selectProperty(String key);

  public boolean insertProperty(String key, String value);

  public boolean updateProperty(String key, String value);
  
  public boolean deleteProperty(String key);
}
