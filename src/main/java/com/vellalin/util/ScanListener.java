package com.vellalin.util;

import com.vellalin.model.ScannedFile;

import java.util.List;

/**
 * Told when a file search ends, with the files found.
 */
public interface ScanListener {
    void onScanFinish(List<ScannedFile> resultList);
}
