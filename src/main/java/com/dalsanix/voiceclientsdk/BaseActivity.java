/*
 * Base activity that creates a CommonHelper, a ViewHelper and a "Please Wait" dialog in onCreate,
 * then implements BaseView by delegating to them. Subclasses get progress, toast and connectivity
 * calls this way.
 */
package com.dalsanix.voiceclientsdk;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalsanix.voiceclientsdk.helpers.CommonHelper;
import com.dalsanix.voiceclientsdk.helpers.ViewHelper;

public class BaseActivity extends AppCompatActivity implements BaseView {
    ViewHelper mViewHelper;

    CommonHelper mCommonHelper;

    Dialog mProgressDialog;

    @Override
    public void hideProgressDialog() {
        // mProgressDialog is only created in onCreate, so these BaseView methods must not be
        // called before onCreate has run.
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    public boolean isInternetAvailable() {
        return mCommonHelper.isNetworkAvailable(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommonHelper = new CommonHelper();
        mViewHelper = new ViewHelper(this);
        // A single dialog instance is reused for every show and hide call during this activity's
        // lifetime.
        mProgressDialog = mViewHelper.createDialog("Please Wait");
    }

    @Override
    public void showProgressDialog() {
        mProgressDialog.show();
    }

    @Override
    public void showToast(String msg) {
        mViewHelper.displayToast(msg);
    }
}
