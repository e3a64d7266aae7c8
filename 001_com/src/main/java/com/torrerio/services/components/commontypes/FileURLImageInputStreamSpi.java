/*
 * Lets the Java Image I/O framework open an image from a URL that points to a local file. The
 * provider registers for URL input, turns the URL into a File with Commons IO and wraps it in a
 * file-backed image input stream; the cache flag and directory are ignored.
 */
package com.torrerio.services.components.commontypes;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.imageio.spi.ImageInputStreamSpi;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FileUtils;

public class FileURLImageInputStreamSpi extends ImageInputStreamSpi {
  private static final String vendorName = "supermap";
  private static final String version = "1.0";
  private static final Class inputType = URL.class;

  public FileURLImageInputStreamSpi() {
    super(vendorName, version, inputType);
  }

  public ImageInputStream createInputStreamInstance(Object input, boolean useCache, File cacheDir) throws IOException {
    if (input instanceof URL) {
      try {
        // Commons IO gives null here for a URL whose protocol is not file.
        File file = FileUtils.toFile((URL)input);
        return new FileImageInputStream(file);
      } catch (IOException e) {
        // An open failure returns null instead of throwing, so callers must check for it.
        return null;
      }
    } else {
      throw new IllegalArgumentException();
    }
  }

  public String getDescription(Locale locale) {
    return "Service provider that instantiates a ImageInputStream from a URL(file)";
  }
}
