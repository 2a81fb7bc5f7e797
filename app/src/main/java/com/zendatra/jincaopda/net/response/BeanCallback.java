/*
 * Turns an OkHttp response into the callback's type argument, either as the raw String body or as
 * an object parsed by Gson.
 */
package com.zendatra.jincaopda.net.response;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class BeanCallback<T> extends AbsCallback<T> {

    @Override
    public T convertSuccess(okhttp3.Response response) throws Exception {
        // Only a subclass declaring BeanCallback<Foo> yields Foo here; a raw subclass skips the
        // branch and gets the Response itself cast to T.
        Type genType = getClass().getGenericSuperclass();
        T data = (T) response;
        //泛型的实际类型
        if (genType instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
            Type classType = params[0];
            if (classType == String.class) {
                data = (T) response.body().string();
            } else {
                data = new Gson().fromJson(response.body().string(), classType);
            }
        }
        return data;
    }
}
