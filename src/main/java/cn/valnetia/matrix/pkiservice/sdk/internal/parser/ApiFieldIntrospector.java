/*
 * Adapts Jackson's XML annotation handling so that response classes can name the reply member for
 * a field with @ApiField or @ApiListField. configure gives both parsers one shared setup, and only
 * deserialization names change.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.parser;

import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiListField;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlAnnotationIntrospector;

/**
 * 让 @ApiField / @ApiListField 的值指明字段读自应答的哪个成员；XML 的列表为同名元素的重复，不另加外层元素
 */
public class ApiFieldIntrospector extends JacksonXmlAnnotationIntrospector {

    private static final long serialVersionUID = 1L;

    public ApiFieldIntrospector() {
        // false turns off wrapper elements by default, so an XML list is read from repeated
        // sibling elements.
        super(false);
    }

    @Override
    public PropertyName findNameForDeserialization(Annotated a) {
        ApiField field = a.getAnnotation(ApiField.class);
        ApiListField listField = a.getAnnotation(ApiListField.class);
        // @ApiField wins when both are present; with neither, or with an empty value, the name is
        // empty and Jackson's usual naming applies.
        String name = field != null ? field.value() : listField != null ? listField.value() : "";
        return name.isEmpty() ? super.findNameForDeserialization(a) : PropertyName.construct(name);
    }

    /**
     * 按字段读取、忽略未知成员、单个值可当作列表
     */
    public static <M extends ObjectMapper> M configure(M mapper) {
        mapper.setAnnotationIntrospector(new ApiFieldIntrospector());
        // Lets the mapper fill private fields that have no setters.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        return mapper;
    }
}
