/*
 * Builds and holds the app's HTTP stack as a lazily created singleton: a main OkHttp client and
 * Retrofit with body logging and a 200 MB disk cache, plus an upgrade client and Retrofit with
 * neither. Most public methods shape their inputs into a multipart form, a JSON body or plain
 * arguments, call one method on the main or upgrade ApiService, and compose applySchedulers so the
 * request runs on an IO thread and results arrive on the Android main thread. HeaderInterceptor is
 * installed as a network interceptor on both clients. It reads the manager's userAgent and
 * deviceId fields and the user cache to stamp identity, login, subscription and language headers
 * on each request. resetInstance drops the singleton so the next getInstance rebuilds both clients
 * and reads the base URL preference again.
 */
package app.network;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.BaseApplication;

import rx.android.schedulers.AndroidSchedulers;

import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.model.AIAvatarFinishTagCount;
import com.elrebex.base.model.AIBackgroundTemplateCategory;
import com.elrebex.base.model.AIBackgroundTemplateContent;
import com.elrebex.base.model.AIPaintingReferenceImage;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.model.AIPaintingStyleDetail;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.model.AISuperResolutionResult;
import com.elrebex.base.model.AIUploadResult;
import com.elrebex.base.model.AppConfig;
import com.elrebex.base.model.BannerContent;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateCategoryGroup;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateDimension;
import com.elrebex.base.model.DesignTemplateSearchInfo;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditGridSpliceTag;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.model.EditWatermarkContent;
import com.elrebex.base.model.EditWatermarkTag;
import com.elrebex.base.model.ExtractMaterialContent;
import com.elrebex.base.model.H5DesignUrl;
import com.elrebex.base.model.H5MessageInfo;
import com.elrebex.base.model.H5ShareUrl;
import com.elrebex.base.model.H5UrlInfo;
import com.elrebex.base.model.HandleChatID;
import com.elrebex.base.model.HandleChatResult;
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.model.SampleImageContent;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.model.TypefaceUrlInfo;
import com.elrebex.base.model.UploadResult;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.elrebex.base.response.InviteCodeResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.PreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import retrofit2.http.Query;

public class ApiManager {
    /**
     * Volatile so the double-checked read in getInstance sees a fully built manager; resetInstance
     * sets it back to null.
     */
    private static volatile ApiManager instance = null;
    /**
     * Static, so it outlives resetInstance and a rebuilt manager reuses the same Cache object on
     * the same directory instead of opening a second one over it, since OkHttp expects one Cache
     * per directory.
     */
    private static Cache sharedCache = null;

    /**
     * Service, client and Retrofit for upgrade checks; the client has no logging interceptor and
     * no disk cache.
     */
    private           ApiService      upgradeApiService;
    private           OkHttpClient    upgradeHttpClient;
    private           Retrofit        upgradeRetrofit;
    /**
     * Service, client and Retrofit for all other calls; getApiService hands this service out
     * directly.
     */
    private           ApiService      apiService;
    private           OkHttpClient    httpClient;
    private           Retrofit        retrofit;
    /**
     * Sent as the "ua" header; set by setDeviceId or filled lazily by HeaderInterceptor, which
     * also replaces it on each request while the user is a visitor.
     */
    private           String          deviceId;
    /**
     * Computed once by HeaderInterceptor on the first request that finds it empty, then reused for
     * every later request.
     */
    private           String          userAgent;

    /**
     * Receives each line the body-level logging interceptor produces and passes it to logMessage.
     */
    private HttpLoggingInterceptor.Logger logger = (String message) -> logMessage(message);

