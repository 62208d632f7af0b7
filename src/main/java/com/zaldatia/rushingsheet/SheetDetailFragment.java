/*
 * Shows and edits one repair sheet chosen in app.selectedSheet: the stored mission fills read-only
 * text views, and the report fields and four picture slots (QQ, QG, HQ, HG) are editable unless
 * the sheet is Finished. Opening a NotRead sheet marks it ReadButNotFinished, and any text or
 * radio change sets hasReportChanged so onDestroyView writes a report rebuilt from the widgets. A
 * time field is filled by chaining a date picker into a time picker, with currentTimeFiledId
 * naming the target. An empty picture slot starts an album pick or a camera capture, then a crop
 * that writes a timestamp-named JPEG, and onActivityResult shows and stores that file.
 */
package com.zaldatia.rushingsheet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zaldatia.rushingsheet.Utils.RushingsheetRestClientUsage;
import com.zaldatia.rushingsheet.domain.Mission;
import com.zaldatia.rushingsheet.domain.Picture;
import com.zaldatia.rushingsheet.domain.Report;
import com.zaldatia.rushingsheet.domain.Sheet;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SheetDetailFragment extends Fragment implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener 
{
	/**
	 * et1, et6 and et7 are TextViews whose date-time text only comes from the pickers; the other
	 * fields are EditTexts typed by the user.
	 */
	public EditText et2, et3, et4, et5, et8, et9, et10, et11, et12, et13, et14;
	public TextView et1, et6, et7;
	public RadioGroup rg1, rg2;
	public RadioButton rg2_rb1, rg2_rb2, rg1_rb1, rg1_rb2;
	public ImageButton picture_HG, picture_HQ, picture_QG, picture_QQ;

	TimePickerDialog timePickerDialog;
	DatePickerDialog datePickerDialog;
	Calendar calendar;
	/**
	 * currentTimeFiledId is set on a time field click and read in onTimeSet to pick the target
	 * view; currentDate is set in onDateSet and joined with currentTime there.
	 */
	int currentTimeFiledId;
	String currentDate, currentTime;

	public RushingsheetApplication app;
	public Mission mission;
	public Report report;
	public List<Picture> pictures;
	public Fragment mGallery;
	/**
	 * Full paths of each slot's picture file, or null when the slot is empty; all four are passed
	 * together to the gallery.
	 */
	public String pic_qq_path, pic_qg_path, pic_hq_path,pic_hg_path;
	/**
	 * focusPictureType tags the cropped picture when its result comes back in onActivityResult;
	 * focusPicturePosition (0 to 3) picks the gallery's starting page.
	 */
	public String focusPictureType;
	public int focusPicturePosition;
	/**
	 * Set by every text watcher and radio listener, reset in onCreateView; onDestroyView saves
	 * only when it is true. Because the watchers are attached before a stored report is written
	 * into the fields, loading such a report also sets it.
	 */
	public boolean hasReportChanged;
	/**
	 * Whether each slot holds a picture; a tap opens the gallery when true and the source dialog
	 * when false.
	 */
	public boolean is_QQ_set,is_QG_set,is_HQ_set,is_HG_set;
	
	/**
	 * Set by setUniquePictureName when the crop output URI is built, then read when the crop
	 * result arrives, so the name must not be regenerated between those two steps.
	 */
	private String final_picture_name;
	
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		app = (RushingsheetApplication) getActivity().getApplication();
		// Shared decode options for every thumbnail; inSampleSize asks BitmapFactory for a
		// subsampled image so the four slots do not load full-size photos.
		opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds=false;
        opts.inSampleSize=12;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// Cleared before the view is built; listeners attached during setup can set it again.
		hasReportChanged = false;
		View rootView = inflater.inflate(R.layout.fragment_sheet_detail,container, false);
		InitMissionAndReport(rootView);
		return rootView;
	}

	/**
	 * Loads mission, report and pictures for the selected sheet number through the application
	 * object. A NotRead sheet has no report or pictures, so those fields stay null and the state
	 * is written to the database and to the in-memory sheet instead.
	 */
	private void InitMissionAndReport(View rootView) 
	{
		// The mission is read back from app.currentMission; a null there triggers a download below
		// instead of filling the views.
		app.setCurrentMission(app.selectedSheet.number);
		mission = app.currentMission;
		if (!app.selectedSheet.state.equalsIgnoreCase("NotRead")) 
		{
			app.setCurrentReport(app.selectedSheet.number);
			report = app.currentReport;
			app.setCurentPictures(app.selectedSheet.number);
			pictures = app.currentPictures;
		}
		else 
		{
			// The new state is saved before it is set on selectedSheet, so the list and the
			// database agree.
			app.dbManager.addOrUpdateSheet(new Sheet(app.selectedSheet.number, "ReadButNotFinished",null, null));
			app.selectedSheet.state = "ReadButNotFinished";
		}
		if (mission == null) 
		{
			RushingsheetRestClientUsage.downloadMission(app.getApplicationContext(), app.selectedSheet.number, rootView);
						
		}
		else 
		{
			FillMissionView(rootView, mission);
		}
		// Runs whether or not the mission was found, so the report widgets are always bound.
		InitReportView(rootView, report);
	}

	/**
	 * The report is rebuilt from the widget fields, which still hold the views after
	 * super.onDestroyView.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (hasReportChanged)
		{
			app.dbManager.addOrUpdateReport(constructReport());
		}
	}

	/**
	 * Every text field maps to one report field; an empty field gives "" rather than null.
	 * sheet_id is looked up from the sheet number on each call.
	 */
	public Report constructReport()
	{
		Report report = new Report();

		report.sheet_id = app.dbManager.getSheetId(app.selectedSheet.number);
		report.mission_accept_time = String.valueOf(et1.getText());
		report.work_group = String.valueOf(et2.getText());
		report.workers = String.valueOf(et3.getText());
		report.voltage_level = String.valueOf(et4.getText());
		report.glith_reason = String.valueOf(et5.getText());
		report.arrival_time = String.valueOf(et6.getText());
		report.done_time = String.valueOf(et7.getText());
		report.records = String.valueOf(et8.getText());
		report.ps = String.valueOf(et9.getText());
		report.skipper = String.valueOf(et10.getText());
		report.members = String.valueOf(et11.getText());
		report.tool = String.valueOf(et12.getText());
		report.wire = String.valueOf(et13.getText());
		report.glitch_type = String.valueOf(et14.getText());

		// "1" only when the yes button is checked; with no button or the no button checked the
		// value is "0".
		report.is_accept_contact = rg1.getCheckedRadioButtonId() == R.id.accept_yes ? "1" : "0";
		report.is_reply_confirm = rg2.getCheckedRadioButtonId() == R.id.confirm_yes ? "1" : "0";

		return report;
	}

	/**
	 * Static, so it can fill any view tree that holds these ids, given a non-null mission.
	 */
	public static void FillMissionView(View v, Mission mission) 
	{

		((TextView) v.findViewById(R.id.client_name)).setText(mission.client_name);
		((TextView) v.findViewById(R.id.glitch_region_type)).setText(mission.glitch_region_type);
		((TextView) v.findViewById(R.id.client_contact)).setText(mission.client_contact);
		((TextView) v.findViewById(R.id.client_phone)).setText(mission.client_phone);
		((TextView) v.findViewById(R.id.client_address)).setText(mission.client_address);
		((TextView) v.findViewById(R.id.client_region)).setText(mission.client_region);
		((TextView) v.findViewById(R.id.accept_time)).setText(mission.accept_time);
		((TextView) v.findViewById(R.id.accept_way)).setText(mission.accept_way);
		((TextView) v.findViewById(R.id.accept_dept)).setText(mission.accept_dept);
		((TextView) v.findViewById(R.id.dispatch_wkr)).setText(mission.dispatch_wkr);
		((TextView) v.findViewById(R.id.dispatch_time)).setText(mission.dispatch_time);
		((TextView) v.findViewById(R.id.property_ownership)).setText(mission.property_ownership);
		((TextView) v.findViewById(R.id.glitch_addr)).setText(mission.glitch_addr);
		((TextView) v.findViewById(R.id.glitch_addr_ref)).setText(mission.glitch_addr_ref);
		((TextView) v.findViewById(R.id.glitch_type)).setText(mission.glitch_type);
		// "0" selects the first label and any other non-null value the second; a null leaves the
		// view's text unchanged.
		if (mission.outage_type != null)
			((TextView) v.findViewById(R.id.outage_type)).setText(mission.outage_type.equals("0") ? "多户停电": "单户停电");
		((TextView) v.findViewById(R.id.description)).setText(mission.description);
	}

	/**
	 * Binds all widgets, wires edit listeners and pickers only for sheets that are not Finished,
	 * copies a stored report into the fields and shows stored pictures. The picture click listener
	 * is installed in every state, so a Finished sheet can still open its gallery.
	 */
	public void InitReportView(View v, Report report) 
	{
		et2 = (EditText) v.findViewById(R.id.work_group);
		et3 = (EditText) v.findViewById(R.id.workers);
		et4 = (EditText) v.findViewById(R.id.voltage_level);
		et5 = (EditText) v.findViewById(R.id.glith_reason);
		et8 = (EditText) v.findViewById(R.id.records);
		et9 = (EditText) v.findViewById(R.id.ps);
		et10 = (EditText) v.findViewById(R.id.skipper);
		et11 = (EditText) v.findViewById(R.id.members);
		et12 = (EditText) v.findViewById(R.id.tool);
		et13 = (EditText) v.findViewById(R.id.wire);
		et14 = (EditText) v.findViewById(R.id.report_glitch_type);

		et1 = (TextView) v.findViewById(R.id.mission_accept_time);
		et6 = (TextView) v.findViewById(R.id.arrival_time);
		et7 = (TextView) v.findViewById(R.id.done_time);

		rg1 = (RadioGroup) v.findViewById(R.id.rg_is_accept_contact);
		rg2 = (RadioGroup) v.findViewById(R.id.rg_is_reply_confirm);

		rg1_rb1 = (RadioButton) v.findViewById(R.id.accept_yes);
		rg1_rb2 = (RadioButton) v.findViewById(R.id.accept_no);
		rg2_rb1 = (RadioButton) v.findViewById(R.id.confirm_yes);
		rg2_rb2 = (RadioButton) v.findViewById(R.id.confirm_no);
		
		
		picture_HG=(ImageButton)v.findViewById(R.id.picture_HG);
		picture_HQ=(ImageButton)v.findViewById(R.id.picture_HQ);
		picture_QG=(ImageButton)v.findViewById(R.id.picture_QG);
		picture_QQ=(ImageButton)v.findViewById(R.id.picture_QQ);
		

		if (!app.selectedSheet.state.equalsIgnoreCase("Finished")) 
		{
			ReportTextWatcher wtc = new ReportTextWatcher();
			et1.addTextChangedListener(wtc);
			et2.addTextChangedListener(wtc);
			et3.addTextChangedListener(wtc);
			et4.addTextChangedListener(wtc);
			et5.addTextChangedListener(wtc);
			et6.addTextChangedListener(wtc);
			et7.addTextChangedListener(wtc);
			et8.addTextChangedListener(wtc);
			et9.addTextChangedListener(wtc);
			et10.addTextChangedListener(wtc);
			et11.addTextChangedListener(wtc);
			et12.addTextChangedListener(wtc);
			et13.addTextChangedListener(wtc);
			et14.addTextChangedListener(wtc);

			rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					hasReportChanged = true;
				}
			});
			rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					hasReportChanged = true;
				}
			});

			// One date and one time picker are built with the current date and time and reused by
			// all three time fields.
			calendar = Calendar.getInstance();
			datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
			timePickerDialog = TimePickerDialog.newInstance(this,calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, true);
			
			EditTimeClickListener etlr =new EditTimeClickListener();
			et1.setOnClickListener(etlr);
			et6.setOnClickListener(etlr);
			et7.setOnClickListener(etlr);
		}
		else 
		{
			// Finished sheets keep their values but lose typing and time picking.
			emptyEditTextKeyListener();
		}

		// report is null for a sheet opened as NotRead, leaving every field empty.
		if (report != null) 
		{
			et1.setText(report.mission_accept_time);
			et2.setText(report.work_group);
			et3.setText(report.workers);
			et4.setText(report.voltage_level);
			et5.setText(report.glith_reason);
			et6.setText(report.arrival_time);
			et7.setText(report.done_time);
			et8.setText(report.records);
			et9.setText(report.ps);
			et10.setText(report.skipper);
			et11.setText(report.members);
			et12.setText(report.tool);
			et13.setText(report.wire);
			et14.setText(report.glitch_type);

			// A value other than "0" or "1" leaves both buttons of the group unchecked.
			rg1_rb1.setChecked(report.is_accept_contact.equals("1"));
			rg1_rb2.setChecked(report.is_accept_contact.equals("0"));
			rg2_rb1.setChecked(report.is_reply_confirm.equals("1"));
			rg2_rb2.setChecked(report.is_reply_confirm.equals("0"));
		}
		
		if(pictures!=null)
		{
			for (Picture pic : pictures)
			{
				// Pictures with an empty or null name are skipped, so their slots stay unset.
				if(pic.name!=null && ! pic.name.equalsIgnoreCase(""))
				{
					// Passing true also records the slot's path and set flag, so a later tap opens
					// the gallery.
					ImageButton local=getHanlderFromType(pic.type,true,pic.name);
					local.setImageBitmap(BitmapFactory.decodeFile(SDCARD_MOTIONLIFE_PICTURES+pic.name,opts));
				}
			}
		}
		
		PictureOnClickListener listener=new PictureOnClickListener();
		picture_HG.setOnClickListener(listener);
		picture_HQ.setOnClickListener(listener);
		picture_QG.setOnClickListener(listener);
		picture_QQ.setOnClickListener(listener);
	}

	

	/**
	 * Only afterTextChanged acts; any edit of any field marks the report changed.
	 */
	private class ReportTextWatcher implements TextWatcher 
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) 
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) 
		{
		}

		@Override
		public void afterTextChanged(Editable s) 
		{
			hasReportChanged = true;
		}
	}

	// date
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,int month, int day) 
	{
		// The picker's month is zero-based, hence +1; nothing is zero-padded, so month 0 and day 7
		// give "-1-7".
		currentDate = year + "-" + (month + 1) + "-" + day;
		timePickerDialog.setCloseOnSingleTapMinute(false);
		// Choosing a date opens the time picker next; the field is written only in onTimeSet.
		timePickerDialog.show(getFragmentManager(), "MyTimePicker");
	}

	// time
	@Override
	public void onTimeSet(RadialPickerLayout radialPickerLayout, int hoursOfDay,int minute) 
	{
		// Hours 9 and minute 5 give "9:5:00"; the text is not zero-padded.
		currentTime = hoursOfDay + ":" + minute + ":00";
		switch (currentTimeFiledId) 
		{
		case R.id.mission_accept_time:
			et1.setText(currentDate + " " + currentTime);
			break;
		case R.id.arrival_time:
			et6.setText(currentDate + " " + currentTime);
			break;
		case R.id.done_time:
			et7.setText(currentDate + " " + currentTime);
			break;
		default:
			break;
		}
	}
	
	@Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
		// Only the camera branch checks the result code, as a cancelled camera leaves no new file.
		// The others decide by the request code and whether data came back.
		switch(requestCode)
        {
			// Request code 0 is never sent by the code here; this branch only shows a notice.
			case NONE://无操作
                Toast.makeText(getActivity(),"未选择任何图片",Toast.LENGTH_LONG).show();
			break;
			case PHOTO_FROM_CAMERA:
            {// 拍照
            	// The camera wrote to the fixed temp file, so the crop reads that same URI.
            	if (resultCode == Activity.RESULT_OK)
            		startPhotoCrop(getUriFromFile("camera"));
            }
            break;
			case PHOTO_FROM_ALBUM:
            {// 读取相册缩放图片
                // The album result carries the chosen image's content URI, which goes straight to
                // the crop.
                if (data != null)
                	startPhotoCrop(data.getData());
                else
                	Toast.makeText(getActivity(),"未获取任何图片",Toast.LENGTH_LONG).show();
            }
            break;
            case PHOTO_RESULT:
            {// 处理结果
                if (data != null)
                { 
                    // The crop was asked not to return data, so the image is read from
                    // final_picture_name on disk; the extras check only gates that step.
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                    	ImageButton local=getHanlderFromType(focusPictureType, true, final_picture_name);
                    	 local.setImageBitmap(BitmapFactory.decodeFile(SDCARD_MOTIONLIFE_PICTURES+final_picture_name,opts));
                    	 // The picture is stored under the slot type, then the list is reloaded so
                    	 // pictures matches the database.
                    	 app.dbManager.addOrUpdatePicture(app.selectedSheet.number, focusPictureType,final_picture_name);
                    	 app.setCurentPictures(app.selectedSheet.number);
                    	 pictures=app.currentPictures;
                    }
                }
				else
                	Toast.makeText(getActivity(),"未获取任何图片",Toast.LENGTH_LONG).show();
            }
            break;
            default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	 
 
