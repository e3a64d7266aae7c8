/*
 * Turns a text stream of key=value lines into an InterfaceInfo. resolve reads the stream as UTF-8,
 * skips blank lines and lines starting with '#', and hands each other trimmed line to
 * setInterfaceAttribute, which sets the bean property named by the key through BeanUtils. Bad
 * lines and failed sets are only logged, so parsing goes on; the result is kept only if type or
 * alias ended up set, otherwise null comes back.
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

public class InterfaceInfoResolver implements Resolver<InterfaceInfo> {

    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    LocLogger logger = loggerFactory.getLocLogger(this.getClass());

    /**
     * Every message key used below is looked up in this bundle, which all instances share.
     */
    private static ResourceManager resourceManager = new ResourceManager("resource/components_spi");

    @Override
    public InterfaceInfo resolve(InputStream input) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(input, "utf-8"));//$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // Without a UTF-8 decoder nothing is read and the caller gets null.
            logger.warn(resourceManager.getMessage("encoding.utf-8.notSupported"));//$NON-NLS-1$
            return null;
        }
        InterfaceInfo interfaceInfo = new InterfaceInfo();

        try {
            String line;

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith("#") && !"".equals(line)) {//$NON-NLS-1$ //$NON-NLS-2$
                    setInterfaceAttribute(interfaceInfo, line.trim());
                }
            }
        } catch (IOException e) {
            // A read failure discards everything parsed so far, so a partly read stream yields
            // null rather than a half-filled object.
            logger.warn(resourceManager.getMessage(
                "InterfaceInfoResolver.resolve.parseObject.fromInputStream.error", //$NON-NLS-1$
                e.getMessage()), e.getCause());
            interfaceInfo = null;
        } finally {
            // Closing the buffered reader also closes the caller's stream; a failed close is only
            // logged.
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
        // A stream holding only comment and blank lines leaves type and alias null, so null is
        // returned instead of an empty object.
        if (interfaceInfo == null || interfaceInfo.getType() != null || interfaceInfo.getAlias() != null) {
            return interfaceInfo;
        }
        return null;
    }

    private void setInterfaceAttribute(InterfaceInfo interfaceInfo, String line) {
        if (line.indexOf('=') != -1) {
            String[] attributes = line.split("=");//$NON-NLS-1$
            // Spaces beside '=' stay part of key and value. 'type=Map' sets type to Map; 'a=b=c'
            // splits into three parts, and 'key=' into one because split drops trailing empty
            // strings, so both only log a warning naming the first part.
            if (attributes.length == 2) {
                try {
                    // A key repeated on a later line is set again, so its last value wins.
                    BeanUtils.setProperty(interfaceInfo, attributes[0], attributes[1]);
                } catch (IllegalAccessException e) {
                    logger.warn(resourceManager.getMessage(
                        "InterfaceInfoResolver.setProviderAttribute.setInfo.error", new String[] { attributes[0],//$NON-NLS-1$
                            e.getMessage() }), e.getCause());
                } catch (InvocationTargetException e) {
                    logger.warn(resourceManager.getMessage(
                        "InterfaceInfoResolver.setProviderAttribute.setInfo.error", new String[] { attributes[0],//$NON-NLS-1$
                            e.getMessage() }), e.getCause());
                }
            } else {
                logger
                    .warn(resourceManager.getMessage("InterfaceInfoResolver.setInterfaceAttribute.content.empty", attributes[0]));//$NON-NLS-1$
            }
        } else {
            logger
                .warn(resourceManager.getMessage("InterfaceInfoResolver.setInterfaceAttribute.parse.error", line));//$NON-NLS-1$
        }
    }

}
