/*
 * Lets the user fit a photo into a frame with a chosen aspect ratio, then returns the resulting
 * placement to the caller. launch parks the bitmap in the AiPaintingManager singleton and passes
 * the frame ratio, translation, uniform scale, rotation and ratio id as Intent extras. onCreate
 * reads both back, rebuilds a Matrix for PhotoTransformView and fills a horizontal list of ratio
 * presets. Tapping a preset changes only the frame ratio. Confirm breaks the view's current matrix
 * into values returned with RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIPaintingRatioListAdapter;
import com.elrebex.base.model.AIPaintingRatioDetail;
import com.elrebex.base.ui.PhotoTransformView;
import com.elrebex.base.util.MatrixUtils;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import app.editor.AiPaintingManager;

public class AIPaintingPhotoTransformActivity extends BaseFragmentActivity implements View.OnClickListener, AIPaintingRatioListAdapter.OnAIPaintingRatioClickListener
{
    private PhotoTransformView transformView = null;
    private RecyclerView recyclerRatio;
    private AIPaintingRatioListAdapter ratioAdapter;
    /**
     * Read from AiPaintingManager in onCreate; it stays null when nothing was stored, and then
     * confirmTransform does nothing.
     */
    private Bitmap originBitmap = null;

    /**
     * These fields hold the starting frame and transform from onCreate; confirmTransform reads
     * fresh values into local variables of the same names instead.
     */
    private float areaRatio = 1.0f;
    private float transX = 0;
    private float transY = 0;
    private float scaleX = 1.0f;
    private float rotate = 0;
    /**
     * Id of the chosen preset; it is sent back as EXTRA_DATAS on confirm and matched against list
     * ids to highlight a row.
     */
    private int selectedRatioId;

    /**
     * A null bitmap launches nothing. The bitmap travels through AiPaintingManager rather than the
     * Intent, so it is stored before startActivityForResult. The extra keys must match those read
     * in onCreate.
     */
    public static void launch(Activity activity, int requestCode, Bitmap bitmap, int ratioId, float areaRatio, float transX, float transY, float scaleX, float rotate)
    {
        if (bitmap == null)
        {
            return;
        }

        // 将图片暂存到管理类中
        AiPaintingManager.getInstance().setTransformBitmap(bitmap);

        Intent intent = new Intent(activity, AIPaintingPhotoTransformActivity.class);
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
        intent.putExtra("EXTRA_DATAS", ratioId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRatioClick(AIPaintingRatioDetail ratio)
    {
        if (ratio == null)
        {
            return;
        }

        selectedRatioId = ratio.id;
        // Only the frame aspect changes; this code does not reset the image matrix already in the
        // view.
        transformView.setAreaRatio(ratio.aspect);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.imgv_back == id)
        {
            // 返回上一页<返回结果码RESULT_CANCELED>
            setResult(RESULT_CANCELED);
            finish();
        }
        else if (R.id.txt_confirm == id)
        {
            confirmTransform();
        }
    }

    @Override
    protected boolean useStatusBarColor()
    {
        return true;
    }

    @Override
    protected int getStatusBarColor()
    {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_painting_photo_transform);

        transformView = findViewById(R.id.customv_photo_transform);
        recyclerRatio = findViewById(R.id.recyv_painting_ratio);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_confirm).setOnClickListener(this);

        recyclerRatio.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ratioAdapter = new AIPaintingRatioListAdapter();
        ratioAdapter.setOnAIPaintingRatioClickListener(this);
        recyclerRatio.setAdapter(ratioAdapter);
        // Adds 7dp on the left and the right of each item, so adjacent presets sit 14dp apart.
        recyclerRatio.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(7.0f), 0, DisplayUtils.dpToPx(7.0f), 0);
            }
        });

        originBitmap = AiPaintingManager.getInstance().getTransformBitmap();
        // Without a stored bitmap, the view, the matrix and the ratio list are all left unset.
        if(originBitmap == null)
        {
            return;
        }

        // 设置图片
        transformView.setBitmap(originBitmap);
        // 需要图片矫正
        transformView.setNeedCorrect(true);
        // 初始矩阵信息
        selectedRatioId = AIPaintingRatioDetail.ORIGIN_RATIO_ID;
        // Defaults give a frame that matches the image's own shape, e.g. a 1200x800 bitmap gives
        // 1.5, with no translation, unit scale and no rotation.
        areaRatio = originBitmap.getWidth() * 1.0f / originBitmap.getHeight();
        transX = 0;
        transY = 0;
        scaleX = 1.0f;
        rotate = 0;
        if (getIntent() != null)
        {
            // Each extra falls back to the same default when it is absent, so a launch without
            // extras shows the image untransformed at its own ratio.
            areaRatio = getIntent().getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", originBitmap.getWidth() * 1.0f / originBitmap.getHeight());
            transX = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0);
            transY = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0);
            scaleX = getIntent().getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1.0f);
            rotate = getIntent().getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0);
            selectedRatioId = getIntent().getIntExtra("EXTRA_DATAS", AIPaintingRatioDetail.ORIGIN_RATIO_ID);
        }
        // 设置区域大小
        transformView.setAreaRatio(areaRatio);
        // 设置初始变换
        Matrix matrix = new Matrix();
        // With post-concatenation, points are scaled, then rotated about the origin, then moved.
        // With scale 2, rotate 90 and translate (10,0), the point (1,0) becomes (2,0), then (0,2),
        // then (10,2). The same factor scales both axes.
        matrix.postScale(scaleX, scaleX);
        matrix.postRotate(rotate);
        matrix.postTranslate(transX, transY);
        transformView.setMatrix(matrix);

        List<AIPaintingRatioDetail> datas = new ArrayList<>();
        // The origin preset's aspect is recomputed from the bitmap, so it matches the image shape
        // whatever ratio was passed in.
        datas.add(new AIPaintingRatioDetail(AIPaintingRatioDetail.ORIGIN_RATIO_ID, originBitmap.getWidth() * 1.0f / originBitmap.getHeight(), getString(R.string.origin_image), BitmapFactory.decodeResource(getResources(), R.drawable.ic_origin_image2)));
        datas.add(new AIPaintingRatioDetail(1, 1.0f, "1:1", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_1x1)));
        datas.add(new AIPaintingRatioDetail(2, 3 / 4.0f, "3:4", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_3x4)));
        datas.add(new AIPaintingRatioDetail(3, 4 / 3.0f, "4:3", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_4x3)));
        datas.add(new AIPaintingRatioDetail(4, 9 / 16.0f, "9:16", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_9x16)));
        datas.add(new AIPaintingRatioDetail(5, 16 / 9.0f, "16:9", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_16x9)));
        ratioAdapter.setRatios(datas);

        // 根据尺寸id找出位置
        for (int i = 0; i < datas.size(); i++)
        {
            if (selectedRatioId == datas.get(i).id)
            {
                ratioAdapter.setSelectedPosition(i);
                recyclerRatio.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * 确认图片变化
     */
    public void confirmTransform()
    {
        // Returns without calling setResult, so no RESULT_OK data is produced.
        if (originBitmap == null)
        {
            return;
        }

        if (transformView == null || transformView.getMatrix() == null)
        {
            return;
        }

        // 分解后的变换值：位移x、位移y、缩放x、缩放y、旋转角度
        float[] matris = MatrixUtils.getMatrixValues(transformView.getMatrix());
        // This local shadows the field and holds the ratio of the last preset clicked, or the
        // initial ratio if none was clicked.
        float areaRatio = transformView.getAreaRatio();
        // 相对位移（像素）
        float transX = matris[0];
        float transY = matris[1];
        // x轴缩放因子
        float scaleX = matris[2];
        // y轴缩放因子
        float scaleY = matris[3];
        // 旋转角度
        float rotateDegree = matris[4];
        Intent intent = new Intent();
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
        // Both axis scales are returned, so the caller receives SCALE_Y in addition to the keys
        // that launch sends.
        intent.putExtra("EXTRA_TRANSFORM_SCALE_Y", scaleY);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotateDegree);
        intent.putExtra("EXTRA_DATAS", selectedRatioId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
