/*
 * Receives a scan's start, section ends, data updates, end, interruption and each scanned path,
 * every call carrying a scan version.
 */
package com.vellalin.cache;

/**
 * Scan callback interface for handling scan events
 */
public interface ScanCallback {
    void onScanStart(int scanVersion);
    void onScanSectionEnd(int scanVersion, int tabType);
    void onJunkDataUpdate(int scanVersion, int junkKey);
    void onScanEnd(int scanVersion);
    void onScanInterrupted(int scanVersion);
    void onSucScanOnePath(int scanVersion, String path);
}
