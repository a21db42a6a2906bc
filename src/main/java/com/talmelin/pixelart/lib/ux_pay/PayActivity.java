/*
 * A subscription screen that offers weekly, monthly and yearly plans plus a restore option for
 * existing members. Each purchase or restore button first checks connectivity and shows a toast
 * when offline. Otherwise it delegates to a SubscriptionManagerImpl created in onCreate with this
 * activity as context. The manager reports completion through onBillingOver, which moves on to the
 * category screen, and it is told to shut down in onDestroy.
 */
package com.talmelin.pixelart.lib.ux_pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.subscription.NetworkChecker;
import com.talmelin.pixelart.lib.subscription.SubscriptionManager;
import com.talmelin.pixelart.lib.subscription.SubscriptionManagerImpl;
import com.talmelin.pixelart.lib.ux_category.CategoryActivity;

public class PayActivity extends AppCompatActivity implements View.OnClickListener, SubscriptionManager.BillingOverListener {

    private SubscriptionManager mSubsManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.subs);
        // Built before any click listener is attached, so onClick never sees a null manager.
        mSubsManager = new SubscriptionManagerImpl(this);
        findViewById(R.id.top_bar_menu).setVisibility(View.GONE);
        findViewById(R.id.top_bar_check).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        findViewById(R.id.week_btn).setOnClickListener(this);
        findViewById(R.id.month_btn).setOnClickListener(this);
        findViewById(R.id.year_btn).setOnClickListener(this);
        findViewById(R.id.member_btn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ties the manager's lifetime to this activity's lifetime.
        mSubsManager.onDestroy();
    }

    @Override
    public void onBillingOver() {
        // Replaces this screen with the category screen, so pressing back does not return to the
        // payment page.
        Intent i=new Intent(this,CategoryActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_back) {
            onBackPressed();
        } else if (id == R.id.week_btn) {
            // Each plan button maps to one literal product id passed to the purchase flow, with
            // this activity as the listener.
            if (checkNetwork())
                mSubsManager.startPurchaseFlow("one_week_subs",this);
        } else if (id == R.id.month_btn) {
            if (checkNetwork())
                mSubsManager.startPurchaseFlow("one_month_subs",this);
        } else if (id == R.id.year_btn) {
            if (checkNetwork())
                mSubsManager.startPurchaseFlow("one_year_subs",this);
        } else if (id == R.id.member_btn) {
            // Restoring goes through the same network check as buying.
            if (checkNetwork())
                mSubsManager.restorePurchases(false);
        }
    }

    /**
     * Returns true when a network is available. Otherwise it shows the no-network toast and
     * returns false, so the caller skips billing.
     */
    private boolean checkNetwork() {
        if (!NetworkChecker.isNetworkAvailable(this)){
            Toast.makeText(this,R.string.no_network,Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
