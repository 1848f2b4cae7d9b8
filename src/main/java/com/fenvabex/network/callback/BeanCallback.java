package com.fenvabex.network.callback;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * 当服务器返回的数据以 {@link String} 类型返回时，需要将 json 字符串转换为自定义的 vo 对象。  <br/>
 * 建议 vo 对象定义为 JacksonUtil 规范的类对象，即不需要 Jackson 注解，使用原生类对象即可。  <br/>
 * <br/>
 *
 * 如果本来返回数据就是 String 类型，则直接返回 String 类型没有变化。  <br/>
 * 如果是自定义 vo 类型，则直接将 json 字符串转换为 vo 对象。  <br/>
 *
 * @param <T> 返回 vo 对象的字节码对象
 */
public abstract class BeanCallback<T> extends Callback<T> {

    private ObjectMapper objectMapper;

    {
        objectMapper = new ObjectMapper();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T parseResponse(ResponseBody body) throws IOException {
        final String string = body.string();
        T response = (T) string;
        Type superType = getClass().getGenericSuperclass();
        Class<T> clazz = (Class<T>) ((ParameterizedType) superType).getActualTypeArguments()[0];
        if (clazz != String.class) {
            // if response is not String.class
            // build class object for convert
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            response = objectMapper.readValue(string, clazz);
        }
        return response;
    }

}
