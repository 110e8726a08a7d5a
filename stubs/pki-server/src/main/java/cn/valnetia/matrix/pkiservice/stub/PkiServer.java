package cn.valnetia.matrix.pkiservice.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;

/**
 * PKI 服务的替身（stand-in）：真正的服务在此无法获得，这里用 JDK HttpServer、Bouncy Castle 与 Jackson
 * 实现 SDK 所发调用的一个小而可用的版本，状态全在内存。说明见 README 的 “Stand-ins in `stubs/`” 一节。
 * <p>
 * 命令行：{@code java -cp CLASSPATH cn.valnetia.matrix.pkiservice.stub.PkiServer --port 8080 --app-key KEY --app-secret SECRET [--https] [--ca FILE]... [--crl FILE]...}
 */
public class PkiServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final XmlMapper XML = new XmlMapper();

    private final String appKey;
    private final String appSecret;
    private final Store store;
    private final CesService ces;
    private final KmsService kms;
    private final SvsService svs;
    private HttpServer http;

    public PkiServer(String appKey, String appSecret, List<X509Certificate> trustedCas, List<X509CRL> crls) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.store = new Store(trustedCas, crls);
        this.ces = new CesService(store);
        this.kms = new KmsService(store);
        this.svs = new SvsService(store);
    }

    /** 在 127.0.0.1 的 port（0 为任选）上启动，返回实际端口 */
    public int start(int port, boolean https) throws Exception {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (https) {
            HttpsServer server = HttpsServer.create(address, 0);
            server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
            http = server;
        } else {
            http = HttpServer.create(address, 0);
        }
        http.createContext("/openapi/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) {
        Map<String, String> params = new TreeMap<>();
        String body;
        try {
            readForm(exchange.getRequestURI().getRawQuery(), params);
            readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            body = answer(exchange.getRequestURI().getPath(), params);
        } catch (Exception e) {
            body = e instanceof ServiceError ? render(params, ((ServiceError) e).getCode(), e.getMessage(), null)
                    : render(params, 500, e.toString(), null);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                    ("xml".equalsIgnoreCase(params.get("format")) ? "application/xml" : "application/json") + ";charset=utf-8");
            String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (accept != null && accept.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(bytes);
                }
                bytes = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(200, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            exchange.close();
        }
    }

    private String answer(String path, Map<String, String> params) throws Exception {
        // /openapi/{serviceType}/v1/{apiName}
        String[] parts = path.split("/", 5);
        if (parts.length < 5 || !"v1".equals(parts[3])) {
            throw new ServiceError(404, "no such api " + path);
        }
        if (!appKey.equals(params.get("appKey")) || !sign(params).equals(params.get("sign"))) {
            throw new ServiceError(401, "bad appKey or sign");
        }
        Params p = new Params(params);
        Object data;
        switch (parts[2]) {
            case "ces":
                data = ces.handle(parts[4], p);
                break;
            case "kms":
                data = kms.handle(parts[4], p);
                break;
            case "svs":
                data = svs.handle(parts[4], p);
                break;
            default:
                throw new ServiceError(404, "no such service " + parts[2]);
        }
        return render(params, 0, "success", data);
    }

    /** 除 sign 外全部非空参数按名排序，名值相连，以 appSecret 作 HMAC-SHA256，大写十六进制 */
    private String sign(Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"sign".equals(e.getKey()) && !e.getKey().isEmpty() && !e.getValue().isEmpty()) {
                text.append(e.getKey()).append(e.getValue());
            }
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Hex.toHexString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))).toUpperCase();
    }

    /** 应答的 data：名值交替 */
    public static Map<String, Object> data(Object... pairs) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        return data;
    }

    private static String render(Map<String, String> params, int code, String msg, Object data) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("code", code);
        response.put("msg", msg);
        response.put("data", data);
        try {
            if ("xml".equalsIgnoreCase(params.get("format"))) {
                return XML.writer().withRootName("response").writeValueAsString(response);
            }
            if ("true".equals(params.get("simplify"))) {
                return JSON.writeValueAsString(response);
            }
            return JSON.writeValueAsString(Map.of("response", response));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** HTTPS 所用的自签名证书 */
    private static SSLContext selfSignedContext() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        Date now = new Date();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + 86_400_000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", pair.getPrivate(), new char[0], new X509Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, new SecureRandom());
        return context;
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        String key = null;
        String secret = null;
        boolean https = false;
        List<X509Certificate> cas = new ArrayList<>();
        List<X509CRL> crls = new ArrayList<>();
        CertificateFactory factory = CertificateFactory.getInstance("X.509", Store.BC);
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(args[++i]);
                    break;
                case "--app-key":
                    key = args[++i];
                    break;
                case "--app-secret":
                    secret = args[++i];
                    break;
                case "--https":
                    https = true;
                    break;
                case "--ca":
                    try (InputStream in = new FileInputStream(args[++i])) {
                        cas.add((X509Certificate) factory.generateCertificate(in));
                    }
                    break;
                case "--crl":
                    try (InputStream in = new FileInputStream(args[++i])) {
                        crls.add((X509CRL) factory.generateCRL(in));
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (key == null || secret == null) {
            System.err.println("usage: --port 8080 --app-key KEY --app-secret SECRET [--https] [--ca FILE]... [--crl FILE]...");
            System.exit(2);
        }
        int bound = new PkiServer(key, secret, cas, crls).start(port, https);
        System.out.println("PKI service stand-in listening on " + (https ? "https" : "http") + "://127.0.0.1:" + bound);
    }
}
