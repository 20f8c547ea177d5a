/*
 * Declares the client's HTTP endpoints as a Retrofit interface. Retrofit builds the implementation
 * at runtime: each method's arguments become a request to its relative path, and the reply is
 * parsed into the declared wrapper (BaseResponse, BaseListResponse, BaseResponseAppUpdate or a raw
 * ResponseBody). Methods returning rx Observable send nothing until subscribed, which needs an
 * RxJava call adapter on the Retrofit instance. Methods returning Call send on execute() or
 * enqueue(). The interface holds no state, but several paths are declared more than once with
 * different key sets, and the task-style tools calls come as start and result pairs.
 */
package app.network;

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
import com.elrebex.base.model.BindMessageModel;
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
import com.elrebex.base.model.EditStickyContent;
import com.elrebex.base.model.EditStickyTag;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.model.EditWallpaperTag;
import com.elrebex.base.model.EditWatermarkContent;
import com.elrebex.base.model.EditWatermarkTag;
import com.elrebex.base.model.EditWordTemplateContent;
import com.elrebex.base.model.EditWordTemplateTag;
import com.elrebex.base.model.ExtractMaterialContent;
import com.elrebex.base.model.H5DesignUrl;
import com.elrebex.base.model.H5MessageInfo;
import com.elrebex.base.model.H5ShareUrl;
import com.elrebex.base.model.H5UrlInfo;
import com.elrebex.base.model.HandleChatID;
import com.elrebex.base.model.HandleChatResult;
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.model.NetPhotoTag;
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
import com.elrebex.base.response.EffectModelResponse;
import com.elrebex.base.response.GalleryModel;
import com.elrebex.base.response.InviteCodeResponse;
import com.elrebex.base.response.InviteStatusResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.response.TextureModel;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.response.WxPrePayResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

public interface ApiService {

    // ------------------- 应用配置相关接口 ---------------------

    @GET("common/getAppConfig")
    Observable<BaseResponse<AppConfig>> getAppConfig(@Query("pkgName") String pkgName, @Query("channel") String channel, @Query("ver") String ver, @Query("lang") String lang);

    // ------------------- 用户相关接口 ---------------------

    @POST("user/loginout")
    Observable<BaseResponse> logout();

    /**
     * Returns a Call rather than an Observable, so the caller runs it with execute() off the main
     * thread or with enqueue(). A Call instance can run only once; a retry needs clone().
     */
    @GET("user/getUserInfo")
    Call<BaseResponse<UserInfo>> getUserInfo();

    @POST("user/processCdkey")
    Observable<BaseResponse> processCdkey(@Query("code") String cdkey);

    /**
     * The caller builds the RequestBody, including its media type, and Retrofit sends it unchanged
     * without using a converter.
     */
    @POST("user/saveProfile")
    Observable<BaseResponse> saveProfile(@Body RequestBody requestBody);

    /**
     * Parameterless POST with no query and an empty body; nothing in this declaration identifies
     * the user.
     */
    @POST("user/clearProfile")
    Observable<BaseResponse> clearProfile();

    @POST("user/destroyUserData")
    Observable<BaseResponse> destroyUserData();

    /**
     * Reads the same BaseResponse<UserInfo> shape as passwordLogin, validateCodeLogin and the
     * register calls, all declared as Call objects.
     */
    @POST("user/uaLogin")
    Call<BaseResponse<UserInfo>> uaLogin();

    @POST("user/localPhoneLogin")
    Observable<BaseResponse<LoginUserInfo>> localPhoneLogin(@Query("flashToken") String flashToken);

    /**
     * Returns LoginUserInfo like thirdPartyLoginWithToken, but uses the v2 path and takes userInfo
     * as a single query string instead of separate form fields.
     */
    @POST("user/v2/thirdPartyLogin")
    Observable<BaseResponse<LoginUserInfo>> thirdPartyLogin(
            @Query("userInfo") String userInfo,
            @Query("source") String source);

    /**
     * Shares user/bindThirdPlatform with bindThirdPlatformWithToken. This variant puts source,
     * userInfo and isVisitor in the URL query, while the other sends five form fields in the body.
     * The int isVisitor is always sent, e.g. 0 becomes isVisitor=0.
     */
    @POST("user/bindThirdPlatform")
    Observable<BaseResponse> bindThirdPlatform(
            @Query("source") String source,
            @Query("userInfo") String userInfo,
            @Query("isVisitor") int isVisitor);

    @POST("user/updateUserInfo")
    Call<BaseResponse> updateUserInfo(@Body RequestBody requestBody);

    @GET("user/getUserProfile")
    Observable<BaseResponse<UserBusinessInfo>> getUserProfile();

    // ------------------ 用户相关接口 ------------------

    @FormUrlEncoded
    @POST("user/thirdPartyLogin")
    Observable<BaseResponse<LoginUserInfo>> thirdPartyLoginWithToken(
            @Field("unionid") String unionid,
            @Field("openId") String openId,
            @Field("uid") String uid,
            @Field("source") String source,
            @Field("accessToken") String accessToken);

