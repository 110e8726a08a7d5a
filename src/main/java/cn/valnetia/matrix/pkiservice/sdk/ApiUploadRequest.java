package cn.valnetia.matrix.pkiservice.sdk;

/**
 * 执行 Multipart 文件上传请求接口
 *
 */
public interface ApiUploadRequest<T extends ApiResponse> extends ApiRequest<T> {

    /**
     * 返回文件上传请求的有文件参数信息
     */
    MultiValueMap<String, FileItem> getFileParams();

}
