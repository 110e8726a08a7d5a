package cn.valnetia.matrix.pkiservice.sdk;

/**
 * 上传的文件项
 */
public class FileItem {
}
