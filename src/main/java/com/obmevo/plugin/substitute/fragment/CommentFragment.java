/*
 * Feedback screen where the user types up to 100 characters, a counter shows the length, and the
 * send button posts the text with the user's phone number to the host's "/app/user/comment"
 * command. A progress indicator from ChatFragmentNavigator is shown before the request and hidden
 * in both outcomes of sendCallback. On success that callback toasts and navigates back.
 */
package com.obmevo.plugin.substitute.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.c2s.UserComment;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class CommentFragment extends BaseFragment implements View.OnClickListener{

	EditText commentInput;
	TextView sendButton;
	private TextView numberText;
	/**
	 * Limit enforced by textWatcher and shown in numberText as "length/100".
	 */
	private int maxLength = 100;

	ResultCallback sendCallback = new ResultCallback() {
		@Override
		public void processMessage(String json) {
			// A reply that arrives after the fragment has finished is ignored, so no toast or
			// navigation acts on a closed screen.
			if (isFinished()) {
				return;
			}
			SdkInterfaceManager.getHostApplicationItf()
					.toast(StringResolver.getString(R.string.commit_success));
			ChatFragmentNavigator.hideChat();
			MainFragmentController.getInstance().chgFragment("back");
		}
		@Override
		public void onError(int errorCode) {
			// An error leaves the user on this screen with the text kept, so they can send again.
			ChatFragmentNavigator.hideChat();
			SdkInterfaceManager.getHostApplicationItf()
					.toast(StringResolver.getString(R.string.commit_fail));
		}
	};
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_comment, container, false);

		((ImageView)v.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		TextView tvBack = V.f(v,R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});

		commentInput = V.f(v,R.id.et_comment_text);
		numberText = v.findViewById(R.id.tv_number);
		numberText.setText(0 + "/" + maxLength);

		commentInput.addTextChangedListener(textWatcher);
		sendButton = v.findViewById(R.id.tv_comment_send);
		sendButton.setOnClickListener(this);

		return v;
	}

	TextWatcher textWatcher = new TextWatcher() {
		private CharSequence lastText;
		private int selectionStart;
		private int selectionEnd;
		private long lastToastTime = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			lastText = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = commentInput.getSelectionStart();
			selectionEnd = commentInput.getSelectionEnd();
			if(lastText.length()>maxLength){
				// canToast throttles the warning so fast typing past the limit shows it at most
				// once per second.
				if(canToast()){
					SdkInterfaceManager.getHostApplicationItf()
							.toast(StringResolver.getString(R.string.input_word_max));
				}
			}
			if (lastText.length() >maxLength) {
				//超出字数上限时删除光标前新输入的字符
				StringBuilder mText = new StringBuilder(s.toString());
				// Trace with the limit of 100: typing a 101st character at the end leaves the
				// cursor at 101, so delete(100, 101) removes it and the cursor returns to 100.
				// setText re-enters this watcher at once; with 100 characters that pass takes the
				// else branch and shows "100/100".
				mText.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart - 1;
				commentInput.setText(mText);
				commentInput.setSelection(tempSelection);
			}else {
				numberText.setText(lastText.length() + "/" + maxLength);
			}
		}

		private boolean canToast(){
			// Strictly more than 1000 ms must have passed since the last shown toast; a refused
			// call does not move the window.
			if(System.currentTimeMillis() - lastToastTime>1000){
				lastToastTime = System.currentTimeMillis();
				return true;
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		sendComment();
	}

	private void sendComment() {
		// Empty input only prompts the user; nothing is sent.
		if(commentInput.getText().toString().isEmpty()){
			SdkInterfaceManager.getHostApplicationItf()
					.toast(StringResolver.getString(R.string.input_idea));
			return;
		}
		// The indicator shown here is hidden again by sendCallback on success or error.
		ChatFragmentNavigator.showChatAndToast("");
		UserComment comment = new UserComment();
		comment.setUser_comment(commentInput.getText().toString());
		comment.setUser_contact(SdkInterfaceManager.getHostApplicationItf()
				.get_me().getUser_tel());
		SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/comment",
				"comment", comment, sendCallback);
	}

	@Override
	public String getRealName() {
		return "Comment";
	}
}
