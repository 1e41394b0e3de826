// Stand-in for the Croperino image crop library's settings (com.mikelau.croperino.CroperinoConfig),
// which no registry serves. Holds the temp image name and folder and the request codes.
package com.mikelau.croperino;

public class CroperinoConfig {

    /** Request code of the camera picture, the gallery pick and the finished crop. */
    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final int REQUEST_PICK_FILE = 2;
    public static final int REQUEST_CROP_PHOTO = 3;

    static String imageName;
    static String directory;

    /**
     * imageName is the temp file's name and directory its folder below the app's own storage.
     * rawDirectory, a path on shared storage, is not used: the stand-in keeps the file in app storage.
     */
    public CroperinoConfig(String imageName, String directory, String rawDirectory) {
        CroperinoConfig.imageName = imageName;
        CroperinoConfig.directory = directory;
    }
}
