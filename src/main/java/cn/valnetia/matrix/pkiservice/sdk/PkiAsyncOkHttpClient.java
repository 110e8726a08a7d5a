/*
 * Sends signed API requests asynchronously over one shared OkHttp client and hands each result to
 * the caller's ApiCallback. execute validates the request, builds required protocol parameters
 * (method, version, appKey, timestamp, nonce), signs them with appSecret, and sends them as URL
 * query strings. The business parameters go by GET or POST, or a file body goes by POST or PUT.
 * OkHttp's callback thread decodes the body, parses it into the request's response class and
 * reports it. The setters for timeouts and proxy rebuild the shared client, so they affect later
 * calls only.
 */
package cn.valnetia.matrix.pkiservice.sdk;

import cn.valnetia.matrix.pkiservice.sdk.async.ApiCallback;
import cn.valnetia.matrix.pkiservice.sdk.internal.parser.json.ObjectJsonParser;
import cn.valnetia.matrix.pkiservice.sdk.internal.parser.xml.ObjectXmlParser;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiLogger;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiUtils;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.RandomStringUtils;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.RequestParametersHolder;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 *
 *
异步OkHttp
 *
 */
public class PkiAsyncOkHttpClient implements PkiAsyncClient {

	protected String format;
	protected int connectTimeout;
	protected int writeTimeout;
	protected int readTimeout;
	protected boolean needCheckRequest;
	protected boolean needEnableParser;
	protected boolean useSimplifyJson;
	protected boolean useGzipEncoding;
	protected Proxy proxy;
	/**
	 * Replaced by setConnectTimeout, setReadTimeout and setProxy. OkHttp's newBuilder keeps the
	 * same connection pool and dispatcher, so the rebuilt client shares them.
	 */
	private OkHttpClient httpClient;
	// 以下是全局必需参数
	private String serverUrl;
	private String appKey;
	private String appSecret;

	// 以下为非必需参数
	private String originalHttpHost = null;

	/**
	 * Passes 10 idle connections and a keep-alive of 300, with timeouts of 5, 10 and 15 (all in
	 * seconds). It also passes a null executor, at most 64 requests in total and 16 per host, and
	 * no proxy.
	 */
	public PkiAsyncOkHttpClient(String serverUrl, String appKey, String appSecret) {
		this(serverUrl, appKey, appSecret, 10, 300, 5, 10, 15, TimeUnit.SECONDS,
				null, 64, 16, false, null);
	}

	public PkiAsyncOkHttpClient(String serverUrl, String appKey,
								String appSecret, int maxIdleConnections, long keepAliveDuration,
								int connectTimeout, int writeTimeout, int readTimeout,
								TimeUnit timeUnit, ExecutorService executorService,
								int maxRequests, int maxRequestsPerHost, boolean hostnameVerifier,
								Proxy proxy) {
		// These defaults only fill the fields; the OkHttp client below is built from the timeout
		// arguments in the given timeUnit.
		super();
		this.format = "JSON";
		this.connectTimeout = 5_000;
		this.writeTimeout = 60_000;
		this.readTimeout = 60_000;
		this.needCheckRequest = true;
		this.needEnableParser = true;
		this.useSimplifyJson = false;
		this.useGzipEncoding = true;
		this.serverUrl = serverUrl;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.proxy = proxy;

		// The dispatcher limits how many asynchronous calls run at once in total and per host.
		Dispatcher dispatcher = new Dispatcher(executorService);
		dispatcher.setMaxRequests(maxRequests);
		dispatcher.setMaxRequestsPerHost(maxRequestsPerHost);
		ConnectionPool connectionPool = new ConnectionPool(maxIdleConnections,
				keepAliveDuration, timeUnit);
		httpClient = new OkHttpClient.Builder()
				.connectionPool(connectionPool)
				.connectTimeout(connectTimeout, timeUnit)
				.writeTimeout(writeTimeout, timeUnit)
				.readTimeout(readTimeout, timeUnit)
				.proxy(proxy == null ? Proxy.NO_PROXY : proxy)
				.dispatcher(dispatcher).build();
	}

