/*
 * Lets the user type a text message and send it to the contact whose id is stored under
 * "curfriend" in the host's global map. initView builds the screen, takes a one-shot token out of
 * the "curToken" map entry, publishes the input field under "EditText" and wires the send button.
 * The send callbacks show and hide the chat overlay, toast the result, go back and record the sent
 * text in the history database named after the SDK identity. The TextWatcher keeps the character
 * counter current and trims over-long input. It relies on onTextChanged running before
 * afterTextChanged, so that its text field already holds the new content.
 */
package com.obmevo.plugin.substitute.fragment2;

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
import com.obmevo.common.bean.MsgInfo;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.common.OnlyClickListener;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.VideoHistory;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.entity.MessageBean;
import com.jalnevo.qmsdk.listener.Conversation;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class SendTextFragment extends BaseFragment{
	private TextView countView;
	private EditText inputText;
	/**
	 * Limit used by the counter and the trimming watcher; the send handler checks a literal 100 of
	 * its own, so changing this value alone does not change what send accepts.
	 */
	private int maxLength = 100;
	/**
	 * Stays null unless a non-empty "curToken" entry existed when the view was built; it is passed
	 * unchanged with every message sent from this screen.
	 */
	private String token;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_send_text,container,
				false);
		ImageView button = (ImageView) view.findViewById(R.id.iv_master_sendtext_close);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		// The token is read and then removed, so the next screen that looks for "curToken" does
		// not pick up the same one; an empty string is left in the map untouched.
		Object obj_token = SdkInterfaceManager
				.getHostApplicationItf().getGlobalMap().get("curToken");
		if(obj_token!=null) {
			String current_token = (String)obj_token;
			if(!current_token.equals("")) {
				token = current_token;
				SdkInterfaceManager
				.getHostApplicationItf().getGlobalMap().remove("curToken");
			}
		}
		inputText = V.f(view, R.id.et_sendtext_text);
		TextView sendTextView = (TextView) view.findViewById(R.id.tv_master_sendtext_go);
		countView = (TextView) view.findViewById(R.id.tv_number);
		countView.setText("0/"+maxLength);
		inputText.addTextChangedListener(textWatcher);
		// Publishes this screen's input field through the shared map; onDestroyView takes it out
		// again.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("EditText", inputText);
		sendTextView.setOnClickListener(new OnlyClickListener() {

			@Override
			public void onlyClick(View v) {
				// Guards run before any map lookup or message building, so an empty or too-long
				// entry only toasts and returns.
				if(inputText.getText().toString().length()<=0) {
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.cannot_send_empty_msg));
					return;
				}
				if(inputText.getText().toString().length()>100) {
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.msg_length_more_than_100));
					return;
				}
				// The cast unboxes a Long, so "curfriend" must hold a Long here; a missing entry
				// throws a NullPointerException before anything is sent.
				long friend = (Long) SdkInterfaceManager
						.getHostApplicationItf().getGlobalMap().get("curfriend");
				MessageBean message = new MessageBean();
				message.setUid(friend);
				message.setMsg_type(1);
				message.setToken(token);
				message.setMsg_content(inputText.getText().toString());
				QMCoreApi.sendMessage(message, new Conversation.sendMsgListener() {

					@Override
					public void uploadStart() {
						// Upload start only opens the chat overlay, with no toast text.
						ChatFragmentNavigator.showChatAndToast("");
					}

					@Override
					public void uploadComplete(MsgInfo msgInfo) {
						ChatFragmentNavigator.hideChat();
						// The overlay is hidden first, so it closes even when the fragment has
						// already finished; after that the toast, navigation and history write are
						// skipped.
						if(SendTextFragment.this.isFinished())
							return;
						SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.send_success));
						MainFragmentController.getInstance().chgFragment("back");
						// The history entry is built from the MsgInfo that the SDK returns, not
						// from the input field; the receiver uid becomes a string by
						// concatenation.
						VideoHistory vh = new VideoHistory();
						vh.setContactid(""+msgInfo.getReceiver_uid());
						vh.setTime(msgInfo.getTime());
						vh.setDuration(0);
						vh.setVideomessagefile("");
						vh.setMsg_content(msgInfo.getMsg_content());
						vh.setMsg_type(5);
						vh.setIsvideomessage(0);
						vh.setReadflag(0);
						// The database file name is the SDK identity plus ".db", so identity "abc"
						// writes to "abc.db".
						SdkInterfaceManager.getHostApplicationItf().addHistory(MainFragmentController.getInstance().getOwner(), SdkPreferenceUtil.getInstance().getIdentity()+".db", vh);
					}

					@Override
					public void uploadFailure(int reason) {
						ChatFragmentNavigator.hideChat();
						SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.network_exception_send_fail));
					}
				});
			}
		});
		return view;
	}

	@Override
	public void onShow() {
		super.onShow();
		// Runs each time the screen is shown, so the value 5 is written again after other screens
		// have changed it.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 5);
	}

	@Override
	public void onDestroyView() {
		// This is a reference comparison: the entry is removed only if it still holds this
		// fragment's field, leaving alone any field another screen has published since.
		if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("EditText") == inputText) {
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("EditText");
		}
		super.onDestroyView();
	}

	@Override
	public String getRealName()
	{
		return "Sendtext";
	}
	
	TextWatcher textWatcher = new TextWatcher()
	{
		// Set by onTextChanged and read by afterTextChanged in the same edit.
		private CharSequence text;
		private int selectionStart;
		private int selectionEnd;
		private long lastToastTime = 0;

		@Override
        public void afterTextChanged(Editable arg0)
        {
			// Worked trim with maxLength 100: pasting 5 characters into 98 gives length 103, with
			// the cursor at 60 after the paste. The delete runs from 60 - 103 + 100 = 57 to 60,
			// removing the last 3 pasted characters, and the cursor moves to 57.
			selectionStart = inputText.getSelectionStart();
            selectionEnd = inputText.getSelectionEnd();
            if (text.length() > maxLength){
            	if(canToast())
            	{
            		SdkInterfaceManager.getHostApplicationItf().toast(
            				StringResolver.resolve(R.string.input_word_max));
            	}
            }
            if (text.length() > maxLength)
            {
                StringBuilder builder = new StringBuilder(arg0.toString());
                builder.delete(selectionStart - text.length() + maxLength, selectionEnd);
                int tempSelection = selectionStart - text.length() + maxLength;
                // setText fires this watcher again; on that pass the length is 100, so the else
                // branch sets the counter to "100/100".
                inputText.setText(builder);
                inputText.setSelection(tempSelection);
            }
            else
            {
            	countView.setText(text.length() + "/" + maxLength);
            }
        }

        // Allows at most one toast per second
        private boolean canToast()
        {
        	// lastToastTime starts at 0, so the first over-limit edit always toasts.
        	if(System.currentTimeMillis()-lastToastTime > 1000)
        	{
        		lastToastTime = System.currentTimeMillis();
        		return true;
        	}
        	return false;
        }
        
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3)
        {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3)
        {
            // Keeps the full new content, so afterTextChanged can measure it.
            text = arg0;
        }

    };
}
