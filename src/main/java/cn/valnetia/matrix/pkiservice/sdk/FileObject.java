package cn.valnetia.matrix.pkiservice.sdk;

/**
 * One upload: name, content type and untyped raw content; the raw-content helpers accept only
 * String, byte[] or File.
 */
public class FileObject {

    private String fileName;

    private String contentType;

    private Object rawContent;

    public FileObject(String fileName, String contentType, Object rawContent) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.rawContent = rawContent;
    }

    /**
     * Gets source file name.
     *
     * @return the file name
     */
    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Return the raw content representing the value for this file.
     *
     * @return Object
     */
    public Object getRawContent() {
        return rawContent;
    }

}
