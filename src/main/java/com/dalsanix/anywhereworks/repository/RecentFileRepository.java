/*
 * Keeps a process-wide list of recent files, newest first. Changes go through synchronized
 * methods. getAllRecentFiles returns the same list object the repository holds, so later additions
 * show up in it.
 */
package com.dalsanix.anywhereworks.repository;

import com.dalsanix.anywhereworks.object.RecentFileJDO;

import java.util.ArrayList;

public class RecentFileRepository {
    private static RecentFileRepository mInstance;
    private ArrayList<RecentFileJDO> mRecentFileList = new ArrayList<>();

    public static RecentFileRepository getInstance() {
        if (mInstance == null) {
            mInstance = new RecentFileRepository();
        }
        return mInstance;
    }

    /**
     * Replaces the contents rather than the list object, so references already returned by
     * getAllRecentFiles see the new files.
     */
    public synchronized void addAllRecentFiles(ArrayList<RecentFileJDO> recentFiles) {
        this.mRecentFileList.clear();
        this.mRecentFileList.addAll(recentFiles);
    }

    public synchronized void addRecentFile(RecentFileJDO recentFile) {
        // Duplicates are detected with RecentFileJDO.equals, and a new file is inserted at index
        // 0.
        if (!this.mRecentFileList.contains(recentFile)) {
            this.mRecentFileList.add(0, recentFile);
        }
    }

    public synchronized ArrayList<RecentFileJDO> getAllRecentFiles() {
        return this.mRecentFileList;
    }
}
