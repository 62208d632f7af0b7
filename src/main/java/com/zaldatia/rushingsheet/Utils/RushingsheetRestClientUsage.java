/*
 * Static helpers that send asynchronous HTTP requests through RushingsheetRestClient and react in
 * handler callbacks by writing sheet states through app.dbManager, updating shared application
 * fields (selectedSheet, uploadResult, currentMission) and touching the UI. A report upload is two
 * chained requests: sendReport posts the form fields, and only a 200 reply starts uploadPicture,
 * which posts the picture files and alone can mark the sheet Finished. downloadMission fetches a
 * JSON array, turns its first element into a stored Mission and refreshes the open views.
 * submitMobileInfo registers the push channel and records either the channel id or an INVALID
 * marker.
 */
package com.zaldatia.rushingsheet.Utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldatia.rushingsheet.RushingsheetApplication;
import com.zaldatia.rushingsheet.SheetDetailActivity;
import com.zaldatia.rushingsheet.SheetDetailFragment;
import com.zaldatia.rushingsheet.SheetListActivity;
import com.zaldatia.rushingsheet.domain.Mission;
import com.zaldatia.rushingsheet.domain.Mobile;
import com.zaldatia.rushingsheet.domain.Picture;
import com.zaldatia.rushingsheet.domain.Report;
import com.zaldatia.rushingsheet.domain.Sheet;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RushingsheetRestClientUsage {	
	
	/**
	 * The request's sheet number and picture list come from app.selectedSheet, while the database
	 * rows written in the callbacks use sheet_number, so selectedSheet must be non-null here and
	 * stay non-null until onFinish; sda may be null, in which case every UI step is skipped.
	 */
	public static void uploadPicture(final SheetDetailActivity sda, final RushingsheetApplication app, final String sheet_number)
	{
		RequestParams params = new RequestParams();
		params.put("sheet_number", app.selectedSheet.number);

		List<Picture> ps = app.dbManager.getPictures(app.selectedSheet.number);
		if (ps != null) {
			for (Picture picture : ps) {
				if (picture!=null && picture.name != null && !(picture.name.isEmpty())) {
					try {
						// Only the types HQ, QQ, HG and QG become file parts, each sent under its
						// own type as the part name; a picture of any other type is left out.
						switch (picture.type) {
						case "HQ":
							params.put("HQ",new File(SheetDetailFragment.SDCARD_MOTIONLIFE_PICTURES + picture.name));
							break;
						case "QQ":
							params.put("QQ",new File(SheetDetailFragment.SDCARD_MOTIONLIFE_PICTURES + picture.name));
							break;
						case "HG":
							params.put("HG",new File(SheetDetailFragment.SDCARD_MOTIONLIFE_PICTURES + picture.name));
							break;
						case "QG":
							params.put("QG",new File(SheetDetailFragment.SDCARD_MOTIONLIFE_PICTURES + picture.name));
							break;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
		RushingsheetRestClient.post("pictures", params,new AsyncHttpResponseHandler() {
			// This handler field is shared by all callbacks of this one request: failure paths
			// overwrite it, and onFinish shows it.
			String result="工单上传成功!";			//default
			
			@Override
			public void onStart() {
				super.onStart();

				// Reset at start so that onFinish colours the text red unless onSuccess later sets
				// it true.
				app.uploadResult=false;			//Indicator
				if (sda!=null)
				{
					sda.progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// Only status 200 counts as success; any other code reaching onSuccess is stored
				// as REPORT_UPLOAD_FAILED and the reply body is appended to the message.
				if (i == 200) {
					// The current time in this pattern is passed as the last Sheet field, and only
					// on success; the failure rows pass null there.
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					app.dbManager.addOrUpdateSheet(new Sheet(sheet_number,"Finished", null,sDateFormat.format(new Date())));
					app.selectedSheet.state="Finished";
					app.uploadResult=true;		//Indicator
				} else {
					app.dbManager.addOrUpdateSheet(new Sheet(sheet_number,"REPORT_UPLOAD_FAILED", null, null));
					app.selectedSheet.state="REPORT_UPLOAD_FAILED";
					result="工单上传失败:照片无法上传CODE:"+new String(bytes);			
				}	
			}
			// Method update the file upload progress bar every time a chunk is sent to the server.
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				
				if (sda!=null)
				{
					// Percentage from the byte counts as a float, for example 512 of 2048 bytes
					// gives 0.25 * 100 = 25.
					sda.progressBar.setProgress((int) ((bytesWritten / (float) totalSize) * 100));						
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,Throwable throwable) {
				app.dbManager.addOrUpdateSheet(new Sheet(sheet_number,"REPORT_UPLOAD_FAILED", null, null));
				app.selectedSheet.state="REPORT_UPLOAD_FAILED";
				result="工单上传失败:照片无法上传";
				// The body is null when no reply arrived, so a log is written only when the server
				// sent something.
				if (bytes!=null){
					Utils.writeLog(app,bytes);
				}
			}	
			
			@Override
			public void onFinish(){
				// Runs after either onSuccess or onFailure, so result and uploadResult already
				// hold the outcome when the toolbar text and colour are set.
				if (sda!=null)
				{
					sda.progressBar.setVisibility(View.GONE);		
					sda.mToolBarTextView.setText(result);								//Display the result text string, indicating the upload sheet status
					
					if(app.uploadResult)
					{
						sda.mToolBarTextView.setTextColor(Color.GREEN);			//Indicator GREEN font
					}
					else
					{
						sda.mToolBarTextView.setTextColor(Color.RED);			//Indicator RED font
					}
					// Once the sheet is Finished the form fields stop taking input, which keeps an
					// uploaded report from being edited.
					if(app.selectedSheet.state.equalsIgnoreCase("Finished"))
					{
						sda.detailFg.emptyEditTextKeyListener();					//If sheet is -finished- then form edittext immoveable
					}	
				}
				super.onFinish();
			}    
		});
	}
	

	//Method to register the mobile push binding with the web service
	public static void submitMobileInfo(final Context context,final String userId,final String channelId)
	{
		RequestParams params = new RequestParams();
		params.put("mobile_user_id", userId);
		params.put("channel_id", channelId);
		// The device model is sent as the mobile type and is stored again in the Mobile row on
		// success.
		params.put("type", Build.MODEL);

		RushingsheetRestClient.get("updatemobile/onbind", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				if(i==200){
					// The channel id is saved only after a 200 reply, together with a Mobile row
					// whose third field is Unknown.
					Utils.saveChannelId(context, channelId);
					RushingsheetApplication app = (RushingsheetApplication) context.getApplicationContext();
					app.dbManager.addOrUpdateMobile(new Mobile(userId,channelId,"Unknown",Build.MODEL));
				}
			}
			
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,Throwable throwable) {
				// On failure the string INVALID is saved in place of a channel id, whatever the
				// cause of the failure.
				Utils.saveChannelId(context, "INVALID");			//问题：如果是网络无法联接怎么传值
				if (bytes!=null){
					Utils.writeLog(context,bytes);
				}
			}
		});	
	}

	public static void downloadMission(final Context context, final String sheet_number,final View v)
	{
		RequestParams params = new RequestParams("sheet_number",sheet_number);
		RushingsheetRestClient.get("mission", params,new JsonHttpResponseHandler("UTF-8") {
			
			// Resolved once when the handler is built and used by every callback below.
			RushingsheetApplication app = (RushingsheetApplication) context.getApplicationContext();
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				
				if(statusCode==200)
				{
					try{
						// Besides building the Mission, this stores it in the database and sets
						// app.currentMission; if it throws, neither happens.
						Mission mission = ConvertFromJsonThenStoreToDB(app, response,sheet_number);
					    
					    //popup string and update the view
					    Toast.makeText(app.getApplicationContext(), "任务单下载成功", Toast.LENGTH_SHORT).show();
					    if (v!=null)
					    {
					    	SheetDetailFragment.FillMissionView(v,mission);
					    }
					    // In the shown code only SheetListActivity sets itself as current activity
					    // (in onResume, cleared in onPause), so while it is in front its list is
					    // re-queried to show the new state.
					    if (app.getCurrentActivity()!=null)
					    {
					    	((SheetListActivity) app.getCurrentActivity()).NotifyListFragment();
					    }
					}
					catch (JSONException e) {
						// A JSONException here means the array was empty or a key was missing; the
						// sheet is then marked MISSION_NOT_DOWNLOAD just as for a bad status code.
						e.printStackTrace();
						app.dbManager.addOrUpdateSheet(new Sheet(sheet_number,"MISSION_NOT_DOWNLOAD", null, null));
						Toast.makeText(app.getApplicationContext(), "任务单下载失败，返回参数不正确", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					app.dbManager.addOrUpdateSheet(new Sheet(sheet_number,"MISSION_NOT_DOWNLOAD", null, null));
					Toast.makeText(app.getApplicationContext(), "任务单下载失败，返回结果不正确", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				app.dbManager.addOrUpdateSheet(new Sheet(sheet_number,"MISSION_NOT_DOWNLOAD", null, null));
				Toast.makeText(app.getApplicationContext(), "任务单下载失败，网络错误:"+responseString, Toast.LENGTH_SHORT).show();
			}			

			// A failure with no body, or with a JSON body, arrives here rather than above.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Routing to the String variant gives both failure shapes the same database
				// marking and toast; the message text is the JSON body, or else the throwable's
				// string form.
				onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : String.valueOf(throwable), throwable);
			}
			
		});
	}
	
	/////////////////////Convert mission Json Object To Mission Class//////////
	public static Mission ConvertFromJsonThenStoreToDB(RushingsheetApplication app,JSONArray response,String sheet_number) throws JSONException{
		// Only the first array element is read; an empty array throws JSONException, as does any
		// missing key below, so a partially filled Mission is never stored.
		JSONObject jo=response.getJSONObject(0);
		
		//add the JSONobject to mission table
	    final Mission mission=new Mission();
	    // The mission links to the sheet's local database id, looked up by sheet number.
	    mission.sheet_id=app.dbManager.getSheetId(sheet_number);			//Get the Sheet id of current sheet dbid
	    mission.client_name=jo.getString("client_name");
	    mission.glitch_region_type=jo.getString("glitch_region_type");
	    mission.client_contact=jo.getString("client_contact");
	    mission.client_phone=jo.getString("client_phone");
	    mission.client_address=jo.getString("client_address");
	    mission.client_region=jo.getString("client_region");
	    mission.accept_time=jo.getString("accept_time");
	    mission.accept_way=jo.getString("accept_way");
	    mission.accept_dept=jo.getString("accept_dept");
	    mission.dispatch_wkr=jo.getString("dispatch_wkr");
	    mission.dispatch_time=jo.getString("dispatch_time");
	    mission.property_ownership=jo.getString("property_ownership");
	    mission.glitch_addr=jo.getString("glitch_addr");
	    mission.glitch_addr_ref=jo.getString("glitch_addr_ref");
	    mission.glitch_type=jo.getString("glitch_type");
	    mission.outage_type=jo.getString("outage_type");	
	    mission.description=jo.getString("description");
	    
		app.dbManager.addOrUpdateMission(mission);
		// Assigned only after the database write succeeds, so currentMission always matches a
		// stored row.
		app.currentMission=mission;				//Assign Mission to current
		return mission;	
	}
	
	/**
	 * context must be a SheetDetailActivity, because a 200 reply casts it to one to pass to
	 * uploadPicture; the report fields are sent as plain request parameters under these names.
	 */
	public static void sendReport(final Report report,final Context context,final String sheet_number) {
		RequestParams params = new RequestParams();
		params.put("sheet_number", sheet_number);
		params.put("mission_accept_time", report.mission_accept_time);  		//用户点击编辑页REPORT事件获取
		params.put("work_group", report.work_group);					//用户输入
		params.put("workers", report.workers);							//用户输入
		params.put("glitch_type", report.glitch_type);					//用户选择
		params.put("voltage_level", report.voltage_level);				//用户选择
		params.put("glith_reason", report.glith_reason);							//用户输入
		params.put("arrival_time", report.arrival_time);				//用户选择
		params.put("done_time", report.done_time);						//用户选择
		params.put("records", report.records);
		params.put("is_accept_contact", report.is_accept_contact);				//用户选择
		params.put("is_reply_confirm", report.is_reply_confirm);				//用户选择
		params.put("ps", report.ps);									//用户输入
		params.put("skipper", report.skipper);							//用户输入
		params.put("members", report.members);								//用户输入
		params.put("tool", report.tool);								//用户输入
		params.put("wire", report.wire);
		
		RushingsheetRestClient.post("submit/reports", params,new AsyncHttpResponseHandler() {

			RushingsheetApplication app = (RushingsheetApplication) context.getApplicationContext();
			
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				if (i == 200) {				
					// The pictures go up only after the report is accepted, so a sheet reaches
					// Finished only when both requests return 200.
					uploadPicture((SheetDetailActivity) context, app, sheet_number);			//Call upload Pictures
				} 
				else {
					// A non-200 reply marks the sheet failed both in the database and on
					// app.selectedSheet, and the reply body is shown as text.
					app.dbManager.addOrUpdateSheet(new Sheet(sheet_number,"REPORT_UPLOAD_FAILED", null, null));
					app.selectedSheet.state="REPORT_UPLOAD_FAILED";
					Toast.makeText(context, "上传工单失败:"+new String(bytes), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,Throwable throwable) {
				app.dbManager.addOrUpdateSheet(new Sheet(sheet_number,"REPORT_UPLOAD_FAILED", null, null));
				app.selectedSheet.state="REPORT_UPLOAD_FAILED";
				String feedback="上传工单失败：";
				// A null body means no reply came back, so a network-error text is shown instead.
				if (bytes!=null) feedback+=(new String(bytes));
				else feedback+="网络错误";
				Toast.makeText(context,feedback,Toast.LENGTH_LONG).show();
			}
		});
	}
}
