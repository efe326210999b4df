/*
 * Screen for generating a license. Refresh fills the path field with the mounted volume holding
 * the default video folder and the serial field with the hashed SD card IDs. The license button
 * refreshes the same fields and then calls GenLicense on a background thread. The result text
 * comes back through a Handler so that it is set on the UI thread.
 */
package com.example.licgenerate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MainActivity extends Activity {

	Button btnRefresh;
	Button btnLic;
	EditText edtPath;
	EditText edtSerialNum;
	TextView lblResult;
	private static final String DEFAULT_VIDEO_FOLDER = "加密视频";
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		btnRefresh = (Button)findViewById(R.id.btnRefresh); 
		btnLic = (Button)findViewById(R.id.btnLic); 
		edtPath = (EditText)findViewById(R.id.edtPath);
		edtSerialNum = (EditText)findViewById(R.id.edtSerialNum);
		lblResult = (TextView)findViewById(R.id.lblResult);

		// Created on the main thread, so messages sent by the worker thread run handleMessage
		// there, where views may be changed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);
				String text = (String)msg.obj;
				lblResult.setText(text);
			}
		};
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				RefreshDevice();
				
			}

			
		});
		btnLic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The fields are refreshed on the UI thread before the worker starts, so the
				// worker reads the freshly detected values rather than earlier edits.
				RefreshDevice();
				new Thread (){
					@Override
					public void run() {
						super.run();
						// The user name is the MD5 of the whole serial string, so the same set of
						// cards always registers under the same name; the password is fixed.
						String sn = MD5Util.MD5(edtSerialNum.getText().toString());
						String pwd = "123456";
						
						// If no folder was found the path is empty, so the file is written at
						// /video.lic.
						if (ExLic.GenLicense(edtPath.getText().toString() + "/" + ExLic.LIC_FILENAME,sn,pwd,edtSerialNum.getText().toString(),"-1"))
						{
							Message msg = new Message();
							msg.obj = "授权成功(Succeed)!";
							handler.sendMessage(msg);
						}
						else
						{
							Message msg = new Message();
							msg.obj = "授权失败(Failed)!!!!!!!!!!!!!";
							handler.sendMessage(msg);
						}
					}
					
				}.start();
			}
			
		});
	

	}

	public void showDialog(String msg)
	{
		Dialog alertDialog = new AlertDialog.Builder(this)  
		.setTitle("Player")  
		.setMessage(msg)  
		.setIcon(R.drawable.ic_launcher)  
		.create();
		alertDialog.show();
	}
	
	public void RefreshDevice()
	{
		String path = ExLic.getExternalSDCardPathByKeyFolder(DEFAULT_VIDEO_FOLDER);
		edtPath.setText(path);
		String sdcardID = ExLic.getSDCardID();
		edtSerialNum.setText(sdcardID);
		// Clears the previous result text.
		lblResult.setText("-----");
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

}