	@Override
	public void destroy() {
		// Only closes idle pooled connections. The client can still run new requests afterwards.
		if (httpClient != null) {
			httpClient.connectionPool().evictAll();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ApiResponse> void execute(
			final ApiRequest<T> request,
			final ApiCallback<T> apiCallback)
			throws ApiException {
		// Resolved once per call into a local client, so a later change to the field does not
		// affect a request already started.
		final OkHttpClient httpClient = WebUtils.applySSLCheck(this.httpClient);
		// Start time for the elapsed milliseconds written by each error log below.
		final long start = System.currentTimeMillis();
		// A failed check sends no HTTP request. Its error code and message go back through
		// onResponse, not onFailure. Only a failure to create the response object throws.
		if (needCheckRequest) {
			try {
				request.check();
			} catch (ApiRuleException e) {
				T localResponse;
				try {
					localResponse = (T) request.getResponseClass().newInstance();
				} catch (Exception xe) {
					throw new ApiException(xe);
				}
				localResponse.setCode(e.getErrCode());
				localResponse.setMsg(e.getErrMsg());
				apiCallback.onResponse(localResponse);
				return;
			}
		}

		final RequestParametersHolder requestHolder = new RequestParametersHolder();
		// This one map is used for signing, as the GET or POST payload, and is attached to the
		// response through setParams.
		final ApiHashMap appParams = new ApiHashMap(request.getTextParams());
		requestHolder.setApplicationParams(appParams);

		ApiHashMap protocalMustParams = new ApiHashMap();
		protocalMustParams.put("method",
				request.getApiMethodName());
		protocalMustParams.put("v",
				1);
		protocalMustParams.put("appKey", appKey);
		// A timestamp preset on the request wins; otherwise the current epoch milliseconds are
		// used.
		Long timestamp = request.getTimestamp();
		if (timestamp == null) {
			timestamp = System.currentTimeMillis();
		}
		protocalMustParams.put("t",
				timestamp);
		protocalMustParams.put("nonce",
				RandomStringUtils.randomAlphanumeric(10));
		requestHolder.setProtocalMustParams(protocalMustParams);

		final ApiHashMap protocalOptParams = new ApiHashMap();
		protocalOptParams.put("format", format);
		if (useSimplifyJson) {
			protocalOptParams.put("simplify",
					Boolean.TRUE.toString());
		}
		requestHolder.setProtocalOptParams(protocalOptParams);

		try {
			// The signature is computed from the holder before the sign entry is put into the
			// must-params map. The query strings are built only after that put.
			protocalMustParams.put("sign",
					ApiUtils.signTopRequest(requestHolder, appSecret));

			String realServerUrl = getServerUrl(serverUrl,
					request.getServiceType(), request.getApiMethodName(), appParams);
			final String sysMustQuery = WebUtils.buildQuery(
					requestHolder.getProtocalMustParams(), "UTF-8");
			final String sysOptQuery = WebUtils.buildQuery(
					requestHolder.getProtocalOptParams(), "UTF-8");
			final String fullUrl = WebUtils.buildRequestUrl(realServerUrl, sysMustQuery, sysOptQuery);

			// The header goes into the request's own header map, so it stays there if the same
			// request object is executed again.
			if (useGzipEncoding) { // 配置GZIP压缩数据
				request.getHeaderMap().put("Accept-Encoding", "gzip");
			}

			final Callback okhttpCallback = new Callback() {
				// Network failures are logged with all parameters and then reported as an
				// ApiException wrapping the IOException.
				public void onFailure(Call call, final IOException e) {
					ApiLogger.logApiError(appKey,
							request.getApiMethodName(), serverUrl,
							requestHolder.getAllParams(), System.currentTimeMillis() - start, e.toString());
					apiCallback.onFailure(new ApiException(e));
				}

				public void onResponse(Call call, Response response) throws IOException {
					try {
						String rsp = resToStr(response);
						requestHolder.setResponseBody(rsp);
						ApiParser<T> parser = null;
						// Only the exact lowercase "xml" selects the XML parser. With the default
						// "JSON", the JSON parser is used, honouring useSimplifyJson.
						if (needEnableParser) {
							parser = ("xml".equals(format)) ?
									new ObjectXmlParser<T>(request.getResponseClass()) :
									new ObjectJsonParser<T>(request.getResponseClass(), useSimplifyJson);
						}

						T tRsp;
						if (needEnableParser) {
							tRsp = parser.parse(requestHolder.getResponseBody());
							// A null parse result is replaced by an empty response instance, so
							// the caller always gets an object carrying the raw body.
							if(null == tRsp) {
								tRsp = request.getResponseClass().newInstance();
							}
						} else {
							tRsp = request.getResponseClass().newInstance();
						}

						tRsp.setBody(requestHolder.getResponseBody());
						tRsp.setParams(appParams);

						// An unsuccessful response is only logged. It is still delivered through
						// onResponse, not onFailure.
						if (!tRsp.isSuccess()) {
							ApiLogger.logApiError(appKey,
									request.getApiMethodName(), serverUrl,
									requestHolder.getAllParams(), System.currentTimeMillis() - start, tRsp.getBody());
						}
						apiCallback.onResponse(tRsp);
					} catch (Exception e) {
						ApiLogger.logApiError(appKey, request.getApiMethodName(), serverUrl,
								requestHolder.getAllParams(), System.currentTimeMillis() - start, e.getMessage());
						// An ApiException, including one from resToStr, is passed on unchanged;
						// anything else is wrapped first.
						if (e instanceof ApiException) {
							apiCallback.onFailure((ApiException) e);
						} else {
							apiCallback.onFailure(new ApiException(e));
						}
					}
				}
			};

			// A file upload sends the file's raw bytes with its content type. Only POST and PUT
			// are accepted.
			if (request instanceof ApiUploadFileRequest) {
				ApiUploadFileRequest<T> uRequest = (ApiUploadFileRequest<T>) request;
				final FileObject fileObject = uRequest.getPutBody();

				if ("POST".equalsIgnoreCase(request.getExecuteMethod())) {
					OkHttpAsyncUtils.post(httpClient,
							fullUrl, fileObject.getContentType(), fileObject.getRawContent(), request.getHeaderMap(),
							okhttpCallback);
				} else {
					if ("PUT".equalsIgnoreCase(request.getExecuteMethod())) {
						OkHttpAsyncUtils.put(httpClient,
								fullUrl, fileObject.getContentType(), fileObject.getRawContent(), request.getHeaderMap(),
								okhttpCallback);
					} else {
						// An unsupported method throws from execute itself, before any call is
						// queued, so the callback is never invoked.
						throw new ApiException(new IllegalStateException("Not "
								+ request.getExecuteMethod()));
					}
				}
			} else {
				// Ordinary requests send appParams by GET or POST only; any other method also
				// throws here.
				if ("GET".equalsIgnoreCase(request.getExecuteMethod())) {
					OkHttpAsyncUtils.get(httpClient,
							fullUrl, appParams, request.getHeaderMap(), okhttpCallback);
				} else {
					if ("POST".equalsIgnoreCase(request.getExecuteMethod())) {
						OkHttpAsyncUtils.post(httpClient, fullUrl, appParams, request.getHeaderMap(),
								okhttpCallback);
					} else {
						throw new ApiException(new IllegalStateException("Not "
								+ request.getExecuteMethod()));
					}
				}
			}
		} catch (IOException e) {
			// Only IOExceptions raised while signing, building the URL or queuing are logged and
			// rethrown here. ApiExceptions thrown above pass through without this log.
			ApiLogger.logApiError(appKey, request.getApiMethodName(), serverUrl,
					requestHolder.getAllParams(), System.currentTimeMillis() - start, e.toString());
			throw new ApiException(e);
		}
	}

	/**
	 * Any failure, including a malformed gzip stream, becomes an ApiException, which the response
	 * callback passes to onFailure.
	 */
	private String resToStr(Response response) throws ApiException {
		try {
			byte[] bytes = response.body().bytes();
			// The body is read in full, unzipped when the answer is gzip-encoded, and always decoded
			// as UTF-8, whatever charset the response declares.
			if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
				bytes = IOUtils.toByteArray(new GZIPInputStream(new ByteArrayInputStream(bytes)));
			}
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			throw new ApiException(e);
		}
	}

	/**
	 * 可以通过继承覆写.
	 */
	public String getServerUrl(String serverUrl, String serviceType,
			String apiName, ApiHashMap appParams) {
		// For example, base "base", serviceType "cert" and apiName "issue" give
		// "base/openapi/cert/v1/issue". appParams is unused here but is available to overriding
		// subclasses.
		return serverUrl
				+ "/openapi/" + serviceType
				+ "/v1/" + apiName;
	}

	public void setNeedCheckRequest(boolean needCheckRequest) {
		this.needCheckRequest = needCheckRequest;
	}

	public void setNeedEnableParser(boolean needEnableParser) {
		this.needEnableParser = needEnableParser;
	}

	public void setUseSimplifyJson(boolean useSimplifyJson) {
		this.useSimplifyJson = useSimplifyJson;
	}

	/**
	 * Delegates to a static setting on ApiLogger, so the setting is shared by every client, not
	 * just this one.
	 */
	public void setNeedEnableLogger(boolean needEnableLogger) {
		ApiLogger.setNeedEnableLogger(needEnableLogger);
	}

	/**
	 * Like the logger switch, this changes a static WebUtils setting, which execute reads through
	 * applySSLCheck on each call.
	 */
	public void setIgnoreSSLCheck(boolean ignore) {
		WebUtils.setIgnoreSSLCheck(ignore);
	}

	public void setUseGzipEncoding(boolean useGzipEncoding) {
		this.useGzipEncoding = useGzipEncoding;
	}

	/**
	 * The value is always taken in milliseconds, whatever timeUnit the constructor used.
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		httpClient = httpClient.newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).build();
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		httpClient = httpClient.newBuilder().readTimeout(readTimeout, TimeUnit.MILLISECONDS).build();
	}

	public Proxy getProxy() {
		return proxy;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
		// A null proxy means a direct connection, the same as in the constructor.
		httpClient = httpClient.newBuilder().proxy(proxy == null ? Proxy.NO_PROXY : proxy).build();
	}

	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Read at each execute, both for the URL and for error logs, so a change applies to the next
	 * call.
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	/**
	 * Used for signing on each execute; changing it alters signatures from the next call onward.
	 */
	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}
}
