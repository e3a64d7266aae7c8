/*
 * Creates an object from a class name read from a text stream. resolve decodes the stream with the
 * platform default charset, skips blank lines and lines starting with '#', and for each remaining
 * line loads that class and calls its no-argument constructor. Each success replaces the previous
 * instance, so the last instantiable line decides the result; the first failure ends the loop and
 * is logged, leaving whatever earlier lines produced, or null.
 */
package com.torrerio.services.components.spi;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class NameResolver implements Resolver<Object> {

    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    LocLogger logger = loggerFactory.getLocLogger(this.getClass());

    private static ResourceManager resourceManager = new ResourceManager("resource/components_spi");

    private static final String parseErrorKey = "parseObject.fromInputStream.error"; //$NON-NLS-1$

    @Override
    public Object resolve(InputStream input) {

        // The reader is built outside the try, so an exception here reaches the caller instead of
        // the logging below.
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        Object objInstance = null;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith("#") && !"".equals(line)) {//$NON-NLS-1$ //$NON-NLS-2$
                    // 实现类的全名
                    Class<?> clazz = Class.forName(line.trim());
                    objInstance = clazz.newInstance();
                }
            }
        } catch (ClassNotFoundException e) {
            logger.warn(resourceManager.getMessage(parseErrorKey, e.getMessage()), e.getCause());
        } catch (InstantiationException e) {
            logger.warn(resourceManager.getMessage(parseErrorKey, e.getMessage()), e.getCause());
        } catch (IllegalAccessException e) {
            logger.warn(resourceManager.getMessage(parseErrorKey, e.getMessage()), e.getCause());
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage(parseErrorKey, e.getMessage()), e.getCause());
        } catch (NullPointerException e) {
            // A NullPointerException is logged only at debug level, unlike the other failures.
            logger.debug(resourceManager.getMessage(parseErrorKey, e.getMessage()), e.getCause());
        } finally {
            try {
                // closeQuietly swallows close errors; closing the reader also closes the caller's
                // stream.
                IOUtils.closeQuietly(reader);
            } catch (NullPointerException e) {
                logger.debug(
                    resourceManager.getMessage("openReadObject.fromInputStream.exc", e.getMessage()) , //$NON-NLS-1$
                    e.getCause());
            }
        }
        return objInstance;
    }
}
