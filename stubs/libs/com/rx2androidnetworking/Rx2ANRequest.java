package com.rx2androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Stand-in for Fast Android Networking's RxJava 2 request: does the call over OkHttp. When the
 * system property backend.url is set, its scheme, host and port replace those of the URL.
 */
public class Rx2ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Builder<?> builder;
    private UploadProgressListener uploadProgressListener;

    private Rx2ANRequest(Builder<?> builder) {
        this.builder = builder;
    }

    /** Does the call when subscribed, emits the reply once and completes, or fails with ANError. */
    public Observable<JSONObject> getJSONObjectObservable() {
        return Observable.create(emitter -> {
            try {
                JSONObject response = execute();
                emitter.onNext(response);
                emitter.onComplete();
            } catch (ANError e) {
                emitter.tryOnError(e);
            }
        });
    }

    public Rx2ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    /** Does the call on a new thread and hands the outcome to the listener on the main thread. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        // Each call starts its own thread, where the real library runs requests on its executor
        // pool.
        new Thread(() -> {
            try {
                JSONObject response = execute();
                onMain(() -> listener.onResponse(response));
            } catch (ANError e) {
                onMain(() -> listener.onError(e));
            }
        }).start();
    }

    static String rewrite(String url) {
        String base = System.getProperty("backend.url");
        if (base == null || base.isEmpty()) {
            return url;
        }
        HttpUrl to = HttpUrl.get(base);
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private JSONObject execute() throws ANError {
        Request.Builder request = new Request.Builder().url(rewrite(builder.url));
        for (Map.Entry<String, String> header : builder.headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        if (builder.file != null) {
            // Every file part is sent as application/octet-stream, whereas the real library
            // guesses the type from the file name.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(builder.partName, builder.file.getName(),
                            RequestBody.create(MediaType.get("application/octet-stream"), builder.file))
                    .build();
            request.post(uploadProgressListener == null ? body : new ProgressBody(body, uploadProgressListener));
        } else if (builder.json != null) {
            request.post(RequestBody.create(MediaType.get("application/json"), builder.json.toString()));
        }
        int code;
        String body;
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            code = response.code();
            body = response.body().string();
        } catch (IOException e) {
            throw new ANError(0, null, "connectionError", e);
        }
        if (code < 200 || code > 299) {
            throw new ANError(code, body, "responseFromServerError", null);
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new ANError(code, body, "parseError", e);
        }
    }

    /** Holds what the builders were given. */
    static class Builder<B extends Builder<B>> {
        final String url;
        final Map<String, String> headers = new LinkedHashMap<>();
        JSONObject json;
        String partName;
        File file;

        Builder(String url) {
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        public B addHeaders(String key, String value) {
            headers.put(key, value);
            return (B) this;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(this);
        }
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        PostRequestBuilder(String url) {
            super(url);
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            json = jsonObject;
            return this;
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        GetRequestBuilder(String url) {
            super(url);
        }
    }

    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {
        MultiPartBuilder(String url) {
            super(url);
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            this.partName = key;
            this.file = file;
            return this;
        }

        /**
         * The tag is dropped, so requests cannot be cancelled by tag as in the real library.
         */
        public MultiPartBuilder setTag(Object tag) {
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }
    }

    /** Passes the body through and reports on the main thread how many bytes were written. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadProgressListener listener;

        ProgressBody(RequestBody body, UploadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long done = written;
                    onMain(() -> listener.onProgress(done, total));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
