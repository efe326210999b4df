package com.bramelia.wzplayer;

/**
 * What WzPlayerThread reports: an open's outcome, a close and each position tick.
 */
public interface WzPlayerCallback {

	void On_WZP_Open(WzPlayerV1 player, String url, boolean isOk, double duration);

	void On_WZP_Close(WzPlayerV1 player);

	void On_WZP_SeekChange(WzPlayerV1 player, double pos);
}
