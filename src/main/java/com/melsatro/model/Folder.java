/*
 * Read-only record of a root folder's name, its path and a count, fixed by the constructor and
 * exposed only through getters; null strings are kept as given.
 */
package com.melsatro.model;

public class Folder {

    private String rootFolderName;
    private String rootFolderPath;
    private int count;

    public Folder(String rootFolderName, String rootFolderPath, int count) {
        this.rootFolderName = rootFolderName;
        this.rootFolderPath = rootFolderPath;
        this.count = count;
    }

    public String getRootFolderName() {
        return rootFolderName;
    }

    public String getRootFolderPath() {
        return rootFolderPath;
    }

    public int getCount() {
        return count;
    }
}
