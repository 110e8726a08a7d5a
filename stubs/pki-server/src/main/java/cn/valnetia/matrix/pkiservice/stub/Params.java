package cn.valnetia.matrix.pkiservice.stub;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.bouncycastle.util.encoders.Hex;

/**
 * 服务替身：一次调用收到的业务参数，按 DataType 解码输入、编码输出。
 */
public class Params {

    private final Map<String, String> values;

    public Params(Map<String, String> values) {
        this.values = values;
    }

    /** 参数值，缺省为 null */
    public String str(String name) {
        String v = values.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    /** 必填参数，缺少时 400 */
    public String req(String name) {
        String v = str(name);
        if (v == null) {
            throw new ServiceError(400, "missing parameter " + name);
        }
        return v;
    }

    public String str(String name, String def) {
        String v = str(name);
        return v == null ? def : v;
    }

    public boolean bool(String name) {
        return Boolean.parseBoolean(str(name));
    }

    public Integer integer(String name) {
        String v = str(name);
        try {
            return v == null ? null : Integer.valueOf(v);
        } catch (NumberFormatException e) {
            throw new ServiceError(400, "bad parameter " + name);
        }
    }

    public Long longValue(String name) {
        String v = str(name);
        try {
            return v == null ? null : Long.valueOf(v);
        } catch (NumberFormatException e) {
            throw new ServiceError(400, "bad parameter " + name);
        }
    }

    /** 必填的二进制参数，按 typeName 参数（ORIGINAL、BASE64、HEX，缺省 BASE64）解码 */
    public byte[] bytes(String name, String typeName) {
        return decode(req(name), str(typeName, "BASE64"), name);
    }

    /** 必填的 Base64 参数 */
    public byte[] base64(String name) {
        return decode(req(name), "BASE64", name);
    }

    /** 按 typeName 参数（BASE64 缺省，或 HEX）编码输出 */
    public String out(byte[] data, String typeName) {
        return "HEX".equals(str(typeName)) ? Hex.toHexString(data) : Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String value, String type, String name) {
        try {
            switch (type) {
                case "ORIGINAL":
                    return value.getBytes(StandardCharsets.UTF_8);
                case "HEX":
                    return Hex.decode(value);
                case "BASE64":
                    return Base64.getMimeDecoder().decode(value);
                default:
                    throw new ServiceError(400, "unsupported data type " + type);
            }
        } catch (IllegalArgumentException | org.bouncycastle.util.encoders.DecoderException e) {
            throw new ServiceError(400, "bad parameter " + name);
        }
    }
}