    @FormUrlEncoded
    @POST("user/bindThirdPlatform")
    Observable<BaseResponse> bindThirdPlatformWithToken(
            @Field("unionid") String unionid,
            @Field("openId") String openId,
            @Field("uid") String uid,
            @Field("source") String source,
            @Field("accessToken") String accessToken);

    /**
     * A single form field in the body; source is the only thing that tells the server which
     * binding to remove.
     */
    @FormUrlEncoded
    @POST("user/unbindThirdPlatform")
    Observable<BaseResponse> unbindThirdPlatform(@Field("source") String source);

    @FormUrlEncoded
    @POST("user/passwordLogin")
    Call<BaseResponse<UserInfo>> passwordLogin(
            @Field("phoneNumber") String phoneNumber,
            @Field("password") String password);

    /**
     * validateId is a long here and is formatted with String.valueOf, so 42L is sent as
     * validateId=42.
     */
    @FormUrlEncoded
    @POST("user/validateCodeLogin")
    Call<BaseResponse<UserInfo>> validateCodeLogin(
            @Field("validateId") long validateId,
            @Field("validateCode") String validateCode);

    /**
     * Shares user/getValidateCode with getValidateCodeByEmail. The two requests differ only in
     * whether phoneNumber or email is present beside the same type and passkey keys.
     */
    @GET("user/getValidateCode")
    Call<BaseResponse<ValidateCodeModel>> getValidateCodeByPhone(
            @Query("phoneNumber") String phoneNumber,
            @Query("type") String type,
            @Query("passkey") String passkey);

    @GET("user/getValidateCode")
    Call<BaseResponse<ValidateCodeModel>> getValidateCodeByEmail(
            @Query("email") String email,
            @Query("type") String type,
            @Query("passkey") String passkey);

    /**
     * Here validateId is a String, unlike the long in validateCodeLogin. The form body carries
     * validateId, validateCode and password in parameter order.
     */
    @FormUrlEncoded
    @POST("user/phoneRegister")
    Call<BaseResponse<UserInfo>> registerByPhone(
            @Field("validateId") String validateId,
            @Field("validateCode") String validateCode,
            @Field("password") String password);

    @FormUrlEncoded
    @POST("user/emailRegister")
    Call<BaseResponse<UserInfo>> registerByEmail(
            @Field("validateId") String validateId,
            @Field("validateCode") String validateCode,
            @Field("password") String password);

    @FormUrlEncoded
    @POST("user/emailPasswordLogin")
    Call<BaseResponse<UserInfo>> emailPasswordLogin(
            @Field("email") String email,
            @Field("password") String password);

    /**
     * The Observable is cold, so each subscription sends a fresh bind request. Subscribing twice
     * binds twice.
     */
    @FormUrlEncoded
    @POST("user/phoneBind")
    Observable<BaseResponse> phoneBind(
            @Field("validateId") long validateId,
            @Field("validateCode") String validateCode);

    /**
     * Adds the int isVisitor flag to the same validation pair that phoneBind sends, all as form
     * fields.
     */
    @FormUrlEncoded
    @POST("user/emailBind")
    Observable<BaseResponse> bindEmail(
            @Field("validateId") long validateId,
            @Field("validateCode") String validateCode,
            @Field("isVisitor") int isVisitor);

    /**
     * Takes the validateId and validateCode pair used by validateCodeLogin, plus the new password,
     * all in the form body.
     */
    @FormUrlEncoded
    @POST("user/resetPassword")
    Observable<BaseResponse> resetPassword(
            @Field("validateId") long validateId,
            @Field("validateCode") String validateCode,
            @Field("password") String password);

    @GET("user/getBindMessage")
    Observable<BaseResponse<BindMessageModel>> getBindMessage();

    /**
     * Sends seven form fields. The primitive ones are always present; couponCode and paySource are
     * omitted by Retrofit when null. The reply payload is parsed as WxPrePayResponse.
     */
    @FormUrlEncoded
    @POST("order/wxUnifiedOrder")
    Call<BaseResponse<WxPrePayResponse>> wxUnifiedOrder(
            @Field("productId") long productId,
            @Field("productType") int productType,
            @Field("buyNum") int buyNum,
            @Field("couponCode") String couponCode,
            @Field("paySource") String paySource,
            @Field("isDiscount") int isDiscount,
            @Field("userId") long userId);

    /**
     * Sends the same seven fields as wxUnifiedOrder, but the reply is a BaseResponse with no
     * payload type, so no class is bound for its content.
     */
    @FormUrlEncoded
    @POST("order/aliUnifiedOrder")
    Call<BaseResponse> aliUnifiedOrder(@Field("productId") long productId,
                                          @Field("productType") int productType,
                                          @Field("buyNum") int buyNum,
                                          @Field("couponCode") String couponCode,
                                          @Field("paySource") String paySource,
                                          @Field("isDiscount") int isDiscount,
                                          @Field("userId") long userId);

