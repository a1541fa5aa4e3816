/*
 * Describes one image through four strings, each with a getter and setter, so an entry can be
 * built from an upload answer, a picked file or server data. Nothing here links the fields;
 * whoever fills an entry decides which are set.
 */
package cn.solsarex.android.saas.sales_only.entity;

import java.io.Serializable;

/**
 * An image attached to a record: url and filename as the upload answer gives them, path for the
 * preview, localPath for the file picked on the device (empty for images read from the server).
 */
public class UploadImageEntity implements Serializable {
    private String url;
    private String filename;
    private String path;
    private String localPath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
