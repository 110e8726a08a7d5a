/*
 * Runs PKI SDK clients against the shared test service and against small local servers started
 * inside the tests. await turns the asynchronous client's callback into a blocking call through a
 * CompletableFuture, so a failure reaches the test as an ExecutionException wrapping the
 * ApiException. The SSL test expects a flag set through one async client to change a
 * DefaultPkiClient built afterwards, so it clears the flag in finally to leave later tests
 * unaffected.
 */
package cn.valnetia.matrix.pkiservice.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.valnetia.matrix.pkiservice.ServiceTestSupport;
import cn.valnetia.matrix.pkiservice.sdk.async.ApiCallback;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.DigestGenerateRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.DigestGenerateResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.DigestAlgorithmType;
import cn.valnetia.matrix.pkiservice.sdk.svs.request.GetCrlRequest;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.GetCrlResponse;
import cn.valnetia.matrix.pkiservice.stub.PkiServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.junit.Test;

/**
 * The client's own branches: sign refusal, callbacks, the three answer formats with and without gzip, GET headers, the SSL flag.
 */
public class PkiClientTest extends ServiceTestSupport {

    /** A client that asks for XML answers, as a subclass may. */
    static class XmlClient extends PkiAsyncOkHttpClient {
        XmlClient(String serverUrl, String appKey, String appSecret) {
            super(serverUrl, appKey, appSecret);
            // format is visible to subclasses; setting it to xml makes this client ask for XML
            // answers.
            this.format = "xml";
        }
    }

    /**
     * onFailure completes the future exceptionally, so get throws ExecutionException with the
     * ApiException as cause; if neither callback runs within 30 seconds, get throws
     * TimeoutException.
     */
    private static <T extends ApiResponse> T await(PkiAsyncClient asyncClient, ApiRequest<T> request) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        asyncClient.execute(request, new ApiCallback<T>() {
            public void onFailure(ApiException apiException) {
                future.completeExceptionally(apiException);
            }

            public void onResponse(T t) {
                future.complete(t);
            }
        });
        return future.get(30, TimeUnit.SECONDS);
    }

    /**
     * Asks for the SM3 digest of text sent as is, with the digest returned in hex.
     */
    private static DigestGenerateRequest sm3Of(String text) {
        DigestGenerateRequest request = new DigestGenerateRequest();
        request.setData(text);
        request.setDataType(DataType.ORIGINAL);
        request.setDigestAlgorithm(DigestAlgorithmType.SM3);
        request.setDigestDataType(DataType.HEX);
        return request;
    }

    @Test
    public void aWrongSecretIsRefusedWithCodeAndMessage() throws Exception {
        // A refused call does not throw: the response carries isSuccess false, code 401 and a
        // message.
        DigestGenerateResponse response = new DefaultPkiClient(serverUrl, APP_KEY, "wrong").execute(sm3Of("abc"));
        assertFalse(response.isSuccess());
        assertEquals(401, response.getCode());
        assertNotNull(response.getMsg());
    }

    @Test
    public void everyAnswerFormatParsesTheSameAnswer() throws Exception {
        // Expected SM3 of abc computed locally: 32 bytes, written as lowercase hex.
        SM3Digest sm3 = new SM3Digest();
        byte[] text = "abc".getBytes(StandardCharsets.UTF_8);
        sm3.update(text, 0, text.length);
        byte[] expected = new byte[32];
        sm3.doFinal(expected, 0);
        String hex = org.bouncycastle.util.encoders.Hex.toHexString(expected);

        PkiAsyncOkHttpClient json = new PkiAsyncOkHttpClient(serverUrl, APP_KEY, APP_SECRET);
        PkiAsyncOkHttpClient simplified = new PkiAsyncOkHttpClient(serverUrl, APP_KEY, APP_SECRET);
        simplified.setUseSimplifyJson(true);
        PkiAsyncOkHttpClient xml = new XmlClient(serverUrl, APP_KEY, APP_SECRET);
        PkiAsyncOkHttpClient unzipped = new PkiAsyncOkHttpClient(serverUrl, APP_KEY, APP_SECRET);
        unzipped.setUseGzipEncoding(false);
        // Every client must give the same digest and the single CRL the test service holds, whose
        // issuer names Test CA.
        for (PkiAsyncOkHttpClient asyncClient : List.of(json, simplified, xml, unzipped)) {
            // The service's hex is lowercased before comparing, so its letter case does not
            // matter.
            assertEquals(hex, await(asyncClient, sm3Of("abc")).getResult().getDigest().toLowerCase());
            List<GetCrlResponse.Result> crls = await(asyncClient, new GetCrlRequest()).getResult();
            assertEquals(1, crls.size());
            assertTrue(crls.get(0).getIssuer().contains("Test CA"));
        }
    }

    @Test
    public void aGetRequestSendsItsHeaders() throws Exception {
        // Port 0 lets the system pick a free loopback port; the handler records the X-Trace header
        // of each request.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Handlers run on server threads, so the list must allow adds from there.
        List<String> traces = new CopyOnWriteArrayList<>();
        recorder.createContext("/", exchange -> {
            traces.add(exchange.getRequestHeaders().getFirst("X-Trace"));
            // The smallest answer with code 0 and an empty data array, enough for the client call
            // to complete.
            byte[] body = "{\"response\":{\"code\":0,\"data\":[]}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        recorder.start();
        try {
            GetCrlRequest request = new GetCrlRequest();
            request.getHeaderMap().put("X-Trace", "crl");
            new DefaultPkiClient("http://127.0.0.1:" + recorder.getAddress().getPort(), APP_KEY, APP_SECRET).execute(request);
            // Exactly one request arrived, and it carried the header placed in the request's
            // header map.
            assertEquals(List.of("crl"), traces);
        } finally {
            // stop(0) closes at once without waiting for open exchanges.
            recorder.stop(0);
        }
    }

    @Test
    public void aRefusedConnectionReachesOnFailure() {
        // Nothing is expected to listen on loopback port 1, so the connection is refused.
        PkiAsyncOkHttpClient refused = new PkiAsyncOkHttpClient("http://127.0.0.1:1", APP_KEY, APP_SECRET);
        ExecutionException e = assertThrows(ExecutionException.class, () -> await(refused, sm3Of("abc")));
        assertTrue(e.getCause() instanceof ApiException);
    }

    @Test
    public void ignoringTheSslCheckReachesASelfSignedHttpsService() throws Exception {
        // A second service with empty lists, started on a free port with its second argument true;
        // the returned port builds an https URL.
        PkiServer https = new PkiServer(APP_KEY, APP_SECRET, List.of(), List.of());
        String url = "https://127.0.0.1:" + https.start(0, true);
        PkiAsyncOkHttpClient asyncClient = new PkiAsyncOkHttpClient(url, APP_KEY, APP_SECRET);
        try {
            // Before the flag is set the self-signed server certificate is rejected and the call
            // throws ApiException.
            assertThrows(ApiException.class, () -> new DefaultPkiClient(url, APP_KEY, APP_SECRET).execute(sm3Of("abc")));
            asyncClient.setIgnoreSSLCheck(true);
            assertTrue(new DefaultPkiClient(url, APP_KEY, APP_SECRET).execute(sm3Of("abc")).isSuccess());
        } finally {
            asyncClient.setIgnoreSSLCheck(false);
            https.stop();
        }
    }
}