    /**
     * Takes the product fields of the order calls minus paySource and userId. They go as query
     * parameters on a POST, and the reply is a single VipComboContent, not a list.
     */
    @POST("order/getPrice")
    Observable<BaseResponse<VipComboContent>> getPrice(
            @Query("productId") long productId,
            @Query("productType") int productType,
            @Query("buyNum") int buyNum,
            @Query("couponCode") String couponCode,
            @Query("isDiscount") int isDiscount);

    /**
     * Unlike getPrice, the reply is a list of VipComboContent, selected by type and the isDiscount
     * flag.
     */
    @GET("common/listVipPrice")
    Observable<BaseListResponse<VipComboContent>> listVipPrices(@Query("type") int type, @Query("isDiscount") int isDiscount);

    // 收藏相关接口

    @POST("collect/v2/add")
    Observable<BaseResponse> addCollect(@Query("type") int type, @Query("typeId") long typeId);

    /**
     * Mirrors addCollect: the same type and typeId pair names the item to remove.
     */
    @POST("collect/v2/delete")
    Observable<BaseResponse> deleteCollect(@Query("type") int type, @Query("typeId") long typeId);

    /**
     * page and size are primitive ints and always sent; the same pair pages most list calls in
     * this interface.
     */
    @GET("collect/v2/list")
    Observable<BaseListResponse<DesignCollectContent>> listCollects(@Query("page") int page, @Query("size") int size);

    // 邀请码相关接口
    @POST("invite/createInviteCode")
    Observable<BaseResponse<InviteCodeResponse>> createInviteCode();

    /**
     * Same endpoint as createInviteCode, declared again as a Call for callers that need execute()
     * or enqueue() instead of a subscription.
     */
    @POST("invite/createInviteCode")
    Call<BaseResponse<InviteCodeResponse>> createInviteCodeCall();

    /**
     * inviteCode is a form field. A null value is dropped, leaving an empty form body.
     */
    @FormUrlEncoded
    @POST("invite/updateInvite")
    Call<BaseResponse> updateInvite(@Field("inviteCode") String inviteCode);

    @GET("invite/getInviteCode")
    Observable<BaseResponse<InviteCodeResponse>> getInviteCode();

    /**
     * Call form of getInviteCode, hitting the same path with the same payload type.
     */
    @GET("invite/getInviteCode")
    Call<BaseResponse<InviteCodeResponse>> getInviteCodeCall();

    @GET("invite/getInviteStatus")
    Call<BaseResponse<InviteStatusResponse>> getInviteStatus();

    // ------------------- 设计相关接口 -----------------------

    @GET("template/searchKeywordList")
    Observable<BaseListResponse<DesignTemplateSearchInfo>> searchTemplateKeywords(@Query("keyword") String keyword);

    /**
     * yqx/searchList is declared three times. This variant sends templateTagId, width and height,
     * searchDesignTemplatesFuzzy sends keyword and fuzzySearch, and searchYqxTemplates sends only
     * templateTagId. The requests differ only in which keys are present.
     */
    @GET("yqx/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> searchDesignTemplates(
            @Query("templateTagId") long templateTagId,
            @Query("width") int width,
            @Query("height") int height,
            @Query("page") int page,
            @Query("size") int size);

    /**
     * fuzzySearch is an int flag and is always sent, as is every other primitive here. Only a null
     * keyword is left out.
     */
    @GET("template/v2/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> searchDesignTemplatesByKeyword(
            @Query("keyword") String keyword,
            @Query("fuzzySearch") int fuzzySearch,
            @Query("page") int page,
            @Query("size") int size);

    /**
     * Sends templateTagId, width and height, the same keys as searchDesignTemplates, on the
     * template/v2 path instead of yqx.
     */
    @GET("template/v2/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> searchDesignTemplatesFuzzyByTag(
            @Query("templateTagId") long templateTagId,
            @Query("width") int width,
            @Query("height") int height,
            @Query("page") int page,
            @Query("size") int size);

    /**
     * The design is sent as a caller-built body; the reply is a DesignSaveResult rather than a
     * bare status.
     */
    @POST("design/v2/save")
    Observable<BaseResponse<DesignSaveResult>> saveDesign(@Body RequestBody requestBody);

    /**
     * num is a query value on a POST with an empty body; the reply is one DesignIDDetail object.
     */
    @POST("design/v2/generateId")
    Observable<BaseResponse<DesignIDDetail>> generateDesignId(@Query("num") int num);

    /**
     * isFirst is an int flag sent with every request alongside page and size.
     */
    @GET("template/v2/homeCategoryList")
    Observable<BaseListResponse<DesignTemplateCategory>> listHomeCategories(
            @Query("page") int page,
            @Query("size") int size,
            @Query("isFirst") int isFirst);

    @GET("template/categoryList")
    Observable<BaseListResponse<DesignTemplateCategory>> listTemplateCategories(
            @Query("templateCategoryGroupId") long templateCategoryGroupId,
            @Query("page") int page,
            @Query("size") int size);

    @GET("template/categoryGroupList")
    Observable<BaseListResponse<DesignTemplateCategoryGroup>> listTemplateCategoryGroups(
            @Query("page") int page,
            @Query("size") int size);

