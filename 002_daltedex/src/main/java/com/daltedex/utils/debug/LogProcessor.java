package com.daltedex.utils.debug;

/**
 * The log writer and uploader (write/DefaultWriteStrategy, upload/DefaultUploadStrategy,
 * help/LogUploader) log under this class's name.
 */
public class LogProcessor {
}
