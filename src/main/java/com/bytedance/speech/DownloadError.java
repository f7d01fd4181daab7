/*
 * Holds one message, which ResourceRegistry builds from the failing name and the last attempt's
 * reason.
 */
package com.bytedance.speech;

/**
 * Why a model download failed.
 */
public class DownloadError {
    private final String errorMessage;

    public DownloadError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