    /**
     * The static Cache-Control header is added to this request only. Its 259200 seconds equal
     * three days (259200 / 86400 = 3). If the OkHttpClient has a Cache, a stored response up to
     * that age can answer the call; without one, the header has no caching effect on the client.
     */
    @GET("template/commonList")
    @Headers("Cache-Control: public, max-age=259200")
    Observable<BaseListResponse<DesignTemplateDimension>> listCommonDimensions(
            @Query("page") int page,
            @Query("size") int size,
            @Query("cate") String cate);

    /**
     * Same parameter set as listTemplateCategories, sent to the yqx path instead of template.
     */
    @GET("yqx/categoryList")
    Observable<BaseListResponse<DesignTemplateCategory>> listYqxCategories(
            @Query("templateCategoryGroupId") long templateCategoryGroupId,
            @Query("page") int page,
            @Query("size") int size);

    /**
     * Counterpart of listTemplateCategoryGroups on the yqx path, with only page and size.
     */
    @GET("yqx/categoryGroupList")
    Observable<BaseListResponse<DesignTemplateCategoryGroup>> listCategoryGroups(@Query("page") int page, @Query("size") int size);

    @GET("yqx/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> searchDesignTemplatesFuzzy(
            @Query("keyword") String keyword,
            @Query("fuzzySearch") int fuzzySearch,
            @Query("page") int page,
            @Query("size") int size);

    @GET("yqx/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> searchYqxTemplates(
            @Query("templateTagId") long templateTagId,
            @Query("page") int page,
            @Query("size") int size);

    /**
     * templateId and code are both query values; a null code is dropped from the URL.
     */
    @GET("yqx/getDesignUrl")
    Observable<BaseResponse<H5DesignUrl>> getDesignUrl(
            @Query("templateId") long templateId,
            @Query("code") String code);

    /**
     * Takes the same templateId and code pair as getDesignUrl and returns an H5ShareUrl instead.
     */
    @GET("yqx/getShareUrl")
    Observable<BaseResponse<H5ShareUrl>> getShareUrl(
            @Query("templateId") long templateId,
            @Query("code") String code);

    /**
     * code is the only key. A null code sends the bare path.
     */
    @GET("yqx/messageList")
    Observable<BaseResponse<H5MessageInfo>> getMessageList(@Query("code") String code);

    /**
     * Unlike the other yqx calls, this one sends a caller-built body and returns an H5UrlInfo.
     */
    @POST("yqx/uploadImage")
    Observable<BaseResponse<H5UrlInfo>> uploadH5Image(@Body RequestBody requestBody);

    /**
     * The Java parameter is named spliceTemplateId but is sent under the key templateId, as
     * getTemplateDetail below also does.
     */
    @GET("yqx/templateDetail")
    Observable<BaseResponse<DesignTemplateContent>> getTemplateDetailYqx(@Query("templateId") long spliceTemplateId);

    /**
     * Same key and payload type as getTemplateDetailYqx, on the template/v2 path.
     */
    @GET("template/v2/detail")
    Observable<BaseResponse<DesignTemplateContent>> getTemplateDetail(@Query("templateId") long spliceTemplateId);

    @GET("userWorks/v2/list")
    Observable<BaseListResponse<DesignWorksContent>> listUserWorks(
            @Query("page") int page,
            @Query("size") int size);

    /**
     * userWorksId is a long here, while the update, copy and delete calls below take it as a
     * String.
     */
    @GET("userWorks/v2/detail")
    Observable<BaseResponse<DesignWorksContent>> getUserWorksDetail(@Query("userWorksId") long userWorksId);

    /**
     * title goes into the URL query of a POST and is percent-encoded by Retrofit, so a long title
     * lengthens the URL itself.
     */
    @POST("userWorks/v2/updateTitle")
    Observable<BaseResponse> updateWorksTitle(@Query("userWorksId") String userWorksId, @Query("title") String title);

    @POST("userWorks/v2/copy")
    Observable<BaseResponse> copyUserWorks(@Query("userWorksId") String userWorksId);

    /**
     * Like copyUserWorks, this returns a payload-free BaseResponse; only the path differs.
     */
    @POST("userWorks/v2/delete")
    Observable<BaseResponse> deleteUserWorks(@Query("userWorksId") String userWorksId);

    // ------------- 公共接口 -----------------

    @POST("common/feedBack")
    Observable<ResponseBody> sendFeedback(@Body RequestBody requestBody);

    /**
     * Takes no paging parameters, unlike most list calls here, so the whole banner list comes back
     * in one response.
     */
    @GET("common/bannerList")
    Observable<BaseListResponse<BannerContent>> listBanners();

    // 按完整地址获取原始响应内容
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    // ------------- 编辑素材相关接口 --------------------------

    @GET("style/listAllTag")
    Observable<BaseListResponse<EditStyleTag>> listStyleTags(@Query("isUseInBackground") int isUseInBackground);

    /**
     * styleTagId selects the tag; page and size page within it.
     */
    @GET("style/listByStyleTagId")
    Observable<BaseListResponse<EditStyleContent>> listStylesByTag(
            @Query("styleTagId") long styleTagId,
            @Query("page") int page,
            @Query("size") int size);

