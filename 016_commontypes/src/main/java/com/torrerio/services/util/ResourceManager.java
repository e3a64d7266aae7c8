/*
 * Loads a ResourceBundle by base name and returns its texts, filling in placeholders with
 * MessageFormat when arguments are given. It also implements the cal10n conveyor, turning enum
 * keys into their names before the lookup. No lookup ever throws: a missing bundle or key produces
 * a fallback text that names the key.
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

    /**
     * Created when the class is first loaded and shared by every caller of getCommontypesResource.
     */
    private static ResourceManager instance = new ResourceManager("com.torrerio.services.AllCommontypes");

    public static ResourceManager getCommontypesResource() {
        return instance;
    }

    /**
     * If the bundle cannot be loaded, the error is only printed and bundle stays null; each later
     * lookup then hits the catch blocks and returns the key-not-found text.
     */
    public ResourceManager(String bundleName) {
        try {
            bundle = ResourceBundle.getBundle(bundleName);
        } catch (Exception e) {
            System.err.println("bundle:" + bundleName + " is null");
        }
    }

    public ResourceManager(Class<? extends Enum> clazz) {
        // The enum must carry a BaseName annotation; without one, getAnnotation returns null and
        // this line throws NullPointerException.
        this(clazz.getAnnotation(BaseName.class).value());
    }

    public String getMessage(String key, String argument) {
        // A null argument falls back to the plain lookup, so placeholders stay unformatted.
        if (argument != null) {
            return this.getMessage(key, new Object[]{argument});
        } else {
            return this.getMessage(key);
        }
    }

    /**
     * Return the default formatted message.
     */
    public <T> String getMessage(String key, T... arguments) {
        // message stays null only when the lookup itself fails; a formatting failure leaves the
        // raw text set, so the second fallback applies. For example, the text "{0} is null" with
        // argument X gives "X is null".
        String message = null;
        try {
            message = bundle.getString(key);
            MessageFormat messageFormat = new MessageFormat(message);
            message = messageFormat.format(arguments);
        } catch (Exception e) {
            if (message == null) {
                message = "key(" + key + ") not found in resources.";
            } else {
                message = "fetch key(" + key + ") from resources failed:" + e.getMessage();
            }
        }

        return message;
    }

    /**
     * Return the default message.
     */
    public String getMessage(String key) {
        String message = null;
        try {
            message = bundle.getString(key);
        } catch (Exception e) {
            message = "key(" + key + ") not found in resources.";
        }

        return message;
    }

    @Override
    public String getMessage(MessageParameterObj mpo) throws MessageConveyorException {
        if (mpo == null) {
            throw new IllegalArgumentException("MessageParameterObj argumument cannot be null");
        } else {
            // The enum constant's name is used as the bundle key, and the stored arguments fill
            // the placeholders.
            return getMessage(mpo.getKey().name(), mpo.getArgs());
        }
    }

    @Override
    public <E extends Enum<?>> String getMessage(E messageKey, Object... objArgs) throws MessageConveyorException {
        return this.getMessage(messageKey.name(), objArgs);
    }

}
