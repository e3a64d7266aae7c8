/*
 * Spring placeholder configurer that resolves bean placeholders from properties staged in a static
 * field by setLocalProperties. It merges those with the properties Spring collected, applies them,
 * then clears the static field. DatabaseContext wraps the whole sequence in a class-level lock.
 */
package com.torrerio.iportal.database;

import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * BeanFactory属性注入配置器
 * 
 * <p>
 * 属性为静态共享，通过外部静态方法来控制重置
 * </p>
 */
public class DatabaseContextPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

  private static Properties localProperties = new Properties();

  @Override
  protected void processProperties(ConfigurableListableBeanFactory beanFactory, Properties props) throws BeansException {

    // putAll lets same-named properties from Spring's own sources replace the staged values. The
    // configurer clears the static field once processing ends.
    localProperties.putAll(props);
    super.processProperties(beanFactory, localProperties);

    dispose();
  }

  public static void setLocalProperties(Properties properties) {
    if (localProperties.size() > 0) {
      // Rejects staging while another set of properties is still waiting to be processed.
      throw new IllegalStateException();
    }

    localProperties = properties;
  }

  public static void dispose() {
    localProperties.clear();
  }
}
