/*
 * Builds a ProviderInfo from a UTF-8 text stream of key=value lines. resolve skips blank lines and
 * lines starting with '#', passing every other trimmed line to setProviderAttribute, which splits
 * it on '=' and sets the matching ProviderInfo property through BeanUtils, e.g.
 * 'implementation=a.b.C' fills implementation. Malformed lines and failed property sets are logged
 * and skipped; a read error, or ending with neither type nor alias set, makes resolve return null.
 */
package com.torrerio.services.components.spi;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ProviderInfoResolver implements Resolver<ProviderInfo> {

    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    LocLogger logger = loggerFactory.getLocLogger(this.getClass());

    private static ResourceManager resourceManager = new ResourceManager("resource/components_spi");

    @Override
    public ProviderInfo resolve(InputStream input) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(input, "utf-8"));//$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // If the platform lacks UTF-8 the stream is left unread and null is returned.
            logger.warn(resourceManager.getMessage("encoding.utf-8.notSupported"));//$NON-NLS-1$
            return null;
        }
        ProviderInfo provideInfo = new ProviderInfo();
        try {
            String line;

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith("#") && !"".equals(line)) {//$NON-NLS-1$ //$NON-NLS-2$
                    setProviderAttribute(provideInfo, line.trim());
                }
            }
        } catch (IOException e) {
            // Dropping the object here makes any read error yield null, even after some lines were
            // already applied.
            logger.warn(resourceManager.getMessage(
                "ProviderInfoResolver.resolve.parseObject.fromInputStream.error", //$NON-NLS-1$
                e.getMessage()), e.getCause());
            provideInfo = null;
        } finally {
            // Closing the reader closes the caller's stream too, so it cannot be read again
            // afterwards; a failed close is only logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.warn(
                        resourceManager.getMessage(
                            "openReadObject.fromInputStream.exc", //$NON-NLS-1$
                            e.getMessage()), e.getCause());
                }
            }
        }
        // The object counts as a provider entry only if the stream set type or alias; a file of
        // comments alone yields null.
        if (provideInfo == null || provideInfo.getType() != null || provideInfo.getAlias() != null) {
            return provideInfo;
        }
        return null;
    }

    private void setProviderAttribute(ProviderInfo provideInfo, String line) {
        if (line.indexOf('=') != -1) {
            String[] attributes = line.split("=");//$NON-NLS-1$

            // Exactly one key and one value are needed: 'a=b=c' gives three parts, and 'key='
            // gives one because split drops trailing empty strings, so both end in a warning
            // naming the key. Spaces beside '=' are kept in the key and value.
            if (attributes.length == 2) {
                try {
                    // Each call overwrites the property, so for a repeated key the last line wins.
                    BeanUtils.setProperty(provideInfo, attributes[0], attributes[1]);
                } catch (IllegalAccessException e) {
                    logger.warn(resourceManager.getMessage(
                        "ProviderInfoResolver.setProviderAttribute.setInfo.error", new String[] { attributes[0],//$NON-NLS-1$
                            e.getMessage() }), e.getCause());
                } catch (InvocationTargetException e) {
                    logger.warn(resourceManager.getMessage(
                        "ProviderInfoResolver.setProviderAttribute.setInfo.error", new String[] { attributes[0],//$NON-NLS-1$
                            e.getMessage() }), e.getCause());
                }
            } else {
                logger
                    .warn(resourceManager.getMessage("ProviderInfoResolver.setProviderAttribute.parse.empty", attributes[0]));//$NON-NLS-1$
            }
        } else {
            logger
                .warn(resourceManager.getMessage("ProviderInfoResolver.setProviderAttribute.parse.error", line));//$NON-NLS-1$
        }
    }

}
