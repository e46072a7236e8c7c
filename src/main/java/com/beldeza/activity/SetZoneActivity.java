/*
 * Lets the user pick a circular zone on a Baidu map and upload it. Long-pressing the map sets the
 * center, marks it with a dot overlay and clears any drawn circle; moving the seek bar then
 * redraws a green safe or red danger circle around that center with radius progress plus 50
 * meters. The radio group sets the zone mode sent with the upload. The submit button builds a Zone
 * from center, radius, device ID and zone index and sends it on a worker thread; the handler
 * closes the progress dialog and finishes the screen on code 0, asks for a new login on 100, or
 * shows an error toast.
 */
package com.beldeza.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.beldeza.R;
import com.beldeza.ui.ChildHistoryOverLay;
import com.beldeza.ui.MessageBox;
import com.beldeza.ui.UiController;
import com.beldeza.utils.ErrorExplain;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;
import com.cylaria.api.Zone;

public class SetZoneActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	

	/**
	 * Created and initialized in onCreate before the layout is inflated, so the map view in the
	 * layout comes up after this engine; it is destroyed in onDestroy.
	 */
	private BMapManager mBMapMan = null;
	//地图
	private MapView mMapView = null;
	private MapController mMapController = null;
	private ChildHistoryOverLay hisOverLay = null;  //覆盖物
	private GraphicsOverlay graphicsOverlay = null; //绘制覆盖物
	private LinearLayout pannel = null;
	private SeekBar radiusSeek = null;
	/**
	 * Stays null until the first long press; the seek bar, touch and submit handlers all check it
	 * before using it.
	 */
	private GeoPoint centerGp = null;
	private RadioGroup zoneType = null;
	private TextView showRadius = null;
	private ProgressDialog pd = null;
	
	/**
	 * Zone mode sent to the service: 0 for safe, 1 for danger. check() runs before the listener is
	 * set, so the initial safe choice never fires the callback and this default of 0 must match
	 * it.
	 */
	private int type = 0;
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(pd.isShowing()){
				pd.dismiss();
			}
			WSReturn wr = (WSReturn)msg.obj;
			switch(wr.getRetCode()){
			case 0: //区域添加成功
				MessageBox.showToast(SetZoneActivity.this, "区域添加成功", false);
				// The screen closes only on success; any other code keeps it open so the user can
				// send again.
				finish();
				break;
				
			case 100: //需要重新登录
				BeldeZaApplication.getInstance().reLogin();
				break;
				
			default:
				MessageBox.showToast(SetZoneActivity.this, ErrorExplain.getErrorExplain(wr.getRetCode()), false);
				break;
			}
		}
		
	};

	// 离开界面时释放地图视图和本界面的地图引擎
	@Override
	protected void onDestroy() {
		// The map view is destroyed before the engine it was created with.
		mMapView.destroy();
		mBMapMan.destroy();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init(new BeldeZaApplication.MyGeneralListener());
		setContentView(R.layout.x_setzone);
		UiController.setTitle(this, "区域设置");
		UiController.showBackBt(this);
		pannel = (LinearLayout)findViewById(R.id.x_setzone_pannel);
		pannel.setVisibility(View.VISIBLE);
		radiusSeek = (SeekBar)findViewById(R.id.x_setzone_seekbar);
		showRadius = (TextView)findViewById(R.id.x_zone_radius_show);
		zoneType = (RadioGroup)findViewById(R.id.x_setzone_type);
		zoneType.check(R.id.x_setzone_safe);
		zoneType.setOnCheckedChangeListener(this);
		// Progress 0 to 4950 plus the offset of 50 gives 50 to 5000 meters; e.g. progress 950
		// means a 1000 meter radius.
		radiusSeek.setMax(4950);	//半径50到5000米
		radiusSeek.setOnSeekBarChangeListener(this);
		radiusSeek.setOnTouchListener(this);
		findViewById(R.id.x_setzone_bt).setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setMessage("区域设置上传中...");
		mMapView = (MapView)findViewById(R.id.x_setzone_map);
		mMapController = mMapView.getController();
		// Fixed starting view at zoom 16 until the user long-presses a center.
		GeoPoint point = new GeoPoint(30663000, 104072000);
		mMapController.setCenter(point);
		mMapController.setZoom(16);
		mMapView.setBuiltInZoomControls(false);
		mMapView.regMapViewListener(mBMapMan, new MKMapViewListener(){

			public void onClickMapPoi(MapPoi mapPoiInfo) {
				
			}

			public void onGetCurrentMap(Bitmap bitmap) {
				
			}

			public void onMapAnimationFinish() {
				
			}

			public void onMapLoadFinish() {
				Toast.makeText(getApplicationContext(), 
						"地图加载完成", 
						Toast.LENGTH_SHORT).show();
			}

			public void onMapMoveFinish() {
				
			}
			
		});
		//注册事件监听
		mMapView.regMapTouchListner(new MKMapTouchListener(){

			public void onMapClick(GeoPoint gp) {
				
			}

			public void onMapDoubleClick(GeoPoint gp) {
				
			}

			public void onMapLongClick(GeoPoint gpt) {
				centerGp = gpt;  //设置区域中心点
				// The dot overlay is built once and reused; later presses empty it so only one
				// center dot is ever shown.
				if(hisOverLay == null){
					hisOverLay = new ChildHistoryOverLay(getResources().getDrawable(R.drawable.x_history_dot_tiny_blue),
							mMapView);
				}else{
					hisOverLay.removeAll();
				}
				OverlayItem item= new OverlayItem(centerGp, "", "");
				hisOverLay.addItem(item);
				// The contains check keeps the same overlay from being added to the map twice.
				if(!mMapView.getOverlays().contains(hisOverLay)){
					mMapView.getOverlays().add(hisOverLay);
				}
				//清除已绘制的区域
				if(graphicsOverlay == null){
					graphicsOverlay = new GraphicsOverlay(mMapView);
				}else{
					graphicsOverlay.removeAll();
				}
				// The emptied circle stays gone until the seek bar moves again, since only
				// onProgressChanged puts a new circle in.
				mMapView.refresh();
				mMapController.setCenter(centerGp);
			}
			
		});
	}
	
	
	//区域圆形绘制（危险区）
	public Graphic drawDangerZone(GeoPoint gp, int radius){
		Geometry circleGeometry = new Geometry();
		circleGeometry.setCircle(gp, radius);
		// 设置圆的symbol  
		Symbol circleSymbol = new Symbol();
		Symbol.Color circleColor = circleSymbol.new Color();
		circleColor.red = 255;
		circleColor.green = 0;
		circleColor.blue = 0;
		// Components run 0 to 255, so alpha 66 leaves the fill mostly see-through over the map,
		// while the stroke uses an opaque ARGB color.
		circleColor.alpha = 66;
		circleSymbol.setSurface(circleColor, 1, 3, 
				new Symbol.Stroke(3, circleSymbol.new Color(0xFFFF0000)));
		// 生成Graphic对象  
		return new Graphic(circleGeometry, circleSymbol);
	}
	
	//区域圆形绘制（安全区）
	public Graphic drawSafeZone(GeoPoint gp, int radius){
		Geometry circleGeometry = new Geometry();
		circleGeometry.setCircle(gp, radius);
		// 设置圆的symbol  
		Symbol circleSymbol = new Symbol();
		Symbol.Color circleColor = circleSymbol.new Color();
		circleColor.red = 0;
		circleColor.green = 255;
		circleColor.blue = 0;
		circleColor.alpha = 66;
		circleSymbol.setSurface(circleColor, 1, 3, 
				new Symbol.Stroke(3, circleSymbol.new Color(0xFF05CA25)));
		// 生成Graphic对象  
		return new Graphic(circleGeometry, circleSymbol);
	}

	
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		if(centerGp != null){
			// Same 50 meter offset the upload uses, so the drawn circle matches the radius sent.
			int radius = progress+50;
			showRadius.setText(radius+"米");
			if(graphicsOverlay == null){
				graphicsOverlay = new GraphicsOverlay(mMapView);
			}else{
				// Emptying before setData keeps a single circle on the map.
				graphicsOverlay.removeAll();
			}
			if(!mMapView.getOverlays().contains(graphicsOverlay)){
				mMapView.getOverlays().add(graphicsOverlay);
			}
			// The circle follows the radio button checked at this moment; switching the button
			// alone does not redraw until the bar moves.
			if(zoneType.getCheckedRadioButtonId() == R.id.x_setzone_safe){ //安全区
				graphicsOverlay.setData(drawSafeZone(centerGp,radius));
			}else if(zoneType.getCheckedRadioButtonId() == R.id.x_setzone_danger){ //危险区
				graphicsOverlay.setData(drawDangerZone(centerGp,radius));
			}
			mMapView.refresh();
		}
	}

	
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Without a center the bar still moves; the user only gets a prompt and nothing is drawn.
		if(centerGp==null){
			MessageBox.showToast(getApplicationContext(), 
					"请先长按地图选择区域中心点", false);
		}
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * Returning false lets the seek bar go on handling the touch itself, so dragging still works.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		
		case R.id.x_setzone_seekbar:
			if(centerGp != null){
				// The radius label shows only while the bar is held.
				if(event.getAction() == MotionEvent.ACTION_DOWN){	//按下
					showRadius.setVisibility(View.VISIBLE);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){ //松开
					showRadius.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
		return false;
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.x_setzone_bt:
			if(centerGp == null){
				MessageBox.showToast(getApplicationContext(), 
						"请先长按地图选择区域中心点", false);
				break;
			}
			pd.show();
			new Thread(new Runnable(){

				public void run() {
					Zone zone = new Zone();
					zone.setZoneMode(type);
					zone.setDeviceID(BeldeZaApplication.deviceID);
					// The GeoPoint holds microdegrees; dividing by one million gives degrees, e.g.
					// 30500000 becomes 30.5.
					zone.setLongitude((double)centerGp.getLongitudeE6()/1000000);
					zone.setLatitude((double)centerGp.getLatitudeE6()/1000000);
					// The radius is read from the bar when the thread runs, not when the button
					// was pressed.
					zone.setRadius(radiusSeek.getProgress()+50);
					zone.setZoneIndex(BeldeZaApplication.zoneIndex);
					System.out.println(zone);
					WSReturn wr = WSAPI.getInstance().setZone(zone);
					Message msg = handler.obtainMessage();
					msg.obj = wr;
					System.out.println(wr);
					handler.sendMessage(msg);
				}
				
			}).start();
			break;
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown id leaves type unchanged.
		switch(checkedId){
		
		case R.id.x_setzone_safe:
			type = 0;
			break;
			
		case R.id.x_setzone_danger:
			type = 1;
			break;
		}
	}
	
}
