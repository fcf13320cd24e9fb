package com.obmevo.plugin.substitute.update;

public interface UpdateCallback {

	public void onUpdateFinished();
}
