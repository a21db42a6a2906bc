/*
 * Shows a screen of four link entries under a reduced top bar. Each tap reads a URL from string
 * resources and hands it to the inherited showLink, and the back button returns to the previous
 * screen.
 */
package com.talmelin.pixelart.lib.ux_moreapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.ux.BaseActivity;

public class MoreAppActivity extends BaseActivity implements View.OnClickListener
{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreapp);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        findViewById(R.id.ma_link_a).setOnClickListener(this);
        findViewById(R.id.ma_link_b).setOnClickListener(this);
        findViewById(R.id.ma_link_c).setOnClickListener(this);
        findViewById(R.id.ma_link_d).setOnClickListener(this);
        // Check and scale are removed from the bar, and the menu is hidden but keeps its space,
        // which leaves only back and the title visible.
        findViewById(R.id.top_bar_check).setVisibility(View.GONE);
        findViewById(R.id.top_bar_menu).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_bar_scale).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.top_bar_title)).setText("More APP");

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.top_bar_back) {
            onBackPressed();
        } else if (id == R.id.ma_link_a) {
            // Each entry maps to its own string resource, so the link targets can change without
            // touching this code.
            showLink(getResources().getString(R.string.link_url_a));
        } else if (id == R.id.ma_link_b) {
            showLink(getResources().getString(R.string.link_url_b));
        } else if (id == R.id.ma_link_c) {
            showLink(getResources().getString(R.string.link_url_c));
        } else if (id == R.id.ma_link_d) {
            showLink(getResources().getString(R.string.link_url_d));
        }
    }
}
