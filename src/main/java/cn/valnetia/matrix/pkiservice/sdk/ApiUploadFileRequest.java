/*
 * Request contract whose body is a single FileObject instead of form parameters.
 */
package cn.valnetia.matrix.pkiservice.sdk;

/**
 * 执行上传文件请求接口
 *
 */
public interface ApiUploadFileRequest<T extends ApiResponse> extends ApiRequest<T>{

    FileObject getPutBody();

}
