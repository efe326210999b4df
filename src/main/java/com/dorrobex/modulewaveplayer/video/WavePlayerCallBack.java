/*
 * Single callback reporting success or failure with a message or response body.
 */
package com.dorrobex.modulewaveplayer.video;

public interface WavePlayerCallBack {
	void onResult(boolean result, String msg);
}
