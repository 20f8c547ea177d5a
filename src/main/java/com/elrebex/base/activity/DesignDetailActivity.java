/*
 * Shows read-only details of a saved design: its name, a title that depends on whether it is a
 * template or a work, the creation time and file size for works, and its dimensions. The design is
 * handed over through the DesignExporter singleton: start stores it and onCreate reads it back, so
 * the screen shows whichever design was stored there last.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.FormatUtils;

import app.editor.DesignExporter;

public class DesignDetailActivity extends BaseFragmentActivity {
    private TextView titleView;
    private TextView nameView;
    private TextView createTimeView;
    private TextView fileSizeView;
    private TextView dimensionView;
    private DesignContent content;

    /**
     * A null context or content is ignored; nothing is stored and nothing is launched.
     */
    public static void start(Context context, DesignContent content) {
        if (null == context || null == content) {
            return;
        }
        DesignExporter.getInstance().setSavedDesign(content);
        context.startActivity(new Intent(context, DesignDetailActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_detail);

        titleView = findViewById(R.id.txt_title);
        nameView = findViewById(R.id.txt_name);
        createTimeView = findViewById(R.id.txt_create_time);
        fileSizeView = findViewById(R.id.txt_file_size);
        dimensionView = findViewById(R.id.txt_dimension);
        findViewById(R.id.imgv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        content = DesignExporter.getInstance().getSavedDesign();
        // With no stored design the back button still works, but no detail text is filled in.
        if (null == content) {
            return;
        }
        if (content instanceof DesignTemplateContent) {
            titleView.setText(R.string.template_detail);
            nameView.setText(String.format(getString(R.string.template_name_format), content.getName()));
        } else {
            titleView.setText(R.string.works_detail);
            nameView.setText(String.format(getString(R.string.works_name_format), content.getName()));
            // The creation time and file size views are made visible only for DesignWorksContent;
            // other non-template content shows just the title and name.
            if (content instanceof DesignWorksContent) {
                createTimeView.setVisibility(View.VISIBLE);
                createTimeView.setText(String.format(getString(R.string.create_time_format),
                        FormatUtils.formatDate(((DesignWorksContent) content).createdTimeMillis)));

                fileSizeView.setVisibility(View.VISIBLE);
                fileSizeView.setText(String.format(getString(R.string.file_size_format),
                        FileUtils.formatFileSize(((DesignWorksContent) content).size)));
            }
        }

        String dimensionText = null;
        // Size type 1 shows pixels as width x height; size type 2 shows millimetres plus a dpi
        // derived from the width. Example: 1181 px over 100 mm gives round(1181 * 25.4 / 100) =
        // round(299.97) = 300dpi. Any other type leaves the dimension view unset.
        if (1 == content.getSizeType()) {
            dimensionText = content.getWidth() + "x" + content.getHeight() + getString(R.string.pixel);
        } else if (2 == content.getSizeType()) {
            int dpi = Math.round(content.getWidth() * 25.4f / content.getWidthMM());
            dimensionText = content.getWidthMM() + "x" + content.getHeightMM() + getString(R.string.millimetre) + " " + dpi + "dpi";
        }
        if (!TextUtils.isEmpty(dimensionText)) {
            dimensionView.setText(String.format(getString(R.string.dimension_size_format), dimensionText));
        }
    }

    @Override
    protected int getStatusBarColor() {
        return FormatUtils.parseColor("#ffffff");
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }
}
