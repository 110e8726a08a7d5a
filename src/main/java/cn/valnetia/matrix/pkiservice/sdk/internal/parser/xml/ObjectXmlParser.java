/*
 * Parses an XML reply straight into the response class through the shared configured XmlMapper;
 * unlike the JSON parser, it has no unwrapping option.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.parser.xml;

import cn.valnetia.matrix.pkiservice.sdk.ApiException;
import cn.valnetia.matrix.pkiservice.sdk.ApiParser;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.parser.ApiFieldIntrospector;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

/**
 * XML 应答解析：根元素 response 即应答，列表为同名元素的重复
 */
public class ObjectXmlParser<T extends ApiResponse> implements ApiParser<T> {

    private static final XmlMapper MAPPER = ApiFieldIntrospector.configure(new XmlMapper());

    private Class<T> clazz;

    public ObjectXmlParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T parse(String body) throws ApiException {
        try {
            // The root element's name is not checked; its children map onto fields, and unknown
            // ones are skipped.
            return MAPPER.readValue(body, clazz);
        } catch (Exception e) {
            // Any failure is rethrown as an ApiException carrying the cause.
            throw new ApiException(e);
        }
    }

    @Override
    public Class<T> getResponseClass() {
        return clazz;
    }
}
