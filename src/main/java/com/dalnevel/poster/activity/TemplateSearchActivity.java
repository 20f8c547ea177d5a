/*
 * Hosts a single TemplateSearchFragment and copies the keyword, search mode and display mode from
 * its start intent into that fragment's arguments.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.dalnevel.poster.R;
import com.dalnevel.poster.fragment.TemplateSearchFragment;
import com.dalnevel.poster.util.ColorUtils;

public class TemplateSearchActivity extends BaseFragmentActivity {


    /**
     * Convenience entry that searches the fixed default keyword with search mode 1 and display
     * mode 0, the same mode values onCreate falls back to.
     */
    public static void startDefault(Context context) {
        start(context, "推荐", 1, 0);
    }

    public static void start(Context context, String keyword, int searchMode, int displayMode) {
        Intent intent = new Intent(context, TemplateSearchActivity.class);
        intent.putExtra("EXTRA_SEARCH_KEYWORD", keyword);
        intent.putExtra("EXTRA_SEARCH_MODE", searchMode);
        intent.putExtra("EXTRA_DISPLAY_MODE", displayMode);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return ColorUtils.parseColor("#ffffff");
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_search);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // These defaults hold only when there is no intent. With an intent, a missing keyword
        // extra makes getStringExtra return null rather than this empty string.
        String searchKeyword = "";
        int searchMode = 1;
        int displayMode = 0;
        if (intent != null) {
            searchMode = intent.getIntExtra("EXTRA_SEARCH_MODE", 1);
            searchKeyword = intent.getStringExtra("EXTRA_SEARCH_KEYWORD");
            displayMode = intent.getIntExtra("EXTRA_DISPLAY_MODE", 0);
        }

        // The fragment receives the values under the same keys the intent used, plus
        // EXTRA_SHOW_VIEW, which this activity always sets to true.
        TemplateSearchFragment fragment = new TemplateSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SEARCH_MODE", searchMode);
        bundle.putString("EXTRA_SEARCH_KEYWORD", searchKeyword);
        bundle.putInt("EXTRA_DISPLAY_MODE", displayMode);
        bundle.putBoolean("EXTRA_SHOW_VIEW", true);
        fragment.setArguments(bundle);
        addFragment(R.id.templateFragmentContainer, fragment);
    }
}
