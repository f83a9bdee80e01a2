package com.lordavan.cobranzadigital.data;

/**
 * One row of a file list: a file or a folder, or the row that leads to the parent folder.
 */
public class ItemFile {

    String name;
    boolean isFolder;
    boolean isRootFolder;
    String path;
    String date;

    public ItemFile(String name, boolean isFolder, boolean isRootFolder, String path) {
        this(name, isFolder, isRootFolder, path, "");
    }

    public ItemFile(String name, boolean isFolder, boolean isRootFolder, String path, String date) {
        this.name = name;
        this.isFolder = isFolder;
        this.isRootFolder = isRootFolder;
        this.path = path;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public boolean isRootFolder() {
        return isRootFolder;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
