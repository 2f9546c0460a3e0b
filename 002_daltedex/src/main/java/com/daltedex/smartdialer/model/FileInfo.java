package com.daltedex.smartdialer.model;

import java.io.FileDescriptor;

/**
 * An open data file handed to the native engine: its descriptor and the length of the data, which
 * the engine reads from the descriptor's current position.
 */
public class FileInfo {
    public final FileDescriptor fd;
    public final long length;

    public FileInfo(FileDescriptor fd, long length) {
        this.fd = fd;
        this.length = length;
    }
}