/**
 * The crop writes through the file URI prefix and thumbnails are decoded from the plain path
 * prefix, so both must name the same directory.
 */
private static final String IMAGE_UNSPECIFIED = "image/*";
private static final String CROPPED_FILE_LOCATION="file:///sdcard/Motionlife/Pictures/";
private static final String TEMP_CAMERA_FILE_LOCATION="file:///sdcard/Motionlife/Pictures/camera_temp.jpg";
public static final String SDCARD_MOTIONLIFE_PICTURES="/sdcard/Motionlife/Pictures/";

/**
 * Request codes that onActivityResult uses to tell the camera, album and crop steps apart.
 */
private static final int NONE = 0;
private static final int PHOTO_FROM_CAMERA = 1;
private static final int PHOTO_FROM_ALBUM = 2;
private static final int PHOTO_RESULT = 3;

BitmapFactory.Options opts;

    /**
     * Sends the image to the crop action with output to a fresh unique file; return-data false
     * makes the cropped image arrive only in that file, named by final_picture_name.
     */
    public void startPhotoCrop(Uri uri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri,IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true); // 去黑边
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,getUriFromFile("final"));
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent,PHOTO_RESULT);
    }
    
   /**
    * A millisecond timestamp, 17 digits plus ".jpg", gives the name; storing it in
    * final_picture_name is what onActivityResult depends on.
    */
   private String  setUniquePictureName()
   {
	   Calendar cd = Calendar.getInstance(); 
	   SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	   final_picture_name=sdf.format(cd.getTime())+".jpg";
	   return final_picture_name;
   }
   
   /**
    * Maps a slot type to its button and records the slot's path and set flag; false clears both.
    * An unknown type matches no case and returns null with no state change.
    */
   public ImageButton getHanlderFromType(String type_str,boolean setImage,String name)
   {
	   ImageButton local=null;
	   switch(type_str)
	   {
	   case "HQ":
		   is_HQ_set=setImage;
		   if(setImage)
			   pic_hq_path=SDCARD_MOTIONLIFE_PICTURES+name;
		   else
			   pic_hq_path=null;
		   local=picture_HQ;
		   break;
	   case "HG":
		   is_HG_set=setImage;
		   if(setImage)
			   pic_hg_path=SDCARD_MOTIONLIFE_PICTURES+name;
		   else
			   pic_hg_path=null;
		   local=picture_HG;
		   break;
	   case "QQ":
		   is_QQ_set=setImage;
		   if(setImage)
			   pic_qq_path=SDCARD_MOTIONLIFE_PICTURES+name;
		   else
			   pic_qq_path=null;
		   local=picture_QQ;
		   break;
	   case "QG":
		   is_QG_set=setImage;
		   if(setImage)
			   pic_qg_path=SDCARD_MOTIONLIFE_PICTURES+name;
		   else
			   pic_qg_path=null;
		   local=picture_QG;
		   break;
	   }
	   return local;
   }
    
    /**
     * "camera" always gives the same temp file, so each capture overwrites the last; any other
     * name makes a new unique file and sets final_picture_name. Without mounted storage it returns
     * null and shows a notice.
     */
    private Uri getUriFromFile(String uri_name)
    {
    	Uri uri_local;
    	if(isSDCARDMounted())
        {
            if(uri_name.equalsIgnoreCase("camera"))
            {
            	 uri_local=Uri.parse(TEMP_CAMERA_FILE_LOCATION);
            }
            else
            {
            	uri_local=Uri.parse(CROPPED_FILE_LOCATION+setUniquePictureName());
            }
        }
        else
        {
        	uri_local=null;
            Toast.makeText(getActivity(), "文件创建失败，没有存储设备！",Toast.LENGTH_LONG).show();
        }
    	return uri_local;
    }
    
    private boolean isSDCARDMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

	/**
	 * show only queues the dialog, so the field id is stored before the user can pick a date.
	 */
	private class EditTimeClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			datePickerDialog.setYearRange(2012, 2028);
			datePickerDialog.setCloseOnSingleTapDay(false);
			datePickerDialog.show(getFragmentManager(), "MyDatePicker");
			currentTimeFiledId=v.getId();
		} 
	} 
	
	/**
	 * Positions 0 to 3 follow the order of the paths passed to the gallery: QQ, QG, HQ, HG.
	 */
	private class PictureOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.picture_QQ:
				focusPictureType="QQ";
				focusPicturePosition=0;
				createPictrure(is_QQ_set);
				break;
			case R.id.picture_QG:
				focusPictureType="QG";
				focusPicturePosition=1;
				createPictrure(is_QG_set);
				break;
			case R.id.picture_HQ:
				focusPictureType="HQ";
				focusPicturePosition=2;
				createPictrure(is_HQ_set);
				break;
			case R.id.picture_HG:
				focusPictureType="HG";
				focusPicturePosition=3;
				createPictrure(is_HG_set);
				break;
			default:
				break;
			}
		}
		
		/**
		 * A filled slot opens the gallery over the container; an empty slot offers album or camera
		 * unless the sheet is Finished, where the tap does nothing.
		 */
		private void createPictrure(Boolean isSet)
		{
			if(isSet)
			{
				mGallery=GalleryFragment.newInstance(pic_qq_path,pic_qg_path,pic_hq_path,pic_hg_path,focusPicturePosition);
				((SheetDetailActivity)getActivity()).addFragment(mGallery,true,R.id.container);
			}
			else
			{
				if (!app.selectedSheet.state.equalsIgnoreCase("Finished"))
				{
					final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(getActivity());
					dialogBuilder
							.withTitle("请选择图片来源")
							.withTitleColor("#FF000000")
							.withDividerColor("#FFDDDDDD")
							.withMessage("需要从相册选择还是相机拍摄？")
							.withMessageColor("#FF000000")
							.withDialogColor("#FFFFFFFF")
							.withIcon(getResources().getDrawable(R.drawable.ic_launcher))
							.withDuration(350)
							.withEffect(Effectstype.Slideright)
							.withButton1Text("打开相册")
							.withButton2Text("相机拍摄")
							.isCancelableOnTouchOutside(true)
							.setButton1Click(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									// The album result returns under PHOTO_FROM_ALBUM with the
									// chosen image URI.
									Intent intent = new Intent(Intent.ACTION_PICK,
											null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											IMAGE_UNSPECIFIED);
									startActivityForResult(intent, PHOTO_FROM_ALBUM);
									dialogBuilder.dismiss();

								}
							})

							.setButton2Click(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									// The camera writes to the temp file given as EXTRA_OUTPUT;
									// its result is handled under PHOTO_FROM_CAMERA.
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											getUriFromFile("camera"));
									startActivityForResult(intent, PHOTO_FROM_CAMERA);
									dialogBuilder.dismiss();
								}
							}).show();
					
				}
				
			}
		}
		
	}

	/**
	 * A null key listener stops typing in the EditTexts; removing the click and radio listeners
	 * stops the pickers and change tracking.
	 */
	public void emptyEditTextKeyListener() 
	{
		et2.setKeyListener(null);
		et3.setKeyListener(null);
		et4.setKeyListener(null);
		et5.setKeyListener(null);
		et8.setKeyListener(null);
		et9.setKeyListener(null);
		et10.setKeyListener(null);
		et11.setKeyListener(null);
		et12.setKeyListener(null);
		et13.setKeyListener(null);
		et14.setKeyListener(null);
		et1.setOnClickListener(null);
		et6.setOnClickListener(null);
		et7.setOnClickListener(null);
		rg1.setOnCheckedChangeListener(null);
		rg2.setOnCheckedChangeListener(null);
	}

}
