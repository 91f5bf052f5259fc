package com.evririo.lockscreen.plugins.gallery;

/**
 * Encapsulate information about image
 */
public class ImageData {

    /**
     * Summary info about image
     */
    private String label;

    /**
     * The path for access to image in memory
     */
    private String path;

    /**
     * Unique ID of image
     */
    private int mID;

    /**
     * Rotation angle
     */
    private int angle;

    /**
     * Leaves path and label null and id and angle at 0.
     */
    public ImageData() {

    }

    /**
     * Constructor
     *
     * @param label Summary info about image
     * @param path Indicate path for access to image
     * @param ID Unique ID of image
     * @param angle Rotation angle of image
     */
    public ImageData(String label, String path, int ID, int angle) {
        this.label = label;
        this.path = path;
        this.mID = ID;
        this.angle = angle;
    }

    /**
     * Get the path of image in memory
     *
     * @return path of image at device
     */
    public String getPath() {
        return path;
    }

    /**
     * @return rotation angle of image
     */
    public int getAngle() {
        // BitmapUtils scales for a quarter turn only when this is exactly 90 or 270.
        return angle;
    }

    /**
     * Directly for logger
     *
     * @return Info about image
     */
    @Override
    public String toString() {
        // Label and angle are left out of the log text.
        return "ImageData [id:" + mID + "  path: " + this.path + "]";
    }
}
