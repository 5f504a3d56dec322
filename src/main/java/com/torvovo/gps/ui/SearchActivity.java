/*
 * Search input screen opened for a result. search validates the trimmed text, returns it with a
 * fuzzy flag through setResult, and then finishes.
 */
package com.torvovo.gps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;

/**
 * 搜索页：返回 searchStr 和 fuzzySearch（0 精确，1 模糊）；返回键不带结果（RESULT_CANCELED）。
 */
public class SearchActivity extends BaseActivity {
    public EditText searchEdit;
    public CheckBox fuzzyCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Navigation finishes without calling setResult, so the caller gets RESULT_CANCELED and no
        // data, the same as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit = findViewById(R.id.et_search);
        fuzzyCheck = findViewById(R.id.cb_fuzzy);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    public final void search() {
        String searchStr = searchEdit.getText().toString().trim();
        // Empty or whitespace-only input keeps the screen open with a toast and returns nothing.
        if (TextUtils.isEmpty(searchStr)) {
            Toast.makeText(this, R.string.search_empty_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("searchStr", searchStr);
        // The checkbox state becomes an int extra, 1 when checked and 0 otherwise, so the caller
        // must read it with getIntExtra.
        intent.putExtra("fuzzySearch", fuzzyCheck.isChecked() ? 1 : 0);
        // setResult must come before finish for the caller to receive this intent.
        setResult(RESULT_OK, intent);
        finish();
    }
}
