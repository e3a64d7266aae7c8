/*
 * Resolves localized messages from a ResourceBundle and implements the cal10n IMessageConveyor so
 * LocLogger can turn enum keys into text. Every overload funnels into a lookup by string key, and
 * the varargs form formats through MessageFormat. Failures return a descriptive placeholder string
 * instead of throwing.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyorException;
import ch.qos.cal10n.MessageParameterObj;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ResourceManager implements IMessageConveyor {

  private ResourceBundle bundle = null;

  // commontypes 资源文件
  private static ResourceManager commontypes = new ResourceManager("com.torrerio.services.AllCommontypes");

  public static ResourceManager getCommontypesResource()
  {
    return commontypes;
  }

  public ResourceManager(String bundleName) {
    // If loading fails, bundle stays null, and every later lookup throws inside its try and
    // returns the "not found" text.
    try {
      bundle = ResourceBundle.getBundle(bundleName);
    } catch (Exception e) {
      System.err.println("bundle:" + bundleName + " is null");
    }
  }

  public ResourceManager(Class<? extends Enum> enumType) {
    this(((BaseName) enumType.getAnnotation(BaseName.class)).value());
  }

  public String getMessage(String resKey, String arg) {
    // A null arg skips formatting, so placeholders such as {0} stay literal in the result.
    if (arg != null) {
      return getMessage(resKey, new Object[] { arg });
    }

    return getMessage(resKey);
  }

  public <T> String getMessage(String resKey, T... args) {
    String resInfo = null;
    try {
      // 获取 bundle 文件中 resKey 对应的 value，这个 value 是对应语言的描述语句。
      resInfo = bundle.getString(resKey);
      MessageFormat formatter = new MessageFormat(resInfo);
      resInfo = formatter.format(args);
    } catch (Exception e) {
      // A null resInfo means the key lookup failed; a non-null one means the key was found but
      // formatting failed. Example: the value "Tile {0} missing" with args "a" formats to "Tile a
      // missing".
      if (resInfo == null) {
        resInfo = "key(" + resKey + ") not found in resources.";
      } else {
        resInfo = "fetch key(" + resKey + ") from resources failed:" + e.getMessage();
      }
    }
    return resInfo;
  }

  public String getMessage(String resKey) {
    String resInfo = null;
    try {
      resInfo = bundle.getString(resKey);
    } catch (Exception e) {
      resInfo = "key(" + resKey + ") not found in resources.";
    }
    return resInfo;
  }

  public String getMessage(MessageParameterObj mpo) throws MessageConveyorException {
    if (mpo == null) {
      throw new IllegalArgumentException("MessageParameterObj argumument cannot be null");
    }

    // The enum constant's name() is used as the bundle key.
    return getMessage(mpo.getKey().name(), mpo.getArgs());
  }

  @Override
  public <E extends Enum<?>> String getMessage(E key, Object... args) throws MessageConveyorException
  {
    return getMessage(key.name(), args);
  }

}
