/*
 * Event holding the File given to its constructor, returned by getFile.
 */
package com.zenredor.eventbus;

import java.io.File;

public class FileDownloadedEvent {

    private final File file;

    public FileDownloadedEvent(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