    private static void logMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        String log = message;
        if (log.contains("http/1.1")) {
            log = log.replace("-->", "接口").replace("http/1.1", "");
        }
        if (log.contains("{") || log.contains("}")) {
            return;
        }
    }

    /**
     * The order matters: both init*Service methods create a service only when the matching
     * Retrofit exists, so initRetrofit has to run first or the services stay null.
     */
    private ApiManager() {
        initRetrofit();
        initApiService();
        initUpgradeService();
    }

    /**
     * Creates both clients and both Retrofit instances in one pass; the guard makes a second call
     * a no-op once both Retrofits exist.
     */
    private void initRetrofit() {
        if (null != retrofit && null != upgradeRetrofit) {
            return;
        }

        // 日志打印
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logger);
        // BODY logs the request line, headers and full bodies of requests and responses, uploaded
        // files included. As an application interceptor it sees requests before HeaderInterceptor
        // runs, so the headers that interceptor adds do not appear in these logs.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // 添加缓存数据
        File cacheFile = new File(BaseApplication.getInstance().getCacheDir(), "netCache");
        // 1024 * 1024 * 200 = 209,715,200 bytes. The first manager creates the cache and later
        // managers pick up the static instance.
        Cache cache = null != sharedCache ? sharedCache : new Cache(cacheFile, 1024 * 1024 * 200);  // 200MB
        // Stored statically so a manager created after resetInstance skips the branch that would
        // create a new Cache.
        sharedCache = cache;

        // ---------------- 业务接口 ----------------
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // NO_PROXY makes the client ignore any system proxy. Connect, read and write each get 120
        // seconds, and retryOnConnectionFailure lets OkHttp retry some failed connection attempts
        // quietly.
        httpClient = builder
                .addInterceptor(loggingInterceptor)
                .proxy(Proxy.NO_PROXY)
                .retryOnConnectionFailure(true)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addNetworkInterceptor(new HeaderInterceptor())
                .cache(cache)
                .build();

        // ---------------- 升级接口 ----------------
        upgradeHttpClient = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .retryOnConnectionFailure(true)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addNetworkInterceptor(new HeaderInterceptor())
                .build();

        // The server stored by the settings (PREF_BASE_URL) serves both clients when set; otherwise
        // overseas builds point at a separate host. The choice is made once, so switching requires
        // a new instance.
        String storedUrl = PreferenceUtils.getString("PREF_BASE_URL", "");
        // The choice comes in three steps: a non-empty stored preference, then the overseas host,
        // then the default host.
        String baseUrl;
        if (!TextUtils.isEmpty(storedUrl)) {
            baseUrl = storedUrl;
        } else if (DeviceUtil.isOverseasVersion()) {
            baseUrl = "https://en.qingning6.com/api/";
        } else {
            baseUrl = "https://api.qingning6.com/api/";
        }

        // Logs the chosen host once per manager construction, which helps confirm which server a
        // rebuilt instance picked up.
        Log.i("Api", "baseUrl: " + baseUrl);
        // Retrofit rejects a base URL whose path does not end in a slash, so a stored
        // PREF_BASE_URL needs a trailing slash. The RxJava adapter is what lets ApiService methods
        // return Observables, and Gson turns response JSON into the model classes.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // With a stored URL, resolving "/" keeps its scheme, host and port and drops the path, so
        // a stored value with path /api/ gives the same server's root. HttpUrl.get throws
        // IllegalArgumentException on a malformed stored string.
        upgradeRetrofit = new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(storedUrl) ? "https://upgrade.qingning6.com" : HttpUrl.get(storedUrl).resolve("/").toString())
                .client(upgradeHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }


    /**
     * Retrofit builds the ApiService implementation from the interface's annotations; the guard
     * leaves apiService null if retrofit was never built.
     */
    private void initApiService() {
        if (null != retrofit) {
            apiService = retrofit.create(ApiService.class);
        }
    }

    /**
     * Uses the same ApiService interface as the main service, so only the base URL and the client
     * differ. Callers must pick the upgrade methods.
     */
    private void initUpgradeService() {
        if (null != upgradeRetrofit) {
            upgradeApiService = upgradeRetrofit.create(ApiService.class);
        }
    }

    /**
     * Double-checked lazy singleton. The field is volatile, so readers see a fully constructed
     * manager, and the synchronized block guarantees a single construction.
     */
    public static ApiManager getInstance() {
        if (null == instance) {
            synchronized (ApiManager.class) {
                if (null == instance) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only idle pooled connections are closed, so in-flight calls are not cut off. Callers that
     * still hold the old manager or its services keep working, because they open new connections
     * on demand. The next getInstance builds a fresh manager that re-reads PREF_BASE_URL while
     * reusing the static cache.
     */
    public void resetInstance() {
        httpClient.connectionPool().evictAll();
        upgradeHttpClient.connectionPool().evictAll();
        instance = null;
    }

    /**
     * Calls made through this service skip applySchedulers, so the caller chooses the subscribe
     * and observe threads.
     */
    public ApiService getApiService() {
        return apiService;
    }

    /**
     * The callback has to be both a ResponseBody and a Retrofit Callback: the interceptor installs
     * it as the response body, and enqueue reports the result to it. A new client and Retrofit are
     * built on every call so the interceptor is bound to this one callback.
     */
    public Call<ResponseBody> downloadFile(String fileUrl, DownloadCallback callback) {
        Interceptor addCrypToInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                ResponseBody body = response.body();
                // The real network body goes to the callback first. The response is then rebuilt
                // with the callback as its body, so every later read of the body passes through
                // the callback.
                callback.setSourceBody(body);
                return response.newBuilder().body(callback).build();
            }
        };
        // newBuilder shares httpClient's connection pool, cache, timeouts and existing
        // interceptors, and adds this one after them.
        OkHttpClient downloadHttpClient = httpClient.newBuilder().addInterceptor(addCrypToInterceptor).build();
        // 重新生成retrofit对象
        final Retrofit downloadRetrofit = retrofit.newBuilder().client(downloadHttpClient).build();
        ApiService downloadApiService = downloadRetrofit.create(ApiService.class);
        Call<ResponseBody> downloadCall = downloadApiService.downloadFile(fileUrl);
        // Runs asynchronously on OkHttp's dispatcher rather than through applySchedulers. On
        // Android, Retrofit's default callback executor delivers the result to the main thread.
        downloadCall.enqueue(callback);
        // The Call is returned so the caller can cancel the download.
        return downloadCall;
    }

    /**
     * Sends a multipart form with the text, the contact and the device model from Build.MODEL. The
     * screenshot part is added only when the path is non-empty and the file exists; otherwise the
     * feedback goes out without it.
     */
    public Observable<ResponseBody> submitFeedback(String feedback, String contact, String filePath) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("feedBackContent", feedback)
                .addFormDataPart("feedBackContact", contact)
                .addFormDataPart("feedBackDetailInfo", Build.MODEL);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                // The file part uses the multipart/form-data media type as its own content type.
                // The file is read when the body is written, not here.
                RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                multipartBuilder.addFormDataPart("file", file.getName(), fileBody);
            }
        }
        return apiService.sendFeedback(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * Posts a JSON body such as {"imei":"123","oaid":"abc"}. The imei key is left out when imei is
     * null or empty, while oaid is always added.
     */
    public Observable<BaseResponse> registerDevice(String imei, String oaid) {
        JsonObject bodyObject = new JsonObject();
        if (!TextUtils.isEmpty(imei)) {
            bodyObject.addProperty("imei", imei);
        }
        bodyObject.addProperty("oaid", oaid);
        String jsonStr = bodyObject.toString();
        // No charset is given, so OkHttp encodes the string as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        return apiService.reportInstall(body).compose(applySchedulers());
    }

    /**
     * Builds a JSON order body with quantity fixed at 1 and currencyCode fixed at "CNY". For
     * example, price 600 and packageId "p1" give
     * {"oaid":…,"price":600,"quantity":1,"packageId":"p1","currencyCode":"CNY"}, plus imei when it
     * is non-empty.
     */
    public Observable<BaseResponse> createOrder(String imei, String oaid, int price, String packageId) {
        JsonObject bodyObject = new JsonObject();
        if (!TextUtils.isEmpty(imei)) {
            bodyObject.addProperty("imei", imei);
        }
        bodyObject.addProperty("oaid", oaid);
        bodyObject.addProperty("price", price);
        bodyObject.addProperty("quantity", 1);
        bodyObject.addProperty("packageId", packageId);
        bodyObject.addProperty("currencyCode", "CNY");
        String jsonStr = bodyObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        return apiService.reportPayment(body).compose(applySchedulers());
    }

    /**
     * Same JSON shape as registerDevice, sent to registerAdvReport instead of reportInstall.
     */
    public Observable<BaseResponse> activateDevice(String imei, String oaid) {
        JsonObject bodyObject = new JsonObject();
        if (!TextUtils.isEmpty(imei)) {
            bodyObject.addProperty("imei", imei);
        }
        bodyObject.addProperty("oaid", oaid);
        String jsonStr = bodyObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        return apiService.registerAdvReport(body).compose(applySchedulers());
    }

    /**
     * Every text field is checked only for null, so an empty string is still sent as an empty
     * part. The two images need a non-empty path to an existing file. Parts go out in a fixed
     * order: brand, company, personName, address, areaCode, telephone, mobile, website, email,
     * wechat, qq, then logo and qrcode. Note that phone maps to "telephone" and name to
     * "personName".
     */
    public Observable<BaseResponse> submitCompanyCard(String companyBrand,
                                                      String companyName,
                                                      String logoFile,
                                                      String qrcodeFile,
                                                      String name,
                                                      String companyAddress,
                                                      String mobile,
                                                      String areaCode,
                                                      String phone,
                                                      String companyWebsite,
                                                      String email,
                                                      String wechat,
                                                      String qq) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (null != companyBrand) {
            multipartBuilder.addFormDataPart("brand", companyBrand);
        }
        if (null != companyName) {
            multipartBuilder.addFormDataPart("company", companyName);
        }
        if (null != name) {
            multipartBuilder.addFormDataPart("personName", name);
        }
        if (null != companyAddress) {
            multipartBuilder.addFormDataPart("address", companyAddress);
        }
        if (null != areaCode) {
            multipartBuilder.addFormDataPart("areaCode", areaCode);
        }
        if (null != phone) {
            multipartBuilder.addFormDataPart("telephone", phone);
        }
        if (null != mobile) {
            multipartBuilder.addFormDataPart("mobile", mobile);
        }
        if (null != companyWebsite) {
            multipartBuilder.addFormDataPart("website", companyWebsite);
        }
        if (null != email) {
            multipartBuilder.addFormDataPart("email", email);
        }
        if (null != wechat) {
            multipartBuilder.addFormDataPart("wechat", wechat);
        }
        if (null != qq) {
            multipartBuilder.addFormDataPart("qq", qq);
        }
        // A logo path that is missing or points to no file is skipped silently, and the profile is
        // saved without a logo part.
        if (!TextUtils.isEmpty(logoFile)) {
            File file = new File(logoFile);
            if (file.exists()) {
                RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                multipartBuilder.addFormDataPart("logo", file.getName(), fileBody);
            }
        }
        if (!TextUtils.isEmpty(qrcodeFile)) {
            File file = new File(qrcodeFile);
            if (file.exists()) {
                RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                multipartBuilder.addFormDataPart("qrcode", file.getName(), fileBody);
            }
        }
        return apiService.saveProfile(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * Goes through the upgrade service, which has no logging or cache. The device id is read from
     * AppUtils at call time, not from the cached deviceId field.
     */
    public Observable<BaseResponseAppUpdate<Integer>> checkUpgrade(String appName, String channel, int versionCode) {
        String imei = AppUtils.getDeviceId();
        return upgradeApiService.confirmAppUpgrade(appName, channel, versionCode, imei).compose(applySchedulers());
    }

    /**
     * The long design id is sent as its decimal string in the "userWorksId" part. The preview file
     * is attached only when the path is non-empty and the file exists.
     */
    public Observable<BaseResponse<DesignSaveResult>> saveUserWorks(long designId,
                                                                    String filePath,
                                                                    String designName) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userWorksId", String.valueOf(designId))
                .addFormDataPart("title", designName);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                multipartBuilder.addFormDataPart("file", file.getName(), fileBody);
            }
        }
        return apiService.saveDesign(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * Wraps one object in a JSON array and passes the array as a string argument. For example,
     * ("Font", "abc") becomes [{"psdTypefaceName":"Font","content":"abc"}].
     */
    public Observable<BaseListResponse<TypefaceUrlInfo>> fetchTypefaceUrls(String psdTypefaceName, String typefaceContent) {
        JsonArray array = new JsonArray();
        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("psdTypefaceName", psdTypefaceName);
        bodyObject.addProperty("content", typefaceContent);
        array.add(bodyObject);
        return apiService.cutTypeface(array.toString()).compose(applySchedulers());
    }

    /**
     * Joins the ids with commas and sends them with the title through updateWorksTitle. The list
     * must hold at least one id: with an empty list, ids.get(-1) throws IndexOutOfBoundsException.
     */
    public Observable<BaseResponse> deleteWorksByIds(List<Long> ids, String title) {
        String idsStr = "";
        // Appends every id except the last, each followed by a comma. For [3, 7, 9], i runs 0 to 1
        // and gives "3,7,"; the next line then adds "9" to make "3,7,9". A single id skips the
        // loop and gives just "5".
        for (int i = 0; i < ids.size() - 1; i++) {
            idsStr += String.valueOf(ids.get(i));
            idsStr += ",";
        }
        idsStr += String.valueOf(ids.get(ids.size() - 1));
        return apiService.updateWorksTitle(idsStr, title).compose(applySchedulers());
    }

    /**
     * Sends the task id as "uuid" and each file as a repeated "files" part. Paths that are empty
     * or point to missing files are dropped without error, so the server may get fewer files than
     * were passed in.
     */
    public Observable<BaseResponse> uploadFiles(String taskId, List<String> files) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uuid", taskId);
        File file;
        for (String filePath : files) {
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
                if (file.exists()) {
                    RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                    multipartBuilder.addFormDataPart("files", file.getName(), fileBody);
                }
            }
        }
        return apiService.checkAiPortraitImages(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * Sends one "file" part to uploadAiBackgroundImage. If the path is empty or the file is
     * missing, the form has no parts, and OkHttp's MultipartBody.Builder.build throws
     * IllegalStateException.
     */
    public Observable<BaseResponse<UploadResult>> uploadImage(String filePath) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                multipartBuilder.addFormDataPart("file", file.getName(), fileBody);
            }
        }
        return apiService.uploadAiBackgroundImage(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * There is no empty-path check here, and the File constructor throws NullPointerException on
     * null. A missing file leaves the form with no parts, which makes build throw.
     */
    public Observable<BaseResponse<AIPaintingReferenceImage>> uploadReferenceImage(String filePath) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filePath);
        if (file.exists()) {
            RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
            multipartBuilder.addFormDataPart("reference_image", file.getName(), fileBody);
        }
        return apiService.uploadAiPaintingReferenceImage(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * Posts {"taskId":…} as JSON to cancelAiBackgroundTask.
     */
    public Observable<BaseResponse> cancelTask(String taskId) {
        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("taskId", taskId);
        String jsonStr = bodyObject.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonStr);
        return apiService.cancelAiBackgroundTask(requestBody).compose(applySchedulers());
    }

    /**
     * Sends the image as "srcImageFile" to uploadInstanceAndTextSegment. As with uploadImage, a
     * missing file leaves no parts and build throws.
     */
    public Observable<BaseResponse<AIUploadResult>> uploadSrcImage(String filePath) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                multipartBuilder.addFormDataPart("srcImageFile", file.getName(), fileBody);
            }
        }
        return apiService.uploadInstanceAndTextSegment(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * Always sends "mode" as "2" and "type" as "1", with the model name from className. The image
     * goes in "imageFile"; filePath must not be null.
     */
    public Observable<BaseResponse<CutImageResponse>> cutImage(String className,
                                                               String filePath) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("model", className).addFormDataPart("mode", "2").addFormDataPart("type", "1");
        File file = new File(filePath);
        if (file.exists()) {
            RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
            multipartBuilder.addFormDataPart("imageFile", file.getName(), fileBody);
        }
        return apiService.cutImage(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * Sends the source image and the scribble mask as separate parts to doImageInpaint. A part is
     * skipped if its file is missing, and if both are missing, build throws for an empty form.
     */
    public Observable<BaseResponse<CutImageResponse>> scribbleCutImage(String filePath,
                                                                       String scribbleImageFile) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filePath);
        if (file.exists()) {
            RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
            multipartBuilder.addFormDataPart("srcImageFile", file.getName(), fileBody);
        }
        File scribble = new File(scribbleImageFile);
        if (scribble.exists()) {
            RequestBody fileBody = RequestBody.create(MultipartBody.FORM, scribble);
            multipartBuilder.addFormDataPart("scribbleImageFile", scribble.getName(), fileBody);
        }
        return apiService.doImageInpaint(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * The template type goes out as its decimal string before the image part. imageFilePath must
     * not be null.
     */
    public Observable<BaseResponse<HandleImageResult>> handleImage(String imageFilePath,
                                                                   int templateType) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("templateType", String.valueOf(templateType));
        File file = new File(imageFilePath);
        if (file.exists()) {
            RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
            multipartBuilder.addFormDataPart("srcImageFile", file.getName(), fileBody);
        }
        return apiService.doImagePortrait(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * The "code" part is always sent. The "file" part is added only for a non-empty path to an
     * existing file.
     */
    public Observable<BaseResponse<H5UrlInfo>> uploadFileWithCode(String code, String filePath) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("code", code);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                multipartBuilder.addFormDataPart("file", file.getName(), fileBody);
            }
        }
        return apiService.uploadH5Image(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * A teamId of -1 leaves out the "teamId" part. Each existing file becomes a repeated "files"
     * part, and no path in the list may be null.
     */
    public Observable<BaseListResponse<String>> uploadMomentFiles(long momentId, long teamId, List<String> filePaths) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file;
        multipartBuilder.addFormDataPart("momentId", String.valueOf(momentId));
        if (teamId != -1) {
            multipartBuilder.addFormDataPart("teamId", String.valueOf(teamId));
        }
        for (String filePath : filePaths) {
            file = new File(filePath);
            if (file.exists()) {
                RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                multipartBuilder.addFormDataPart("files", file.getName(), fileBody);
            }
        }
        return apiService.uploadMomentResource(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * Uses the same comma joining as deleteWorksByIds, for example [4, 8] gives "4,8", and sends
     * the string to copyUserWorks. An empty list throws IndexOutOfBoundsException.
     */
    public Observable<BaseResponse> deleteWorksByIdList(List<Long> worksIds) {
        String idsStr = "";
        for (int i = 0; i < worksIds.size() - 1; i++) {
            idsStr += String.valueOf(worksIds.get(i));
            idsStr += ",";
        }
        idsStr += String.valueOf(worksIds.get(worksIds.size() - 1));
        return apiService.copyUserWorks(idsStr).compose(applySchedulers());
    }

    /**
     * Both ids are sent as decimal strings, and files that do not exist are skipped.
     */
    public Observable<BaseResponse> uploadTeamAlbumFiles(long teamId, long albumId, List<String> filePaths) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("teamId", String.valueOf(teamId))
                .addFormDataPart("teamAlbumId", String.valueOf(albumId));
        File file;
        for (String filePath : filePaths) {
            file = new File(filePath);
            if (file.exists()) {
                RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                multipartBuilder.addFormDataPart("files", file.getName(), fileBody);
            }
        }
        return apiService.uploadTeamAlbumPhotos(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * Sends the image as "srcImageFile" to uploadSuperResolutionImage. A missing file leaves the
     * form with no parts.
     */
    public Observable<BaseResponse<AIUploadResult>> uploadMattingImage(String filePath) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                multipartBuilder.addFormDataPart("srcImageFile", file.getName(), fileBody);
            }
        }
        return apiService.uploadSuperResolutionImage(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * Sends the task id as "uuid" along with the template id and file name, then attaches the file
     * when it exists, through uploadVideoImage.
     */
    public Observable<BaseResponse> uploadTemplateFile(String taskId,
                                                       long templateId,
                                                       String filename,
                                                       String filePath) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uuid", taskId)
                .addFormDataPart("templateId", String.valueOf(templateId))
                .addFormDataPart("fileName", filename);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                multipartBuilder.addFormDataPart("file", file.getName(), fileBody);
            }
        }
        return apiService.uploadVideoImage(multipartBuilder.build()).compose(applySchedulers());
    }

    /**
     * Uses the same comma-joined id string as deleteWorksByIds and sends it to deleteUserWorks.
     * The list must not be empty.
     */
    public Observable<BaseResponse> removeWorks(List<Long> worksIds) {
        String idsStr = "";
        for (int i = 0; i < worksIds.size() - 1; i++) {
            idsStr += String.valueOf(worksIds.get(i));
            idsStr += ",";
        }
        idsStr += String.valueOf(worksIds.get(worksIds.size() - 1));
        return apiService.deleteUserWorks(idsStr).compose(applySchedulers());
    }

    /**
     * Uses raw types so one helper can be composed onto observables of any response type; the
     * casts are unchecked. A new transformer is created on each call.
     */
    private Observable.Transformer applySchedulers() {
        return new Observable.Transformer() {
            @Override
            public Object call(Object observable) {
                // subscribeOn moves the HTTP call onto RxJava's IO pool, and observeOn delivers
                // onNext, onError and onCompleted on the Android main thread, so subscribers can
                // update views directly.
                return ((Observable) observable)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Forwards the arguments to generateAiBackground and turns isCn into 1 for true and 0 for
     * false.
     */
    public Observable<BaseResponse<HandleTaskID>> startVideoTask(String taskId,
                                                                 String accessToken,
                                                                 String masterBrandId,
                                                                 String brandId,
                                                                 int languageId,
                                                                 long templateId,
                                                                 boolean isCn) {
        return apiService.generateAiBackground(taskId, accessToken, masterBrandId, brandId, languageId, templateId, isCn ? 1 : 0).compose(applySchedulers());
    }

    /**
     * Passes offset, limit and size straight to listRecommendTemplatesBySize.
     */
    public Observable<BaseListResponse<DesignTemplateContent>> getDesignTemplates(int offset, int limit, int width, int height) {
        return apiService.listRecommendTemplatesBySize(offset, limit, width, height).compose(applySchedulers());
    }

    /**
     * Hands the task id and the parameter string to createCreation unchanged.
     */
    public Observable<BaseResponse<HandleTaskID>> startTask(String taskId,
                                                            String taskParam) {
        return apiService.createCreation(taskId, taskParam).compose(applySchedulers());
    }

    /**
     * Forwards to listRecommendTemplates in the same argument order.
     */
    public Observable<BaseListResponse<DesignTemplateContent>> getTemplateList(long categoryId,
                                                                               int offset,
                                                                               int limit) {
        return apiService.listRecommendTemplates(categoryId, offset, limit).compose(applySchedulers());
    }

    /**
     * Forwards the painting parameters to generateAiPainting, turning isCn into 1 or 0.
     */
    public Observable<BaseResponse<CutImageResponse>> startCutImage(String srcImageId,
                                                                    int width,
                                                                    int height,
                                                                    String positivePrompt,
                                                                    int maxCaptionLength,
                                                                    int strength,
                                                                    float cfgScale,
                                                                    boolean isCn) {
        return apiService.generateAiPainting(srcImageId, width, height, positivePrompt, maxCaptionLength, strength, cfgScale, isCn ? 1 : 0).compose(applySchedulers());
    }

    /**
     * Always passes 2 as the first argument of listTemplates, before the category and paging
     * values.
     */
    public Observable<BaseResponse<TemplateModel>> getTemplateModels(long categoryId, int offset, int limit) {
        return apiService.listTemplates(2, categoryId, offset, limit).compose(applySchedulers());
    }

    /**
     * Forwards the path and type to instanceAndTextSegment.
     */
    public Observable<BaseResponse<HandleTaskID>> startImageTask(String imagePath, int type) {
        return apiService.instanceAndTextSegment(imagePath, type).compose(applySchedulers());
    }

    /**
     * Passes the sample type string to listSampleImages.
     */
    public Observable<BaseListResponse<SampleImageContent>> getSampleImages(@Query("type") String sampleType) {
        return apiService.listSampleImages(sampleType).compose(applySchedulers());
    }

    /**
     * Calls superResolution with fixed extra arguments 0, false, true, 0 and 0; only the key comes
     * from the caller.
     */
    public Observable<BaseResponse<HandleTaskID>> startHandleTask(String key) {
        return apiService.superResolution(key, 0, false, true, 0, 0).compose(applySchedulers());
    }

    /**
     * Fetches the result for a key and task id pair, typically the one startHandleTask returned.
     */
    public Observable<BaseResponse<AISuperResolutionResult>> getSuperResolution(String key, String taskId) {
        return apiService.getSuperResolutionResult(key, taskId).compose(applySchedulers());
    }

    /**
     * Forwards paging to listTemplateCategoryGroups.
     */
    public Observable<BaseListResponse<DesignTemplateCategoryGroup>> getTemplateCategoryGroups(int offset, int limit) {
        return apiService.listTemplateCategoryGroups(offset, limit).compose(applySchedulers());
    }

    /**
     * Forwards the image id and both counts to grabMaterial.
     */
    public Observable<BaseResponse<ExtractMaterialContent>> extractMaterial(
            String faceImageId,
            int aiFaceCount,
            int instanceCount) {
        return apiService.grabMaterial(faceImageId, aiFaceCount, instanceCount).compose(applySchedulers());
    }

    /**
     * Lists the categories of one group with paging.
     */
    public Observable<BaseListResponse<DesignTemplateCategory>> getTemplateCategories(long groupId, int offset, int limit) {
        return apiService.listTemplateCategories(groupId, offset, limit).compose(applySchedulers());
    }

    /**
     * Fetches one template by id through getTemplateDetail.
     */
    public Observable<BaseResponse<DesignTemplateContent>> getTemplateDetail(long templateId) {
        return apiService.getTemplateDetail(templateId).compose(applySchedulers());
    }

    /**
     * Forwards to generateAiAvatar. The result type is a detail object even though the call
     * generates an avatar.
     */
    public Observable<BaseResponse<AIAvatarDetail>> getAvatarDetail(String taskText,
                                                                    int versionId,
                                                                    int tagId,
                                                                    long portraitId) {
        return apiService.generateAiAvatar(taskText, versionId, tagId, portraitId).compose(applySchedulers());
    }

    /**
     * Forwards paging and the name filter to listCommonDimensions.
     */
    public Observable<BaseListResponse<DesignTemplateDimension>> getTemplateDimensions(
            int offset,
            int limit,
            String commonTemplateName) {
        return apiService.listCommonDimensions(offset, limit, commonTemplateName).compose(applySchedulers());
    }

    /**
     * Requests a new design id of the given type from generateDesignId.
     */
    public Observable<BaseResponse<DesignIDDetail>> getDesignId(int type) {
        return apiService.generateDesignId(type).compose(applySchedulers());
    }

    /**
     * Forwards to searchDesignTemplatesFuzzyByTag in the same order, with the size before the
     * paging.
     */
    public Observable<BaseListResponse<DesignTemplateContent>> getTemplates(long categoryId,
                                                                            int width,
                                                                            int height,
                                                                            int offset,
                                                                            int limit) {
        return apiService.searchDesignTemplatesFuzzyByTag(categoryId, width, height, offset, limit).compose(applySchedulers());
    }

    /**
     * Passes the five strings and ids through to generateVideo unchanged.
     */
    public Observable<BaseResponse<VideoTemplateContent>> getVideoTemplate(String shortWorksId,
                                                                           long templateId,
                                                                           String materialJson,
                                                                           String lang,
                                                                           String textTranslations) {
        return apiService.generateVideo(shortWorksId, templateId, materialJson, lang, textTranslations).compose(applySchedulers());
    }

    /**
     * Forwards the keyword, size and popularity to searchDesignTemplatesByKeyword.
     */
    public Observable<BaseListResponse<DesignTemplateContent>> getTemplatesByKeyword(
            String keyword,
            int width,
            int height,
            int popularity) {
        return apiService.searchDesignTemplatesByKeyword(keyword, width, height, popularity).compose(applySchedulers());
    }

    /**
     * Takes no arguments; identity comes only from the headers HeaderInterceptor adds.
     */
    public Observable<BaseResponse<AIAvatarFinishTagCount>> getAvatarTagCounts() {
        return apiService.getAiAvatarFinishTagCount().compose(applySchedulers());
    }

    /**
     * Sends the raw keyword to searchTemplateKeywords.
     */
    public Observable<BaseListResponse<DesignTemplateSearchInfo>> searchTemplates(
            String keyword) {
        return apiService.searchTemplateKeywords(keyword).compose(applySchedulers());
    }

    /**
     * Pages through listAiPortraits.
     */
    public Observable<BaseListResponse<AIAvatarDetail>> getAvatarList(int offset, int limit) {
        return apiService.listAiPortraits(offset, limit).compose(applySchedulers());
    }

    /**
     * Forwards all five pricing arguments to getPrice in the same order.
     */
    public Observable<BaseResponse<VipComboContent>> getVipCombos(long packageId,
                                                                  int paymentType,
                                                                  int discountType,
                                                                  String promotionCode,
                                                                  int paymentChannel) {
        return apiService.getPrice(packageId, paymentType, discountType, promotionCode, paymentChannel).compose(applySchedulers());
    }

    /**
     * Looks up avatars by portrait name through getAiAvatarDetail, which returns a list.
     */
    public Observable<BaseListResponse<AIAvatarDetail>> getAvatarListByKey(String portraitName) {
        return apiService.getAiAvatarDetail(portraitName).compose(applySchedulers());
    }

    /**
     * Fetches one typeface by key.
     */
    public Observable<BaseResponse<TypefaceDetail>> getTypefaceDetail(String key) {
        return apiService.getTypefaceDetail(key).compose(applySchedulers());
    }

    /**
     * Calls getAiBackgroundResult with the given id.
     */
    public Observable<BaseResponse<AIPaintingResult>> getPaintingResult(String designId) {
        return apiService.getAiBackgroundResult(designId).compose(applySchedulers());
    }

    /**
     * Pages through listTypefaces.
     */
    public Observable<BaseListResponse<TypefaceDetail>> getTypefaces(int offset, int limit) {
        return apiService.listTypefaces(offset, limit).compose(applySchedulers());
    }

    /**
     * Pages through listAiBackgroundTypes.
     */
    public Observable<BaseListResponse<AIBackgroundTemplateCategory>> getBackgroundCategories(int offset,
                                                                                              int limit) {
        return apiService.listAiBackgroundTypes(offset, limit).compose(applySchedulers());
    }

    /**
     * Lists videos for one short works id.
     */
    public Observable<BaseListResponse<VideoTemplateContent>> getVideoTemplates(String shortWorksId) {
        return apiService.listVideosById(shortWorksId).compose(applySchedulers());
    }

    /**
     * Lists the background templates of one type id.
     */
    public Observable<BaseListResponse<AIBackgroundTemplateContent>> getBackgroundTemplates(
            long typeId) {
        return apiService.listAiBackgroundTemplates(typeId).compose(applySchedulers());
    }

    /**
     * Pages through listVipPrices.
     */
    public Observable<BaseListResponse<VipComboContent>> getVipComboList(int offset,
                                                                         int limit) {
        return apiService.listVipPrices(offset, limit).compose(applySchedulers());
    }

    /**
     * Fetches the results of one chat, for example an id returned by getChatId.
     */
    public Observable<BaseListResponse<HandleChatResult>> getChatResult(String chatId) {
        return apiService.getChatResult(chatId).compose(applySchedulers());
    }

    /**
     * Fetches one user work by id.
     */
    public Observable<BaseResponse<DesignWorksContent>> getWorksDetail(long worksId) {
        return apiService.getUserWorksDetail(worksId).compose(applySchedulers());
    }

    /**
     * Calls getAiPaintingResult with the task id.
     */
    public Observable<BaseResponse<AIPaintingResult>> getPaintingResultByTask(String taskId) {
        return apiService.getAiPaintingResult(taskId).compose(applySchedulers());
    }

    /**
     * Pages through listUserWorks.
     */
    public Observable<BaseListResponse<DesignWorksContent>> getWorksList(int offset, int limit) {
        return apiService.listUserWorks(offset, limit).compose(applySchedulers());
    }

    /**
     * Pages through listAiPaintingStyles.
     */
    public Observable<BaseListResponse<AIPaintingStyleDetail>> getPaintingStyles(int offset,
                                                                                 int limit) {
        return apiService.listAiPaintingStyles(offset, limit).compose(applySchedulers());
    }

    /**
     * Pages through listAiPaintingTemplates.
     */
    public Observable<BaseListResponse<AIPaintingTemplateContent>> getPaintingTemplates(
            int offset,
            int limit) {
        return apiService.listAiPaintingTemplates(offset, limit).compose(applySchedulers());
    }

    public Observable<BaseResponse<LoginUserInfo>> loginByFlashToken(@Query("flashToken") String flashToken) {
        return apiService.localPhoneLogin(flashToken).compose(applySchedulers());
    }

    /**
     * Forwards the instance id, group index and text id to getSegmentResult.
     */
    public Observable<BaseResponse<AISegmentResult>> getSegmentResult(String instanceId,
                                                                      int groupIndex,
                                                                      String textId) {
        return apiService.getSegmentResult(instanceId, groupIndex, textId).compose(applySchedulers());
    }

    /**
     * Only calls the logout endpoint; this method clears no local user state.
     */
    public Observable<BaseResponse> logout() {
        return apiService.logout().compose(applySchedulers());
    }

    /**
     * Lists watermark tags with no paging.
     */
    public Observable<BaseListResponse<EditWatermarkTag>> getWatermarkTags() {
        return apiService.listWatermarkTags().compose(applySchedulers());
    }

    /**
     * Sends the key to processCdkey.
     */
    public Observable<BaseResponse> getHandleResult(String cdkey) {
        return apiService.processCdkey(cdkey).compose(applySchedulers());
    }

    /**
     * Forwards to listSpliceTemplatesByCount.
     */
    public Observable<BaseListResponse<DesignTemplateContent>> getTemplatesByGroup(
            int groupType,
            int offset,
            int limit) {
        return apiService.listSpliceTemplatesByCount(groupType, offset, limit).compose(applySchedulers());
    }

    /**
     * Always adds the fixed string "zh-cn-v1" as the fourth argument of getAppConfig.
     */
    public Observable<BaseResponse<AppConfig>> getAppConfig(String channel,
                                                            String packageName,
                                                            String version) {
        return apiService.getAppConfig(channel, packageName, version, "zh-cn-v1").compose(applySchedulers());
    }

    /**
     * Lists banners with no paging.
     */
    public Observable<BaseListResponse<BannerContent>> getBanners() {
        return apiService.listBanners().compose(applySchedulers());
    }

    /**
     * Goes through the upgrade service and adds the device id from AppUtils at call time.
     */
    public Observable<BaseResponseAppUpdate<AppUpdateModel>> getAppUpdate(String mchId,
                                                                          String packageName,
                                                                          int versionCode,
                                                                          int lang) {
        return upgradeApiService.checkAppUpgrade(mchId, packageName, versionCode, lang, AppUtils.getDeviceId()).compose(applySchedulers());
    }

    /**
     * Calls getUserProfile.
     */
    public Observable<BaseResponse<UserBusinessInfo>> getUserBusinessInfo() {
        return apiService.getUserProfile().compose(applySchedulers());
    }

    /**
     * Pages through listCollects.
     */
    public Observable<BaseListResponse<DesignCollectContent>> getCollectList(int offset, int limit) {
        return apiService.listCollects(offset, limit).compose(applySchedulers());
    }

    /**
     * Forwards the model name and key to getCutImageResult.
     */
    public Observable<BaseResponse<CutImageResultModel>> getCutImageResult(String model,
                                                                           String key) {
        return apiService.getCutImageResult(model, key).compose(applySchedulers());
    }

    /**
     * Calls getDefaultSpliceTemplate, which returns a single template even though paging is
     * passed.
     */
    public Observable<BaseResponse<DesignTemplateContent>> getRecommendTemplates(int offset,
                                                                                 int limit) {
        return apiService.getDefaultSpliceTemplate(offset, limit).compose(applySchedulers());
    }

    /**
     * HeaderInterceptor uses this value only while it is non-empty, and replaces it with the
     * suffixed device id whenever the user is a visitor.
     */
    public void setDeviceId(String id) {
        deviceId = id;
    }

    /**
     * Forwards the flag and data to thirdPartyLogin.
     */
    public Observable<BaseResponse<LoginUserInfo>> login(String loginFlag, String loginData) {
        return apiService.thirdPartyLogin(loginFlag, loginData).compose(applySchedulers());
    }

    /**
     * Lists the tags for one style id.
     */
    public Observable<BaseListResponse<EditStyleTag>> getEditStyleTags(int styleId) {
        return apiService.listStyleTags(styleId).compose(applySchedulers());
    }

    /**
     * Forwards the tag and paging to listStylesByTag.
     */
    public Observable<BaseListResponse<EditStyleContent>> getEditStyles(long tagId,
                                                                        int offset,
                                                                        int limit) {
        return apiService.listStylesByTag(tagId, offset, limit).compose(applySchedulers());
    }

    /**
     * Calls bindThirdPlatform with loginFlag first and loginToken second, the reverse of this
     * method's parameter order.
     */
    public Observable<BaseResponse> submitTask(String loginToken, String loginFlag, int type) {
        return apiService.bindThirdPlatform(loginFlag, loginToken, type).compose(applySchedulers());
    }

    /**
     * Pages through listCutImageStyles.
     */
    public Observable<BaseListResponse<EditStyleContent>> getEditStyleList(int offset,
                                                                           int limit) {
        return apiService.listCutImageStyles(offset, limit).compose(applySchedulers());
    }

    /**
     * Forwards the category and paging to listWatermarkTemplates.
     */
    public Observable<BaseListResponse<EditWatermarkContent>> getWatermarks(long categoryId,
                                                                            int offset,
                                                                            int limit) {
        return apiService.listWatermarkTemplates(categoryId, offset, limit).compose(applySchedulers());
    }

    /**
     * Sends the product type and id to deleteCollect.
     */
    public Observable<BaseResponse> queryTaskStatus(int productType, long productId) {
        return apiService.deleteCollect(productType, productId).compose(applySchedulers());
    }

    /**
     * Forwards the group, size and offset to listSpliceTemplates; no limit is passed.
     */
    public Observable<BaseListResponse<DesignTemplateContent>> getDesignTemplatesByUser(
            long groupId,
            int width,
            int height,
            int offset) {
        return apiService.listSpliceTemplates(groupId, width, height, offset).compose(applySchedulers());
    }

    /**
     * Calls clearProfile with no arguments.
     */
    public Observable<BaseResponse> clearProfile() {
        return apiService.clearProfile().compose(applySchedulers());
    }

    /**
     * Lists splice template tags with no paging.
     */
    public Observable<BaseListResponse<EditGridSpliceTag>> getSpliceTags() {
        return apiService.listSpliceTemplateTags().compose(applySchedulers());
    }

    /**
     * Sends the product type and id to addCollect.
     */
    public Observable<BaseResponse> getTaskSnapshot(int productType, long productId) {
        return apiService.addCollect(productType, productId).compose(applySchedulers());
    }

    /**
     * Forwards the category and name to getDesignUrl.
     */
    public Observable<BaseResponse<H5DesignUrl>> getH5DesignUrl(long categoryId,
                                                                String designName) {
        return apiService.getDesignUrl(categoryId, designName).compose(applySchedulers());
    }

    /**
     * Calls getMessageList with the task id.
     */
    public Observable<BaseResponse<H5MessageInfo>> getH5MessageInfo(String taskId) {
        return apiService.getMessageList(taskId).compose(applySchedulers());
    }

    /**
     * Sends a single id as its decimal string to copyUserWorks, the same endpoint
     * deleteWorksByIdList calls with a comma-joined list.
     */
    public Observable<BaseResponse> copyWork(long worksId) {
        return apiService.copyUserWorks(String.valueOf(worksId)).compose(applySchedulers());
    }

    /**
     * Forwards the category and name to getShareUrl.
     */
    public Observable<BaseResponse<H5ShareUrl>> getH5ShareUrl(long categoryId,
                                                              String designName) {
        return apiService.getShareUrl(categoryId, designName).compose(applySchedulers());
    }

    /**
     * Pages through listCategoryGroups, a different endpoint from getTemplateCategoryGroups.
     */
    public Observable<BaseListResponse<DesignTemplateCategoryGroup>> getTemplateCategoryGroupList(int offset, int limit) {
        return apiService.listCategoryGroups(offset, limit).compose(applySchedulers());
    }

    /**
     * Calls createChat; its id feeds getChatResult.
     */
    public Observable<BaseResponse<HandleChatID>> getChatId() {
        return apiService.createChat().compose(applySchedulers());
    }

    /**
     * Forwards the group and paging to listYqxCategories.
     */
    public Observable<BaseListResponse<DesignTemplateCategory>> getTemplateCategoryList(
            long groupId,
            int offset,
            int limit) {
        return apiService.listYqxCategories(groupId, offset, limit).compose(applySchedulers());
    }

    /**
     * Calls createInviteCode, the same endpoint as createInviteCodeCall, but with a typed
     * response.
     */
    public Observable<BaseResponse<InviteCodeResponse>> getInviteCode() {
        return apiService.createInviteCode().compose(applySchedulers());
    }

    /**
     * Calls getTemplateDetailYqx with the given id.
     */
    public Observable<BaseResponse<DesignTemplateContent>> getTemplateContent(long groupId) {
        return apiService.getTemplateDetailYqx(groupId).compose(applySchedulers());
    }

    /**
     * Forwards the id and paging to searchYqxTemplates.
     */
    public Observable<BaseListResponse<DesignTemplateContent>> getDesignTemplatesForUser(
            long designId,
            int offset,
            int limit) {
        return apiService.searchYqxTemplates(designId, offset, limit).compose(applySchedulers());
    }

    /**
     * Same createInviteCode call as getInviteCode, with an untyped BaseResponse.
     */
    public Observable<BaseResponse> createInviteCodeCall() {
        return apiService.createInviteCode().compose(applySchedulers());
    }

    /**
     * Reorders the arguments for searchDesignTemplates: size first, then paging.
     */
    public Observable<BaseListResponse<DesignTemplateContent>> getDesignTemplatesBy(long designId,
                                                                                    int offset,
                                                                                    int limit,
                                                                                    int width,
                                                                                    int height) {
        return apiService.searchDesignTemplates(designId, width, height, offset, limit).compose(applySchedulers());
    }

    /**
     * Calls decreaseAiBackgroundQuota with no arguments.
     */
    public Observable<BaseResponse> fetchUserInfo() {
        return apiService.decreaseAiBackgroundQuota().compose(applySchedulers());
    }

    /**
     * Forwards to searchDesignTemplatesFuzzy in the same order.
     */
    public Observable<BaseListResponse<DesignTemplateContent>> getTemplatesByCategory(
            String designId,
            int offset,
            int limit,
            int width) {
        return apiService.searchDesignTemplatesFuzzy(designId, offset, limit, width).compose(applySchedulers());
    }

    /**
     * Calls decreaseAiPaintQuota with no arguments.
     */
    public Observable<BaseResponse> getInviteCodeInfo() {
        return apiService.decreaseAiPaintQuota().compose(applySchedulers());
    }

    /**
     * Turns showSystem into 1 for true and 0 for false for listHomeCategories.
     */
    public Observable<BaseListResponse<DesignTemplateCategory>> getTemplateCategoryTree(
            int filterType,
            int offset,
            boolean showSystem) {
        return apiService.listHomeCategories(filterType, offset, showSystem ? 1 : 0).compose(applySchedulers());
    }

    /**
     * Calls decreasePhoto2cartoonQuota with no arguments.
     */
    public Observable<BaseResponse> getMemberInfo() {
        return apiService.decreasePhoto2cartoonQuota().compose(applySchedulers());
    }

    /**
     * Calls decreaseSuperResolutionQuota with no arguments.
     */
    public Observable<BaseResponse> getApi() {
        return apiService.decreaseSuperResolutionQuota().compose(applySchedulers());
    }

    /**
     * Calls getImageInpaintResult with the given id.
     */
    public Observable<BaseResponse<CutImageResultModel>> getCutImageResultByKey(String originId) {
        return apiService.getImageInpaintResult(originId).compose(applySchedulers());
    }

    /**
     * Sends one id as its decimal string to deleteUserWorks, the same endpoint removeWorks uses
     * for a list.
     */
    public Observable<BaseResponse> removeWork(long designUserId) {
        return apiService.deleteUserWorks(String.valueOf(designUserId)).compose(applySchedulers());
    }

    /**
     * Calls getInviteCode, which reads the code rather than creating one.
     */
    public Observable<BaseResponse<InviteCodeResponse>> getInviteCodeResponse() {
        return apiService.getInviteCode().compose(applySchedulers());
    }

    /**
     * Calls destroyUserData with no arguments.
     */
    public Observable<BaseResponse> getCommonInfo() {
        return apiService.destroyUserData().compose(applySchedulers());
    }

    /**
     * Always passes 1 as the first argument of listSpliceRecommendTemplates.
     */
    public Observable<BaseListResponse<DesignTemplateContent>> getTemplatesSorted(int filterType,
                                                                                  int offset,
                                                                                  int limit) {
        return apiService.listSpliceRecommendTemplates(1, filterType, offset, limit).compose(applySchedulers());
    }

    /**
     * Non-static so it can read and cache the enclosing manager's userAgent and deviceId. It is
     * added as a network interceptor, so it runs for each request that reaches the network,
     * follow-ups included, and not for responses served from the cache.
     */
    public class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = AppUtils.getUserAgent();
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = AppUtils.getDeviceId();
            }
            // Checked on every request and overrides the cached id, so a visitor's "ua" header is
            // the device id with "v" appended, and the field keeps that value afterwards.
            if (UserCache.getInstance().isVisitor()) {
                deviceId = AppUtils.getDeviceId() + "v";
            }

            String packageName = BaseApplication.getInstance().getPackageName();
            String channel = BaseApplication.getInstance().getChannel();
            // "-1" means not logged in; a logged-in user gets "1" when VIP and "0" otherwise.
            String extra = "-1";
            if (UserCache.getInstance().isUserLogin()) {
                extra = UserCache.getInstance().isVip() ? "1" : "0";
            }
            // Removing User-Agent and deviceId before adding them leaves one value each instead of
            // appending to what OkHttp or the caller set. The "deviceId" header carries the stored
            // push token, not the device id, and is empty when no token is saved.
            Request.Builder request = chain.request().newBuilder()
                    .removeHeader("User-Agent")
                    .removeHeader("deviceId")
                    .header("ua", deviceId)
                    .addHeader("User-Agent", userAgent)
                    .addHeader("deviceId", PreferenceUtils.getString("PREF_PUSH_DEVICE_TOKEN", ""))
                    .addHeader("fcmToken", PreferenceUtils.getString("PREF_PUSH_FCM_TOKEN", ""))
                    .addHeader("versionCode", "" + AppUtils.getVersionCode())
                    .addHeader("platform", "android")
                    .addHeader("packageName", packageName)
                    .addHeader("channel", channel)
                    .addHeader("isSubscribe", UserCache.getInstance().getIsSubscribing() ? "1" : "0")
                    .addHeader("extra", extra);

            // The token header is set only when the user cache holds a non-empty token, so
            // logged-out requests go without it.
            String token = UserCache.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                request.header("token", token);
            }

            // Maps "zh-CN" to "zh_hans" and "zh-TW" to "zh_hant", and passes any other value
            // through unchanged, so "en" is sent as "en".
            String language = DeviceUtil.getLanguage();
            if (TextUtils.equals(language, "zh-CN")) {
                language = "zh_hans";
            } else if (TextUtils.equals(language, "zh-TW")) {
                language = "zh_hant";
            }
            request.header("language", language);

            // Proceeds with the rebuilt request; the response comes back unchanged.
            return chain.proceed(request.build());
        }
    }
}
