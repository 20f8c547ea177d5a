/*
 * Runs AI text generation as a chain of asynchronous steps, and also loads saved writing records
 * and builds writing configurations from app resources. generateText requests a chat id, starts a
 * task with the prompt, then posts a ChatResultPoller on a main-looper Handler to fetch results.
 * The poller reports back through the caller's AiWritingCallback. The taskId, counter and
 * maxAttempts one-element arrays are created per request and shared by every poller of that
 * request. loadRecords queries LitePal on the IO scheduler, deletes records whose result text is
 * empty, and returns the rest on the main thread.
 */
package app.editor;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.base.R;
import com.elrebex.base.model.AIWritingConfig;
import com.elrebex.base.model.AIWritingRecord;
import com.elrebex.base.model.HandleChatID;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.ToastUtils;

import app.ResultCallback;
import rx.functions.Func1;
import rx.functions.Action1;
import app.network.ApiManager;
import app.network.ResponseSubscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.LitePal;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AiWritingManager {
    /**
     * Created lazily by the first getInstance call and returned to every later caller.
     */
    private static AiWritingManager instance = null;

    /**
     * Filters the list in place and also deletes each removed record from the database, so loading
     * records changes stored data. Null or empty lists are left untouched.
     */
    private void removeEmptyRecords(List<AIWritingRecord> records){
        if(records == null || records.isEmpty()){
            return;
        }
        // Walks by index rather than with a for-each loop, because removing while iterating with
        // an iterator-less for-each would throw a ConcurrentModificationException.
        int index = 0;
        while (index < records.size()){
            AIWritingRecord record = records.get(index);
            // TextUtils.isEmpty is true for both null and "", so records with no result text at
            // all are removed too.
            if(TextUtils.isEmpty(record.resultContent)){
                record.deleteFromDB();
                records.remove(index);
                // The index is not advanced after a removal because the next element has shifted
                // into this slot. For example, with [A(empty), B, C(empty)]: at index 0, A is
                // removed, giving [B, C]; index 0 then holds B, which is kept, and index becomes
                // 1; C is removed, leaving [B].
                continue;
            }
            index++;
        }
    }

    /**
     * Double-checked locking. The outer check skips synchronisation once the instance exists. The
     * inner check stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static AiWritingManager getInstance(){
        if(instance == null){
            synchronized (AiWritingManager.class){
                if(instance == null){
                    instance = new AiWritingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Receives the outcome of one generateText call. onContent may fire several times while a task
     * runs, and onStatus fires once when the chain ends, whether it succeeded, failed or timed
     * out.
     */
    public interface AiWritingCallback {
        /**
         * ok = 0;
         * chat id request error -100;
         * chat task error -200;
         * timeout = -1;
         */
        void onStatus(int status);
        /**
         * Called with the content field of the first result item on each poll that returns a
         * non-empty result list, including polls where the task has not finished yet.
         */
        void onContent(String content);
    }

    /**
     * start post task request.
     */
    public boolean generateText(String prompt, AiWritingCallback callback){
        // A null or empty prompt returns false at once and the callback is never called. Otherwise
        // the method returns true before any network result; every outcome arrives later through
        // the callback.
        if(TextUtils.isEmpty(prompt)){
            return false;
        }
        // One-element arrays let the anonymous subscribers and every ChatResultPoller share and
        // update the same values, since captured locals must be final. taskId[0] stays null until
        // the task has started.
        final String[] taskId = {null};
        final int[] counter = {0};
        // Limit on empty or failed polls before onStatus(-1). The first poll runs 2 s after the
        // task starts and each retry 1 s later, so with 60 attempts the timeout comes no sooner
        // than about 61 s plus request time. Polls that return content without a finish reason do
        // not count toward it.
        final int[] maxAttempts = {60};
        // Bound to the main looper, so every poller's run method executes on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());

        // step1: get chat id
        ApiManager.getInstance().getChatId().subscribe(new ResponseSubscriber<BaseResponse<HandleChatID>>() {
            // A failed chat id request ends the chain with -100, and no task is started.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // error
                if(callback != null){
                    callback.onStatus(-100);
                }
            }

            @Override
            public void onResponse(BaseResponse<HandleChatID> response) {
                // A null or unsuccessful chat id response is treated the same as a network error,
                // reporting -100.
                if(response == null || !response.isSucceed()){
                    if(callback != null){
                        callback.onStatus(-100);
                    }
                    return;
                }
                // step2: start task
                ApiManager.getInstance().startTask(response.getResult().chatId, prompt).subscribe(new ResponseSubscriber<BaseResponse<HandleTaskID>>() {
                    // A network error while starting the task ends the chain with -200, and no
                    // polling is scheduled.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // error
                        if(callback != null){
                            callback.onStatus(-200);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse<HandleTaskID> response) {
                        // The task counts as started only if the response succeeded and carries a
                        // non-empty task id. Any other response shows the server's message as a
                        // toast when a response exists, then reports -200.
                        if(response == null || !response.isSucceed() || response.getResult() == null || TextUtils.isEmpty(response.getResult().taskId)){
                            if(response != null){
                                ToastUtils.showToastWithAppContext(response.getMsg());
                            }
                            if(callback != null){
                                callback.onStatus(-200);
                            }
                            return;
                        }

                        // Stored before the poller is posted, because every poller reads taskId[0]
                        // each time it runs.
                        taskId[0] = response.getResult().taskId;
                        // The first poll waits 2 s; later polls are rescheduled by the poller
                        // itself at 1 s intervals.
                        handler.postDelayed(new ChatResultPoller(AiWritingManager.this, taskId, callback, handler, counter, maxAttempts), 2 * 1000);
                    }

                    // Only delegates to the base subscriber; all results are handled in onResponse
                    // and onError.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }
                });
            }

            // Only delegates to the base subscriber.
            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
        // Means the request chain was started, not that generation succeeded.
        return true;
    }

    /**
     * With a null callback the method does nothing, since no one could receive the result.
     */
    public void loadRecords(long userId, ResultCallback<List<AIWritingRecord>> callback){
        if(callback == null){
            return;
        }
        // The query and the deletions run on the IO scheduler, and observeOn moves delivery back
        // to the main thread.
        Observable.just(userId).subscribeOn(Schedulers.io()).map(new Func1<Long, List<AIWritingRecord>>() {
            @Override
            public List<AIWritingRecord> call(Long userId) {
                // Newest records first by the time column, filtered to one user; the boolean
                // argument asks LitePal for eager loading of associated models.
                List<AIWritingRecord> allRecords = LitePal.order("time desc").where("userId=?", String.valueOf(userId)).find(AIWritingRecord.class, true);
                if(allRecords != null && !allRecords.isEmpty()){
                    // Deletes empty-result records from the database as a side effect, so they
                    // never reach the caller.
                    removeEmptyRecords(allRecords);
                }
                return allRecords;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<AIWritingRecord>>() {
            @Override
            public void call(List<AIWritingRecord> records) {
                // Runs on the main thread and may receive an empty list when the user has no
                // records left.
                callback.onComplete(records);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any failure in the query or deletions is reported as null rather than an empty
                // list, so callers must handle null.
                callback.onComplete(null);
            }
        });


    }

    /**
     * Maps type 0 through 16 to a configuration built from string and drawable resources; any
     * other value returns null. Each call decodes a new bitmap from the drawable. The last
     * constructor argument is either a fixed-size list of option strings or null.
     */
    public AIWritingConfig getWritingConfig(Activity activity, int type){
        AIWritingConfig config = null;
        if(0 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.photocopy),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_heart),
                    activity.getString(R.string.photocopy_keyword_hint),
                    activity.getString(R.string.photocopy_prompt_format),
                    Arrays.asList(activity.getString(R.string.daily),
                            activity.getString(R.string.emoticon),
                            activity.getString(R.string.metaphor),
                            activity.getString(R.string.nagging)));
        } else if(1 == type){
            // Types 1, 7 and 8 pass null instead of an option list.
            config = new AIWritingConfig(type, activity.getString(R.string.literary_poetry),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_pen),
                    activity.getString(R.string.literary_poetry_keyword_hint),
                    activity.getString(R.string.literary_poetry_prompt_format),
                    null);
        } else if(2 == type){
            // Two options, the shortest non-null list among these types.
            config = new AIWritingConfig(type, activity.getString(R.string.popular_title),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_fire),
                    activity.getString(R.string.popular_title_keyword_hint),
                    activity.getString(R.string.popular_title_prompt_format),
                    Arrays.asList(activity.getString(R.string.hot_item),
                            activity.getString(R.string.generic)));
        } else if(3 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.official_account_article),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_articles),
                    activity.getString(R.string.official_article_keyword_hint),
                    activity.getString(R.string.official_article_prompt_format),
                    Arrays.asList(activity.getString(R.string.generic),
                            activity.getString(R.string.story_style),
                            activity.getString(R.string.warmth),
                            activity.getString(R.string.troubleshooting),
                            activity.getString(R.string.panic_style)));
        } else if(4 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.good_product_recommendation),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_recommend),
                    activity.getString(R.string.good_recommend_keyword_hint),
                    activity.getString(R.string.good_recommend_prompt_format),
                    Arrays.asList(activity.getString(R.string.generic),
                            activity.getString(R.string.evaluation),
                            activity.getString(R.string.warmth)));
        } else if(5 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.advertising_copy),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_ad),
                    activity.getString(R.string.ad_keyword_hint),
                    activity.getString(R.string.ad_prompt_format),
                    Arrays.asList(activity.getString(R.string.generic),
                            activity.getString(R.string.humor),
                            activity.getString(R.string.rhyme),
                            activity.getString(R.string.metaphor),
                            activity.getString(R.string.warmth)));
        } else if(6 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.store_promotion),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_store2),
                    activity.getString(R.string.store_promotion_keyword_hint),
                    activity.getString(R.string.store_promotion_prompt_format),
                    Arrays.asList(activity.getString(R.string.generic),
                            activity.getString(R.string.humor),
                            activity.getString(R.string.rhyme),
                            activity.getString(R.string.metaphor),
                            activity.getString(R.string.warmth)));
        } else if(7 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.taobao_product_title),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_product),
                    activity.getString(R.string.product_keyword_hint),
                    activity.getString(R.string.taobao_product_prompt_format),
                    null);
        } else if(8 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.free_writing),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_bulb),
                    activity.getString(R.string.free_writing_keyword_hint),
                    activity.getString(R.string.free_writing_prompt_format),
                    null);
        } else if(9 == type){
            // Types 9 through 16 all use the same nine option strings in the same order; only the
            // title, icon, hint and format strings differ.
            config = new AIWritingConfig(type, activity.getString(R.string.rewrite_it),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_rewrite),
                    activity.getString(R.string.enter_what_you_want_to_rewrite),
                    activity.getString(R.string.rewrite_in_a_tone_words),
                    Arrays.asList(activity.getString(R.string.normal),
                            activity.getString(R.string.creative),
                            activity.getString(R.string.imaginative),
                            activity.getString(R.string.professional),
                            activity.getString(R.string.informal),
                            activity.getString(R.string.persuasive),
                            activity.getString(R.string.empathetic),
                            activity.getString(R.string.optimistic),
                            activity.getString(R.string.pessimistic)));
        } else if(10 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.shorten_it),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_shorten),
                    activity.getString(R.string.enter_what_you_want_to_shorten),
                    activity.getString(R.string.shorten_in_a_tone_words),
                    Arrays.asList(activity.getString(R.string.normal),
                            activity.getString(R.string.creative),
                            activity.getString(R.string.imaginative),
                            activity.getString(R.string.professional),
                            activity.getString(R.string.informal),
                            activity.getString(R.string.persuasive),
                            activity.getString(R.string.empathetic),
                            activity.getString(R.string.optimistic),
                            activity.getString(R.string.pessimistic)));
        } else if(11 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.expand_it),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_expand5),
                    activity.getString(R.string.enter_what_you_want_to_expand),
                    activity.getString(R.string.expand_in_a_tone_words),
                    Arrays.asList(activity.getString(R.string.normal),
                            activity.getString(R.string.creative),
                            activity.getString(R.string.imaginative),
                            activity.getString(R.string.professional),
                            activity.getString(R.string.informal),
                            activity.getString(R.string.persuasive),
                            activity.getString(R.string.empathetic),
                            activity.getString(R.string.optimistic),
                            activity.getString(R.string.pessimistic)));
        } else if(12 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.instagram_caption),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_instagram3),
                    activity.getString(R.string.enter_what_you_want_to_post_about),
                    activity.getString(R.string.write_an_instagram_post_about_in_a_tone),
                    Arrays.asList(activity.getString(R.string.normal),
                            activity.getString(R.string.creative),
                            activity.getString(R.string.imaginative),
                            activity.getString(R.string.professional),
                            activity.getString(R.string.informal),
                            activity.getString(R.string.persuasive),
                            activity.getString(R.string.empathetic),
                            activity.getString(R.string.optimistic),
                            activity.getString(R.string.pessimistic)));
        } else if(13 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.discount_post),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_discount),
                    activity.getString(R.string.enter_your_product_name_description_and_discount),
                    activity.getString(R.string.write_an_discount_post_about_in_a_tone),
                    Arrays.asList(activity.getString(R.string.normal),
                            activity.getString(R.string.creative),
                            activity.getString(R.string.imaginative),
                            activity.getString(R.string.professional),
                            activity.getString(R.string.informal),
                            activity.getString(R.string.persuasive),
                            activity.getString(R.string.empathetic),
                            activity.getString(R.string.optimistic),
                            activity.getString(R.string.pessimistic)));
        } else if(14 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.product_promotion_Hheadline),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_product),
                    activity.getString(R.string.enter_your_product_name_and_description),
                    activity.getString(R.string.write_a_product_promotion_headline_about_in_a_tone),
                    Arrays.asList(activity.getString(R.string.normal),
                            activity.getString(R.string.creative),
                            activity.getString(R.string.imaginative),
                            activity.getString(R.string.professional),
                            activity.getString(R.string.informal),
                            activity.getString(R.string.persuasive),
                            activity.getString(R.string.empathetic),
                            activity.getString(R.string.optimistic),
                            activity.getString(R.string.pessimistic)));
        } else if(15 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.customer_testimonial),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_customer),
                    activity.getString(R.string.enter_your_product_name_and_description),
                    activity.getString(R.string.write_a_customer_testimonial_about_in_a_tone),
                    Arrays.asList(activity.getString(R.string.normal),
                            activity.getString(R.string.creative),
                            activity.getString(R.string.imaginative),
                            activity.getString(R.string.professional),
                            activity.getString(R.string.informal),
                            activity.getString(R.string.persuasive),
                            activity.getString(R.string.empathetic),
                            activity.getString(R.string.optimistic),
                            activity.getString(R.string.pessimistic)));
        } else if(16 == type){
            config = new AIWritingConfig(type, activity.getString(R.string.paragraph_writer),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_paragraph),
                    activity.getString(R.string.enter_the_content_and_type_you_want_to_write),
                    activity.getString(R.string.write_in_a_tone),
                    Arrays.asList(activity.getString(R.string.normal),
                            activity.getString(R.string.creative),
                            activity.getString(R.string.imaginative),
                            activity.getString(R.string.professional),
                            activity.getString(R.string.informal),
                            activity.getString(R.string.persuasive),
                            activity.getString(R.string.empathetic),
                            activity.getString(R.string.optimistic),
                            activity.getString(R.string.pessimistic)));
        }
        // Null for any type outside 0–16, so callers must check before use.
        return config;
    }

    /**
     * Picks one of five fixed prompt strings with equal chance.
     */
    public String getRandomPrompt(Activity activity){
        List<String> prompts = new ArrayList<>();
        prompts.add(activity.getString(R.string.ai_writing_random_prompt1));
        prompts.add(activity.getString(R.string.ai_writing_random_prompt2));
        prompts.add(activity.getString(R.string.ai_writing_random_prompt3));
        prompts.add(activity.getString(R.string.ai_writing_random_prompt4));
        prompts.add(activity.getString(R.string.ai_writing_random_prompt5));
        // Math.random() is in [0, 1), so multiplying by 5 and truncating gives 0–4. For example,
        // 0.97 × 5 = 4.85 truncates to index 4.
        int index = (int)(Math.random() * prompts.size());
        // Clamps the index to the last element so prompts.get stays in range.
        if(index >= prompts.size()){
            index = prompts.size()-1;
        }
        return prompts.get(index);
    }



}
