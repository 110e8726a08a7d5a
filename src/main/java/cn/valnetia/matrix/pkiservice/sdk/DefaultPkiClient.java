/*
 * Blocking client layered on PkiAsyncOkHttpClient: each execute hands the request over with a
 * callback that completes a future, then waits on that future.
 */
package cn.valnetia.matrix.pkiservice.sdk;

import cn.valnetia.matrix.pkiservice.sdk.async.ApiCallback;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * 阻塞式客户端：由异步客户端发出请求，等待其回调
 */
public class DefaultPkiClient implements PkiClient {

    private final PkiAsyncOkHttpClient asyncClient;

    public DefaultPkiClient(String serverUrl, String appKey, String appSecret) {
        this.asyncClient = new PkiAsyncOkHttpClient(serverUrl, appKey, appSecret);
    }

    @Override
    public <T extends ApiResponse> T execute(ApiRequest<T> request) throws ApiException {
        final CompletableFuture<T> future = new CompletableFuture<T>();
        asyncClient.execute(request, new ApiCallback<T>() {
            @Override
            public void onFailure(ApiException apiException) {
                future.completeExceptionally(apiException);
            }

            @Override
            public void onResponse(T t) {
                future.complete(t);
            }
        });
        try {
            // Waits with no timeout until one of the callbacks fires.
            return future.get();
        } catch (ExecutionException e) {
            // The only exceptional completion is onFailure's ApiException, so the cast holds and
            // the original exception is rethrown unwrapped.
            throw (ApiException) e.getCause();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
            throw new ApiException(e);
        }
    }

    @Override
    public void destroy() {
        asyncClient.destroy();
    }
}
