/*
 * Shows the protection policy text, read from the ProtectionPolicy.txt asset on an I/O thread and
 * bound into the layout on the main thread.
 */
package com.orange.maichong.pages.personinfoprotectpage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.orange.maichong.R;
import com.orange.maichong.base.StartActivity;
import com.orange.maichong.databinding.ActivityProtectBinding;
import com.orange.maichong.util.StringUtils;
import com.orange.maichong.util.ToolbarUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonInfoProtectActivity extends StartActivity {
	private ActivityProtectBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this,R.layout.activity_hide);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		ToolbarUtils.setup(binding.toolbar,this);
	}

	@Override
	public void initListener() {
		// read the policy text off the main thread, then show it
		Observable.defer(() -> Observable.just(StringUtils.readAsset(this, "ProtectionPolicy.txt")))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(policy -> showPolicy(policy));
	}

	/**
	 * Runs on the main thread because of observeOn, so it can touch the binding directly.
	 */
	private void showPolicy(String policy) {
		binding.setPolicy(policy);
	}
}
