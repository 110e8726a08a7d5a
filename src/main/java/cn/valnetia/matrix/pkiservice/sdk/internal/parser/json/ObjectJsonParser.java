/*
 * Parses a JSON reply into the response class through the shared configured mapper, optionally
 * unwrapping one outer member first.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.parser.json;

import cn.valnetia.matrix.pkiservice.sdk.ApiException;
import cn.valnetia.matrix.pkiservice.sdk.ApiParser;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.parser.ApiFieldIntrospector;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 应答解析：根对象的唯一成员即应答，精简格式时根对象本身即应答
 */
public class ObjectJsonParser<T extends ApiResponse> implements ApiParser<T> {

    private static final ObjectMapper MAPPER = ApiFieldIntrospector.configure(new ObjectMapper());

    private Class<T> clazz;

    private boolean simplify;

    public ObjectJsonParser(Class<T> clazz, boolean simplify) {
        this.clazz = clazz;
        this.simplify = simplify;
    }

    @Override
    public T parse(String body) throws ApiException {
        try {
            JsonNode node = MAPPER.readTree(body);
            // Unwraps only when simplify is false and the root has one member, so
            // {"x_response":{"code":0}} becomes {"code":0}; a root with two members is mapped as
            // it is.
            if (!simplify && node.size() == 1) {
                node = node.elements().next();
            }
            return MAPPER.treeToValue(node, clazz);
        } catch (Exception e) {
            // Every parse or mapping failure becomes an ApiException with errCode 0 and the cause
            // attached.
            throw new ApiException(e);
        }
    }

    @Override
    public Class<T> getResponseClass() {
        return clazz;
    }
}
