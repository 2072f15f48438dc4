/*
 * Base fragment that inflates the layout from getLayout(), binds its views to the fragment and
 * then calls initEventAndData once the view exists. mContext is held only between onAttach and
 * onDetach. onDestroyView releases Rx subscriptions, view bindings and any EventBus registration.
 * Activity starts go through the host activity, and a single loading dialog is reused.
 */
package com.honeywell.hch.swdinstaller.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.honeywell.hch.swdinstaller.framework.view.DialogHelper;
import com.honeywell.hch.swdinstaller.framework.view.LoadingProgressDialog;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import org.greenrobot.eventbus.EventBus;

public abstract class SimpleFragment extends Fragment {
    /**
     * Uses the runtime class, so each subclass gets its own simple name.
     */
    protected String TAG = this.getClass().getSimpleName();
    protected Context mContext;
    protected Activity mParentActivity;
    CompositeSubscription mCompositeSubscription;//订阅事件集合
    protected LoadingProgressDialog mProgressDialog;
    protected Dialog mAlertDialog;

    protected void addSubscribe(Subscription mSubscribtion) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(mSubscribtion);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so calls that use mContext, such as showLoadingDialog, work only
        // while the fragment is attached.
        mContext = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(getLayout(), container, false);
        ButterKnife.bind(this, mView);
        return mView;
    }

    protected abstract int getLayout();

    protected abstract void initEventAndData();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the views, so subclasses can use bound fields here. It
        // runs again each time the view is recreated.
        initEventAndData();
    }

    @Override
    public void startActivity(Intent intent) {
        // Goes through the host activity, so that activity's startActivity override runs, such as
        // SimpleActivity's forward slide. The fragment must be attached for getActivity() to
        // return it.
        getActivity().startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * 取消订阅事件
     */
    protected void unSubsribe() {
        if (mCompositeSubscription != null) {
            // clear keeps the set usable for the subscriptions of a recreated view.
            mCompositeSubscription.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unSubsribe();
        ButterKnife.unbind(this);
        // Registration is left to subclasses; this only undoes it when the view goes away.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void showError(int id) {
    }

    protected void showError(String msg) {
    }

    protected void showSimpleDialog(String title, String message, DialogHelper.ViewClickListener clickListener) {
        DialogHelper.showOneButtonDialog(getActivity(), title, message, null, clickListener);
    }

    protected void showLoadingDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = LoadingProgressDialog.show(mContext);
        } else {
            // The dialog is shown again only when it is hidden, so show() is never called on a
            // dialog that is already on screen.
            if(!mProgressDialog.isShowing()){
                mProgressDialog.show();
            }
        }
    }

    protected void dismissLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
