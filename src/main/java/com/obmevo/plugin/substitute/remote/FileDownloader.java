package com.obmevo.plugin.substitute.remote;

import android.os.Handler;

import com.obmevo.plugin.substitute.image.AudioUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;

public class FileDownloader {
	Handler callback;
	int mode;

	public FileDownloader(Handler callback, int mode) {
		this.callback = callback;
		this.mode = mode;
	}

	public void download(final String imageUrl, final Handler callback) {
		String url = "http://"
				+ SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip()
				+ imageUrl;
		SdkInterfaceManager.getHostNetItf().downloadFile(url,
				"download_cache", callback);
	}

	public boolean isDownloaded(final String imageUrl) {
		boolean downloaded = false;
		String filePath = AudioUtils.toLocalPath(imageUrl);
		File f = new File(filePath);
		if (f.exists()) {
			downloaded = true;
		}
		return downloaded;
	}
}
