/*
 * Records a voice clip with RecordButton into a timestamped .aac file. Once recording ends, the
 * "replyId" and "newtimer" arguments decide the route: send the clip straight to the "curfriend"
 * contact, hand it to a timer screen, store its path for the order screen, or pass it to the reply
 * screen. A direct send uses the single message bean and sendListener. A failure with reason 33
 * opens a dialog whose retry resends the same file through that same listener. On success the
 * clip's path and length are written to the history database as JSON.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jh.R;
import com.obmevo.common.bean.MsgInfo;
import com.obmevo.common.bean.VoiceInfo;
import com.obmevo.common.c2c.RemoteTimer;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.RecordButton;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.VideoHistory;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.entity.MessageBean;
import com.jalnevo.qmsdk.listener.Conversation;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;

public class SendVoiceFragment extends BaseFragment implements RecordButton.OnRecordFinishedListener{

	RecordButton recordButton;
	private String audioPath;
	/**
	 * "-1" means send now, or hand off to TimerVoiceFragment when a timer was given; "-2" means
	 * store the path for ExecuteOrderFragment; any other value is forwarded as a reply id to
	 * NewTimerVoiceFragment.
	 */
	private String replyId = "-1";
	int voiceTime = 0;
	/**
	 * Set only when the arguments carry "newtimer"; with replyId "-1", a non-null timer sends the
	 * clip to TimerVoiceFragment instead of sending it.
	 */
	RemoteTimer remoteTimer;
	private String token;
	private ActionSheetDialog voiceDialog;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_send_voice,container,
				false);
		ImageView button = (ImageView) view.findViewById(R.id.iv_master_sendvoice_close);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		recordButton = (RecordButton) view.findViewById(R.id.iv_sendvoice_record_btn);
		// The file name is fixed when the view is built, from the time at that moment.
		recordButton.setSavePath(createSavePath());
		recordButton.setOnFinishedRecordListener(this);
		if (getArguments() != null) {
			if(getArguments().getSerializable("newtimer")!=null) {
				remoteTimer = (RemoteTimer)getArguments().getSerializable("newtimer");
			}
		}
		if(getArguments() != null) {
			if(getArguments().getSerializable("replyId")!=null) {
				replyId = (String)getArguments().getSerializable("replyId");
			}
		}
		// The token is taken out of the map once here and kept for the first send and any retry.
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
		return view;
	}
	
	/**
	 * Uses external storage when it is mounted and otherwise the app's files directory, then adds
	 * "/download_cache/<current millis>.aac". mkdir creates only the last directory level.
	 */
	public String createSavePath() {
		String path = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory()+"/download_cache";
					
		}else {
			path = getOwner().getFilesDir().getAbsolutePath()+"/download_cache";
		}
		File file = new File(path);
		if(!file.exists()){
			file.mkdir();
		}
		path = path+"/"+System.currentTimeMillis()+".aac";
		return path;
	}

	@Override
	public void onRecordFinished(String audioPath, int time) {
		// Both values are kept in fields because the retry dialog and uploadComplete read them
		// later, after this call has returned.
		this.audioPath = audioPath;
		this.voiceTime = time;
		if(replyId.equals("-1")) {
			if(remoteTimer==null) {
				// As on the text screen, "curfriend" must hold a Long or the unboxing throws.
				long friend = (Long) SdkInterfaceManager
						.getHostApplicationItf().getGlobalMap().get("curfriend");
				message.setUid(friend);
				message.setMsg_type(2);
				message.setToken(token);
				message.setVoice_file(new File(this.audioPath));
				message.setVoice_time(time);
				QMCoreApi.sendMessage(message,sendListener);
			}else {
				// Goes back first, then opens TimerVoiceFragment with the path, the length and the
				// same timer object.
				MainFragmentController.getInstance().chgFragment("back");
				Bundle bundle = new Bundle();
				bundle.putString("audiopath", audioPath);
				bundle.putInt("time", this.voiceTime);
				bundle.putSerializable("newtimer", remoteTimer);
				MainFragmentController.getInstance().chgFragment(TimerVoiceFragment.class.getName(), bundle);
			}
		}else if(replyId.equals("-2")){
			// The path reaches the order screen only through the shared map under "audioPath".
			SdkInterfaceManager
				.getHostApplicationItf().getGlobalMap().put("audioPath", this.audioPath);
			MainFragmentController.getInstance().chgFragment("back");
			// After going back, the order screen is refreshed only if it is now the controller's
			// current tag; otherwise the map entry simply waits.
			if(MainFragmentController.getInstance().currentTag!=null&&MainFragmentController.getInstance().currentTag.equals(ExecuteOrderFragment.class.getName())) {
				ExecuteOrderFragment executeOrderFragment = (ExecuteOrderFragment) MainFragmentController.getInstance().getFragmentByTag(ExecuteOrderFragment.class.getName());
				executeOrderFragment.refreshPlayButton();
			}
		}else {
			// Any other replyId goes to NewTimerVoiceFragment together with the clip's path and
			// length.
			MainFragmentController.getInstance().chgFragment("back");
			Bundle bundle = new Bundle();
			bundle.putString("audiopath", audioPath);
			bundle.putInt("time", this.voiceTime);
			bundle.putSerializable("replyId", replyId);
			MainFragmentController.getInstance().chgFragment(NewTimerVoiceFragment.class.getName(), bundle);
		}
	}
	
	@Override
	public String getRealName()
	{
		return "Sendvoice";
	}
	
	/**
	 * One bean serves the first send and every retry; each send overwrites the same fields on it.
	 */
	MessageBean message = new MessageBean();
	/**
	 * Shared by the first send and the retry, so a retry that fails again can open another dialog.
	 */
	Conversation.sendMsgListener sendListener = new Conversation.sendMsgListener() {
		
		@Override
		public void uploadStart() {
			ChatFragmentNavigator.showChatAndToast(StringResolver.resolve(R.string.send)+
				StringResolver.resolve(R.string.voice)+"...");
		}
		
		@Override
		public void uploadFailure(int reason) {
			ChatFragmentNavigator.hideChat();
			// Only reason 33 gets a retry dialog and a log entry; every other reason gets a plain
			// toast.
			if(reason==33) {
				SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.resolve(R.string.upload_fail));
				voiceDialog = new ActionSheetDialog(StringResolver.resolve(R.string.upload_fail), null, null,
	                new String[]{StringResolver.resolve(R.string.cancel_)},new String[]{StringResolver.resolve(R.string.try_again)},
					getOwner(), ActionSheetDialog.DialogType.Alert,new ItemClickListener() {

						@Override
						public void onItemClick(Object item, int position) {
							// Position 1 resends the clip; every click, including the retry, ends
							// by dismissing the dialog.
							if(position==1) {
								ChatFragmentNavigator.showChatAndToast("");
								long friend = (Long) SdkInterfaceManager
										.getHostApplicationItf().getGlobalMap().get("curfriend");
								message.setUid(friend);
								message.setMsg_type(2);
								message.setToken(token);
								// The resend reads the audioPath and voiceTime fields as they
								// stand when the button is pressed.
								message.setVoice_file(new File(SendVoiceFragment.this.audioPath));
								message.setVoice_time(voiceTime);
								QMCoreApi.sendMessage(message,sendListener);
								voiceDialog.dismiss();
							}
							voiceDialog.dismiss();
						}
	                }).setCancelable(true)
	                    .setOnDismissListener(null);
				voiceDialog.show();
			}else {
				SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.network_exception_send_fail));
			}
		}

		@Override
		public void uploadComplete(MsgInfo msgInfo) {
			ChatFragmentNavigator.hideChat();
			// The overlay is hidden before this check, so it closes even when the fragment has
			// finished; the toast, navigation and history write are skipped.
			if(isFinished())
				return;
			SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.send_success));
			MainFragmentController.getInstance().chgFragment("back");
			VideoHistory vh = new VideoHistory();
			vh.setContactid(msgInfo.getReceiver_uid()+"");
			vh.setTime(msgInfo.getTime());
			vh.setDuration(0);
			vh.setVideomessagefile("");
			VoiceInfo voice = new VoiceInfo();
			voice.setPath(audioPath);
			voice.setTime(voiceTime);
			// Voice entries store a JSON VoiceInfo holding the path and length as their content,
			// where text entries store the plain message.
			vh.setMsg_content(JsonUtils.objectToJson(voice));
			vh.setMsg_type(7);
			vh.setIsvideomessage(0);
			vh.setReadflag(0);
			SdkInterfaceManager.getHostApplicationItf().addHistory(MainFragmentController.getInstance().getOwner(), SdkPreferenceUtil.getInstance().getIdentity()+".db", vh);
		}
	};
}
