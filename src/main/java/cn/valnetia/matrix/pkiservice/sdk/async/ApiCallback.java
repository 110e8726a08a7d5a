/*
 * Callback for an asynchronous call: onResponse receives the typed response, and a failure arrives
 * as an ApiException through onFailure.
 */
package cn.valnetia.matrix.pkiservice.sdk.async;

import cn.valnetia.matrix.pkiservice.sdk.ApiException;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;

public interface ApiCallback<T extends ApiResponse> {
    void onFailure(ApiException apiException);

    void onResponse(T t);
}
