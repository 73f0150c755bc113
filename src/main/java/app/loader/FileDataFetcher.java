/*
 * Wraps a File as a resource by passing it straight to SimpleResource.
 */
package app.loader;

import java.io.File;

public class FileDataFetcher extends app.bitmap.SimpleResource<File> {
    public FileDataFetcher(File data) {
        super(data);
    }
}