    /**
     * Same EditStyleContent items as listStylesByTag, with no tag key.
     */
    @GET("style/listCutImageTemplate")
    Observable<BaseListResponse<EditStyleContent>> listCutImageStyles(
            @Query("page") int page,
            @Query("size") int size);

    /**
     * The sticky calls are declared as Call, not Observable, so their results are consumed through
     * Retrofit callbacks or execute().
     */
    @GET("sticky/tagList")
    Call<BaseListResponse<EditStickyTag>> listStickyTags();

    /**
     * Shares sticky/searchList with listStickyContents. This one sends keyword, the other sends
     * stickyTagId, each with page and size.
     */
    @GET("sticky/searchList")
    Call<BaseListResponse<EditStickyContent>> searchStickies(@Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    @GET("sticky/searchList")
    Call<BaseListResponse<EditStickyContent>> listStickyContents(@Query("stickyTagId") long stickyTagId, @Query("page") int page, @Query("size") int size);

    @GET("watermarkTemplate/listAllTag")
    Observable<BaseListResponse<EditWatermarkTag>> listWatermarkTags();

    /**
     * The key watermarkTemplateTagId must match a tag from listWatermarkTags; page and size are
     * always sent.
     */
    @GET("watermarkTemplate/listByTagId")
    Observable<BaseListResponse<EditWatermarkContent>> listWatermarkTemplates(@Query("watermarkTemplateTagId") long watermarkTemplateTagId,
                                                                                             @Query("page") int page,
                                                                                             @Query("size") int size);

    @GET("spliceTemplate/getSpliceTemplateTagList")
    Observable<BaseListResponse<EditGridSpliceTag>> listSpliceTemplateTags();

    /**
     * Returns one DesignTemplateContent, not a list, for the given type and imageCount.
     */
    @GET("spliceTemplate/getDefault")
    Observable<BaseResponse<DesignTemplateContent>> getDefaultSpliceTemplate(
            @Query("type") int type,
            @Query("imageCount") int imageCount);

    /**
     * Shares its path with listSpliceTemplatesByCount, which sends the same imageCount, page and
     * size but leaves out spliceTemplateTagId.
     */
    @GET("spliceTemplate/getSpliceTemplateList")
    Observable<BaseListResponse<DesignTemplateContent>> listSpliceTemplates(
            @Query("spliceTemplateTagId") long spliceTemplateTagId,
            @Query("imageCount") int imageCount,
            @Query("page") int page,
            @Query("size") int size);

    @GET("spliceTemplate/getSpliceTemplateList")
    Observable<BaseListResponse<DesignTemplateContent>> listSpliceTemplatesByCount(
            @Query("imageCount") int imageCount,
            @Query("page") int page,
            @Query("size") int size);

    /**
     * TextureModel items come back through a Call, paged by page and size.
     */
    @GET("material/vein/list")
    Call<BaseListResponse<TextureModel>> listVeinTextures(
            @Query("page") int page,
            @Query("size") int size);

    @GET("photo/wallpaperCategory/list")
    Call<BaseListResponse<EditWallpaperTag>> listWallpaperTags(@Query("page") int page, @Query("size") int size);

    /**
     * Returns the nested GalleryModel.ListBean items, the same element type as
     * listPhotosByCategory.
     */
    @GET("photo/wallpaperCategory/listPhoto")
    Call<BaseListResponse<GalleryModel.ListBean>> listWallpaperPhotos(@Query("wallpaperCategoryId") long wallpaperCategoryId, @Query("page") int page, @Query("size") int size);

    /**
     * Different endpoint from the style/listAllTag and style/listByStyleTagId calls, with its own
     * EffectModelResponse type, selected by an int type.
     */
    @GET("style/list")
    Call<BaseListResponse<EffectModelResponse>> listStyles(@Query("type") int type, @Query("page") int page, @Query("size") int size);

    /**
     * Unlike the template/v2 recommend calls below, this path takes templateType and returns one
     * TemplateModel inside a BaseResponse rather than a list response.
     */
    @GET("template/recommendList")
    Observable<BaseResponse<TemplateModel>> listTemplates(@Query("templateType") int templateType,
                                                          @Query("templateId") long templateId,
                                                          @Query("page") int page,
                                                          @Query("size") int size);

    /**
     * template/v2/recommendList is declared three times. This variant keys on templateId, the next
     * on width and height, and the last on splice keys.
     */
    @GET("template/v2/recommendList")
    Observable<BaseListResponse<DesignTemplateContent>> listRecommendTemplates(
            @Query("templateId") long templateId,
            @Query("page") int page,
            @Query("size") int size);

    /**
     * Sends width and height in place of templateId; the element type matches the other two
     * variants.
     */
    @GET("template/v2/recommendList")
    Observable<BaseListResponse<DesignTemplateContent>> listRecommendTemplatesBySize(
            @Query("width") int width,
            @Query("height") int height,
            @Query("page") int page,
            @Query("size") int size);

    /**
     * The Java parameter isSpice is sent under the key isSplice, together with spliceImgCount.
     */
    @GET("template/v2/recommendList")
    Observable<BaseListResponse<DesignTemplateContent>> listSpliceRecommendTemplates(
            @Query("isSplice") int isSpice,
            @Query("spliceImgCount") int spliceImgCount,
            @Query("page") int page,
            @Query("size") int size);

    // ----------------- 背景去除相关 --------------

    @POST("tools/instanceAndTextSegment")
    Observable<BaseResponse<HandleTaskID>> instanceAndTextSegment(@Query("imgUrl") String imgUrl, @Query("type") int type);

    /**
     * Besides taskId it repeats the type used to start the segment and adds oriImgUrlMd5, a key
     * the start call does not send.
     */
    @GET("tools/instanceAndTextSegment/result")
    Observable<BaseResponse<AISegmentResult>> getSegmentResult(@Query("taskId") String taskId,
                                                               @Query("type") int type,
                                                               @Query("oriImgUrlMd5") String oriImgUrlMd5);

    /**
     * Sends a caller-built body and returns an AIUploadResult, the same type as
     * uploadSuperResolutionImage.
     */
    @POST("tools/instanceAndTextSegment/upload")
    Observable<BaseResponse<AIUploadResult>> uploadInstanceAndTextSegment(@Body RequestBody requestBody);

    // -----------------AI绘画相关 --------------------

    @POST("tools/generateAiPainting")
    Observable<BaseResponse<CutImageResponse>> generateAiPainting(@Query("prompt") String prompt,
                                                                  @Query("num_samples") int num_samples,
                                                                  @Query("style") int style,
                                                                  @Query("referenceImageUrl") String referenceImageUrl,
                                                                  @Query("reference_mode") int reference_mode,
                                                                  @Query("reference_similarity") float reference_similarity,
                                                                  @Query("aspect") float aspect,
                                                                  @Query("decreaseQuota") int decreaseQuota);

    /**
     * Paged GET of AIPaintingStyleDetail items.
     */
    @GET("ai/style/list")
    Observable<BaseListResponse<AIPaintingStyleDetail>> listAiPaintingStyles(@Query("page") int page, @Query("size") int size);

    @GET("aiPaintingTemplate/list")
    Observable<BaseListResponse<AIPaintingTemplateContent>> listAiPaintingTemplates(@Query("page") int page, @Query("size") int size);

    @POST("tools/uploadAiPaintingImage")
    Observable<BaseResponse<AIPaintingReferenceImage>> uploadAiPaintingReferenceImage(@Body RequestBody requestBody);

    /**
     * A paged list sent as a POST with query parameters and an empty body, unlike the GET list
     * calls elsewhere.
     */
    @POST("aiBackgroundType/list")
    Observable<BaseListResponse<AIBackgroundTemplateCategory>> listAiBackgroundTypes(@Query("page") int page, @Query("size") int size);

    /**
     * Takes only typeId, with no paging, so the full template list for that type returns in one
     * response.
     */
    @POST("aiBackgroundList/list")
    Observable<BaseListResponse<AIBackgroundTemplateContent>> listAiBackgroundTemplates(@Query("typeId") long typeId);

    /**
     * prompt and negativePrompt are percent-encoded into the query string along with five more
     * keys. style is a long and addWatermark an int flag, all on a POST with an empty body. The
     * reply is a HandleTaskID, and getAiBackgroundResult takes a taskId string.
     */
    @POST("aiBackground/generate")
    Observable<BaseResponse<HandleTaskID>> generateAiBackground(@Query("imageUrl") String imageUrl,
                                                                @Query("maskUrl") String maskUrl,
                                                                @Query("prompt") String prompt,
                                                                @Query("negativePrompt") String negativePrompt,
                                                                @Query("numSamples") int numSamples,
                                                                @Query("style") long style,
                                                                @Query("addWatermark") int addWatermark);

    @POST("aiBackground/upload")
    Observable<BaseResponse<UploadResult>> uploadAiBackgroundImage(@Body RequestBody requestBody);

    @POST("aiBackground/decrease")
    Observable<BaseResponse> decreaseAiBackgroundQuota();

    /**
     * Cancellation takes a caller-built body instead of a taskId query like getAiBackgroundResult.
     */
    @POST("aiBackground/task/cancel")
    Observable<BaseResponse> cancelAiBackgroundTask(@Body RequestBody requestBody);

    /**
     * A POST, not a GET, with taskId as its only query key.
     */
    @POST("aiBackground/result")
    Observable<BaseResponse<AIPaintingResult>> getAiBackgroundResult(@Query("taskId") String taskId);

    /**
     * Returns the same AIPaintingResult payload as getAiBackgroundResult, on the tools path.
     */
    @POST("tools/getAiPaintingResult")
    Observable<BaseResponse<AIPaintingResult>> getAiPaintingResult(@Query("taskId") String taskId);

    /**
     * Parameterless POST with a payload-free reply, the same shape as the other decrease calls.
     */
    @POST("tools/decreaseAiPaintQuota")
    Observable<BaseResponse> decreaseAiPaintQuota();

    // 抠图接口
    @POST("tools/cutImage")
    Observable<BaseResponse<CutImageResponse>> cutImage(@Body RequestBody requestBody);

    // 任务状态查询
    @GET("tools/getCutImageResult")
    Observable<BaseResponse<CutImageResultModel>> getCutImageResult(@Query("taskId") String taskId,
                                                                    @Query("oriImgUrlMd5") String oriImgUrlMd5);

    /**
     * Returns a CutImageResponse like cutImage. Its result call, getImageInpaintResult, returns
     * the same CutImageResultModel as getCutImageResult but sends only taskId, without
     * oriImgUrlMd5.
     */
    @POST("tools/doImageInpaint")
    Observable<BaseResponse<CutImageResponse>> doImageInpaint(@Body RequestBody requestBody);

    @GET("tools/getImageInpaintResult")
    Observable<BaseResponse<CutImageResultModel>> getImageInpaintResult(@Query("taskId") String taskId);

    // ------------------ 图片素材相关接口 ------------------

    @GET("photo/photoCategory/list")
    Call<BaseListResponse<NetPhotoTag>> listPhotoCategories(@Query("page") int page, @Query("size") int size);

    /**
     * Returns the same GalleryModel.ListBean items as listWallpaperPhotos, keyed by
     * photoCategoryId.
     */
    @GET("photo/photoCategory/listPhoto")
    Call<BaseListResponse<GalleryModel.ListBean>> listPhotosByCategory(@Query("photoCategoryId") long photoCategoryId, @Query("page") int page, @Query("size") int size);

    /**
     * listPhotosByType and searchGallery share this path; leaving out the keyword turns the search
     * into a type listing.
     */
    @GET("photo/searchList")
    Call<BaseResponse<GalleryModel>> listPhotosByType(@Query("type") int type, @Query("page") int page, @Query("size") int size);

    /**
     * Retrofit drops a null keyword, so searchGallery(null, t, p, s) sends exactly the request
     * listPhotosByType(t, p, s) sends.
     */
    @GET("photo/searchList")
    Call<BaseResponse<GalleryModel>> searchGallery(@Query("keyword") String keyword, @Query("type") int type, @Query("page") int page, @Query("size") int size);

    /**
     * content, imgWidth and imgHeight are query values on a POST, so the whole content string ends
     * up in the URL.
     */
    @POST("common/grab")
    Observable<BaseResponse<ExtractMaterialContent>> grabMaterial(@Query("content") String content, @Query("imgWidth") int imgWidth, @Query("imgHeight") int imgHeight);

    @GET("material/wordTemplate/groupList")
    Call<BaseListResponse<EditWordTemplateTag>> listWordTemplateGroups(
            @Query("page") int page,
            @Query("size") int size);

    /**
     * wordTemplateGroupId selects the group from listWordTemplateGroups; paging works as in the
     * other lists.
     */
    @GET("material/wordTemplate/listByGroup")
    Call<BaseListResponse<EditWordTemplateContent>> listWordTemplatesByGroup(
            @Query("wordTemplateGroupId") long wordTemplateGroupId,
            @Query("page") int page,
            @Query("size") int size);

    @GET("material/typeface/list")
    Observable<BaseListResponse<TypefaceDetail>> listTypefaces(
            @Query("page") int page,
            @Query("size") int size);

    /**
     * The lookup key is a typeface name string, psdTypefaceName, rather than a numeric id.
     */
    @GET("material/typeface/detail")
    Observable<BaseResponse<TypefaceDetail>> getTypefaceDetail(
            @Query("psdTypefaceName") String psdTypefaceName);

    /**
     * contentList is one String; any list structure is built by the caller before the call. The
     * reply is a list of TypefaceUrlInfo.
     */
    @POST("material/typeface/cut")
    Observable<BaseListResponse<TypefaceUrlInfo>> cutTypeface(
            @Query("contentList") String contentList);

    // ------------------------视频------------------------

    @POST("video/generateVideo")
    Observable<BaseResponse<VideoTemplateContent>> generateVideo(
            @Query("uuid") String uuid,
            @Query("templateId") long templateId,
            @Query("nickName") String nickName,
            @Query("imageParams") String imageParams,
            @Query("textParams") String textParams);

    /**
     * videoIds is one String sent as is, yet the reply is a list response.
     */
    @GET("video/getVideoByVideoId")
    Observable<BaseListResponse<VideoTemplateContent>> listVideosById(
            @Query("videoIds") String videoIds);

    /**
     * Caller-built body with a payload-free reply.
     */
    @POST("video/uploadImage")
    Observable<BaseResponse> uploadVideoImage(@Body RequestBody requestBody);

    // --------------------------APP更新相关接口------------------------
    @GET("api/upgrade/check")
    Observable<BaseResponseAppUpdate<AppUpdateModel>> checkAppUpgrade(
            @Query("packageName") String packageName,
            @Query("channel") String channel,
            @Query("versionCode") int versionCode,
            @Query("forceUpgrade") int forceUpgrade,
            @Query("ua") String ua);

    /**
     * Uses BaseResponseAppUpdate like checkAppUpgrade, with an Integer payload, and sends the Java
     * parameter userAgent under the key ua. Both upgrade paths begin with api/, which is appended
     * to the base URL rather than replacing its path.
     */
    @POST("api/upgrade/confirm")
    Observable<BaseResponseAppUpdate<Integer>> confirmAppUpgrade(
            @Query("packageName") String packageName,
            @Query("channel") String channel,
            @Query("versionCode") int versionCode,
            @Query("ua") String userAgent);


    // 问答创作相关接口
    @POST("tools/getChatResult")
    Observable<BaseListResponse<HandleChatResult>> getChatResult(@Query("taskId") String chatId);

    /**
     * Takes nothing and returns a HandleChatID. getChatResult then sends its Java parameter chatId
     * under the key taskId.
     */
    @POST("tools/createChat")
    Observable<BaseResponse<HandleChatID>> createChat();

    /**
     * The Java parameter chatContent is sent as content. The reply is a HandleTaskID, not a chat
     * result.
     */
    @POST("tools/creation")
    Observable<BaseResponse<HandleTaskID>> createCreation(@Query("chatId") String chatId,
                                                          @Query("content") String chatContent);

    // 数字人功能
    @POST("aiPortrait/generate")
    Observable<BaseResponse<AIAvatarDetail>> generateAiAvatar(@Query("uuid") String uuid,
                                                              @Query("genderType") int genderType,
                                                              @Query("numType") int numType,
                                                              @Query("aiPortraitId") long aiPortraitId);

    @GET("aiPortrait/list")
    Observable<BaseListResponse<AIAvatarDetail>> listAiPortraits(@Query("page") int page, @Query("size") int size);

    /**
     * aiPortraitId is a String here but a long in generateAiAvatar, and the detail comes back as a
     * list response.
     */
    @GET("aiPortrait/detail")
    Observable<BaseListResponse<AIAvatarDetail>> getAiAvatarDetail(@Query("aiPortraitId") String aiPortraitId);

    @GET("aiPortrait/getFinishTagCount")
    Observable<BaseResponse<AIAvatarFinishTagCount>> getAiAvatarFinishTagCount();

    /**
     * Caller-built body, payload-free reply; its result is only success or failure of the check.
     */
    @POST("aiPortrait/batchUploadImageAndCheck")
    Observable<BaseResponse> checkAiPortraitImages(@Body RequestBody requestBody);

    // 共享相册接口
    @POST("teamAlbum/uploadPhotos")
    Observable<BaseResponse> uploadTeamAlbumPhotos(@Body RequestBody requestBody);

    /**
     * type is a String here, unlike the int type keys elsewhere in this interface.
     */
    @GET("tools/get/exampleImg")
    Observable<BaseListResponse<SampleImageContent>> listSampleImages(@Query("type") String type);

    @POST("tools/decreasePhoto2cartoonQuota")
    Observable<BaseResponse> decreasePhoto2cartoonQuota();

    @POST("tools/decreaseSuperResolutionQuota")
    Observable<BaseResponse> decreaseSuperResolutionQuota();

    /**
     * Returns a HandleImageResult directly, unlike the calls that return a HandleTaskID for a
     * separate result request.
     */
    @POST("tools/doImagePortrait")
    Observable<BaseResponse<HandleImageResult>> doImagePortrait(@Body RequestBody requestBody);

    // 一拖多超分功能
    @POST("tools/doImageSuperResolution/v2")
    Observable<BaseResponse<HandleTaskID>> superResolution(@Query("imgUrl") String imgUrl,
                                                           @Query("upscaler_type") int upscalerType,
                                                           @Query("need_restore_face") boolean needRestoreFace,
                                                           @Query("need_resize") boolean needResize,
                                                           @Query("target_w") int targetWidth,
                                                           @Query("target_h") int targetHeight);

    /**
     * Retrofit writes the boolean and int arguments of superResolution with String.valueOf. For
     * example, needRestoreFace true and targetWidth 1024 give need_restore_face=true and
     * target_w=1024. This GET then takes taskId and oriImgUrlMd5, the same pair as
     * getCutImageResult.
     */
    @GET("tools/superResolution/result")
    Observable<BaseResponse<AISuperResolutionResult>> getSuperResolutionResult(@Query("taskId") String taskId,
                                                                               @Query("oriImgUrlMd5") String oriImgUrlMd5);

    @POST("tools/superResolution/upload")
    Observable<BaseResponse<AIUploadResult>> uploadSuperResolutionImage(@Body RequestBody requestBody);

    // 动态相关接口
    @POST("moment/uploadResource")
    Observable<BaseListResponse<String>> uploadMomentResource(@Body RequestBody requestBody);

    // 广告相关接口
    @POST("adv/report/register")
    Observable<BaseResponse> registerAdvReport(@Body RequestBody requestBody);

    @POST("adv/report/install")
    Observable<BaseResponse> reportInstall(@Body RequestBody requestBody);

    @POST("adv/report/payment")
    Observable<BaseResponse> reportPayment(@Body RequestBody requestBody);
}
