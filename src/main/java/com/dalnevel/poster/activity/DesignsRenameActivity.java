/*
 * Lets the user edit a design's title and returns the new title as a result. Launcher.start opens
 * the screen for a result with the model as a Serializable extra. initViews copies the model's
 * title into the edit field and records whether the model is a DesignSaveFailedModel. Tapping the
 * title bar's right text renames at once for such a model. Otherwise it first sends renameDesign
 * to the server and renames only when onResponse matches the stored request.
 */
package com.dalnevel.poster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalnevel.poster.R;
import com.dalnevel.poster.c.ApiClient;
import com.dalnevel.poster.c.ApiRequest;
import com.dalnevel.poster.db.DesignSaveFailedModel;
import com.dalnevel.poster.g.EventManager;
import com.dalnevel.poster.h.ToastUtil;
import com.dalnevel.poster.h.ColorUtil;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.ICommon.ITemplateModel;
import com.dalnevel.poster.ui.TitleBar;

import h.d_2;
import h.t;

import java.util.HashMap;
import java.util.Objects;

public final class DesignsRenameActivity extends BaseFragmentActivity implements ApiRequest.RequestCallback {

	/**
	 * The single Launcher instance; its constructor is private, so this is the only way to reach
	 * start().
	 */
	public static final Launcher Companion = new Launcher();

	private long designId;
	private ITemplateModel model;
	/**
	 * Kept so the callbacks can tell this screen's rename call from any other call routed to them.
	 */
	private d_2<BaseResponse<Object>> request;
	/**
	 * True only when the model is a DesignSaveFailedModel, which skips the server call.
	 */
	private boolean saveFailed;

	private HashMap viewCache;

	private final void initViews() {
		Intent intent = getIntent();
		if (intent != null) {
			ITemplateModel template = (ITemplateModel) intent.getSerializableExtra("model");
			model = template;
			if (template == null) {
				ToastUtil.show("数据异常");
				finish();
				return;
			}

			String title = template.getTitle();
			ITemplateModel iTemplateModel = model;
			designId = iTemplateModel.getDesignId();
			saveFailed = model instanceof DesignSaveFailedModel;
			((EditText)findViewCached(R.id.etName)).setText(title);
		}

		TitleBar titleBar = (TitleBar) findViewCached(R.id.titleBar);
		titleBar.setOnRightTextViewOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(View it) {
						if (saveFailed) {
							applyRename();
						} else {
							requestRename();
						}
					}
				});
	}

	/**
	 * Both paths end here. finish() only schedules the close, so the lines after it still run. The
	 * result is the launching intent with "currentTitle" added, sent as RESULT_OK (-1).
	 */
	private final void applyRename() {
		Intent intent = getIntent();
		EditText editText = (EditText) findViewCached(R.id.etName);
		intent.putExtra("currentTitle", editText.getText().toString());
		setResult(-1, getIntent());
		finish();

		ITemplateModel iTemplateModel = model;
		EditText editText2 = (EditText) findViewCached(R.id.etName);
		String obj = editText2.getText().toString();
		// The title is set on the same model object that is then put into intent2, so the event
		// with code 9 carries the new title.
		iTemplateModel.setTitle(obj);
		Intent intent2 = new Intent();
		intent2.putExtra("model", model);
		EventManager eventManager = EventManager.getInstance();
		eventManager.post(intent2, 9);
	}

	private final void requestRename() {
		EditText editText = (EditText) findViewCached(R.id.etName);
		String s = editText.getText().toString();
		// An empty title is rejected only on this path; applyRename alone takes whatever text the
		// field holds, empty included.
		if (TextUtils.isEmpty(s)) {
			ToastUtil.show("标题不能为空");
			return;
		}
		ApiClient apiClient = ApiClient.getInstance();
		request = apiClient.getApiService().renameDesign(designId, s);

		ApiRequest.enqueue(request, this, true);
	}

	@Override
	protected boolean isTitleBarVisible() {
		return true;
	}

	@Override
	protected int getStatusBarColor() {
		return ColorUtil.parseColor("#ffffff");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_designs_rename);

		initViews();
	}

	@Override
	public void onFailure(d_2<?> call, Throwable throwable, Object obj) {
		if (Objects.equals(call, request)) {
			ToastUtil.show("修改标题失败");
		}
	}

	@Override
	public void onResponse(d_2<?> call, t<?> response, Object source, Object result) {
		// A failure only shows a toast and keeps the screen open, so the user can tap again.
		if (Objects.equals(call, request)) {
			applyRename();
		}
	}

	/**
	 * Lookups are stored by view id. A null result is stored too, but since get then returns null,
	 * that id is looked up again on the next call.
	 */
	public View findViewCached(int i) {
		if (viewCache == null) {
			viewCache = new HashMap();
		}
		View view = (View) viewCache.get(Integer.valueOf(i));
		if (view == null) {
			view = findViewById(i);
			viewCache.put(Integer.valueOf(i), view);
		}
		return view;
	}


	public static final class Launcher {
		private Launcher() {
		}

		/**
		 * requestCode comes back to this fragment's onActivityResult together with the intent set
		 * in applyRename.
		 */
		public final void start(Fragment fragment, int requestCode, ITemplateModel designModel) {
			Intent intent = new Intent(fragment.getContext(), DesignsRenameActivity.class);
			intent.putExtra("model", designModel);
			fragment.startActivityForResult(intent, requestCode);
		}
	}
}
