/*
 * Selects the service XML files in one configuration directory and gives the interface file's
 * location inside a folder. listServiceFiles returns null when the directory cannot be listed,
 * just as File.listFiles does.
 */
package com.torrerio.server.config.impl;

import java.io.File;
import java.io.FilenameFilter;

class DefaultServiceFilesFinder implements ServiceFilesFinder {
    @Override
    public File[] listServiceFiles(File directory) {
        return directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Keeps names that start with "iserver-services" and end in ".xml", except
                // "_deprecated.xml" files and the two controller files; "iserver-services-map.xml"
                // passes, "iserver-services-map_deprecated.xml" does not.
                return name.startsWith("iserver-services") && name.endsWith(".xml") &&
                        !name.endsWith("_deprecated.xml") &&
                        !name.equals("iserver-services-interfaces-controler.xml") &&
                        !name.equals("iserver-services-controler.xml");
            }
        });
    }

    @Override
    public File getInterfaceFile(File folder) {
        return new File(folder, "iserver-services-interfaces.xml");
    }
}
