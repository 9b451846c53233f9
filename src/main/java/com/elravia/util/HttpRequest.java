/*
 * Wraps OkHttp for the app's asynchronous network calls: get sends cacheable GET requests, and
 * post uploads a file as the raw request body. Both pass the given Callback to enqueue, so results
 * arrive on OkHttp worker threads, not the main thread. GET responses go through a network
 * interceptor that rewrites their caching headers, and they are stored in one disk cache shared by
 * all calls.
 */
package com.elravia.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequest {

    //同一目录的请求共用一个缓存: 一个目录只能由一个 Cache 打开, 它打开后一直开着
    private static Cache cache;

    /**
     * 发送 get 请求
     * @param context
     * @param url
     * @param callback 请求返回回调
     */
    public static synchronized void get(Context context,String url, Callback callback) {
        //设置缓存
        final int cacheTime = 60*60;
        //在网络拦截器中设置缓存
        Interceptor cacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                //获取相应
                Response response = chain.proceed(chain.request());

                return response.newBuilder()
                        .header("Cache-Control", "public, max-age=" + cacheTime)//设置缓存时间
                        .removeHeader("Pragma")
                        .build();
            }
        };
        final Interceptor offlineCacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request());
            }
        };
        //创建缓存 (该目录第一次请求时)
        try {
            File httpCacheDirectory = new File(context.getCacheDir(), "okhttpCache");
            // A new Cache opens only when none exists yet or its directory path differs. get is
            // synchronized, so two callers can't both open one on the same directory. The limit is
            // 1024*1024*1024 bytes, which is 1 GiB. If creation throws, cache keeps its previous
            // value.
            if (cache == null || !cache.directory().equals(httpCacheDirectory)) {
                cache = new Cache(httpCacheDirectory, 1024 * 1024 * 1024);//缓存数据1G容量
            }
        }catch (Exception e){

        }
        //日志中不输出查询参数，避免泄露token
        Log.i("okhttp","正在请求: "+(url != null && url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url));
        //创建一个Request
        final Request request = new Request.Builder().url(url).build();
        // Both branches build a new client for each call, with a 5 s connect timeout and a 10 s
        // read timeout; they differ only in whether the shared cache is attached.
        if(cache != null) {
            new OkHttpClient().newBuilder()
                    .addNetworkInterceptor(cacheInterceptor)
                    .cache(cache)
                    .connectTimeout(5, TimeUnit.SECONDS)  //设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)    //设置读取超时时间
                    .build()
                    .newCall(request)
                    .enqueue(callback);
        }else{
            new OkHttpClient().newBuilder()
                    .addNetworkInterceptor(cacheInterceptor)
                    .connectTimeout(5, TimeUnit.SECONDS)  //设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)    //设置读取超时时间
                    .build()
                    .newCall(request)
                    .enqueue(callback);
        }
        //enqueue方法进行网络请求，并且添加一个回调接口
    }

    /**
     * 上传文件
     */
    public static void post(Context context,String url, String filePath, final Callback callback){
        //创建OkHttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // The file is sent unchanged as the body, typed application/octet-stream, with no cache or
        // interceptor set.
        File file = new File(filePath);
        MediaType mediaType = MediaType.parse("application/octet-stream");
        RequestBody body = RequestBody.create(mediaType, file);
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        Log.i("okhttp","正在请求: "+url);
        //创建一个Call
        mOkHttpClient.newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)  //设置连接超时时间
                .readTimeout(10, TimeUnit.SECONDS)    //设置读取超时时间
                .build()
                .newCall(request)
                //enqueue方法进行网络请求，并且添加一个回调接口
                .enqueue(callback);
    }
}
